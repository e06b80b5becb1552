package com.android.m6.guestlogin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.karumi.expandableselector.ExpandableSelector;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import localserver.LocalServer;
import localserver.LoginEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vn.com.quadeno.corelogin.data.BaseSeaLogin2;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/**
 * The game's side for the login tests and the example: the local server, the game's activity and
 * its assets package, holding the game's config (VNGConfiguration.ref) pointed at the local server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginHarness {
    protected LocalServer server;
    protected LoginEndpoints endpoints;
    protected Activity game;
    /** What the observers heard: the nine values of each login, joined by "|". */
    protected final List<String> logins = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        for (String field : new String[]{"mLoginManager", "act", "activity", "loading", "promotionListener"}) {
            reset(M6_LoginManager.class, field);
        }
        reset(BaseSeaLogin2.class, "promotionListener");
        M6_LoginManager.observers.clear();
        server = LocalServer.start();
        endpoints = LoginEndpoints.join(server, "GameA", "1234567");
        ZaloSDK.Instance.signIn(0, null);
        GameActivity.assets = gameAssets(endpoints.config(server, "998877"));
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stopGame() {
        server.stop();
    }

    /** The game's assets package; a null config leaves VNGConfiguration.ref out. */
    protected static File gameAssets(String config) throws IOException {
        File file = File.createTempFile("game-assets", ".zip", new File("target"));
        file.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(config == null ? "assets/other.txt" : "assets/VNGConfiguration.ref"));
            out.write(String.valueOf(config).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The game's activity: its assets are the game's own, from its assets package. */
    public static class GameActivity extends Activity {
        static File assets;
        private AssetManager gameAssets;

        @Override
        public AssetManager getAssets() {
            if (gameAssets == null) {
                gameAssets = new AssetManager();
                gameAssets.addAssetPath(assets.getAbsolutePath());
            }
            return gameAssets;
        }
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** init as the game calls it, with an observer that records each login. */
    protected M6_LoginManager init() {
        M6_LoginManager manager = M6_LoginManager.init(game, M6_LoginManager.DEVELOPMENT_ENVIRONMENT, "1.0.7");
        manager.registerLoginListener(new M6_LoginManager.OnLoginListener() {
            public void onLoginSuccessful(String userID, String userName, String sessionID, String loginType,
                                          String countryCode, String token, String expiry, String auth, String socialID) {
                logins.add(String.join("|", userID, userName, sessionID, loginType, countryCode, token, expiry, auth, socialID));
            }

            public void onLoginFailed(int errorCode, String message) {
            }
        });
        return manager;
    }

    /** The nine values of the i-th login the observers heard. */
    protected String[] login(int i) {
        return logins.get(i).split("\\|", -1);
    }

    /** init (once), then mainLogin as far as the login screen it opens. */
    protected MTO_MainLoginActivity loginScreen() {
        (M6_LoginManager.getActive() == null ? init() : M6_LoginManager.getActive()).mainLogin();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MTO_MainLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** What a finished Facebook sign-in leaves: the current token and profile. */
    protected void facebookSignedIn(String facebookID, String name) {
        FacebookSdk.sdkInitialize(game.getApplicationContext());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + facebookID, "100000000000001", facebookID,
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, new Date(System.currentTimeMillis() + 3600000L), null, null));
        Profile.setCurrentProfile(null); // Facebook's Profile.equals fails on the earlier test's profile, which has no first name
        Profile.setCurrentProfile(new Profile(facebookID, null, null, null, name, null));
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds (replies come from the server's thread). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the latest dialog if it is a message dialog and showing, else "". */
    protected static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for a showing dialog whose message is the given text and presses its button. */
    protected static void pressOk(String message) {
        waitFor(() -> shownMessage().equals(message));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    /** The event buttons shown over the game, if any. */
    protected ExpandableSelector selector() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ExpandableSelector) return (ExpandableSelector) content.getChildAt(i);
        }
        return null;
    }

    /** The page of the latest dialog (a promotion). */
    protected static String shownPage() {
        return shadowOf(findWebView((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

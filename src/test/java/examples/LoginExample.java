/*
 * Drives the login SDK through LoginHarness from start to finish and prints each result instead of
 * asserting it. A Zing account is registered on the harness endpoints first. Then init, the login
 * screen and two logins run in order, and printLogin reads each login back by index from the
 * logins the harness recorded. The same game activity then carries the event buttons, a Facebook
 * share whose dialog result is fed back by hand, and a Zalo friend list. The test builds that
 * friend list's login activity itself, because Robolectric only records started activities.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.LoginHarness;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.utils.Item;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;
import com.android.m6.guestlogin.helper.Constants;
import com.quadeno.mb.sdk.R;

import localserver.ZaloEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;
import vn.com.quadeno.social.ZLSocialManagement;

/**
 * The login SDK as the game drives it, against the local server: init with the game's config,
 * the main login up to the login screen, then a guest login and a Zing ID login, printing what the
 * game's login observer received; then event buttons shown and clicked, a Facebook feed share and a
 * Zalo friend list, printing what came back.
 */
public class LoginExample extends LoginHarness {
    /**
     * Labels for the login fields, in the order printLogin pairs them with the values from
     * login(i); login(i) must return at least nine values or the loop runs past its end.
     */
    private static final String[] NAMES = {"userID", "userName", "sessionID", "loginType", "countryCode",
            "accessToken", "token_expirationtime", "GGAuthcode", "socialID"};

    /**
     * Waits on the harness until login number i (counting from 0) has been recorded, then prints
     * it as name=value pairs, e.g. observer: onLoginSuccessful(userID=..., userName=..., ...).
     */
    private void printLogin(int i) {
        waitFor(() -> logins.size() > i);
        String[] values = login(i);
        StringBuilder line = new StringBuilder("observer: onLoginSuccessful(");
        // The separator is skipped for the first pair so the list starts without a leading comma.
        for (int v = 0; v < NAMES.length; v++) line.append(v == 0 ? "" : ", ").append(NAMES[v]).append('=').append(values[v]);
        System.out.println(line.append(')'));
    }

    @Test
    public void run() throws Exception {
        // Registered before any login so the Zing ID login below, typed with the same name and
        // password, has an account to match.
        endpoints.zingAccount("player1", "secret77", "1990-01-01");

        init();
        System.out.println("init: game " + Constants.GAMEID(game) + ", login server " + Constants.getURL(game));

        MTO_MainLoginActivity screen = loginScreen();
        // The channel buttons sit in the first child of channel_container; every child there is
        // cast to Button, so any other view type would throw ClassCastException.
        LinearLayout channels = (LinearLayout) ((LinearLayout) screen.findViewById(R.id.channel_container)).getChildAt(0);
        StringBuilder buttons = new StringBuilder("mainLogin: login screen with");
        for (int i = 0; i < channels.getChildCount(); i++) buttons.append(" [").append(((Button) channels.getChildAt(i)).getText()).append(']');
        System.out.println(buttons);

        System.out.println("guest login:");
        click(screen, 1000);
        // The first login is read at index 0 and the second at index 1, so the order of the logins
        // here decides which printLogin call shows which.
        printLogin(0);

        System.out.println("Zing ID login as player1:");
        // A fresh loginScreen() result is used for the second login rather than the screen from
        // the guest login.
        screen = loginScreen();
        click(screen, 1005);
        type(screen, R.id.userName, "player1");
        type(screen, R.id.userPass, "secret77");
        click(screen, R.id.submit);
        printLogin(1);

        System.out.println("event buttons (EventButton.show: a promotion and customer support), top left:");
        // Two entries for the endpoint: the first links to a page on the local server, the second
        // has an empty link and timestamp -1; both are in place before VNGButtonShow runs.
        endpoints.eventButtons = new JSONObject().put("show", "true").put("data", new JSONArray()
                .put(new JSONObject().put("show", "true").put("timestamp", "1700000000").put("link", server.url() + "/promo/summer").put("index", "1"))
                .put(new JSONObject().put("show", "true").put("timestamp", "-1").put("link", "").put("index", "2")));
        M6_LoginManager.getActive().VNGButtonShow(game, M6_LoginManager.TOP_LEFT);
        waitFor(() -> selector() != null);
        // The buttons are children of the selector's first child and are read by position, not by
        // id.
        ViewGroup row = (ViewGroup) selector().getChildAt(0);
        System.out.println("  shown: " + row.getChildCount() + " buttons, a toggle and the two it opens");
        // The last child is clicked first, then the one before it, then index 0; the printed lines
        // call these the toggle, the promotion and support.
        row.getChildAt(row.getChildCount() - 1).performClick();
        row.getChildAt(row.getChildCount() - 2).performClick();
        System.out.println("  clicked the promotion: its page " + shownPage());
        row.getChildAt(0).performClick();
        System.out.println("  clicked support: its page " + shownPage());
        M6_LoginManager.getActive().VNGButtonHide();

        System.out.println("Facebook feed share (signed in to Facebook as Lan; Facebook's dialog answers with a post id):");
        // The INTERNET permission is granted on the application before the share is started.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        facebookSignedIn("55501", "Lan");
        M6_LoginManager.shareFacebookFeed(game, "https://game.example/news", "News", "https://game.example/a.png", "New map",
                new M6_FBShareTaskCompleted() {
                    public void onSuccess(Sharer.Result result) { System.out.println("  onSuccess: post " + result.getPostId()); }
                    public void onError(FacebookException error) { System.out.println("  onError: " + error); }
                    public void onCancel() { System.out.println("  onCancel"); }
                });
        // The share hands over to an activity started for result; both its intent and its request
        // code are reused below.
        IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("  handed over to " + dialog.intent.getComponent().getShortClassName());
        Bundle answer = new Bundle();
        answer.putString("postId", "55501_42");
        // The reply reuses the dialog's requestCode so the CallbackManager can route it to the
        // callback registered for the share, and it is built from the dialog's own intent with a
        // bundle holding postId.
        M6_LoginManager.sCallbackManager.onActivityResult(dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, answer, null));

        System.out.println("Zalo friend list (all friends, pages of 2), signed in to Zalo as Mai:");
        // The Zalo endpoints join the same local server the harness uses.
        ZaloEndpoints zalo = ZaloEndpoints.join(server, "1234567", "secret-1234567");
        zalo.friend(777, "f1", "Hoa", true);
        zalo.friend(777, "f2", "Minh", false);
        zalo.friend(777, "f3", "Tuan", false);
        // The signed-in user id 777 matches the owner of the three friends added above.
        ZaloSDK.Instance.signIn(777, "Mai");
        List<String> friends = new ArrayList<>();
        // Requests all friends with the arguments "0" and "2"; each onComplete appends the batch
        // size and its items, so a later entry can follow an earlier partial one.
        new ZLSocialManagement().ZLFriendList(game, "0", "2", ZLSocialManagement.ALL_FRIENDS, new ZLSocialManagement.onZLFriendList() {
            public void onComplete(ArrayList<Item> data) { friends.add(data.size() + " " + data); }
            public void onFailure() { friends.add("failure"); }
        });
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The request starts M6_ZaloLoginActivity, and Robolectric only records that start, so the
        // test builds and sets up the activity from the recorded intent itself.
        Robolectric.buildActivity(M6_ZaloLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Done when the newest entry starts with 3, the number of friends added above for user
        // 777.
        waitFor(() -> friends.size() > 0 && friends.get(friends.size() - 1).startsWith("3"));
        System.out.println("  onComplete: " + friends.get(friends.size() - 1));
    }
}

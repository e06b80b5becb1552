/*
 * Tests InAppMessageFragment inside MainActivity against a local server that serves message assets
 * and records the Apollo tracking posts. Each test builds a message JSON, starts MainActivity with
 * it through show, then checks layout, clicks and the events Apollo received. It waits for those
 * events with await because they arrive asynchronously. The server is shared by the class, so
 * setUp points the SDK at it and clears what it recorded before every test. The standalone flag
 * decides whether closing only removes the fragment or also finishes the activity and broadcasts a
 * result.
 */
package vng.com.sdk.internal.core.ui.fragments.inAppMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.ApolloEndpoints;
import localserver.LocalServer;
import vng.com.sdk.R;
import vng.com.sdk.VGSDK;
import vng.com.sdk.VGSDKAppInbox;
import vng.com.sdk.core.data.models.VGSDKGameContext;
import vng.com.sdk.internal.SdkCore;
import vng.com.sdk.internal.core.broadcastReceiver.ResultBroadcaster;
import vng.com.sdk.internal.core.helper.ScreenSize;
import vng.com.sdk.internal.core.ui.activities.main.MainActivity;
import vng.com.sdk.internal.core.ui.views.CustomWebView;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageFragmentTest {
    /**
     * Shared by all tests and started once; apollo keeps received bodies and requested paths until
     * setUp clears them.
     */
    private static LocalServer server;
    private static ApolloEndpoints apollo;
    private Application app;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        apollo = new ApolloEndpoints(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The URL goes into the manifest meta-data before SdkCore is initialized.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(SdkCore.APOLLO_URL, server.url());
        SdkCore.Companion.initialize(app, false);
        apollo.received.clear();
        apollo.requested.clear();
    }

    /**
     * Asset URL on the local server, e.g. url("page.html") gives server.url() + "/iam/page.html";
     * the server's requested list holds only the path, /iam/page.html.
     */
    private static String url(String path) {
        return server.url() + "/iam/" + path;
    }

    /** A message of this id and type; the payload is JSON with ' for ". */
    private MainActivity show(String id, String type, String payload, boolean standalone) {
        // Every ' becomes ", so payload text cannot hold a literal apostrophe; e.g. 'title':'T'
        // becomes "title":"T".
        String json = ("{'id':'" + id + "','name':'test','type':'" + type + "','payload':{" + payload + "}}").replace('\'', '"');
        // setup() runs the activity to resumed, and idle(0) then runs the main-looper work it
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class, MainActivity.Companion.newIntent(app, json, standalone)).setup();
        idle(0);
        return controller.get();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything due by then; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 250 times at 20 ms (5 s of real time), idling the looper on each pass, and fails
     * with what Apollo and the server got if the condition is still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue("Apollo got " + apollo.received + ", server got " + apollo.requested, condition.getAsBoolean());
    }

    private static void awaitApollo(String... parts) throws InterruptedException {
        // Passes only when a single body contains every part, not when the parts are spread over
        // different bodies.
        await(() -> apollo.received.stream().anyMatch(body -> List.of(parts).stream().allMatch(body::contains)));
    }

    private static InAppMessageFragment fragment(MainActivity activity) {
        // Null once the fragment is removed, which the tests use to detect a dismissal.
        return (InAppMessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static <T extends View> T view(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        idle(0);
    }

    private static List<Button> buttons(MainActivity activity) {
        LinearLayout row = view(activity, R.id.llButtons);
        List<Button> list = new ArrayList<>();
        // Each child of llButtons is cast to Button.
        for (int i = 0; i < row.getChildCount(); i++) list.add((Button) row.getChildAt(i));
        return list;
    }

    @Test
    public void h5MessagesLoadTheirPageSizedByTypeAndCloseTracksADismissal() throws Exception {
        String[][] cases = {{"H5_FULL_SCREEN", "90"}, {"H5_BANNER", "50"}};
        for (String[] c : cases) {
            MainActivity activity = show("h5-" + c[0], c[0], "'webUrl':'" + url("page.html") + "'", true);
            CustomWebView web = view(activity, R.id.webView);
            assertEquals(url("page.html"), shadowOf(web).getLastLoadedUrl());
            View root = fragment(activity).getBinding().getRoot();
            // Expected height is screen height times the percent, divided by 100 in integer math;
            // e.g. a 1920 px screen gives 1728 px for H5_FULL_SCREEN and 960 px for H5_BANNER.
            assertEquals(ScreenSize.INSTANCE.getHeightInPixels() * Integer.parseInt(c[1]) / 100, root.getLayoutParams().height);

            click(activity, R.id.imgClose);
            assertEquals(View.GONE, root.getVisibility());
            // Closing both hides the root and removes the fragment, and the dismissal event
            // carries the message id.
            assertNull(fragment(activity));
            awaitApollo("in_app_message_dismissed", "h5-" + c[0]);
        }
    }

    @Test
    public void nativeLayoutsBindTextImageAndAtMostTwoButtonsPrimaryLast() throws Exception {
        // Four actions: a primary Main, one with no type, then Later and Third; the checks below
        // expect only Later, followed by Main.
        String actions = "'actions':[{'type':'DISMISS','text':'Main','style':'primary'},{'text':'No type'},"
                + "{'type':'DISMISS','text':'Later'},{'type':'DISMISS','text':'Third'}]";
        MainActivity half = show("half", "NATIVE_HALF_MODAL", "'title':'Hello','body':'World','fallbackImageUrl':'"
                + url("fallback.png") + "'," + actions, true);
        assertEquals("Hello", ((TextView) view(half, R.id.tvTitle)).getText().toString());
        assertEquals("World", ((TextView) view(half, R.id.tvMsg)).getText().toString());
        List<Button> buttons = buttons(half);
        assertEquals(2, buttons.size());
        assertEquals("Later", buttons.get(0).getText().toString());
        assertEquals("Main", buttons.get(1).getText().toString());
        // The fallback image is fetched from the local server, which shows up in its requested
        // paths.
        await(() -> apollo.requested.contains("/iam/fallback.png"));

        MainActivity header = show("header", "NATIVE_HEADER", "'title':'Top','body':'News'", false);
        // The card is the title's grandparent; its layout params and translationY are read after
        // 400 ms of looper time.
        View card = (View) view(header, R.id.tvTitle).getParent().getParent();
        idle(400);
        FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) card.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, top.gravity);
        assertEquals(ScreenSize.INSTANCE.getWidthInPixels() * 90 / 100, top.width);
        assertEquals(0f, card.getTranslationY(), 0.01f);
        // With no actions the button row is gone and bottomSpacer is shown instead.
        assertEquals(View.GONE, view(header, R.id.llButtons).getVisibility());
        assertEquals(View.VISIBLE, view(header, R.id.bottomSpacer).getVisibility());

        // The image load for missing.jpg is expected to fail: llProgress becomes visible and
        // Apollo gets image_load_failed with RENDER_FAILED.
        MainActivity full = show("full", "NATIVE_FULL_MODAL", "'imageUrl':'" + url("missing.jpg") + "'", true);
        View retry = view(full, R.id.llProgress);
        await(() -> retry.getVisibility() == View.VISIBLE);
        awaitApollo("image_load_failed", "RENDER_FAILED");
        retry.performClick();
        // Clicking llProgress retries, so the server sees the same path a second time.
        await(() -> apollo.requested.stream().filter("/iam/missing.jpg"::equals).count() == 2);
    }

    /**
     * Shows a half modal with one action of the given type and value, then clicks its only button;
     * the button text is "Go " plus the type, and the click event carries it.
     */
    private MainActivity clickAction(String type, String value) {
        MainActivity activity = show("act-" + type, "NATIVE_HALF_MODAL",
                "'title':'T','actions':[{'type':'" + type + "','value':'" + value + "','text':'Go " + type + "'}]", true);
        buttons(activity).get(0).performClick();
        idle(0);
        return activity;
    }

    @Test
    public void actionsOpenPagesLinksAndDismiss() throws Exception {
        clickAction("URL", url("promo.html"));
        // getNextStartedActivity consumes the intent, so the next call below sees the URL_EXTERNAL
        // start, not this one.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        // A URL action opens another MainActivity with the page in its message extra.
        assertTrue(page.getStringExtra(MainActivity.EXTRA_MESSAGE).contains(url("promo.html")));
        awaitApollo("in_app_message_clicked", "act-URL", "Go URL");

        clickAction("URL_EXTERNAL", "https://example.org/news");
        // URL_EXTERNAL instead hands the link to an ACTION_VIEW intent.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        List<String> links = new ArrayList<>();
        // The deep-link listener receives the raw value, and the activity is finishing after the
        // click.
        VGSDKAppInbox.setInAppMessageDeepLinkListener(links::add);
        MainActivity linked = clickAction("DEEP_LINK", "game://shop");
        assertEquals(List.of("game://shop"), links);
        assertTrue(linked.isFinishing());

        MainActivity dismissed = clickAction("DISMISS", "");
        assertNull(fragment(dismissed));
        awaitApollo("in_app_message_dismissed", "act-DISMISS");
    }

    @Test
    public void autoDismissTapOutsideAndUnsupportedType() throws Exception {
        long start = System.currentTimeMillis();
        MainActivity timed = show("timed", "NATIVE_HALF_MODAL", "'title':'T','autoDismissSeconds':2", true);
        assertTrue(fragment(timed) != null);
        await(() -> fragment(timed) == null);
        // Wall-clock time since before show must be at least 2000 ms, so the 2 s dismissal did not
        // fire early; await allows up to 5 s.
        assertTrue(System.currentTimeMillis() - start >= 2000);

        MainActivity tapped = show("tapped", "NATIVE_HALF_MODAL", "'title':'T'", true);
        View root = fragment(tapped).getBinding().getRoot();
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1, 1) on the root, near its top-left corner, are expected to
        // dismiss the message.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
        assertNull(fragment(tapped));
        awaitApollo("in_app_message_dismissed", "tapped");

        // POPUP is not rendered: no fragment is added and Apollo gets unsupported_type with
        // RENDER_FAILED.
        MainActivity odd = show("odd", "POPUP", "'title':'T'", true);
        assertNull(fragment(odd));
        awaitApollo("unsupported_type", "RENDER_FAILED");
    }

    @Test
    public void standaloneClosesTheScreenWidgetSendsResultAndFinishes() {
        MainActivity standalone = show("s", "NATIVE_HALF_MODAL", "'title':'T'", true);
        // Standalone: closing removes only the fragment, the activity stays, and no result is
        // broadcast.
        click(standalone, R.id.imgClose);
        assertNull(fragment(standalone));
        assertFalse(standalone.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        MainActivity widget = show("w", "NATIVE_HALF_MODAL", "'title':'T'", false);
        // Not standalone: closing finishes the activity and broadcasts show_in_app_message marked
        // completed.
        click(widget, R.id.imgClose);
        assertTrue(widget.isFinishing());
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("show_in_app_message", result.getAction());
        // With a default of false, this passes only when the extra is present and true.
        assertTrue(result.getBooleanExtra(ResultBroadcaster.EXTRA_IS_COMPLETED, false));

        show("w2", "NATIVE_HALF_MODAL", "'title':'T'", false);
        // Stopping the screen without a close also finishes it, and the broadcast list then holds
        // a second intent.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        // With a default of true, this passes only when the extra is present and false.
        assertFalse(shadowOf(app).getBroadcastIntents().get(1).getBooleanExtra(ResultBroadcaster.EXTRA_IS_COMPLETED, true));
    }

    @Test
    public void trackingReachesApolloWithTheMessageIdAndGameContext() throws Exception {
        VGSDK.setGameContext(new VGSDKGameContext("role-7", "server-2"));
        MainActivity activity = show("m-6", "NATIVE_HALF_MODAL", "'imageUrl':'" + url("banner.png")
                + "','actionType':'DISMISS','actionValue':'close'", true);
        // The displayed event is matched on the exact message_id field plus the role and server
        // from the game context set above.
        awaitApollo("in_app_message_displayed", "\"message_id\":\"m-6\"", "role-7", "server-2");
        // With actionType DISMISS, clicking the image both tracks the click and removes the
        // fragment.
        click(activity, R.id.imageView);
        awaitApollo("in_app_message_image_clicked", "m-6");
        assertNull(fragment(activity));
    }
}

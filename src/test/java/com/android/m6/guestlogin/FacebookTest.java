/*
 * Each test starts a share, invite, photo or Graph job, waits until it starts FacebookActivity for
 * a result, and then feeds Facebook's answer back through a callback manager's onActivityResult.
 * The callbacks record into heard, so the outcomes can be asserted in the order they came. The
 * Graph test instead stops the tasks from running and reads the requests from Facebook's debug
 * log.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.FacebookLoginAnswer;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Facebook's app, site and Graph server can't be had: each job runs until it hands over to Facebook, whose answers are driven here. */
public class FacebookTest extends LoginHarness {
    /**
     * Outcomes appended by the listeners, asserted as one string so both the order and the values
     * count.
     */
    private final List<String> heard = new ArrayList<>();

    /** INTERNET is a normal permission: the system grants it at install. */
    @Before
    public void grantInternet() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** The Facebook screen the job started for a result. */
    private IntentForResult handedOver() {
        // Also asserts that the job handed over to FacebookActivity and not some other screen.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** What Facebook's dialog hands back on success: its values, under the call it was given. */
    private static Intent answer(IntentForResult started, String... values) {
        Bundle bundle = new Bundle();
        // Values come as key/value pairs: ("postId", "55501_9") puts postId=55501_9. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) bundle.putString(values[i], values[i + 1]);
        // Wraps the bundle as the answer to the call in the started intent, with no error, so the
        // callback manager routes it to that call's listener.
        return NativeProtocol.createProtocolResultIntent(started.intent, bundle, null);
    }

    @Test
    public void feedShareAndInvite() {
        facebookSignedIn("55501", "Lan");
        M6_LoginManager.shareFacebookFeed(game, "https://game.example/news", "News", "https://game.example/a.png", "New map",
                new M6_FBShareTaskCompleted() {
                    public void onSuccess(Sharer.Result result) { heard.add("shared " + result.getPostId()); }
                    public void onError(FacebookException error) { heard.add("error"); }
                    public void onCancel() { heard.add("cancel"); }
                });
        IntentForResult share = handedOver();
        // Hands back the post id; the share listener records "shared 55501_9".
        M6_LoginManager.sCallbackManager.onActivityResult(share.requestCode, Activity.RESULT_OK, answer(share, "postId", "55501_9"));

        M6_FBInviteTaskCompleted invite = new M6_FBInviteTaskCompleted() {
            public void onSuccess(GameRequestDialog.Result result) { heard.add("invited " + result.getRequestRecipients() + " " + result.getRequestId()); }
            public void onCancel() { heard.add("invite cancel"); }
            public void onError(FacebookException error) { heard.add("invite error"); }
        };
        M6_LoginManager.InviteFriendFB(game, "Come and play", invite);
        IntentForResult request = handedOver();
        // The recipient is given as to[0], and the listener reports recipients as the list [55502]
        // together with the request id r7.
        M6_LoginManager.sCallbackManager.onActivityResult(request.requestCode, Activity.RESULT_OK, answer(request, "request", "r7", "to[0]", "55502"));
        M6_LoginManager.InviteFriendFB(game, "Come and play", invite);
        IntentForResult cancelled = handedOver();
        // A cancelled result carrying FacebookOperationCanceledException reaches onCancel, not
        // onError.
        M6_LoginManager.sCallbackManager.onActivityResult(cancelled.requestCode, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(cancelled.intent, null, new FacebookOperationCanceledException()));
        // The share, the successful invite and the cancelled invite, in the order they ran.
        assertEquals("[shared 55501_9, invited [55502] r7, invite cancel]", heard.toString());
    }

    /**
     * Publish permission is asked first (answered through onActivityResult); the photo share asks for the native mode, so with
     * no Facebook app installed Facebook answers with its pass-through error for content it can't show. ShareFBDialog shares a
     * bitmap.
     */
    @Test
    public void photoShareAsksPublishPermissionFirst() {
        M6_LoginManager manager = init();
        facebookSignedIn("55501", "Lan");
        M6_LoginManager.sharePhotoToFacebook(game, "/sdcard/shot.png", "My shot");
        IntentForResult login = handedOver();
        // This answer goes through the manager's own onActivityResult, unlike the share and invite
        // answers in the other test.
        manager.onActivityResult(game, login.requestCode, Activity.RESULT_OK, FacebookLoginAnswer.granted(login.intent));
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        // After the grant, the photo share starts a second handover to FacebookActivity.
        handedOver();
        M6_LoginManager.ShareFBDialog(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), game);
        // ShareFBDialog with a 4×4 bitmap hands over to FacebookActivity as well.
        handedOver();
    }

    /** The friend list and profile requests start (the Graph server can't be had). */
    @Test
    public void graphRequestsStart() {
        facebookSignedIn("55501", "Lan");
        Executor executor = FacebookSdk.getExecutor();
        // Debug mode makes the SDK log each request as "execute async task", which is what the
        // test reads back.
        FacebookSdk.setIsDebugEnabled(true);
        // A no-op executor starts no task, so no request reaches the network; the log line is the
        // only trace of each request.
        FacebookSdk.setExecutor(task -> { });
        M6_LoginManager.FBGetFriendList(game, data -> { });
        M6_LoginManager.FBFriendList(game, data -> { });
        // Builds and sets up the activity the calls started, which goes on to issue a request.
        Robolectric.buildActivity(M6_CustomFBActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        M6_LoginManager.GetFBProfile(game, null);
        Robolectric.buildActivity(M6_CustomFBActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        List<String> started = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("execute async task")) {
                // Keeps the graph path and the parameters. A line with graphPath: me/friends, and
                // parameters: Bundle[{fields=picture,name}]}]} becomes "me/friends
                // {fields=picture,name}".
                started.add(item.msg.replaceAll(".*graphPath: ([^,]*),.*parameters: Bundle\\[(.*)\\]}]}", "$1 $2"));
            }
        }
        // Restores the executor and debug flag before asserting, so a failed assertion still
        // leaves the SDK as other tests expect it.
        FacebookSdk.setExecutor(executor);
        FacebookSdk.setIsDebugEnabled(false);
        // Three requests in call order: the friend list with picture and name fields, the friend
        // list with no parameters, and the profile with no parameters.
        assertEquals("[me/friends {fields=picture,name}, me/friends {}, me {}]", started.toString());
    }
}

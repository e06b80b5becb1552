/*
 * Robolectric tests that drive ZLSocialManagement against Zalo endpoints registered on the
 * inherited server. They cover friend lists split by app use, a paged friend fetch, the login
 * screen, invites with a photo, feed shares, image messages and failure paths. zaloUser registers
 * the app id and secret, reports a connected Wi-Fi network, calls init, signs user 777 in to
 * ZaloSDK and gives that user five friends. Callbacks only append to lists, so each test waits on
 * a list's contents. started consumes the game's started activities one at a time, in order, and
 * builds the expected screen so its startup code runs.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;

import com.android.m6.guestlogin.listener.M6_SocialZaloTaskCompleted;
import com.android.m6.guestlogin.utils.Item;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import localserver.ZaloEndpoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import vn.com.quadeno.social.UploadPhotoActivity;
import vn.com.quadeno.social.ZLSocialManagement;
import vn.com.quadeno.social.ZaloInviteFriendActivity;

/** Zalo's OAuth and OpenAPI are the local server's stand-ins, reached at their https addresses. */
public class ZaloSocialTest extends LoginHarness {
    /**
     * Set up fresh for each test; tests read its posts list and add paths to its failing set.
     */
    private ZaloEndpoints zalo;
    /**
     * Each listener callback appends one entry, so the list shows both how many callbacks came and
     * in what order. Tests compare it whole.
     */
    private final List<String> heard = new ArrayList<>();
    private final M6_SocialZaloTaskCompleted listener = new M6_SocialZaloTaskCompleted() {
        // optString gives an empty string when the reply has no "result" key.
        public void onComplete(JSONObject data) { heard.add(data.optString("result")); }
        public void onFailure() { heard.add("failure"); }
    };

    @Before
    public void zaloUser() throws Exception {
        // The app id here is the same one GetZLFriendList is given in zaloLoginAndFriendLists.
        zalo = ZaloEndpoints.join(server, "1234567", "secret-1234567");
        // A connected network is needed for the calls to go out; noNetwork replaces it with null.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        init();
        ZaloSDK.Instance.signIn(777, "Mai");
        // The second value becomes the friend's flag. USER_IN_APP returns the true ones (f1, f3)
        // and NON_USER_APP the false ones (f2, f4, f5).
        String[][] friends = {{"f1", "true"}, {"f2", "false"}, {"f3", "true"}, {"f4", "false"}, {"f5", "false"}};
        for (String[] f : friends) zalo.friend(777, f[0], "Friend " + f[0], Boolean.parseBoolean(f[1]));
    }

    private void network(NetworkInfo info) {
        // A null argument leaves the manager with no active network.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The screen the game's activity started last, created. */
    private <T extends Activity> T started(Class<T> type) {
        // Waits first because the screen can be started after the call returns.
        // getNextStartedActivity then removes the intent, so two calls expect two separate starts.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with the captured intent, so the screen's own flow
        // (sign-in, listing, upload) actually runs.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the list at once, while it is still empty. It fills in later from the callback,
     * either with user ids or with a single "failure" entry.
     */
    private List<String> friendList(ZLSocialManagement social, String type) {
        List<String> ids = new ArrayList<>();
        social.ZLFriendList(game, "0", "2", type, new ZLSocialManagement.onZLFriendList() {
            public void onComplete(ArrayList<Item> data) {
                for (Item item : data) ids.add(item.getUserId());
            }
            public void onFailure() { ids.add("failure"); }
        });
        return ids;
    }

    private static File photo(int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding by size makes each size give the same pixels. Random noise barely compresses, so
        // photo(899) holds about 899 × 899 × 3 ≈ 2.4 MB of raw pixels and lands above the 1 MB
        // limit, while photo(40) stays a few kilobytes.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, random.nextInt());
        // The target directory must already exist; the file is deleted when the JVM exits.
        File file = File.createTempFile("photo", ".png", new File("target"));
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Without a stored code the Zalo login screen signs in; the stored code is validated next time; an invalid one signs in again. */
    @Test
    public void zaloLoginAndFriendLists() {
        // With no stored code, this first request opens the login screen, and the list fills only
        // after that screen has been created.
        List<String> ids = friendList(new ZLSocialManagement(), ZLSocialManagement.USER_IN_APP);
        started(M6_ZaloLoginActivity.class);
        waitFor(() -> ids.toString().equals("[f1, f3]"));
        // No started() follows, so this request must complete without a second login screen.
        List<String> nonUsers = friendList(new ZLSocialManagement(), ZLSocialManagement.NON_USER_APP);
        waitFor(() -> nonUsers.toString().equals("[f2, f4, f5]"));
        // Signing out and back in as the same user makes the next request open the login screen
        // again.
        ZaloSDK.Instance.unauthenticate();
        ZaloSDK.Instance.signIn(777, "Mai");
        ZLSocialManagement social = new ZLSocialManagement();
        List<String> all = friendList(social, ZLSocialManagement.ALL_FRIENDS);
        started(M6_ZaloLoginActivity.class);
        waitFor(() -> all.size() == 5);
        // Same instance with nothing new started: the second fetch must return the same five ids
        // in the same order.
        List<String> again = friendList(social, ZLSocialManagement.ALL_FRIENDS);
        waitFor(() -> again.equals(all));

        List<String> page = new ArrayList<>();
        // No login screen is expected here; the token comes from the earlier sign-in.
        social.ZaloLogin(game, new ZLSocialManagement.onGetAccessTokenCompleted() {
            public void onComplete(long uID, String accessToken) {
                social.GetZLFriendList("1234567", game, "2", "2", accessToken, new ZLSocialManagement.onGetFriendListCompleted() {
                    public void onComplete(ArrayList<Item> list, int count, boolean isLastestItem) {
                        page.add(uID + " " + list.get(0).getUserId() + " " + list.size() + " " + count + " " + isLastestItem);
                    }
                    public void onFailure() { }
                });
            }
            public void onFailure() { }
        });
        // The expected line packs uid, first id, list size, count and last-item flag: 777, f4, one
        // item, count 2, not last.
        waitFor(() -> page.equals(List.of("777 f4 1 2 false")));

        List<Long> uids = new ArrayList<>();
        // Records the uid only if the SDK maps the received code back to that same uid, and -1
        // otherwise, so [777] shows the code belongs to user 777.
        M6_LoginManager.getActive().ZaloLogin(game, (uID, code) -> uids.add(ZaloSDK.Instance.uidOfCode(code) == uID ? uID : -1));
        started(M6_ZaloLoginActivity.class);
        waitFor(() -> uids.equals(List.of(777L)));
    }

    @Test
    public void inviteWithPhotoDirectoryOrNothing() throws Exception {
        ZLSocialManagement social = new ZLSocialManagement();
        // The first invite needs the login screen, and only after it does the 899-pixel photo get
        // rejected with the size toast.
        social.ZaloInviteFriend(game, "Play with me", photo(899).getPath(), listener);
        started(M6_ZaloLoginActivity.class);
        waitFor(() -> "Warning: Size of photo must be less than 1MB. Please choose another photo!".equals(ShadowToast.getTextOfLatestToast()));

        social.ZaloInviteFriend(game, "Play with me", photo(40).getPath(), listener);
        // The 40-pixel photo passes the size check and opens the invite screen directly, without
        // another login.
        ZaloInviteFriendActivity invite = started(ZaloInviteFriendActivity.class);
        ListView friends = invite.findViewById(R.id.zalo_friends);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < friends.getCount(); i++) shown.add(friends.getItemAtPosition(i));
        // Only friends without the app are offered, listed by their display names.
        assertEquals("[Friend f2, Friend f4, Friend f5]", shown.toString());
        friends.setItemChecked(0, true);
        // Checking positions 0 and 2 selects f2 and f5, which is why the post's friends value is
        // "f2,f5".
        friends.setItemChecked(2, true);
        invite.findViewById(R.id.zalo_invite).performClick();
        waitFor(() -> heard.equals(List.of("post1")));
        // photo1 is the id the server gave the uploaded photo, and it is attached to the post
        // together with the message.
        assertEquals("f2,f5 photo1 Play with me", zalo.posts.get(0).get("friends") + " " + zalo.posts.get(0).get("photoId") + " " + zalo.posts.get(0).get("message"));

        File directory = new File("target");
        // A directory path instead of an image makes the flow open the upload screen, where the
        // user picks a photo before the invite screen appears.
        social.ZaloInviteFriend(game, "Play with me", directory.getPath(), listener);
        UploadPhotoActivity upload = started(UploadPhotoActivity.class);
        pick(upload, photo(30));
        upload.findViewById(R.id.zalo_send).performClick();
        started(ZaloInviteFriendActivity.class);

        social.ZaloInviteFriend(game, listener);
        // The overload without message or path opens the upload screen marked with "invite" in its
        // ischeck extra.
        assertEquals("invite", started(UploadPhotoActivity.class).getIntent().getStringExtra("ischeck"));
    }

    /** A file that is no image, a failed upload and a friend list it can't read each end the invite in onFailure. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Robolectric's legacy graphics decode any file
    public void inviteFailures() throws Exception {
        ZLSocialManagement social = new ZLSocialManagement();
        File text = File.createTempFile("note", ".txt", new File("target"));
        text.deleteOnExit();
        // The first call also opens the login screen; the text file then fails as an image.
        social.ZaloInviteFriend(game, "Play with me", text.getPath(), listener);
        started(M6_ZaloLoginActivity.class);
        waitFor(() -> heard.equals(List.of("failure")));
        // The server now fails the upload path, so the second invite ends in a second callback.
        zalo.failing.add("/upload");
        social.ZaloInviteFriend(game, "Play with me", photo(40).getPath(), listener);
        waitFor(() -> heard.size() == 2);
        zalo.failing.clear();
        // A friend with a null name makes the whole invite fail, not just that friend's entry.
        zalo.friend(777, "f6", null, false);
        social.ZaloInviteFriend(game, "Play with me", photo(40).getPath(), listener);
        // The exact comparison proves that all three callbacks were onFailure.
        waitFor(() -> heard.equals(List.of("failure", "failure", "failure")));
    }

    /** A failing page or token exchange, a friend without a name and a cancelled sign-in each end the friend list in onFailure. */
    @Test
    public void friendListFailures() throws Exception {
        ZLSocialManagement social = new ZLSocialManagement();
        List<String> first = friendList(social, ZLSocialManagement.ALL_FRIENDS);
        started(M6_ZaloLoginActivity.class);
        waitFor(() -> first.size() == 5);
        // Each path fails in turn and is cleared afterwards, so every pass tests one failure
        // alone. Even with a stored code, the token exchange is part of each fetch.
        for (String path : new String[]{"/query", "/v2/access_token"}) {
            zalo.failing.add(path);
            List<String> failed = friendList(social, ZLSocialManagement.ALL_FRIENDS);
            waitFor(() -> failed.equals(List.of("failure")));
            zalo.failing.clear();
        }
        // One nameless friend fails the entire list rather than being skipped.
        zalo.friend(777, "f6", null, false);
        List<String> unnamed = friendList(social, ZLSocialManagement.ALL_FRIENDS);
        waitFor(() -> unnamed.equals(List.of("failure")));
        ZaloSDK.Instance.unauthenticate();
        // uid 0 with no name makes the next sign-in end without a user.
        ZaloSDK.Instance.signIn(0, null);
        List<String> cancelled = friendList(social, ZLSocialManagement.ALL_FRIENDS);
        started(M6_ZaloLoginActivity.class);
        waitFor(() -> cancelled.equals(List.of("failure")));
    }

    /** The photo picker's answer. */
    private static void pick(UploadPhotoActivity upload, File file) {
        // Takes the picker intent the upload screen started, checks it is a GET_CONTENT request,
        // and answers RESULT_OK with the file's URI as data.
        Intent picker = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void shareFeedAndSendImageMessage() throws Exception {
        new ZLSocialManagement().ZaloShareFeed(game, "New record", photo(30).getPath(), listener);
        started(M6_ZaloLoginActivity.class);
        // A path was given, so send is pressed without picking a photo.
        started(UploadPhotoActivity.class).findViewById(R.id.zalo_send).performClick();
        waitFor(() -> heard.size() == 1);
        new ZLSocialManagement().ZaloSendImageMgs(game, listener);
        // The image-message flow has no path, so its upload screen needs a picked photo.
        UploadPhotoActivity upload = started(UploadPhotoActivity.class);
        pick(upload, photo(20));
        upload.findViewById(R.id.zalo_send).performClick();
        waitFor(() -> heard.size() == 2);
        // The posts carry act postfeed with the message, then act sendmsg with an empty message,
        // which is why the expected text ends in a space.
        assertEquals("[post1, post2] postfeed New record sendmsg ", heard + " " + zalo.posts.get(0).get("act") + " "
                + zalo.posts.get(0).get("message") + " " + zalo.posts.get(1).get("act") + " " + zalo.posts.get(1).get("message"));
    }

    @Test
    public void noNetwork() throws Exception {
        // No waitFor follows, so both the toast and the failure callback must happen inside the
        // invite call itself.
        network(null);
        new ZLSocialManagement().ZaloInviteFriend(game, "Play with me", "", listener);
        assertEquals("Warning: Network Error", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("failure"), heard);
    }
}

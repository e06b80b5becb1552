/*
 * Runs the photo-and-message screen for a Zalo share. onCreate fills in the message from the "mgs"
 * extra and loads the photo from "imagepath", or starts a picker whose result arrives in
 * onActivityResult; show keeps the bitmap in photo for send. send uploads photo, then branches on
 * "ischeck": an invite fetches the friend list and hands off to ZaloInviteFriendActivity, while
 * other flows call post. Failures in loading, uploading or fetching friends go through fail, which
 * reports to the shared socialzalotaskcomplete and closes the screen.
 */
package vn.com.quadeno.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.Debug;
import com.android.m6.guestlogin.utils.Item;
import com.quadeno.mb.sdk.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The photo and message of a Zalo invite, feed post or image message (extra "ischeck": "invite",
 * "sharefeed", "sendimagemgs"). The photo is the given file, else one the user picks. Send uploads it;
 * an invite goes on to the friends not using the app, a feed post or message is posted with it, and
 * the result goes to ZLSocialManagement.socialzalotaskcomplete.
 */
public class UploadPhotoActivity extends Activity {
    /**
     * Request code that identifies the picker's result in onActivityResult.
     */
    private static final int PICK_PHOTO = 1;
    /**
     * Set by show and read by send; it stays null until a photo has been loaded.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalo_upload_photo);
        ((EditText) findViewById(R.id.zalo_message)).setText(getIntent().getStringExtra("mgs"));
        findViewById(R.id.zalo_send).setOnClickListener(v -> send());
        String path = getIntent().getStringExtra("imagepath");
        // A path to an existing file is decoded right away; any other value opens the picker.
        if (path != null && new File(path).isFile()) {
            show(BitmapFactory.decodeFile(path));
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            // A non-empty path that is not a file is still passed to the picker as its data URI.
            if (path != null && !path.isEmpty()) pick.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            startActivityForResult(pick, PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_PHOTO) return;
        // A cancelled pick leaves the resource null. try-with-resources does not close a null
        // resource, so control falls through to fail.
        try (InputStream in = resultCode == RESULT_OK ? getContentResolver().openInputStream(data.getData()) : null) {
            if (in != null) {
                show(BitmapFactory.decodeStream(in));
                return;
            }
        } catch (Exception e) {
            // A missing URI or an unreadable stream is reported, then also ends in fail.
            Debug.showErrorMgs(this, "The photo cannot be read: " + e.getMessage());
        }
        fail();
    }

    private void show(Bitmap bitmap) {
        photo = bitmap;
        ((ImageView) findViewById(R.id.zalo_photo)).setImageBitmap(bitmap);
    }

    private void fail() {
        // The failure is reported to the shared callback before the screen closes.
        ZLSocialManagement.socialzalotaskcomplete.onFailure();
        finish();
    }

    private void send() {
        final String userID = getIntent().getStringExtra("userID");
        final String accessToken = getIntent().getStringExtra("accessToken");
        final String appID = getIntent().getStringExtra("zaloAppID");
        final String message = ((EditText) findViewById(R.id.zalo_message)).getText().toString();
        // Extras are read on each press of Send.
        final String flow = getIntent().getStringExtra("ischeck");
        final ZLSocialManagement social = new ZLSocialManagement();
        try {
            social.UploadPhotoToZalo(appID, accessToken, photo, this, new ZLSocialManagement.onUploadPhotoCompleted() {
                @Override
                public void onComplete(JSONObject jsondata, String accesstoken) {
                    final String photoID = jsondata.optString("result");
                    // optString turns a numeric 0 into "0", so {"error":0,"result":"p1"} passes
                    // with photoID "p1". A missing error key gives "" and fails.
                    if (!"0".equals(jsondata.optString("error"))) {
                        Debug.showErrorMgs(UploadPhotoActivity.this, "Error: " + jsondata);
                        fail();
                    } else if ("invite".equals(flow)) {
                        // For an invite, the friend list is fetched with "0" and "10", and the
                        // next screen receives it along with the photo, message and credentials;
                        // count and islatestitem are passed as strings.
                        social.GetZLFriendList(appID, UploadPhotoActivity.this, "0", "10", accessToken,
                                new ZLSocialManagement.onGetFriendListCompleted() {
                                    @Override
                                    public void onComplete(ArrayList<Item> list, int count, boolean isLastestItem) {
                                        startActivity(new Intent(UploadPhotoActivity.this, ZaloInviteFriendActivity.class)
                                                .putParcelableArrayListExtra("friendlist", list).putExtra("photoID", photoID)
                                                .putExtra("mgs", message).putExtra("ZaloAppID", appID).putExtra("userID", userID)
                                                .putExtra("accessToken", accessToken).putExtra("count", String.valueOf(count))
                                                .putExtra("islatestitem", String.valueOf(isLastestItem)));
                                        // This screen closes once the invite screen has started;
                                        // that screen then reports the result through post.
                                        finish();
                                    }

                                    @Override
                                    public void onFailure() {
                                        fail();
                                    }
                                });
                    } else {
                        // "sharefeed" maps to postfeed, and any other flow, including
                        // "sendimagemgs" or a missing extra, maps to sendmsg. The message is
                        // URL-encoded; the photo ID is passed as returned.
                        post(UploadPhotoActivity.this, "sharefeed".equals(flow) ? "postfeed" : "sendmsg", appID, accessToken,
                                "&photoId=" + photoID + "&message=" + URLEncoder.encode(message));
                    }
                }

                @Override
                public void onFailure() {
                    fail();
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the upload is only shown: the screen stays open
            // and no failure is reported.
            Debug.showErrorMgs(this, e.getMessage());
        }
    }

    /** A Zalo OpenAPI post (invite, postfeed, sendmsg); its reply goes to socialzalotaskcomplete and the screen closes. */
    static void post(final Activity screen, String act, String appID, String accessToken, String fields) {
        // fields must start with "&", since it is appended directly after the access token.
        M6_HTTPModel.doGet("https://openapi.zaloapp.com/query?act=" + act + "&appid=" + appID + "&accessTok=" + accessToken
                + fields + "&version=2", new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Any reply that parses as JSON goes to onComplete whatever its content; only
                    // unparsable text counts as a failure.
                    ZLSocialManagement.socialzalotaskcomplete.onComplete(new JSONObject(new String(response)));
                } catch (JSONException e) {
                    ZLSocialManagement.socialzalotaskcomplete.onFailure();
                }
                // The calling screen closes after either outcome.
                screen.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Debug.showErrorMgs(screen, "Error Network. Please try it again!");
                ZLSocialManagement.socialzalotaskcomplete.onFailure();
                screen.finish();
            }
        });
    }
}

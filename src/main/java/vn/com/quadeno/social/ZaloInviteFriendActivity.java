/*
 * Shows the friends from "friendlist" as a multiple-choice list. On Invite, it posts one invite
 * for all checked friends through UploadPhotoActivity.post, which reports the result and closes
 * this screen.
 */
package vn.com.quadeno.social;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.m6.guestlogin.utils.Item;
import com.quadeno.mb.sdk.R;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The friends handed in (extra "friendlist"); Invite sends the chosen ones the uploaded photo
 * ("photoID") and message ("mgs"), and the result goes to ZLSocialManagement.socialzalotaskcomplete.
 */
public class ZaloInviteFriendActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalo_invite_friend);
        final ArrayList<Item> friends = getIntent().getParcelableArrayListExtra("friendlist");
        final ListView list = findViewById(R.id.zalo_friends);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, friends));
        findViewById(R.id.zalo_invite).setOnClickListener(v -> {
            StringBuilder chosen = new StringBuilder();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < friends.size(); i++) {
                // Checked IDs are joined with commas and no leading comma: checking positions 0
                // and 2 with IDs "a" and "c" gives "a,c".
                if (checked.get(i)) chosen.append(chosen.length() == 0 ? "" : ",").append(friends.get(i).getUserId());
            }
            // The extra keys match those UploadPhotoActivity sets, including the capitalised
            // "ZaloAppID". An empty selection still sends a request, with an empty friends field.
            UploadPhotoActivity.post(this, "invite", getIntent().getStringExtra("ZaloAppID"), getIntent().getStringExtra("accessToken"),
                    "&friends=" + chosen + "&photoId=" + getIntent().getStringExtra("photoID")
                            + "&message=" + URLEncoder.encode(getIntent().getStringExtra("mgs")));
        });
    }
}

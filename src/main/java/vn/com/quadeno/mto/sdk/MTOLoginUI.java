package vn.com.quadeno.mto.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.listener.ILoginListener;
import com.android.m6.guestlogin.utils.ShareReference;
import com.quadeno.mb.sdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel form: one button for each channel of the stored bootstrap login_channel
 * ("channel": {"list": [{"name": "GU"|"FB"|"ZM"|"ZL"}]}) and a support button. Each button's id
 * is the code it reports: 1000 guest, 1003 Facebook, 1005 Zing ID, 1007 Zalo, R.id.support.
 */
public class MTOLoginUI {
    private static final String[] NAMES = {"GU", "FB", "ZM", "ZL"};
    private static final int[] IDS = {1000, 1003, 1005, 1007};
    private static final String[] LABELS = {"Play as guest", "Facebook", "Zing ID", "Zalo"};

    private final Activity activity;
    private final ILoginListener listener;

    public MTOLoginUI(Activity activity, ILoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public LinearLayout initLoginForm(Context ctx) {
        LinearLayout form = new LinearLayout(ctx);
        form.setOrientation(LinearLayout.VERTICAL);
        try {
            JSONArray list = new JSONObject(ShareReference.get(activity, "list_channel_login"))
                    .getJSONObject("channel").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                String name = list.getJSONObject(i).optString("name");
                for (int c = 0; c < NAMES.length; c++) {
                    if (NAMES[c].equalsIgnoreCase(name)) form.addView(button(ctx, IDS[c], LABELS[c]));
                }
            }
        } catch (JSONException | NullPointerException e) {
            // No stored channel list: only support is offered.
        }
        form.addView(button(ctx, R.id.support, "Support"));
        return form;
    }

    private Button button(Context ctx, final int id, String label) {
        Button button = new Button(ctx);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(v -> listener.onClick(id));
        return button;
    }
}

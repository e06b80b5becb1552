/*
 * The event-button endpoint lists buttons with a show flag, a timestamp, a link and an index.
 * FileUtils stores the timestamp last seen for each button. The test checks which icons the
 * selector shows, which pages its clicks open, how a click updates the stored timestamp and its
 * red dot, and that a show value the code refuses gives a warning toast and no selector.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.android.m6.guestlogin.utils.FileUtils;
import com.karumi.expandableselector.ExpandableSelector;
import com.quadeno.mb.sdk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EventButtonTest extends LoginHarness {
    /**
     * All four values are strings, as the endpoint gives them.
     */
    private static JSONObject button(String show, String timestamp, String link, String index) throws Exception {
        return new JSONObject().put("show", show).put("timestamp", timestamp).put("link", link).put("index", index);
    }

    /** The icons of the selector's buttons, left to right. */
    private int[] icons() {
        // The selector's first child holds the buttons; each icon is read back as the resource id
        // its drawable was made from.
        ViewGroup row = (ViewGroup) selector().getChildAt(0);
        int[] icons = new int[row.getChildCount()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = shadowOf(((ImageButton) row.getChildAt(i)).getDrawable()).getCreatedFromResId();
        }
        return icons;
    }

    @Test
    public void buttonsShownClickedAndHidden() throws Exception {
        M6_LoginManager manager = init();
        String promo = server.url() + "/promo/2";
        // Entries come out of index order, one has show false, and two carry the promo links.
        endpoints.eventButtons = new JSONObject().put("show", "true").put("data", new JSONArray()
                .put(button("true", "-1", "", "3")).put(button("true", "200", promo, "2"))
                .put(button("false", "300", "", "4")).put(button("true", "100", server.url() + "/promo/1", "1")));
        // Marks timestamp 100 as already seen for button_1, so only button_2's newer timestamp 200
        // is unseen.
        FileUtils.setEventButtonInfo(game, "100", "button_1");
        manager.VNGButtonShow(game, M6_LoginManager.TOP_RIGHT);
        waitFor(() -> selector() != null);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) selector().getLayoutParams()).gravity);
        // The row holds four icons: the first button with a red dot, button_web, button_web_reddot
        // and button_cs. The show-false entry gets no button.
        assertEquals("[" + R.drawable.button_first_reddot + ", " + R.drawable.button_web + ", " + R.drawable.button_web_reddot
                + ", " + R.drawable.button_cs + "]", java.util.Arrays.toString(icons()));

        ViewGroup row = (ViewGroup) selector().getChildAt(0);
        row.getChildAt(0).performClick();
        // A click on the first button expands the selector.
        assertEquals(true, selector().isExpanded());
        row.getChildAt(2).performClick();
        assertEquals(promo, shownPage());
        // Opening button_2 stores its timestamp 200, and the red dots clear on both the first
        // button and button_2.
        assertEquals("200", FileUtils.getEventButtonInfo(game, "button_2"));
        assertEquals("[" + R.drawable.button_first + ", " + R.drawable.button_web + ", " + R.drawable.button_web
                + ", " + R.drawable.button_cs + "]", java.util.Arrays.toString(icons()));
        ((ViewGroup) selector().getChildAt(0)).getChildAt(3).performClick();
        // The last button opens the server's support page.
        assertEquals(server.url() + "/support", shownPage());

        manager.VNGButtonHide();
        assertNull(selector());

        // "True" with a capital letter is refused; the manager shows the warning toast and adds no
        // selector.
        endpoints.eventButtons.put("show", "True");
        manager.VNGButtonShow(game, M6_LoginManager.BUTTON_LEFT);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Warning: VNG Event Button cannot display. Please contact to backend api for your configuration!",
                ShadowToast.getTextOfLatestToast());
        assertNull(selector());
    }
}

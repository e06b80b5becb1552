/*
 * Checks FloatingPanelWindow against the activity's window manager. show adds a panel-type window
 * at the bottom of the display, setActive swaps the anchor's drawable and scale, and hide keeps
 * the window attached until its slide-out ends. panelView finds the panel among the window
 * manager's roots by its btn_anchor view. The second test hides and shows again during the
 * slide-out, checking that the old slide-out's end does not remove the new panel.
 */
package vng.com.sdk.internal.core.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import vng.com.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class FloatingPanelWindowTest {
    @Test
    public void panelShowsAtBottomSwitchesStateAndHidesAfterSlide() {
        // Robolectric's own animation runner can't start an animation on a window's root view.
        ShadowView.setUseRealViewAnimations(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowManager wm = activity.getWindowManager();
        // The window manager's shadow lists the attached root views that panelView searches.
        ShadowWindowManagerImpl shadowWm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract((WindowManagerImpl) wm);
        FloatingPanelWindow panel = new FloatingPanelWindow(activity);

        panel.show();
        // Runs the posted work so the panel is laid out and has a height before the y check.
        shadowOf(Looper.getMainLooper()).idle();
        View bg = panelView(shadowWm);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bg.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, lp.type);
        int displayHeight = wm.getCurrentWindowMetrics().getBounds().height();
        // The panel sits flush with the bottom: e.g. a 2400 px display and a 300 px panel give y =
        // 2100.
        assertEquals(displayHeight - bg.getHeight(), lp.y);
        assertTrue(panel.isShowing());

        View anchor = bg.findViewById(R.id.btn_anchor);
        panel.setActive(true);
        // 200 ms of looper time lets the change finish before background and scale are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.bg_event_gift_on, shadowOf(anchor.getBackground()).getCreatedFromResId());
        // Active means bg_event_gift_on at scale 1.2; inactive goes back to bg_event_gift at scale
        // 1.
        assertEquals(1.2f, anchor.getScaleX(), 0.001f);
        panel.setActive(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.drawable.bg_event_gift, shadowOf(anchor.getBackground()).getCreatedFromResId());
        assertEquals(1f, anchor.getScaleX(), 0.001f);

        panel.hide();
        assertFalse(panel.isShowing());
        // Right after hide the window is still attached, even though isShowing is already false.
        assertEquals(bg, panelView(shadowWm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After 250 ms the slide-out has ended and the window is removed.
        assertEquals(null, panelView(shadowWm));
    }

    @Test
    public void showAgainBeforeTheSlideOutEndsKeepsTheNewPanelHideable() {
        // Real view animations are needed here for the same reason as in the first test.
        ShadowView.setUseRealViewAnimations(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWindowManagerImpl shadowWm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract((WindowManagerImpl) activity.getWindowManager());
        FloatingPanelWindow panel = new FloatingPanelWindow(activity);

        panel.show();
        shadowOf(Looper.getMainLooper()).idle();
        panel.hide();
        // show runs while the first slide-out is still pending.
        panel.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // 250 ms covers the old slide-out, yet a panel window is still attached.
        assertTrue(panelView(shadowWm) != null);
        panel.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(null, panelView(shadowWm));
    }

    private static View panelView(ShadowWindowManagerImpl wm) {
        for (Object root : wm.getViews()) {
            // A root is read either as a ViewRootImpl or as a view itself, depending on what the
            // shadow returns.
            View v = root instanceof ViewRootImpl ? ((ViewRootImpl) root).getView() : (View) root;
            // The first root containing btn_anchor is taken; null means no panel window is
            // attached.
            if (v.findViewById(R.id.btn_anchor) != null) return v;
        }
        return null;
    }
}

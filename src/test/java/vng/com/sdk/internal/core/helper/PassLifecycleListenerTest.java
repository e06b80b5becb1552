/*
 * Drives a PassLifecycleListener subclass from creation to destruction. It checks that the three
 * hooks the subclass overrides fire in order and that all six lifecycle callbacks are logged.
 */
package vng.com.sdk.internal.core.helper;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PassLifecycleListenerTest {
    static class Recorder extends PassLifecycleListener {
        final List<String> hooks = new ArrayList<>();
        @Override public void onCreated() { hooks.add("created"); }
        @Override public void onResumed() { hooks.add("resumed"); }
        @Override public void onDestroyed() { hooks.add("destroyed"); }
    }

    @Test
    public void lifecycleEventsReachHooksAndAreLoggedByCallbackName() {
        Recorder recorder = new Recorder();
        LifecycleOwner owner = new LifecycleOwner() {
            // createUnsafe skips the registry's main-thread checks, so the test thread can set
            // states directly.
            final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);
            @Override public Lifecycle getLifecycle() { return registry; }
        };
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        registry.addObserver(recorder.getLifecycleObserver());
        // Moving straight to RESUMED dispatches ON_CREATE, ON_START and ON_RESUME in turn;
        // DESTROYED then dispatches ON_PAUSE, ON_STOP and ON_DESTROY.
        registry.setCurrentState(Lifecycle.State.RESUMED);
        registry.setCurrentState(Lifecycle.State.DESTROYED);

        assertEquals(List.of("created", "resumed", "destroyed"), recorder.hooks);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only messages starting with $Recorder count, and the callback name is the second
            // segment after splitting on \n\t; a matching message without that separator would
            // throw ArrayIndexOutOfBoundsException.
            if (item.msg.startsWith("$Recorder")) logged.add(item.msg.split("\n\t")[1]);
        }
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), logged);
    }
}

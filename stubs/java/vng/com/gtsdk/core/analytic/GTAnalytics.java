// Stand-in for the GT SDK (vng.com.gtsdk; not served): its analytics. Each event is logged under the
// tag "GTAnalytics" and recorded (its values with its name under "event").
package vng.com.gtsdk.core.analytic;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GTAnalytics {
    public static final List<Bundle> events = new ArrayList<>();

    public static EventSender sendEvent(Context context) {
        return new EventSender();
    }

    public static class EventSender {
        public void login(Bundle values) {
            record("login", values);
        }

        public void joinGroup(Bundle values) {
            record("joinGroup", values);
        }

        public void levelUp(Bundle values) {
            record("levelUp", values);
        }

        public void customEvent(String name, Bundle values) {
            record(name, values);
        }

        public void spendVirtualCurrency(Bundle values) {
            record("spendVirtualCurrency", values);
        }

        public void earnVirtualCurrency(Bundle values) {
            record("earnVirtualCurrency", values);
        }

        private static void record(String name, Bundle values) {
            Bundle event = new Bundle(values);
            event.putString("event", name);
            events.add(event);
            Log.i("GTAnalytics", name + " " + values);
        }
    }
}

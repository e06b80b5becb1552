package vn.com.quadeno.eventbutton;

import android.app.Activity;
import android.content.Context;

/** Holds the game's application context for the event tracking. */
public class Globals {
    private static final Globals instance = new Globals();
    private Context context;

    public static Globals getInstance() {
        return instance;
    }

    public void setData(Activity activity) {
        context = activity.getApplicationContext();
    }
}

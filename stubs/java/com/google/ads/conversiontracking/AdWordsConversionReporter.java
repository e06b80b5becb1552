/* Stand-in for AdWords conversion tracking (ads): its service can't be had; reports go to the log. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context ctx, String conversionID, String label, String value, boolean repeatable) {
        Log.d("AdWords", "conversion " + conversionID + " " + label + " " + value + " " + repeatable);
    }
}

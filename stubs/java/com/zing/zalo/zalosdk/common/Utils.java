/* Stand-in for the Zalo SDK (sign-in): its alert dialog helper. */
package com.zing.zalo.zalosdk.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utils {
    public static void showAlertDialog(Context ctx, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton("OK", onOk).show();
    }
}

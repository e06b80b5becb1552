/*
 * Turns an SDK error code into a message: -2001 has its own text, and any other code reads "Error
 * " plus the number, such as "Error 5".
 */
package com.android.m6.guestlogin.helper;

public class M6_ErrorCode {
    public static String getErrorMessage(int code) {
        if (code == -2001) {
            return "sender_id is missing in VNGConfiguration.ref: push notifications are off.";
        }
        return "Error " + code;
    }
}

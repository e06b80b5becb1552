/*
 * One callback with no arguments, so it reports only that the event happened.
 */
package com.android.m6.guestlogin.listener;

public interface IForceRGAListener {
    void onForceProtectGuestAccount();
}

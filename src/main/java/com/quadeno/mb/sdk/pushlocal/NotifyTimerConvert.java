package com.quadeno.mb.sdk.pushlocal;

/** Turns a push's delay in milliseconds into the time of day it is due, in epoch milliseconds. */
public class NotifyTimerConvert {
    public static long convert(long delayMillis) {
        return System.currentTimeMillis() + delayMillis;
    }
}

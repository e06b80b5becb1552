/*
 * One callback without arguments, which GrossPromotion calls when its dialog is dismissed.
 */
package com.android.m6.guestlogin.listener;

public interface M6_PromotionListener {
    void onCancel();
}

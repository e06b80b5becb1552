/*
 * Receives one int id for each click, chosen by whoever fires it.
 */
package com.android.m6.guestlogin.listener;

public interface ILoginListener {
    void onClick(int id);
}

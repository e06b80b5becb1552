/*
 * Checks whether a string has the shape of an email address, by one fixed pattern.
 */
package com.android.m6.guestlogin.utils;

import java.util.regex.Pattern;

public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public boolean validate(String email) {
        // matches() tests the whole string rather than a part of it.
        return EMAIL.matcher(email).matches();
    }
}

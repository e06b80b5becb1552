package com.android.m6.guestlogin.helper;

import java.util.HashMap;

/** Maps the stored login country to the code the channel keys end in; Vietnam when none is stored. */
public class HashMapUti {
    private static final HashMapUti instance = new HashMapUti();
    private final HashMap<String, String> codes = new HashMap<String, String>();

    private HashMapUti() {
        codes.put("vietnam", "VN");
    }

    public static HashMapUti Instance() {
        return instance;
    }

    public String getCountryCode(String country) {
        String code = country == null ? null : codes.get(country.toLowerCase());
        return code == null ? "VN" : code;
    }
}

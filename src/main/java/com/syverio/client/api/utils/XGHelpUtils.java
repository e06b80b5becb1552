package com.syverio.client.api.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class XGHelpUtils {
    /** Appends the pair; a null value is sent as "". */
    public static void addParam(List<NameValuePair> params, String key, String value) {
        params.add(new BasicNameValuePair(key, value == null ? "" : value));
    }

    /**
     * MD5 (32 lower-case hex digits) of the pairs so far as "name=value" joined by "&", followed by
     * the app key of the game's config ("xgAppKey").
     */
    public static String getSign(List<NameValuePair> params) throws NoSuchAlgorithmException {
        StringBuilder text = new StringBuilder();
        for (NameValuePair pair : params) {
            text.append(text.length() == 0 ? "" : "&").append(pair.getName()).append('=').append(pair.getValue());
        }
        text.append(XGInfo.getValue("xgAppKey"));
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}

package com.syverio.client.core.utils;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class HttpHelpUtils {
    /** One JSON object of the pairs, in their order. */
    public static String params2Json(List<NameValuePair> params) throws JSONException {
        JSONObject json = new JSONObject();
        for (NameValuePair pair : params) {
            json.put(pair.getName(), pair.getValue());
        }
        return json.toString();
    }
}

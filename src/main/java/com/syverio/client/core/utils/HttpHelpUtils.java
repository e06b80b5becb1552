package com.syverio.client.core.utils;

import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.XGCoreEntry;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedList;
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

    /** The pairs every request to the server starts with, for the channel and plan given. */
    public static LinkedList<NameValuePair> baseParams(String channelId, String planId) {
        LinkedList<NameValuePair> nvps = new LinkedList<>();
        XGHelpUtils.addParam(nvps, "xgAppId", XGInfo.getXGAppId());
        XGHelpUtils.addParam(nvps, "channelId", channelId);
        XGHelpUtils.addParam(nvps, "planId", planId);
        XGHelpUtils.addParam(nvps, "ts", XGCoreEntry.SIMPLE_DATE_FORMAT.format(new Date()));
        XGHelpUtils.addParam(nvps, "deviceId", XGInfo.getXGDeviceId());
        return nvps;
    }

    /** Signs the pairs (the sign last) and posts them to the server's path. */
    public static void postSigned(String path, LinkedList<NameValuePair> nvps, IHttpExecuteCallback callback) {
        try {
            XGHelpUtils.addParam(nvps, "sign", XGHelpUtils.getSign(nvps));
            HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + path, params2Json(nvps), true, callback);
        } catch (Exception e) {
            XGLog.e("Fail to post " + path, e);
        }
    }
}

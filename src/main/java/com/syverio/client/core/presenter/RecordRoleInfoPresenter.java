package com.syverio.client.core.presenter;

import android.app.Activity;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.utils.HttpHelpUtils;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.LinkedList;

/**
 * Role records on the server: each role the game reports with an event and its custom params (a
 * JSON object of the role's figures), and the account's role names ranked by those figures.
 */
public class RecordRoleInfoPresenter {
    public void recordRoleInfo(Activity activity, RoleInfo roleInfo, String eventName, String customParams) {
        LinkedList<NameValuePair> nvps = HttpHelpUtils.baseParams(XGInfo.getChannelId(), XGInfo.getXGPlanId());
        XGHelpUtils.addParam(nvps, "uid", roleInfo.getUid());
        XGHelpUtils.addParam(nvps, "roleId", roleInfo.getRoleId());
        XGHelpUtils.addParam(nvps, "roleName", roleInfo.getRoleName());
        XGHelpUtils.addParam(nvps, "serverId", roleInfo.getServerId());
        XGHelpUtils.addParam(nvps, "serverName", roleInfo.getServerName());
        XGHelpUtils.addParam(nvps, "zoneId", roleInfo.getZoneId());
        XGHelpUtils.addParam(nvps, "zoneName", roleInfo.getZoneName());
        XGHelpUtils.addParam(nvps, "eventName", eventName);
        XGHelpUtils.addParam(nvps, "customParams", customParams);
        HttpHelpUtils.postSigned("/role/record", nvps, (resultCode, resultData) ->
                XGLog.i("recordRoleInfo result. code = " + resultCode + " data = " + resultData));
    }

    /**
     * The logged-in account's role names, highest weight first, go to the generic callback as a
     * JSONArray (code SUCCESS); rankingKeys names the figures that weigh, comma-separated, the
     * first deciding. A failure gives code 9999 and the answer.
     */
    public void getRoleNamesSortByWeight(Activity activity, String rankingKeys) {
        LinkedList<NameValuePair> nvps = HttpHelpUtils.baseParams(XGInfo.getChannelId(), XGInfo.getXGPlanId());
        XGHelpUtils.addParam(nvps, "uid", AuthService.getUid());
        XGHelpUtils.addParam(nvps, "rankingKeys", rankingKeys);
        HttpHelpUtils.postSigned("/role/names", nvps, (resultCode, resultData) -> {
            int code = 9999;
            Object data = resultData;
            try {
                JSONObject result = new JSONObject(resultData);
                if (resultCode == HttpURLConnection.HTTP_OK && result.optInt("code", -1) == 0) {
                    code = XGErrorCode.SUCCESS;
                    data = result.getJSONArray("data");
                }
            } catch (Exception e) {
                XGLog.e("Fail to read the role names", e);
            }
            if (SYVERIO.getInstance().getXgGenericCallBack() != null) {
                SYVERIO.getInstance().getXgGenericCallBack().onXGGenericCallBack(code, "getRoleNamesSortByWeight", data);
            }
        });
    }
}

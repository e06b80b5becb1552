package com.syverio.client.api.utils;

/**
 * The channels of the game's config: the configured channel (channelId, planId) handles login; a
 * channel's payment plan is its "<channelId>_payPlanId" setting.
 */
public class XGChannelUtil {
    public static boolean isLoginChannel(String channelId) {
        return getLoginChannelId().equals(channelId);
    }

    public static String getLoginChannelId() {
        return XGInfo.getChannelId();
    }

    public static String getLoginPlanId() {
        return XGInfo.getXGPlanId();
    }

    public static String getPayPlanIdByChannelId(String channelId) {
        return XGInfo.getValue(channelId + "_payPlanId");
    }
}

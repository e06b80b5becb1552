/*
 * Talks to the server's order endpoints. createOrder builds signed params from the channel, the
 * plan, the logged-in uid and the purchase, posts them to /order/create, and routes the answer
 * either to the channel's OrderCallBack or to the game's PayCallBack as a failure. cancelOrder
 * posts a created order's trade number to /order/cancel and only logs the reply. Both callbacks
 * run on the main thread.
 */
package com.syverio.client.core.service;

import android.app.Activity;

import com.google.gson.Gson;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.utils.HttpHelpUtils;

import org.apache.http.NameValuePair;

import java.net.HttpURLConnection;
import java.util.LinkedList;

/** The channel's orders on the server. */
public class OrderService {
    /**
     * Creates the order of the purchase; the created order goes to orderCallBack, a failed creation
     * to payCallBack's onPayFail (code 2000, the server's answer as the channel message).
     */
    public static void createOrder(String channelId, String payPlanId, Activity activity, String gameId, PayInfo payInfo,
            OrderCallBack orderCallBack, PayCallBack payCallBack) {
        LinkedList<NameValuePair> nvps = HttpHelpUtils.baseParams(channelId, payPlanId);
        // The uid comes from AuthService.authInfo; before any login it is null and is sent as "".
        XGHelpUtils.addParam(nvps, "uid", AuthService.getUid());
        XGHelpUtils.addParam(nvps, "gameId", gameId);
        XGHelpUtils.addParam(nvps, "gameTradeNo", payInfo.getGameTradeNo());
        XGHelpUtils.addParam(nvps, "productId", payInfo.getProductId());
        XGHelpUtils.addParam(nvps, "productName", payInfo.getProductName());
        // Amounts go as decimal strings of the hundredths, for example 600 for 6.00.
        XGHelpUtils.addParam(nvps, "payAmount", String.valueOf(payInfo.getPayAmount()));
        XGHelpUtils.addParam(nvps, "totalAmount", String.valueOf(payInfo.getTotalAmount()));
        XGHelpUtils.addParam(nvps, "serverId", payInfo.getServerId());
        XGHelpUtils.addParam(nvps, "roleId", payInfo.getRoleId());
        // The sign is appended after these params and covers them in this order, so reordering or
        // adding params changes it.
        HttpHelpUtils.postSigned("/order/create", nvps, (resultCode, resultData) -> {
            CreateOrderResponse response = null;
            try {
                // An exception's text from HttpUtils is not a JSON object, so Gson throws; an
                // empty body makes Gson return null. In both cases response is null and the
                // failure branch runs.
                response = new Gson().fromJson(resultData, CreateOrderResponse.class);
            } catch (Exception e) {
                XGLog.e("Fail to read the order", e);
            }
            // All four checks must hold. For example, HTTP 200 with code 0 but no tradeNo still
            // fails, because cancelOrder and the created order depend on that number.
            if (resultCode == HttpURLConnection.HTTP_OK && response != null && response.getCode() == 0 && response.getTradeNo() != null) {
                orderCallBack.onOrderCreated(payInfo, response);
            } else {
                PayResult payResult = new PayResult(2000, "Create order failed", payInfo.getGameTradeNo());
                // The raw answer, or the exception text, reaches the game as the channel message,
                // while code 2000 marks order creation rather than payment as the failed step.
                payResult.setChannelMsg(resultData);
                payCallBack.onPayFail(payInfo, payResult);
            }
        });
    }

    /** Tells the server that the user cancelled the order's payment. */
    public static void cancelOrder(String channelId, String payPlanId, CreateOrderResponse orderResponse) {
        LinkedList<NameValuePair> nvps = HttpHelpUtils.baseParams(channelId, payPlanId);
        XGHelpUtils.addParam(nvps, "uid", AuthService.getUid());
        XGHelpUtils.addParam(nvps, "tradeNo", orderResponse.getTradeNo());
        // The reply is only logged; the caller is never told whether the cancel reached the
        // server.
        HttpHelpUtils.postSigned("/order/cancel", nvps, (resultCode, resultData) ->
                XGLog.i("cancelOrder result. code = " + resultCode + " data = " + resultData));
    }
}

/*
 * Gson fills this by field name from the order-creation answer; OrderService treats an order as
 * created only when code is 0 and tradeNo is set.
 */
package com.syverio.client.core.entity;

/** The server's answer to an order creation: {"code":0,"msg":"…","tradeNo":"…","data":{"prepayId":"…"}}. */
public class CreateOrderResponse {
    /**
     * Starts at -1 so an answer with no code field never counts as success.
     */
    private int code = -1;
    private String msg;
    private String tradeNo;
    private Data data;

    public static class Data {
        private String prepayId;

        public String getPrepayId() {
            return prepayId;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The channel's order number. */
    public String getTradeNo() {
        return tradeNo;
    }

    public Data getData() {
        return data;
    }
}

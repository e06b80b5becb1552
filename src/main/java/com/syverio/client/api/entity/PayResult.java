package com.syverio.client.api.entity;

/** A payment's outcome, read by the game: its code and message, the game's and the channel's order numbers. */
public class PayResult {
    private int code;
    private String msg;
    private final String gameTradeNo;
    private final String tradeNo;
    private String channelMsg;

    /** The channel passes "" for the last two and never names them; they aren't kept. */
    public PayResult(int code, String msg, String gameTradeNo, String tradeNo, String extra1, String extra2) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
        this.tradeNo = tradeNo;
    }

    public PayResult(int code, String msg, String gameTradeNo) {
        this(code, msg, gameTradeNo, null, "", "");
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setChannelMsg(String channelMsg) {
        this.channelMsg = channelMsg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getChannelMsg() {
        return channelMsg;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", msg=" + msg + ", gameTradeNo=" + gameTradeNo + ", tradeNo=" + tradeNo
                + ", channelMsg=" + channelMsg + "}";
    }
}

/*
 * An immutable purchase that the game builds; OrderService.createOrder sends each field as one
 * request param, with the amounts as decimal strings.
 */
package com.syverio.client.api.entity;

/** One purchase, built by the game; amounts are in hundredths of the currency unit. */
public class PayInfo {
    /**
     * The game's own order number; createOrder also puts it in the PayResult it reports when order
     * creation fails.
     */
    private final String gameTradeNo;
    private final String productId;
    private final String productName;
    /**
     * Sent as its decimal string, so 600 is sent as "600".
     */
    private final int payAmount;
    private final int totalAmount;
    private final String serverId;
    private final String roleId;

    /**
     * No field is checked; a null string is sent as "" because XGHelpUtils.addParam replaces null.
     */
    public PayInfo(String gameTradeNo, String productId, String productName, int payAmount, int totalAmount,
            String serverId, String roleId) {
        this.gameTradeNo = gameTradeNo;
        this.productId = productId;
        this.productName = productName;
        this.payAmount = payAmount;
        this.totalAmount = totalAmount;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}

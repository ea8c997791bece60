/*
 * Order data the game supplies, with a setter for every field and a getter for all but serverName.
 * The copy constructor duplicates the nine fields one to one. Because the Strings are immutable,
 * the copy can be changed through its setters without touching the source.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 游戏传入的订单信息(MixSDK.pay)。amount 单位为元，须为不小于 1 的整数
 */
public class PayOrderInfo implements Serializable {
    private String userName;
    /**
     * Kept as a double even though whole yuan are expected, so 6 and 6.0 compare equal, but a
     * value such as 6.5 is not rejected here.
     */
    private double amount;
    private String order;
    private String playerName;
    private String playerId;
    private String productName;
    private String serverNum;
    private String serverName;
    private String extra;

    public PayOrderInfo() {
    }

    /**
     * src must not be null, since its fields are read directly. A field added to the class later
     * must also be copied here, or copies silently keep its default.
     */
    public PayOrderInfo(PayOrderInfo src) {
        this.userName = src.userName;
        this.amount = src.amount;
        this.order = src.order;
        this.playerName = src.playerName;
        this.playerId = src.playerId;
        this.productName = src.productName;
        this.serverNum = src.serverNum;
        this.serverName = src.serverName;
        this.extra = src.extra;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerNum() {
        return serverNum;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

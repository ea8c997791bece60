/*
 * Request object assembled field by field through setters. Only payName, order, payMethod and bank
 * can be read back here, so the other values are written for whatever consumes the whole object.
 * Every field starts at its Java default (null, 0, 0.0 or false) until its setter runs, so callers
 * must set each value they need before passing the object on.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 支付请求参数：由支付中心根据预下单信息、所选支付方式和优惠券组成
 */
public class PayInfoWrapper implements Serializable {
    private String payName;
    /**
     * A double, so an amount such as 0.1 is not exact in binary, and display or transfer needs
     * rounding.
     */
    private double amount;
    private String order;
    private String serverNum;
    private String serverName;
    private String playerName;
    private String playerId;
    private String extra;
    private String productName;
    private String orderSign;
    /**
     * Defaults to false. The voucher fields below have their own setters, so nothing here keeps
     * them consistent with this flag.
     */
    private boolean useVoucher;
    private String deduction;
    private String vouKey;
    private String vouType;
    /**
     * An int that defaults to 0, so an unset method reads as 0.
     */
    private int payMethod;
    private String bank;

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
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

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public void setUseVoucher(boolean useVoucher) {
        this.useVoucher = useVoucher;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public void setVouKey(String vouKey) {
        this.vouKey = vouKey;
    }

    public void setVouType(String vouType) {
        this.vouType = vouType;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }
}

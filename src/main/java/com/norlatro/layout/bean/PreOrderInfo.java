/*
 * Read-only pre-order result whose fields have no setters. It groups the echoed order data, the
 * payment-method and voucher lists, the coin balances in BiData and the mini-program ids in
 * MiniProgram. The object is Serializable and holds BiData, MiniProgram, PayInfo and PayVoucher
 * instances, so each of those types implements Serializable too; otherwise Java serialization of
 * the whole object would throw NotSerializableException.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预下单结果：订单信息、可用的支付方式、优惠券和平台币余额，经 intent 传给支付中心。
 * pidVouBanned "1" 为本游戏可用优惠券(支付中心只在 "1" 时显示优惠券)；miniProgram 为微信小程序支付的参数
 */
public class PreOrderInfo implements Serializable {
    /**
     * Declared as ArrayList rather than List, so the concrete list type is part of the getter's
     * contract. It is null if never filled, so callers must check it before iterating.
     */
    private ArrayList<PayInfo> payList;
    private double amount;
    private String order;
    private String serverNum;
    private String serverName;
    private String playerName;
    private String playerId;
    private String extra;
    private String productName;
    private String orderSign;
    private String pidName;
    private String pidVouBanned;
    private ArrayList<PayVoucher> voucherList;
    private BiData biData;
    private MiniProgram miniProgram;

    public ArrayList<PayInfo> getPayList() {
        return payList;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrder() {
        return order;
    }

    public String getServerNum() {
        return serverNum;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getExtra() {
        return extra;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public String getPidName() {
        return pidName;
    }

    public String getPidVouBanned() {
        return pidVouBanned;
    }

    public ArrayList<PayVoucher> getVoucherList() {
        return voucherList;
    }

    public BiData getBiData() {
        return biData;
    }

    public MiniProgram getMiniProgram() {
        return miniProgram;
    }

    /** 平台币(PTB)和专属币(ZSB)余额，state "0" 为不可用 */
    public static class BiData implements Serializable {
        /**
         * Balances are doubles while their states are Strings, so a balance can be read even when
         * its state marks it unavailable; check the state first.
         */
        private double PTBNum;
        private String PTBState;
        private double ZSBNum;
        private String ZSBState;

        public double getPTBNum() {
            return PTBNum;
        }

        public String getPTBState() {
            return PTBState;
        }

        public double getZSBNum() {
            return ZSBNum;
        }

        public String getZSBState() {
            return ZSBState;
        }
    }

    /** 小程序信息 */
    public static class MiniProgram implements Serializable {
        private String appId;
        private String originId;

        public String getAppId() {
            return appId;
        }

        public String getOriginId() {
            return originId;
        }
    }
}

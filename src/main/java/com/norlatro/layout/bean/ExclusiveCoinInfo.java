/*
 * Read-only balance entry; the coin amount is a double, so fractional balances are kept as they
 * are.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 专属币(各游戏)余额
 */
public class ExclusiveCoinInfo implements Serializable {
    private String pidName;
    private double coinNum;

    public String getPidName() {
        return pidName;
    }

    public double getCoinNum() {
        return coinNum;
    }
}

/*
 * Holds one page of recharge records and the total across all pages. There are no setters, so list
 * stays null and total stays 0 unless they are filled by reflection.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.RechargesInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 充值记录列表(分页)
 */
public class TradingCenterResponse implements Serializable {
    private ArrayList<RechargesInfo> list;
    private int total;

    public ArrayList<RechargesInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}

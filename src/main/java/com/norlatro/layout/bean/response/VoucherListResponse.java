/*
 * Holds one page of vouchers plus the overall total. list may be null and total may be 0 when the
 * payload leaves them out.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.VoucherInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 优惠券列表(分页)
 */
public class VoucherListResponse implements Serializable {
    private ArrayList<VoucherInfo> list;
    private int total;

    public ArrayList<VoucherInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}

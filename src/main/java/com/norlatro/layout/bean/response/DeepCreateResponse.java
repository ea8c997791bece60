/*
 * Holds only the order id from the reply; it is read-only and null unless filled from outside the
 * class.
 */
package com.norlatro.layout.bean.response;

import java.io.Serializable;

/**
 * 聚合渠道下单结果
 */
public class DeepCreateResponse implements Serializable {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }
}

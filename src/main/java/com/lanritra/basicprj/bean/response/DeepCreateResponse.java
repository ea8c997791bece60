/*
 * Carries the order id from the aggregation server into csdkPay, next to the order's
 * PayOrderInfoBean.
 */
package com.lanritra.basicprj.bean.response;

/**
 * 聚合服务器创建的订单
 */
public class DeepCreateResponse {

    private String orderid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}

/*
 * One payment method in a selectable list. Only isSelect is mutable, so selection is changed
 * through setIsSelect while name, bank and image stay as received.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 支付方式。isSelect "1" 为选中
 */
public class PayInfo implements Serializable {
    private int id;
    private String payname;
    private String paybank;
    private String payimg;
    private String isSelect;

    public int getId() {
        return id;
    }

    public String getPayname() {
        return payname;
    }

    public String getPaybank() {
        return paybank;
    }

    public String getPayimg() {
        return payimg;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}

/*
 * Read-only pair of strings returned after claiming a gift; both stay null unless filled from
 * outside the class.
 */
package com.norlatro.layout.bean.giftcenter;

import java.io.Serializable;

/**
 * 领取礼包的结果：礼包码和使用方法
 */
public class GetGiftBean implements Serializable {
    private String giftKey;
    private String giftMethod;

    public String getGiftKey() {
        return giftKey;
    }

    public String getGiftMethod() {
        return giftMethod;
    }
}

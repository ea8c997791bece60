/*
 * One page of gifts plus the overall count. GiftInfo is nested and Serializable, so a whole page
 * can be serialized together.
 */
package com.norlatro.layout.bean.giftcenter;

import java.io.Serializable;
import java.util.List;

/**
 * 礼包列表(分页)
 */
public class GiftCenterBean implements Serializable {
    private List<GiftInfo> giftBeanList;
    /**
     * total counts all gifts, not just this page, so more remain while the number of items loaded
     * so far is below total; for example, 10 loaded of 25 means 15 remain.
     */
    private int total;

    public List<GiftInfo> getGiftBeanList() {
        return giftBeanList;
    }

    public int getTotal() {
        return total;
    }

    /** 礼包；giftNumber 为剩余数量，giftTotal 为总数，giftKey 为已领取的礼包码 */
    public static class GiftInfo implements Serializable {
        private String giftId;
        private String giftName;
        private String giftContent;
        private String giftEndTime;
        private boolean receiveGift;
        /**
         * The counts are Strings, so they must be parsed before comparing the remaining count with
         * the total.
         */
        private String giftNumber;
        private String giftTotal;
        private String giftKey;

        public String getGiftId() {
            return giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public String getGiftContent() {
            return giftContent;
        }

        public String getGiftEndTime() {
            return giftEndTime;
        }

        public boolean isReceiveGift() {
            return receiveGift;
        }

        public String getGiftNumber() {
            return giftNumber;
        }

        public String getGiftTotal() {
            return giftTotal;
        }

        public String getGiftKey() {
            return giftKey;
        }
    }
}

/*
 * Read-only carousel entry holding a name, an image and a link. There are no setters, and being
 * Serializable it can travel in an Intent or Bundle.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 广告(轮播)信息：登录框的滚动文字广告和支付中心的图片广告
 */
public class AdvertInfo implements Serializable {
    private String carouselName;
    private String carouselImage;
    private String carouselLink;

    public String getCarouselName() {
        return carouselName;
    }

    public String getCarouselImage() {
        return carouselImage;
    }

    public String getCarouselLink() {
        return carouselLink;
    }
}

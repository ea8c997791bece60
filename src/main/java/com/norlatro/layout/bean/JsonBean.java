/*
 * Holds one province for the address picker, with its cities and each city's areas as nested
 * lists. toString and getPickerViewText both return the same name, so either route yields the
 * province name.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份(地址选择器的数据，来自 assets 中的 mixsdk_province)
 */
public class JsonBean implements Serializable {
    private String name;
    private List<City> city;

    public String getPickerViewText() {
        return name;
    }

    public List<City> getCityList() {
        return city;
    }

    /**
     * 选择器中显示的文字
     */
    @Override
    public String toString() {
        return name;
    }

    /** 城市及其下的地区 */
    public static class City implements Serializable {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}

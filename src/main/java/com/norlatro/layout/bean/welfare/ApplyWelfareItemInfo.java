/*
 * One prop the player can choose in a self-pick application. It holds the server's name, type,
 * value, count and dayNumStr, plus a selectNum that the client keeps.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 道具自选申请中的一项；selectNum 为已选数量(客户端设置)
 */
public class ApplyWelfareItemInfo implements Serializable {
    private String propName;
    private String propType;
    private double propValue;
    private int propNum;
    private String dayNumStr;
    /**
     * Starts at 0. It is the only field with a setter, so it is the one the selection screen
     * changes.
     */
    private int selectNum;

    public String getPropName() {
        return propName;
    }

    public String getPropType() {
        return propType;
    }

    public double getPropValue() {
        return propValue;
    }

    public int getPropNum() {
        return propNum;
    }

    public String getDayNumStr() {
        return dayNumStr;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }
}

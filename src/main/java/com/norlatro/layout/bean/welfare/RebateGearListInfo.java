/*
 * A page of rebate gear rows. count is read from the payload separately and may differ from
 * list.size().
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 返利档位列表(分页)
 */
public class RebateGearListInfo implements Serializable {
    private ArrayList<RebateGearItemBean> list;
    private int count;

    public ArrayList<RebateGearItemBean> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}

/*
 * One page of welfare-center activities. list may be null, and count is not derived from the
 * list's size.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 福利中心活动列表(分页)
 */
public class WelfareCenterBean implements Serializable {
    private ArrayList<WelfareCenterItemBean> list;
    private int count;

    public ArrayList<WelfareCenterItemBean> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}

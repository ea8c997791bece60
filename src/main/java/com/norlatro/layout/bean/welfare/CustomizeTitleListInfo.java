/*
 * A page of custom-title application records. count comes from the payload on its own and does not
 * depend on list.size().
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 定制称号申请记录列表(分页)
 */
public class CustomizeTitleListInfo implements Serializable {
    private ArrayList<CustomizeTitleItemInfo> list;
    private int count;

    public ArrayList<CustomizeTitleItemInfo> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}

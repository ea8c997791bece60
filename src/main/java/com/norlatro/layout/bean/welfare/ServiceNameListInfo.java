/*
 * A page of server-naming records that reuses CustomizeTitleItemInfo for each entry. count is read
 * separately from the list.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 区服冠名申请记录列表(分页)
 */
public class ServiceNameListInfo implements Serializable {
    private ArrayList<CustomizeTitleItemInfo> list;
    private int count;

    public ArrayList<CustomizeTitleItemInfo> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}

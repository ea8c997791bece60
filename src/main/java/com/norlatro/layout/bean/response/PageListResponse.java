/*
 * Generic page where T is the item type and total counts all items, so callers can tell when
 * paging is done.
 */
package com.norlatro.layout.bean.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页列表：本页条目与总条数(消息、反馈记录、专属币)
 */
public class PageListResponse<T> implements Serializable {
    private ArrayList<T> list;
    private int total;

    public ArrayList<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}

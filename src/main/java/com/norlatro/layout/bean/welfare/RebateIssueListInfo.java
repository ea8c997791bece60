/*
 * A page of rebate issue records. count comes from the payload and is independent of list.size().
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 返利发放记录列表(分页)
 */
public class RebateIssueListInfo implements Serializable {
    private ArrayList<RebateIssueItemBean> list;
    private int count;

    public ArrayList<RebateIssueItemBean> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}

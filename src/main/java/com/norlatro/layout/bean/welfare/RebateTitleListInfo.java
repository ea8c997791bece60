/*
 * The title styles offered for application, with no count. Each item carries its own selection
 * flag.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 可申请的称号样式列表
 */
public class RebateTitleListInfo implements Serializable {
    private ArrayList<CustomTitleItemBean> list;

    public ArrayList<CustomTitleItemBean> getList() {
        return list;
    }
}

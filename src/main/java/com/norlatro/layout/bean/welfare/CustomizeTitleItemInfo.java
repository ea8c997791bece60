/*
 * One custom-title application record: the names, apply time, remark, status code and picture.
 * ServiceNameListInfo also uses this type for its entries.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 定制称号申请记录；status 0 审核中，1 通过，2 驳回，3 已发放
 */
public class CustomizeTitleItemInfo implements Serializable {
    private String titleName;
    private String titleTempName;
    private String applyTime;
    private String remark;
    /**
     * This is a primitive int, so a missing status reads as 0, the same value as the first status
     * code.
     */
    private int status;
    private String titlePicture;

    public String getTitleName() {
        return titleName;
    }

    public String getTitleTempName() {
        return titleTempName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public String getTitlePicture() {
        return titlePicture;
    }
}

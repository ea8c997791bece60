/*
 * Adds juheData beside the inherited data field, so one reply carries both users. Check juheData
 * for null before using it.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.UserInfo;

/**
 * 登录应答：请求任务把整个应答(而不只是 data)交给回调，以便读取 account、accessToken、inLimit 等；
 * data 为渠道用户，juheData 为聚合用户(非聚合渠道时为 null)
 */
public class DeepLoginResponse extends ResultWrapper<UserInfo> {

    private UserInfo juheData;

    public UserInfo getJuheData() {
        return juheData;
    }
}

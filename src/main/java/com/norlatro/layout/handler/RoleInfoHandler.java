/*
 * A ServerTask whose only request sends the role fields as name and value pairs to ROLE_REPORT.
 * The reply is parsed as a plain ResultWrapper and handed to the caller's callback.
 */
package com.norlatro.layout.handler;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 上报游戏提交的角色（接口 ROLE_REPORT），平台据此给出角色列表、福利与代金券。
 */
public class RoleInfoHandler extends ServerTask {

    public RoleInfoHandler(Context context) {
        super(context);
    }

    /**
     * role must be non-null. The level is sent as a string, while the other fields are passed as
     * returned.
     */
    public void reportRole(ActionCallBack callBack, RoleInfo role) {
        send(callBack, "ROLE_REPORT", new TypeToken<ResultWrapper>() {
        }.getType(), "role_id", role.getRoleId(), "role_name", role.getRoleName(), "level", String.valueOf(role.getLevel()),
                "server_id", role.getServerId(), "server_name", role.getServerName());
    }
}

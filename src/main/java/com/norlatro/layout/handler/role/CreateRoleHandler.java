/*
 * Reports a created role under CREATE_ROLE, passing the user name and five role values as
 * alternating key and value arguments to the inherited send.
 */
package com.norlatro.layout.handler.role;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 聚合渠道下上报创建的角色（接口 CREATE_ROLE），用户名为聚合用户。
 */
public class CreateRoleHandler extends ServerTask {

    public CreateRoleHandler(Context context) {
        super(context);
    }

    public void submitRole(String userName, String level, String roleId, String roleName, String serverId,
                           String serverName, ActionCallBack callBack) {
        // A raw ResultWrapper type: no data class is given, so any data in the answer is not
        // mapped to a bean.
        send(callBack, "CREATE_ROLE", new TypeToken<ResultWrapper>() {
        }.getType(), "username", userName, "level", level, "role_id", roleId, "role_name", roleName,
                "server_id", serverId, "server_name", serverName);
    }
}

/*
 * Runs the network requests and attribution reports that follow a login. Every in-flight
 * ServerTask is kept in a shared pending list, so cancelAll can stop them all at logout. request
 * adds a task before sending it, and removes it in a wrapping callback before passing the code and
 * data on through reply, which accepts a null callback. Code 1 is treated as success: its data is
 * stored in UserSession or ServiceCenterManager, or shown as a notice dialog. Each public method
 * calls init first, so new tasks are built with the application context.
 */
package com.norlatro.layout.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.OnlineRateInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;
import com.norlatro.layout.storage.ServiceCenterManager;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.messagecollect.CollectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后的各个模块：悬浮球菜单（接口 FLOAT_INFO）、客服中心（接口 SERVICE_CENTER）、登录公告（接口 NOTICE_LIST）、登录归因上报，
 * 注册归因上报，以及防沉迷的实名上报（接口 IDENTITY_REPORT，之后按间隔 IDENTITY_ONLINE）。登出时 cancelAll。
 */
public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();

    /**
     * Holds the application context set by init. It stays null if every init received null, and
     * request then builds its ServerTask with null.
     */
    private Context mContext;
    /**
     * Every read and write synchronizes on the list itself, because cancelAll and the completion
     * callbacks both change it.
     */
    private final List<ServerTask> pending = new ArrayList<>();

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the caller's activity, so this singleton
            // never holds on to an activity after it is destroyed.
            mContext = context.getApplicationContext();
        }
    }

    /** 悬浮球的菜单配置，存入 UserSession。 */
    public void initAfterLogin(Context context, final ActionCallBack callBack) {
        init(context);
        request(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Only a successful reply is stored. A failure code still reaches callBack below,
                // with whatever data came back.
                if (code == 1) {
                    UserSession.setFloatInfo((FloatInfoResponse) data);
                }
                reply(callBack, code, data);
            }
        }, "FLOAT_INFO", new TypeToken<ResultWrapper<FloatInfoResponse>>() {
        }.getType());
    }

    /** 客服中心的配置（客服类型、页面、常见问题），存入 ServiceCenterManager；有登录公告时弹出公告列表。 */
    public void loadAfterLogin(final Context context, final ActionCallBack callBack) {
        init(context);
        request(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // No caller callback is attached to this request. A failure, a null list or an
                // empty list shows nothing. The cast relies on the ArrayList TypeToken below.
                if (code == 1 && data != null && !((ArrayList<?>) data).isEmpty()) {
                    DialogManager.getInstance().showNoticeListDialog(context, (ArrayList<NoticeInfo>) data);
                }
            }
        }, "NOTICE_LIST", new TypeToken<ResultWrapper<ArrayList<NoticeInfo>>>() {
        }.getType());
        // Runs independently of NOTICE_LIST, in either order. callBack fires once, for this
        // request only.
        request(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                if (code == 1) {
                    ServiceCenterManager.getInstance().setServiceCenterBean((ServiceCenterBean) data);
                    // The service counts as open only when the successful reply carried a body.
                    ServiceCenterManager.getInstance().setServiceOpened(data != null);
                }
                reply(callBack, code, data);
            }
        }, "SERVICE_CENTER", new TypeToken<ResultWrapper<ServiceCenterBean>>() {
        }.getType());
    }

    /** 把登录的用户交给归因统计。 */
    public void reportAfterLogin(Context context, ActionCallBack callBack) {
        init(context);
        // With no logged-in user, nothing is reported, yet callBack still receives code 1.
        if (UserSession.getUserInfo() != null) {
            CollectManager.getInstance().setUserUniqueID(UserSession.getUserInfo().getUserName());
            CollectManager.getInstance().onEventLogin("account", true);
        }
        reply(callBack, 1, null);
    }

    /** 把注册的结果交给归因统计；成功时新用户已登录，先交出它。 */
    public void reportRegister(Context context, String registerType, boolean isSuccess) {
        init(context);
        // A failed registration is reported without setting the user ID.
        if (isSuccess && UserSession.getUserInfo() != null) {
            CollectManager.getInstance().setUserUniqueID(UserSession.getUserInfo().getUserName());
        }
        CollectManager.getInstance().onEventRegister(registerType, isSuccess);
    }

    /** 以实名信息上报上线，成功的数据为 OnlineRateInfo（之后每隔 onlineRate 分钟上报一次）。 */
    public void verifyIdentity(Context context, ActionCallBack callBack, String realName, String idCard) {
        init(context);
        request(callBack, "IDENTITY_REPORT", new TypeToken<ResultWrapper<OnlineRateInfo>>() {
        }.getType(), "real_name", realName, "id_card", idCard);
    }

    /** 在线期间的定时上报。 */
    public void reVerifyIdentity(Context context, ActionCallBack callBack, String realName, String idCard) {
        init(context);
        request(callBack, "IDENTITY_ONLINE", new TypeToken<ResultWrapper>() {
        }.getType(), "real_name", realName, "id_card", idCard);
    }

    /**
     * Cancels every task still pending and empties the list, all under the same lock as request,
     * so no task is added halfway through.
     */
    public void cancelAll() {
        synchronized (pending) {
            for (ServerTask task : pending) {
                task.cancel();
            }
            pending.clear();
        }
    }

    /**
     * params are alternating name and value arguments passed straight to ServerTask.send.
     */
    private void request(final ActionCallBack callBack, String name, java.lang.reflect.Type type, Object... params) {
        final ServerTask task = new ServerTask(mContext);
        synchronized (pending) {
            pending.add(task);
        }
        task.send(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                synchronized (pending) {
                    // Removed before forwarding, so a later cancelAll never cancels a task that
                    // has already completed.
                    pending.remove(task);
                }
                reply(callBack, code, data);
            }
        }, name, type, params);
    }

    private static void reply(ActionCallBack callBack, int code, Object data) {
        if (callBack != null) {
            callBack.onActionResult(code, data);
        }
    }
}

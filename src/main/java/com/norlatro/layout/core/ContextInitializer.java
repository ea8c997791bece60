/*
 * An eagerly built singleton holding one application Context. init stores the context and
 * getContext reads it back.
 */
package com.norlatro.layout.core;

import android.app.Activity;
import android.content.Context;

/**
 * 保存宿主的应用上下文，供不持有界面的部分（请求、配置读取）使用。auth 与 login 入口各初始化一次。
 */
public class ContextInitializer {

    private static final ContextInitializer INSTANCE = new ContextInitializer();

    private Context context;

    private ContextInitializer() {
    }

    public static ContextInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        // A null activity leaves any earlier context in place. Before the first successful init,
        // getContext returns null.
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    public Context getContext() {
        return context;
    }
}

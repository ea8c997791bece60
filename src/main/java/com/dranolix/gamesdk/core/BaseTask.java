/*
 * The base of a request's work. onPreExecute is declared next to doInBackground, which returns the
 * result or throws OUniException with a message. The constructor keeps the context for subclasses.
 */
package com.dranolix.gamesdk.core;

import android.content.Context;

import com.dranolix.gamesdk.api.OUniException;

/**
 * 一次请求的工作，由 RequestTask 在后台线程执行
 */
public abstract class BaseTask {

    protected Context mContext;

    public BaseTask(Context context) {
        this.mContext = context;
    }

    public abstract void onPreExecute();

    public abstract Object doInBackground() throws OUniException;
}

/*
 * Runs one password change at a time on a background thread and reports the outcome through an
 * ActionCallBack. changePassword records the callback, cancels any unfinished task, and builds a
 * LoginRequestTask whose RequestCallBack calls ApiClient.changePassword in doInBackground, then
 * starts it. Success maps to code 1 with the result data, and failure maps to code 2 with the
 * message. This class never reports code 3 itself. pendingTask and actionCallback are the state
 * shared between calls.
 */
package com.norlatro.layout.data;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.base.BaseControl;
import com.norlatro.layout.base.LoginRequestTask;
import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;

/**
 * Sends a password change. Starting a new one cancels the previous one if it has not
 * finished.
 */
public class ChangePasswordTask extends BaseControl {
    /**
     * Holds the last task started. It is kept after the task finishes, so its status is checked
     * instead of the field being nulled.
     */
    private LoginRequestTask pendingTask;
    private ActionCallBack actionCallback;

    public ChangePasswordTask(Context context) {
        super(context);
        // Never true; only keeps a reference to AntilazyLoad
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Does nothing before the first load or after the last task has finished. Otherwise it leaves
     * cancellation to the task's onCancel.
     */
    public void cancelPendingTask() {
        // pendingTask is null only before the first changePassword call.
        if (pendingTask != null) {
            if (pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
                pendingTask.onCancel();
            }
        }
    }

    /**
     * Each call replaces pendingTask, so at most one task is tracked. An older task that had
     * already finished is simply dropped.
     */
    public void changePassword(final String oldPassword, final String newPassword, final String code,
                         final ActionCallBack actionCallBack) {
        // This is set before the old task is cancelled. The callbacks below read this field when
        // they fire, so a late result from an earlier task goes to the newest callback.
        this.actionCallback = actionCallBack;

        cancelPendingTask();

        // mContext comes from BaseControl. The anonymous callback is an inner class, so it holds a
        // reference to this instance until the task ends.
        pendingTask = new LoginRequestTask(mContext, new RequestCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            // This method is empty, so no progress UI is shown from this class.
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws RequestException {
                ResultWrapper response;
                try {
                    // The anonymous TypeToken subclass keeps the type for Gson. Here it is the raw
                    // ResultWrapper.
                    Type type = new TypeToken<ResultWrapper>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }
                    }.getType();
                    // The old password, new password and code are passed on unchanged. No checks
                    // for empty or null values happen here.
                    response = ApiClient.changePassword(type, oldPassword, newPassword, code);
                } catch (Exception e) {
                    // Any exception, including a runtime one, becomes a RequestException with a
                    // fixed message. The cause is not kept.
                    throw new RequestException("数据加载失败");
                }
                return response;

            }

            @Override
            public void onSuccess(String resultMsg, Object result) {
                // With a null callback, both outcomes become no-ops while the request still runs.
                if (actionCallback != null) {
                    // Success reports code 1 with the loaded data.
                    actionCallback.onActionResult(1, result);
                }
            }

            @Override
            public void onError(String errorMsg, ResultWrapper result) {
                if (actionCallback != null) {
                    // errorMsg is passed on as given, with no default when it is empty.
                    actionCallback.onActionResult(2, errorMsg);
                }
            }

        });

        // executeOnExecutor exists only from API 11. From there on, plain execute() would queue
        // behind other AsyncTasks on the serial executor.
        if (SystemUtils.isHoneycombOrLater()) {
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
        } else {
            pendingTask.execute(new Void[0]);
        }
    }
}

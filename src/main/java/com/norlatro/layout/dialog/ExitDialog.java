/*
 * An exit confirmation built on CommonDialog. The cancel button has no listener and only closes
 * the dialog, while show installs the exit listener on the right button just before showing.
 */
package com.norlatro.layout.dialog;

import android.content.Context;
import android.view.View;

import com.norlatro.layout.callback.ExitCallBack;
import com.norlatro.layout.manager.LoginCallbackHolder;

/**
 * 退出游戏确认框. Confirming tells the given ExitCallBack, or the game's one from MixSDK.exit when
 * none is given, that the player wants to leave.
 */
public class ExitDialog extends CommonDialog {

    public ExitDialog(Context context) {
        super(context, "退出游戏", "确定要退出游戏吗？", "取消", "退出", null, null);
    }

    public void show(final ExitCallBack exitCallBack) {
        // Replacing the listener after construction works because CommonDialog looks it up at
        // click time.
        rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onExit, so it is gone even if the callback ends
                // the game.
                dismiss();
                ExitCallBack callBack = exitCallBack != null ? exitCallBack : LoginCallbackHolder.getInstance().getExitCallBack();
                if (callBack != null) {
                    callBack.onExit();
                }
            }
        };
        show();
    }
}

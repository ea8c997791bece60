/*
 * Shows a small loading dialog while a payment is prepared, and reports to payResultCallBack with
 * code 1 when the payment UI is launched and code 3 when an order step fails, the user is refused,
 * or the dialog is cancelled. After initContent, a timer posts to the main looper so that
 * checkRealName runs about 100 ms later; it may ask for real-name verification or phone binding
 * before calling startPayment. startPayment either creates a channel order whose success leads to
 * the web pre-order, or goes straight to the web pre-order. preOrderCallBack then checks the pay
 * list and hands it to PayLauncher. The request objects are kept in fields so onCancel can stop
 * whichever ones have started.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.DeepCreateResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.RuntimeConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.dialog.CommonDialog;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.manager.LoginCallbackHolder;
import com.norlatro.layout.manager.ModuleManager;
import com.norlatro.layout.manager.PayLauncher;
import com.norlatro.layout.receiver.RealNameReceiver;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.task.UserInfoTask;
import com.norlatro.layout.task.channel.ChannelPayManager;
import com.norlatro.layout.task.web.WebPayManager;
import com.norlatro.layout.util.ScreenUtils;
import com.norlatro.messagecollect.CollectManager;

import java.util.Timer;
import java.util.TimerTask;

public class OrderLoadingDialog extends BaseNothingDialog implements DialogInterface.OnCancelListener {

    private View loadingContent;
    private TextView loadingMessage;
    private ChannelPayManager channelPayManager;
    private WebPayManager webPayManager;
    private UserInfoTask realNameHelper;

    /**
     * Size of the dialog window in dp; show converts these to pixels.
     */
    private final int dialogWidthDp = 260;
    private final int dialogHeightDp = 80;

    /**
     * Built in initCallBack before checkRealName can run, because the start methods pass them
     * straight to the managers.
     */
    private ActionCallBack deepCreateCallBack;
    private ActionCallBack preOrderCallBack;
    private PayOrderInfo payOrder;
    private ActionCallBack payResultCallBack;

    /**
     * Back presses and outside taps cannot cancel this dialog, so onCancel runs only when cancel()
     * is called on it. The order is held as a new PayOrderInfo built from the argument, and later
     * writes of the order id and user name go to that instance.
     */
    public OrderLoadingDialog(Context context, PayOrderInfo payOrder, ActionCallBack payResultCallBack) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        this.mContext = context;
        this.payOrder = new PayOrderInfo(payOrder);
        this.payResultCallBack = payResultCallBack;
    }

    //检查当前用户的实名认证状态
    private void checkRealName() {
        // Payment starts at once unless certification is enabled and payments are restricted; only
        // in that case is the user's info fetched to decide what happens.
        if (UserSession.isCertificationEnabled()) {
            if (UserSession.isPayRestricted()) {
                realNameHelper = new UserInfoTask(mContext);
                realNameHelper.request(null, new ActionCallBack() {
                    @Override
                    public void onActionResult(int resultCode, Object data) {
                        // With user info, the verification value picks the path: "1" pays, "0" or
                        // "3" asks for verification through showLoginAndContinue, and any other
                        // value refuses payment with code 3. A failed fetch also goes to
                        // showLoginAndContinue.
                        if (resultCode == 1) {
                            UserInfo userInfo = (UserInfo) data;
                            String isIdVerified = userInfo.getIsIdVerified();
                            if ("1".equals(isIdVerified)) {
                                //实名已认证，进行支付
                                if (!RealNameReceiver.hasRegisterReceiver()) {
                                    if (UserSession.isCertificationEnabled()) {
                                        //检测实名认证
                                        RealNameReceiver.checkRealName(MixSDK.getContext());
                                    }
                                }
                                startPayment();
                            } else if (!"0".equals(isIdVerified) && !"3".equals(isIdVerified)) {
                                //实名认证未通过，无法支付
                                if (RealNameReceiver.hasRegisterReceiver()) {
                                    RealNameReceiver.unregisterReceiver(MixSDK.getContext());
                                }
                                // A one-slot array lets the button listener reach the dialog that
                                // is still being constructed, which a plain local variable could
                                // not do.
                                final CommonDialog[] dialogHolder = {null};
                                dialogHolder[0] = new CommonDialog(mContext, "提示", "您当前实名认证尚未通过，无法发起支付", "", "知道了", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogHolder[0].dismiss();
                                        //更新支付结果
                                        payResultCallBack.onActionResult(3, null);
                                    }
                                });
                                dialogHolder[0].show();
                            } else {
                                //未实名认证，需要先进行实名认证
                                if (RealNameReceiver.hasRegisterReceiver()) {
                                    RealNameReceiver.unregisterReceiver(MixSDK.getContext());
                                }
                                final CommonDialog[] dialogHolder = {null};
                                dialogHolder[0] = new CommonDialog(mContext, "提示", "您需要完成实名认证才可以继续支付", "", "知道了", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogHolder[0].dismiss();
                                        //登录后进行实名认证
                                        showLoginAndContinue();
                                    }
                                });
                                dialogHolder[0].show();
                            }
                        } else {
                            //登录后进行实名认证
                            showLoginAndContinue();
                        }
                    }
                });
            } else {
                startPayment();
            }
        } else {

            startPayment();
        }
    }

    //显示登录界面，然后继续支付过程
    private void showLoginAndContinue() {
        // The spinner is hidden while the real-name dialog is up and shown again by startPayment.
        // Declining verification dismisses this dialog and reports onPayCancel through
        // LoginCallbackHolder, not through payResultCallBack.
        loadingContent.setVisibility(View.INVISIBLE);
        // resultCode 1 continues to payment, going through phone binding first when the user has
        // no bound phone. Any other code, like cancelling the real-name dialog, closes this dialog
        // and reports a cancel.
        DialogManager.getInstance().showRealNameDialog(mContext, true, 8, null, (resultCode, data) -> {
            if (resultCode == 1) {
                if (UserSession.getUserInfo() != null && TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())) {
                    showBindPhone();
                } else {
                    startPayment();
                }
            } else {
                //取消登录，认为当前不支付
                DialogManager.getInstance().dismissPayLoadingDialog();
                //支付取消的回调
                if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
                    LoginCallbackHolder.getInstance().getPayCallBack().onPayCancel();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消登录，认为当前不支付
                DialogManager.getInstance().dismissPayLoadingDialog();
                //支付取消的回调
                if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
                    LoginCallbackHolder.getInstance().getPayCallBack().onPayCancel();
                }
            }
        });
    }

    //网页预下单
    private void startWebPay() {
        // Each call creates a new manager and keeps it in the field that onCancel cancels.
        webPayManager = new WebPayManager(mContext);
        webPayManager.preOrder(payOrder, preOrderCallBack);
    }

    //聚合下单
    private void startChannelPay() {
        // The channel manager is also kept in a field so that onCancel can stop the order request.
        channelPayManager = new ChannelPayManager(mContext);
        channelPayManager.createOrder(payOrder, deepCreateCallBack);
    }

    //显示绑定手机号的界面
    private void showBindPhone() {
        // Payment resumes whenever the bind-phone dialog is dismissed, after DialogManager's
        // reference to it is cleared; this dismiss listener does not check whether a phone was
        // bound.
        DialogManager.getInstance().showBindPhoneDialog(mContext, UserSession.getUserInfo(), true).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogManager.getInstance().clearBindPhoneDialog();//绑定手机后进行支付
                startPayment();
            }
        });
    }


    //进行支付的逻辑(有网页版跟渠道版之分)
    private void startPayment() {
        loadingContent.setVisibility(View.VISIBLE);
        // When isAggregateChannel is set, a channel order is created first and its success leads on to
        // the web pre-order. Otherwise the web pre-order runs directly.
        if (RuntimeConfig.isAggregateChannel) {
            startChannelPay();
        } else {
            startWebPay();
        }
    }

    private void initCallBack() {
        deepCreateCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                //下单结果成功以后，进入网页充值的界面
                DialogManager.getInstance().dismissLoadingDialog();
                if (resultCode == 1) {
                    DeepCreateResponse responseData = (DeepCreateResponse) data;
                    // Writes the channel order id and the current user name onto payOrder so the
                    // web pre-order that follows carries them.
                    payOrder.setOrder(responseData.getOrderid());
                    //更新userName
                    if (UserSession.getUserInfo() != null) {
                        payOrder.setUserName(UserSession.getUserInfo().getUserName());
                    }
                    //下单成功，走网页预下单的逻辑
                    startWebPay();
                } else {
                    // Failure data is cast to String; a null or empty message falls back to a
                    // fixed toast.
                    String errorMsg = (String) data;
                    //下单失败，提示给用户
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show("(MixSDK)聚合下单失败，请稍候重试");
                    } else {
                        ToastUtils.show(errorMsg);
                    }
                    //下单失败，取消当前的支付，退出过程
                    payResultCallBack.onActionResult(3, null);
                }
            }
        };


        preOrderCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                //预下单结果回调
                if (resultCode == 1) {
                    //预下单成功
                    PreOrderInfo preOrderInfo = (PreOrderInfo) data;
                    // A success code with no data is handled as a failure: a toast, then code 3.
                    if (preOrderInfo == null) {
                        ToastUtils.show("(MixSDK)预下单失败-1");
                        //取消当前的支付，退出过程(走预下单失败的逻辑)
                        payResultCallBack.onActionResult(3, null);
                        return;
                    }
                    // An empty or missing pay list also ends with code 3. Only a non-empty list
                    // reaches the code 1 report, the order-submit record with the amount cast to
                    // int, and PayLauncher, whose cast requires mContext to be an Activity.
                    if (preOrderInfo.getPayList() == null || preOrderInfo.getPayList().size() == 0) {
                        ToastUtils.show("(MixSDK)支付列表为空，请稍候重试");
                        //取消当前的支付，退出过程(走预下单失败的逻辑)
                        payResultCallBack.onActionResult(3, null);
                        return;
                    }

                    //更新支付结果
                    payResultCallBack.onActionResult(1, null);

                    //上报订单提交信息
                    CollectManager.getInstance().onOrderSubmit((int) payOrder.getAmount());

                    //启动SDK支付器
                    PayLauncher.launch((Activity) mContext, preOrderInfo);
                } else {
                    // A failed pre-order closes this dialog and tells the float manager that
                    // payment ended, then shows the server message or a fallback and reports code
                    // 3.
                    DialogManager.getInstance().dismissPayLoadingDialog();
                    FloatLifecycleManager.getInstance().onPayExit(mContext);
                    //预下单失败，给出网页失败的提示
                    String errorMsg = (String) data;
                    //网页预下单失败，提示给用户
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show("(MixSDK)预下单失败-2");
                    } else {
                        ToastUtils.show(errorMsg);
                    }
                    //取消当前的支付，退出过程(走预下单失败的逻辑)
                    payResultCallBack.onActionResult(3, null);
                }
            }
        };
    }

    private void initView() {
        // Widgets are resolved by name at runtime through ReflectResource, and the message text is
        // set here.
        loadingContent = ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_laoding_content");
        loadingMessage = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_loading_tv_msg");
        loadingMessage.setText("订单加载中...");
    }

    @Override
    public void initContent() {
        // Views and callbacks are set up before the timer starts, so both exist by the time
        // checkRealName runs.
        initView();
        initCallBack();
        ModuleManager.getInstance().init(mContext);
        // Any message triggers checkRealName; the message's contents are ignored.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                checkRealName();
            }
        };
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                timer.cancel();
            }
        };
        // checkRealName runs 100 ms after setup, on the main looper via the handler, because the
        // Timer runs its task on a background thread; the timer then ends its thread.
        timer.schedule(task, 100);
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_loading");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Each request field is non-null only if its stage started, so only requests that began
        // are cancelled; realNameHelper is also cleared. Closing the dialog, the float exit, the
        // toast and code 3 follow in every case.
        if (webPayManager != null) {
            webPayManager.cancel();
        }
        if (channelPayManager != null) {
            channelPayManager.cancel();
        }
        if (realNameHelper != null) {
            realNameHelper.cancel();
            realNameHelper = null;
        }
        DialogManager.getInstance().dismissPayLoadingDialog();
        FloatLifecycleManager.getInstance().onPayExit(mContext);
        ToastUtils.show("(MixSDK)退出支付");
        payResultCallBack.onActionResult(3, null);
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are applied after super.show(), which sets the window to 260 by 80 dp
        // and centres it on screen.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtils.dip2px(mContext, dialogWidthDp);
            lp.height = ScreenUtils.dip2px(mContext, dialogHeightDp);
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }
}

/*
 * Runs payment for one pre-order in the pay activity. submitPay takes the first pay-list entry
 * marked "1", checks its id against the supported set, copies the order fields and any voucher
 * into a PayInfoWrapper, and chooses the method and bank. Id 27, unless a voucher covers the full
 * amount, requests mini-program parameters on a background thread and launches the mini program
 * back on the UI thread. Every other case goes through startPay, whose PayTask result is routed by
 * method id to the activity's success or failure callback, or to an Alipay, URL or H5 task. At
 * most one PayTask and one AdvertLoader are held, and each is cancelled before being replaced.
 */
package com.norlatro.layout.flow;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pudding.net28.http.BasicNameValuePair;
import com.pudding.net28.http.NameValuePair;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.task.pay.PayTask;
import com.norlatro.layout.task.pay.AlipayTask;
import com.norlatro.layout.task.pay.PayUrlTask;
import com.norlatro.layout.task.pay.H5PayTask;
import com.norlatro.layout.task.pay.MiniProgramTask;
import com.norlatro.layout.task.AdvertLoader;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.PayInfo;
import com.norlatro.layout.bean.PayInfoWrapper;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.bean.pay.MiniProgramParams;
import com.norlatro.layout.bean.pay.PayParamsResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.manager.DialogManager;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

/**
 * 支付流程Handler，负责支付相关的业务逻辑
 */
public class PayFlowHandler {

    /**
     * Receives every callback and UI call made by this handler. setActivity swaps it, and later
     * callbacks then go to the new activity.
     */
    PayCenter$TransPluginActivity activity;
    private PayTask payTask;
    private AdvertLoader advertLoader;
    /**
     * Optional voucher. When set, it adds deduction fields to the wrapper, and if it covers the
     * whole amount it replaces the selected method.
     */
    private PayVoucher voucher;
    /**
     * Set once in the constructor. It supplies the pay list, the amount and every order field
     * submitPay copies.
     */
    private PreOrderInfo preOrder;

    public PayFlowHandler(PayCenter$TransPluginActivity activity, PreOrderInfo preOrder) {
        // 热修复引用，永不执行
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.activity = activity;
        this.preOrder = preOrder;
    }

    public void setActivity(PayCenter$TransPluginActivity activity) {
        this.activity = activity;
    }

    public void setVoucher(PayVoucher voucher) {
        this.voucher = voucher;
    }

    public PayVoucher getVoucher() {
        return voucher;
    }

    public PreOrderInfo getPreOrder() {
        return preOrder;
    }

    /**
     * 加载广告
     */
    public void loadAdvert() {
        // Any earlier load is cancelled first. Only code 1 shows the advert; other results are
        // ignored.
        closeAdvert();
        advertLoader = new AdvertLoader(activity);
        advertLoader.load(new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int code, Object data) {
                if (code == 1) {
                    activity.showAdvert((AdvertInfo) data);
                }
            }
        }, 4);
    }

    /**
     * 关闭广告
     */
    public void closeAdvert() {
        if (advertLoader != null) {
            advertLoader.cancel();
            advertLoader = null;
        }
    }

    /**
     * 提交支付
     */
    public void submitPay() {
        // Scans the pay list in order, and the first entry whose isSelect is "1" wins. With no
        // selected entry, a toast is shown and nothing is sent.
        PayInfo payInfo = null;
        for (PayInfo pi : preOrder.getPayList()) {
            if ("1".equals(pi.getIsSelect())) {
                payInfo = pi;
                break;
            }
        }
        if (payInfo == null) {
            ToastUtils.show("(MixSDK)请先选择支付方式");
            return;
        }

        // Unsupported ids stop here with a toast, before any wrapper is built or request made.
        if (!isPayMethodSupported(payInfo.getId())) {
            ToastUtils.show("(MixSDK)当前充值方式未开通，请尝试其他充值方式");
            return;
        }

        PayInfoWrapper payInfoWrapper = new PayInfoWrapper();
        payInfoWrapper.setPayName(payInfo.getPayname());
        payInfoWrapper.setAmount(preOrder.getAmount());
        payInfoWrapper.setOrder(preOrder.getOrder());
        payInfoWrapper.setServerNum(preOrder.getServerNum());
        payInfoWrapper.setServerName(preOrder.getServerName());
        payInfoWrapper.setPlayerName(preOrder.getPlayerName());
        payInfoWrapper.setPlayerId(preOrder.getPlayerId());
        payInfoWrapper.setExtra(preOrder.getExtra());
        payInfoWrapper.setProductName(preOrder.getProductName());
        payInfoWrapper.setOrderSign(preOrder.getOrderSign());

        // Without a voucher only the flag is set false, so no deduction, key or type is sent.
        if (voucher != null) {
            payInfoWrapper.setUseVoucher(true);
            payInfoWrapper.setDeduction(voucher.getType_amount());
            payInfoWrapper.setVouKey(voucher.getVoucher_key());
            payInfoWrapper.setVouType(voucher.getType_id());
        } else {
            payInfoWrapper.setUseVoucher(false);
        }

        // A voucher that covers the amount overrides the selected method. For example, a
        // type_amount of "10" against an amount of 10 gives method -1 and bank VOUYL. type_amount
        // must parse as a double.
        if ((voucher != null) && (Double.parseDouble(voucher.getType_amount()) >= preOrder.getAmount())) {
            payInfoWrapper.setPayMethod(-1);
            payInfoWrapper.setBank("VOUYL");
        } else if (payInfo.getId() == 3) {
            payInfoWrapper.setPayMethod(payInfo.getId());
            payInfoWrapper.setBank(activity.getCoinBank());
        } else if (payInfo.getId() == 27) {
            payInfoWrapper.setPayMethod(payInfo.getId());
            payInfoWrapper.setBank(payInfo.getPaybank());
            // The global WeChat app id and origin id are overwritten only when the pre-order's
            // mini program has both values non-empty; otherwise the existing values stay.
            if (preOrder.getMiniProgram() != null &&
                    !TextUtils.isEmpty(preOrder.getMiniProgram().getAppId()) &&
                    !TextUtils.isEmpty(preOrder.getMiniProgram().getOriginId())) {
                BaseConfig.WX_APP_ID = preOrder.getMiniProgram().getAppId();
                BaseConfig.WX_ORIGIN_ID = preOrder.getMiniProgram().getOriginId();
            }
        } else {
            payInfoWrapper.setPayMethod(payInfo.getId());
            payInfoWrapper.setBank(payInfo.getPaybank());
        }

        if ((payInfo.getId() == 27)
                && !payInfoWrapper.getBank().equals("VOUYL")) {
            // off the main thread: Android refuses the request there; the mini program starts back on it
            new Thread(() -> payWithMiniProgram(payInfoWrapper)).start();
        } else {
            // The TypeToken tells PayTask to parse the reply as ResultWrapper<PayParamsResponse>.
            Type payReturnInfoType = new TypeToken<ResultWrapper<PayParamsResponse>>() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }
            }.getType();
            startPay(payInfoWrapper, payReturnInfoType);
        }
    }

    /**
     * 小程序支付
     */
    private void payWithMiniProgram(PayInfoWrapper payInfoWrapper) {
        try {
            // An exception, or a result that is not MiniProgramParams (including null), fails the
            // payment.
            ResultWrapper data = ApiClient.requestMiniProgramParams(payInfoWrapper);
            if (data.getData() instanceof MiniProgramParams) {
                // startMiniProgram touches the activity, so it is posted back to the UI thread.
                activity.runOnUiThread(() -> startMiniProgram((MiniProgramParams) data.getData()));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path that does not return above reports failure on the UI thread.
        activity.runOnUiThread(activity::callBackFail);
    }

    /**
     * 判断支付方式是否支持
     */
    private boolean isPayMethodSupported(int id) {
        // Each accepted id reaches a branch. Ids 1, 3, 12 to 14 and 17 to 19 and 25 are routed in
        // startPay, id 27 goes to the mini program, and other ids never reach a request. For
        // example, id 12 passes here and opens a pay URL.
        return (id == 1)
                || (id == 3)
                || (id == 12)
                || (id == 13)
                || (id == 14)
                || (id == 17)
                || (id == 18)
                || (id == 19)
                || (id == 25)
                || (id == 27);
    }

    /**
     * 发起支付
     */
    public void startPay(PayInfoWrapper payInfo, Type typeOfT) {
        // The loading dialog cannot be cancelled, and any earlier PayTask is cancelled before the
        // new one starts.
        DialogManager.getInstance().showLoadingDialog(activity, "正在支付...").setCancelable(false);
        cancelPay();
        payTask = new PayTask(activity);
        payTask.requestPayParams(payInfo, typeOfT, new ActionCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onActionResult(int code, Object data) {
                // Any code other than 1 fails. A null result or a result of the wrong type also
                // fails, but first shows a toast with suffix -1 or -2 so the two cases can be told
                // apart.
                if (code == 1) {
                    if (data != null) {
                        if (data instanceof PayParamsResponse) {
                            PayParamsResponse payParams = (PayParamsResponse) data;
                            // The voucher-only payment (method -1) succeeds only when internalPay
                            // is "4". The coin payment (method 3) succeeds on "1", "2" or "3".
                            if (payInfo.getPayMethod() == -1) {
                                if ("4".equals(payParams.getInternalPay())) {
                                    activity.callBackSuccess();
                                } else {
                                    activity.callBackFail();
                                }
                            } else if (payInfo.getPayMethod() == 3) {
                                if ("1".equals(payParams.getInternalPay()) || "2".equals(payParams.getInternalPay()) || "3".equals(payParams.getInternalPay())) {
                                    activity.callBackSuccess();
                                } else {
                                    activity.callBackFail();
                                }
                            } else if (payInfo.getPayMethod() == 1) {
                                // Alipay needs a non-empty orderInfo before AlipayTask starts.
                                if (TextUtils.isEmpty(payParams.getOrderInfo())) {
                                    activity.callBackFail();
                                } else {
                                    new AlipayTask(activity, payParams).pay();
                                }
                            } else if ((payInfo.getPayMethod() == 12) || (payInfo.getPayMethod() == 25)
                                    || (payInfo.getPayMethod() == 18) || (payInfo.getPayMethod() == 19)) {
                                // Methods 12, 25, 18 and 19 open the pay URL with the flag false,
                                // and method 17 below uses true. Every URL method fails on an
                                // empty payUrl.
                                if (TextUtils.isEmpty(payParams.getPayUrl())) {
                                    activity.callBackFail();
                                } else {
                                    new PayUrlTask(activity, payParams, payInfo.getPayName(), false, payInfo.getOrder()).pay();
                                }
                            } else if (payInfo.getPayMethod() == 17) {
                                if (TextUtils.isEmpty(payParams.getPayUrl())) {
                                    activity.callBackFail();
                                } else {
                                    new PayUrlTask(activity, payParams, payInfo.getPayName(), true, payInfo.getOrder()).pay();
                                }
                            } else if ((payInfo.getPayMethod() == 13) || (payInfo.getPayMethod() == 14)) {
                                // Methods 13 and 14 go to H5PayTask, which also needs a non-empty
                                // payUrl.
                                if (TextUtils.isEmpty(payParams.getPayUrl())) {
                                    activity.callBackFail();
                                } else {
                                    new H5PayTask(activity, payParams, payInfo.getOrder(), payInfo.getPayName()).pay();
                                }
                            }
                        } else {
                            ToastUtils.show("(MixSDK)支付异常，请稍候重试-2");
                            activity.callBackFail();
                        }
                    } else {
                        ToastUtils.show("(MixSDK)支付异常，请稍候重试-1");
                        activity.callBackFail();
                    }
                } else {
                    activity.callBackFail();
                }
            }
        });
    }

    /**
     * 取消支付
     */
    public void cancelPay() {
        // Safe to call repeatedly: a null task is skipped.
        if (payTask != null) {
            payTask.cancel();
            payTask = null;
        }
    }

    /**
     * 小程序启动
     */
    private void startMiniProgram(final MiniProgramParams params) {
        List<NameValuePair> nameValuePairs = params.getParams();
        // The mini program launches only if the params contain the pair result_code = 0, matched
        // through the pair class's equals. Otherwise the payment fails at once.
        if (nameValuePairs.indexOf(new BasicNameValuePair("result_code", "0")) != -1) {
            MiniProgramTask miniProgramTask = new MiniProgramTask(activity, nameValuePairs, new ActionCallBack() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void onActionResult(int code, Object data) {
                    // Code 13 hands the string data to jumpToWXMiniProgramOverOrPayCallback. Any
                    // other code shows string data as a toast, if present, and then fails.
                    if (code == 13) {
                        activity.jumpToWXMiniProgramOverOrPayCallback((String) data);
                    } else {
                        if (data instanceof String) {
                            ToastUtils.show("(MixSDK)" + data);
                        }
                        activity.callBackFail();
                    }
                }
            });
            miniProgramTask.launch();
        } else {
            activity.callBackFail();
        }
    }
}

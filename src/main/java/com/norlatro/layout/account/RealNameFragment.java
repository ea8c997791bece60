/*
 * Shows an identity-verification form (name and ID number), fills it from a server query, and
 * sends new entries for verification. initView looks up the widgets, runs RealNameQueryTask, and
 * sets the text, button label and enabled state from the returned status string and
 * UserSession.isCertificationEnabled(). The confirm button checks the input and runs
 * RealNameSubmitTask. Each result either closes the child fragment or re-enables the button.
 * Depending on the outcome, the RealNameReceiver is started or released. Both tasks are held in
 * fields so that onDestroy, or a new submit, can cancel them.
 */
package com.norlatro.layout.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.task.RealNameSubmitTask;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.task.RealNameQueryTask;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.ModuleManager;
import com.norlatro.layout.receiver.RealNameReceiver;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.SystemUtils;

/**
 * @Description 实名认证Fragment
 */
public class RealNameFragment extends BaseLazyLoadFragment {

    /**
     * Bound in initView from mContentView, so they stay null until onCreateView has run; lazyLoad
     * checks for that.
     */
    EditText nameInput ;
    EditText idInput ;
    /**
     * At most one submit is kept live: the click handler cancels any earlier instance before it
     * creates a new one.
     */
    private RealNameSubmitTask submitTask;
    private RealNameQueryTask queryTask;

    /**
     * Set only by a successful query. The confirm handler compares its name and ID values against
     * the field text before it submits.
     */
    RealNameVerifiedInfo realNameInfo;

    /**
     * Unregisters with the SDK-wide context rather than this fragment's context, so the receiver's
     * lifetime is not tied to this view.
     */
    private void releaseReceiver() {
        if (RealNameReceiver.hasRegisterReceiver()) {
            RealNameReceiver.unregisterReceiver(MixSDK.getContext());
        }
    }

    /**
     * Starts checking only when no receiver is registered yet and certification is enabled in the
     * session. Calling it twice does not register twice.
     */
    private void registerReceiverIfNeeded() {
        if (!RealNameReceiver.hasRegisterReceiver() && UserSession.isCertificationEnabled()) {
            RealNameReceiver.checkRealName(MixSDK.getContext());
        }
    }

    /**
     * Keeps the first character and replaces the rest with one asterisk each. For example, a
     * 3-character name becomes its first character followed by "**". Null or 1-character input
     * comes back unchanged.
     */
    private String maskName(String value) {
        if (value == null || value.length() < 2) {
            return value;
        }
        String prefix = value.substring(0, 1);
        String mask = "";
        for (int i = 0; i < value.length() - 1; i++) {
            mask += "*";
        }
        return prefix + mask;
    }

    /**
     * Keeps the first three and last three characters and masks the middle with length minus 6
     * asterisks. For example, 18 characters become 3 + 12 asterisks + 3. Values shorter than 15,
     * or null, come back unchanged.
     */
    private String maskIdCard(String value) {
        if (value == null || value.length() < 15) {
            return value;
        }
        String prefix = value.substring(0, 3);
        String mask = "";
        for (int i = 0; i < value.length() - 6; i++) {
            mask += "*";
        }
        return prefix + mask + value.substring(value.length() - 3, value.length());
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();

        // lazyLoad can run before the view exists, so each field is cleared only if it has already
        // been bound.
        if(idInput!=null)idInput.setText("");
        if(nameInput!=null)nameInput.setText("");
    }

    /**
     * Looks widgets up by resource name through ReflectResource. mContentView must already be
     * inflated when this is called.
     */
    public void initView() {


        nameInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_user_name");
        idInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_id_number");

        final TextView confirmButton = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_confirm");
        final ImageView confirmShadow = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_confirm_shadow");

        // With no logged-in user, the method stops here, so no touch or click listeners are
        // installed and no query is sent.
        if (UserSession.getUserInfo() == null ) {
            return ;
        }

        nameInput.setText("");
        idInput.setText("");
        // The first touch clears text the query may have filled in (such as a masked name) and
        // marks the field with tag "1". Later touches keep what the user has typed.
        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!"1".equals(nameInput.getTag())) {
                    nameInput.setText("");
                    nameInput.setTag("1");
                }
                // Returning false lets the EditText still handle the touch as usual, such as focus
                // and cursor placement.
                return false;
            }
        });
        idInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!"1".equals(idInput.getTag())) {
                    idInput.setText("");
                    idInput.setTag("1");
                }
                return false;
            }
        });
        // The loading dialog opened here is closed at the start of the query callback, whatever
        // the result code.
        ModuleManager.getInstance().init(getContext());
        DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
        queryTask = new RealNameQueryTask(getContext());
        // The user name argument is read when query() is called, which is safe because the null
        // check above has already returned if there is no user.
        queryTask.query(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                DialogManager.getInstance().dismissLoadingDialog();
                // Any result code other than 1 only dismisses the dialog, leaving the fields empty
                // from the earlier setText("") calls.
                if (resultCode == 1) {
                    // 判断要不要展示到界面
                    realNameInfo = (RealNameVerifiedInfo) data;
                    // Status "0": with certification enabled, the form is shown blank with the
                    // label "认证". Otherwise, the stored values are shown masked. In both cases the
                    // form stays editable and the receiver is released.
                    if (realNameInfo.getIsIdVerified().equals("0")) {
                        if (UserSession.isCertificationEnabled()) {
                            nameInput.setText("");
                            idInput.setText("");
                            confirmButton.setText("认证");
                        } else {
                            // displayed records whether either field received a masked value. That
                            // picks "重新认证" over "认证". A 1-character name counts as absent.
                            boolean displayed = false;
                            if (!TextUtils.isEmpty(realNameInfo.getRealName()) && realNameInfo.getRealName().length() > 1) {
                                nameInput.setText(maskName(realNameInfo.getRealName()));
                                displayed = true;
                            } else {
                                nameInput.setText("");
                            }
                            if (!TextUtils.isEmpty(realNameInfo.getIdentityCard())) {
                                idInput.setText(maskIdCard(realNameInfo.getIdentityCard()));
                                displayed = true;
                            } else {
                                idInput.setText("");
                            }
                            if (displayed) {
                                confirmButton.setText("重新认证");
                            } else {
                                confirmButton.setText("认证");
                            }
                        }

                        // Re-enables the inputs, which the last branch may have disabled on an
                        // earlier query.
                        nameInput.setEnabled(true);
                        idInput.setEnabled(true);

                        confirmButton.setEnabled(true);
                        confirmShadow.setVisibility(View.VISIBLE);
                        // 释放广播接收器
                        releaseReceiver();

                    } else if (realNameInfo.getIsIdVerified().equals("3")) {
                        // Status "3" follows the "0" logic with the condition written the other
                        // way round: masked data only when certification is disabled.
                        if (!UserSession.isCertificationEnabled()) {
                            boolean displayed = false;
                            if (!TextUtils.isEmpty(realNameInfo.getRealName()) && realNameInfo.getRealName().length() > 1) {
                                nameInput.setText(maskName(realNameInfo.getRealName()));
                                displayed = true;
                            } else {
                                nameInput.setText("");
                            }
                            if (!TextUtils.isEmpty(realNameInfo.getIdentityCard())) {
                                idInput.setText(maskIdCard(realNameInfo.getIdentityCard()));
                                displayed = true;
                            } else {
                                idInput.setText("");
                            }
                            if (displayed) {
                                confirmButton.setText("重新认证");
                            } else {
                                confirmButton.setText("认证");
                            }
                        } else {
                            nameInput.setText("");
                            idInput.setText("");
                            confirmButton.setText("认证");
                        }
                        nameInput.setEnabled(true);
                        idInput.setEnabled(true);
                        confirmButton.setEnabled(true);
                        confirmShadow.setVisibility(View.VISIBLE);
                        // 释放广播接收器
                        releaseReceiver();

                    } else if (realNameInfo.getIsIdVerified().equals("1")) {

                        // Status "1" always shows masked data and labels the button "重新认证" even if
                        // both fields end up empty. This is the only branch that registers the
                        // receiver instead of releasing it.
                        if (!TextUtils.isEmpty(realNameInfo.getRealName()) && realNameInfo.getRealName().length() > 1) {
                            nameInput.setText(maskName(realNameInfo.getRealName()));
                        } else {
                            nameInput.setText("");
                        }
                        if (!TextUtils.isEmpty(realNameInfo.getIdentityCard())) {
                            idInput.setText(maskIdCard(realNameInfo.getIdentityCard()));
                        } else {
                            idInput.setText("");
                        }
                        confirmButton.setText("重新认证");
                        nameInput.setEnabled(true);
                        idInput.setEnabled(true);

                        confirmButton.setEnabled(true);
                        confirmShadow.setVisibility(View.VISIBLE);
                        // 注册广播接收器
                        registerReceiverIfNeeded();

                    } else {

                        // Any other status also shows masked data. With certification enabled,
                        // though, the whole form is locked with the label "认证中" and the shadow
                        // hidden.
                        boolean displayed = false;
                        if (!TextUtils.isEmpty(realNameInfo.getRealName()) && realNameInfo.getRealName().length() > 1) {
                            nameInput.setText(maskName(realNameInfo.getRealName()));
                            displayed = true;
                        } else {
                            nameInput.setText("");
                        }
                        if (!TextUtils.isEmpty(realNameInfo.getIdentityCard())) {
                            idInput.setText(maskIdCard(realNameInfo.getIdentityCard()));
                            displayed = true;
                        } else {
                            idInput.setText("");
                        }

                        // Locking also disables the confirm button, so no new submission can start
                        // from this state until a later query re-enables it.
                        if (UserSession.isCertificationEnabled()) {
                            confirmButton.setText("认证中");
                            nameInput.setEnabled(false);
                            idInput.setEnabled(false);
                            confirmButton.setEnabled(false);
                            confirmShadow.setVisibility(View.GONE);

                        } else {
                            if (displayed) {
                                confirmButton.setText("重新认证");
                            } else {
                                confirmButton.setText("认证");
                            }
                            nameInput.setEnabled(true);
                            idInput.setEnabled(true);
                            confirmButton.setEnabled(true);
                            confirmShadow.setVisibility(View.VISIBLE);
                        }
                        // 释放广播接收器
                        releaseReceiver();
                    }
                }
            }
        }, UserSession.getUserInfo().getUserName());


        // Validation is ordered: first a check that the masked text is not sent back, then a
        // non-blank name, then a non-empty trimmed ID. Only when all pass is the task started.
        confirmButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 String name = nameInput.getText().toString();
                 String cardId = idInput.getText().toString();
                 // Blocks submission when a field's text equals the value returned by the query
                 // and contains an asterisk. A realNameInfo of null (no successful query) skips
                 // this check.
                 if (realNameInfo != null && ((!TextUtils.isEmpty(cardId) && cardId.equals(realNameInfo.getIdentityCard()) && cardId.contains("*"))
                         || (!TextUtils.isEmpty(name) && name.equals(realNameInfo.getRealName()) && name.contains("*")))) {
                     ToastUtils.show("(MixSDK)请重新输入要提交认证的实名信息");
                 } else {
                     // Read at click time. Safe here because the listener is attached only after
                     // the user-info null check passed.
                     String userName = UserSession.getUserInfo().getUserName();
                     if (!FormValidator.isNonBlank(name)) {
                         ToastUtils.show("(MixSDK)请输入真实姓名");
                     } else if (!FormValidator.isTrimmedNonEmpty(cardId)) {
                         ToastUtils.show("(MixSDK)请输入成人身份证号");
                     } else if (!FormValidator.isTrimmedNonEmpty(cardId))  {
                         ToastUtils.show("(MixSDK)请输入成人身份证号");
                     }  else {
                         // Hides the keyboard before the loading dialog appears. The dialog is
                         // dismissed as the first step of the submit callback.
                         SystemUtils.hideKeyboard(getContext(), idInput);
                         DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");

                         // Cancelling the previous task keeps a stale callback from later changing
                         // the button or calling goChildFragmentBack a second time.
                         if (submitTask != null) {
                             submitTask.cancel();
                             submitTask = null;
                         }

                         submitTask = new RealNameSubmitTask(getContext());
                         // Arguments go in the order name, ID number, account user name. The text
                         // is sent exactly as typed; only the validation checks used trimming.
                         submitTask.submit(new ActionCallBack() {
                             @Override
                             public void onActionResult(int resultCode, Object data) {
                                 DialogManager.getInstance().dismissLoadingDialog();
                                 // Code 1 closes the child fragment and may start the receiver.
                                 // Code 5 only closes it. Code 2 keeps the form open. Other codes
                                 // only dismiss the dialog.
                                 if (resultCode == 1) {
                                     ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                                     // 注册广播接收器
                                     registerReceiverIfNeeded();

                                 } else if (resultCode == 5) {
                                     ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();

                                 } else if (resultCode == 2) {
                                     // For code 2, data may be the string "1" or "2", or a
                                     // RealNameVerifiedInfo. Only the string case, or the object
                                     // case with status "3", resets the button to "认证". Any object
                                     // still releases the receiver.
                                     if (data != null && ("1".equals(data) || "2".equals(data))) {
                                         confirmButton.setText("认证");
                                         confirmButton.setEnabled(true);
                                         confirmShadow.setVisibility(View.VISIBLE);
                                         // 释放广播接收器
                                         releaseReceiver();

                                     } else if (data != null && data instanceof RealNameVerifiedInfo) {
                                         if ("3".equals(((RealNameVerifiedInfo) data).getIsIdVerified())) {
                                             confirmButton.setText("认证");
                                             confirmButton.setEnabled(true);
                                             confirmShadow.setVisibility(View.VISIBLE);
                                         }
                                         // 释放广播接收器
                                         releaseReceiver();
                                     }
                                 }
                             }
                         }, name, cardId, userName);
                     }
                 }
             }
         });

        // Title text and the back handler are set after the early return above, so with no user
        // they are not set.
        setTitleText("实名认证");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
    }

    /**
     *  创建视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// Chooses the landscape or portrait layout from the global orientation setting before any
    	// widget lookup.
    	if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND){
    		mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_certification_land");
    	}else{
    		mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_certification");
    	}
        
        // Base views are set up before initView, and both run against the mContentView assigned
        // just above.
        initBaseView();
        initView();
        return mContentView;
    }

    /**
     * Cancels any running query or submit so that their callbacks, which touch this fragment's
     * views and activity, do not run after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (submitTask != null) {
            submitTask.cancel();
            submitTask = null;
        }

        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
    }
}

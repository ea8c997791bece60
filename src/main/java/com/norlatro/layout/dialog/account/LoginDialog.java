/*
 * Login dialog: fields are prefilled from the account and password passed in, and stored accounts
 * from AccountStorage fill a dropdown list shown in a PopupWindow under the account field. The
 * title shows a logo image when UserSession has a logo URL and plain text otherwise. An advert
 * line is loaded through LoginManager and shown by showAdvert. Clicks open the account list, start
 * a password login, or close this dialog and open the forgot-password, register or other-login
 * dialog through DialogManager. Cancelling closes the dialog and reports onLoginCancel to the held
 * login callback. initContent must create the views before initData and initListener use them.
 */
package com.norlatro.layout.dialog.account;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.AccountAdapter;
import com.norlatro.layout.base.BaseNothingDialog;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.flow.LoginManager;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.LoginCallbackHolder;
import com.norlatro.layout.manager.PayLauncher;
import com.norlatro.layout.storage.AccountStorage;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.advert.AdClickReportTask;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.ScreenUtils;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.widget.ScrollTextView;

import java.util.ArrayList;

/**
 *  登录弹窗
 */

public class LoginDialog extends BaseNothingDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The views are public so other classes can reach them; fillAccount reaches accountArrow
     * through DialogManager's current login dialog.
     */
    public ImageView titleLogo;
    //账号
    public EditText accountEdit;
    //密码
    public EditText passwordEdit;
    //展开选择账号list
    public ImageView accountArrow;
    //忘记密码
    public TextView forgotView;
    //登陆
    public TextView confirmView;
    //注册
    public TextView registerView;
    //其他方式登陆
    public TextView otherView;
    //广告
    public LinearLayout advertLayout;
    public ScrollTextView advertView;

    private PopupWindow accountPopup;
    private View popupView;
    private ListView accountListView;
    /**
     * Read once in initData; positions in this list match the adapter's rows, which onItemClick
     * relies on.
     */
    private ArrayList<UserInfo> userList;
    private AccountAdapter accountAdapter;

    public TextView tvTitle;

    //登录业务类
    private LoginManager loginPresenter;
    /**
     * Start as the constructor's values for prefilling, then change through fillAccount and
     * onItemClick.
     */
    private String account;
    private String savedPassword;

    public LoginDialog(Context context, String account, String savedPassword) {
        super(context);
        setCancelable(true);
        this.account = account;
        this.savedPassword = savedPassword;
        // Created in the constructor so it exists before initData asks it to load the advert.
        loginPresenter= new LoginManager();
    }

    private void initData() {
        // A null or empty value leaves the field blank instead of showing text.
        accountEdit.setText(TextUtils.isEmpty(account) ? "" : account);
        passwordEdit.setText(TextUtils.isEmpty(savedPassword) ? "" : savedPassword);

        AccountStorage accountStorage = new AccountStorage(mContext);
        userList = accountStorage.getUserList();
        // The storage is closed straight after reading; the list stays in memory for the rest of
        // the dialog's life.
        accountStorage.close();

        accountAdapter = new AccountAdapter(mContext, userList);
        accountListView.setAdapter(accountAdapter);

        // No logo URL shows the text title; otherwise the text is hidden and the image is loaded
        // into the logo view.
        if (TextUtils.isEmpty(UserSession.getNowTimeInfo().getLogo())){
            tvTitle.setVisibility(View.VISIBLE);
            titleLogo.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.GONE);
            titleLogo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(UserSession.getNowTimeInfo().getLogo(),
                    titleLogo, true);
        }

        // The arrow, the only way to open the dropdown, appears only when more than one account is
        // stored; with zero or one it stays hidden.
        if (userList.size() > 1) {
            accountArrow.setVisibility(View.VISIBLE);
        } else {
            accountArrow.setVisibility(View.GONE);
        }

        // Advert loading starts here and is cancelled in onDetachedFromWindow.
        loginPresenter.loadAdvert(this);
    }

    private void initListener() {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogManager.getInstance().dismissLoginDialog();
                if (LoginCallbackHolder.getInstance().getLoginCallBack() != null) {
                    LoginCallbackHolder.getInstance().getLoginCallBack().onLoginCancel();
                }
            }
        });
        accountArrow.setOnClickListener(this);
        forgotView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        accountListView.setOnItemClickListener(this);
    }

    private void initView() {
        tvTitle = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_tv_title");
        titleLogo = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_iv_title");
        accountEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_et_account");
        passwordEdit = (EditText) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_et_passwd");
        accountArrow = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_iv_account_select");
        forgotView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_tv_forgot");
        confirmView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_tv_confirm");
        registerView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_tv_register");
        otherView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_tv_other");
        advertLayout = (LinearLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_layout_advert");
        advertView = (ScrollTextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,
                "mixsdk_login_tv_advert");

        // The popup layout is inflated on its own, outside mContentView, so its list must be
        // looked up inside popupView.
        popupView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_layout_pop_account_list");
        accountListView = (ListView) ReflectResource.getInstance(mContext).getWidgetView(popupView,
                "mixsdk_layout_pop_account_lv");

        FormValidator.setNoSpaceFilter(accountEdit);
        FormValidator.setNoSpaceFilter(passwordEdit);

        // Only the value "1" shows the other-login entry; any other value, including none, hides
        // it.
        if ("1".equals(UserSession.getNowTimeInfo().getBoxLoginStatus())){
            otherView.setVisibility(View.VISIBLE);
        } else {
            otherView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initContent() {
        initView();
        initData();
        initListener();
    }

    /**
     * Does nothing until toggleAccountList has created the popup.
     */
    public void dismissPopup(){
        if (accountPopup != null) {
            accountPopup.dismiss();
        }
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_login");
    }

    /**
     * Closes the popup and hides the arrow on the login dialog that DialogManager holds, not on
     * this instance. Empty arguments leave the matching field and stored value as they were.
     */
    public void fillAccount(String account, String password){
        DialogManager.getInstance().getLoginDialog().dismissPopup();
        DialogManager.getInstance().getLoginDialog().accountArrow.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(account)){
            this.account = account;
            accountEdit.setText(account);
        }
        if (!TextUtils.isEmpty(password)){
            this.savedPassword = password;
            passwordEdit.setText(password);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == accountArrow.getId()) {
            toggleAccountList();
        } else if (id== forgotView.getId()) {
            //忘记密码
            DialogManager.getInstance().dismissLoginDialog();
            DialogManager.getInstance().showForgotPassword(mContext);
        } else if (id == confirmView.getId()) {
            //登录
            SystemUtils.hideKeyboard(mContext, passwordEdit);

            loginPresenter.loginWithPassword(mContext, accountEdit.getText().toString(), passwordEdit.getText().toString());
        } else if (id == registerView.getId()) {
            //注册
            DialogManager.getInstance().dismissLoginDialog();
            DialogManager.getInstance().showRegister(mContext);
        } else if (id == otherView.getId()) {
            //其他登陆
            DialogManager.getInstance().dismissLoginDialog();
            DialogManager.getInstance().showOtherLogin(mContext);
        }
    }

    private void toggleAccountList() {
        // The arrow turns to -180 degrees over 500 ms when the list opens and back to 0 when the
        // popup is dismissed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(accountArrow, "rotation", 0f, -180f);
        animator.setDuration(500);
        animator.start();
        String nowAccount = accountEdit.getText().toString();
        // The stored entry matching the typed account is marked selected and all others cleared;
        // with an empty field, earlier flags are kept.
        if (!TextUtils.isEmpty(nowAccount)){
            for (UserInfo user: userList){
                if (nowAccount.equals(user.getAccount())){
                    user.setLoginSelect(true);
                } else {
                    user.setLoginSelect(false);
                }
            }
        }
        accountAdapter.notifyDataSetChanged();

        // The popup is built once at 234 by 158 dp and reused. Being focusable and touchable
        // outside lets a tap outside the list dismiss it.
        if (accountPopup == null) {
            accountPopup = new PopupWindow(popupView, ScreenUtils.dip2px(mContext, 234),
                    ScreenUtils.dip2px(mContext, 158), true);
            accountPopup.setOutsideTouchable(true);
            accountPopup.setBackgroundDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_background_transparent"));
            accountPopup.setFocusable(true);
        }
        accountPopup.showAsDropDown(accountEdit, 0, 0);
        // The dismiss listener is set again on every open, replacing the previous one, and rotates
        // the arrow back.
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(accountArrow, "rotation", -180, 0);
                animator.setDuration(500);
                animator.start();
            }
        });
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any advert request that is still pending once the dialog leaves the window.
        loginPresenter.cancelAdvert();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes userList directly because the adapter was built on the same list.
        UserInfo user = userList.get(position);
        account = user.getAccount();
        savedPassword = user.getPassword();
        accountEdit.setText(user.getAccount());
        passwordEdit.setText(user.getPassword());

        // Picking an entry fills both fields and the stored values, then closes the list.
        dismissPopup();
    }

    public void showAdvert(final AdvertInfo info){
        // Nothing is shown when there is no advert or it has no name; the advert layout keeps its
        // layout-defined visibility.
        if (info == null || TextUtils.isEmpty(info.getCarouselName())) {
            return;
        }
        advertLayout.setVisibility(View.VISIBLE);
        advertView.setText(info.getCarouselName());
        advertView.setSpeed(-3);
        advertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an advert without a link does nothing; otherwise the click is
                // reported and then the link is opened.
                if (TextUtils.isEmpty(info.getCarouselLink())) {
                    return;
                }
                new AdClickReportTask(mContext).reportAdClick(null, "1");
                PayLauncher.openUrl(mContext,"", info.getCarouselLink(), false, -1, false );
            }
        });

    }
}

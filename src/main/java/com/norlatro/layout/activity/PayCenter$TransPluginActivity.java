/*
 * Runs the payment screen for a pre-order taken from the launching intent. initActivity builds a
 * PayFlowHandler around that order; the order's pay list, voucher list and coin data drive every
 * view shown. Choosing a pay type, a voucher or one of three coin checkboxes recomputes the
 * breakdown text and the final amount, and enables or disables the commit button. Commit is handed
 * to the handler, and payment channels report back through alipayOver, h5PayOver and
 * jumpToWXMiniProgramOverOrPayCallback. Every terminal outcome goes through one of four callBack
 * methods, which record a purchase event, detach the handler, finish the activity and notify the
 * host's pay callback. The isJumpToWXMiniProgram flag links the mini program callback to onStop
 * and onRestart.
 */
package com.norlatro.layout.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.imageloader.ImageRequestListener;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.PayTypeAdapter;
import com.norlatro.layout.advert.AdClickReportTask;
import com.norlatro.layout.base.BaseActivity;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.PayInfo;
import com.norlatro.layout.bean.PayVoucher;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.SelectVoucherCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.flow.PayFlowHandler;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.LoginCallbackHolder;
import com.norlatro.layout.manager.PayLauncher;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.DateUtils;
import com.norlatro.layout.util.MathUtils;
import com.norlatro.layout.util.ScreenUtils;
import com.norlatro.layout.widget.gif.GifView;
import com.norlatro.messagecollect.CollectManager;

/**
 * One instance listens for clicks, grid item clicks and checkbox changes, and tells the sources
 * apart by view id.
 */
public class PayCenter$TransPluginActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in initData, before any view code runs. It holds the pre-order and the chosen
     * voucher, which every amount calculation here reads.
     */
    public PayFlowHandler mPresenter;

    public GifView mIvAdvert; //轮播广告
    public ScrollView mSvContent;
    public TextView mTvOrderAmount; //订单金额
    public TextView mTvGameName;
    public TextView mTvUserName;
    /**
     * The voucher row has three states, and each voucher branch makes exactly one of the three
     * views below it visible.
     */
    public View mViewVoucher; //我的优惠券
    public View mViewVoucherHasData; //已选择的优惠券
    public View mViewVoucherNoData; //没有可用优惠券：
    public View mViewVoucherNoSelect; //有可用优惠券，没有选择
    public TextView mTvVoucherName; //优惠券名称
    public TextView mTvVoucherAmount; //优惠券金额
    /**
     * Shown only while the selected pay type has id 3; selectPayType hides it for every other pay
     * type.
     */
    public View mViewCoinAll; //平台币支付区域，选中平台币支付时显示
    public View mViewCoinAllShadow;

    public View mViewCoin;
    public View mViewCoinZs;
    public View mViewCoinMix;
    public TextView mTvCoinLable;
    public TextView mTvCoinAmount; //平台币余额
    public TextView mTvCoinAmountZs; //ZSB余额
    public View mViewCoinFrozen; //暂时冻结，不可用：
    public View mViewCoinFrozenZs; //暂时冻结，不可用：
    /**
     * The three coin checkboxes act as one radio group: onCheckedChanged unchecks the other two
     * whenever one is checked.
     */
    public CheckBox mCbCoinSelect; //平台币勾选框
    public CheckBox mCbCoinSelectZs; //ZSB勾选框
    public CheckBox mCbCoinSelectMix; //混合币勾选框
    public ImageView mIvMixCoinDes;
    public LinearLayout mLayoutSelect;
    public TextView mTvFinalDetail; //金额计算公式
    public TextView mTvFinalAmount; //最终支付
    public TextView mTvCommit;  //提交
    public ImageView mIvCommitShadow;  //提交阴影
    public GridView mGvPay; //支付方式

    @Override
    public View getContentView() {
        // The window background comes from a drawable loaded by name, and outside touches are
        // ignored, so the screen closes only through the callBack methods.
        getWindow().setBackgroundDrawable(ReflectResource.getInstance(this).getDrawable("mixsdk_background_transparent"));
        //设置点击窗口之外的部分不会关闭该页面
        setFinishOnTouchOutside(false);
        // The layout is picked by name from the global orientation setting, and both layouts must
        // contain every widget name that initView looks up.
        View activityView = BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ?
                ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_pay_land")
                : ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_pay");
        return activityView;
    }

    @Override
    public void initActivity() {
        // The order matters. initData creates mPresenter, which initView reads and uses to set the
        // grid adapter. initListener needs the views to exist. defaultSelectCoinType casts the
        // adapter and checks boxes whose listeners must already be attached, so the amounts get
        // filled in.
        initData();
        initView();
        initListener();
        defaultSelectCoinType();
        // Loading the advert starts last, once the rest of the screen has been set up.
        mPresenter.loadAdvert();
    }

    private void initData() {
        // The pre-order must be in the intent under this key, because initView dereferences it
        // straight away.
        PreOrderInfo preOrderInfo = (PreOrderInfo) getIntent().getSerializableExtra("pre_order_info");
        mPresenter = new PayFlowHandler(this, preOrderInfo);
    }

    private void initListener() {
        setBackOnClickListener(this);
        mViewVoucher.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        mIvAdvert.setOnClickListener(this);
        mIvMixCoinDes.setOnClickListener(this);
        mViewCoin.setOnClickListener(this);
        mViewCoinZs.setOnClickListener(this);
        mViewCoinMix.setOnClickListener(this);

        mCbCoinSelect.setOnCheckedChangeListener(this);
        mCbCoinSelectZs.setOnCheckedChangeListener(this);
        mCbCoinSelectMix.setOnCheckedChangeListener(this);
        mGvPay.setOnItemClickListener(this);
    }

    private void initView() {
        mSvContent = (ScrollView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_scv_content");
        mTvOrderAmount = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_amount");
        mTvGameName = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_gamename");
        mTvUserName = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_username");
        mViewVoucher = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_layout_voucher_name");
        mViewVoucherHasData = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_layout_voucher_has_data");
        mViewVoucherNoData = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_voucher_no_data");
        mViewVoucherNoSelect = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_voucher_no_select");
        mTvVoucherName = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_voucher_name");
        mTvVoucherAmount = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_voucher_amount");
        mViewCoinAll = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_layout_coin_all");
        mViewCoinAllShadow = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_iv_coin_all_shadow");

        mViewCoin = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_layout_coin");
        mViewCoinZs = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_layout_zscoin");
        mViewCoinMix = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_layout_mixcoin");
        mTvCoinLable = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_coin_lable");
        mTvCoinAmount = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_coin_amount");
        mTvCoinAmountZs = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_zscoin_amount");
        mViewCoinFrozen = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_coin_amount_frozen");
        mViewCoinFrozenZs = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_zscoin_amount_frozen");
        mCbCoinSelect = (CheckBox) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_cb_coin_select");
        mCbCoinSelectZs = (CheckBox) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_cb_zscoin_select");
        mCbCoinSelectMix = (CheckBox) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_cb_mixcoin_select");
        mIvMixCoinDes = (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_iv_mixcoin_des");
        mLayoutSelect = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_layout_select");
        mTvFinalDetail = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_final_detail");
        mTvFinalAmount = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_final_amount");
        mTvCommit = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_tv_commit");
        mIvCommitShadow = (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_iv_commit_shadow");
        mGvPay = (GridView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_grid_type_lable");
        mIvAdvert = (GifView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_pay_iv_advert");

        setTitleText("充值中心");
        // The balance label uses the coin name from the session and falls back to the default
        // label when that name is empty.
        mTvCoinLable.setText(TextUtils.isEmpty(UserSession.getNowTimeInfo().getPfmCoinName()) ? "平台币余额：" :
                UserSession.getNowTimeInfo().getPfmCoinName() + "余额：");
        mTvOrderAmount.setText(String.valueOf(mPresenter.getPreOrder().getAmount()));
        mTvGameName.setText(mPresenter.getPreOrder().getPidName());
        // The user name is left as the layout default when no user info is stored.
        if (UserSession.getUserInfo() != null) {
            mTvUserName.setText(UserSession.getUserInfo().getUserName());
        }

        // The column count matches the number of pay types only for 2 to 4 entries. For example, 3
        // pay types give 3 columns, while 1 or 5 keep the layout's default.
        if (mPresenter.getPreOrder().getPayList().size() > 1 && mPresenter.getPreOrder().getPayList().size() < 5) {
            mGvPay.setNumColumns(mPresenter.getPreOrder().getPayList().size());
        }
        // The adapter shows the same PayInfo list that the select methods change through
        // setIsSelect, so notifyDataSetChanged is enough to refresh the highlights.
        mGvPay.setAdapter(new PayTypeAdapter(this, mPresenter.getPreOrder().getPayList()));
        // The voucher is chosen here, before defaultSelectCoinType, so the first amount
        // calculation already subtracts it.
        initSelectVoucher();
    }

    /**
     * 默认选中平台币支付，没有平台币支付时选中第一种支付方式
     */
    private void defaultSelectCoinType() {
        // Only the first entry with id 3 is marked. Its coin rows are then prepared, and one
        // checkbox is checked, which fills in the amount through onCheckedChanged.
        boolean hasCoinPayType = false;
        for (int i = 0; i < mPresenter.getPreOrder().getPayList().size(); i++) {
            PayInfo payInfo = mPresenter.getPreOrder().getPayList().get(i);
            if (payInfo.getId() == 3) {
                hasCoinPayType = true;
                payInfo.setIsSelect("1");
                ((PayTypeAdapter) mGvPay.getAdapter()).notifyDataSetChanged();
                firstSelectCoin();
                scrollTop();
                break;
            }
        }
        // The fallback selects index 0, so the pay list must hold at least one entry or get(0)
        // throws.
        if (!hasCoinPayType) {
            selectPayType(0, true);
            scrollTop();
        }
    }

    private void firstSelectCoin() {
        // With no coin data, only the first coin row is shown, with a balance of 0. Checking its
        // box runs onCheckedChanged, which makes no deduction and so leaves the commit button
        // disabled while anything is still owed.
        if (mPresenter.getPreOrder().getBiData() == null) {
            //没有平台币
            mViewCoin.setVisibility(View.VISIBLE);
            mViewCoinZs.setVisibility(View.GONE);
            mViewCoinMix.setVisibility(View.GONE);
            mCbCoinSelect.setChecked(true);
            mTvCoinAmount.setText("0");
        } else {
            //有平台币数据
            if (mPresenter.getPreOrder().getBiData().getZSBNum() <= 0) {
                //没有ZSB
                mViewCoinZs.setVisibility(View.GONE);
            } else {
                //有ZSB
                mViewCoinZs.setVisibility(View.VISIBLE);
                // A state of "0" marks the balance as frozen: the checkbox is removed and the
                // frozen label shown. INVISIBLE in the normal case keeps the label's space in the
                // row.
                if ("0".equals(mPresenter.getPreOrder().getBiData().getZSBState())) {
                    //冻结
                    mViewCoinFrozenZs.setVisibility(View.VISIBLE);
                    mCbCoinSelectZs.setVisibility(View.GONE);
                } else {
                    //正常
                    mViewCoinFrozenZs.setVisibility(View.INVISIBLE);
                    mCbCoinSelectZs.setVisibility(View.VISIBLE);
                }
                mTvCoinAmountZs.setText(String.valueOf(mPresenter.getPreOrder().getBiData().getZSBNum()));
            }

            mViewCoin.setVisibility(View.VISIBLE);
            // The same frozen or normal handling as above, for the PTB row, which is always
            // visible when coin data exists.
            if ("0".equals(mPresenter.getPreOrder().getBiData().getPTBState())) {
                //冻结
                mViewCoinFrozen.setVisibility(View.VISIBLE);
                mCbCoinSelect.setVisibility(View.GONE);
            } else {
                //正常
                mViewCoinFrozen.setVisibility(View.INVISIBLE);
                mCbCoinSelect.setVisibility(View.VISIBLE);
            }
            mTvCoinAmount.setText(String.valueOf(mPresenter.getPreOrder().getBiData().getPTBNum()));
            //任一种币冻结或余额为0，不可使用混合币
            if ("0".equals(mPresenter.getPreOrder().getBiData().getPTBState()) || "0".equals(mPresenter.getPreOrder().getBiData().getZSBState())
                    || mPresenter.getPreOrder().getBiData().getZSBNum() <= 0 || mPresenter.getPreOrder().getBiData().getPTBNum() <= 0) {
                mViewCoinMix.setVisibility(View.GONE);
            }

            // PTB is preferred, then ZSB. If neither is usable, the PTB box is checked anyway,
            // even when hidden. Its listener then skips the deduction and shows the
            // insufficient-balance state, so some box is always checked.
            if (mViewCoin.getVisibility() == View.VISIBLE && !"0".equals(mPresenter.getPreOrder().getBiData().getPTBState())
                    && mPresenter.getPreOrder().getBiData().getPTBNum() > 0) {
                //优先勾选平台币
                mCbCoinSelect.setChecked(true);
            } else if (mViewCoinZs.getVisibility() == View.VISIBLE && !"0".equals(mPresenter.getPreOrder().getBiData().getZSBState())
                    && mPresenter.getPreOrder().getBiData().getZSBNum() > 0) {
                //其次勾选ZSB
                mCbCoinSelectZs.setChecked(true);
            } else {
                mCbCoinSelect.setChecked(true);
            }
        }
    }

    /**
     * The scroll is posted 500 ms later on the content view, so it runs after the visibility and
     * adapter changes made just before it.
     */
    private void scrollTop() {
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvContent.scrollTo(0, 0);
            }
        }, 500);
    }

    /**
     * @param position
     * @param updateSelection true 时更新支付方式列表的选中状态
     */
    private void selectPayType(int position, boolean updateSelection) {
        // It is called with updateSelection false from the voucher callback, which passes the
        // index already selected, so only the amounts are recomputed.
        if (updateSelection) {
            for (int i = 0; i < mPresenter.getPreOrder().getPayList().size(); i++) {
                PayInfo payInfo = mPresenter.getPreOrder().getPayList().get(i);
                if (i == position) {
                    payInfo.setIsSelect("1");
                } else {
                    payInfo.setIsSelect("0");
                }
            }
            ((PayTypeAdapter) mGvPay.getAdapter()).notifyDataSetChanged();
        }
        // For the coin pay type, the listener is called directly for whichever box is checked.
        // setChecked(true) on a box that is already checked would not fire it, and the amounts
        // must reflect the current voucher.
        if (3 == mPresenter.getPreOrder().getPayList().get(position).getId()) {
            //平台币支付
            mViewCoinAll.setVisibility(View.VISIBLE);
            mViewCoinAllShadow.setVisibility(View.VISIBLE);
            if (mCbCoinSelect.isChecked()) {
                onCheckedChanged(mCbCoinSelect, true);
            } else if (mCbCoinSelectZs.isChecked()) {
                onCheckedChanged(mCbCoinSelectZs, true);
            } else if (mCbCoinSelectMix.isChecked()) {
                onCheckedChanged(mCbCoinSelectMix, true);
            } else {
                // When the platform coin is frozen and the exclusive coin is frozen or empty, the order
                // amount is shown unchanged and the user is told to pick another pay type.
                if (mPresenter.getPreOrder().getBiData() == null || "0".equals(mPresenter.getPreOrder().getBiData().getPTBState())
                        && ("0".equals(mPresenter.getPreOrder().getBiData().getZSBState())
                        || mPresenter.getPreOrder().getBiData().getZSBNum() <= 0)) {
                    //平台币冻结，不可使用
                    mTvFinalDetail.setText("");
                    // This branch runs only when no coin box is checked. The order amount is shown
                    // without deductions, and commit keeps its current enabled state.
                    mTvFinalAmount.setText(String.valueOf(mPresenter.getPreOrder().getAmount()));
                    mTvCommit.setText("无法支付，请选择其他支付方式");
                } else {
                    // All boxes are cleared and commit is disabled until the user taps a coin row
                    // or box.
                    mCbCoinSelect.setChecked(false);
                    mCbCoinSelectZs.setChecked(false);
                    mCbCoinSelectMix.setChecked(false);
                    mTvCommit.setEnabled(false);
                    mIvCommitShadow.setBackground(ReflectResource.getInstance(this).getDrawable("mixsdk_bg_shadow_yellow"));
                    mTvCommit.setText(String.format("请选择%s支付方式", UserSession.getNowTimeInfo().getPfmCoinName()));
                }
            }
        } else {
            mViewCoinAll.setVisibility(View.GONE);
            mViewCoinAllShadow.setVisibility(View.GONE);
            // Non-coin pay types subtract only the voucher. For example, amount 30 with voucher
            // "5" gives a detail of 30, then "-5=", and a final amount of 25. A voucher of 50
            // gives -20, which is shown as "0".
            double resAmount = mPresenter.getPreOrder().getAmount(); //剩余多少需要支付
            StringBuilder finalStr = new StringBuilder();
            if (mPresenter.getVoucher() != null) {
                if (finalStr.length() == 0) {
                    //原始金额
                    finalStr.append(DateUtils.formatNumber(mPresenter.getPreOrder().getAmount()));
                }
                //减去优惠券面值
                resAmount = MathUtils.subtract(resAmount, Double.parseDouble(mPresenter.getVoucher().getType_amount()));
                finalStr.append("-").append(mPresenter.getVoucher().getType_amount());
            }

            if (resAmount < 0) {
                mTvFinalAmount.setText("0");
            } else {
                mTvFinalAmount.setText(DateUtils.formatNumber(Math.abs(resAmount)));
            }
            if (finalStr.length() == 0) {
                mTvFinalDetail.setText("");
            } else {
                finalStr.append("=");
                mTvFinalDetail.setText(finalStr);
            }
            // Any non-coin pay type can always be submitted, whatever the balances are.
            mTvCommit.setEnabled(true);
            mIvCommitShadow.setBackground(ReflectResource.getInstance(this).getDrawable("mixsdk_bg_shadow_1"));
            mTvCommit.setText("立即支付");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecked events are ignored. This also stops the setChecked(false) calls below, which
        // re-enter this listener, from changing anything.
        if (isChecked) {
            // The start is the same amount-minus-voucher step as in selectPayType, and the coin
            // deductions follow it in the detail string.
            double resMoney = mPresenter.getPreOrder().getAmount(); //剩余多少需要支付
            StringBuilder finalStr = new StringBuilder();
            if (mPresenter.getVoucher() != null) {
                if (finalStr.length() == 0) {
                    //原始金额
                    finalStr.append(DateUtils.formatNumber(mPresenter.getPreOrder().getAmount()));
                }
                //减去优惠券面值
                resMoney = MathUtils.subtract(resMoney, Double.parseDouble(mPresenter.getVoucher().getType_amount()));
                finalStr.append("-").append(mPresenter.getVoucher().getType_amount());
            }

            if (compoundButton.getId() == mCbCoinSelect.getId()) {
                //平台币
                mCbCoinSelectZs.setChecked(false);
                mCbCoinSelectMix.setChecked(false);
                // PTB is deducted only while something is still owed and the balance is usable.
                if (resMoney > 0 && mPresenter.getPreOrder().getBiData() != null && !"0".equals(mPresenter.getPreOrder().getBiData().getPTBState())
                        && mPresenter.getPreOrder().getBiData().getPTBNum() > 0) {
                    if (finalStr.length() == 0) {
                        //原始金额
                        finalStr.append(DateUtils.formatNumber(mPresenter.getPreOrder().getAmount()));
                    }
                    // If the balance covers the rest, the rest is rounded up to a whole coin. For
                    // example, 24.5 owed with 100 PTB deducts 25, leaving -0.5, which is shown as
                    // 0. A balance equal to the rest goes to the else branch and leaves exactly 0.
                    if (mPresenter.getPreOrder().getBiData().getPTBNum() > resMoney) {
                        double resPtb = Math.ceil(resMoney); //多于需要支付的钱，直接取整
                        finalStr.append("-").append(DateUtils.formatNumber(resPtb)); //减去平台币
                        resMoney = MathUtils.subtract(resMoney, resPtb);
                    } else {
                        //减去平台币
                        double resPtb = mPresenter.getPreOrder().getBiData().getPTBNum();
                        finalStr.append("-").append(DateUtils.formatNumber(resPtb)); //减去
                        resMoney = MathUtils.subtract(resMoney, resPtb);
                    }
                }
            } else if (compoundButton.getId() == mCbCoinSelectZs.getId()) {
                //ZSB
                mCbCoinSelect.setChecked(false);
                mCbCoinSelectMix.setChecked(false);
                if (resMoney > 0 && mPresenter.getPreOrder().getBiData() != null && !"0".equals(mPresenter.getPreOrder().getBiData().getZSBState())
                        && mPresenter.getPreOrder().getBiData().getZSBNum() > 0) {
                    if (finalStr.length() == 0) {
                        //原始金额
                        finalStr.append(DateUtils.formatNumber(mPresenter.getPreOrder().getAmount()));
                    }
                    // The same rounding rule as PTB, applied to the ZSB balance.
                    if (mPresenter.getPreOrder().getBiData().getZSBNum() > resMoney) {
                        double resZsb = Math.ceil(resMoney); //多于需要支付的钱，直接取整
                        finalStr.append("-").append(DateUtils.formatNumber(resZsb)); //减去ZSB
                        resMoney = MathUtils.subtract(resMoney, resZsb);
                    } else {
                        //减去ZSB
                        double resZsb = mPresenter.getPreOrder().getBiData().getZSBNum();
                        finalStr.append("-").append(DateUtils.formatNumber(resZsb)); //减去
                        resMoney = MathUtils.subtract(resMoney, resZsb);
                    }
                }
            } else if (compoundButton.getId() == mCbCoinSelectMix.getId()) {
                //混合币
                mCbCoinSelect.setChecked(false);
                mCbCoinSelectZs.setChecked(false);
                // Mixed payment takes PTB first, then ZSB for whatever remains. For example, 30
                // owed with PTB 12 and ZSB 50 deducts 12, then ceil(18)=18, leaving 0.
                if (resMoney > 0 && mPresenter.getPreOrder().getBiData() != null && !"0".equals(mPresenter.getPreOrder().getBiData().getPTBState())
                        && mPresenter.getPreOrder().getBiData().getPTBNum() > 0) {
                    //优先消耗平台币
                    if (finalStr.length() == 0) {
                        //原始金额
                        finalStr.append(DateUtils.formatNumber(mPresenter.getPreOrder().getAmount()));
                    }
                    if (mPresenter.getPreOrder().getBiData().getPTBNum() > resMoney) {
                        double resPtb = Math.ceil(resMoney); //多于需要支付的钱，直接取整
                        finalStr.append("-").append(DateUtils.formatNumber(resPtb)); //减去平台币
                        resMoney = MathUtils.subtract(resMoney, resPtb);
                    } else {
                        //减去平台币
                        double resPtb = mPresenter.getPreOrder().getBiData().getPTBNum();
                        finalStr.append("-").append(DateUtils.formatNumber(resPtb)); //减去
                        resMoney = MathUtils.subtract(resMoney, resPtb);
                    }
                }
                // This step runs only if the PTB step left something owed, so a PTB balance that
                // covers the amount never touches ZSB.
                if (resMoney > 0 && mPresenter.getPreOrder().getBiData() != null && !"0".equals(mPresenter.getPreOrder().getBiData().getZSBState())
                        && mPresenter.getPreOrder().getBiData().getZSBNum() > 0) {
                    //再消耗ZSB
                    if (finalStr.length() == 0) {
                        //原始金额
                        finalStr.append(DateUtils.formatNumber(mPresenter.getPreOrder().getAmount()));
                    }
                    if (mPresenter.getPreOrder().getBiData().getZSBNum() > resMoney) {
                        double resZsb = Math.ceil(resMoney); //多于需要支付的钱，直接取整
                        finalStr.append("-").append(DateUtils.formatNumber(resZsb)); //减去ZSB
                        resMoney = MathUtils.subtract(resMoney, resZsb);
                    } else {
                        //减去ZSB
                        double resZsb = mPresenter.getPreOrder().getBiData().getZSBNum();
                        finalStr.append("-").append(DateUtils.formatNumber(resZsb)); //减去
                        resMoney = MathUtils.subtract(resMoney, resZsb);
                    }
                }
            }

            // A negative remainder comes from rounding up or from a voucher larger than the
            // amount, and it is shown as 0.
            if (resMoney < 0) {
                mTvFinalAmount.setText("0");
            } else {
                mTvFinalAmount.setText(DateUtils.formatNumber(Math.abs(resMoney)));
            }
            if (finalStr.length() == 0) {
                mTvFinalDetail.setText("");
            } else {
                finalStr.append("=");
                mTvFinalDetail.setText(finalStr);
            }

            //余额是否足够支付
            if (resMoney <= 0) {
                mTvCommit.setEnabled(true);
                mIvCommitShadow.setBackground(ReflectResource.getInstance(this).getDrawable("mixsdk_bg_shadow_1"));
                mTvCommit.setText("立即支付");
            } else {
                mTvCommit.setEnabled(false);
                mIvCommitShadow.setBackground(ReflectResource.getInstance(this).getDrawable("mixsdk_bg_shadow_yellow"));
                mTvCommit.setText("余额不足请先充值");
            }
        }
    }

    /**
     * 初始化优惠券信息
     */
    public void initSelectVoucher() {
        // Only the value "1" shows the voucher row. Any other value hides it and clears the
        // voucher, so every later calculation ignores vouchers.
        if ("1".equals(mPresenter.getPreOrder().getPidVouBanned())) {
            mViewVoucher.setVisibility(View.VISIBLE);
            defaultSelectVoucher();
        } else {
            mViewVoucher.setVisibility(View.GONE);
            mPresenter.setVoucher(null);
        }
    }

    /**
     * 默认显示第一张可用的优惠券
     */
    public void defaultSelectVoucher() {
        // A null or empty list shows the no-data state and leaves the voucher as it was.
        if (mPresenter.getPreOrder().getVoucherList() == null || mPresenter.getPreOrder().getVoucherList().size() == 0) {
            //无可用优惠券：
            mViewVoucherHasData.setVisibility(View.GONE);
            mViewVoucherNoSelect.setVisibility(View.GONE);
            mViewVoucherNoData.setVisibility(View.VISIBLE);
        } else {
            //先清空，再选中第一张可用的优惠券
            mPresenter.setVoucher(null);
            for (PayVoucher voucherInfo : mPresenter.getPreOrder().getVoucherList()) {
                if ("1".equals(voucherInfo.getVoucher_use_status())) {
                    voucherInfo.setIsSelect("1");
                    mPresenter.setVoucher(voucherInfo);
                    mViewVoucherHasData.setVisibility(View.VISIBLE);
                    mViewVoucherNoSelect.setVisibility(View.GONE);
                    mViewVoucherNoData.setVisibility(View.GONE);
                    mTvVoucherName.setText(mPresenter.getVoucher().getType_name());
                    // Only the name is shown, and the amount text is cleared.
                    mTvVoucherAmount.setText("");
                    break;
                }
            }

            if (mPresenter.getVoucher() == null) {
                //没有可以使用的优惠券，显示未选择
                mViewVoucherHasData.setVisibility(View.GONE);
                mViewVoucherNoSelect.setVisibility(View.VISIBLE);
                mViewVoucherNoData.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // mImgBack is the back view supplied by BaseActivity. Leaving needs a confirmation, and it
        // ends as a cancelled payment.
        if (viewId == mImgBack.getId()) {
            //退出页面
            DialogManager.getInstance().showExitConfirm(PayCenter$TransPluginActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogManager.getInstance().dismissExitConfirm();
                    //退出充值：
                    callBackCancel();
                }
            });
        } else if (viewId == mViewVoucher.getId()) {
            //选择优惠券
            DialogManager.getInstance().showVoucherSelect(PayCenter$TransPluginActivity.this, mPresenter.getPreOrder().getVoucherList(),
                    mPresenter.getPreOrder().getAmount(), new SelectVoucherCallBack() {

                        @Override
                        public void onSelectDataResult(PayVoucher data) {
                            if (data == null) {
                                //不选择优惠券
                                mPresenter.setVoucher(null);
                                mViewVoucherHasData.setVisibility(View.GONE);
                                mViewVoucherNoSelect.setVisibility(View.VISIBLE);
                                mViewVoucherNoData.setVisibility(View.GONE);
                            } else {
                                mPresenter.setVoucher(data);
                                mViewVoucherHasData.setVisibility(View.VISIBLE);
                                mViewVoucherNoSelect.setVisibility(View.GONE);
                                mViewVoucherNoData.setVisibility(View.GONE);
                                mTvVoucherName.setText(mPresenter.getVoucher().getType_name());
                                mTvVoucherAmount.setText("");
                            }
                            // The amounts are recomputed for the pay type currently marked "1",
                            // without changing the selection. If none is marked, nothing is
                            // recomputed.
                            for (int i = 0; i < mPresenter.getPreOrder().getPayList().size(); i++) {
                                PayInfo payInfo = mPresenter.getPreOrder().getPayList().get(i);
                                if ("1".equals(payInfo.getIsSelect())) {
                                    //选中了某种支付方式
                                    selectPayType(i, false);
                                    break;
                                }
                            }
                        }
                    });
        } else if (viewId == mIvMixCoinDes.getId()) {
            //混合币说明
            DialogManager.getInstance().showMixCoinDes(PayCenter$TransPluginActivity.this);
        } else if (viewId == mViewCoin.getId()) {
            // Tapping a row checks its box only while the box is visible, so frozen rows, whose
            // boxes are GONE, cannot be chosen.
            if (mCbCoinSelect.getVisibility() == View.VISIBLE) {
                mCbCoinSelect.setChecked(true);
            }
        } else if (viewId == mViewCoinZs.getId()) {
            if (mCbCoinSelectZs.getVisibility() == View.VISIBLE) {
                mCbCoinSelectZs.setChecked(true);
            }
        } else if (viewId == mViewCoinMix.getId()) {
            if (mCbCoinSelectMix.getVisibility() == View.VISIBLE) {
                mCbCoinSelectMix.setChecked(true);
            }
        } else if (viewId == mTvCommit.getId()) {
            //提交
            mPresenter.submitPay();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //选择支付方式
        selectPayType(position, true);
    }

    /**
     * The code returned follows the checked box: mixed first, then ZSB. The last value covers both
     * the PTB box and the case where no box is checked.
     */
    public String getCoinBank() {
        if (mCbCoinSelectMix.isChecked()) {
            return "NORLATRO";
        } else if (mCbCoinSelectZs.isChecked()) {
            return "YLZS";
        } else {
            return "YLSDK";
        }
    }

    /**
     * Codes not listed fall through to default and change nothing, so the screen stays open. A
     * null status would throw when switched on.
     */
    public void alipayOver(String resultStatus) {
        // 判断resultStatus 为9000则代表支付成功
        switch (resultStatus) {
            case "9000": //支付成功
                callBackSuccess();
                break;
            case "8000":
                // 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                callBackChecking();
                break;
            case "6001": //用户取消支付
                showCancelPayDialog();
                break;
            case "6002":
            case "4000":
                callBackFail();
                break;
            default:
                break;
        }
    }

    /**
     * The two listed statuses finish the payment only after the flag is set. Any other status sets
     * the flag. For example, any other status followed later by the success status leads to
     * callBackSuccess.
     */
    public void jumpToWXMiniProgramOverOrPayCallback(String status) {
        switch (status) {
            case "mini_program_normal_back_to_application_and_pay_success":
                //监听到后台返回应用
                if (isJumpToWXMiniProgram) {
                    callBackSuccess();
                }
                break;
            case "mini_program_normal_back_to_application_and_pay_failure":
                //监听到后台返回应用
                if (isJumpToWXMiniProgram) {
                    callBackFail();
                }
                break;
            default:
                isJumpToWXMiniProgram = true;
                break;
        }
    }

    /**
     * The substrings are tested in order, and the first match wins. Each outcome runs 500 ms later
     * on the content view. A string matching none of them does nothing, and s must not be null.
     */
    public void h5PayOver(String s) {
        // 根据支付情况回调
        if (s.contains("h5_success")) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callBackSuccess();
                }
            }, 500);
        } else if (s.contains("h5_paying")) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callBackChecking();
                }
            }, 500);
        } else if (s.contains("h5_cancel")) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCancelPayDialog();
                }
            }, 500);
        } else if (s.contains("h5_fail")) {
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callBackFail();
                }
            }, 500);
        }
    }

    //是否已跳转到微信小程序支付
    private boolean isJumpToWXMiniProgram;

    @Override
    protected void onRestart() {
        super.onRestart();
        //从小程序返回后，延时显示支付结果确认对话框
        if (isJumpToWXMiniProgram) {
            // After coming back from the mini program, the checking dialog appears 800 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayCheckingDialog();
                }
            }, 800);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isJumpToWXMiniProgram) {
            // When the screen goes to the background with the flag set, all dialogs are replaced
            // by a loading dialog, which showPayCheckingDialog later dismisses.
            DialogManager.getInstance().dismissAll();
            DialogManager.getInstance().showLoadingDialog(this, "正在支付中...");
        }
    }

    private void showPayCheckingDialog() {
        DialogManager.getInstance().dismissLoadingDialog();
        // The isChecking guard stops a second checking dialog when onRestart runs more than once.
        if (!DialogManager.getInstance().isChecking()) {
            DialogManager.getInstance().showCheckingDialog(PayCenter$TransPluginActivity.this, new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object obj) {
                    // The flag is cleared before finishing, so the checking dialog is not shown
                    // again.
                    isJumpToWXMiniProgram = false;
                    // 充值结果未知
                    callBackChecking();
                }
            });
        }
    }

    // 回调>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void callBackCancel() {
        // The four callBack methods run the same steps and differ only in the event's success flag
        // and the host method called. The amount is cast to int, which truncates: 9.99 is reported
        // as 9.
        PreOrderInfo preOrderInfo = mPresenter.getPreOrder();
        if (preOrderInfo != null) {
            CollectManager.getInstance().onEventPurchase(
                    "", preOrderInfo.getProductName(), "", 1, "", false, (int) preOrderInfo.getAmount());
        }
        DialogManager.getInstance().dismissLoadingDialog();
        cancelPresenter();
        cancelMiniProgram();
        cancelActivity();
        // The host is notified last, after the presenter is detached and finish() has been called.
        // No host callback is set when it returns null.
        if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
            LoginCallbackHolder.getInstance().getPayCallBack().onPayCancel();
        }
    }

    public void callBackChecking() {
        //无法确定支付结果，以支付异步通知为准
        PreOrderInfo preOrderInfo = mPresenter.getPreOrder();
        if (preOrderInfo != null) {
            CollectManager.getInstance().onEventPurchase(
                    "", preOrderInfo.getProductName(), "", 1, "", false, (int) preOrderInfo.getAmount());
        }
        DialogManager.getInstance().dismissLoadingDialog();
        cancelPresenter();
        cancelMiniProgram();
        cancelActivity();
        if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
            LoginCallbackHolder.getInstance().getPayCallBack().onPayChecking();
        }
    }

    public void callBackFail() {
        PreOrderInfo preOrderInfo = mPresenter.getPreOrder();
        if (preOrderInfo != null) {
            CollectManager.getInstance().onEventPurchase(
                    "", preOrderInfo.getProductName(), "", 1, "", false, (int) preOrderInfo.getAmount());
        }
        DialogManager.getInstance().dismissLoadingDialog();
        cancelPresenter();
        cancelMiniProgram();
        cancelActivity();
        if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
            LoginCallbackHolder.getInstance().getPayCallBack().onPayFailed();
        }
    }

    public void callBackSuccess() {
        PreOrderInfo preOrderInfo = mPresenter.getPreOrder();
        if (preOrderInfo != null) {
            CollectManager.getInstance().onEventPurchase(
                    "", preOrderInfo.getProductName(), "", 1, "", true, (int) preOrderInfo.getAmount());
        }
        DialogManager.getInstance().dismissLoadingDialog();
        cancelPresenter();
        cancelMiniProgram();
        cancelActivity();
        if (LoginCallbackHolder.getInstance().getPayCallBack() != null) {
            LoginCallbackHolder.getInstance().getPayCallBack().onPaySuccess();
        }
    }

    private void cancelMiniProgram() {
        // These static values are cleared on every terminal outcome, so a later payment starts
        // without them.
        BaseConfig.WX_APP_ID = null;
        BaseConfig.WX_ORIGIN_ID = null;
    }

    private void cancelPresenter() {
        if (mPresenter != null) {
            mPresenter.closeAdvert();
            // The presenter's activity reference is cleared after the advert is closed.
            mPresenter.setActivity(null);
        }
    }

    private void cancelActivity() {
        finish();
        // The animation ids are looked up by name in the system package. getIdentifier returns 0
        // when a name is missing, and 0 means no animation for that side.
        overridePendingTransition(Resources.getSystem().getIdentifier("slide_in_left", "anim", "android"), Resources.getSystem().getIdentifier("slide_out_left", "anim", "android"));
    }
    // 回调<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    public void showCancelPayDialog() {
        // The loading dialog is dismissed first. The cancel outcome happens only if the user
        // confirms, and until then the screen stays open.
        DialogManager.getInstance().dismissLoadingDialog();
        DialogManager.getInstance().showCancelPayConfirm(PayCenter$TransPluginActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getInstance().dismissCancelPayConfirm();
                //退出充值：
                callBackCancel();
            }
        });
    }

    public void showAdvert(final AdvertInfo info) {
        // Nothing is shown if there is no advert or no image URL.
        if (info == null || TextUtils.isEmpty(info.getCarouselImage())) {
            return;
        }
        mIvAdvert.setVisibility(View.VISIBLE);
        //动态调整广告图片的高度
        int widthAdvert = mLayoutSelect.getMeasuredWidth() - ScreenUtils.dip2px(getBaseContext(), 30.0f);
        if (widthAdvert > 0) {
            ViewGroup.LayoutParams params = mIvAdvert.getLayoutParams();
            //合适的高度
            params.height = (int) MathUtils.divide(MathUtils.multiply(96.0, widthAdvert), 241.0);
            mIvAdvert.setLayoutParams(params);
        }

        //设置网络资源的gif图片：
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                .loadImage(new ImageRequestListener() {
                    @Override
                    public boolean onLoadFailed(Drawable errorDrawable) {
                        // On failure, and as the fallback for the gif, the same default drawable
                        // is loaded by name.
                        mIvAdvert.setDefaultDrawable(ReflectResource.getInstance(PayCenter$TransPluginActivity.this)
                                .getDrawable("mixsdk_ic_default"));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(String imagePath, Bitmap resource) {
                        mIvAdvert.setGifImageByPath(imagePath, 1, ReflectResource.getInstance(PayCenter$TransPluginActivity.this)
                                .getDrawable("mixsdk_ic_default"));
                        return true;
                    }
                }, info.getCarouselImage(), mIvAdvert, true);

        // This replaces the click listener attached in initListener. A tap does something only
        // when the advert has a link: it reports the click, then opens the link.
        mIvAdvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(info.getCarouselLink())) {
                    //上报广告点击量：
                    new AdClickReportTask(PayCenter$TransPluginActivity.this.getBaseContext()).reportAdClick(null, "7");
                    PayLauncher.openUrl(PayCenter$TransPluginActivity.this, "", info.getCarouselLink(), false, -1, false);
                }
            }
        });
    }

    //退出充值
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the activity is not finished by default.
        // It shows the same exit confirmation as the back view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogManager.getInstance().showExitConfirm(PayCenter$TransPluginActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogManager.getInstance().dismissExitConfirm();
                    callBackCancel();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

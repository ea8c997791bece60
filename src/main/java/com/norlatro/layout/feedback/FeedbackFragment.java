/*
 * Drives a feedback form where the user picks a problem type from a dropdown, writes a
 * description, attaches up to five pictures, and gives an email plus optional server and role
 * names. Pressing commit validates the fields in onClick. submitFeedback then shows a loading
 * dialog, uploadImage uploads each picture in turn, and sendFeedback posts the text with the
 * collected image URLs. On success a dialog appears, then the fragment returns to the previous
 * child fragment and empties the text fields; failures show a toast. onCreateView runs
 * initBaseView and then initView, which assigns the widget fields that every handler here reads.
 */
package com.norlatro.layout.feedback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.PullBoxInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.dialog.SelectBottomSheetDialog;
import com.norlatro.layout.fragment.EmailFragment;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.task.ImageUploader;
import com.norlatro.layout.request.feedback.FeedbackSender;
import com.norlatro.layout.util.BitmapUtils;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.ScreenUtils;
import com.norlatro.layout.widget.PullBoxLayout;
import com.norlatro.layout.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    /**
     * Stays 0 until the user taps a dropdown entry, then holds that entry's index plus one (1 to
     * 6); onClick refuses to submit while it is 0.
     */
    private int problemType;
    private EditText problemEdit;
    private EditText emailEdit;
    private EditText roleNameEdit;
    private EditText serviceNameEdit;
    /**
     * Built on the first tap of the selector and reused for every later tap.
     */
    private PullBoxLayout pullBoxLayout;
    /**
     * Overwritten by each addPicture call, so it points to the most recently built tile.
     */
    private RoundImageView bitmapView;
    private LinearLayout picsLayout;
    private ImageUploader bitmapUploader;
    /**
     * Replaced with a fresh list on every submit and filled by uploadImage, one URL per picture.
     */
    private List<String> imageUrls;
    private FeedbackSender feedbackSender;
    /**
     * Compressed pictures in the order they were added; each tile's close button removes its own
     * bitmap from here.
     */
    private List<Bitmap> mBitmapList;

    public FeedbackFragment() {
    }

    public void initView() {
        // Widgets are looked up by resource name at runtime through ReflectResource, so these
        // strings must match the names in the inflated layout.
        LinearLayout linearSelectProblem = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_select_problem");
        TextView mProblemText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_problem_text");
        problemEdit = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_edit_problem_view");
        picsLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_add_pics_layout");
        TextView mEditProblemNum = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_edit_problem_num");
        emailEdit = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_edit_email");
        serviceNameEdit = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_edit_service_name");
        roleNameEdit = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_edit_role_name");
        TextView mOnlineService = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_online_service");
        TextView mCommit = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_commit");
        //提交
        mCommit.setOnClickListener(this);
        // Pushes an EmailFragment as a child fragment of the host activity, passing a title, the
        // configured service URL and a flag to show its close button.
        mOnlineService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFragment emailFragment = new EmailFragment();
                Bundle args = new Bundle();
                args.putString("title", "在线客服");
                args.putString("url", BaseConfig.SERVICE_URL);
                args.putBoolean("is_show_close_btn", true);
                emailFragment.setArguments(args);
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(emailFragment);
            }
        });
        //返回事件
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                // Only the four text fields are emptied here; problemType and the attached
                // pictures are kept.
                clearInputs();
            }
        });
        setTitleText("意见反馈");
        //反馈记录
        setRightTextAndListener("反馈记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordFragment recordFragment = new RecordFragment();
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(recordFragment);
            }
        });
        //添加数字
        bindTextCounter(problemEdit, mEditProblemNum);
        //pullbox
        bindProblemSelector(linearSelectProblem, mProblemText, buildProblemTypes());
        //初始化图片加号
        mBitmapList = new ArrayList<>();
        int screenWidth = BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? ScreenUtils.getWindowWidth(getContext()) * 3 / 4 : ScreenUtils.getWindowWidth(getContext()) * 5 / 6;
        // Tile width is a fifth of the row width. For example, in portrait with a 1080 px window,
        // 1080 * 5 / 6 = 900; if 80 dp converts to 240 px, 660 is left, giving 132 px per tile.
        int screenShowWidth = BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? screenWidth - ScreenUtils.dip2px(getContext(), 65) - ScreenUtils.dip2px(getContext(), 100) : screenWidth - ScreenUtils.dip2px(getContext(), 80);
        //显示五张图片
        int width = screenShowWidth / 5;
        //初始化添加图片加号
        addPicture(null, width);
    }


    /**
     * Description: 输入文本统计计数
     */
    private void bindTextCounter(EditText editText, final TextView tView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters after every edit, so typing "hello" shows "5/300"; the counter
                // does not stop input past 300.
                tView.setText(String.format(Locale.getDefault(), "%d/300", s.toString().length()));
            }
        });
    }

    /**
     * Description: 问题投诉初始
     */
    private void bindProblemSelector(final LinearLayout pullBoxBtn, final TextView selectorText, final List<PullBoxInfo> pullBoxInfoList) {
        pullBoxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullBoxLayout == null) {
                    pullBoxLayout = new PullBoxLayout(getContext(), true);
                    pullBoxLayout.setOnItemClickListener(new PullBoxLayout.OnItemClickListener() {
                        @Override
                        public void callback(PullBoxInfo pullBoxInfo, int idx) {
                            // The plus one keeps 0 free to mean that nothing has been chosen yet.
                            problemType = idx + 1;
                            selectorText.setTextColor(ReflectResource.getInstance(getContext()).getColor("mixsdk_color_gray_273358"));
                            selectorText.setTextSize(16);
                            selectorText.setText(pullBoxInfo.getMessage());
                            // Clears every flag before marking the tapped entry, so exactly one
                            // entry is flagged as selected.
                            for (int i = 0; i < pullBoxInfoList.size(); i++) {
                                pullBoxInfoList.get(i).setSelect(false);
                            }
                            pullBoxInfoList.get(idx).setSelect(true);
                        }
                    });
                }
                // Each tap toggles the dropdown. The list and the selector's current width are
                // passed again every time it opens, placed 40 dp below in landscape and 45 dp in
                // portrait.
                if (!pullBoxLayout.isShow) {
                    int marginTop = BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? ScreenUtils.dip2px(getContext(), 40) : ScreenUtils.dip2px(getContext(), 45);
                    pullBoxLayout.setListData(pullBoxInfoList, pullBoxBtn.getWidth(), marginTop);
                    pullBoxLayout.show(pullBoxBtn);

                } else {
                    pullBoxLayout.dismiss();
                }
            }
        });
    }

    /**
     * Description: 清空输入框
     */
    private void clearInputs() {
        // The null checks let this run before initView has assigned the fields.
        if (problemEdit != null) {
            problemEdit.setText("");
        }
        if (emailEdit != null) {
            emailEdit.setText("");
        }
        if (serviceNameEdit != null) {
            serviceNameEdit.setText("");
        }
        if (roleNameEdit != null) {
            roleNameEdit.setText("");
        }
    }

    /**
     * Description: 投诉类型
     */
    private List<PullBoxInfo> buildProblemTypes() {
        List<PullBoxInfo> pullBoxInfoList = new ArrayList<>();
        // The first entry starts flagged as selected, but problemType stays 0 until an entry is
        // actually tapped; list order maps to problemType 1 to 6.
        pullBoxInfoList.add(new PullBoxInfo("登录问题", true));
        pullBoxInfoList.add(new PullBoxInfo("游戏问题", false));
        pullBoxInfoList.add(new PullBoxInfo("充值问题", false));
        pullBoxInfoList.add(new PullBoxInfo("账号找回", false));
        pullBoxInfoList.add(new PullBoxInfo("投诉受理", false));
        pullBoxInfoList.add(new PullBoxInfo("其 他", false));
        return pullBoxInfoList;
    }

    /**
     * Description: 提交反馈
     */
    private void submitFeedback() {
        //加载中
        DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
        // The uploader is created once; each send collects its own URL list, so a retry after a
        // failed send does not send the earlier try's addresses again.
        imageUrls = new ArrayList<>();
        // With pictures, the upload chain starts at index 0 and sends once the last upload
        // succeeds; without pictures, the feedback is sent at once with an empty URL list.
        if (mBitmapList != null && mBitmapList.size() > 0) {
            if (bitmapUploader == null) {
                bitmapUploader = new ImageUploader(getContext());
            }
            uploadImage(0);
        } else {
            sendFeedback();
        }

    }

    /**
     * Description: 发送提交服务器请求
     */
    private void sendFeedback() {
        if (feedbackSender == null) {
            feedbackSender = new FeedbackSender(getContext());
        }
        // All text fields are trimmed before sending; imageUrls is either empty or holds one URL
        // per picture, in picture order.
        feedbackSender.send(problemType, problemEdit.getText().toString().trim(), imageUrls, serviceNameEdit.getText().toString().trim(), roleNameEdit.getText().toString().trim(), emailEdit.getText().toString().trim(), new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object result) {
                // The loading dialog is closed before either outcome is shown.
                DialogManager.getInstance().dismissLoadingDialog();
                if (resultCode == 1) {
                    //提交成功
                    DialogManager.getInstance().showSuccessDialog(getContext(), new ActionCallBack() {
                        @Override
                        public void onActionResult(int resultCode, Object result) {
                            // Navigates back only when the host is the expected activity type; the
                            // inputs are cleared either way.
                            if (getActivity() instanceof Float$TransPluginActivity) {
                                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                            }
                            clearInputs();
                        }
                    });

                } else {
                    // Shows the server's result text when there is one, otherwise a generic
                    // failure message.
                    ToastUtils.show(result != null ? result.toString() : "(MixSDK)意见反馈失败，请稍后再试");
                }
            }
        });
    }

    /**
     * Description: 调用本地图片或拍照初始
     */
    private void addPicture(String picturePath, final int width) {
        // Each call inflates a new tile: a plus tile when picturePath is empty, otherwise a
        // picture tile with a close button.
        final View view = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_layout_bitmap");
        bitmapView = (RoundImageView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_bitmap");
        bitmapView.setRadius(ScreenUtils.dip2px(getContext(), 5));
        final ImageView closeBitmap = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_close_bitmap");
        // Child count at creation time; for a picture tile this is at least 1, because the plus
        // tile already exists.
        final int num = picsLayout.getChildCount();
        // Tiles are square, width by width, with a 5 dp gap on the right.
        LinearLayout.LayoutParams bitmapParam = new LinearLayout.LayoutParams(width, width);
        RelativeLayout.LayoutParams pictureParam = new RelativeLayout.LayoutParams(width, width);
        bitmapParam.rightMargin = ScreenUtils.dip2px(getContext(), 5);
        bitmapView.setLayoutParams(pictureParam);
        view.setLayoutParams(bitmapParam);

        // A path becomes a picture tile only once the row already has a child; the very first
        // call, with null, always builds the plus tile.
        if (picsLayout.getChildCount() > 0 && !TextUtils.isEmpty(picturePath)) {
            closeBitmap.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            // The compressed copy, not the decoded original, is stored in mBitmapList, shown and
            // later uploaded.
            final Bitmap finalBitmap = BitmapUtils.compressBitmap(bitmap, 1024);
            mBitmapList.add(finalBitmap);
            bitmapView.setImageBitmap(finalBitmap);
            bitmapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            closeBitmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    picsLayout.removeView(view);
                    // Checked before the bitmap leaves mBitmapList. Five bitmaps with four tiles
                    // left means the row was full and had no plus tile, so a new plus tile is
                    // added back at the front.
                    if (picsLayout.getChildCount() == 4 && mBitmapList.size() == 5) {
                        addPicture(null, width);
                    }
                    if (num > 0) {
                        mBitmapList.remove(finalBitmap);
                    }
                }
            });
        } else {
            closeBitmap.setVisibility(View.GONE);
            bitmapView.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_add_feedback_icon"));
            bitmapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getInstance().showSelectPhotoDialog(getContext(), false, new SelectBottomSheetDialog.SelectPhoto() {
                        @Override
                        public void succeed(String path, Uri uri) {
                            addPicture(path, width);
                        }

                        @Override
                        public void cancel() {
                            ToastUtils.show("(MixSDK)取消选择了");
                        }

                        @Override
                        public void failure(int code, String msg) {
                            ToastUtils.show("(MixSDK)" + msg);
                        }
                    });
                }
            });
        }

        // Placement trace: the plus tile sits at index 0 and pictures are appended after it.
        // Adding the fifth picture meets five children, so the plus tile at index 0 is dropped and
        // the picture is placed last. A plus tile built with four children goes to index 0.
        if (picsLayout.getChildCount() == 5) {
            picsLayout.removeViewAt(0);
            picsLayout.addView(view, 4);
        } else if (picsLayout.getChildCount() == 4 && TextUtils.isEmpty(picturePath)) {
            picsLayout.addView(view, 0);
        } else {
            picsLayout.addView(view, picsLayout.getChildCount());
        }
    }


    /**
     * Description: 上传图片递归
     */
    private void uploadImage(final int num) {
        // Uploads run one at a time, in list order, so imageUrls matches the order of mBitmapList.
        // Only a result code of 1 moves on to the next picture, or to sending once index num is
        // the last; any other result closes the loading dialog and sends nothing.
        bitmapUploader.upload(mBitmapList.get(num), new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object result) {
                if (resultCode == 1) {
                    // The uploader's result is cast to String and appended, so URLs line up with
                    // the picture order.
                    imageUrls.add((String) result);
                    // With three pictures, the call at num 2 sees size 3 == 2 + 1 and sends; the
                    // calls at num 0 and 1 recurse to the next index instead.
                    if (mBitmapList.size() == num + 1) {
                        sendFeedback();
                    } else {
                        uploadImage(num + 1);
                    }
                } else {
                    // The chain stops here, and imageUrls keeps the URLs already gathered until
                    // the next submit replaces the list.
                    DialogManager.getInstance().dismissLoadingDialog();
                    ToastUtils.show("(MixSDK)图片上传失败，请稍后再试");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure with a toast. A type must be chosen,
        // and the trimmed description must be present and longer than 10 characters, so 10 fails
        // and 11 passes. The email must be present and accepted by FormValidator. Server and role
        // names are optional.
        if (problemType == 0) {
            //问题类型不能为空
            ToastUtils.show("(MixSDK)请选择问题类型");

        } else if (TextUtils.isEmpty(problemEdit.getText().toString().trim())) {
            //问题描述不能为空
            ToastUtils.show("(MixSDK)请输入问题描述");

        } else if (problemEdit.getText().toString().trim().length() <= 10) {
            //问题描述须多于10个字
            ToastUtils.show("(MixSDK)请填写10字以上的问题描述");

        } else if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
            //邮箱不能为空
            ToastUtils.show("(MixSDK)请输入邮箱");

        } else if (!FormValidator.isEmail(emailEdit.getText().toString().trim())) {
            //请输入正确的邮箱
            ToastUtils.show("(MixSDK)请输入正确的邮箱");

        } else {
            submitFeedback();
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Each lazy load empties the four text fields, with the same null guards as clearInputs.
        if (roleNameEdit != null) {
            roleNameEdit.setText("");
        }
        if (serviceNameEdit != null) {
            serviceNameEdit.setText("");
        }
        if (problemEdit != null) {
            problemEdit.setText("");
        }
        if (emailEdit != null) {
            emailEdit.setText("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //动态布局
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            // The layout is chosen from the configured orientation; both layouts must contain
            // every widget name that initView looks up.
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_feedback_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_feedback");
        }
        // initBaseView runs before initView, which then fills the title bar and wires the widgets
        // found in mContentView.
        initBaseView();

        initView();

        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sender is released and nulled, so a later send would build a new one.
        if (feedbackSender != null) {
            feedbackSender.release();
            feedbackSender = null;
        }
        if (bitmapView != null) {
            // Only the tile from the latest addPicture call is recycled, since bitmapView is
            // overwritten on each call.
            bitmapView.recycle();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Closes an open dropdown when the fragment stops being visible, so it does not stay
        // floating over another page.
        if (!isVisibleToUser) {
            if (pullBoxLayout != null) {
                if (pullBoxLayout.isShow) {
                    pullBoxLayout.dismiss();
                }
            }
        }
    }
}

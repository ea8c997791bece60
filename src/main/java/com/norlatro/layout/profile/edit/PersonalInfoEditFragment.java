/*
 * Lets the signed-in user edit their profile (nickname, birthday, email, address and avatar) on
 * one page, collecting every change in the shared editInfo object. onCreateView picks a layout by
 * screen orientation, then binds views, builds the callbacks and starts loading the extra profile
 * data, whose callback fills the views and seeds editInfo. Pickers, dialogs and the commit button
 * keep updating editInfo. An avatar pick goes through a permission check, the camera or album
 * activity, onActivityResult, a downsampled decode and an upload whose returned string is stored
 * in editInfo. Commit checks the email, sends editInfo, and on success writes birthday and
 * nickname back into the session user and leaves the page.
 */
package com.norlatro.layout.profile.edit;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.UserMsgEditInfo;
import com.norlatro.layout.bean.UserOtherInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.dialog.afterlogin.GetPhotoDialog;
import com.norlatro.layout.dialog.afterlogin.MsgInputDialog;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.task.ImageUploader;
import com.norlatro.layout.task.UserOtherInfoTask;
import com.norlatro.layout.task.UpdateUserInfoTask;
import com.norlatro.layout.util.DataTimeSelectUtil;
import com.norlatro.layout.util.FormValidator;
import com.norlatro.layout.util.PermissionUtils;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.widget.CircleImageView;
import com.taltevia.photoalbum_camera.camera.Camera2$PortPluginActivity;
import com.taltevia.photoalbum_camera.common.StatisticsParams;
import com.taltevia.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;

import java.util.ArrayList;

/**
 * 修改个人信息
 */

public class PersonalInfoEditFragment extends BaseLazyLoadFragment implements View.OnClickListener {
    ImageView headIconView;
    RelativeLayout headItem;
    RelativeLayout nicknameItem;
    RelativeLayout birthdayItem;
    RelativeLayout emailItem;
    RelativeLayout addressItem;
    CircleImageView avatarView;
    TextView nicknameText;
    TextView birthdayText;
    TextView emailText;
    TextView addressText;
    EditText nicknameEdit;
    EditText emailEdit;
    Button commitButton;

    /**
     * Fallback date for the birthday picker; replaced by a loaded birthday, a picked date or a
     * shown date with three dash-separated parts.
     */
    private String birthday = "1991-4-5";
    /**
     * Each callback is paired with the task below it; initListener builds all three callbacks, so
     * it must run before any task is started.
     */
    ActionCallBack loadCallback;
    UserOtherInfoTask userOtherInfoTask;
    ActionCallBack uploadCallback;
    ImageUploader uploadAvatarTask;
    ActionCallBack saveCallback;
    UpdateUserInfoTask updateUserInfoTask;
    /**
     * Accumulates every edited value; created in initData and sent as a whole by the commit
     * button.
     */
    UserMsgEditInfo editInfo;
    UserInfo userInfo;
    UserOtherInfo otherInfo;

    DataTimeSelectUtil timeSelectUtil;

    Bitmap bitmap;

    private ImageLoader mImageLoader;

    /**
     * 1 opens the camera, any other value opens the photo album; set by requestPickPermission
     * before launchPicker reads it.
     */
    private int pickSource = 2;

    /**
     * Opens the capture screen for pickSource; the result comes back through onActivityResult
     * under the matching request code.
     */
    private void launchPicker(){
        if (pickSource==1){
            Intent intent=new Intent(getContext(), Camera2$PortPluginActivity.class);
            startActivityForResult(intent, StatisticsParams.REQUEST_CODE_TO_CAMERA);
        }else {
            Intent intent=new Intent(getContext(), PhotoAlbum$PortPluginActivity.class);
            // The album request asks for a single selection and passes 6 as the list count.
            intent.putExtra("request_pa_issingle_select", true);
            intent.putExtra("request_pa_select_list_num", 6);
            startActivityForResult(intent, StatisticsParams.REQUEST_CODE_TO_PHOTOALBUM);
        }
    }
    /**
     * Returns a whole-number scale factor from the bounds read into options, using the longer
     * side: 4000x3000 against a 1080x1920 screen passes the check because 3000 > 1920, then gives
     * (int)(4000 / 1080f) = 3. An image within both limits stays at 1, and the cast truncates, so
     * 1.9 becomes 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            if (width>height){
                inSampleSize = (int) (width / (float) reqWidth);
            }else {
                inSampleSize = (int) (height / (float) reqHeight);
            }
        }
        return inSampleSize;
    }
    /**
     * Depends on initListener having set loadCallback, which onCreateView guarantees by calling it
     * first.
     */
    private void initData() {
        timeSelectUtil = new DataTimeSelectUtil(getContext());
        timeSelectUtil.startDataLoad();
        // Picker results update the view, editInfo and, for a date, the birthday field used as the
        // picker's next start value.
        timeSelectUtil.setSelectCallback(new DataTimeSelectUtil.SelectCallback() {
            @Override
            public void selectTime(String time) {
                birthday = time;
                birthdayText.setText(time);
                editInfo.setBirthday(time);
            }

            @Override
            public void selectAddress(String address) {
                addressText.setText(address);
                editInfo.setAddress(address);
            }
        });

        editInfo = new UserMsgEditInfo();

        // Cancels any earlier load so only the newest task reports to loadCallback.
        if (userOtherInfoTask != null) {
            userOtherInfoTask.cancel();
            userOtherInfoTask = null;
        }
        showLoading();
        userOtherInfoTask = new UserOtherInfoTask(getContext());
        userOtherInfoTask.load(this.loadCallback);
    }

    private void initListener() {
        headItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Code 1 means the load succeeded and data holds the extra profile info. Any other code
        // shows a toast and leaves the page, since there is nothing to edit.
        loadCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                hideEmptyLayout();

                if (code == 1) {
                    userInfo = UserSession.getUserInfo();
                    otherInfo = (UserOtherInfo) data;
                    if (userInfo != null) {
                        // The nickname falls back to the user name when no nickname is set, in
                        // both the label and the edit box.
                        nicknameText.setText(userInfo.getNikeName() != null ? userInfo.getNikeName() : userInfo.getUserName());
                        nicknameEdit.setText(userInfo.getNikeName() != null ? userInfo.getNikeName() : userInfo.getUserName());
                        // A birthday is taken only if it splits into exactly three parts on "-",
                        // such as "1990-2-3"; otherwise the default stays.
                        if (!TextUtils.isEmpty(userInfo.getBirthday()) && userInfo.getBirthday().split("-").length == 3) {
                            birthday = userInfo.getBirthday();
                            birthdayText.setText(userInfo.getBirthday());
                            editInfo.setBirthday(birthday);
                        }
                        if (!TextUtils.isEmpty(otherInfo.getOther_email())) {
                            String email = otherInfo.getOther_email();

                            if (email != null ){
                                // The label keeps the full address while the edit box shows the
                                // masked form, which commit compares against to detect an
                                // unchanged email.
                                emailText.setText(otherInfo.getOther_email());
                                emailEdit.setText(FormValidator.maskEmail(email));
                            }else {
                                emailText.setText("");
                                emailEdit.setText("");
                            }
                        }
                        if (!TextUtils.isEmpty(otherInfo.getOther_address())) {
                            addressText.setText(otherInfo.getOther_address());
                            editInfo.setAddress(otherInfo.getOther_address());
                        }
                        // Only http or https URLs are loaded into the avatar and kept as
                        // editInfo's image; anything else shows the default head drawable and
                        // leaves the image unset.
                        if (userInfo.getAvatarPicture() != null && (userInfo.getAvatarPicture().startsWith("http://") || userInfo.getAvatarPicture().startsWith("https://"))) {
                            mImageLoader.loadImage(userInfo.getAvatarPicture(), avatarView, true, ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_default_head"), 1);
                            editInfo.setImage(userInfo.getAvatarPicture());
                        } else {
                            avatarView.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_default_head"));
                        }
                    }
                } else {
                    ToastUtils.show("(MIXSDK)个人信息加载失败，返回再试一次！");
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            }
        };
        // On code 1 the saved birthday and nickname are copied into the session's user object,
        // result code 0x11 (17) is set on the activity and the page closes. Any other code only
        // hides the loading layout.
        saveCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                hideEmptyLayout();

                if (code == 1) {
                    userInfo.setBirthday(editInfo.getBirthday());
                    userInfo.setNikeName(editInfo.getNickname());
                    UserSession.setUserInfo(userInfo);
                    ToastUtils.show("(MIXSDK)保存成功");
                    getActivity().setResult(0x11);
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();

                }
            }
        };
        uploadCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // A cancelled upload (3) leaves the loading layout to the upload that replaced it
                // or to a page already gone; any other result ends the loading.
                if (code != 3) {
                    hideEmptyLayout();
                }
                // On success data is the uploaded image's string, which replaces editInfo's image
                // for the next commit.
                if (code == 1) {
                    editInfo.setImage((String) data);
                }
            }
        };

        // Gaining focus clears the masked address so a new one can be typed. If the box is left
        // empty, commit does not touch editInfo's email.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    System.out.println("此处为得到焦点时的处理内容");
                    emailEdit.setText("");
                } else {
                    System.out.println("此处为失去焦点时的处理内容");
                }
            }
        });
    }

    /**
     * Every view is looked up by resource name inside mContentView, so onCreateView must have
     * inflated it first.
     */
    private void initView() {
        headIconView = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_listitem_left_icon_head");
        headItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_item_head");
        nicknameItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_item_nickname");
        birthdayItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_item_birthday");
        emailItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_item_email");
        addressItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_item_address");
        avatarView = (CircleImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_head");
        nicknameText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_nickname");
        birthdayText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_birthday");
        emailText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_email");
        addressText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_address");
        nicknameEdit = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_et_nickname");
        emailEdit = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_et_email");
        commitButton = (Button) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_btn_commit");

        nicknameText.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_nickname"));
        birthdayText.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_birthday"));
        emailText.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_email"));
        addressText.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_address"));

        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        setTitleText("个人信息");

        // Keeps the keyboard from switching to a full-screen extract editor, so the page stays
        // visible while typing.
        nicknameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        emailEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    /**
     * Stores the source first because launchPicker may only run later, inside the permission
     * callback. Runtime permissions are requested only when both the device and the app's target
     * SDK are 23 or higher. The picker opens only when the callback reports 1; any other result
     * does nothing.
     */
    private void requestPickPermission(int source){
        pickSource=source;
        if (Build.VERSION.SDK_INT >= 23 && getContext().getApplicationInfo().targetSdkVersion >= 23) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object data) {
                    if (1 == code) {
                        launchPicker();
                    }
                }

            });
        }else {
            launchPicker();
        }
    }


    /**
     * Frees the previous bitmap before decoding a new one, so at most one decoded avatar is held.
     */
    private void loadAndUploadImage(String imagePath){
        Logger.i("imagePath="+imagePath);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds, which calculateInSampleSize needs to scale
        // against the screen size before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        avatarView.setImageBitmap(bitmap);
        // Cancels an upload still running so that only the latest pick's result reaches
        // uploadCallback.
        if (uploadAvatarTask != null) {
            uploadAvatarTask.cancel();
            uploadAvatarTask = null;
        }
        showLoading("加载图片");
        uploadAvatarTask = new ImageUploader(getContext());
        uploadAvatarTask.upload(bitmap, uploadCallback);
    }

    /**
     * Null checks cover a reset that arrives before initView has bound the edit boxes.
     */
    @Override
    public void resetView() {
        super.resetView();
        if(emailEdit!=null){
            emailEdit.setText("");
        }

        if(nicknameEdit!=null){
            nicknameEdit.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A single image path under "extra_result_items" is uploaded when the camera result code
        // comes back from either the camera or the album request. A multi-pick list from the album
        // is only printed. Any other pair, such as a cancel, is ignored.
        if (requestCode == StatisticsParams.REQUEST_CODE_TO_CAMERA && resultCode==StatisticsParams.RESULT_CODE_FROM_CAMERA) {
            String imagePath=data.getStringExtra("extra_result_items");
            loadAndUploadImage(imagePath);
        }else if (requestCode == StatisticsParams.REQUEST_CODE_TO_PHOTOALBUM && resultCode==StatisticsParams.RESULT_CODE_FROM_CAMERA) {
            String imagePath=data.getStringExtra("extra_result_items");
            loadAndUploadImage(imagePath);
        }else if (requestCode == StatisticsParams.REQUEST_CODE_TO_PHOTOALBUM && resultCode==StatisticsParams.RESULT_CODE_FROM_PHOTO_ALBUM) {
            ArrayList<String> imagePathList= (ArrayList<String>) data.getSerializableExtra("extra_result_items_array");
            for (String path:imagePathList){
                System.out.println("imagePathList=" + path);
            }
        }
    }

    /**
     * Each branch is chosen by comparing the clicked id with a bound view's id; initListener
     * registers only the head, birthday, address and commit views.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Hides the keyboard before the photo dialog, which routes the camera choice as source 1
        // and the album choice as source 2.
        if (headItem.getId() == id) {
            SystemUtils.hideKeyboard(getContext(),headItem);
            DialogManager.getInstance().showGetPhotoDialog(getContext(), new GetPhotoDialog.SelectPhoto() {
                @Override
                public void openCamera() {
                    requestPickPermission(1);
                }

                @Override
                public void openPhotoAlbum() {
                    requestPickPermission(2);
                }
            });
        }
        else if (nicknameItem.getId() == id) {
            String msg = nicknameText.getText().toString();
            // When the label still shows its hint, the dialog starts empty rather than prefilled
            // with the hint text.
            if (ReflectResource.getInstance(getContext()).getString("lable_input_hint_nickname").equals(msg)) {
                msg = "";
            }

            DialogManager.getInstance().showMsgInputDialog(getContext(), msg, "请输入您的昵称！", 15, 1, new MsgInputDialog.MsgCallBack() {
                @Override
                public void msgResult(String msg) {
                    nicknameText.setText(msg);
                    editInfo.setNickname(msg);
                }
            });
        }
        else if (birthdayItem.getId() == id) {
            SystemUtils.hideKeyboard(getContext(),birthdayItem);
            String msg = birthdayText.getText().toString();

            // A shown date with three parts becomes the picker's start value; otherwise the last
            // stored birthday is used.
            if (msg.split("-").length == 3) {
                birthday = msg;
            }
            timeSelectUtil.showTimePicker(birthday);
        }else if (emailItem.getId() == id) {
            showLoading();
            String msg = emailText.getText().toString();
            // Same hint-to-empty rule as the nickname dialog; the dialog result updates the label
            // and editInfo's email.
            if (ReflectResource.getInstance(getContext()).getString("lable_input_hint_email").equals(msg)) {
                msg = "";
            }

            DialogManager.getInstance().showMsgInputDialog(getContext(), msg, "请输入您的邮箱！", 50, 2, new MsgInputDialog.MsgCallBack() {
                @Override
                public void msgResult(String msg) {
                    emailText.setText(msg);
                    editInfo.setEmail(msg);
                }
            });
        }
        else if (addressItem.getId() == id) {
            SystemUtils.hideKeyboard(getContext(),addressItem);
            // The chosen address arrives through selectAddress, set up in initData.
            timeSelectUtil.openAddressPicker();
        }
        else if (commitButton.getId() == id) {
            SystemUtils.hideKeyboard(getContext(),commitButton);
            String nickname = nicknameEdit.getText().toString();

            // An empty nickname box leaves any nickname already in editInfo, from the dialog,
            // unchanged.
            if (!TextUtils.isEmpty(nickname)) {
                editInfo.setNickname(nickname);
            }

            String email = emailEdit.getText().toString();
            // The stored address still shown masked is left as it is.
            if (!TextUtils.isEmpty(email) && !email.equals(FormValidator.maskEmail(emailText.getText().toString()))) {
                // An invalid address shows a toast and returns before any loading layout or task
                // starts, so nothing is sent.
                if (FormValidator.isEmail(email) == false) {
                    ToastUtils.show("(MIXSDK)请输入正确的邮箱！");
                    return;
                } else {
                    editInfo.setEmail(email);
                }
            }
            // Cancels a pending save so only the newest one reports to saveCallback.
            if (updateUserInfoTask != null) {
                updateUserInfoTask.cancel();
                updateUserInfoTask = null;
            }
            showLoading();
            updateUserInfoTask = new UpdateUserInfoTask(getContext());
            updateUserInfoTask.update(editInfo, saveCallback);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The landscape layout is used only when the configured orientation is landscape; every
        // other value gets the portrait layout.
        if(BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND){
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_personal_msg_edit_land");
        }else{
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_personal_msg_edit");
        }

        // Obtained before initListener, because loadCallback uses it for the avatar.
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

        // The order matters: views must exist before listeners are attached, and callbacks must
        // exist before initData starts the load.
        initBaseView();
        initView();
        initListener();
        initData();

        return mContentView;
    }

    /**
     * Frees the bitmap, cancels every task still held, and releases the picker helper and the
     * avatar view, so no callback updates a destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (userOtherInfoTask != null) {
            userOtherInfoTask.cancel();
        }
        if (updateUserInfoTask != null) {
            updateUserInfoTask.cancel();
        }
        if (uploadAvatarTask != null) {
            uploadAvatarTask.cancel();
        }
        timeSelectUtil.destroy();
        avatarView.recycle();
    }
}

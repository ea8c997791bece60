/*
 * Serves both WebView file-chooser entry points by building a picker intent and handing it, with a
 * result callback, to a headless fragment added to the host activity. The fragment launches the
 * picker when it is created, forwards the result once and then removes itself. The newer entry
 * point uses the platform's own intent building and result parsing. The older one builds a
 * GET_CONTENT intent and returns the single picked uri.
 */
package com.norlatro.layout.widget.webview.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.norlatro.layout.widget.webview.interceptor.FileChooserInterceptor;

/**
 * 网页 Input 标签的文件选择：打开系统的文件选择界面，把选中的文件交回网页，取消时交回 null。
 * 结果由一个不带界面的 Fragment 接收，所以宿主 Activity 无需转发 onActivityResult。
 */
public class FileChooserImpl implements FileChooserInterceptor {
    /**
     * Tag under which each headless fragment is added; several fragments may carry it at once.
     */
    private static final String TAG = "mixsdk_file_chooser";
    /**
     * Checked in onActivityResult so that results for other requests are ignored.
     */
    private static final int REQUEST_CODE = 0x4643;

    private final Activity mActivity;

    public FileChooserImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowFileChooser(final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        choose(fileChooserParams.createIntent(), new ResultReceiver() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // parseResult gives null on a cancel and the chosen uris on success, so the page's
                // callback is always answered.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
        });
    }

    @Override
    public void openFileChooser(final ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A missing or empty accept type widens the filter to every MIME type.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        choose(intent, new ResultReceiver() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Only a successful result with data gives a uri; anything else answers null, so
                // the page is never left waiting.
                valueCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            }
        });
    }

    /**
     * The fragment's fields are set before the transaction so onCreate sees them;
     * commitAllowingStateLoss lets a pick start even after the activity has saved its state.
     */
    private void choose(Intent intent, ResultReceiver receiver) {
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.receiver = receiver;
        mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    interface ResultReceiver {
        void onResult(int resultCode, Intent data);
    }

    /**
     * Starts the chooser when it is added and removes itself once the result is delivered.
     */
    public static class ResultFragment extends Fragment {
        Intent intent;
        ResultReceiver receiver;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment re-created by the system has lost its page callback and only removes
            // itself.
            if (receiver == null) {
                deliver(Activity.RESULT_CANCELED, null);
                return;
            }
            try {
                // A missing picker app is turned into a cancel so the page still gets its answer.
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                deliver(Activity.RESULT_CANCELED, null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                deliver(resultCode, data);
            }
        }

        /**
         * Nulling receiver makes the answer go out only once even if deliver runs again, and the
         * fragment removes itself on every path.
         */
        private void deliver(int resultCode, Intent data) {
            if (receiver != null) {
                receiver.onResult(resultCode, data);
                receiver = null;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

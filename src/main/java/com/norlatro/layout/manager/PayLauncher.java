/*
 * Two stateless static helpers. launch starts the pay-centre activity from the caller's activity,
 * with the pre-order as an extra. openUrl hands a link to whichever app handles ACTION_VIEW, and
 * shows a toast when no app does.
 */
package com.norlatro.layout.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.bean.PreOrderInfo;

/**
 * Starts the pay centre for a pre-order, and opens advert links from the login dialog and the
 * pay centre.
 */
public class PayLauncher {

    /**
     * Opens the pay centre; it reads the pre-order from the extra "pre_order_info".
     */
    public static void launch(Activity activity, PreOrderInfo preOrderInfo) {
        Intent intent = new Intent(activity, PayCenter$TransPluginActivity.class);
        // This putExtra overload compiles only because PreOrderInfo is Parcelable or Serializable.
        intent.putExtra("pre_order_info", preOrderInfo);
        activity.startActivity(intent);
    }

    /**
     * Opens url in the browser. title, isPort, fromWhere and showCloseAll are the page arguments
     * of the SDK's H5 pages; a browser has no use for them.
     */
    public static void openUrl(Context context, String title, String url, boolean isPort, int fromWhere, boolean showCloseAll) {
        // An empty or null url returns quietly: no intent and no toast.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // resolveActivity returns null when no installed app handles the link. Checking it first
        // avoids ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtils.show("(MixSDK)请下载浏览器");
        }
    }
}

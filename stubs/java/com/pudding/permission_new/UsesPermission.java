/*
 * Stand-in for the outside permission helper (com.pudding.permission_new, not served by any
 * registry). run() asks Android, through a fragment without a view, for those of the permissions
 * that are not held yet, then reports on the main thread through onComplete:
 *   allowlist   every permission held at the end (before or now granted),
 *   refuselist  every permission refused,
 *   allowinlist those the user granted on this request,
 *   notalllist  those refused for good (Android will not ask again: only the settings can grant them),
 *   unknowlist  those the manifest does not declare, which Android cannot grant.
 * When some are refused for good, onTips(requestCode, them, true) may return a tip: it is shown with
 * a way to the app's settings, and onComplete follows when it is closed.
 */
package com.pudding.permission_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class UsesPermission {

    private static final String FRAGMENT_TAG = "UsesPermission";
    private static int sNextRequestCode = 1;

    private final Activity mActivity;
    private final Context mContext;
    private final String[] mPermissions;
    private final ArrayList<String> allowlist = new ArrayList<>();
    private final ArrayList<String> refuselist = new ArrayList<>();
    private final ArrayList<String> allowinlist = new ArrayList<>();
    private final ArrayList<String> notalllist = new ArrayList<>();
    private final ArrayList<String> unknowlist = new ArrayList<>();

    public UsesPermission(Activity activity, Context context, String[] permissions) {
        mActivity = activity;
        mContext = context;
        mPermissions = permissions;
    }

    public void run() {
        List<String> declared = declaredPermissions();
        ArrayList<String> ask = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!declared.contains(permission)) {
                unknowlist.add(permission);
            } else if (mContext.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    == PackageManager.PERMISSION_GRANTED) {
                allowlist.add(permission);
            } else {
                ask.add(permission);
            }
        }
        if (ask.isEmpty()) {
            onComplete(allowlist, refuselist, allowinlist, notalllist, unknowlist);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6 a permission is granted at install or never.
            refuselist.addAll(ask);
            notalllist.addAll(ask);
            finish(0);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.requestCode = sNextRequestCode++;
        mActivity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        mActivity.getFragmentManager().executePendingTransactions();
        fragment.requestPermissions(ask.toArray(new String[0]), fragment.requestCode);
    }

    private List<String> declaredPermissions() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowlist.add(permissions[i]);
                allowinlist.add(permissions[i]);
            } else {
                refuselist.add(permissions[i]);
                if (!mActivity.shouldShowRequestPermissionRationale(permissions[i])) {
                    notalllist.add(permissions[i]);
                }
            }
        }
        finish(requestCode);
    }

    private void finish(int requestCode) {
        String tips = notalllist.isEmpty() || mActivity.isFinishing() ? null : onTips(requestCode, notalllist, true);
        if (tips == null) {
            onComplete(allowlist, refuselist, allowinlist, notalllist, unknowlist);
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(tips)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mContext.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onComplete(allowlist, refuselist, allowinlist, notalllist, unknowlist);
                    }
                })
                .show();
    }

    protected void onComplete(ArrayList<String> allowlist, ArrayList<String> refuselist, ArrayList<String> allowinlist,
                              ArrayList<String> notalllist, ArrayList<String> unknowlist) {
    }

    /** The tip shown for permissions refused for good (isNoTipsPermission), or null for none. */
    protected String onTips(int requestCode, ArrayList<String> tipsPermissions, boolean isNoTipsPermission) {
        StringBuilder tips = new StringBuilder("以下权限已被拒绝，请在“设置”中开启：");
        for (String permission : tipsPermissions) {
            tips.append('\n').append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        return tips.toString();
    }

    /** Receives Android's answer for the request it made, then takes itself away. */
    public static class RequestFragment extends Fragment {
        UsesPermission owner;
        int requestCode;

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null && code == requestCode) {
                owner.onRequestResult(code, permissions, grantResults);
            }
        }
    }
}

/*
 * Stand-in for the outside library's resource loader (com.pudding.resloader, not served by any
 * registry). The real one looks names up in a separate resource APK; this one resolves each name in
 * the app's own resources (getIdentifier(name, type, packageName)) and inflates or returns the real
 * thing. An unknown name is logged and gives null (views, drawables, strings) or 0 (ids, colours):
 * the callers check views for null, as a layout may lack an id.
 */
package com.pudding.resloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.content.ContextCompat;

public class ReflectResource {

    private static final String TAG = "ReflectResource";

    private final Context mContext;

    private ReflectResource(Context context) {
        mContext = context;
    }

    /** Bound to the caller's context, so inflated views carry that context and its theme. */
    public static ReflectResource getInstance(Context context) {
        return new ReflectResource(context);
    }

    private int id(String name, String type) {
        int id = mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
        if (id == 0) {
            Log.e(TAG, "no " + type + " named " + name);
        }
        return id;
    }

    public int getLayoutId(String name) {
        return id(name, "layout");
    }

    public View getLayoutView(String name) {
        int id = getLayoutId(name);
        return id == 0 ? null : LayoutInflater.from(mContext).inflate(id, null);
    }

    /** Inflated into root and attached to it; returns root, as LayoutInflater does. */
    public View getLayoutView(String name, ViewGroup root) {
        int id = getLayoutId(name);
        return id == 0 ? null : LayoutInflater.from(mContext).inflate(id, root);
    }

    public View getLayoutView(String name, ViewGroup root, boolean attachToRoot) {
        int id = getLayoutId(name);
        return id == 0 ? null : LayoutInflater.from(mContext).inflate(id, root, attachToRoot);
    }

    public int getWidgetViewID(String name) {
        return id(name, "id");
    }

    public View getWidgetView(View root, String name) {
        int id = getWidgetViewID(name);
        return id == 0 || root == null ? null : root.findViewById(id);
    }

    public int getDrawableId(String name) {
        return id(name, "drawable");
    }

    public Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : getDrawable(id);
    }

    public Drawable getDrawable(int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(mContext, resId);
    }

    public int getColor(String name) {
        int id = id(name, "color");
        return id == 0 ? 0 : ContextCompat.getColor(mContext, id);
    }

    public String getString(String name) {
        int id = id(name, "string");
        return id == 0 ? null : mContext.getString(id);
    }

    public int getAnimId(String name) {
        return id(name, "anim");
    }

    /** A URL of the app's asset of that name, for a WebView to load. */
    public String getAssetsFilePath(String name) {
        return "file:///android_asset/" + name;
    }
}

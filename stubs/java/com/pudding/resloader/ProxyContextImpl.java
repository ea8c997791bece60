/*
 * Stand-in for the outside library's context wrapper (com.pudding.resloader, not served by any
 * registry). The real loader wraps contexts in it to serve a separate resource APK; the project only
 * tests for it with instanceof and unwraps it with getBaseContext(). Here resources are the app's
 * own, so nothing wraps a context in it.
 */
package com.pudding.resloader;

import android.content.Context;
import android.content.ContextWrapper;

public class ProxyContextImpl extends ContextWrapper {

    public ProxyContextImpl(Context base) {
        super(base);
    }
}

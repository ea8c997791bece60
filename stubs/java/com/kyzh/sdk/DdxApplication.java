/*
 * Stand-in for the channel SDK's Application class (com.kyzh.sdk, an outside sign-in and billing
 * service that no registry serves). The real one starts the channel SDK with the process; this one
 * is a plain Application.
 */
package com.kyzh.sdk;

import android.app.Application;

public class DdxApplication extends Application {
}

/*
 * Stand-in for the ad-attribution SDK's logger interface (com.bytedance.applog, an outside ad
 * service that is not rebuilt).
 */
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable e);
}

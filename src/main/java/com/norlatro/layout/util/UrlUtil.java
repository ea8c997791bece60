/*
 * Helpers for URL text: one detects platformapi/startapp links and the other reduces a URL to its
 * scheme and host.
 */
package com.norlatro.layout.util;

import android.os.Build;

import com.pudding.log.Logger;

import java.net.URL;

public class UrlUtil {

    /**
     * 判断url字符中是否包含 platformapi/startapp；
     * 系统版本高于 6.0 时，platformapi 与 startapp 分开出现也算包含
     */
    public static boolean isPlatformStartApp(String url) {
        // Above VERSION_CODES.M, the two words appearing anywhere in the lowercased URL also
        // count. A null url throws.
        return url.toLowerCase().contains("platformapi/startapp") ||
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
                        url.toLowerCase().contains("platformapi") &&
                        url.toLowerCase().contains("startapp"));

    }

    public static String getHostName(String url){
        try {
            Logger.i(url);
            String hostName=new URL(url).getHost();
            int index=url.indexOf("://");
            String prefix=null;
            if(index!=-1){
                prefix=url.substring(0,index+3);
            }
            return  prefix+hostName;
        }catch (Exception e){
            Logger.e(e.getMessage());
        }
        return url;
    }
}

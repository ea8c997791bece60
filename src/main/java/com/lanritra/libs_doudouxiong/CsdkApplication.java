/*
 * Application class that adds nothing to DdxApplication.
 */
package com.lanritra.libs_doudouxiong;

import com.kyzh.sdk.DdxApplication;

public class CsdkApplication extends DdxApplication {
}

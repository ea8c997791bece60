/*
 * Holds the adapter's version string as a compile-time constant, which Java inlines into code that
 * reads it.
 */
package com.lanritra.libs_doudouxiong;

public class FixVersionConstants {

    public static final String SDK_VERSION = "1.1";//SDK版本号请保持最新

}

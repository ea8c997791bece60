/*
 * File names for the resource package. The copy in assets and the copy in files share one name,
 * and both extraction subfolders sit under UNZIP_DIR_NAME, so renaming that folder means changing
 * them too.
 */
package com.norlatro.layout.constant;

/**
 * 资源包相关的文件名(assets 中的资源包，以及它在 files 目录下的副本和解压目录)
 */
public class AppConstants {
    /** assets 中的资源包 */
    public static final String ASSET_RES_APK_NAME = "MixResApk.apk";
    /** files 目录下的资源包副本 */
    public static final String RES_APK_NAME = "MixResApk.apk";
    /** 资源包解压目录 */
    public static final String UNZIP_DIR_NAME = "MixResApk";
    /** 资源加载器的资源目录和 so 目录 */
    public static final String RES_DIR_NAME = "MixResApk/res";
    public static final String NATIVE_LIB_DIR_NAME = "MixResApk/lib";
}

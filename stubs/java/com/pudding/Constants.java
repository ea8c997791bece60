/*
 * Stand-in for the outside library's constants (com.pudding, not served by any registry): only the
 * folder name, under the app's storage, that the crop screen saves its pictures in.
 */
package com.pudding;

public class Constants {

    public static final String LOG_PIC_PATH = "MixPictures";
}

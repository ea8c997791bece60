/*
 * Holds shared constants for the camera, crop and album screens: integer request and result codes
 * passed through activity results, and string keys for intent extras. The crop activity, for
 * example, returns its saved file path under EXTRA_RESULT_ITEMS with RESULT_CODE_FROM_CROP.
 */
package com.taltevia.photoalbum_camera.common;

import com.ylwl.fixpatch.AntilazyLoad;

public class StatisticsParams{

	public static final int REQUEST_CODE_TO_CAMERA = 1000;
    public static final int REQUEST_CODE_TO_CROP = 1001;
    // ============================拍照===========================
    public static final int RESULT_CODE_FROM_CAMERA = 2000;
    public static final int RESULT_CODE_FROM_CROP = 2001;

    // ============================相册===========================
    public static final int RESULT_CODE_FROM_PHOTO_ALBUM = 2002;
    public static final int REQUEST_CODE_TO_PHOTOALBUM = 120;
    // ============================B相册===========================
	public static final String REQUEST_PA_ISSINGLE_SELECT="request_pa_issingle_select";//单独选择模式，不从剪切界面进入，针对第三方使用
	public static final String REQUEST_PA_SELECT_LIST_MAX_NUM="request_pa_select_list_num";
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_RESULT_ITEMS_ARRAY = "extra_result_items_array";
    public static final int EDIT_PHOTO_CODE_ZOOM = 122;
    public static final int EDIT_PHOTO_PICKPHOTO = 121;
    /** ============================/相册===========================*/

    public StatisticsParams() {
        // Boolean.FALSE unboxes to false, so the print never runs; the line only leaves a
        // reference to AntilazyLoad in the constructor.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    
}

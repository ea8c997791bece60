/*
 * A subclass of the support library FileProvider that adds no behaviour; the Boolean.FALSE branch
 * in its constructor never runs.
 */
package com.taltevia.photoalbum_camera.provider;

import android.support.v4.content.FileProvider;

import com.ylwl.fixpatch.AntilazyLoad;

public class PACFileProvider extends FileProvider {

    public PACFileProvider() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
}

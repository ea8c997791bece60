/*
 * Reads a whole asset into a UTF-8 string by copying it into memory in 8 KB chunks. Any
 * IOException, including a missing asset, is printed and turned into an empty string, so callers
 * must treat an empty result as not found.
 */
package com.norlatro.layout.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 里的 JSON 文本（省市区数据），读不到时为空串。
 */
public class AssetReader {

    public String readJson(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

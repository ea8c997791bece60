/*
 * Stores strings in their own SharedPreferences file, encrypted with AES/CBC under a random
 * 128-bit key kept in the same file. Each value is saved as Base64 of a 16-byte IV followed by the
 * ciphertext. secretKey runs initDefaults before every encrypt or decrypt, so the key exists
 * before first use. Errors are swallowed: reads return null and writes store nothing.
 */
package com.norlatro.layout.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密保存的本地数据(如保存的账号和密码)：值用 AES/CBC 加密后存入 SharedPreferences。
 * 密钥在资源初始化时(initDefaults)生成一次并保存
 */
public class EncryptedPrefs {
    private static final String PREFS_NAME = "mixsdk_encrypted_prefs";
    private static final String AES_KEY = "AES_KEY";
    /**
     * PKCS5 padding lets values of any length be encrypted, at the cost of ciphertext growing to a
     * multiple of 16 bytes.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 生成 AES 密钥(已有时不变)
     */
    public static synchronized void initDefaults(Context context) {
        SharedPreferences prefs = prefs(context);
        // The key is created only when it is missing, so existing values stay readable.
        // synchronized stops two threads from each creating a different key.
        if (!prefs.contains(AES_KEY)) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            // commit, not apply, so the key is on disk before any value is encrypted with it.
            prefs.edit().putString(AES_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        }
    }

    /**
     * @return 没有该项或无法解密时返回 null
     */
    public static String getString(Context context, String key) {
        String saved = prefs(context).getString(key, null);
        if (saved == null) {
            return null;
        }
        try {
            // The stored bytes start with the 16-byte IV, and everything after it is the
            // ciphertext.
            byte[] data = Base64.decode(saved, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(context), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Covers bad Base64, data shorter than the IV, a wrong key or bad padding. Callers
            // such as AccountStorage treat any of these as nothing saved.
            return null;
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on each write means the same value is stored as a different string
            // each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(context), new IvParameterSpec(iv));
            // A null value throws here and is caught, so nothing is written and no error reaches
            // the caller.
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] data = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
            prefs(context).edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SecretKeySpec secretKey(Context context) {
        // Makes sure a key exists, so decrypting or encrypting never starts with an empty key.
        initDefaults(context);
        byte[] key = Base64.decode(prefs(context).getString(AES_KEY, ""), Base64.NO_WRAP);
        return new SecretKeySpec(key, "AES");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Turns a hex-encoded DES ciphertext into plain text. decryptAndDecode supplies the key, and
 * desDecrypt turns the hex into bytes through hexStringToBytes. It then decrypts in CBC mode with
 * PKCS5 padding, using the key's UTF-8 bytes as both key material and IV, and the result is
 * URL-decoded as UTF-8. Nothing is kept between calls.
 */
package com.norlatro.layout.util;

import com.ylwl.fixpatch.AntilazyLoad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES解密工具类
 */
public class DesUtils {

    public DesUtils() {
        // Boolean.FALSE unboxes to false, so the print never runs; the block's only effect is that
        // the constructor refers to AntilazyLoad.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 16进制字符串转数组
     */
    private static byte[] hexStringToBytes(String hexString) {
        // Each output byte consumes two hex digits, and an odd trailing digit is dropped, e.g.
        // "abc" gives the single byte 0xAB. Empty input gives an empty array, and a non-hex pair
        // makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * DES解密后再进行URL解码
     */
    public static String decryptAndDecode(String content) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        /**
         * 密钥
         */
        String key = "YOUR_KEY";
        // Decoding runs after decryption, so '+' becomes a space and %XX runs become UTF-8
        // characters; a malformed % sequence throws IllegalArgumentException.
        return URLDecoder.decode(desDecrypt(content, key), "utf-8");
    }

    /**
     * DES解密算法，密钥同时用作IV
     */
    private static String desDecrypt(String decryptString, String decryptKey) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encryptedBytes = hexStringToBytes(decryptString);
        // The same key bytes feed both the IV and DESKeySpec. DESKeySpec throws
        // InvalidKeyException if there are fewer than 8 bytes, and DES CBC expects an 8-byte IV at
        // init.
        IvParameterSpec iv = new IvParameterSpec(decryptKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(decryptKey.getBytes(StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(desKeySpec);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // doFinal removes PKCS5 padding. Input whose length is not a multiple of 8 fails with
        // IllegalBlockSizeException, and a wrong key or damaged data typically fails with
        // BadPaddingException.
        byte[] decryptedData = cipher.doFinal(encryptedBytes);
        // With no charset given, the decrypted bytes are read in the platform default charset.
        return new String(decryptedData);
    }
}

/*
 * Encrypts and decrypts stored values with a key string. encrypt puts a fresh 16-byte IV in front
 * of the cipher text and Base64-encodes both together. decrypt splits the first 16 bytes back off
 * as the IV, so both methods must keep the same layout and be given the same key string.
 */
package com.alipay.security.mobile.module.a.a;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the values kept in preferences: AES/CBC with a random IV in front of the cipher
 * text, as Base64. The AES key is the SHA-256 of the given key string.
 */
public final class AesUtil
{
  private static final String KEY = "com.alipay.security.mobile.module.storage";

  /**
   * The module's key string.
   */
  public static String getKey()
  {
    return KEY;
  }

  public static String encrypt(String key, String value) throws Exception
  {
    byte[] iv = new byte[16];
    // A new random IV on every call means the same value encrypts to a different string each time.
    new SecureRandom().nextBytes(iv);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, secret(key), new IvParameterSpec(iv));
    byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
    // The layout is 16 IV bytes, then the cipher text. For example, a 5-byte value pads to one
    // 16-byte block, giving 32 bytes in all and 44 Base64 characters.
    byte[] out = new byte[iv.length + encrypted.length];
    System.arraycopy(iv, 0, out, 0, iv.length);
    System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
    return Base64.encodeToString(out, Base64.NO_WRAP);
  }

  public static String decrypt(String key, String stored) throws Exception
  {
    byte[] in = Base64.decode(stored, Base64.NO_WRAP);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // Input shorter than 16 bytes, a remainder that is not whole blocks, or a different key string
    // makes init or doFinal throw.
    cipher.init(Cipher.DECRYPT_MODE, secret(key), new IvParameterSpec(in, 0, 16));
    return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
  }

  private static SecretKeySpec secret(String key) throws Exception
  {
    // SHA-256 yields 32 bytes, so the key is always AES-256 whatever the length of the string.
    return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
  }
}

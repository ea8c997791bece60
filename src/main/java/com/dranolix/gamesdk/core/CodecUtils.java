/*
 * decode always throws, whatever its input, so every caller goes down its exception path and never
 * receives a decoded string.
 */
package com.dranolix.gamesdk.core;

/**
 * Would decode the key that the SDK config keeps encoded (PKey). The codec is not part of this
 * project: no decoder is written here, so every call fails and the callers fall back to "".
 */
public class CodecUtils {

    public static String decode(String encoded) throws Exception {
        throw new Exception("PKey codec not available");
    }
}

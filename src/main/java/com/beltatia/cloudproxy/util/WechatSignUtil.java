/*
 * Computes an HMAC-SHA256 of message keyed with secret, both taken as UTF-8, and returns it as
 * single-line Base64; the 32-byte MAC always gives 44 characters.
 */
package com.beltatia.cloudproxy.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WechatSignUtil {
    public static String sign(String message, String secret) throws Exception {
        Mac sha256_HMAC = Mac.getInstance("HMACSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HMACSHA256");
        sha256_HMAC.init(secret_key);
        return Base64.encodeToString(sha256_HMAC.doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}

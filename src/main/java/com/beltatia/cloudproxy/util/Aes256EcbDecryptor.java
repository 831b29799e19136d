/*
 * Turns server replies into text: Base64 is decoded, AES in ECB mode with PKCS7 padding is
 * reversed through the Bouncy Castle provider with a 32-byte key, and any escaped Unicode
 * sequences left in the result become characters. decrypt and decryptContent differ only in which
 * constant feeds processKey, and encrypt goes the other way with KEY and the platform's default
 * AES provider. The decrypt methods report every failure as null, so callers must check the
 * result.
 */
package com.beltatia.cloudproxy.util;

import android.util.Base64;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Aes256EcbDecryptor {
    private static final String KEY_CONTENT = "YOUR_CONTENT_KEY";
    private static final String KEY = "YOUR_AES_KEY";

    public static String decrypt(String encStr) {
        try {
            // Registers the provider so that the "BC" lookup on the next line can find it.
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

            SecretKeySpec secretKeySpec = new
                    SecretKeySpec(processKey(KEY), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] original = cipher.doFinal(Base64.decode(encStr.getBytes("UTF-8"),
                    Base64.DEFAULT));
            String originalString = new String(original);

            return convertUnicodeToUtf8(originalString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String decryptContent(String encStr) {
        try {
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

            SecretKeySpec secretKeySpec = new
                    SecretKeySpec(processKey(KEY_CONTENT), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] original = cipher.doFinal(Base64.decode(encStr.getBytes("UTF-8"),
                    Base64.DEFAULT));
            String originalString = new String(original);

            return convertUnicodeToUtf8(originalString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans left to right. A backslash followed by u and four more characters has those four read
     * as one hex char code, so 0041 becomes A and i jumps by 6; anything else is copied as is. A
     * non-hex group makes parseInt throw, which decrypt catches and turns into null.
     */
    public static String convertUnicodeToUtf8(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); ) {
            if (str.charAt(i) == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(str.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }



    /**
     * Fits the key to the AES-256 length: bytes past 32 are dropped and a shorter key is
     * right-padded with zero bytes, so a 20-byte key gives its 20 bytes followed by 12 zeros.
     */
    public static byte[] processKey(String keyString) {
        byte[] key = keyString.getBytes();
        byte[] processedKey = new byte[32];
        if (key.length > 32) {
            System.arraycopy(key, 0, processedKey, 0, 32);
        } else {
            System.arraycopy(key, 0, processedKey, 0, key.length);
            for (int i = key.length; i < 32; i++) {
                processedKey[i] = 0;
            }
        }
        return processedKey;
    }

    /**
     * Builds the same truncated or zero-filled 32-byte key as processKey, from the UTF-8 bytes of
     * KEY, and returns Base64 without line breaks.
     */
    public static String encrypt(String inputString) throws Exception {
        byte[] keyBytes = new byte[32];
        byte[] rawKey = KEY.getBytes("UTF-8");
        System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, 32));

        // 创建AES密钥
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

        // 创建加密器
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // 使用ECB模式加密
        byte[] encrypted = cipher.doFinal(inputString.getBytes("UTF-8"));

        // 将结果转换为Base64字符串
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

}

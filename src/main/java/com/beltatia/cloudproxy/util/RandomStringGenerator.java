/*
 * Provides random alphanumeric strings drawn from SecureRandom, and a device identifier made by
 * hashing ANDROID_ID, the build serial, the manufacturer and the model with SHA-256 into 64 hex
 * characters. getAndroidId only forwards to that hash, so it does not return the raw ANDROID_ID.
 */
package com.beltatia.cloudproxy.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomStringGenerator {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each of the length characters is picked uniformly from the 62 in CHARACTERS; a length of 0
     * gives an empty string.
     */
    public static String generateRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }

    public static String getUniqueDeviceId(Context context) {
        // 收集多个设备信息
        String deviceInfo = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + Build.SERIAL
                + Build.MANUFACTURER
                + Build.MODEL;

        try {
            // 使用 SHA-256 算法对信息进行哈希处理
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hashInBytes = md.digest(deviceInfo.getBytes());

            // 将哈希后的字节数组转换为16进制字符串
            StringBuilder sb = new StringBuilder();
            // Same two-characters-per-byte hex formatting as MD5Util, giving 64 characters for the
            // 32-byte digest.
            for (byte b : hashInBytes) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return getUniqueDeviceId(context);
    }
}

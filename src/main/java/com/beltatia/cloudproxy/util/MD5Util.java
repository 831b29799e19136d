/*
 * Returns a lowercase 32-character hex MD5 of the input with a fixed salt appended, which the
 * other classes use as request signatures.
 */
package com.beltatia.cloudproxy.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String calculateMD5(String input) {

        input = input + "YOUR_SIGN_SALT";
        try {
            // 创建 MD5 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 对输入的字符串进行哈希
            byte[] hashInBytes = md.digest(input.getBytes());

            // 将字节数组转换为 16 进制字符串
            StringBuilder sb = new StringBuilder();
            for (byte b : hashInBytes) {
                // Masks each byte to 0-255 and left-pads single digits, so byte 0x0A gives "0a"
                // and every byte becomes two characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 算法不存在的异常处理
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Local checks that AccLoginActivity runs before sending a login; null fails both.
 */
package com.beltatia.cloudproxy.util;

public class InputValidator {

    // 账号：4-20 位字母或数字
    public static boolean isValidAccount(String account) {
        // matches needs the whole string to fit the pattern, so ab12 passes while ab_1 or a
        // 21-character string fails.
        return account != null && account.matches("[A-Za-z0-9]{4,20}");
    }

    // 密码：至少 6 位
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }
}

package com.velritix.family.util;

import android.text.TextUtils;

import com.nordatra.commonapi.secure.MD5Util;

/**
 * Password and verification-code rules shared with the server.
 */
public class PasswordUtil {

    /**
     * Salt of the stored password; a password reset (ForgetPwdActivity) sends the same digest.
     */
    private static final String PASSWORD_SALT = "geG^_s[3Kl";

    /**
     * The password as it is sent at login, registration and password or phone change: the MD5 of
     * the salt followed by the password.
     */
    public static String getJuanPassword(String password) {
        return MD5Util.md5(PASSWORD_SALT + password);
    }

    /**
     * Checks a typed code against the server's "newcode" answer: newcode is the MD5 of the code
     * followed by the phone number, and validtm the time (Unix seconds) until which the code is
     * valid; 0 or less means no limit.
     */
    public static boolean checkVCode(String newcode, String input, String phone, int validtm) {
        if (TextUtils.isEmpty(newcode) || TextUtils.isEmpty(input)) {
            return false;
        }
        if (validtm > 0 && System.currentTimeMillis() / 1000 > validtm) {
            return false;
        }
        return newcode.equalsIgnoreCase(MD5Util.md5(input + phone));
    }
}

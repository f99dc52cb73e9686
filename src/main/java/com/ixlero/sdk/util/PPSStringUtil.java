/*
 * Validates user-entered strings with regular expressions (email, 11-digit phone number,
 * alphanumeric password) and shows centered short toasts; verificationUserInfo pairs an emptiness
 * check with a toast whose text is found by resource name through PPSResourcesUtil.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 字符串验证
 */
public class PPSStringUtil {

    /**
     * Each carrier pattern needs a leading 1, a two-digit prefix from its own set and exactly
     * eight more digits, 11 characters in all; for example 13812345678 matches this one through
     * the 38 prefix.
     */
    public static String cmcc = "^1(3[4-9]|5[012789]|8[78])\\d{8}$"; // 移动

    public static String cucc = "^1(3[0-2]|5[56]|8[56])\\d{8}$"; // 联通

    public static String cnc = "^1([35]3|8[09])\\d{8}$"; // 电信

    public static boolean isEmail(String email) {
        if (!TextUtils.isEmpty(email) && email.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            return true;
        }
        return false;
    }

    /**
     * 号码类型: 1移动用户, 2联通用户, 3电信用户, 4未知运营商用户, 5不是手机号, 6手机位数不等于11
     *
     * @param mobileNumber
     * @return 类型为1到4时为true
     */
    public static boolean isMobileNumber(String mobileNumber) {
        int phoneType;
        // mobileNumber must not be null, since length() is called on it directly. Because types 1
        // to 4 all return true, any 11-digit string with a non-zero digit passes: 12345678901
        // falls through to type 4 and returns true, while 00000000000 is type 5 and returns false.
        if (mobileNumber.length() == 11) {
            if (mobileNumber.matches(cmcc)) {
                phoneType = 1;
            } else if (mobileNumber.matches(cucc)) {
                phoneType = 2;
            } else if (mobileNumber.matches(cnc)) {
                phoneType = 3;
            } else if (mobileNumber.matches("^[0-9]*[1-9][0-9]*$")) {
                phoneType = 4;
            } else {
                phoneType = 5;
            }
        } else {
            phoneType = 6;
        }
        return phoneType != 5 && phoneType != 6;
    }

    public static boolean isValidPassword(String password) {
        // Accepts only 6 to 16 ASCII letters or digits, so a 5-character or punctuated password
        // fails.
        if (!TextUtils.isEmpty(password) && password.matches("^[0-9a-zA-Z]{6,16}$")) {
            return true;
        }
        return false;
    }

    public static void showToast(Context context, String str) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean verificationUserInfo(Context context, String userid, String password) {
        // The user id is checked before the password, so when both are empty only the
        // missing-user-id toast is shown.
        if (TextUtils.isEmpty(userid)) {
            showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nouserid"));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nopassword"));
            return false;
        }
        return true;
    }

}

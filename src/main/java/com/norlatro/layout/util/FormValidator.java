/*
 * Static helpers that check user-entered strings (phone, email, username, password, verification
 * code and order fields), mask phone numbers and emails for display, report network availability
 * and keep spaces out of an EditText. The check methods return either a boolean or an error
 * message where null means the value passed. checkOrderInfo differs and returns an empty string on
 * success.
 */
package com.norlatro.layout.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.EditText;

import com.norlatro.layout.bean.PayOrderInfo;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormValidator {
    public static  boolean isPhoneNumber(String phoneStr) {
        if (TextUtils.isEmpty(phoneStr)) {
            return false;
        } else if (Pattern.matches("\\d{11}", phoneStr)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmail(String email) {
        if(TextUtils.isEmpty(email)){
            return false;
        }

        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 隐藏手机号中间部分
     * @param accountStr 手机号
     * @return
     */
    public static String maskPhoneNumber(String accountStr) {
        // Strings shorter than 8 are returned as they are; longer ones keep the first three and
        // last four characters, so "12345678901" becomes "123****8901". A null argument throws.
        String displayPhoneNumber = accountStr;
        if (accountStr.length() < 8) {
            return displayPhoneNumber;
        } else {
            displayPhoneNumber = accountStr.substring(0, 3) + "****" + accountStr.substring(accountStr.length() - 4, accountStr.length());
            return displayPhoneNumber;
        }
    }

    /**
     * 检测账号是否合法
     * @param usernameStr 账号
     * @return 返回错误信息 若果成功 则返回null
     */
    public static String checkUsername(String usernameStr) {
        // Returns null on success, otherwise error text: "abc12" is too short and "abc_123"
        // contains an underscore, so both get the format message.
        String formatIllegalStr = "(MixSDK)账号为字母开头的6-20位字母、数字或组合";
        if (TextUtils.isEmpty(usernameStr)) {
            return "(MixSDK)请输入账号";
        } else if (usernameStr.length() >= 6 && usernameStr.length() <= 20) {
            if (!usernameStr.matches("^[a-z0-9A-Z]+$")) {
                return formatIllegalStr;
            } else {
                return null;
            }
        } else {
            return formatIllegalStr;
        }
    }

    /**
     * 检测密码是否合法
     * @param passwordStr 密码
     * @return 返回错误信息 若果成功 则返回null
     */
    public static String checkPassword(String passwordStr) {
        // Only the length of 6 to 20 is checked, and any characters are allowed.
        String formatIllegalStr = "(MixSDK)密码为6-20位字母、数字、字符或组合";
        if (TextUtils.isEmpty(passwordStr)) {
            return "(MixSDK)请输入密码";
        } else if (passwordStr.length() <= 20 && passwordStr.length() >= 6) {
            return null;
        } else {
            return formatIllegalStr;
        }

    }

    /**
     * 检测验证码是否合法
     * @param verifyCodeStr
     * @return
     */
    public static String checkVerifyCode(String verifyCodeStr) {
        // Only emptiness is checked, so any non-empty text passes and null is returned.
        if (TextUtils.isEmpty(verifyCodeStr)) {
            return "(MixSDK)请输入验证码";
        } else {
            return null;
        }
    }


    /**
     * 检测字符串是否非空 且不全是空格
     *
     * @param value
     * @return
     */
    public static  boolean isNonBlank(String value) {
        // Only ordinary spaces are removed before the second check, so a value made of tabs or
        // newlines still counts as non-blank. "   " returns false and " a " returns true.
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        if (TextUtils.isEmpty(value.replace(" ", ""))) {
            return false;
        }

        return true;
    }
    /**
     * 检测字符串是否非空 且不全是空格
     * @param value
     * @return
     */
    public static boolean isTrimmedNonEmpty(String value) {

        // Gives the same result as isNonBlank in a single expression.
        return !(TextUtils.isEmpty(value) || TextUtils.isEmpty(value.replace(" ", "")));
    }

    public static String maskEmail(String email) {
        if (email != null) {
            String[] strs = email.split("@");
            if (strs[0].length() > 2) {
                String stars = "";
                for (int i = 0; i < strs[0].length() - 2; i++) {
                    stars += "*";
                }
                return strs[0].substring(0, 1) + stars + strs[0].substring(strs[0].length() - 1, strs[0].length()) + "@" + strs[1];
            }
        }
        return email;
    }


    /**
     * 函数功能说明: 判断网络是否可用
     * 参数类型:Context
     * 返回值：true 可用
     *        false 不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true when an active network exists and reports itself available. If no
        // ConnectivityManager is returned, the method reports true.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        } else
            return true;
    }
    /**
     *  @return 返回错误信息 若果成功 则返回空字符串
     */
    public static String checkOrderInfo(PayOrderInfo args) {
        // Checks the fields in a fixed order and reports only the first failure, so an empty
        // string means every check passed.
        String errMsg = "";
        if (TextUtils.isEmpty(args.getUserName())) {
            errMsg = "(MixSDK)用户名不得为空";
        } else if (args.getAmount() < 1.0
                || new BigDecimal("" + args.getAmount()).intValue() != args.getAmount()) {
            // The amount must be at least 1 and whole: intValue truncates the BigDecimal made from
            // its text, so 6.0 passes while 6.5 becomes 6, differs from the amount and fails.
            errMsg = "(MixSDK)支付金额必须是大于1的整数";
        } else if (TextUtils.isEmpty(args.getOrder())) {
            errMsg = "(MixSDK)订单号不得为空";
        } else if (TextUtils.isEmpty(args.getPlayerName())) {
            errMsg = "(MixSDK)角色名称不得为空";
        } else if (TextUtils.isEmpty(args.getPlayerId())) {
            errMsg = "(MixSDK)角色id不得为空";
        } else if (TextUtils.isEmpty(args.getProductName())) {
            errMsg = "(MixSDK)商品名称不得为空";
        } else if (TextUtils.isEmpty(args.getServerNum())) {
            errMsg = "(MixSDK)游戏区服信息不得为空";
        }
        else if(TextUtils.isEmpty(args.getExtra())){
            errMsg = "(MixSDK)扩展信息不得为空";
        }
        else if (DateUtils.countChars(args.getExtra()) > 500){
            errMsg = "(MixSDK)扩展信息长度不得大于500";
        }
        return errMsg;
    }

    /**
     * 输入框禁止输入空格
     * @param inputText
     */
    public static void setNoSpaceFilter(final EditText inputText) {
        // Returning null keeps the inserted text as typed, and otherwise every space is dropped.
        // Pasting "a b c" inserts "abc", and typing a single space inserts nothing.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = source + "";
                String filtered = str.replaceAll(" ", "");
                if (str.equals(" "))
                    filtered = "";
                else if (!str.contains(" "))
                    filtered = null;
                return filtered;
            }

        };
        // setFilters replaces any filters already on the EditText, such as a length limit.
        inputText.setFilters(new InputFilter[] { filter });

    }

    private static final SparseArray<String> provinceNames = new SparseArray<>();

    static {
        provinceNames.put(11, "北京");
        provinceNames.put(12, "天津");
        provinceNames.put(13, "河北");
        provinceNames.put(14, "山西");
        provinceNames.put(15, "内蒙古");
        provinceNames.put(21, "辽宁");
        provinceNames.put(22, "吉林");
        provinceNames.put(23, "黑龙江");
        provinceNames.put(31, "上海");
        provinceNames.put(32, "江苏");
        provinceNames.put(33, "浙江");
        provinceNames.put(34, "安徽");
        provinceNames.put(35, "福建");
        provinceNames.put(36, "江西");
        provinceNames.put(37, "山东");
        provinceNames.put(41, "河南");
        provinceNames.put(42, "湖北");
        provinceNames.put(43, "湖南");
        provinceNames.put(44, "广东");
        provinceNames.put(45, "广西");
        provinceNames.put(46, "海南");
        provinceNames.put(50, "重庆");
        provinceNames.put(51, "四川");
        provinceNames.put(52, "贵州");
        provinceNames.put(53, "云南");
        provinceNames.put(54, "西藏");
        provinceNames.put(61, "陕西");
        provinceNames.put(62, "甘肃");
        provinceNames.put(63, "青海");
        provinceNames.put(64, "新疆");
        provinceNames.put(71, "台湾");
        provinceNames.put(81, "香港");
        provinceNames.put(82, "澳门");
        provinceNames.put(91, "外国");
    }

    static final int[] idCheckCodes = new int[] {
            '1',
            '0',
            'X',
            '9',
            '8',
            '7',
            '6',
            '5',
            '4',
            '3',
            '2'
    };
    static final int[] idWeights = new int[] {
            7,
            9,
            10,
            5,
            8,
            4,
            2,
            1,
            6,
            3,
            7,
            9,
            10,
            5,
            8,
            4,
            2
    };
}

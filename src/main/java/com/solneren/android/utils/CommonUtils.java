/*
 * Static helpers that pull the text out of one HTML anchor, describe how long ago a date was, test
 * for an all-digit string, and show a single progress dialog. The dialog methods share the static
 * sProgressDialog, so ShowProgressDialog first cancels any dialog that is still showing.
 */
package com.solneren.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用方法类
 * <br>
 */
public class CommonUtils {

    /**
     * 从链接中提取出文本
     *
     * @param str
     * @return
     */
    public static String ExtraceTextFromLink(String str) {
        // matches() needs the whole string to be one anchor. For example, "<a href='x'>Hi</a>"
        // yields "Hi", and any other shape returns null.
        Pattern pattern = Pattern.compile("<a.*>(.*)</a>");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    /**
     * 距离现在的时间
     *
     * @param date
     * @return
     */
    public static String CheckTimeFromNow(Date date) {

        Date nowDate = Calendar.getInstance().getTime();
        // 时间差(秒)
        int diffSeconds = (int) ((nowDate.getTime() - date.getTime()) / 1000);

        // Example: 150 seconds gives "2分钟前" and 7200 gives "2小时前". From one day on, the result is
        // month-day, such as "3-5".
        if (diffSeconds < 60 * 60) {
            // 小于1小时

            return diffSeconds / 60 + "分钟前";
        } else if (diffSeconds < 60 * 60 * 24) {
            // 小于1天

            return diffSeconds / 60 / 60 + "小时前";
        } else {
            // getMonth() 从0开始
            return (date.getMonth() + 1) + "-" + date.getDate();
        }
    }

    /**
     * 判断字符串是否是整数
     *
     * @return
     */
    public static boolean IsNumeric(String str) {
        // Because * allows zero digits, an empty string also returns true, while signs and decimal
        // points return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    private static ProgressDialog sProgressDialog;

    /**
     * 创建等待框
     *
     * @param context
     */
    public static void ShowProgressDialog(Context context, String message) {
        MissProgressDialog();
        // No title, not indeterminate, cancelable by the user. The dialog is kept so
        // MissProgressDialog can cancel it later.
        sProgressDialog = ProgressDialog.show(context, null, message, false,
                true);
    }

    /**
     * 销毁等待框
     */
    public static void MissProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.cancel();
        }
    }

}

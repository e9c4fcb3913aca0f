/*
 * Formats millisecond times as month or day strings in the device's default time zone.
 */
package com.alrira.niangao.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

    /**
     * 毫秒时间转为"yyyy-MM"
     */
    public static String getYyyyMM(long time) {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date(time));
    }

    /**
     * 今天的"yyyy-MM-dd"
     */
    public static String getNowDateDF() {
        // The current time comes from Utils.getNowTime, the same clock the rest of the app reads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Utils.getNowTime()));
    }
}

/*
 * Schedules a daily alarm from the saved reminder time and text. Each time the alarm fires, it
 * posts a notification that opens the start screen. setClock must be called again whenever
 * clockTime or clockContent changes, because the alarm keeps its first trigger time and repeats it
 * every day. onReceive reads clockContent when the alarm fires, so the notification shows whatever
 * text is stored at that moment.
 */
package com.alrira.niangao.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrira.niangao.R;
import com.alrira.niangao.activity.StartActivity;

import java.util.Calendar;

/**
 * 记账提醒：按ClockActivity保存的clockTime（HH:mm）和clockContent每天提醒一次
 */
public class ClockReceiver extends BroadcastReceiver {

    /**
     * 取消之前的提醒，再按保存的时间和内容重新设置；没有选择或选择“不提醒”时不设置
     */
    public static void setClock(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and target intent give an equal PendingIntent, so the cancel below
        // removes the alarm an earlier call set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ClockReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        String content = (String) SharedPreferencesUtils.getParam(context, "clockContent", "");
        // When nothing is stored, or "不提醒" is chosen, the method returns here and leaves the alarm
        // cancelled.
        if (content.isEmpty() || "不提醒".equals(content)) {
            return;
        }
        // clockTime must have the form "HH:mm"; a value without a colon or with non-digits throws
        // from the array index or parseInt.
        String[] time = ((String) SharedPreferencesUtils.getParam(context, "clockTime", "20:00")).split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //今天的时间已过，从明天开始
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Example: at 21:30 with clockTime 20:00, today's 20:00 has passed, so the first alarm
            // is tomorrow at 20:00; a time exactly equal to now also moves a day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP fires on wall-clock time and wakes the device; INTERVAL_DAY repeats the alarm
        // every 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, StartActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification id 1 is fixed, so a new reminder replaces one still showing; auto-cancel
        // removes it once tapped.
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText((String) SharedPreferencesUtils.getParam(context, "clockContent", ""))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(open)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
}

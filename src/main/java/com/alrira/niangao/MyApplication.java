/*
 * Keeps the application instance and screen width in static fields when the process starts, and
 * re-arms the bookkeeping reminder through ClockReceiver.setClock.
 */
package com.alrira.niangao;

import android.app.Application;

import com.alrira.niangao.util.ClockReceiver;

/**
 * 应用入口：保存屏幕宽度和全局实例，供没有Context的地方使用；设置记账提醒。
 */
public class MyApplication extends Application {
    /**
     * 屏幕宽度（像素），在onCreate中取自显示参数
     */
    public static int SCREEN_WIDTH;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        //每次启动都按保存的设置重新设置记账提醒
        ClockReceiver.setClock(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }
}

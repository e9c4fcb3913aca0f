package com.alrira.niangao;

import android.app.Application;

/**
 * 应用入口：保存屏幕宽度和全局实例，供没有Context的地方使用。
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
    }

    public static MyApplication getInstance() {
        return instance;
    }
}

/*
 * Launch screen that requests the start endpoint once in onCreate, stores the raw response under
 * the "startData" preference, then opens MainActivity and closes itself. The data is saved before
 * MainActivity starts, so screens that read it find the new copy. On network failure only a toast
 * is shown and the screen stays as it is.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Request;

/**
 * 启动页：取启动数据（更新、广告、分享），原样保存给Utils.getStartBean读取，然后进入首页
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        getStartData();
    }

    private void getStartData() {
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.START),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        //保存启动数据，首页的更新、广告和分享都从这里读
                        SharedPreferencesUtils.setParam(StartActivity.this, "startData", response);
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        // finish() takes the launch screen off the back stack, so Back from the
                        // home screen does not return to it.
                        finish();
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(StartActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

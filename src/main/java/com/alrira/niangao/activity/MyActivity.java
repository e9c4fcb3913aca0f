/*
 * Profile screen that shows either the signed-in user's details or a login entry. Each onResume
 * fetches user info and passes the parsed bean, or null on code 1000, to showUser, which switches
 * between the logged-in and logged-out layouts. Login runs in LoginActivity under request code 1.
 * A successful login and a logout both set RESULT_OK. Logging out only clears the saved userToken
 * locally, with no server call.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.bean.UserInfoBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.GlideUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Request;

/**
 * 我的：用户信息、登录/退出登录、记账提醒和存钱星球入口。
 * 登录状态变化时返回RESULT_OK，首页据此刷新
 */
public class MyActivity extends Activity implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView, phoneView, scoreView, signDaysView, useDaysView, saveMoneyView;
    private View infoView, loginView, logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my);
        findViewById(R.id.my_back).setOnClickListener(this);
        iconView = findViewById(R.id.my_icon);
        nameView = findViewById(R.id.my_name);
        phoneView = findViewById(R.id.my_phone);
        scoreView = findViewById(R.id.my_score);
        signDaysView = findViewById(R.id.my_sign_days);
        useDaysView = findViewById(R.id.my_use_days);
        saveMoneyView = findViewById(R.id.my_save_money);
        infoView = findViewById(R.id.my_info);
        loginView = findViewById(R.id.my_login);
        loginView.setOnClickListener(this);
        logoutView = findViewById(R.id.my_logout);
        logoutView.setOnClickListener(this);
        findViewById(R.id.my_clock).setOnClickListener(this);
        findViewById(R.id.my_cqxq).setOnClickListener(this);
    }

    private void getUserInfo() {
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.USER_INFO),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        //UserInfoBean不带code和msg，由RespBean读
                        RespBean respBean = RespBean.fromJSONData(response);
                        // On code 1 the same response text is parsed a second time, into
                        // UserInfoBean.
                        if (respBean.code == 1) {
                            showUser(UserInfoBean.fromJSONData(response));
                        } else {
                            // Code 1000 clears the saved token and shows the logged-out state;
                            // other failure codes leave the views as they were and only show the
                            // message.
                            if (respBean.code == 1000) {
                                SharedPreferencesUtils.setParam(MyActivity.this, "userToken", "");
                                showUser(null);
                            }
                            Toast.makeText(MyActivity.this, respBean.msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(MyActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * @param bean 用户信息，null表示未登录
     */
    private void showUser(UserInfoBean bean) {
        // Info and logout are visible together, and login is visible only when those two are
        // hidden, so exactly one of the two states shows.
        boolean isLogin = bean != null;
        infoView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        logoutView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        loginView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        if (!isLogin) {
            nameView.setText("未登录");
            phoneView.setText("");
            // The logged-out state restores the launcher icon and clears the phone field, so no
            // earlier user's data stays on screen.
            iconView.setImageResource(R.mipmap.ic_launcher);
            return;
        }
        nameView.setText(bean.userName);
        // The avatar is fetched from bean.icon through GlideUtils.
        GlideUtils.loadImage(this, bean.icon, iconView, null);
        phoneView.setText(bean.phoneNum);
        scoreView.setText("积分：" + bean.score);
        signDaysView.setText("签到天数：" + bean.signDays);
        useDaysView.setText("记账天数：" + bean.useDays);
        saveMoneyView.setText("存钱星球已存：￥" + bean.allSaveMoney);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login started from onClick.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //登录成功，通知首页；用户信息在onResume中刷新
            setResult(RESULT_OK, getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //每次回到本页都刷新，存钱星球等页面的改动随之显示
        getUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_back) {
            finish();
        } else if (id == R.id.my_login) {
            // Request code 1 is what onActivityResult checks for.
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        } else if (id == R.id.my_logout) {
            SharedPreferencesUtils.setParam(this, "userToken", "");
            setResult(RESULT_OK, getIntent());
            // Updates the screen at once, without waiting for the next getUserInfo.
            showUser(null);
        } else if (id == R.id.my_clock) {
            startActivity(new Intent(this, ClockActivity.class));
        } else if (id == R.id.my_cqxq) {
            startActivity(new Intent(this, CqxqActivity.class));
        }
    }
}

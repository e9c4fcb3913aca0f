/*
 * Check-in screen that, on every onResume, requests the sign endpoint and shows the returned
 * check-in days, score and three daily tasks, plus one cell per returned day. The task rows open
 * CqxqActivity or AddRecordActivity, or open the share panel. A share that the listener reports as
 * successful is sent to the server through shareOk, and on success the sign data is fetched again
 * so the task states update. Code 1000 from either request clears the saved userToken.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.bean.SignBean;
import com.alrira.niangao.bean.StartBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.alrira.niangao.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;

import okhttp3.Request;

/**
 * 签到：进入页面即签到，显示签到天数、积分、本周每天所得积分和三个每日任务
 */
public class SignActivity extends Activity implements View.OnClickListener {

    private TextView signDaysView, scoreView, cqxqTask, recordTask, inviteTask;
    private LinearLayout weekView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign);
        findViewById(R.id.sign_back).setOnClickListener(this);
        signDaysView = findViewById(R.id.sign_days);
        scoreView = findViewById(R.id.sign_score);
        weekView = findViewById(R.id.sign_week);
        cqxqTask = findViewById(R.id.task_cqxq);
        cqxqTask.setOnClickListener(this);
        recordTask = findViewById(R.id.task_record);
        recordTask.setOnClickListener(this);
        inviteTask = findViewById(R.id.task_invite);
        inviteTask.setOnClickListener(this);
    }

    private void getSignData() {
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.SIGN),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing and drawing sit in one try block, so any exception is only
                        // printed and the parts not yet updated keep their earlier content.
                        try {
                            SignBean signBean = SignBean.fromJSONData(response);
                            // Views are changed only on code 1.
                            if (signBean.code == 1) {
                                signDaysView.setText("已签到" + signBean.signDays + "天");
                                scoreView.setText("积分：" + signBean.score);
                                setTask(cqxqTask, "使用存钱星球", signBean.isUseCqxq);
                                setTask(recordTask, "记一笔账", signBean.isAddRecord);
                                setTask(inviteTask, "邀请好友", signBean.isInvite);
                                //本周7天，每天一格：日期和当天所得积分
                                weekView.removeAllViews();
                                // dayList and scoreList are read by the same index, so scoreList
                                // needs at least as many entries as dayList; a label d with score
                                // 5 produces the text "d\n+5".
                                for (int i = 0; i < signBean.dayList.size(); i++) {
                                    TextView dayView = new TextView(SignActivity.this);
                                    dayView.setGravity(Gravity.CENTER);
                                    dayView.setText(signBean.dayList.get(i) + "\n+" + signBean.scoreList.get(i));
                                    // Width 0 with weight 1 gives every day an equal share of the
                                    // row.
                                    weekView.addView(dayView, new LinearLayout.LayoutParams(0,
                                            ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                                }
                            } else {
                                if (signBean.code == 1000) {
                                    SharedPreferencesUtils.setParam(SignActivity.this, "userToken", "");
                                }
                                Toast.makeText(SignActivity.this, signBean.msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(SignActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds the state to the task name, for example "记一笔账（去完成）" while not done and "记一笔账（已完成）" once
     * done.
     */
    private void setTask(TextView taskView, String name, boolean done) {
        taskView.setText(name + (done ? "（已完成）" : "（去完成）"));
    }

    /**
     * Only onResult leads to a server call; start, error and cancel are logged and nothing else
     * happens.
     */
    private final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i("SignAct", "开始分享");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("SignAct", "分享成功");
            // Every successful share is reported, and a successful report refreshes the task list.
            shareOk();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i("SignAct", "分享失败" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("SignAct", "分享取消");
        }
    };

    /**
     * 同XqActivity：分享启动数据里的链接，token分四段时把第二段（用户id）作为uid带上
     */
    private void shareApp() {
        // The share link, title and description come from the start data that StartActivity
        // stores.
        StartBean startBean = Utils.getStartBean(this);
        String link = startBean.shareData.shareLink;
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        String[] s = userToken.split("_");
        // Any other part count leaves the link bare; a token "a_b_c_d" adds "?uid=b", while an
        // empty token splits into one part and adds nothing.
        if (s.length == 4) {
            link = link + "?uid=" + s[1];
        }
        UMWeb web = new UMWeb(link);
        web.setTitle(startBean.shareData.shareTitle);
        web.setThumb(new UMImage(this, R.mipmap.ic_launcher));
        web.setDescription(startBean.shareData.shareDesc);
        // Opens the share panel limited to the four listed platforms, with results going to
        // umShareListener.
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .setCallback(umShareListener)
                .open();
    }

    private void shareOk() {
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.SHARE_OK),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(SignActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        RespBean bean = RespBean.fromJSONData(response);
                        if (bean.code == 1) {
                            //刷新任务状态
                            getSignData();
                        } else {
                            if (bean.code == 1000) {
                                SharedPreferencesUtils.setParam(SignActivity.this, "userToken", "");
                            }
                            Toast.makeText(SignActivity.this, bean.msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * 每次回到页面都重新取一次，做完任务回来能看到新状态
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        getSignData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sign_back) {
            finish();
        } else if (id == R.id.task_cqxq) {
            startActivity(new Intent(this, CqxqActivity.class));
        } else if (id == R.id.task_record) {
            startActivity(new Intent(this, AddRecordActivity.class));
        } else if (id == R.id.task_invite) {
            shareApp();
        }
    }
}

/*
 * Shows and edits the spending budget for one month, taken from the "month" extra of the starting
 * intent. getPlanData loads the budget and either hides the summary area when the budget is 0 or
 * fills it in, showing an overspend warning instead of the progress circle when spending exceeds
 * the budget. setPlan sends the input text as the new amount, reloads on success and sets
 * RESULT_OK, so the screen that started this one can refresh its own totals.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.PlanBean;
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.alrira.niangao.view.CircleProgressView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Request;

public class PlanActivity extends Activity implements View.OnClickListener {

    private EditText planInput;
    /**
     * The starting intent is kept so that it can be handed back unchanged with setResult after a
     * successful save.
     */
    private Intent intent;
    //预算月份
    private String month;
    //预算bean
    private PlanBean planBean;
    //圆形进度条
    private CircleProgressView circleProgressView;
    private TextView monthLeftTextView, monthPlanTextView, monthExpendTextView, planMonthTextView;
    //底部数据显示布局
    private View bottomView;
    //超支提醒
    private View planOutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan);
        View exitView = findViewById(R.id.plan_exit);
        exitView.setOnClickListener(this);
        View saveView = findViewById(R.id.plan_save);
        saveView.setOnClickListener(this);
        bottomView = findViewById(R.id.bottom);
        planInput = findViewById(R.id.plan_input);
        planMonthTextView = findViewById(R.id.plan_month);
        circleProgressView = findViewById(R.id.circle_progress);
        monthLeftTextView = findViewById(R.id.plan_left);
        monthPlanTextView = findViewById(R.id.plan_money);
        monthExpendTextView = findViewById(R.id.plan_expend);
        planOutView = findViewById(R.id.plan_out);
        /************* 处理接收过来的数据 ****************/
        intent = this.getIntent();
        // Read once here; both requests send it unchanged as the month parameter.
        month = intent.getStringExtra("month");
        getPlanData();
    }

    public void getPlanData() {
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.PLAN + "?month=" + month),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The parsed bean is stored in a field, so the latest server values
                            // stay available after the callback ends.
                            planBean = PlanBean.fromJSONData(response);
                            int code = planBean.code;
                            String msg = planBean.msg;
                            if (code == 1) {
                                // A budget of 0 is treated as no budget: the summary area is
                                // hidden and the input is left empty.
                                if (planBean.monthPlan == 0) {
                                    //没有预算
                                    bottomView.setVisibility(View.GONE);
                                    planInput.setText("");
                                } else {
                                    //有预算
                                    bottomView.setVisibility(View.VISIBLE);
                                    //设置预算
                                    planInput.setText(planBean.monthPlan + "");
                                    //设置本月情况
                                    planMonthTextView.setText(planBean.month);
                                    monthLeftTextView.setText(planBean.monthLeft + "");
                                    monthPlanTextView.setText(planBean.monthPlan + "");
                                    monthExpendTextView.setText(planBean.monthExpend + "");
                                    //处理超支
                                    if (planBean.monthExpend > planBean.monthPlan) {
                                        //超支显示警告
                                        planOutView.setVisibility(View.VISIBLE);
                                        circleProgressView.setVisibility(View.GONE);
                                        // Resetting the hidden circle to 0 stops it from keeping
                                        // an old value if it is shown again later.
                                        circleProgressView.setCurrent(0);
                                    } else {
                                        //未超支显示圆形进度条
                                        if (planBean.percent >= 0) {
                                            planOutView.setVisibility(View.GONE);
                                            circleProgressView.setVisibility(View.VISIBLE);
                                            circleProgressView.setCurrent(planBean.percent);
                                        }
                                    }
                                }
                            } else if (code == 1000) {
                                //未登陆或登录过期
                                SharedPreferencesUtils.setParam(PlanActivity.this, "userToken", "");
                                Toast.makeText(PlanActivity.this, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PlanActivity.this, msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // Parse failures here are only logged, with no toast, so the screen
                            // keeps whatever it showed before.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(PlanActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void setPlan() {
        // The raw input text is sent as the money parameter without checks here; the server's code
        // and msg decide the outcome.
        String planString = planInput.getText().toString();
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this,
                NetConstant.SET_PLAN + "?month=" + month + "&money=" + planString),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            RespBean bean = RespBean.fromJSONData(response);
                            int code = bean.code;
                            String msg = bean.msg;
                            if (code == 1) {
                                Toast.makeText(PlanActivity.this, msg, Toast.LENGTH_LONG).show();
                                // Reloads so the summary and progress circle show the new budget.
                                getPlanData();
                                // The result only reaches the caller when this screen finishes.
                                // MainActivity started it with request code 1, so it reloads its
                                // month totals after a successful save.
                                PlanActivity.this.setResult(RESULT_OK, intent);
                            } else if (code == 1000) {
                                //未登陆或登录过期
                                SharedPreferencesUtils.setParam(PlanActivity.this, "userToken", "");
                                Toast.makeText(PlanActivity.this, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PlanActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(PlanActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.plan_exit) {
            //退出
            finish();
        } else if (id == R.id.plan_save) {
            //保存预算
            Log.i("PlanActivity", "点击保存按钮" + planInput.hasFocus());
            setPlan();
        }
    }
}

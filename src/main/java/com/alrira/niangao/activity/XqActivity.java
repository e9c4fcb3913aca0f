/*
 * Shows one savings plan's days in a grid, lets the user record or clear an amount for a chosen
 * day, shares an invite link, and shows a strategy text for the plan. onCreate reads the plan name
 * from the "xq" intent extra, wires the views, then calls getXqData, which fetches the day list
 * and refills xqBeanList, the list shared with the grid adapter. A grid tap stores the day in
 * xqBean and opens the sign area; submit calls setCqxq, which sends the input with that day's
 * fields and, on success, hides the area and calls getXqData again. In getXqData, setCqxq and
 * shareOk, server code 1000 clears the stored userToken.
 */
package com.alrira.niangao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.adapter.XqAdapter;
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.bean.StartBean;
import com.alrira.niangao.bean.XqBean;
import com.alrira.niangao.bean.XqListBean;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class XqActivity extends Activity implements View.OnClickListener {
    /**
     * Plan name from the "xq" extra; it is the screen title, the query value of both plan
     * requests, part of the strategy dialog title and the switch key in getCQGL.
     */
    private String xq;
    /**
     * Handed to XqAdapter once; it stays the same list object, so getXqData clears and refills it
     * in place and then notifies the adapter.
     */
    private final List<XqBean> xqBeanList = new ArrayList<>();
    private XqAdapter xqAdapter;
    private GridView xqGridView;
    private View signArea;
    private EditText signInput;
    private TextView moneyCount;
    /**
     * Day last tapped in the grid; null until the first item click, and setCqxq reads its date
     * fields, so submit relies on a tap having happened first.
     */
    private XqBean xqBean;
    /**
     * Index sent by the server, used to scroll the grid to that item after each load.
     */
    private int curNum = 0;


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.fullScreen(this);
        setContentView(R.layout.activity_xq);
        Intent intent = getIntent();
        xq = intent.getStringExtra("xq");

        findViewById(R.id.xq_back).setOnClickListener(this);
        TextView title = findViewById(R.id.xq_title);
        title.setText(xq);
        View share = findViewById(R.id.xq_share);
        share.setOnClickListener(this);
        signArea = findViewById(R.id.signArea);
        signArea.setOnClickListener(this);
        signInput = findViewById(R.id.sign_input);
        View signCancel = findViewById(R.id.sign_cancel);
        signCancel.setOnClickListener(this);
        View signSubmit = findViewById(R.id.sign_submit);
        TextView signSubmitText = findViewById(R.id.sign_submit_text);
        signSubmit.setOnClickListener(this);
        signInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("XqAct", "打卡输入框变化");
                // An empty input on a day that is already signed switches the submit button to
                // cancel mode. Any other input keeps the normal sign label. xqBean stays null
                // until a grid item click, also when a recreated screen restores the input.
                if (s.toString().equals("") && xqBean != null && xqBean.isSign) {
                    signSubmitText.setText("取消打卡");
                } else {
                    signSubmitText.setText("打卡");
                }
            }
        });
        xqGridView = findViewById(R.id.xq_gv);
        xqAdapter = new XqAdapter(xqBeanList);
        xqGridView.setAdapter(xqAdapter);
        // A stored amount of 0 shows as an empty input, 25 as "25"; setting the text fires the
        // watcher, so the submit label matches the tapped day before the area is shown.
        xqGridView.setOnItemClickListener((parent, view, position, id) -> {
            Log.i("XqAct", "点击" + xqBeanList.get(position).dateDesc);
            xqBean = xqBeanList.get(position);
            if (xqBean.money == 0) {
                signInput.setText("");
            } else {
                signInput.setText(xqBean.money + "");
            }
            signArea.setVisibility(View.VISIBLE);
        });

        moneyCount = findViewById(R.id.money_count);
        View cqgl = findViewById(R.id.xq_cqgl);
        cqgl.setOnClickListener(this);
        getXqData();
    }

    /**
     * Hides the soft keyboard via signInput's window token; does nothing if the input service is
     * unavailable.
     */
    public void closeKeyBoard() {
        InputMethodManager mInputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager == null) {
            return;
        }
        mInputMethodManager.hideSoftInputFromWindow(signInput.getWindowToken(),
                0); //强制隐藏键盘
    }
    /**
     * 全屏模式
     **/
    private void fullScreen(Activity activity) {
        // From API 21 the content is laid out under a transparent status bar; on API 19 and 20 the
        // translucent status flag is used; below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    public void getXqData() {
        // The plan name is appended to the list endpoint as given, then ApiUtils adds its common
        // start parameters.
        String url = NetConstant.CQXQ_LIST + "?xq=" + xq;
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(XqActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Parse or field errors land in the catch below and are only printed, leaving
                    // the grid as it was.
                    XqListBean listBean = XqListBean.fromJSONData(response);
                    int code = listBean.code;
                    String msg = listBean.msg;
                    // Code 1 replaces the whole list, updates the total and scrolls to curNum; any
                    // other code shows the server message, and 1000 also clears the token first.
                    if (code == 1) {
                        moneyCount.setText("合计：￥" + listBean.moneyCount);
                        xqBeanList.clear();
                        xqBeanList.addAll(listBean.xqBeanList);
                        xqAdapter.notifyDataSetChanged();
                        curNum = listBean.curNum;
                        xqGridView.setSelection(curNum);
                    } else {
                        if (code == 1000) {
                            SharedPreferencesUtils.setParam(XqActivity.this, "userToken", "");
                        }
                        Toast.makeText(XqActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setCqxq() {
        // The raw input is sent as is; an empty string on an already signed day is the case the
        // watcher labels as cancel.
        String money = signInput.getText().toString();
        // Sends the tapped day's date and dateDesc with the amount to the set endpoint, again with
        // the start parameters added.
        String url = NetConstant.SET_CQXQ + "?xq=" + xq + "&date=" + xqBean.date + "&dateDesc=" + xqBean.dateDesc + "&money=" + money;
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(XqActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    XqListBean resp = XqListBean.fromJSONData(response);
                    int code = resp.code;
                    String msg = resp.msg;
                    // On success the area closes, the keyboard hides and the list is fetched again
                    // so the grid and total show the server's values.
                    if (code == 1) {
                        signArea.setVisibility(View.GONE);
                        closeKeyBoard(); //强制隐藏键盘
                        getXqData();
                    } else {
                        if (code == 1000) {
                            SharedPreferencesUtils.setParam(XqActivity.this, "userToken", "");
                        }
                    }
                    // Unlike getXqData, the server message is shown for success and failure alike.
                    Toast.makeText(XqActivity.this, msg, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Only a completed share reports back to the server through shareOk; start, error and cancel
     * are just logged.
     */
    private final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i("SignAct", "开始分享");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareOk();
            Log.i("SignAct", "分享成功");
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
     * Builds a web share card from the start data's link, title and description, with the launcher
     * icon as thumbnail.
     */
    private void shareApp() {
        UMImage thumb = new UMImage(this, R.mipmap.ic_launcher);
        StartBean startBean = Utils.getStartBean(this);
        String link = startBean.shareData.shareLink;
        // The uid is taken only from a token that splits on "_" into exactly four parts, using the
        // second; e.g. "a_42_b_c" gives "42" and the link gets "?uid=42", while an empty token or
        // any other part count shares the bare link.
        String uid = "";
        String userToken = (String) SharedPreferencesUtils.getParam(this, "userToken", "");
        if (!TextUtils.isEmpty(userToken)) {
            String[] s = {};
            if (userToken != null) {
                s = userToken.split("_");
            }
            if (s.length == 4) {
                uid = s[1];
            }
        }
        if (!TextUtils.isEmpty(uid)) {
            link = link + "?uid=" + uid;
        }
        String title = startBean.shareData.shareTitle;
        String desc = startBean.shareData.shareDesc;
        UMWeb web = new UMWeb(link);
        web.setTitle(title);//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription(desc);//描述
        // The share panel offers four platforms, and its result goes to umShareListener.
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Reports a finished share to the server; no message is shown on success, any other code shows
     * the server message, and 1000 also clears the token.
     */
    private void shareOk() {
        String url = NetConstant.SHARE_OK;
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, url), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(XqActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    RespBean bean = RespBean.fromJSONData(response);
                    if (bean.code == 1000) {
                        SharedPreferencesUtils.setParam(XqActivity.this, "userToken", "");
                    }
                    if (bean.code != 1) {
                        Toast.makeText(XqActivity.this, bean.msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showCQGL() {
        // Inflated without a parent because the dialog becomes the view's container.
        @SuppressLint("InflateParams") View cqglDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cqgl, null);
        TextView cqglDialogTitle = cqglDialogView.findViewById(R.id.dialog_title);
        TextView cqglDialogDesc = cqglDialogView.findViewById(R.id.dialog_desc);
        TextView cqglDialogYes = cqglDialogView.findViewById(R.id.dialog_yes);
        cqglDialogTitle.setText(xq + "存钱攻略");
        cqglDialogDesc.setText(getCQGL());
        // show() both creates and displays the dialog; the returned dialog is captured so the
        // confirm button can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        builder.setView(cqglDialogView);
        Dialog dialog = builder.show();
        cqglDialogYes.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Returns fixed strategy text for the four plan names matched below; any other name gets the
     * fallback text at the end.
     */
    private String getCQGL() {
        switch (xq) {
            case "365星球":
                return "第一天存1元，第二天存2元，第三天存3元，以此类推。一年下来就可以存到66795元。";
            case "12星球":
                return "每个月将工资的30%-40%以定期一年的方式存入银行。一年之后就能拥有12份一年期的定义存款，如需使用就支取，如果不需要用就继续追存。";
            case "333星球":
                return "将每个月收入的1/3存入银行，再安排剩下的2/3用于日常开销或者投资理财。";
            case "52星球":
                return "第一周存入10元，第二周存20元，第三周存30元，以此类推。一年下来就能存下13780元。";
        }
        return "每个月30天，第一天存n元（n>30），第二天存n-1元，第三天存n-2元，以此类推。";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls are paired across onResume and onPause so each visible
        // period is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dispatches by view id; signArea is registered as a listener but has no branch, so a tap
        // on it does nothing, and because it is clickable the tap does not reach views behind it.
        int id = v.getId();
        if (id == R.id.xq_back) {
            finish();
        } else if (id == R.id.xq_share) {
            Log.i("XqAct", "分享");
            shareApp();
        } else if (id == R.id.sign_cancel) {
            // Cancel only hides the area and keyboard; nothing is sent and xqBean keeps the last
            // tapped day.
            signArea.setVisibility(View.GONE);
            closeKeyBoard();
        } else if (id == R.id.sign_submit) {
            Log.i("XqAct", "打卡");
            setCqxq();
        }  else if (id == R.id.xq_cqgl) {
            Log.i("XqAct", "存钱攻略");
            showCQGL();
        }
    }
}

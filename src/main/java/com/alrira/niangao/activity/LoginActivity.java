/*
 * Runs the sign-in screen: phone-and-password login and platform login through the Umeng share
 * SDK, each ending by saving the returned token under "userToken" in shared preferences and
 * finishing with RESULT_OK. All clicks go through onClick, which lets either kind of login start
 * only while the agreement checkbox is ticked. Phone login encrypts both inputs and posts them to
 * USER_LOGIN. Platform login first fetches the user profile through authListener, reshapes it into
 * a JSON payload and posts it to OTHER_LOGIN through otherLogin(String). Register and
 * reset-password screens are started with request code 1, and their success also closes this
 * screen.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.LoginBean;
import com.alrira.niangao.util.AesUtil;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText phoneInput, pwdInput;
    private CheckBox agreeView;
    /**
     * Overwritten by each response callback just before the same callback reads them, so they hold
     * only the values of the latest login response.
     */
    private String respMsg, token;
    private int respCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView; Android throws if a window feature is
        // requested after content is set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_exit).setOnClickListener(this);
        phoneInput = findViewById(R.id.phone_input);
        pwdInput = findViewById(R.id.password_input);
        findViewById(R.id.login_reg).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        agreeView = findViewById(R.id.login_agree);
        agreeView.setOnClickListener(this);
        findViewById(R.id.login_xieyi).setOnClickListener(this);
        findViewById(R.id.login_yinsi).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
    }

    //普通登录
    private void login() {
        String phone = phoneInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        // Only the length is checked, not whether the characters are digits: "1380013800" (10
        // chars) is rejected, while any 11 characters pass.
        if (phone.length() != 11) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
        } else {
            // Both fields are encrypted with the same key before leaving the device.
            String enPhone = AesUtil.encrypt(phone, "YOUR_16_CHAR_KEY");
            String enPwd = AesUtil.encrypt(pwd, "YOUR_16_CHAR_KEY");
            Map argsMap = new HashMap();
            argsMap.put("enPhoneNum", enPhone);
            argsMap.put("enPwd", enPwd);
            // The raw Map is wrapped by JSONObject, which turns the two entries into one JSON
            // object string.
            JSONObject dataObj = new JSONObject(argsMap);
            String postData = dataObj.toString();
            // The literal "\\n" is the two characters backslash and n, so this strips the escape
            // JSONObject writes for any line break inside the encrypted values, not real newlines.
            postData = postData.replace("\\n", "");
            Map<String, String> params = new HashMap<String, String>();
            // The server receives a single form field, "postData", whose value is the whole JSON
            // string.
            params.put("postData", postData);
            OkHttpClientManager.StringCallback mCallback = new OkHttpClientManager.StringCallback() {
                @Override
                public void onResponse(String strResult) {
                    try {
                        LoginBean bean = LoginBean.fromJSONData(strResult);
                        respCode = bean.code;
                        respMsg = bean.msg;
                        token = bean.token;
                        // Code 1 is the only success value; any other code shows the server's own
                        // msg text and leaves the screen open.
                        if (respCode == 1) {
                            // 登录成功
                            SharedPreferencesUtils.setParam(LoginActivity.this, "userToken", token);
                            // The result goes back on the intent that started this activity, so
                            // the caller learns of the login through its own onActivityResult.
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            // 登录失败，提示错误信息
                            Toast.makeText(LoginActivity.this, respMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A parse failure or any exception thrown while storing the token ends
                        // here and shows the same generic toast as a network failure.
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Called for transport-level failures, so no respCode is set.
                    Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }
            };
            String url = NetConstant.USER_LOGIN;
            // The endpoint URL is passed through ApiUtils.addStartParams before the asynchronous
            // POST; the callback above handles the reply.
            OkHttpClientManager.postAsyn(ApiUtils.addStartParams(LoginActivity.this, url), mCallback, params);
        }

    }

    /**
     * Sends the platform profile JSON built by authListener and handles the reply exactly as
     * login() does: code 1 stores the token and finishes with RESULT_OK, anything else shows msg.
     */
    private void otherLogin(String postData) {
        OkHttpClientManager.StringCallback mCallback = new OkHttpClientManager.StringCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    LoginBean bean = LoginBean.fromJSONData(strResult);
                    respCode = bean.code;
                    respMsg = bean.msg;
                    token = bean.token;
                    if (respCode == 1) {
                        //成功，保存token并返回到app页面
                        SharedPreferencesUtils.setParam(LoginActivity.this, "userToken", token);
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // 登录失败，提示错误信息
                        Toast.makeText(LoginActivity.this, respMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(LoginActivity.this, "获取失败", Toast.LENGTH_LONG).show();
            }
        };
        String url = NetConstant.OTHER_LOGIN;
        Map<String, String> params = new HashMap<String, String>();
        params.put("postData", postData);
        OkHttpClientManager.postAsyn(ApiUtils.addStartParams(LoginActivity.this, url), mCallback, params);
    }

    /**
     * Asks the SDK for the user's profile on the chosen platform; the outcome arrives
     * asynchronously in authListener, not as a return value.
     */
    private void otherLogin(SHARE_MEDIA type) {
        UMShareAPI.get(this).getPlatformInfo(this, type, authListener);
    }

    /**
     * Turns the SDK callbacks into a login request: only onComplete continues the flow, while
     * onStart, onError and onCancel just log and leave the screen as it is.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.i("login", "===>onStart");
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.i("login", "===>成功了" + data.keySet());

            Iterator<String> entries = data.keySet().iterator();
            String name;
            String value;
            // Every field starts as an empty string, so any key the platform does not return is
            // still sent, as "".
            String originalUid = "";
            String openid = "";
            String unionid = "";
            String type = "";
            String uid = "";
            String userName = "";
            String sex = "";
            String icon = "";


            // Only WEIXIN and QQ get a type; for any other platform type stays "".
            switch (platform) {
                case WEIXIN:
                    type = "weixin";
                    break;
                case QQ:
                    type = "qq";
                    break;
                default:
                    break;
            }
            while (entries.hasNext()) {
                name = entries.next();
                value = data.get(name);
                // uid is prefixed with the platform name, while originalUid keeps the value as
                // received.
                if (name.equals("uid")) {
                    switch (platform) {
                        case QQ:
                            uid = "qq-" + value;
                            originalUid = value;
                            break;
                        case WEIXIN:
                            originalUid = value;
                            // For WEIXIN, dashes and underscores are removed before prefixing:
                            // "ab-c_d" gives uid "weixin-abcd" and originalUid "ab-c_d".
                            value = value.replace("-", "");
                            value = value.replace("_", "");
                            uid = "weixin-" + value;
                            break;
                        default:
                            // Other platforms record only originalUid; uid stays "".
                            originalUid = value;
                            break;
                    }

                }
                if (name.equals("openid")) {
                    openid = value;
                }
                if (name.equals("unionid")) {
                    unionid = value;
                }
                if (name.equals("name")) {
                    userName = value;
                }
                if (name.equals("gender")) {
                    // Gender text is mapped to a code: "男" gives "1", "女" gives "2", and any other
                    // text gives "0".
                    switch (value) {
                        case "男":
                            sex = "1";
                            break;
                        case "女":
                            sex = "2";
                            break;
                        default:
                            sex = "0";
                            break;
                    }

                }
                if (name.equals("iconurl")) {
                    icon = value;
                }

                // Prints each profile key name to standard output, not its value.
                System.out.println(name + "\n");
            }
            Map tempMap = new HashMap();
            tempMap.put("originalUid", originalUid);
            tempMap.put("openid", openid);
            tempMap.put("unionid", unionid);
            tempMap.put("type", type);
            tempMap.put("uid", uid);
            tempMap.put("userName", userName);
            tempMap.put("sex", sex);
            tempMap.put("icon", icon);
            // Unlike phone login, the profile values are sent unencrypted and without the escape
            // stripping.
            JSONObject dataObj = new JSONObject(tempMap);
            String postData = dataObj.toString();
            otherLogin(postData);

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Errors are only logged; no toast is shown, so the user stays on this screen.
            Log.i("login", "===>登录失败" + throwable.getMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.i("login", "===>取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the SDK can receive results of the platform authorization activities it
        // launched; without it, authListener may never be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from both the register and the reset-password screen; either one
        // returning RESULT_OK counts as signed in and is passed on to this screen's caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: onResume starts the "Login" page and onPause ends it.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Login");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("Login");
    }

    /**
     * Shows a page in a WebView inside a dialog that has a single confirm button; it is opened
     * from both the agreement link and the privacy link.
     */
    private void showYinShiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        // With cancel disabled, back presses and outside touches do not close it; only the confirm
        // button does.
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi, null);
        WebView webView = view.findViewById(R.id.wv_yinshi);
        webView.loadUrl("http://app.example/privacy.html");
        TextView yesView = view.findViewById(R.id.dialog_yes);
        TextView noView = view.findViewById(R.id.dialog_no);
        // The layout's second button is hidden, so confirming is the only choice.
        noView.setVisibility(View.GONE);
        yesView.setText("我知道了");
        yesView.setTextColor(ContextCompat.getColor(this, R.color.yesColor));
        builder.setView(view);
        // show() creates and displays the dialog and returns it; the lambda below captures this
        // reference to dismiss it.
        Dialog dialog = builder.show();
        yesView.setOnClickListener((View v) -> {
            dialog.dismiss();
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids with no branch, such as the checkbox's own, do
        // nothing here.
        int vid = view.getId();
        if (vid == R.id.login_exit) {
            finish();
        } else if (vid == R.id.login_reg) {
            Log.i("LoginAct", "注册");
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("title", "注册后更新精彩");
            // Request code 1 ties the result to the check in onActivityResult.
            startActivityForResult(intent, 1);
        } else if (vid == R.id.login_forget) {
            Log.i("LoginAct", "忘记密码");
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("title", "重置密码");
            startActivityForResult(intent, 1);
        } else if (vid == R.id.login_button) {
            Log.i("LoginAct", "登录");
            // Login only proceeds while the agreement box is ticked; otherwise a short toast asks
            // the user to agree first.
            if (agreeView.isChecked()) {
                Log.i("LoginAct", "已经同意协议");
                login();
            } else {
                Log.i("LoginAct", "没有同意协议");
                Toast.makeText(LoginActivity.this, "请先阅读并同意用户协议和隐私政策后再登录", Toast.LENGTH_SHORT).show();
            }
        } else if (vid == R.id.login_xieyi) {
            Log.i("LoginAct", "用户协议");
            showYinShiDialog();
        } else if (vid == R.id.login_yinsi) {
            Log.i("LoginAct", "隐私政策");
            showYinShiDialog();
        } else if (vid == R.id.login_weixin) {
            Log.i("LoginAct", "微信登录");
            // Same agreement gate as phone login, applied before starting the SDK profile request.
            if (agreeView.isChecked()) {
                Log.i("LoginAct", "已经同意协议");
                otherLogin(SHARE_MEDIA.WEIXIN);
            } else {
                Log.i("LoginAct", "没有同意协议");
                Toast.makeText(LoginActivity.this, "请先阅读并同意用户协议和隐私政策后再登录", Toast.LENGTH_SHORT).show();
            }
        } else if (vid == R.id.login_qq) {
            Log.i("LoginAct", "QQ登录");
            if (agreeView.isChecked()) {
                Log.i("LoginAct", "已经同意协议");
                otherLogin(SHARE_MEDIA.QQ);
            } else {
                Log.i("LoginAct", "没有同意协议");
                Toast.makeText(LoginActivity.this, "请先阅读并同意用户协议和隐私政策后再登录", Toast.LENGTH_SHORT).show();
            }
        }
    }

}

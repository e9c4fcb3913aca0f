/*
 * Phone-number registration screen: the user asks for a verification code, submits the phone and
 * code, then sets a password on a panel in the same layout. Requesting a code and submitting both
 * require the agreement checkbox to be ticked. The phone and password are encrypted with AesUtil
 * before sending, and the register and set-password requests send a JSON object as a single
 * "postData" form field. A successful registration stores the returned token, reveals the password
 * panel and sets RESULT_OK. A successful password save finishes the activity.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.LoginBean;
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.util.AesUtil;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * All clickable views share this listener; onClick picks the action by view id.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageView deleteCode;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView getCodeView;
	// 验证码重发倒计时（秒）
	private int verifyCodeCountdown = 60;
	/**
	 * Runs the resend countdown ticks; onDestroy clears every pending callback on it.
	 */
	protected Handler taskHandler = new Handler();
	// 间隔时间（ms）
	private static final int DELAY_MILLIS = 1000;
	/**
	 * Code and message of the latest server reply; each of the three response callbacks overwrites
	 * them and reads them back at once.
	 */
	private int respCode;
	private String respMsg;
	private CheckBox agreeView;
	/**
	 * Password panel, made visible only after registration returns code 1.
	 */
	private View setPwdView;
	private EditText pwdInput;
	private EditText pwd1Input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		findViewById(R.id.reg_exit).setOnClickListener(this);
		TextView titleView = findViewById(R.id.reg_title);
		titleView.setText(title);

		deleteCode = findViewById(R.id.delete_code);
		deleteCode.setOnClickListener(this);
		phoneInput = findViewById(R.id.phone_input);
		codeInput = findViewById(R.id.code_input);
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon appears only while the code field has text.
				if (s.length() < 1) {
					deleteCode.setVisibility(View.GONE);
				} else {
					deleteCode.setVisibility(View.VISIBLE);
				}
			}
		});

		getCodeView = findViewById(R.id.get_code);
		getCodeView.setOnClickListener(this);

		findViewById(R.id.next_step).setOnClickListener(this);
		agreeView = findViewById(R.id.reg_agree);
		agreeView.setOnClickListener(this);

		TextView xieyiView = findViewById(R.id.reg_xieyi);
		xieyiView.setOnClickListener(this);
		TextView yinsiView = findViewById(R.id.reg_yinsi);
		yinsiView.setOnClickListener(this);

		// The password inputs and their buttons live in this same layout, so no second screen is
		// opened after registration.
		setPwdView = findViewById(R.id.set_pwd);
		findViewById(R.id.set_pwd_exit).setOnClickListener(this);
		pwdInput = findViewById(R.id.pwd_input);
		pwd1Input = findViewById(R.id.pwd1_input);
		RelativeLayout pwdSetBtn = findViewById(R.id.set_pwd_button);
		pwdSetBtn.setOnClickListener(this);

	}

	/**
	 * 获取验证码
	 */
	public void getCode() {
		String phone = phoneInput.getText().toString();
		// Only the length is checked: exactly 11 characters.
		if (phone.length() != 11) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_LONG).show();
			return;
		} else {
			String encPhone = AesUtil.encrypt(phone, "YOUR_AES_KEY_16B");
			// Uri.encode escapes the encrypted phone so it can be sent as a query value.
			OkHttpClientManager.getAsyn(ApiUtils.addStartParams(RegisterActivity.this, NetConstant.GET_CODE
					+ "?enPhoneNum="
					+ Uri.encode(encPhone)), new OkHttpClientManager.StringCallback() {
				@Override
				public void onResponse(String response) {
					try {
						RespBean respBean = RespBean.fromJSONData(response);
						respCode = respBean.code;
						respMsg = respBean.msg;
						// Code 1 means the code was sent and starts the resend countdown; any
						// other code only shows the server message.
						if (respCode == 1) {
							showVerifySuccess();
						} else {

							Toast.makeText(RegisterActivity.this, respMsg, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Request request, IOException e) {
					Toast.makeText(RegisterActivity.this, "获取失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * 验证码获取成功时调用此逻辑
	 */
	public void showVerifySuccess() {
		// Worked timing: the first tick, 1 s later, shows "(60s)" and leaves 59. The tick at 60 s
		// shows "(1s)" and leaves 0. The tick at 61 s finds 0 and restores the clickable "重新发送"
		// label.
		verifyCodeCountdown = 60;
		// Blocks further code requests until the countdown reaches zero.
		getCodeView.setClickable(false);
		taskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (verifyCodeCountdown == 0) {
					getCodeView.setClickable(true);
					getCodeView.setText("重新发送");
					getCodeView.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.main_color));
					return;
				}
				getCodeView.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.text_grey));
				getCodeView.setText("重新发送(" + verifyCodeCountdown + "s)");
				verifyCodeCountdown--;
				// Re-posts the same Runnable; the loop stops through the return in the zero
				// branch, or when onDestroy removes it.
				taskHandler.postDelayed(this, DELAY_MILLIS);
			}
		}, DELAY_MILLIS);
	}

	private void register() {
		String phone = phoneInput.getText().toString();
		String code = codeInput.getText().toString();
		// Both checks must pass before any request is sent: an 11-character phone and a
		// 6-character code.
		if (phone.length() != 11) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_LONG).show();
			return;
		}
		if (code.length() != 6) {
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
			return;
		}
		String encPhone = AesUtil.encrypt(phone, "YOUR_AES_KEY_16B");
		HashMap<String, String> params = new HashMap<>();
		params.put("enPhoneNum", encPhone);
		params.put("code", code);
		JSONObject json = new JSONObject(params);
		// The literal is backslash plus n, so this strips the escape sequence JSONObject writes
		// for any newline inside a value, such as line breaks in the encrypted text.
		String postData = json.toString().replace("\\n", "");
		HashMap<String, String> mapPostData = new HashMap<>();
		// The whole JSON text travels as one form field named "postData".
		mapPostData.put("postData", postData);
		OkHttpClientManager.postAsyn(ApiUtils.addStartParams(RegisterActivity.this, NetConstant.USER_REG), new OkHttpClientManager.StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					LoginBean loginBean = LoginBean.fromJSONData(response);
					respCode = loginBean.code;
					respMsg = loginBean.msg;
					if (respCode == 1) {

						// The token is stored before the password step, so it is already saved if
						// the user leaves the password panel.
						SharedPreferencesUtils.setParam(RegisterActivity.this,"userToken",loginBean.token);

						setPwdView.setVisibility(View.VISIBLE);

						Intent data = getIntent();
						// The activity stays open, so this result is delivered whenever it later
						// finishes, whether by a password save or by an exit button.
						setResult(RESULT_OK, data);
					} else {

						Toast.makeText(RegisterActivity.this, respMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				Toast.makeText(RegisterActivity.this, "获取失败", Toast.LENGTH_LONG).show();
			}
		}, mapPostData);
	}

	private void setPwd(String pwd) {
		String encPwd = AesUtil.encrypt(pwd, "YOUR_AES_KEY_16B");
		HashMap<String, String> params = new HashMap<>();
		params.put("enPwd", encPwd);
		JSONObject json = new JSONObject(params);
		// Same JSON packing and backslash-n stripping as in register.
		String postData = json.toString().replace("\\n", "");
		HashMap<String, String> mapPostData = new HashMap<>();
		mapPostData.put("postData", postData);
		OkHttpClientManager.postAsyn(ApiUtils.addStartParams(RegisterActivity.this, NetConstant.USER_SET_PWD), new OkHttpClientManager.StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					LoginBean loginBean = LoginBean.fromJSONData(response);
					respCode = loginBean.code;
					respMsg = loginBean.msg;

					// The server message is shown for both success and failure.
					Toast.makeText(RegisterActivity.this, respMsg, Toast.LENGTH_LONG).show();

					if (respCode == 1) {

						// Finishing returns the RESULT_OK set during registration.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				Toast.makeText(RegisterActivity.this, "获取失败", Toast.LENGTH_LONG).show();
			}
		}, mapPostData);
	}

	/**
	 * Equality is checked first, so a mismatch reports that even when the lengths are also wrong.
	 * The length must be 8 to 12 inclusive: 8 characters pass, 13 fail.
	 */
	private boolean checkPwd(String pwd, String pwd1) {
		if (pwd.equals(pwd1)) {
			if (pwd.length() > 12 || pwd.length() < 8) {
				Toast.makeText(this, "密码长度不符合要求", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				return true;
			}
		} else {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause to record this screen in the analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a still-pending countdown tick, so it cannot update views after the activity is
		// gone.
		taskHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Both agreement links open this same dialog, which loads the policy page in a WebView.
	 */
	private void showYinShiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
		// Back or an outside touch cannot close it; only the yes button dismisses.
		builder.setCancelable(false);
		View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi, null);
		WebView wv = dialogContent.findViewById(R.id.wv_yinshi);
		wv.loadUrl("http://policy.example/aping/privacy.html");
		TextView yesBtn = dialogContent.findViewById(R.id.dialog_yes);
		TextView noBtn = dialogContent.findViewById(R.id.dialog_no);
		// Only one acknowledgement button is shown.
		noBtn.setVisibility(View.GONE);
		yesBtn.setText("我知道了");
		yesBtn.setTextColor(ContextCompat.getColor(this, R.color.yesColor));

		builder.setView(dialogContent);
		// builder.show returns the dialog the button lambda needs in order to dismiss it.
		Dialog dialog = builder.show();
		yesBtn.setOnClickListener(v -> {
			dialog.dismiss();
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reg_exit:
				finish();
				break;
			case R.id.delete_code:
				Log.i("LoginAct", "清空验证码");
				codeInput.setText("");
				break;
			case R.id.get_code:
				Log.i("LoginAct", "获取验证码");
				// Checks the length here as well, so a bad number gets a short toast before the
				// agreement check.
				if (phoneInput.getText().toString().length() != 11) {
					Toast.makeText(this, "手机号码错误", Toast.LENGTH_SHORT).show();
				} else {
					if (agreeView.isChecked()) {
						Log.i("LoginAct", "已经同意协议");
						getCode();
					} else {
						Log.i("LoginAct", "没有同意协议");
						Toast.makeText(this, "请同意用户协议和隐私政策后再获取", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case R.id.next_step:
				Log.i("LoginAct", "下一步");
				// Only the agreement is checked here; register validates the phone and code
				// itself.
				if (agreeView.isChecked()) {
					register();
				} else {
					Log.i("LoginAct", "没有同意协议");
					Toast.makeText(this, "请同意用户协议和隐私政策后再获取", Toast.LENGTH_SHORT).show();
				}
				break;
			// The checkbox state is read when a button is pressed, so its click only logs.
			case R.id.reg_agree:
				Log.i("LoginAct", "同意协议");
				break;
			case R.id.reg_xieyi:
				Log.i("LoginAct", "用户协议");
				showYinShiDialog();
				break;
			case R.id.reg_yinsi:
				Log.i("LoginAct", "隐私政策");
				showYinShiDialog();
				break;
			case R.id.set_pwd_exit:
				Log.i("LoginAct", "退出密码设置");
				// Leaving the password panel still returns RESULT_OK if registration already
				// succeeded.
				finish();
				break;
			case R.id.set_pwd_button:
				Log.i("LoginAct", "设置密码");
				String pwd = pwdInput.getText().toString();
				String pwd1 = pwd1Input.getText().toString();
				if (checkPwd(pwd, pwd1)) {
					setPwd(pwd);
				}
				break;
		}
	}
}

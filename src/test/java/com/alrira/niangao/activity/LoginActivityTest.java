/*
 * Tests the login screen: phone and password sign-in, the two third-party buttons, client-side
 * input checks, and a wrong password that shows the server's message. Success is checked by
 * fetching user info from the server afterwards and comparing it with the expected phone number or
 * user name.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AesUtil;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    /**
     * Creates a user and sets its password through the server, AES-encrypted under a fixed
     * 16-character key with line breaks removed. It then blanks the stored token so the activity
     * under test starts logged out, and returns the phone number.
     */
    private String userWithPassword(String pwd) throws Exception {
        String phone = newUser();
        call(NetConstant.USER_SET_PWD, new JSONObject().put("enPwd",
                AesUtil.encrypt(pwd, "YOUR_AES_KEY_16B").replace("\n", "")).toString());
        SharedPreferencesUtils.setParam(context, "userToken", "");
        return phone;
    }

    /**
     * Opens login the way the profile screen does, reusing the intent that screen launched for
     * result, so login can report back through its result code.
     */
    private LoginActivity openFromMy() {
        MyActivity my = start(MyActivity.class);
        click(my, R.id.my_login);
        return start(LoginActivity.class, shadowOf(my).getNextStartedActivityForResult().intent);
    }

    /**
     * Fills both fields, sets the agreement box, then presses login; every input check in these
     * tests runs off this one click.
     */
    private static void fill(LoginActivity login, String phone, String pwd, boolean agree) {
        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        ((EditText) login.findViewById(R.id.password_input)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.login_agree)).setChecked(agree);
        click(login, R.id.login_button);
    }

    @Test
    public void phoneAndPasswordLogin() throws Exception {
        String phone = userWithPassword("abcd1234");
        LoginActivity login = openFromMy();
        fill(login, phone, "abcd1234", true);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, new JSONObject(call(NetConstant.USER_INFO, null)).getString("phoneNum"));
    }

    @Test
    public void weixinAndQqLogin() throws Exception {
        int[] buttons = {R.id.login_weixin, R.id.login_qq};
        String[] names = {"WEIXIN用户", "QQ用户"};
        // Each third-party button must log in and finish with RESULT_OK, as a user whose name
        // equals the matching entry in names.
        for (int i = 0; i < 2; i++) {
            LoginActivity login = start(LoginActivity.class);
            ((CheckBox) login.findViewById(R.id.login_agree)).setChecked(true);
            click(login, buttons[i]);
            assertTrue(login.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertEquals(names[i], new JSONObject(call(NetConstant.USER_INFO, null)).getString("userName"));
        }
    }

    @Test
    public void inputChecks() {
        LoginActivity login = start(LoginActivity.class);
        // The agreement check comes first: with the box unticked, even valid input, and the QQ
        // button too, only get the agreement message.
        fill(login, "13900000000", "abcd1234", false);
        assertEquals("请先阅读并同意用户协议和隐私政策后再登录", toast());
        click(login, R.id.login_qq);
        assertEquals("请先阅读并同意用户协议和隐私政策后再登录", toast());
        // A ten-digit number fails the phone check, and an empty password fails after a valid
        // phone.
        fill(login, "1390000000", "abcd1234", true);
        assertEquals("手机号码不正确", toast());
        fill(login, "13900000000", "", true);
        assertEquals("密码不能为空", toast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        String phone = userWithPassword("abcd1234");
        LoginActivity login = start(LoginActivity.class);
        // The password has one extra character, so the server's error must show and login must
        // stay open.
        fill(login, phone, "abcd12345", true);
        assertEquals("手机号或密码错误", toast());
        assertFalse(login.isFinishing());
    }
}

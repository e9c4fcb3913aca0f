/*
 * Tests the screen that login opens for both registration and password reset, with a different
 * title for each button. A full run requests an SMS code and reads it from the test server, moves
 * on to the password step and sets a password. It then proves that password by logging in through
 * the server with the encrypted phone and password. The input checks cover phone length, the
 * agreement box, code length and correctness, matching passwords and password length.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AesUtil;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.NetConstant;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterActivityTest extends AppTestCase {

    /**
     * Opens login, presses the given button, and starts the register screen with the intent login
     * launched for result.
     */
    private RegisterActivity open(int button) {
        LoginActivity login = start(LoginActivity.class);
        click(login, button);
        return start(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
    }

    private static void input(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenSetPassword() throws Exception {
        String phone = "13712345601";
        RegisterActivity reg = open(R.id.login_reg);
        assertEquals("注册后更新精彩", text(reg, R.id.reg_title));
        ((CheckBox) reg.findViewById(R.id.reg_agree)).setChecked(true);
        input(reg, R.id.phone_input, phone);
        click(reg, R.id.get_code);
        // After a code is requested, the button stops being clickable.
        assertFalse(reg.findViewById(R.id.get_code).isClickable());
        // lastCode gives the most recent code the test server issued for that phone, or null when
        // none was issued.
        input(reg, R.id.code_input, server.lastCode(phone));
        click(reg, R.id.next_step);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.set_pwd).getVisibility());
        // Passing the code step already reports RESULT_OK, before any password is set.
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        input(reg, R.id.pwd_input, "abcd1234");
        input(reg, R.id.pwd1_input, "abcd1234");
        click(reg, R.id.set_pwd_button);
        assertEquals("密码设置成功", toast());
        assertTrue(reg.isFinishing());
        // Logs in directly against the server with the phone and password each AES-encrypted under
        // a fixed 16-character key, with line breaks removed. A code of 1 marks success.
        String key = "YOUR_16_CHAR_KEY";
        JSONObject post = new JSONObject().put("enPhoneNum", AesUtil.encrypt(phone, key).replace("\n", ""))
                .put("enPwd", AesUtil.encrypt("abcd1234", key).replace("\n", ""));
        assertEquals(1, new JSONObject(call(NetConstant.USER_LOGIN, post.toString())).getInt("code"));
    }

    @Test
    public void inputChecks() {
        RegisterActivity reg = open(R.id.login_forget);
        assertEquals("重置密码", text(reg, R.id.reg_title));
        // For the code button, the phone check comes before the agreement check: ten digits give
        // the phone error, and a valid phone without agreement gives the agreement message.
        input(reg, R.id.phone_input, "1371234560");
        click(reg, R.id.get_code);
        assertEquals("手机号码错误", toast());
        input(reg, R.id.phone_input, "13712345602");
        click(reg, R.id.get_code);
        assertEquals("请同意用户协议和隐私政策后再获取", toast());
        input(reg, R.id.code_input, "123456");
        click(reg, R.id.next_step);
        // The next step is also blocked without agreement, and the server never issued a code for
        // this number.
        assertEquals("请同意用户协议和隐私政策后再获取", toast());
        assertEquals(null, server.lastCode("13712345602"));

        ((CheckBox) reg.findViewById(R.id.reg_agree)).setChecked(true);
        input(reg, R.id.phone_input, "1371234560");
        click(reg, R.id.next_step);
        assertEquals("手机号码不正确", toast());
        input(reg, R.id.phone_input, "13712345602");
        // Five digits fail the local check, while six digits the server never issued fail with the
        // server's error.
        input(reg, R.id.code_input, "12345");
        click(reg, R.id.next_step);
        assertEquals("验证码不正确", toast());
        input(reg, R.id.code_input, "123456");
        click(reg, R.id.next_step);
        assertEquals("验证码错误", toast());

        // Mismatched passwords are caught first. Lengths 7 and 13 are both rejected, while 8 is
        // accepted in the first test.
        input(reg, R.id.pwd_input, "abcd1234");
        input(reg, R.id.pwd1_input, "abcd1235");
        click(reg, R.id.set_pwd_button);
        assertEquals("两次输入密码不一致", toast());
        for (String pwd : new String[]{"abcd123", "abcd123456789"}) {
            input(reg, R.id.pwd_input, pwd);
            input(reg, R.id.pwd1_input, pwd);
            click(reg, R.id.set_pwd_button);
            assertEquals("密码长度不符合要求", toast());
        }
        assertFalse(reg.isFinishing());
    }
}

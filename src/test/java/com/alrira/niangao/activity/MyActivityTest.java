/*
 * Tests the profile screen. It covers the user details, score and counters shown after a sign-in
 * and a savings deposit, the links to the reminder and savings screens, and logging out. It also
 * covers recovery from a stale token, followed by a login result that refreshes the view.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MyActivityTest extends AppTestCase {

    @Test
    public void infoLogoutAndEntries() throws Exception {
        String phone = newUser();
        // One sign-in yields 5 points and one sign day. A deposit of 30 into a savings plan dated
        // the first day of this year gives the saved total "￥30.0".
        call(NetConstant.SIGN, null);
        call(NetConstant.SET_CQXQ + "?xq=12星球&date=" + java.time.LocalDate.now().withDayOfYear(1) + "&money=30", null);
        MainActivity main = launch();
        click(main, R.id.main_mine);
        MyActivity my = start(MyActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);

        // The default name is a prefix plus the phone number from index 7 on, which for an
        // 11-digit number keeps the last four digits.
        assertEquals("用户" + phone.substring(7), text(my, R.id.my_name));
        assertEquals(phone, text(my, R.id.my_phone));
        assertEquals("积分：5", text(my, R.id.my_score));
        assertEquals("签到天数：1", text(my, R.id.my_sign_days));
        assertEquals("记账天数：1", text(my, R.id.my_use_days));
        assertEquals("存钱星球已存：￥30.0", text(my, R.id.my_save_money));

        click(my, R.id.my_clock);
        assertEquals(ClockActivity.class.getName(), started(my).getComponent().getClassName());
        click(my, R.id.my_cqxq);
        assertEquals(CqxqActivity.class.getName(), started(my).getComponent().getClassName());

        // Logout must clear the token, set RESULT_OK for the caller, and reset the view to the
        // logged-out state with the login entry visible.
        click(my, R.id.my_logout);
        assertEquals("", SharedPreferencesUtils.getParam(context, "userToken", "x"));
        assertEquals(Activity.RESULT_OK, shadowOf(my).getResultCode());
        assertEquals("未登录", text(my, R.id.my_name));
        assertEquals("", text(my, R.id.my_phone));
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_login).getVisibility());
    }

    @Test
    public void staleTokenIsClearedThenLoginRefreshes() throws Exception {
        SharedPreferencesUtils.setParam(context, "userToken", "t_1_2_3");
        // Built through a controller so the same instance can be paused while login is open and
        // resumed afterwards.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        // Settling lets the info request finish before the message and the token are checked.
        settle();
        MyActivity my = controller.get();
        assertEquals("请先登录", toast());
        assertEquals("", SharedPreferencesUtils.getParam(context, "userToken", "x"));
        assertEquals("未登录", text(my, R.id.my_name));
        click(my, R.id.my_login);
        ShadowActivity.IntentForResult login = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        controller.pause();

        // A new user is created while the profile is paused, storing a valid token as a login
        // would, so the screen finds that token on resume.
        String phone = newUser();
        // The RESULT_OK from login must make the screen reload, show the info panel and pass
        // RESULT_OK on to its own caller.
        shadowOf(my).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        settle();
        assertEquals(phone, text(my, R.id.my_phone));
        assertEquals(View.VISIBLE, my.findViewById(R.id.my_info).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(my).getResultCode());
    }
}

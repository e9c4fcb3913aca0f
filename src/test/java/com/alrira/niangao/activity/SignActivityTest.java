/*
 * Tests the check-in screen reached from the main screen. For a new user it shows one day and 5
 * points, and a seven-day strip with exactly one day marked +5. Its task entries open the savings
 * and record screens or mark the invite task done.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;

import org.junit.Test;

public class SignActivityTest extends AppTestCase {

    @Test
    public void signShowsDaysScoreWeekAndTasks() throws Exception {
        newUser();
        MainActivity main = launch();
        click(main, R.id.signArea);
        SignActivity sign = start(SignActivity.class, started(main));

        assertEquals("已签到1天", text(sign, R.id.sign_days));
        assertEquals("积分：5", text(sign, R.id.sign_score));
        ViewGroup week = sign.findViewById(R.id.sign_week);
        assertEquals(7, week.getChildCount());
        // Exactly one of the seven days carries the +5 mark.
        assertEquals(1, texts(week).stream().filter(s -> s.endsWith("+5")).count());
        assertEquals("记一笔账（去完成）", text(sign, R.id.task_record));

        click(sign, R.id.task_cqxq);
        assertEquals(CqxqActivity.class.getName(), started(sign).getComponent().getClassName());
        click(sign, R.id.task_record);
        assertEquals(AddRecordActivity.class.getName(), started(sign).getComponent().getClassName());
        assertEquals("邀请好友（去完成）", text(sign, R.id.task_invite));
        // Inviting marks the task done without changing the score, which stays at 5.
        click(sign, R.id.task_invite);
        assertEquals("邀请好友（已完成）", text(sign, R.id.task_invite));
        assertEquals("积分：5", text(sign, R.id.sign_score));
    }
}

/*
 * Tests the monthly budget screen: entering a budget, the summary shown after saving, the progress
 * ring, rejecting an unparseable amount, and the overspent state.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.DateUtil;
import com.alrira.niangao.view.CircleProgressView;

import org.junit.Test;

import java.lang.reflect.Field;

public class PlanActivityTest extends AppTestCase {

    /**
     * Reads the progress view's private current field by reflection to get the ring's value; this
     * breaks if that field is renamed or changes type.
     */
    private static int percent(Activity plan) throws Exception {
        Field current = CircleProgressView.class.getDeclaredField("current");
        current.setAccessible(true);
        return current.getInt(plan.findViewById(R.id.circle_progress));
    }

    @Test
    public void viewAndSetPlan() throws Exception {
        newUser();
        String today = DateUtil.getNowDateDF();
        addRecord("expend", "300", today, "美食饮品", "");
        addRecord("income", "1000", today, "工资", "");
        MainActivity main = launch();
        click(main, R.id.planArea);
        PlanActivity plan = start(PlanActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // Before a budget is set, the summary section is hidden.
        assertEquals(View.GONE, plan.findViewById(R.id.bottom).getVisibility());

        ((EditText) plan.findViewById(R.id.plan_input)).setText("1000");
        click(plan, R.id.plan_save);
        assertEquals("预算设置成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        assertEquals(View.VISIBLE, plan.findViewById(R.id.bottom).getVisibility());
        assertEquals(today.substring(0, 7), text(plan, R.id.plan_month));
        // With a budget of 1000 and expenses of 300, the amount left is 1000 - 300 = 700 and the
        // ring holds 70, the remaining share in percent. The 1000 of income does not enter these
        // sums.
        assertEquals("1000.0", text(plan, R.id.plan_money));
        assertEquals("300.0", text(plan, R.id.plan_expend));
        assertEquals("700.0", text(plan, R.id.plan_left));
        assertEquals(70, percent(plan));
        assertEquals(View.GONE, plan.findViewById(R.id.plan_out).getVisibility());
    }

    @Test
    public void badAmountAndOverspend() throws Exception {
        newUser();
        String today = DateUtil.getNowDateDF();
        addRecord("expend", "300", today, "美食饮品", "");
        // Started directly with a month extra rather than from the main screen.
        PlanActivity plan = start(PlanActivity.class,
                new Intent().putExtra("month", today.substring(0, 7)));
        EditText input = plan.findViewById(R.id.plan_input);
        // A lone "." is rejected, and the summary stays hidden.
        input.setText(".");
        click(plan, R.id.plan_save);
        assertEquals("请输入正确的预算金额", toast());
        assertEquals(View.GONE, plan.findViewById(R.id.bottom).getVisibility());

        // A budget of 200 against 300 spent leaves 200 - 300 = -100, so the overspent marker shows
        // and the ring is hidden.
        input.setText("200");
        click(plan, R.id.plan_save);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.plan_out).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.circle_progress).getVisibility());
        assertEquals("-100.0", text(plan, R.id.plan_left));
    }
}

/*
 * Tests the main ledger screen. It covers the monthly totals and the list grouped by day for the
 * current month, switching months through the date picker, and the message for an empty month. It
 * also covers two failure paths: an unknown stored token and an unreachable list endpoint.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.DateUtil;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.alrira.niangao.util.Utils;

import org.junit.Test;

import java.util.Arrays;

public class MainActivityTest extends AppTestCase {

    @Test
    public void monthListByDayAndMonthChoice() throws Exception {
        newUser();
        String ym = DateUtil.getYyyyMM(Utils.getNowTime());
        addRecord("expend", "10", ym + "-01", "交通出行", "地铁");
        addRecord("expend", "25.5", ym + "-02", "美食饮品", "午饭");
        addRecord("income", "3000", ym + "-02", "工资", "");
        // This record is dated 2024-03, so it shows only after that month is chosen.
        addRecord("expend", "12", "2024-03-05", "日常购物", "");
        MainActivity main = launch();
        assertEquals(ym, text(main, R.id.main_month_text));
        // Totals add up the current month's entries only: expenses 10 + 25.5 = 35.5, and income
        // 3000 is shown as "3000.0".
        assertEquals("35.5", text(main, R.id.expendNum));
        assertEquals("3000.0", text(main, R.id.incomeNum));
        ExpandableListView list = main.findViewById(R.id.item_list);
        // The flattened list texts run newest day first. Each day header gives that day's expense
        // and income totals (income "0.0" on day 01), followed by its entries, with expenses
        // negative (-25.5) and income positive.
        assertEquals(Arrays.asList(ym + "-02", "支出 ", "25.5", "收入 ", "3000.0", "工资", "3000.0", "美食饮品", "午饭",
                "-25.5", ym + "-01", "支出 ", "10.0", "收入 ", "0.0", "交通出行", "地铁", "-10.0"), texts(list));

        click(main, R.id.chose_month_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.month_chose).getVisibility());
        DatePicker picker = main.findViewById(R.id.month_picker);
        // DatePicker months are zero-based, so month 2 means March and the heading becomes
        // 2024-03.
        picker.updateDate(2024, 2, 1);
        click(main, R.id.month_submit);
        assertEquals(View.GONE, main.findViewById(R.id.month_chose).getVisibility());
        assertEquals("2024-03", text(main, R.id.main_month_text));
        assertEquals("12.0", text(main, R.id.expendNum));
        assertEquals(Arrays.asList("2024-03-05", "支出 ", "12.0", "收入 ", "0.0", "日常购物", "-12.0"), texts(list));

        // The date is set before the picker is reopened, and it keeps that value on submit.
        // January 2023 has no records, so a message appears and the adapter is left with zero
        // groups.
        picker.updateDate(2023, 0, 1);
        click(main, R.id.chose_month_btn);
        click(main, R.id.month_submit);
        assertEquals("当前月份暂无数据", toast());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void unknownTokenIsCleared() {
        // A token the server does not know makes the screen ask for login and clear the saved
        // token. The default "x" tells a cleared empty value apart from a missing key.
        SharedPreferencesUtils.setParam(context, "userToken", "t_1_2_3");
        launch();
        assertEquals("请先登录", toast());
        assertEquals("", SharedPreferencesUtils.getParam(context, "userToken", "x"));
    }

    @Test
    public void failedRequestShowsNetworkFailure() {
        // ITEM_LIST is a mutable static. Its path is swapped so the request fails, and it is
        // restored in finally so later tests are unaffected even if launch throws.
        String url = NetConstant.ITEM_LIST;
        NetConstant.ITEM_LIST = url.replace("/aping/", "/gone/");
        try {
            launch();
        } finally {
            NetConstant.ITEM_LIST = url;
        }
        assertEquals("网络连接失败", toast());
    }
}

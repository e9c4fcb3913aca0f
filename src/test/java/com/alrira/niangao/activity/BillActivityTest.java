/*
 * Checks BillActivity with records in two months. The list shows the newest month first, with its
 * totals and per-category sums. The month filter, a category drill-down and the chart link are
 * then exercised in turn on the same screen.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;

import org.junit.Test;

import java.util.Arrays;

public class BillActivityTest extends AppTestCase {

    @Test
    public void monthsCategoriesAndAnalysis() throws Exception {
        newUser();
        addRecord("expend", "20", "2024-04-02", "美食饮品", "");
        addRecord("expend", "50", "2024-04-03", "交通", "");
        addRecord("income", "100", "2024-04-05", "工资", "");
        addRecord("expend", "10", "2024-03-10", "美食饮品", "早饭");
        MainActivity main = launch();
        click(main, R.id.billArea);
        BillActivity bill = start(BillActivity.class, started(main));
        ExpandableListView list = bill.findViewById(R.id.bill_list);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Within a month, category rows are sorted by amount, highest first, whether income or
        // expense; income also adds to 收入, and a new user's budget is 0.0.
        assertEquals(Arrays.asList("2024 年 04 月 ▼ 支出  70.0 预算  0.0 收入  100.0 分析",
                "工资 共1笔 100.0", "交通 共1笔 50.0", "美食饮品 共1笔 20.0",
                "2024 年 03 月 ▼ 支出  10.0 预算  0.0 收入  0.0 分析", "美食饮品 共1笔 10.0"), rows(list));

        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.top).performClick();
        assertEquals(View.VISIBLE, bill.findViewById(R.id.month_chose).getVisibility());
        ((DatePicker) bill.findViewById(R.id.month_picker)).updateDate(2024, 2, 1);
        click(bill, R.id.month_submit);
        assertEquals(View.GONE, bill.findViewById(R.id.month_chose).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // In the filtered list, position 1 is March's 美食饮品 row.
        list.performItemClick(null, 1, 0);
        TypeActivity type = start(TypeActivity.class, started(bill));
        assertEquals("合计：￥10.0", text(type, R.id.type_money));
        // The record row shows the signed amount, -10.0, while the category total reads 10.0.
        assertEquals("美食饮品 早饭 2024-03-10 -10.0", rows(type.findViewById(R.id.type_lv)).get(0));

        // The fenxi button on the March header passes month "2024-03" to ChartActivity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.fenxi).performClick();
        Intent chart = started(bill);
        assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("2024-03", chart.getStringExtra("month"));

        click(bill, R.id.month_cancel);
        // month_cancel restores the full list: four April rows plus two March rows make 6.
        assertEquals(6, list.getAdapter().getCount());
    }
}

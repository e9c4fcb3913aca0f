/*
 * Checks ChartActivity in two tests. The first adds today's records and opens the chart from
 * MainActivity. It checks the month header, the expense or income count and total, one line point
 * per day, and the category ranking with percentages. The second opens a fixed month through an
 * intent extra and walks the fupan text through adding and editing.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.DateUtil;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class ChartActivityTest extends AppTestCase {

    /**
     * Returns the first line's points, one per day of the month in day order, as the tests index
     * them.
     */
    private static List<PointValue> line(ChartActivity chart) {
        return ((LineChartView) chart.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues();
    }

    @Test
    public void expendIncomeDayLineAndRanking() throws Exception {
        newUser();
        String today = DateUtil.getNowDateDF();
        LocalDate day = LocalDate.parse(today);
        addRecord("expend", "10", today, "美食饮品", "");
        addRecord("expend", "30", today, "交通", "");
        addRecord("income", "100", today, "工资", "");
        MainActivity main = launch();
        click(main, R.id.chartArea);
        ChartActivity chart = start(ChartActivity.class, started(main));
        assertEquals(today.substring(5, 7), text(chart, R.id.bill_month));
        assertEquals("支出2笔", text(chart, R.id.expendNum));
        assertEquals("合计40.0元", text(chart, R.id.expendCount));
        // Days without records still get a point, so the count equals the month's length, for
        // example 30 in April.
        assertEquals(day.lengthOfMonth(), line(chart).size());
        // Index day - 1: today's 10 and 30 expenses add up to a single point of 40.
        assertEquals(40f, line(chart).get(day.getDayOfMonth() - 1).getY(), 0);
        ListView rank = chart.findViewById(R.id.rank_list);
        // Ranking is by amount, highest first; the percent is the category's share of the month:
        // 30/40 = 75.0%.
        assertEquals(Arrays.asList("交通 75.0% 1笔 30.0", "美食饮品 25.0% 1笔 10.0"), rows(rank));

        rank.performItemClick(null, 0, 0);
        Intent type = started(chart);
        assertEquals("交通", type.getStringExtra("type"));
        // The ranking row passes its category and the yyyy-MM month on to the next screen.
        assertEquals(today.substring(0, 7), type.getStringExtra("month"));

        // Switching to income changes the title, the count, the day line and the ranking together.
        click(chart, R.id.income_btn);
        assertEquals("收入排行", text(chart, R.id.rank_title));
        assertEquals("收入1笔", text(chart, R.id.expendNum));
        assertEquals(100f, line(chart).get(day.getDayOfMonth() - 1).getY(), 0);
        assertEquals(Collections.singletonList("工资 100.0% 1笔 100.0"), rows(rank));
    }

    @Test
    public void reviewAddAndEdit() throws Exception {
        newUser();
        ChartActivity chart = start(ChartActivity.class, new Intent().putExtra("month", "2024-05"));
        EditText input = chart.findViewById(R.id.fupan_input);
        // fupan_button opens the input area; fupan_edit then saves the text and hides the button.
        click(chart, R.id.fupan_button);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.fupan_all).getVisibility());
        input.setText("少打车 & 多走路");
        click(chart, R.id.fupan_edit);
        // Text containing & comes back unchanged after the save.
        assertEquals("少打车 & 多走路", text(chart, R.id.fupan_text));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.fupan_area).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.fupan_button).getVisibility());
        // After a save the same button reads 编辑, and pressing it again reopens the input.
        assertEquals("编辑", text(chart, R.id.fupan_edit));

        click(chart, R.id.fupan_edit);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("多走路");
        click(chart, R.id.fupan_edit);
        // The edited text shows in fupan_all_text, and the input hides again.
        assertEquals("多走路", text(chart, R.id.fupan_all_text));
        assertEquals(View.GONE, input.getVisibility());
    }
}

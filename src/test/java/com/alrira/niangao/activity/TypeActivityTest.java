/*
 * Checks the flow from a month's chart to one category's records and back. Records are seeded
 * through the server and the chart's first rank is opened. The test then reads the category's
 * title, month, total and rows, edits one record in EditRecordActivity and hands its result back.
 * The category screen must then show the new total.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;

import org.junit.Test;

import java.util.Arrays;

public class TypeActivityTest extends AppTestCase {

    @Test
    public void chartRankOpensCategoryRecords() throws Exception {
        newUser();
        // Two food records (25.5 + 12 = 37.5) outrank the single 5.0 transit record, so rank row 0
        // is 美食饮品.
        addRecord("expend", "25.5", "2024-03-02", "美食饮品", "午饭");
        addRecord("expend", "12", "2024-03-01", "美食饮品", "");
        addRecord("expend", "5", "2024-03-01", "交通出行", "");
        ChartActivity chart = start(ChartActivity.class, new Intent().putExtra("month", "2024-03"));
        ((ListView) chart.findViewById(R.id.rank_list)).performItemClick(null, 0, 0);
        TypeActivity type = start(TypeActivity.class, started(chart));
        assertEquals("美食饮品", text(type, R.id.type_title));
        assertEquals("2024-03", text(type, R.id.type_month));
        assertEquals("合计：￥37.5", text(type, R.id.type_money));
        ListView list = type.findViewById(R.id.type_lv);
        shadowOf(list).populateItems();
        // Rows come newest first, with expenses stored negative; the second row's empty
        // description shows no text at all.
        assertEquals(Arrays.asList("美食饮品", "午饭", "2024-03-02", "-25.5", "美食饮品", "2024-03-01", "-12.0"),
                texts(list));

        // Position 1 is the 2024-03-01 record of 12.0, which is opened for editing.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(type).getNextStartedActivityForResult().intent;
        EditRecordActivity edit = start(EditRecordActivity.class, intent);
        assertEquals("12.0", text(edit, R.id.money_input));
        ((EditText) edit.findViewById(R.id.money_input)).setText("20");
        click(edit, R.id.add_save);
        // The edit screen's result is delivered to the category screen by hand, with the launch
        // intent standing in as the result data.
        shadowOf(type).receiveResult(intent, Activity.RESULT_OK, intent);
        settle();
        // After the edit, the total is 25.5 + 20 = 45.5.
        assertEquals("合计：￥45.5", text(type, R.id.type_money));
    }
}

/*
 * Drives AddRecordActivity and checks both the screen and the records that the ITEM_LIST call then
 * returns for the current month. Each test starts from newUser, enters an amount, picks or adds a
 * category and saves. monthData reads stored data, so the assertions cover what was saved and not
 * only what the UI shows.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.DateUtil;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.alrira.niangao.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddRecordActivityTest extends AppTestCase {

    /**
     * Returns this month's data array; as the tests read it, each element holds an mxList of
     * records.
     */
    private JSONArray monthData() throws Exception {
        String ym = DateUtil.getYyyyMM(Utils.getNowTime());
        return new JSONObject(call(NetConstant.ITEM_LIST + "?month=" + ym, null)).getJSONArray("data");
    }

    /**
     * Builds the adapter's view for the position and returns its first text, the category name
     * shown in that grid cell.
     */
    private static String cell(GridView grid, int position) {
        return texts(grid.getAdapter().getView(position, null, grid)).get(0);
    }

    @Test
    public void addWithNewCustomCategoryRefreshesMain() throws Exception {
        newUser();
        MainActivity main = launch();
        click(main, R.id.main_add);
        // main_add starts AddRecordActivity for a result; the captured intent starts the new
        // activity and must match again in receiveResult.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        AddRecordActivity add = start(AddRecordActivity.class, next.intent);
        ((EditText) add.findViewById(R.id.money_input)).setText("18");
        click(add, R.id.add_type);
        assertEquals(View.VISIBLE, add.findViewById(R.id.type_chose).getVisibility());
        ((EditText) add.findViewById(R.id.zdy_input)).setText("奶 茶");
        click(add, R.id.zdy_add);
        GridView grid = add.findViewById(R.id.type_gv);
        // The typed "奶 茶" appears as "奶茶" with the space removed, and the new custom category
        // comes first in the grid.
        assertEquals("奶茶", cell(grid, 0));
        // Choosing the cell fills the type field and hides the chooser, as the next two checks
        // show.
        grid.performItemClick(null, 0, 0);
        assertEquals("奶茶", text(add, R.id.type));
        assertEquals(View.GONE, add.findViewById(R.id.type_chose).getVisibility());
        click(add, R.id.add_save);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JSONObject mx = monthData().getJSONObject(0).getJSONArray("mxList").getJSONObject(0);
        assertEquals("奶茶", mx.getString("type"));
        // An expense is stored with a negative amount: 18 entered becomes -18.
        assertEquals(-18, mx.getDouble("money"), 0);
        // The result is handed to main by hand, and settle runs before the check so main's refresh
        // has finished.
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        settle();
        // The expense total on main shows 18.0, positive, although the stored record is -18.
        assertEquals("18.0", text(main, R.id.expendNum));
    }

    @Test
    public void emptyOrZeroMoneyShowsServerMessageAndStays() throws Exception {
        newUser();
        AddRecordActivity add = start(AddRecordActivity.class);
        // The first save has an empty amount and the second has 0; each shows a toast, and the
        // last one's text is checked.
        click(add, R.id.add_save);
        ((EditText) add.findViewById(R.id.money_input)).setText("0");
        click(add, R.id.add_save);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入正确的金额", toast());
        assertFalse(add.isFinishing());
        // The month list stays empty, so neither attempt stored a record.
        assertEquals(0, monthData().length());
    }

    @Test
    public void incomeHasItsOwnCategoriesAndSign() throws Exception {
        newUser();
        // A saved custom expense category must not appear in the income grid, whose first cell
        // stays 工资.
        SharedPreferencesUtils.setParam(context, "zdyExpendType", "奶茶");
        AddRecordActivity add = start(AddRecordActivity.class);
        click(add, R.id.income_btn);
        assertEquals("工资", text(add, R.id.type));
        assertEquals("工资", cell(add.findViewById(R.id.type_gv), 0));
        ((EditText) add.findViewById(R.id.money_input)).setText("100");
        click(add, R.id.add_save);
        JSONObject mx = monthData().getJSONObject(0).getJSONArray("mxList").getJSONObject(0);
        assertEquals("工资", mx.getString("type"));
        // Income is stored as a positive amount, unlike the -18 expense in the first test.
        assertEquals(100, mx.getDouble("money"), 0);
    }
}

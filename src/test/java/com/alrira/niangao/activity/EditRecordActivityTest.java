/*
 * Tests editing an existing ledger entry. A row tapped in the main list opens the editor prefilled
 * with that entry, and saving writes the change back and flags the main screen to reload. Deleting
 * goes through a confirmation dialog. A save against an entry already removed on the server keeps
 * the editor open with the server's message. Records are seeded through the test server and read
 * back from the month item list endpoint.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.DateUtil;
import com.alrira.niangao.util.NetConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditRecordActivityTest extends AppTestCase {
    /**
     * Today's date string. Its first seven characters serve as the month key for the item list
     * query, for example "2024-03" from "2024-03-05".
     */
    private final String today = DateUtil.getNowDateDF();

    /**
     * Clicks flat position 1 of the expandable list, the first entry after the day's group header.
     * Returns the intent the main screen launched for result, so the editor can be started with
     * it.
     */
    private static Intent openRow(MainActivity main) {
        ((ExpandableListView) main.findViewById(R.id.item_list)).performItemClick(null, 1, 0);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Fetches this month's grouped records from the server; an empty array means nothing remains.
     */
    private JSONArray records() throws Exception {
        return new JSONObject(call(NetConstant.ITEM_LIST + "?month=" + today.substring(0, 7), null))
                .getJSONArray("data");
    }

    @Test
    public void rowOpensRecordAndSaveChangesAmount() throws Exception {
        newUser();
        addRecord("expend", "25.5", today, "美食饮品", "午饭");
        MainActivity main = launch();
        Intent intent = openRow(main);
        EditRecordActivity edit = start(EditRecordActivity.class, intent);
        assertEquals("25.5", text(edit, R.id.money_input));
        assertEquals("美食饮品", text(edit, R.id.type));
        assertEquals(today, text(edit, R.id.date));
        assertEquals("午饭", text(edit, R.id.desc_input));
        ((EditText) edit.findViewById(R.id.money_input)).setText("30");
        click(edit, R.id.add_save);
        assertTrue(edit.isFinishing());
        // needUpdateData is a static flag that the editor sets on save. The main screen must clear
        // it after handling the result, which the last assertion checks.
        assertTrue(MainActivity.needUpdateData);
        // The editor's result is handed back to the main screen by hand, because each activity
        // here is started separately. The new total then reads "30.0", showing the amount is kept
        // as a decimal number.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, intent);
        settle();
        assertEquals("30.0", text(main, R.id.expendNum));
        assertFalse(MainActivity.needUpdateData);
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        newUser();
        addRecord("expend", "25.5", today, "美食饮品", "午饭");
        EditRecordActivity edit = start(EditRecordActivity.class, openRow(launch()));
        click(edit, R.id.delete_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no only closes the dialog and keeps the record, so a second delete confirmed
        // with yes is needed before the month list becomes empty.
        dialog.findViewById(R.id.dialog_no).performClick();
        assertFalse(dialog.isShowing());
        click(edit, R.id.delete_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertTrue(edit.isFinishing());
        assertEquals(0, records().length());
    }

    @Test
    public void incomeKeepsItsCategoryAndRejectedSaveStaysOpen() throws Exception {
        newUser();
        addRecord("income", "3000", today, "奖金", "");
        EditRecordActivity edit = start(EditRecordActivity.class, openRow(launch()));
        assertEquals("奖金", text(edit, R.id.type));
        // Saving without changes must keep the income category; the server copy is then checked
        // for type and amount.
        click(edit, R.id.add_save);
        // mxList holds the entries of the day; index 0 is the only one here.
        JSONObject mx = records().getJSONObject(0).getJSONArray("mxList").getJSONObject(0);
        assertEquals("奖金", mx.getString("type"));
        assertEquals(3000, mx.getDouble("money"), 0);

        EditRecordActivity again = start(EditRecordActivity.class, openRow(launch()));
        // Deleting the entry directly on the server while the editor is open makes the next save
        // fail with the server's not-found message, and the editor must stay open.
        call(NetConstant.UPDATE_RECORD, new JSONObject().put("id", mx.getString("id")).put("delete", "yes").toString());
        click(again, R.id.add_save);
        assertEquals("记录不存在", toast());
        assertFalse(again.isFinishing());
    }
}

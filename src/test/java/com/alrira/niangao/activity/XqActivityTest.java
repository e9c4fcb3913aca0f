/*
 * Drives the savings-planet screens: CqxqActivity picks a planet and XqActivity shows its cells.
 * Each test goes through the server from AppTestCase. The flows covered are saving and withdrawing
 * an amount on a cell, the guide panel and dialog, sharing, a rejected save, and recreating the
 * screen. Cells are read through the grid's adapter, so their texts reflect the current data.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class XqActivityTest extends AppTestCase {

    /**
     * Clicks a planet button and starts the XqActivity that the click launched, so the planet
     * arrives through the real intent.
     */
    private XqActivity open(int planet) {
        CqxqActivity cqxq = start(CqxqActivity.class);
        click(cqxq, planet);
        return start(XqActivity.class, started(cqxq));
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so it works
     * before the grid is measured and always reflects the adapter's data.
     */
    private static View cell(XqActivity xq, int position) {
        GridView grid = xq.findViewById(R.id.xq_gv);
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Passing the freshly built cell as the clicked view matches what a real tap would hand the
     * item listener.
     */
    private static void pick(XqActivity xq, int position) {
        ((GridView) xq.findViewById(R.id.xq_gv)).performItemClick(cell(xq, position), position, 0);
    }

    @Test
    public void saveAnAmountAndTakeItBack() throws Exception {
        newUser();
        XqActivity xq = open(R.id.cqxq_52);
        assertEquals("合计：￥0.0", text(xq, R.id.money_count));
        // Cell 1 of the 52-week planet is its second week; no money is saved there yet, so its
        // amount text is empty.
        assertEquals("[, 第2周]", texts(cell(xq, 1)).toString());

        pick(xq, 1);
        assertEquals(View.VISIBLE, xq.findViewById(R.id.signArea).getVisibility());
        ((EditText) xq.findViewById(R.id.sign_input)).setText("20");
        click(xq, R.id.sign_submit);
        assertEquals("打卡成功", toast());
        assertEquals(View.GONE, xq.findViewById(R.id.signArea).getVisibility());
        assertEquals("合计：￥20.0", text(xq, R.id.money_count));
        assertEquals("[￥20.0, 第2周]", texts(cell(xq, 1)).toString());

        // Picking a saved cell again prefills the saved amount, and clearing it turns the submit
        // button into a cancel.
        pick(xq, 1);
        EditText input = xq.findViewById(R.id.sign_input);
        assertEquals("20.0", input.getText().toString());
        input.setText("");
        assertEquals("取消打卡", text(xq, R.id.sign_submit_text));
        click(xq, R.id.sign_submit);
        // Submitting an empty amount on a saved cell removes the saving, and the total goes back
        // to 0.
        assertEquals("已取消打卡", toast());
        assertEquals("合计：￥0.0", text(xq, R.id.money_count));
    }

    @Test
    public void guides() {
        CqxqActivity cqxq = start(CqxqActivity.class);
        click(cqxq, R.id.cqxq_gl);
        assertEquals(View.VISIBLE, cqxq.findViewById(R.id.cqxq_cqgl).getVisibility());
        click(cqxq, R.id.cqgl_exit);
        assertEquals(View.GONE, cqxq.findViewById(R.id.cqxq_cqgl).getVisibility());

        click(cqxq, R.id.cqxq_365);
        XqActivity xq = start(XqActivity.class, started(cqxq));
        click(xq, R.id.xq_cqgl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("365星球存钱攻略", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The guide's text is checked only for a figure it contains, read from every visible text
        // in the dialog.
        assertTrue(texts(dialog.getWindow().getDecorView()).toString().contains("66795元"));
        dialog.findViewById(R.id.dialog_yes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareMarksTheInviteTask() throws Exception {
        newUser();
        // Saved start data is what the share flow reads, so it is fetched from the server first.
        SharedPreferencesUtils.setParam(context, "startData", call(NetConstant.START, null));
        XqActivity xq = open(R.id.cqxq_12);
        // The share stub reports success at once for its first platform, so the app can tell the
        // server about the share.
        click(xq, R.id.xq_share);
        assertTrue(new JSONObject(call(NetConstant.SIGN, null)).getBoolean("isInvite"));
    }

    @Test
    public void failedSaveKeepsThePanelWithServerMessage() throws Exception {
        newUser();
        XqActivity xq = open(R.id.cqxq_30);
        // Cell 0 has nothing saved, so submitting no amount is rejected by the server, and the
        // panel stays open for correction.
        pick(xq, 0);
        click(xq, R.id.sign_submit);
        assertEquals("请输入金额", toast());
        assertEquals(View.VISIBLE, xq.findViewById(R.id.signArea).getVisibility());
    }

    @Test
    public void rotatingBeforeAnyCellIsPickedKeepsTheScreen() throws Exception {
        newUser();
        CqxqActivity cqxq = start(CqxqActivity.class);
        click(cqxq, R.id.cqxq_52);
        // Built by hand rather than with start() so that the controller is kept for recreate().
        ActivityController<XqActivity> controller = Robolectric.buildActivity(XqActivity.class, started(cqxq)).setup();
        settle();
        controller.recreate();
        settle();
        // The recreated screen still shows the plain sign button and the unsaved week, even though
        // no cell was ever picked.
        assertEquals("打卡", text(controller.get(), R.id.sign_submit_text));
        assertEquals("[, 第2周]", texts(cell(controller.get(), 1)).toString());
    }
}

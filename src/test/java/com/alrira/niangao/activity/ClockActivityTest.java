package com.alrira.niangao.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.SharedPreferencesUtils;

import org.junit.Test;

public class ClockActivityTest extends AppTestCase {

    private static final int[] BOXES = {R.id.clock_cb0, R.id.clock_cb1, R.id.clock_cb2, R.id.clock_cb3,
            R.id.clock_cb4, R.id.clock_cb5, R.id.clock_cb6};

    private static int checked(ClockActivity clock) {
        int found = -1;
        for (int i = 0; i < BOXES.length; i++) {
            if (((CheckBox) clock.findViewById(BOXES[i])).isChecked()) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void chooseMessageAndTime() {
        ClockActivity clock = start(ClockActivity.class);
        assertEquals("20:00", text(clock, R.id.time_text));
        click(clock, R.id.chose2);
        assertEquals(2, checked(clock));
        assertEquals("将来的我比现在好，起码更富有！", SharedPreferencesUtils.getParam(context, "clockContent", ""));
        click(clock, R.id.clock_cb5);
        assertEquals(5, checked(clock));
        assertEquals("我的钱途我做主。", SharedPreferencesUtils.getParam(context, "clockContent", ""));

        click(clock, R.id.timeChoseArea);
        assertEquals(View.VISIBLE, clock.findViewById(R.id.timePickArea).getVisibility());
        TimePicker picker = clock.findViewById(R.id.time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        click(clock, R.id.time_submit);
        assertEquals(View.GONE, clock.findViewById(R.id.timePickArea).getVisibility());
        assertEquals("07:05", text(clock, R.id.time_text));
        assertEquals("07:05", SharedPreferencesUtils.getParam(context, "clockTime", ""));

        click(clock, R.id.timeChoseArea);
        picker.setCurrentHour(23);
        click(clock, R.id.time_cancel);
        assertEquals("07:05", text(clock, R.id.time_text));

        ClockActivity again = start(ClockActivity.class);
        assertEquals("07:05", text(again, R.id.time_text));
        TimePicker restored = again.findViewById(R.id.time_picker);
        assertEquals(7, (int) restored.getCurrentHour());
        assertEquals(5, (int) restored.getCurrentMinute());
    }
}

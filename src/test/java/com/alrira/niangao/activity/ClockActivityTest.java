/*
 * Exercises the daily reminder screen under Robolectric. Picking a message checkbox and a time
 * must persist both in shared preferences and restore them on a fresh activity. Pausing the
 * activity must leave a daily wake-up alarm, and firing that alarm must post a notification that
 * opens the launcher. The second test drives one instance through an ActivityController so it can
 * pause to inspect the alarm, then resume before clicking again.
 */
package com.alrira.niangao.activity;

import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

public class ClockActivityTest extends AppTestCase {

    /**
     * Ids of the seven message checkboxes in order, so an index into this array is the message
     * number the tests compare against; for example, chose2 must tick index 2.
     */
    private static final int[] BOXES = {R.id.clock_cb0, R.id.clock_cb1, R.id.clock_cb2, R.id.clock_cb3,
            R.id.clock_cb4, R.id.clock_cb5, R.id.clock_cb6};

    /**
     * Returns the index of the single ticked box, or -1 when none is ticked. The inner
     * assertEquals fails as soon as a second ticked box turns up, so any result also proves the
     * boxes behave as a radio group.
     */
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
        // 20:00 is the time shown before any time has been stored.
        assertEquals("20:00", text(clock, R.id.time_text));
        click(clock, R.id.chose2);
        assertEquals(2, checked(clock));
        // Choosing a message saves its text under clockContent at once, before any time is picked.
        assertEquals("将来的我比现在好，起码更富有！", SharedPreferencesUtils.getParam(context, "clockContent", ""));
        click(clock, R.id.clock_cb5);
        assertEquals(5, checked(clock));
        assertEquals("我的钱途我做主。", SharedPreferencesUtils.getParam(context, "clockContent", ""));

        // Tapping the time area reveals the picker panel. Submit hides it again and stores a
        // zero-padded HH:mm string, so hour 7 and minute 5 become "07:05".
        click(clock, R.id.timeChoseArea);
        assertEquals(View.VISIBLE, clock.findViewById(R.id.timePickArea).getVisibility());
        TimePicker picker = clock.findViewById(R.id.time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        click(clock, R.id.time_submit);
        assertEquals(View.GONE, clock.findViewById(R.id.timePickArea).getVisibility());
        assertEquals("07:05", text(clock, R.id.time_text));
        assertEquals("07:05", SharedPreferencesUtils.getParam(context, "clockTime", ""));

        // Cancel must discard the picker change: the hour is set to 23, but the shown time stays
        // 07:05.
        click(clock, R.id.timeChoseArea);
        picker.setCurrentHour(23);
        click(clock, R.id.time_cancel);
        assertEquals("07:05", text(clock, R.id.time_text));

        // A second instance reads the saved string back and also seeds the picker with it, proving
        // "07:05" is parsed into hour 7 and minute 5.
        ClockActivity again = start(ClockActivity.class);
        assertEquals("07:05", text(again, R.id.time_text));
        TimePicker restored = again.findViewById(R.id.time_picker);
        assertEquals(7, (int) restored.getCurrentHour());
        assertEquals(5, (int) restored.getCurrentMinute());
    }

    @Test
    public void reminderFiresDailyAtTheChosenTime() {
        // setup() runs create, start and resume, so the later pause and resume calls move this
        // same instance through the lifecycle.
        ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity clock = controller.get();
        click(clock, R.id.chose4);
        click(clock, R.id.timeChoseArea);
        TimePicker picker = clock.findViewById(R.id.time_picker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(30);
        click(clock, R.id.time_submit);
        // The alarm is checked only after pausing, since the test expects the reminder to be
        // scheduled by then.
        controller.pause();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        // The trigger must be the next occurrence of 06:30: strictly after now and at most one day
        // ahead, so a time already past today falls on tomorrow.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing the alarm and settling lets the reminder be posted. The message chosen with
        // chose4 becomes the notification text, and the title is the app name.
        alarms.fireAlarm(alarm);
        settle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("省钱就是挣钱。", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("年糕记账", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification must open StartActivity.
        assertEquals(StartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Resuming, ticking the first box and pausing again must leave no scheduled alarm, so that
        // choice turns the reminder off.
        controller.resume();
        click(clock, R.id.clock_cb0);
        controller.pause();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

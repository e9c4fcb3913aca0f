/*
 * Lets the user pick a daily reminder time and one of seven reminder messages, and keeps both in
 * shared preferences under "clockTime" and "clockContent". onCreate loads the saved values into
 * the time label, the 24-hour picker and the matching checkbox. onClick writes each new choice
 * straight back to preferences and keeps only one checkbox checked. The time picker sits in a
 * panel that is shown and hidden over the screen, and a new time is stored only when its submit
 * button is pressed. Each time the screen pauses, the activity is passed to
 * ClockReceiver.setClock, after any choices made here have already been saved.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alrira.niangao.R;
import com.alrira.niangao.util.ClockReceiver;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClockActivity extends Activity implements View.OnClickListener {
    /**
     * The seven checkboxes follow the order of clockContentList, so cbN stands for entry N;
     * onCreate relies on this to pick a box by index.
     */
    private CheckBox cb0, cb1, cb2, cb3, cb4, cb5, cb6;
    /**
     * The message texts; the stored "clockContent" value is one of these strings, and its position
     * decides which checkbox is shown as checked.
     */
    private final List<String> clockContentList = new ArrayList<String>();

    private TextView timeTextView;
    /**
     * Panel holding the picker; tapping the time area shows it, and cancel or submit hides it.
     */
    private View timePickerArea;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clock);

        findViewById(R.id.clock_exit).setOnClickListener(this);
        findViewById(R.id.timeChoseArea).setOnClickListener(this);
        timeTextView = findViewById(R.id.time_text);
        timePickerArea = findViewById(R.id.timePickArea);
        timePicker = findViewById(R.id.time_picker);

        timePicker.setIs24HourView(true);

        // Falls back to "20:00" when nothing is saved; saved values have the "HH:mm" form built in
        // onClick.
        String clockTime = (String) SharedPreferencesUtils.getParam(this, "clockTime", "20:00");
        timeTextView.setText(clockTime);

        String[] split = new String[]{};
        // If no string came back, split stays empty, and the length check below leaves the picker
        // at its own time.
        if(null != clockTime){
            split = clockTime.split(":");
        }

        // Only an hour and minute pair is applied: "20:00" splits to ["20","00"], giving hour 20
        // and minute 0.
        if(split.length == 2){
            timePicker.setCurrentHour(Integer.parseInt(split[0]));
            timePicker.setCurrentMinute(Integer.parseInt(split[1]));
        }

        findViewById(R.id.time_cancel).setOnClickListener(this);
        findViewById(R.id.time_submit).setOnClickListener(this);

        // A message's position here is both its lookup index and its checkbox number, so the list
        // must stay aligned with cb0 to cb6.
        clockContentList.add("不提醒");
        clockContentList.add("小主小主，该记账啦~");
        clockContentList.add("将来的我比现在好，起码更富有！");
        clockContentList.add("谈钱不俗气，有钱是成年人的体面。");
        clockContentList.add("省钱就是挣钱。");
        clockContentList.add("我的钱途我做主。");
        clockContentList.add("无记账，不理财，但别忘了复盘噢~");
        // Each option has a row view and its checkbox, and both go to onClick, so tapping either
        // one selects the same entry.
        findViewById(R.id.chose0).setOnClickListener(this);
        cb0 = findViewById(R.id.clock_cb0);
        cb0.setOnClickListener(this);

        findViewById(R.id.chose1).setOnClickListener(this);
        cb1 = findViewById(R.id.clock_cb1);
        cb1.setOnClickListener(this);

        findViewById(R.id.chose2).setOnClickListener(this);
        cb2 = findViewById(R.id.clock_cb2);
        cb2.setOnClickListener(this);

        findViewById(R.id.chose3).setOnClickListener(this);
        cb3 = findViewById(R.id.clock_cb3);
        cb3.setOnClickListener(this);

        findViewById(R.id.chose4).setOnClickListener(this);
        cb4 = findViewById(R.id.clock_cb4);
        cb4.setOnClickListener(this);

        findViewById(R.id.chose5).setOnClickListener(this);
        cb5 = findViewById(R.id.clock_cb5);
        cb5.setOnClickListener(this);

        findViewById(R.id.chose6).setOnClickListener(this);
        cb6 = findViewById(R.id.clock_cb6);
        cb6.setOnClickListener(this);

        // 勾选已保存的提醒内容
        int chosen = clockContentList.indexOf(SharedPreferencesUtils.getParam(this, "clockContent", ""));
        // indexOf compares with equals, so a missing or unknown saved text, including the default
        // "", gives -1 and leaves every box unchecked. Otherwise the box at the same index is
        // checked.
        if (chosen >= 0) new CheckBox[]{cb0, cb1, cb2, cb3, cb4, cb5, cb6}[chosen].setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Runs on every pause, so leaving the screen by the exit button or any other way passes
        // the activity to ClockReceiver.setClock with the values already saved.
        ClockReceiver.setClock(this);
    }

    /**
     * Pads a number to two digits: 7 gives "07" and 15 gives "15". It is used for both the hour
     * and the minute.
     */
    private String dayAdd0(int i){
        if(i < 10) return "0" + i;
        return "" + i;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.clock_exit) finish();
        else if(id == R.id.chose0 || id == R.id.clock_cb0){
            // The message text itself is stored, not its index. A tap on a checkbox has already
            // toggled it, so setting it checked again stops a second tap from unchecking it, and
            // clearing the other boxes leaves one choice.
            SharedPreferencesUtils.setParam(this, "clockContent", clockContentList.get(0));
            cb0.setChecked(true);
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(false);
            cb4.setChecked(false);
            cb5.setChecked(false);
            cb6.setChecked(false);
        }
        else if(id == R.id.chose1 || id == R.id.clock_cb1){
            SharedPreferencesUtils.setParam(this, "clockContent", clockContentList.get(1));
            cb0.setChecked(false);
            cb1.setChecked(true);
            cb2.setChecked(false);
            cb3.setChecked(false);
            cb4.setChecked(false);
            cb5.setChecked(false);
            cb6.setChecked(false);
        }
        else if(id == R.id.chose2 || id == R.id.clock_cb2){
            SharedPreferencesUtils.setParam(this, "clockContent", clockContentList.get(2));
            cb0.setChecked(false);
            cb1.setChecked(false);
            cb2.setChecked(true);
            cb3.setChecked(false);
            cb4.setChecked(false);
            cb5.setChecked(false);
            cb6.setChecked(false);
        }
        else if(id == R.id.chose3 || id == R.id.clock_cb3){
            SharedPreferencesUtils.setParam(this, "clockContent", clockContentList.get(3));
            cb0.setChecked(false);
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(true);
            cb4.setChecked(false);
            cb5.setChecked(false);
            cb6.setChecked(false);
        }
        else if(id == R.id.chose4 || id == R.id.clock_cb4){
            SharedPreferencesUtils.setParam(this, "clockContent", clockContentList.get(4));
            cb0.setChecked(false);
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(false);
            cb4.setChecked(true);
            cb5.setChecked(false);
            cb6.setChecked(false);
        }
        else if(id == R.id.chose5 || id == R.id.clock_cb5){
            SharedPreferencesUtils.setParam(this, "clockContent", clockContentList.get(5));
            cb0.setChecked(false);
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(false);
            cb4.setChecked(false);
            cb5.setChecked(true);
            cb6.setChecked(false);
        }
        else if(id == R.id.chose6 || id == R.id.clock_cb6){
            SharedPreferencesUtils.setParam(this, "clockContent", clockContentList.get(6));
            cb0.setChecked(false);
            cb1.setChecked(false);
            cb2.setChecked(false);
            cb3.setChecked(false);
            cb4.setChecked(false);
            cb5.setChecked(false);
            cb6.setChecked(true);
        }
        else if(id == R.id.timeChoseArea) timePickerArea.setVisibility(View.VISIBLE);
        else if(id == R.id.time_cancel) timePickerArea.setVisibility(View.GONE);
        else if(id == R.id.time_submit){
            timePickerArea.setVisibility(View.GONE);

            // Hour 9 and minute 5 become "09:05", the same shape that onCreate splits and parses
            // back.
            String clockTime = dayAdd0(timePicker.getCurrentHour()) + ":" + dayAdd0(timePicker.getCurrentMinute());
            SharedPreferencesUtils.setParam(this, "clockTime",  clockTime);

            Log.i("ClockAct", "===>" + clockTime);

            timeTextView.setText(clockTime);

        }

    }
}

/*
 * Shows one month's expense or income statistics: a daily line chart, a ranking list by type and
 * an editable review note, all filled from one chart request. The chosen kind (chose) and month
 * (month) are the shared query state. The expense/income toggle and the month picker change them
 * and call getChartData again, and its callback repaints every panel from the returned ChartBean.
 * Tapping a chart point adds a vertical marker line, and tapping a ranking row opens TypeActivity
 * for that type and month. Saving the review posts it with addFupan and, on success, fetches the
 * chart data again so the note panels show the stored text.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.adapter.RankAdapter;
import com.alrira.niangao.bean.ChartBean;
import com.alrira.niangao.bean.DayMoneyBean;
import com.alrira.niangao.bean.RankBean;
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 统计分析
 */

public class ChartActivity extends Activity implements View.OnClickListener {

    /**
     * fupanButton is shown when the month has no review and fupanArea when it has one; fupanAll is
     * the full review panel holding both the read-only text and the input.
     */
    private View expendButton, incomeButton, monthChoseView, fupanButton, fupanArea, fupanAll;
    /**
     * Sent as the type query value, either "expend" or "income"; the response handler also uses it
     * to pick the label for the bill count.
     */
    private String chose = "expend";
    private TextView expendText, rankTitleTextView, expendNumTextView, expendCountTextView, selectDataTextView;
    private TextView incomeText, billMonthTextView, billYearTextView, fupanText, fupanEdit, fupanAllText;
    private DatePicker monthPicker;//月份选择器
    private LineChartView lineChartView;

    private RankAdapter rankAdapter;
    /**
     * Final list shared with rankAdapter; it is refilled in place, so the adapter keeps the same
     * reference and only needs notifyDataSetChanged.
     */
    private final List<RankBean> rankBeanList = new ArrayList<>();

    /**
     * Starts as the "month" intent extra; after a picker choice it is a four-digit year, a hyphen
     * and a two-digit month. It is also passed to TypeActivity and to addFupan.
     */
    private String month;

    private ChartBean chartBean;
    private EditText fupanAllInput;
    private ScrollView fupanTextScroll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chart);
        findViewById(R.id.chart_exit).setOnClickListener(this);
        expendButton = findViewById(R.id.expend_btn);
        expendButton.setOnClickListener(this);
        incomeButton = findViewById(R.id.income_btn);
        incomeButton.setOnClickListener(this);
        expendText = findViewById(R.id.expend_text);
        incomeText = findViewById(R.id.income_text);
        rankTitleTextView = findViewById(R.id.rank_title);
        ListView rankListView = findViewById(R.id.rank_list);
        findViewById(R.id.chose_month).setOnClickListener(this);
        billMonthTextView = findViewById(R.id.bill_month);
        billYearTextView = findViewById(R.id.bill_year);
        expendNumTextView = findViewById(R.id.expendNum);
        expendCountTextView = findViewById(R.id.expendCount);
        lineChartView = findViewById(R.id.chart);
        selectDataTextView = findViewById(R.id.select_data);
        // Must be read before getChartData, because the request query is built from this field.
        month = getIntent().getStringExtra("month");
        // Asynchronous; its callback reads rankAdapter and the review views, which are assigned
        // further down in this method.
        getChartData();
        monthPicker = findViewById(R.id.month_picker);
        // Hides the day column so the picker only selects a year and a month, which is all
        // getMonthChose reads.
        hideDay(monthPicker);
        monthChoseView = findViewById(R.id.month_chose);
        findViewById(R.id.month_cancel).setOnClickListener(this);
        findViewById(R.id.month_submit).setOnClickListener(this);
        rankAdapter = new RankAdapter(this, rankBeanList);
        rankListView.setAdapter(rankAdapter);
        rankListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes rankBeanList directly, because it is the same list
                // the adapter displays.
                String type = rankBeanList.get(position).type;
                Intent intent = new Intent(ChartActivity.this, TypeActivity.class);
                intent.putExtra("month", month);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        fupanButton = findViewById(R.id.fupan_button);
        fupanButton.setOnClickListener(this);
        fupanArea = findViewById(R.id.fupan_area);
        fupanArea.setOnClickListener(this);
        fupanText = findViewById(R.id.fupan_text);
        fupanAll = findViewById(R.id.fupan_all);
        findViewById(R.id.fupan_all_exit).setOnClickListener(this);
        fupanEdit = findViewById(R.id.fupan_edit);
        fupanEdit.setOnClickListener(this);
        fupanAllInput = findViewById(R.id.fupan_input);
        fupanAllText = findViewById(R.id.fupan_all_text);
        fupanTextScroll = findViewById(R.id.fupanTextScroll);
    }


    /**
     * 获取账单和统计数据
     */
    public void getChartData() {
        // The query carries the current chose and month and goes through ApiUtils.addStartParams
        // before it is sent.
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.CHART + "?type=" + chose + "&month="
                + month), new OkHttpClientManager.StringCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(ChartActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String resp) {
                try {
                    chartBean = ChartBean.fromJSONData(resp);
                    int code = chartBean.code;
                    String msg = chartBean.msg;
                    // Code 1 is success. Every panel is rewritten, so nothing from the previous
                    // kind or month stays on screen.
                    if (code == 1) {
                        billMonthTextView.setText(chartBean.month);
                        billYearTextView.setText(chartBean.year);
                        if (chose.equals("expend"))
                            expendNumTextView.setText("支出" + chartBean.monthMoneyNum + "笔");
                        else
                            expendNumTextView.setText("收入" + chartBean.monthMoneyNum + "笔");
                        expendCountTextView.setText("合计" + chartBean.monthMoneyCount + "元");
                        // Clears the readout for a selected point, since any marker belongs to the
                        // chart that is about to be replaced.
                        selectDataTextView.setText("");
                        initChartData(chartBean.dayMoneyBeanList);//画线
                        rankBeanList.clear();
                        rankBeanList.addAll(chartBean.billMxList);
                        rankAdapter.notifyDataSetChanged();
                        // TextUtils.isEmpty treats null and "" alike, so either one shows the add
                        // button. Otherwise the same text goes into all three review views.
                        if (TextUtils.isEmpty(chartBean.fuPan)) {
                            fupanText.setText("");
                            fupanAllText.setText("");
                            fupanAllInput.setText("");
                            fupanButton.setVisibility(View.VISIBLE);
                            fupanArea.setVisibility(View.GONE);
                        } else {
                            fupanText.setText(chartBean.fuPan);
                            fupanAllText.setText(chartBean.fuPan);
                            fupanAllInput.setText(chartBean.fuPan);
                            fupanButton.setVisibility(View.GONE);
                            fupanArea.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // In every non-1 case the server message is shown; code 1000 also blanks
                        // the stored userToken first.
                        if (code == 1000) {//登录验证失败
                            SharedPreferencesUtils.setParam(ChartActivity.this, "userToken", "");
                        }
                        Toast.makeText(ChartActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Parse or view errors are only printed, and the screen keeps whatever it
                    // showed before.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 初始化顶部图表
     */
    private void initChartData(final List<DayMoneyBean> dayMoneyBeanList) {
        //设置行为属性，支持缩放、滑动以及平移
        lineChartView.setInteractive(true);
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        List<PointValue> pointValues = new ArrayList<>();//数据
        // X is a 1-based day index: list element i-1 is plotted at x = i, so a 31-entry list spans
        // 1 to 31. Each money value is turned into text and parsed as a float, so non-numeric text
        // throws NumberFormatException, which the catch in the getChartData callback absorbs.
        for (int i = 1; i <= dayMoneyBeanList.size(); i++) {
            pointValues.add(new PointValue(i, Float.parseFloat("" + dayMoneyBeanList.get(i - 1).money)));
        }
        //折线的颜色
        Line line = new Line(pointValues).setColor(getResources().getColor(R.color.main_color)).setCubic(false);
        line.setStrokeWidth(1);
        line.setPointRadius(2);
        final List<Line> lines = new ArrayList<>();
        lines.add(line);
        final LineChartData data = new LineChartData();
        data.setLines(lines);
        //坐标轴
        List<Float> val = new ArrayList<>();
        for (int i = 1; i <= dayMoneyBeanList.size(); i++) {
            // The axis labels use the same values 1..n, so each tick lines up with one point.
            val.add(Float.parseFloat("" + i));
        }
        Axis axisX = Axis.generateAxisFromCollection(val);
        data.setAxisXBottom(axisX);
        lineChartView.setLineChartData(data);
        lineChartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // X is the day number because of the 1-based mapping used when the points were
                // built.
                int day = (int) value.getX();
                selectDataTextView.setText(day + "日 " + value.getY() + "元");
                // lines holds the main line at index 0 and at most one marker at index 1. Removing
                // the old marker first keeps just one; tapping day 5 and then day 9 leaves only
                // the day-9 marker.
                if (lines.size() > 1)
                    lines.remove(1);
                List<PointValue> dataSelected = new ArrayList<>();
                // The marker runs from (x, 0) up to the touched value, which draws a vertical drop
                // line under the point.
                dataSelected.add(new PointValue(value.getX(), 0));
                dataSelected.add(value);
                Line selectLine = new Line(dataSelected).setColor(getResources().getColor(R.color.fgx1)).setCubic(false);
                selectLine.setShape(ValueShape.SQUARE);
                selectLine.setStrokeWidth(1);
                selectLine.setPointRadius(1);
                lines.add(selectLine);
                // data already holds the lines list, so setting it again redraws the chart with
                // the new marker.
                lineChartView.setLineChartData(data);
            }

            @Override
            public void onValueDeselected() {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化隐藏DatePicker中的日选项
     */
    private void hideDay(DatePicker mDatePicker) {
        try {
            /* 处理android5.0以上的特殊情况 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above the day spinner is found by the system id "day". A zero id
                // or a missing view leaves the picker unchanged.
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = mDatePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // Below API 21 the private day field is found by name through reflection, because
                // no public accessor exists.
                Field[] datePickerFields = mDatePicker.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerFields) {
                    if ("mDaySpinner".equals(datePickerField.getName()) || "mDayPicker".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(mDatePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        // If reading the field fails, dayPicker is still the placeholder Object,
                        // and the cast to View throws ClassCastException, which the outer catch
                        // absorbs.
                        if (dayPicker != null) {
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here is only printed and leaves the day column visible.
            e.printStackTrace();
        }
    }

    /**
     * Builds the month query from the picker. For example, year 2023 with getMonth() 2 gives
     * "2023-03".
     */
    private String getMonthChose() {
        String month = "";
        month += "" + monthPicker.getYear();
        // DatePicker months are zero-based, hence the +1 before padding.
        String monthStr = dayAdd0(monthPicker.getMonth() + 1);
        month += "-" + monthStr;
        return month;
    }

    /**
     * Values below 10 get a leading zero; 10 to 12 pass through unchanged.
     */
    private String dayAdd0(int day) {
        if (day < 10)
            return "0" + day;
        return "" + day;
    }

    //关闭虚拟键盘
    public void closeKeyBoard() {
        // Hides the keyboard using the window token of the review input, which is the field that
        // receives focus when editing.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(fupanAllInput.getWindowToken(), 0);
        }
    }

    private void addFupan() {
        String fupanContent = fupanAllInput.getText().toString();
        Log.i("ChartAct", "复盘内容"+fupanContent);
        try {
            // The text is URL-encoded as UTF-8 before it goes into the JSON. If encoding fails,
            // the raw text is sent instead.
            fupanContent = URLEncoder.encode(fupanContent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> fupanMap = new HashMap<>();
        fupanMap.put("month", month);
        fupanMap.put("fupan", fupanContent);
        // A JSON object with month and fupan, sent to the server as the single form field
        // postData.
        JSONObject jsonObject = new JSONObject(fupanMap);
        String jsonStr = jsonObject.toString();
        jsonStr = jsonStr.replace("\\n", "");//去掉JSON中转义的换行符
        Map<String, String> params = new HashMap<>();
        params.put("postData", jsonStr);
        OkHttpClientManager.postAsyn(ApiUtils.addStartParams(ChartActivity.this, NetConstant.ADD_FUPAN),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(ChartActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String resp) {
                        RespBean respBean = RespBean.fromJSONData(resp);
                        int code = respBean.code;
                        String msg = respBean.msg;
                        // On success the chart data is fetched again so both review views show the
                        // stored text, and the panel returns to read mode with the keyboard
                        // closed.
                        if (code == 1) {
                            getChartData();
                            fupanAllInput.setVisibility(View.GONE);
                            fupanTextScroll.setVisibility(View.VISIBLE);
                            fupanEdit.setText("编辑");
                            closeKeyBoard();
                        } else if (code == 1000) {
                            // Code 1000 blanks the stored token, the same as in getChartData; the
                            // toast below is shown for every response code.
                            SharedPreferencesUtils.setParam(ChartActivity.this, "userToken", "");
                        }
                        Toast.makeText(ChartActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }, params);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view and dispatches on the view id.
        switch (v.getId()) {
            case R.id.chart_exit:
                finish();
                break;
            case R.id.expend_btn:
                Log.i("ChartAct", "支出按钮");
                // chose is set before getChartData so the request asks for the newly selected
                // kind; the two buttons swap their background and text colours.
                chose = "expend";
                expendButton.setBackground(getResources().getDrawable(R.drawable.corners13_left_white));
                incomeButton.setBackground(getResources().getDrawable(R.drawable.corners13_right_red));
                expendText.setTextColor(getResources().getColor(R.color.main_color));
                incomeText.setTextColor(getResources().getColor(R.color.white));
                rankTitleTextView.setText("支出排行");
                getChartData();
                break;
            case R.id.income_btn:
                Log.i("ChartAct", "收入按钮");
                chose = "income";
                expendButton.setBackground(getResources().getDrawable(R.drawable.corners13_left_red));
                incomeButton.setBackground(getResources().getDrawable(R.drawable.corners13_right_white));
                expendText.setTextColor(getResources().getColor(R.color.white));
                incomeText.setTextColor(getResources().getColor(R.color.main_color));
                rankTitleTextView.setText("收入排行");
                getChartData();
                break;
            case R.id.chose_month:
                Log.i("ChartAct", "点击月份选择");
                monthChoseView.setVisibility(View.VISIBLE);
                break;
            case R.id.month_submit:
                Log.i("ChartAct", "月份选择确定");
                // month is updated before the refetch. Later ranking clicks and review saves also
                // use this value.
                month = getMonthChose();
                monthChoseView.setVisibility(View.GONE);
                getChartData();
                break;
            case R.id.month_cancel:
                Log.i("ChartAct", "月份选择取消");
                // Cancel only hides the picker; month and the displayed data stay as they were.
                monthChoseView.setVisibility(View.GONE);
                break;
            case R.id.fupan_button:
                Log.i("ChartAct", "复盘按钮");
                // Setting the label to the save text puts the panel into save mode, which the
                // fupan_edit case checks.
                fupanEdit.setText("保存");
                fupanAll.setVisibility(View.VISIBLE);
                fupanAllInput.setVisibility(View.VISIBLE);
                //唤起键盘
                fupanAllInput.setFocusable(true);
                fupanAllInput.setFocusableInTouchMode(true);
                fupanAllInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Requests the soft keyboard for the focused input; the service is not
                // null-checked here, unlike in closeKeyBoard.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                fupanTextScroll.setVisibility(View.GONE);
                break;
            case R.id.fupan_area:
                Log.i("ChartAct", "复盘区域");
                // Opens the full panel in read mode; the edit label and input visibility are left
                // as they were.
                fupanAll.setVisibility(View.VISIBLE);
                break;
            case R.id.fupan_all_exit:
                Log.i("ChartAct", "复盘退出");
                closeKeyBoard();
                // Leaves without saving and resets to read mode. Typed text stays in the input
                // until the next successful fetch overwrites it.
                fupanAll.setVisibility(View.GONE);
                fupanEdit.setText("编辑");
                fupanAllInput.setVisibility(View.GONE);
                fupanTextScroll.setVisibility(View.VISIBLE);
                break;
            case R.id.fupan_edit:
                Log.i("ChartAct", "编辑按钮");
                // The button's label text is the only edit/save state. The edit label switches to
                // editing, and any other label saves through addFupan.
                if (fupanEdit.getText().toString().equals("编辑")) {
                    fupanEdit.setText("保存");
                    fupanAllInput.setVisibility(View.VISIBLE);
                    fupanTextScroll.setVisibility(View.GONE);
                    //唤起键盘
                    fupanAllInput.setFocusable(true);
                    fupanAllInput.setFocusableInTouchMode(true);
                    fupanAllInput.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {//保存
                    addFupan();

                }
                break;
        }
    }
}

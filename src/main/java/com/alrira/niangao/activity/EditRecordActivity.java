/*
 * Lets the user edit or delete one income/expense record held on a server. onCreate wires the
 * views, builds the category grid and reads the record id from the "mxId" intent extra.
 * getMxDetail then loads the record asynchronously and fills the form, choosing expense or income
 * mode from the sign of the amount. The fields chose, day, type and mxId hold the form state that
 * the click handlers change and that updateRecord posts as JSON with a delete flag. On success the
 * request raises MainActivity.needUpdateData, returns RESULT_OK and finishes.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.adapter.TypeGvAdapter;
import com.alrira.niangao.bean.MxBean;
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.bean.TypeBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.DateUtil;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single OnClickListener serves every button; onClick dispatches by view id.
 */
public class EditRecordActivity extends Activity implements View.OnClickListener {

    private View expendButton;
    private View incomeButton;
    private TextView expendText;
    private TextView incomeText;
    private EditText moneyInput;
    private EditText descInput;
    private TextView dateView;
    private TextView addTypeText;
    private View dateChoseView;
    private DatePicker datePicker;
    private View typeChoseView;
    private TypeGvAdapter typeAdapter;
    /**
     * Backing list shared with the grid adapter; updateTypeChose clears and refills this same
     * instance, so the adapter's reference stays valid.
     */
    private final List<TypeBean> typeBeans = new ArrayList<>();
    /**
     * Either "expend" or "income"; it is posted as-is and selects which category set the grid
     * shows.
     */
    private String chose = "expend";
    /**
     * Date string in year-month-day form with zero-padded parts; it starts as today and is
     * replaced by the server date or the picker.
     */
    private String day = "";
    /**
     * Category name that is posted; the server record or setIncomeOrExpend replaces this initial
     * value.
     */
    private String type = "其他";
    private final String TAG = "AddRecord";
    /**
     * Record identifier, taken from the intent in onCreate; it is used both in the GET query and
     * as "id" in the posted body.
     */
    private String mxId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_record);
        findViewById(R.id.add_exit).setOnClickListener(this);
        findViewById(R.id.add_save).setOnClickListener(this);
        expendButton = findViewById(R.id.expend_btn);
        expendButton.setOnClickListener(this);
        incomeButton = findViewById(R.id.income_btn);
        incomeButton.setOnClickListener(this);
        expendText = findViewById(R.id.expend_text);
        incomeText = findViewById(R.id.income_text);
        moneyInput = findViewById(R.id.money_input);
        descInput = findViewById(R.id.desc_input);
        findViewById(R.id.add_time).setOnClickListener(this);
        dateView = findViewById(R.id.date);
        day = DateUtil.getNowDateDF(); //返回时间的字符串
        dateView.setText(day);
        datePicker = findViewById(R.id.date_picker);
        dateChoseView = findViewById(R.id.date_chose);
        findViewById(R.id.time_cancel).setOnClickListener(this);
        findViewById(R.id.time_submit).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        typeChoseView = findViewById(R.id.type_chose);
        View typeChoseExit = findViewById(R.id.type_chose_back);
        Log.i(TAG, "typeChoseExit=====>" + typeChoseExit);
        typeChoseExit.setOnClickListener(this);
        findViewById(R.id.add_type).setOnClickListener(this);
        addTypeText = findViewById(R.id.type);
        GridView typeGv = findViewById(R.id.type_gv);
        // The adapter receives the same list instance, so refills show up once
        // notifyDataSetChanged is called.
        typeAdapter = new TypeGvAdapter(typeBeans);
        typeGv.setAdapter(typeAdapter);
        // Position indexes typeBeans directly; the tapped name becomes the posted type, the label
        // shows it and the overlay closes.
        typeGv.setOnItemClickListener((parent, view, position, id) -> {
            Log.i(TAG, "点击" + typeBeans.get(position).name);
            String curType = typeBeans.get(position).name;
            type = curType;
            addTypeText.setText(curType);
            typeChoseView.setVisibility(View.GONE);
        });
        // Fills the grid for the default expense mode before the record arrives; getMxDetail may
        // switch it to income.
        updateTypeChose();

        mxId = getIntent().getStringExtra("mxId");
        // Runs after every view is bound, because the response handler writes into moneyInput,
        // dateView, addTypeText and descInput.
        getMxDetail();
    }

    private void getMxDetail() {
        // GET with mxId appended as a query parameter, wrapped by ApiUtils.addStartParams; the
        // body is parsed into MxBean and only code 1 fills the form.
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.GET_MX
                        + "?mxId=" + mxId),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            MxBean mxBean = MxBean.fromJSONData(response);
                            int code = mxBean.code;
                            String msg = mxBean.msg;
                            if (code == 1) {
                                // The sign of the stored amount carries the direction: a negative
                                // amount is an expense. For example, -25.5 selects expense mode
                                // and the input shows 25.5.
                                if (mxBean.money < 0) {
                                    // setIncomeOrExpend resets type to the mode's default and
                                    // rebuilds the grid, so type and its label must be assigned
                                    // after this call, as the lines below do.
                                    setIncomeOrExpend("expend");
                                } else {
                                    setIncomeOrExpend("income");
                                }
                                moneyInput.setText("" + Math.abs(mxBean.money));
                                day = mxBean.date;
                                type = mxBean.type;
                                dateView.setText(mxBean.date);
                                addTypeText.setText(mxBean.type);
                                descInput.setText(mxBean.desc);
                            } else {
                                // Code 1000 also clears the stored userToken; every non-1 code
                                // shows the server message.
                                if (code == 1000) {
                                    SharedPreferencesUtils.setParam(EditRecordActivity.this,
                                            "userToken", "");
                                }
                                Toast.makeText(EditRecordActivity.this,
                                        msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or filling is only printed, leaving the
                            // form with whatever was already set.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(EditRecordActivity.this, "网络连接失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds a confirmation dialog from a custom layout. Yes sends the current form with the
     * delete flag set, and the activity finishes only if the server accepts. The AlertDialog
     * handle returned by show() is captured so No can dismiss it.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogDesc = view.findViewById(R.id.dialog_desc);
        TextView dialogYes = view.findViewById(R.id.dialog_yes);
        TextView dialogNo = view.findViewById(R.id.dialog_no);
        dialogTitle.setText("删除确认");
        dialogDesc.setText("确定要删除这条记录吗？");
        dialogYes.setText("删除");
        dialogNo.setText("取消");
        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.show();

        dialogYes.setOnClickListener(v -> {
            updateRecord("yes");
        });
        dialogNo.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * One endpoint serves both save ("no") and delete ("yes"). The map carries id, chose, money,
     * date, type, desc and delete. Money is the raw text typed, without a sign, so direction
     * travels only in chose.
     */
    private void updateRecord(String isDelete) {
        Log.i(TAG, "类型" + chose + "-日期" + day + "-分类" + type);
        String money = moneyInput.getText().toString();
        String desc = descInput.getText().toString();
        Log.i(TAG, "金额数" + money + "-备注：" + desc);
        Map<String, Object> map = new HashMap<>();
        map.put("id", mxId);
        map.put("chose", chose);
        map.put("money", money);
        map.put("date", day);
        map.put("type", type);
        // Line breaks typed into the description are removed before posting.
        map.put("desc", desc.replace("\n", ""));
        map.put("delete", isDelete);
        // The map is serialized to one JSON string, for example
        // {"id":"7","chose":"expend","money":"25.5",...}, and sent as the single form field
        // "postData".
        String postData = new JSONObject(map).toString();
        Map<String, String> params = new HashMap<>();
        params.put("postData", postData);
        OkHttpClientManager.postAsyn(ApiUtils.addStartParams(this, NetConstant.UPDATE_RECORD),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(EditRecordActivity.this, "网络连接失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        RespBean respBean = RespBean.fromJSONData(response);
                        int code = respBean.code;
                        String msg = respBean.msg;
                        if (code == 1) {
                            // Only code 1 sets the static flag and returns the launching intent
                            // with RESULT_OK before closing.
                            MainActivity.needUpdateData = true;
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // As in getMxDetail, code 1000 clears the stored token and any other
                            // failure code is shown as a long toast.
                            if (code == 1000) {
                                SharedPreferencesUtils.setParam(EditRecordActivity.this,
                                        "userToken", "");
                            }
                            Toast.makeText(EditRecordActivity.this,
                                    msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                params
        );
    }

    /**
     * Rebuilds the category list for the current mode. Custom names come first: they are read from
     * the preference zdyExpendType or zdyIncomeType, split on single spaces, and all share one
     * icon path. The built-in entries from the matching asset file follow. For example, the value
     * "Gym Books" adds two entries before the built-ins. A missing or empty preference adds none.
     */
    private void updateTypeChose() {
        typeBeans.clear();
        if (chose.equals("expend")) {
            String zdyExpendType = (String) SharedPreferencesUtils.getParam(this,
                    "zdyExpendType", "");
            if (zdyExpendType != null && !zdyExpendType.equals("")) {
                String[] myTypes = zdyExpendType.split(" ");
                for (String name : myTypes) {
                    TypeBean typeBean = new TypeBean(name, "icon/type_zdy.png");
                    typeBeans.add(typeBean);
                }
            }
            List<TypeBean> typeList = getTypeList(this,"expend_type.json");
            typeBeans.addAll(typeList);
        } else {
            String zdyIncomeType = (String) SharedPreferencesUtils.getParam(this,
                    "zdyIncomeType", "");
            if (zdyIncomeType != null && !zdyIncomeType.equals("")) {
                String[] myTypes = zdyIncomeType.split(" ");
                for (String name : myTypes) {
                    TypeBean typeBean = new TypeBean(name, "icon/type_zdy.png");
                    typeBeans.add(typeBean);
                }
            }
            List<TypeBean> typeList = getTypeList(this,"income_type.json");
            typeBeans.addAll(typeList);
        }
        // Must follow the refill, or the grid keeps drawing the old entries.
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Reads a whole asset file into a string in 1024-char chunks, then parses it as a JSON array
     * of objects, each with "name" and "icon". If the file cannot be read, the text is empty or
     * partial and parsing throws, which is caught. A parse error keeps only the entries added
     * before it, so an unreadable file yields an empty list. The method is static and takes any
     * Context.
     */
    public static List<TypeBean> getTypeList(Context context, String fileName) {
        List<TypeBean> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        try {
            char[] buf = new char[1024];
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            int len = 0;
            while ((len = br.read(buf)) != -1) {
                // Only the len characters filled by this read are appended, since the last read
                // can fill the buffer partially.
                sb.append(new String(buf, 0, len));
            }
            is.close();
            isr.close();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONArray jsonArray = new JSONArray(sb.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String icon = jsonObject.getString("icon");
                TypeBean typeBean = new TypeBean(name, icon);
                list.add(typeBean);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Turns the picker into the same year-month-day form as the day field. DatePicker months are
     * zero-based, so 1 is added: getMonth() 2 with day 5 gives "-03-05".
     */
    private String getDayChose() {
        String year = "" + datePicker.getYear();
        int monthInt = datePicker.getMonth() + 1;
        String month = dayAdd0(monthInt);
        int dayInt = datePicker.getDayOfMonth();
        String day = dayAdd0(dayInt);
        return year + "-" + month + "-" + day;
    }

    /**
     * Pads 0 through 9 to two digits, for example 7 becomes "07"; 10 and above are returned
     * unchanged.
     */
    private String dayAdd0(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return "" + num;
        }
    }

    /**
     * Hides the soft keyboard for the windows of both text inputs; it is called before the date
     * and category overlays are shown.
     */
    public void closeKeyBoard() {
        // 隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(moneyInput.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(descInput.getWindowToken(), 0);
        }
    }

    /**
     * Any value other than "expend" is treated as income. The method sets chose, resets type to
     * that mode's default category, swaps the highlight drawables and text colours, and rebuilds
     * the grid because the two modes have different category sets.
     */
    private void setIncomeOrExpend(String value) {
        if (value.equals("expend")) {
            chose = "expend";
            type = "美食饮品";
            addTypeText.setText(type);
            expendButton.setBackground(getResources().getDrawable(R.drawable.corners13_left_white));
            incomeButton.setBackground(getResources().getDrawable(R.drawable.corners13_right_red));
            expendText.setTextColor(getResources().getColor(R.color.main_color));
            incomeText.setTextColor(getResources().getColor(R.color.white));
        } else {
            chose = "income"; //收入
            type = "工资";
            addTypeText.setText(type);
            expendButton.setBackground(getResources().getDrawable(R.drawable.corners13_left_red));
            incomeButton.setBackground(getResources().getDrawable(R.drawable.corners13_right_white));
            expendText.setTextColor(getResources().getColor(R.color.white));
            incomeText.setTextColor(getResources().getColor(R.color.main_color));
        }
        updateTypeChose();
    }

    /**
     * Umeng analytics session tracking; onResume and onPause report as a pair.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_exit) {
            finish();
        } else if (id == R.id.add_save) {
            Log.i(TAG, "保存按钮");
            // Save posts the current form with the delete flag "no".
            updateRecord("no");

        } else if (id == R.id.expend_btn) {
            Log.i(TAG, "支出按钮");
            // Switching mode discards the current category in favour of the mode default.
            setIncomeOrExpend("expend");
        } else if (id == R.id.income_btn) {
            Log.i(TAG, "收入按钮");
            setIncomeOrExpend("income");
        } else if (id == R.id.add_time) {
            Log.i(TAG, "日期选择");
            closeKeyBoard();
            dateChoseView.setVisibility(View.VISIBLE);
        } else if (id == R.id.time_cancel) {
            Log.i(TAG, "日期选择取消");
            dateChoseView.setVisibility(View.GONE);
        } else if (id == R.id.time_submit) {
            // The picked date is stored in day and shown; the overlay closes whether or not the
            // picker exists.
            if (datePicker != null) {
                day = getDayChose();
                Log.i(TAG, "日期选择确定" + day);
                dateView.setText(getDayChose());
            }
            dateChoseView.setVisibility(View.GONE);
        } else if (id == R.id.type_chose_back) {
            Log.i(TAG, "分类选择退出");
            typeChoseView.setVisibility(View.GONE);
        } else if (id == R.id.add_type) {
            Log.i(TAG, "分类选择");
            closeKeyBoard();
            typeChoseView.setVisibility(View.VISIBLE);
        } else if (id == R.id.delete_button) {
            // Delete sends nothing until Yes is tapped in the confirmation dialog.
            showDeleteDialog();//删除记录
        }
    }
}

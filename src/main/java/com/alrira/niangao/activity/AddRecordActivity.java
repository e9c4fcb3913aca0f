/*
 * Creates one income or expense record and posts it to the server. onCreate wires the views and
 * then calls setIncomeOrExpend, which picks the default category and fills the category grid from
 * saved custom names plus the asset defaults. The date panel writes into day and the category grid
 * writes into type, and addRecord later sends both with chose, the amount and the note. Custom
 * categories are appended to a space-separated preference string keyed by direction, and the grid
 * is rebuilt after each change.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.alrira.niangao.bean.RespBean;
import com.alrira.niangao.bean.TypeBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.DateUtil;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 记一笔：EditRecordActivity的新增版。分类面板里还可以添加自定义分类，
 * 按收支分别空格分隔存在zdyExpendType / zdyIncomeType里
 */
public class AddRecordActivity extends Activity implements View.OnClickListener {

    private View expendButton;
    private View incomeButton;
    private TextView expendText;
    private TextView incomeText;
    private EditText moneyInput;
    private EditText descInput;
    private EditText zdyInput;
    private TextView dateView;
    private TextView addTypeText;
    private View dateChoseView;
    private DatePicker datePicker;
    private View typeChoseView;
    private TypeGvAdapter typeAdapter;
    /**
     * Shared by reference with typeAdapter, so it is only changed in place (clear, add, addAll)
     * and each change is followed by notifyDataSetChanged.
     */
    private final List<TypeBean> typeBeans = new ArrayList<>();
    /**
     * expend支出，income收入
     */
    private String chose = "expend";
    /**
     * Date sent with the record; it starts from DateUtil.getNowDateDF and is replaced by the
     * picker's value when the date panel is confirmed.
     */
    private String day = "";
    /**
     * Category name sent with the record; setIncomeOrExpend sets it to the direction's default and
     * a tap in the category grid overwrites it.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_record);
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
        day = DateUtil.getNowDateDF();
        dateView.setText(day);
        datePicker = findViewById(R.id.date_picker);
        dateChoseView = findViewById(R.id.date_chose);
        findViewById(R.id.time_cancel).setOnClickListener(this);
        findViewById(R.id.time_submit).setOnClickListener(this);
        typeChoseView = findViewById(R.id.type_chose);
        findViewById(R.id.type_chose_back).setOnClickListener(this);
        findViewById(R.id.add_type).setOnClickListener(this);
        addTypeText = findViewById(R.id.type);
        zdyInput = findViewById(R.id.zdy_input);
        findViewById(R.id.zdy_add).setOnClickListener(this);
        GridView typeGv = findViewById(R.id.type_gv);
        typeAdapter = new TypeGvAdapter(typeBeans);
        typeGv.setAdapter(typeAdapter);
        // A tap stores the tapped category's name, shows it on the label and closes the category
        // panel.
        typeGv.setOnItemClickListener((parent, view, position, id) -> {
            type = typeBeans.get(position).name;
            addTypeText.setText(type);
            typeChoseView.setVisibility(View.GONE);
        });
        // Must run after typeAdapter and addTypeText exist, because it sets the label and rebuilds
        // the grid; it also starts the screen in expense mode.
        setIncomeOrExpend("expend");
    }

    /**
     * Builds a JSON object from the five fields and sends it as the single form parameter
     * postData; the amount goes as the typed text.
     */
    private void addRecord() {
        Map<String, Object> map = new HashMap<>();
        map.put("chose", chose);
        map.put("money", moneyInput.getText().toString());
        map.put("date", day);
        map.put("type", type);
        //与EditRecordActivity一样去掉备注里的换行
        map.put("desc", descInput.getText().toString().replace("\n", ""));
        String postData = new JSONObject(map).toString();
        Map<String, String> params = new HashMap<>();
        params.put("postData", postData);
        OkHttpClientManager.postAsyn(ApiUtils.addStartParams(this, NetConstant.ADD_RECORD),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(AddRecordActivity.this, "网络连接失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        RespBean respBean = RespBean.fromJSONData(response);
                        // Code 1 means success: it sets the MainActivity.needUpdateData flag,
                        // returns RESULT_OK to the caller and closes the screen.
                        if (respBean.code == 1) {
                            MainActivity.needUpdateData = true;
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            // Code 1000 also clears the saved userToken; every other failure code
                            // only shows the server's message.
                            if (respBean.code == 1000) {
                                SharedPreferencesUtils.setParam(AddRecordActivity.this,
                                        "userToken", "");
                            }
                            Toast.makeText(AddRecordActivity.this,
                                    respBean.msg, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                params
        );
    }

    /**
     * Preference key for the current direction: "zdyExpendType" for expense, "zdyIncomeType" for
     * any other value of chose.
     */
    private String zdyKey() {
        return chose.equals("expend") ? "zdyExpendType" : "zdyIncomeType";
    }

    /**
     * 自定义分类在前，assets里的默认分类（expend_type.json / income_type.json）在后
     */
    private void updateTypeChose() {
        // Rebuilt from scratch each time, so switching direction never mixes the two lists.
        typeBeans.clear();
        String zdyType = (String) SharedPreferencesUtils.getParam(this, zdyKey(), "");
        if (!TextUtils.isEmpty(zdyType)) {
            // Split on single spaces; for example, a stored "A B" yields two cells, A and B, both
            // with the shared custom icon.
            for (String name : zdyType.split(" ")) {
                typeBeans.add(new TypeBean(name, "icon/type_zdy.png"));
            }
        }
        // The asset name follows the direction, giving "expend_type.json" or "income_type.json".
        typeBeans.addAll(EditRecordActivity.getTypeList(this, chose + "_type.json"));
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * 添加自定义分类，名字里的空格去掉（存储用空格分隔）
     */
    private void addZdyType() {
        // Removing spaces keeps one name from later splitting into several; for example, " a b "
        // is stored as "ab".
        String name = zdyInput.getText().toString().replace(" ", "");
        if (name.equals("")) {
            Toast.makeText(this, "分类名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String zdyType = (String) SharedPreferencesUtils.getParam(this, zdyKey(), "");
        // The first name is stored alone and later ones are appended after a space, so the string
        // never starts with a separator. A name that already exists is appended again and shows
        // twice.
        SharedPreferencesUtils.setParam(this, zdyKey(),
                TextUtils.isEmpty(zdyType) ? name : zdyType + " " + name);
        zdyInput.setText("");
        // Reloads the grid so the new name appears at the front.
        updateTypeChose();
    }

    /**
     * Uses the window token of moneyInput to hide the soft keyboard before a bottom panel is
     * shown.
     */
    public void closeKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(moneyInput.getWindowToken(), 0);
        }
    }

    /**
     * 切换收支时分类回到该方向的默认分类
     */
    private void setIncomeOrExpend(String value) {
        chose = value;
        boolean expend = value.equals("expend");
        // Switching direction resets the category to that side's default, "美食饮品" for expense or
        // "工资" for income.
        type = expend ? "美食饮品" : "工资";
        addTypeText.setText(type);
        // The selected side gets the white drawable and main_color text, and the other side gets
        // the red drawable and white text.
        expendButton.setBackground(getResources().getDrawable(expend ? R.drawable.corners13_left_white : R.drawable.corners13_left_red));
        incomeButton.setBackground(getResources().getDrawable(expend ? R.drawable.corners13_right_red : R.drawable.corners13_right_white));
        expendText.setTextColor(getResources().getColor(expend ? R.color.main_color : R.color.white));
        incomeText.setTextColor(getResources().getColor(expend ? R.color.white : R.color.main_color));
        // Reloads the grid with the new direction's custom and default categories.
        updateTypeChose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for the analytics page session.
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
            addRecord();
        } else if (id == R.id.expend_btn) {
            setIncomeOrExpend("expend");
        } else if (id == R.id.income_btn) {
            setIncomeOrExpend("income");
        } else if (id == R.id.add_time) {
            // The keyboard is hidden first so that only the date panel is shown.
            closeKeyBoard();
            dateChoseView.setVisibility(View.VISIBLE);
        } else if (id == R.id.time_cancel) {
            dateChoseView.setVisibility(View.GONE);
        } else if (id == R.id.time_submit) {
            // DatePicker months are zero-based, hence the +1; for example, month index 2 and day 7
            // give "-03-07" after the year.
            day = String.format(Locale.CHINA, "%d-%02d-%02d", datePicker.getYear(),
                    datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            dateView.setText(day);
            dateChoseView.setVisibility(View.GONE);
        } else if (id == R.id.type_chose_back) {
            typeChoseView.setVisibility(View.GONE);
        } else if (id == R.id.add_type) {
            closeKeyBoard();
            typeChoseView.setVisibility(View.VISIBLE);
        } else if (id == R.id.zdy_add) {
            addZdyType();
        }
    }
}

/*
 * Lists every record of one category in one month, with the month's total. onCreate reads month
 * and type from the intent and fetches the list, and a code 1 response replaces the title, month,
 * total and rows. Tapping a row opens EditRecordActivity with that record's mxId under request
 * code 1, and a RESULT_OK from it reloads the list.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.adapter.ListTypeAdapter;
import com.alrira.niangao.bean.ListByTypeBean;
import com.alrira.niangao.bean.ListByTypeListBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 某月某分类的全部记录，由ChartActivity、BillActivity带extras month和type打开
 */
public class TypeActivity extends Activity implements View.OnClickListener {

    /**
     * Both come from the extras once and are reused in every reload's query.
     */
    private String month, type;
    private TextView typeView, monthView, moneyView;
    private ListTypeAdapter listTypeAdapter;
    /**
     * Shared with listTypeAdapter by reference, so updates clear and refill it in place instead of
     * assigning a new list.
     */
    private final List<ListByTypeBean> listByTypeBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_type);
        month = getIntent().getStringExtra("month");
        type = getIntent().getStringExtra("type");
        findViewById(R.id.type_back).setOnClickListener(this);
        typeView = findViewById(R.id.type_title);
        monthView = findViewById(R.id.type_month);
        moneyView = findViewById(R.id.type_money);
        ListView listView = findViewById(R.id.type_lv);
        listTypeAdapter = new ListTypeAdapter(this, listByTypeBeanList);
        listView.setAdapter(listTypeAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(TypeActivity.this, EditRecordActivity.class);
            intent.putExtra("mxId", listByTypeBeanList.get(position).mxId);
            // Request code 1 routes the result to onActivityResult, which reloads the list.
            startActivityForResult(intent, 1);
        });
        getListData();
    }

    private void getListData() {
        // Only type goes through Uri.encode, since category names such as "美食饮品" are not plain
        // ASCII; month is put in the query as given.
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.LIST_TYPE
                        + "?month=" + month + "&type=" + Uri.encode(type)),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ListByTypeListBean bean = ListByTypeListBean.fromJSONData(response);
                            // Title, month and total shown are the values from the response, not
                            // the extras.
                            if (bean.code == 1) {
                                typeView.setText(bean.type);
                                monthView.setText(bean.month);
                                moneyView.setText("合计：￥" + bean.moneyCount);
                                // Rows are replaced only on code 1; on other codes or a parse
                                // exception the previous rows stay.
                                listByTypeBeanList.clear();
                                listByTypeBeanList.addAll(bean.listByTypeBeanList);
                                listTypeAdapter.notifyDataSetChanged();
                            } else {
                                if (bean.code == 1000) {
                                    SharedPreferencesUtils.setParam(TypeActivity.this, "userToken", "");
                                }
                                Toast.makeText(TypeActivity.this, bean.msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        Toast.makeText(TypeActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 记录被修改或删除后刷新列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getListData();
        }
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
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.type_back) {
            finish();
        }
    }
}

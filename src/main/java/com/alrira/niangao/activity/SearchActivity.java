/*
 * Search screen: hot-search words load into a grid on start, and a keyword search fills a result
 * list. Tapping a grid word or pressing the button sends the keyword to the server and replaces
 * the list contents. Tapping a result opens EditRecordActivity with that item's mxId. The button
 * label switches between "取消" and "搜索" depending on whether the input is empty, and onClick reads
 * that label to choose between cancelling and searching. A reply code of 1000 clears the stored
 * user token.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.adapter.ListTypeAdapter;
import com.alrira.niangao.adapter.SearchGvAdapter;
import com.alrira.niangao.bean.ListByTypeBean;
import com.alrira.niangao.bean.SearchListBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends Activity implements View.OnClickListener {

	/**
	 * Passed to SearchGvAdapter; the code appends to it and then notifies the adapter.
	 */
	private List<String> hotSearchList = new ArrayList<>();
	private SearchGvAdapter searchGvAdapter;
	private ListTypeAdapter listTypeAdapter;
	/**
	 * Search results, cleared and refilled by getSearch; list item positions index into it.
	 */
	private List<ListByTypeBean> listByTypeBeanList = new ArrayList<>();
	private ListView mListView;
	private EditText searchInput;
	private ImageView search_delete;
	private View searchBtn;
	private TextView searchTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		findViewById(R.id.search_exit).setOnClickListener(this);

		searchInput = findViewById(R.id.search_input);
		// The watcher uses search_delete and searchTextView, which are assigned below; it only
		// runs on later text changes, after onCreate has set them.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty input switches the label to "取消", which onClick treats as cancel.
				if (s.length() < 1) {
					search_delete.setVisibility(View.GONE);
					searchTextView.setText("取消");
				} else {
					search_delete.setVisibility(View.VISIBLE);
					searchTextView.setText("搜索");
				}
			}
		});
		search_delete = findViewById(R.id.search_delete);
		search_delete.setOnClickListener(this);

		searchBtn = findViewById(R.id.search_button);
		searchBtn.setOnClickListener(this);

		searchTextView = findViewById(R.id.search_text);

		GridView searchGv = findViewById(R.id.seach_gv);

		searchGvAdapter = new SearchGvAdapter(hotSearchList);
		searchGv.setAdapter(searchGvAdapter);
		searchGv.setOnItemClickListener((parent, view, position, id) -> {
			// The search starts before the input is filled; setText then fires the watcher, which
			// switches the label to "搜索".
			getSearch(hotSearchList.get(position));
			searchInput.setText(hotSearchList.get(position));
		});

		getHotSearch();
		View recommendView = findViewById(R.id.search_recommend);
		String channel = AnalyticsConfig.getChannel(this);
		// Hides the recommendation block for one distribution channel.
		if (channel.equals("huawei")) {
			recommendView.setVisibility(View.GONE);
		}

		mListView = findViewById(R.id.search_lv);
		listTypeAdapter = new ListTypeAdapter(this, listByTypeBeanList);
		mListView.setAdapter(listTypeAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps into listByTypeBeanList, the list the adapter shows.
				String mxId = listByTypeBeanList.get(position).mxId;
				Intent intent = new Intent(SearchActivity.this, EditRecordActivity.class);
				intent.putExtra("mxId", mxId);
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * 获取热门搜索数据
	 */
	private void getHotSearch() {
		OkHttpClientManager.getAsyn(ApiUtils.addStartParams(SearchActivity.this, NetConstant.SEARCH_HOT), new OkHttpClientManager.StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					// The reply is a top-level JSON array of strings. Words are appended without
					// clearing, since this runs once from onCreate.
					JSONArray hotSearchJsons = new JSONArray(response);
					for (int i = 0; i < hotSearchJsons.length(); i++) {
						String hotSearchWord = hotSearchJsons.getString(i);
						hotSearchList.add(hotSearchWord);
					}
					searchGvAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				Toast.makeText(SearchActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 按关键字搜索
	 * @param key 搜索关键字
	 */
	private void getSearch(String key) {
		OkHttpClientManager.getAsyn(ApiUtils.addStartParams(SearchActivity.this, NetConstant.SEARCH
				+ "?keyWord="
				+ Uri.encode(key)), new OkHttpClientManager.StringCallback() {
			@Override
			public void onResponse(String response) {
				try {
					SearchListBean searchListBean = SearchListBean.fromJSONData(response);
					int code = searchListBean.code;
					String msg = searchListBean.msg;
					if (code == 1) {
						// Clearing first makes each search replace the earlier results.
						listByTypeBeanList.clear();
						listByTypeBeanList.addAll(searchListBean.listByTypeBeanList);
						// Zero results hide the list and show a toast; the adapter is notified in
						// both cases.
						if (listByTypeBeanList.size() > 0) {
							mListView.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(SearchActivity.this, "没有搜索结果", Toast.LENGTH_SHORT).show();
							mListView.setVisibility(View.GONE);
						}
						listTypeAdapter.notifyDataSetChanged();

					} else {
						// Code 1000 empties the stored token before the server message is shown.
						if (code == 1000) {
							SharedPreferencesUtils.setParam(SearchActivity.this,"userToken","");
						}
						Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				Toast.makeText(SearchActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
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
		switch (v.getId()) {
			case R.id.search_exit:
				finish();
				break;
			case R.id.search_delete:
				searchInput.setText("");
				break;
			case R.id.search_button:
				Log.i("SearchAct", "搜索按钮");
				String key = searchInput.getText().toString();
				// "取消" means the input is empty. The first press hides visible results and a
				// second press leaves the screen; when no results are shown, one press leaves.
				if (searchTextView.getText().toString().equals("取消")) {
					if (mListView.getVisibility() == View.GONE) {
						finish();
					} else {
						mListView.setVisibility(View.GONE);
					}
				} else {
					// An empty key with the label showing "搜索" gets a toast instead of a request.
					if (key != null && !key.equals("")) {
						getSearch(key);
					} else {
						Toast.makeText(SearchActivity.this, "搜索内容为空", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
}

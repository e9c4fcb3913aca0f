/*
 * Shows one month of bookkeeping entries as an expandable list, together with that month's budget,
 * expense and income totals, and sends taps on to the other screens. initViews wires up every
 * view, loads the current month through getItemListData, starts an update check and may show a
 * promotional dialog, depending on a stored version number. getItemListData fetches the entries
 * for the month held in the month field and refills itemBeanList in place, so the adapter built
 * over that same list sees the change. Screens started with request code 1 cause a reload when
 * they return RESULT_OK, and onResume reloads while the static needUpdateData flag is set.
 */
package com.alrira.niangao.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.adapter.ItemAdapter;
import com.alrira.niangao.bean.ItemBean;
import com.alrira.niangao.bean.ItemListBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.DateUtil;
import com.alrira.niangao.util.DialogUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.alrira.niangao.util.UpdateManager;
import com.alrira.niangao.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * 记账条目ListView
     */
    private ExpandableListView itemListView;
    /**
     * Created once over itemBeanList, so it only sees new data when that same list object is
     * changed and notifyDataSetChanged is called.
     */
    private ItemAdapter itemAdapter;
    /**
     * Final and shared with the adapter: a reload must clear and refill this list rather than
     * assign a new one.
     */
    private final List<ItemBean> itemBeanList = new ArrayList<>();
    /**
     * 当前页面显示的数据的月份
     */
    private TextView monthTextView;
    /**
     * Sent as the month query parameter and passed to the plan and chart screens; it starts as the
     * current month and is later replaced by getMonthChose.
     */
    private String month;
    /**
     * 预算、支出和收入数据
     */
    private TextView planNum, expendNum, incomeNum;
    /**
     * 月份选择控件
     */
    private DatePicker monthPicker;
    /**
     * 月份选择布局
     */
    private View monthChoseView;

    /**
     * 标志是否需要刷新数据，当进入详情页面的时候，可能会改动数据，为了让界面显示的数据也一起更新
     * 所以需要用到标志
     */
    public static boolean needUpdateData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        //初始化标题搜索和我的
        ImageView search = findViewById(R.id.main_search);
        search.setOnClickListener(this);
        ImageView mine = findViewById(R.id.main_mine);
        mine.setOnClickListener(this);
        //添加按钮
        View add = findViewById(R.id.main_add);
        add.setOnClickListener(this);
        //月份选择
        monthTextView = findViewById(R.id.main_month_text);
        month = DateUtil.getYyyyMM(Utils.getNowTime());
        monthTextView.setText(month);
        View choseMonth = findViewById(R.id.chose_month_btn);
        choseMonth.setOnClickListener(this);
        //布局
        planNum = findViewById(R.id.planNum);
        expendNum = findViewById(R.id.expendNum);
        incomeNum = findViewById(R.id.incomeNum);
        View plan = findViewById(R.id.planArea);
        plan.setOnClickListener(this);
        View bill = findViewById(R.id.billArea);
        bill.setOnClickListener(this);
        View chart = findViewById(R.id.chartArea);
        chart.setOnClickListener(this);
        View sign = findViewById(R.id.signArea);
        sign.setOnClickListener(this);
        monthPicker = findViewById(R.id.month_picker);
        // Hides the day column so the picker offers only year and month, matching the month-level
        // data this screen loads.
        hideDay(monthPicker);
        // Kept hidden until the month button is tapped; the submit and cancel handlers hide it
        // again.
        monthChoseView = findViewById(R.id.month_chose);
        View cancel = findViewById(R.id.month_cancel);
        cancel.setOnClickListener(this);
        View submit = findViewById(R.id.month_submit);
        submit.setOnClickListener(this);

        //初始化数据布局
        itemListView = findViewById(R.id.item_list);
        itemAdapter = new ItemAdapter(this, itemBeanList);
        itemListView.setAdapter(itemAdapter);
        //ListView子项单击事件
        itemListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child positions are used directly as indices into itemBeanList and
                // that group's mxList, and the entry id is passed as the mxId extra. Request code
                // 1 makes onActivityResult reload the list when the edit screen returns RESULT_OK.
                String mxId = itemBeanList.get(groupPosition).mxList.get(childPosition).id;
                Intent i = new Intent(MainActivity.this, EditRecordActivity.class);
                i.putExtra("mxId", mxId);
                startActivityForResult(i, 1);
                return true;
            }
        });
        //读取数据条目
        getItemListData();

        //检查更新
        String apkName = "niangao-" + Utils.getStartBean(this).updateBean.apkVersion + "-" + Utils.getNowTime() + ".apk";
        UpdateManager updateManager = new UpdateManager(this, Utils.getStartBean(this).updateBean.apkUrl, apkName);
        // 检测软件更新
        updateManager.checkUpdate();

        //广告处理
        if(isNeedShowAd()){
            showAdDialog();
        }
    }

    /**
     * 所需要的权限返回
     * @param requestCode 请求权限时传入
     * @param permissions 系统权限列表
     * @param grantResults 权限对应的请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The outcome depends on the storage permission's current state, not on requestCode or
        // grantResults. Any permission request that ends here therefore leads either to the update
        // download dialog or to the missing-permission dialog.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The UpdateManager from initViews was a local variable, so a new one with a newly
            // built file name is created here to show the download dialog.
            String apkName = "niangao-" + Utils.getStartBean(this).updateBean.apkVersion + "-" + Utils.getNowTime() + ".apk";
            UpdateManager updateManager = new UpdateManager(MainActivity.this, Utils.getStartBean(MainActivity.this).updateBean.apkUrl, apkName);
            updateManager.showDownloadDialog();
        } else {
            noPermissionDialog();
        }
    }

    /**
     * 缺少权限的提示框
     */
    private void noPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        TextView title = dialogView.findViewById(R.id.dialog_title);
        TextView desc = dialogView.findViewById(R.id.dialog_desc);
        TextView yes = dialogView.findViewById(R.id.dialog_yes);
        TextView no = dialogView.findViewById(R.id.dialog_no);
        title.setText("缺少必要权限");
        desc.setText("应用缺少必要权限，无法下载更新！");
        yes.setText("去授权");
        no.setText("算了");
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.show();
        //点击授权
        yes.setOnClickListener(v -> {
            // Opens this app's page in system settings so the user can grant the permission, then
            // finishes this activity and closes the dialog.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
            alertDialog.dismiss();
        });
        //点击算了
        no.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * 判断是否需要显示广告
     *
     * @return true表示需要显示，false表示不需要显示
     */
    private boolean isNeedShowAd() {
        // The stored value is the ad version the user last responded to. When nothing is stored,
        // the default is 0, so any server ad version above 0 counts as not yet seen.
        Object adVersionObject = SharedPreferencesUtils.getParam(MainActivity.this, "adVersion", 0);
        int adVersion = 0;//初始化广告版本
        if (adVersionObject != null) {
            adVersion = (int) adVersionObject;
        }
        // Worked example: stored 2 and server 3 shows the ad, unless an ad package is named and
        // already installed; server 2 or lower never shows it.
        if (Utils.getStartBean(MainActivity.this).adBean.adVersion > adVersion) {
            //包名类型的广告，包不为空且有安装该程序的时候，不重复显示
            if (!TextUtils.isEmpty(Utils.getStartBean(MainActivity.this).adBean.adPackage)) {
                return !isInstallApp(this, Utils.getStartBean(MainActivity.this).adBean.adPackage);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断手机上是否已经安装了目标应用包
     *
     * @param context context
     * @param packageName 包名
     * @return 是否安装，true已安装，false未安装
     */
    public static boolean isInstallApp(Context context, String packageName) {
        boolean installed = false;
        // 手机已安装应用程序的包名列表
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // The match ignores case, and the loop stops at the first package that matches.
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    private void showAdDialog() {
        DialogUtils.getAlertDialog(this, true)
                .setTitle(Utils.getStartBean(MainActivity.this).adBean.adTitle)
                .setMessage(Utils.getStartBean(MainActivity.this).adBean.adDesc)
                .setPositiveButton(Utils.getStartBean(MainActivity.this).adBean.adButton, (dialog, which) -> {
                    //QQ加群
                    if (Utils.getStartBean(MainActivity.this).adBean.adType.startsWith("qqun://")) {
                        Utils.joinQQGroup(MainActivity.this, Utils.getStartBean(MainActivity.this).adBean.adType.replace("qqun://", ""));
                    }
                    //打开网页
                    if (Utils.getStartBean(MainActivity.this).adBean.adType.startsWith("http://") || Utils.getStartBean(MainActivity.this).adBean.adType.startsWith("https://")) {
                        Uri uri = Uri.parse(Utils.getStartBean(MainActivity.this).adBean.adType);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    //下载安装APK
                    if (Utils.getStartBean(MainActivity.this).adBean.adType.startsWith("apk://")) {
                        String adApkUrl = Utils.getStartBean(MainActivity.this).adBean.adType.replace("apk://", "");
                        String adApkName = "ad-" + Utils.getNowTime() + ".apk";
                        UpdateManager adUpdateManager = new UpdateManager(MainActivity.this, adApkUrl, adApkName);
                        adUpdateManager.showDownloadDialog();
                    }
                    // The version is recorded whichever branch ran, including when no prefix
                    // matched.
                    SharedPreferencesUtils.setParam(MainActivity.this, "adVersion", Utils.getStartBean(MainActivity.this).adBean.adVersion);
                })
                .setNegativeButton("不再提醒", (dialog, which) -> SharedPreferencesUtils.setParam(MainActivity.this, "adVersion", Utils.getStartBean(MainActivity.this).adBean.adVersion))
                .show();
    }

    public void getItemListData() {
        // The month string is appended as the query parameter before ApiUtils.addStartParams adds
        // its own parameters; the callback then updates the views directly.
        OkHttpClientManager.getAsyn(ApiUtils.addStartParams(this, NetConstant.ITEM_LIST + "?month=" + month),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ItemListBean bean = ItemListBean.fromJSONData(response);
                            int code = bean.code;
                            String msg = bean.msg;
                            if (code == 1) {
                                // Clearing and refilling the shared list instead of replacing it
                                // keeps the adapter's reference valid.
                                itemBeanList.clear();
                                itemBeanList.addAll(bean.itemBeanList);
                                planNum.setText(bean.monthPlan + "");
                                expendNum.setText(bean.monthExpend + "");
                                incomeNum.setText(bean.monthIncome + "");
                                itemAdapter.notifyDataSetChanged();
                                // Every group is expanded after each load so that all entries of
                                // the month are visible without tapping.
                                for (int i = 0; i < itemBeanList.size(); i++) {
                                    itemListView.expandGroup(i);
                                }
                                //提示用户这个月里都没有数据
                                if (itemBeanList.size() == 0) {
                                    Toast.makeText(MainActivity.this, "当前月份暂无数据", Toast.LENGTH_LONG).show();
                                }
                                //屏蔽分组监听事件，不然用户能通过监听伸缩ListView
                                itemListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
                                //刷新完成，复位标志位
                                needUpdateData = false;
                            } else if (code == 1000) {
                                //如果是未登录，那么清除token，然后提示需要登录
                                SharedPreferencesUtils.setParam(MainActivity.this, "userToken", "");
                                //初始化界面
                                planNum.setText("0.0");
                                expendNum.setText("0.0");
                                incomeNum.setText("0.0");
                                itemBeanList.clear();
                                itemAdapter.notifyDataSetChanged();
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException exception) {
                        Toast.makeText(MainActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 隐藏DataPicker自带的日控件
     *
     * @param datePicker DataPicker
     */
    private void hideDay(DatePicker datePicker) {
        try {
            //不同系统版本的DatePicker技术细节有所不同
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // android 5.0开始可以直接用系统id引用日控件
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = datePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                //android 5.0以前通过反射获取日控件
                Field[] daySpinnerField = datePicker.getClass().getDeclaredFields();
                for (Field f : daySpinnerField) {
                    if ("mDaySpinner".equals(f.getName()) || "mDayPicker".equals(f.getName())) {
                        f.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = f.get(datePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        if (dayPicker != null) {
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here leaves the day column visible; month selection still works because
            // only year and month are read.
            e.printStackTrace();
        }
    }

    /**
     * 获取用户选择的月份
     */
    private String getMonthChose() {
        int year = monthPicker.getYear();
        // DatePicker months are zero-based, so 1 is added: index 0 becomes 1, and dayAdd0 turns it
        // into "01".
        int month = monthPicker.getMonth() + 1;
        return year + "-" + dayAdd0(month);
    }

    /**
     * 把小于10的天数变为01、02、03格式
     *
     * @param day 天数
     * @return 字符串
     */
    private String dayAdd0(int day) {
        // Although it is named for days, it is used here to pad months: 3 becomes "03" and 12
        // stays "12".
        if (day < 10) {
            return "0" + day;
        } else {
            return "" + day;
        }
    }

    /**
     * 其他界面返回，刷新数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the edit, add, mine and plan screens, so a RESULT_OK from
        // any of them reloads the current month.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getItemListData();
        }
    }

    /**
     * 页面显示
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the start of the page session to the analytics agent; onPause reports its end.
        MobclickAgent.onResume(this);
        // The flag lets screens that return no result, such as the search, bill, chart and sign
        // screens, still ask for a reload when this page shows again.
        if (needUpdateData) {
            Log.i("MainAct", "需要刷新");
            getItemListData();
        } else {
            Log.i("MainAct", "不需要刷新");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add, mine and plan screens are started with request code 1 so their results can
        // trigger a reload; the others are started without a result.
        if (id == R.id.main_add) {
            //添加按钮
            Log.i("MainAct", "点击添加");
            Intent intent = new Intent(MainActivity.this, AddRecordActivity.class);
            startActivityForResult(intent, 1);
        } else if (id == R.id.main_mine) {
            //我的
            Log.i("MainAct", "点击我的");
            Intent intent = new Intent(MainActivity.this, MyActivity.class);
            startActivityForResult(intent, 1);
        } else if (id == R.id.main_search) {
            //搜索
            Log.i("MainAct", "点击搜索");
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.chose_month_btn) {
            Log.i("MainAct", "点击月份按钮");
            monthChoseView.setVisibility(View.VISIBLE);
        } else if (id == R.id.month_submit) {
            Log.i("MainAct", "月份选择确定");
            // Confirming reads the picker, updates the label, hides the chooser and reloads the
            // data for the new month.
            month = getMonthChose();
            monthTextView.setText(month);
            monthChoseView.setVisibility(View.GONE);
            getItemListData();
        } else if (id == R.id.month_cancel) {
            Log.i("MainAct", "月份选择取消");
            monthChoseView.setVisibility(View.GONE);
        } else if (id == R.id.planArea) {
            Log.i("MainAct", "预算按钮");
            Intent intent = new Intent(MainActivity.this, PlanActivity.class);
            // The plan screen receives the displayed month so it edits the budget for the same
            // month.
            intent.putExtra("month", month);
            startActivityForResult(intent, 1);
        } else if (id == R.id.billArea) {
            Log.i("MainAct", "账单按钮");
            Intent intent = new Intent(MainActivity.this, BillActivity.class);
            startActivity(intent);
        } else if (id == R.id.chartArea) {
            Log.i("MainAct", "图表按钮");
            Intent intent = new Intent(MainActivity.this, ChartActivity.class);
            intent.putExtra("month", month);
            startActivity(intent);
        } else if (id == R.id.signArea) {
            Log.i("MainAct", "签到按钮");
            Intent intent = new Intent(MainActivity.this, SignActivity.class);
            startActivity(intent);
        }
    }

}

/*
 * Shows the user's bill records as an expandable list with one group per month and one child per
 * spending type, loaded from the bill-list endpoint. onCreate wires the views and calls
 * getBillData, which replaces the list shared with BillAdapter, refreshes it and expands every
 * group. Tapping a group header shows the month chooser overlay. Submitting it stores a "year-MM"
 * string in month and reloads; cancelling clears month and reloads. Tapping a child opens
 * TypeActivity with that month and type, and a group's analysis label opens ChartActivity for that
 * month.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.BillBean;
import com.alrira.niangao.bean.BillListBean;
import com.alrira.niangao.bean.BillMxBean;
import com.alrira.niangao.util.ApiUtils;
import com.alrira.niangao.util.GlideUtils;
import com.alrira.niangao.util.NetConstant;
import com.alrira.niangao.util.OkHttpClientManager;
import com.alrira.niangao.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 账单记录
 */
public class BillActivity extends Activity implements View.OnClickListener {

    /**
     * The same list instance is handed to BillAdapter, so getBillData must change it in place
     * (clear and addAll) rather than replace it, or the adapter would keep showing the old data.
     */
    private final List<BillBean> billBeanList = new ArrayList<>();
    private ExpandableListView billListView;
    private BillAdapter billAdapter;
    private DatePicker monthPicker;
    private View monthChoseView;
    /**
     * Month filter sent as the month query value. It starts empty and is set only by the chooser's
     * submit and cancel buttons.
     */
    private String month = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bill);

        findViewById(R.id.bill_exit).setOnClickListener(this);

        billListView = findViewById(R.id.bill_list);
        billListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        billAdapter = new BillAdapter(this, billBeanList);
        billListView.setAdapter(billAdapter);
        // Uses groupPosition and childPosition to read the month string and the type name from the
        // current list, then opens TypeActivity with both as extras.
        billListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String month = billBeanList.get(groupPosition).formatMonth;
                String type = billBeanList.get(groupPosition).mxList.get(childPosition).type;
                Intent intent = new Intent(BillActivity.this, TypeActivity.class);
                intent.putExtra("month", month);
                intent.putExtra("type", type);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        //请求网络数据
        getBillData();
        //日期控件
        monthPicker = findViewById(R.id.month_picker);
        // Removes the day column so the picker only offers a year and a month.
        hideDay(monthPicker);
        //日期选择界面
        monthChoseView = findViewById(R.id.month_chose);
        findViewById(R.id.month_cancel).setOnClickListener(this);
        findViewById(R.id.month_submit).setOnClickListener(this);
    }

    /**
     * Builds the request from the current month value. With month still empty the URL ends in
     * "?month=" with nothing after it. ApiUtils then adds its start parameters before the
     * asynchronous GET is sent.
     */
    public void getBillData() {
        String url = ApiUtils.addStartParams(this, NetConstant.BILL_LIST + "?month=" + month);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(BillActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Any parse failure or missing field in the response is caught by the handler
                    // below, which shows a generic failure toast.
                    BillListBean bean = BillListBean.fromJSONData(response);
                    int code = bean.code;
                    String msg = bean.msg;
                    // Code 1 means success: the shared list is replaced with the new groups and
                    // the adapter is told to redraw.
                    if (code == 1) {
                        billBeanList.clear();
                        billBeanList.addAll(bean.billBeanList);
                        billAdapter.notifyDataSetChanged();
                        //展开全部分组
                        for (int i = 0; i < billBeanList.size(); i++) {
                            billListView.expandGroup(i);
                        }
                        if (billBeanList.size() == 0)
                            Toast.makeText(BillActivity.this, "当前暂无数据", Toast.LENGTH_LONG).show();
                    } else {
                        // Code 1000 also clears the stored userToken to an empty string before the
                        // server message is shown; every other non-1 code only shows the message.
                        if (code == 1000)
                            SharedPreferencesUtils.setParam(BillActivity.this, "userToken", "");
                        Toast.makeText(BillActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BillActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 隐藏日期，只显示月份
     *
     * @param datePicker 控件
     */
    private void hideDay(DatePicker datePicker) {
        try {
            // On Lollipop and later the day spinner is found through the system resource id "day".
            // getIdentifier returns 0 when no such id exists, so the lookup is skipped in that
            // case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Resources systemResources = Resources.getSystem();
                int daySpinnerId = systemResources.getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = datePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // Older pickers keep the day widget in a private field, so the fields are scanned
                // by name ("mDaySpinner" or "mDayPicker") and the one found is made accessible to
                // read it.
                Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerFields) {
                    if ("mDaySpinner".equals(datePickerField.getName()) || "mDayPicker".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(datePicker);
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
            // Any failure here only leaves the day column visible; the rest of the screen is
            // unaffected.
            e.printStackTrace();
        }
    }

    //获取日期控件选择参数
    private String getMonthChose() {
        // getMonth is zero-based, hence the +1. For example, month index 2 of year Y gives "Y-03",
        // and index 10 gives "Y-11".
        String month = "";
        month += monthPicker.getYear();
        month += "-";
        month += dayAdd0(monthPicker.getMonth() + 1);
        return month;
    }

    /**
     * Pads single digits to two characters: 5 gives "05", while 12 stays "12".
     */
    private String dayAdd0(int num) {
        String str;
        if (num < 10) {
            str = "0" + num;
        } else {
            str = "" + num;
        }
        return str;
    }

    class BillAdapter extends BaseExpandableListAdapter {
        private final Context context;
        private final List<BillBean> billBeanList;

        public BillAdapter(final Context context, List<BillBean> billBeanList) {
            this.context = context;
            this.billBeanList = billBeanList;
        }

        @Override
        public int getGroupCount() {
            return billBeanList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return billBeanList.get(groupPosition).mxList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return billBeanList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return billBeanList.get(groupPosition).mxList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are simply positions, so group ids follow list order. Child ids are only unique
            // within their own group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final BillBean bill = billBeanList.get(groupPosition);

            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false);
                holder = new GroupViewHolder();
                holder.bill_top = convertView.findViewById(R.id.top);
                holder.bill_month = convertView.findViewById(R.id.bill_month);
                holder.bill_year = convertView.findViewById(R.id.bill_year);
                holder.bill_expend = convertView.findViewById(R.id.bill_expend);
                holder.bill_plan = convertView.findViewById(R.id.bill_plan);
                holder.bill_income = convertView.findViewById(R.id.bill_income);
                holder.fenxi = convertView.findViewById(R.id.fenxi);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind, so a recycled header always acts for its
            // current position. Every group header opens the same shared month chooser.
            holder.bill_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("BillAct", "点击时间选择");
                    monthChoseView.setVisibility(View.VISIBLE);
                }
            });
            holder.bill_month.setText(bill.month);
            holder.bill_year.setText(bill.year);
            holder.bill_expend.setText(bill.monthExpend + "");
            holder.bill_plan.setText(bill.monthPlan + "");
            holder.bill_income.setText(bill.monthIncome + "");
            // Captures this group's bill at bind time, so the analysis screen opens for the month
            // shown in that row, passed as formatMonth.
            holder.fenxi.setOnClickListener(view ->{
                String month = bill.formatMonth;
                Intent intent = new Intent(context, ChartActivity.class);
                intent.putExtra("month", month);
                context.startActivity(intent);
            });

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Log.i("ItemAdapter", "groupPosition--" + groupPosition + ",--childPosition--" + childPosition);
            final BillMxBean bill = billBeanList.get(groupPosition).mxList.get(childPosition);

            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_mx, parent, false);
                holder.type_icon = convertView.findViewById(R.id.type_icon);
                holder.type_name = convertView.findViewById(R.id.type_name);
                holder.money_num = convertView.findViewById(R.id.money_num);
                holder.money_count = convertView.findViewById(R.id.money_count);
                holder.fgx = convertView.findViewById(R.id.fgx);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // Each bind loads the icon for the current child into the ImageView, so a recycled
            // row's image is replaced.
            GlideUtils.loadImage(context, bill.icon, holder.type_icon, null);
            holder.type_name.setText(bill.type);
            // Shows the entry count framed by the layout's "共…笔" wording, for example "共3笔" when
            // moneyNum is 3.
            holder.money_num.setText("共" + bill.moneyNum + "笔");
            holder.money_count.setText(bill.moneyCount + "");
            // The divider is shown only under the last child of a group. It is hidden otherwise
            // because a recycled row may have shown it before.
            if (isLastChild) {
                holder.fgx.setVisibility(View.VISIBLE);
            } else {
                holder.fgx.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true, or ExpandableListView would not deliver child clicks to the
            // listener set in onCreate.
            return true;
        }

        /**
         * Caches the header's views in the row tag so findViewById runs only when a row is first
         * inflated.
         */
        class GroupViewHolder {
            LinearLayout bill_top;
            TextView bill_month;
            TextView bill_year;
            TextView bill_expend;
            TextView bill_plan;
            TextView bill_income;
            TextView fenxi;
        }

        /**
         * Child row views cached the same way. fgx is the divider toggled by isLastChild.
         */
        class ChildViewHolder {
            ImageView type_icon;
            TextView type_name;
            TextView money_num;
            TextView money_count;
            TextView fgx;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking expects each onResume call to be matched by onPause, so the pair
        // brackets the time the screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.bill_exit) {
            finish();
        } else if (viewId == R.id.month_submit) {
            Log.i("BillAct", "月份选择确定");
            month = getMonthChose();
            monthChoseView.setVisibility(View.GONE);
            getBillData();
        } else if (viewId == R.id.month_cancel) {
            Log.i("BillAct", "月份选择取消");
            monthChoseView.setVisibility(View.GONE);
            // Cancel drops any chosen month instead of keeping the previous one, so the reload
            // goes back to the unfiltered request.
            month = "";
            getBillData();
        }
    }
}

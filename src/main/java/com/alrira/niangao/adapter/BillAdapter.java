/*
 * Feeds an expandable list with one group row per monthly bill summary and one child row per
 * category line inside that month. Each group row shows month, year, spending, plan and income,
 * and its analysis view opens ChartActivity for that month. Child rows come from the group's
 * mxList, so getChildrenCount, getChild and getChildView all index the same nested list. Both row
 * kinds reuse inflated views through holders stored in the view tag.
 */
package com.alrira.niangao.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.niangao.R;
import com.alrira.niangao.activity.ChartActivity;
import com.alrira.niangao.bean.BillBean;
import com.alrira.niangao.bean.BillMxBean;
import com.alrira.niangao.util.GlideUtils;

import java.util.List;

public class BillAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Kept by reference; each bill's mxList supplies that group's children and must be non-null,
     * since getChildrenCount reads its size directly.
     */
    private List<BillBean> billBeanList;

    public BillAdapter(Context context, List<BillBean> billBeanList) {
        this.context = context;
        this.billBeanList = billBeanList;
    }

    @Override
    public int getGroupCount() {
        return billBeanList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return billBeanList.get(i).mxList.size();
    }

    @Override
    public Object getGroup(int i) {
        return billBeanList.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return billBeanList.get(groupPosition).mxList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is only unique within its group: child 0 of every
        // group has id 0.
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
        final BillBean billBean = billBeanList.get(groupPosition);

        GroupViewHolder groupViewHolder;

        // A row is inflated only when the list has nothing to recycle; the holder caches the
        // looked-up views in the tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false);
            groupViewHolder = new GroupViewHolder();

            groupViewHolder.bill_month = convertView.findViewById(R.id.bill_month);
            groupViewHolder.bill_year = convertView.findViewById(R.id.bill_year);
            groupViewHolder.bill_expend = convertView.findViewById(R.id.bill_expend);
            groupViewHolder.bill_plan = convertView.findViewById(R.id.bill_plan);
            groupViewHolder.bill_income = convertView.findViewById(R.id.bill_income);
            groupViewHolder.fenxi = convertView.findViewById(R.id.fenxi);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.bill_month.setText(billBean.month);
        groupViewHolder.bill_year.setText(billBean.year);

        // Concatenating with an empty string converts the numeric totals to text before they reach
        // setText.
        groupViewHolder.bill_expend.setText(billBean.monthExpend + "");
        groupViewHolder.bill_plan.setText(billBean.monthPlan + "");
        groupViewHolder.bill_income.setText(billBean.monthIncome + "");

        // The listener is set on every bind, not only at inflation, so a recycled row opens the
        // chart for the bill it now shows rather than the one it was built for. The extra carries
        // formatMonth, not the displayed month text.
        groupViewHolder.fenxi.setOnClickListener(
                v -> {
                    String month = billBean.formatMonth;
                    Intent intent = new Intent(context, ChartActivity.class);
                    intent.putExtra("month", month);
                    context.startActivity(intent);
                });


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.i("ItemAdapter", "groupPosition--" + groupPosition + ",--childPosition--" + childPosition);

        BillMxBean billMxBean = billBeanList.get(groupPosition).mxList.get(childPosition);

        ChildViewHolder childViewHolder;


        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_mx, parent, false);


            childViewHolder.type_icon = convertView.findViewById(R.id.type_icon);
            childViewHolder.type_name = convertView.findViewById(R.id.type_name);
            childViewHolder.money_num = convertView.findViewById(R.id.money_num);
            childViewHolder.money_count = convertView.findViewById(R.id.money_count);
            childViewHolder.fgx = convertView.findViewById(R.id.fgx);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call because a recycled child row still holds the
        // previous item's icon and text.
        GlideUtils.loadImage(context, billMxBean.icon, childViewHolder.type_icon, null);
        childViewHolder.type_name.setText(billMxBean.type);
        // The record count is wrapped in fixed text on both sides, while money_count shows the
        // amount as plain converted text.
        childViewHolder.money_num.setText("共" + billMxBean.moneyNum + "笔");
        childViewHolder.money_count.setText("" + billMxBean.moneyCount);

        // The divider shows only under the last child of a group; both branches set visibility so
        // a recycled row that used to be last does not keep its divider.
        if (isLastChild) {
            childViewHolder.fgx.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.fgx.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached views for one group row, created once per inflated view and recovered from its tag on
     * reuse.
     */
    static class GroupViewHolder {
        TextView bill_month;
        TextView bill_year;
        TextView bill_expend;
        TextView bill_plan;
        TextView bill_income;
        TextView fenxi;
    }

    /**
     * Cached views for one child row; fgx is the divider toggled by isLastChild.
     */
    static class ChildViewHolder {
        ImageView type_icon;
        TextView type_name;
        TextView money_num;
        TextView money_count;
        TextView fgx;
    }

}

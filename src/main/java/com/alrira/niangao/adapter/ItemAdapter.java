/*
 * Binds an expandable list of daily entries: each group is one date with that day's spending and
 * income, and its children are the individual records in that group's mxList. Group and child
 * counts and lookups index the same nested list the view methods read, so they stay consistent
 * with each other. Inflated rows are reused, with their views cached in a holder kept in the tag.
 */
package com.alrira.niangao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.ItemBean;
import com.alrira.niangao.bean.ItemMxBean;
import com.alrira.niangao.util.GlideUtils;

import java.util.List;

public class ItemAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Kept by reference; each item's mxList must be non-null, since getChildrenCount reads its
     * size directly.
     */
    private List<ItemBean> itemBeanList;

    public ItemAdapter(Context context,List<ItemBean> itemBeanList){
        this.context=context;
        this.itemBeanList=itemBeanList;
    }

    @Override
    public int getGroupCount() {
        return itemBeanList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return itemBeanList.get(i).mxList.size();
    }

    @Override
    public Object getGroup(int i) {
        return itemBeanList.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemBeanList.get(groupPosition).mxList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so child ids repeat across groups.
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
        final ItemBean itemBean=itemBeanList.get(groupPosition);

        GroupViewHolder groupViewHolder;

        // Inflation and view lookup happen only for a fresh row; a recycled row gets its holder
        // back from the tag.
        if(convertView==null){
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item,parent,false);
            groupViewHolder=new GroupViewHolder();

            groupViewHolder.item_date=convertView.findViewById(R.id.item_date);
            groupViewHolder.item_expend=convertView.findViewById(R.id.item_expend);
            groupViewHolder.item_income=convertView.findViewById(R.id.item_income);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder= (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.item_date.setText(itemBean.date);
        // Concatenation with an empty string turns the day totals into text for setText.
        groupViewHolder.item_expend.setText(itemBean.dayExpend+"");
        groupViewHolder.item_income.setText(itemBean.dayIncome+"");




        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.i("ItemAdapter","groupPosition--"+groupPosition+",--childPosition--"+childPosition);

        // The record comes from the same nested list getChild uses, so the row matches what the
        // list reports for that position.
        ItemMxBean itemMxBean=itemBeanList.get(groupPosition).mxList.get(childPosition);

        ChildViewHolder childViewHolder;


        if (convertView==null) {
            childViewHolder=new ChildViewHolder();
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mx, parent, false);

            childViewHolder.mx_desc=convertView.findViewById(R.id.mx_desc);
            childViewHolder.mx_icon=convertView.findViewById(R.id.mx_icon);
            childViewHolder.mx_type=convertView.findViewById(R.id.mx_type);
            childViewHolder.mx_money=convertView.findViewById(R.id.mx_money);

            convertView.setTag(childViewHolder);
        } else{
            childViewHolder= (ChildViewHolder) convertView.getTag();
        }

        // Icon, type and amount are rebound each time because a recycled row keeps the previous
        // record's content.
        GlideUtils.loadImage(context,itemMxBean.icon,childViewHolder.mx_icon,null);
        childViewHolder.mx_type.setText(itemMxBean.type);
        childViewHolder.mx_money.setText(""+itemMxBean.money);

        // An empty description hides the text view so the row leaves no blank line; desc must not
        // be null, since equals is called on it. Visibility is set in both branches because a
        // recycled row may have been hidden by an earlier record.
        if(itemMxBean.desc.equals("")){
            childViewHolder.mx_desc.setVisibility(View.GONE);
        }else {
            childViewHolder.mx_desc.setVisibility(View.VISIBLE);
            childViewHolder.mx_desc.setText(itemMxBean.desc);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupViewHolder{
        TextView item_date;
        TextView item_expend;
        TextView item_income;
    }

    static class ChildViewHolder{
        TextView mx_desc;
        ImageView mx_icon;
        TextView mx_type;
        TextView mx_money;
    }

}

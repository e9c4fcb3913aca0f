/*
 * Adapter that turns a list of TypeBean into grid cells, each showing the category name and an
 * icon loaded from the app's assets through GlideUtils. Cells are recycled with a ViewHolder kept
 * in the view tag. The list is held by reference, so the owner updates it in place and calls
 * notifyDataSetChanged, as AddRecordActivity does.
 */
package com.alrira.niangao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.TypeBean;
import com.alrira.niangao.util.GlideUtils;

import java.util.List;

/**
 * Category grid: one cell per TypeBean with its icon from the assets and its name.
 */
public class TypeGvAdapter extends BaseAdapter {

    private final List<TypeBean> typeBeanList;

    public TypeGvAdapter(List<TypeBean> typeBeanList) {
        this.typeBeanList = typeBeanList;
    }

    @Override
    public int getCount() {
        return typeBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read once so the same bean supplies both the icon and the name.
        TypeBean typeBean = typeBeanList.get(position);

        ViewHolder viewHolder;
        // Inflating only when no recycled view is given limits findViewById to the first use of
        // each cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_gv, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.type_icon = convertView.findViewById(R.id.type_icon);
            viewHolder.type_name = convertView.findViewById(R.id.type_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // TypeBean.icon is a path inside the assets, e.g. "icon/type_zdy.png".
        GlideUtils.loadImage(parent.getContext(), "file:///android_asset/" + typeBean.icon, viewHolder.type_icon, null);
        viewHolder.type_name.setText(typeBean.name);

        return convertView;
    }

    private static class ViewHolder {
        ImageView type_icon;
        TextView type_name;
    }
}

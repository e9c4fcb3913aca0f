/*
 * Shows a flat list of records, one row per item with its date, icon, type name, optional note and
 * amount. Rows are recycled through a holder kept in the view tag, and every field is rebound on
 * each call so reused rows never show stale data from an earlier item.
 */
package com.alrira.niangao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.niangao.R;
import com.alrira.niangao.bean.ListByTypeBean;
import com.alrira.niangao.util.GlideUtils;

import java.util.List;

public class ListTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; getCount and getView both read it on each call.
     */
    private List<ListByTypeBean> listByTypeBeanList;

    public ListTypeAdapter(Context context,List<ListByTypeBean> listByTypeBeanList){
        this.context=context;
        this.listByTypeBeanList=listByTypeBeanList;
    }

    @Override
    public int getCount() {
        return listByTypeBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListByTypeBean listByTypeBean=listByTypeBeanList.get(position);

        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag for later binds.
        if(convertView==null){
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_type, null);
            viewHolder=new ViewHolder();
            viewHolder.date=convertView.findViewById(R.id.date);
            viewHolder.type_icon=convertView.findViewById(R.id.type_icon);
            viewHolder.type_name=convertView.findViewById(R.id.type_name);
            viewHolder.type_desc=convertView.findViewById(R.id.type_desc);
            viewHolder.money_count=convertView.findViewById(R.id.money_count);


            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        if(position<listByTypeBeanList.size()) {
            viewHolder.date.setText(listByTypeBean.date);
            GlideUtils.loadImage(context,listByTypeBean.icon,viewHolder.type_icon,null);
            viewHolder.type_name.setText(listByTypeBean.type);
            // An empty note hides the note view; the text is set either way, and desc must not be
            // null since equals is called on it.
            if(listByTypeBean.desc.equals("")){
                viewHolder.type_desc.setVisibility(View.GONE);
            }else {
                viewHolder.type_desc.setVisibility(View.VISIBLE);
            }
            viewHolder.type_desc.setText(listByTypeBean.desc);
            // Concatenation turns the amount into text before setText.
            viewHolder.money_count.setText(listByTypeBean.money+"");
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        ImageView type_icon;
        TextView type_name;
        TextView type_desc;
        TextView money_count;
    }
}

/*
 * Lists dated money entries, one row per item with an amount, a date label and an animated flower
 * shown for signed entries. Rows reuse their inflated views through a holder kept in the tag.
 */
package com.alrira.niangao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.niangao.MyApplication;
import com.alrira.niangao.R;
import com.alrira.niangao.bean.XqBean;
import com.alrira.niangao.util.GlideUtils;

import java.util.List;

public class XqAdapter extends BaseAdapter {

    /**
     * No Context is held, so image loading below uses the application instance instead.
     */
    private final List<XqBean> xqBeanList;

    public XqAdapter(List<XqBean> xqBeanList) {
        this.xqBeanList = xqBeanList;
    }

    @Override
    public int getCount() {
        return xqBeanList.size();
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
        XqBean xqBean=xqBeanList.get(position);

        ViewHolder viewHolder;

        if(convertView==null){
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xq,null);
            viewHolder=new ViewHolder();
            viewHolder.money=convertView.findViewById(R.id.money);
            viewHolder.date=convertView.findViewById(R.id.date);
            viewHolder.flower=convertView.findViewById(R.id.xq_flower);


            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        if(position<xqBeanList.size()) {
            // A zero amount leaves the money text blank rather than showing a zero; any other
            // value gets a currency sign prefix, so 12 shows as ￥12.
            if(xqBean.money==0){
                viewHolder.money.setText("");
            }else{
                viewHolder.money.setText("￥"+xqBean.money);
            }
            viewHolder.date.setText(xqBean.dateDesc);

            // Both branches set the flower's visibility so a recycled row from a signed entry does
            // not keep showing it; for signed entries the GIF is loaded from the app's bundled
            // assets on each bind.
            if(xqBean.isSign){
                viewHolder.flower.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(MyApplication.getInstance(), "file:///android_asset/icon/flower.gif", viewHolder.flower, null);
            }else{
                viewHolder.flower.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    private static class ViewHolder {
        TextView money;
        TextView date;
        ImageView flower;
    }
}

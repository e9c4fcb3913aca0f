/*
 * Lists category rankings, one row per item showing icon, name, record count, percentage and
 * total, plus a bar whose pixel width is proportional to the percentage. The full bar width is
 * worked out once from the screen width and cached in the adapter, then each row scales it by its
 * own percent. Rows reuse their inflated views through a holder kept in the tag.
 */
package com.alrira.niangao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrira.niangao.MyApplication;
import com.alrira.niangao.R;
import com.alrira.niangao.bean.RankBean;
import com.alrira.niangao.util.GlideUtils;
import com.alrira.niangao.util.PxUtils;

import java.util.List;

public class RankAdapter extends BaseAdapter {
    private Context context;
    private List<RankBean> rankBeanList;
    /**
     * Zero means not yet computed; the first bound row fills it in and every later row reuses the
     * cached value.
     */
    private int parentWidth=0;

    public RankAdapter(Context context,List<RankBean> rankBeanList){
        this.context=context;
        this.rankBeanList=rankBeanList;
    }

    @Override
    public int getCount() {
        return rankBeanList.size();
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

        RankBean rankBean=rankBeanList.get(position);

        ViewHolder viewHolder;
        if(convertView==null){
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, null);
            viewHolder=new ViewHolder();
            viewHolder.type_icon=convertView.findViewById(R.id.type_icon);
            viewHolder.type_name=convertView.findViewById(R.id.type_name);
            viewHolder.money_num=convertView.findViewById(R.id.money_num);
            viewHolder.money_percent=convertView.findViewById(R.id.money_percent);
            viewHolder.money_count=convertView.findViewById(R.id.money_count);
            viewHolder.rank_seek_bar=convertView.findViewById(R.id.rank_seek_bar);
            viewHolder.dataView=convertView.findViewById(R.id.data);


            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        if(position<rankBeanList.size()) {
            GlideUtils.loadImage(context,rankBean.icon,viewHolder.type_icon,null);
            viewHolder.type_name.setText(rankBean.type);
            viewHolder.money_num.setText(rankBean.moneyNum+"笔");
            viewHolder.money_percent.setText(rankBean.percent+"%");
            viewHolder.money_count.setText(rankBean.moneyCount+"");
            // The full bar width is the screen width less 79dp, with the dp value converted to
            // pixels for the current density.
            if(parentWidth==0){
                parentWidth= MyApplication.SCREEN_WIDTH-PxUtils.dpToPx(context,79);
            }
            Log.i("RankAdapter","父控件宽度"+parentWidth);

            // Dividing by 100.0 keeps the arithmetic in floating point before the cast: with a
            // full width of 900 px and percent 25 the bar is 225 px. The cast truncates, so 999 px
            // at 33 percent gives 329, not 330.
            int viewWidth = (int) (parentWidth * rankBean.percent / 100.0);
            Log.i("RankAdapter","seekbar宽度"+parentWidth*(int)rankBean.percent/100);

            // Width is set on every bind so a recycled row does not keep the previous item's bar
            // length.
            viewHolder.rank_seek_bar.setWidth(viewWidth);

        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView type_icon;
        TextView type_name;
        TextView money_num;
        TextView money_percent;
        TextView money_count;
        TextView rank_seek_bar;
        View dataView;
    }
}

/*
 * Adapter that shows each string of the given list as one text cell in a grid, reusing recycled
 * cells through a ViewHolder kept in the view tag.
 */
package com.alrira.niangao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrira.niangao.R;

import java.util.List;

/**
 * Hot search grid: one cell per word.
 */
public class SearchGvAdapter extends BaseAdapter {

    /**
     * Held by reference, so the owner changes this list and then calls notifyDataSetChanged for
     * the grid to follow.
     */
    private final List<String> hotSearchList;

    public SearchGvAdapter(List<String> hotSearchList) {
        this.hotSearchList = hotSearchList;
    }

    @Override
    public int getCount() {
        return hotSearchList.size();
    }

    @Override
    public Object getItem(int position) {
        return hotSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, since the strings carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A cell is inflated only when no recycled one is given; its TextView is cached in the tag
        // so later reuse skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_gv, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.hot_word = convertView.findViewById(R.id.hot_word);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.hot_word.setText(hotSearchList.get(position));

        return convertView;
    }

    private static class ViewHolder {
        TextView hot_word;
    }
}

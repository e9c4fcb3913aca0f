/*
 * One day of entries: a date, expense and income totals, and a list of ItemMxBean rows parsed from
 * the mxList array. ItemListBean builds one of these for each element of its data array.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemBean implements Serializable{
    public String date;
    public double dayExpend;
    public double dayIncome;
    /**
     * Null when mxList is missing or is not an array; the date and totals set before it are kept.
     */
    public List<ItemMxBean> mxList = null;

    public static ItemBean fromJSONData(String message) {
        ItemBean bean = new ItemBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.date = jsonObject.optString("date");
            bean.dayExpend = jsonObject.optDouble("dayExpend");
            // A missing dayExpend or dayIncome becomes NaN, not 0.
            bean.dayIncome = jsonObject.optDouble("dayIncome");

            JSONArray jsonArray = jsonObject.getJSONArray("mxList");
            bean.mxList = new ArrayList<ItemMxBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ItemMxBean itemMxBean = ItemMxBean.fromJSONData(object.toString());
                bean.mxList.add(itemMxBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

/*
 * Parses a month's response: status code, message, plan, income and expense totals, and an array
 * of days. Each day is parsed by ItemBean.fromJSONData into itemBeanList.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListBean implements Serializable{
    public int code;
    public String msg;
    public double monthPlan;
    public double monthIncome;
    public double monthExpend;
    /**
     * Null if data is absent. If an element is not a JSON object, the loop stops there and the
     * list keeps only the days before it.
     */
    public List<ItemBean> itemBeanList = null;

    public static ItemListBean fromJSONData(String message) {
        ItemListBean bean = new ItemListBean();
        if (TextUtils.isEmpty(message)) {
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            // Each of the three month totals becomes NaN when its key is missing, since optDouble
            // falls back to NaN.
            bean.monthPlan = jsonObject.optDouble("monthPlan");
            bean.monthIncome = jsonObject.optDouble("monthIncome");
            bean.monthExpend = jsonObject.optDouble("monthExpend");

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.itemBeanList = new ArrayList<ItemBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ItemBean itemBean = ItemBean.fromJSONData(object.toString());
                bean.itemBeanList.add(itemBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

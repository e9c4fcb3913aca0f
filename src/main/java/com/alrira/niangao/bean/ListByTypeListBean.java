/*
 * Parses a response listing one type's entries for a month: status code, message, type, month,
 * total, and an array whose elements each go through ListByTypeBean.fromJSONData.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListByTypeListBean implements Serializable{
    public int code;
    public String msg;
    public String type;
    public String month;
    public double moneyCount;
    /**
     * Null when the data array is missing or the input is empty or not JSON. An element that is
     * not an object ends the loop, and earlier entries are kept.
     */
    public List<ListByTypeBean> listByTypeBeanList = null;

    public static ListByTypeListBean fromJSONData(String message) {
        ListByTypeListBean bean = new ListByTypeListBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.type = jsonObject.optString("type");
            bean.month = jsonObject.optString("month");
            // NaN if moneyCount is absent, so a missing total is not the same as a zero total.
            bean.moneyCount = jsonObject.optDouble("moneyCount");

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.listByTypeBeanList = new ArrayList<ListByTypeBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ListByTypeBean listByTypeBean = ListByTypeBean.fromJSONData(object.toString());
                bean.listByTypeBeanList.add(listByTypeBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

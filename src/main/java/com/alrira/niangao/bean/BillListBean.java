/*
 * Parses a list response made of a status code, a message and an array of monthly bills, passing
 * each array element to BillBean.fromJSONData.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillListBean implements Serializable {
    public int code;
    public String msg;
    /**
     * Null if the input is empty or unparseable or lacks a data array. If an element is not an
     * object, the loop stops there and the list keeps the bills read before it.
     */
    public List<BillBean> billBeanList = null;

    public static BillListBean fromJSONData(String message) {
        BillListBean bean = new BillListBean();
        if (TextUtils.isEmpty(message)) {
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.billBeanList = new ArrayList<BillBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                BillBean billBean = BillBean.fromJSONData(object.toString());
                bean.billBeanList.add(billBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

/*
 * An entry in a list filtered by type or by search, holding id, icon, type, date, description and
 * amount. ListByTypeListBean and SearchListBean parse each of their array elements through
 * fromJSONData.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ListByTypeBean implements Serializable{
    public String mxId;
    public String icon;
    public String type;
    public String date;
    public String desc;
    public double money;

    public static ListByTypeBean fromJSONData(String message) {
        ListByTypeBean bean = new ListByTypeBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.mxId = jsonObject.optString("mxId");
            bean.icon = jsonObject.optString("icon");
            bean.type = jsonObject.optString("type");
            bean.date = jsonObject.optString("date");
            bean.desc = jsonObject.optString("desc");
            // NaN when money is missing from the JSON.
            bean.money = jsonObject.optDouble("money");
        } catch (Exception e) {
        }
        return bean;
    }

    public ListByTypeBean() {
    }

    /**
     * Leaves mxId and date null, since only icon, type, money and desc are set here.
     */
    public ListByTypeBean(String icon, String type, double money, String desc) {
        this.icon = icon;
        this.type = type;
        this.money = money;
        this.desc = desc;
    }
}

/*
 * One detail row of a month's bill: icon, type, an int count and a double total. It is built from
 * JSON or directly through the four-argument constructor.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BillMxBean implements Serializable{
    public String icon;
    public String type;
    public int moneyNum;
    public double moneyCount;

    /**
     * Missing keys give empty strings, 0 for moneyNum and NaN for moneyCount. Empty input or bad
     * JSON leaves the strings null and both numbers 0.
     */
    public static BillMxBean fromJSONData(String message) {
        BillMxBean bean = new BillMxBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.icon = jsonObject.optString("icon");
            bean.type = jsonObject.optString("type");
            bean.moneyNum = jsonObject.optInt("moneyNum");
            bean.moneyCount = jsonObject.optDouble("moneyCount");
        } catch (Exception e) {
        }
        return bean;
    }

    public BillMxBean() {
    }

    public BillMxBean(String icon, String type, int moneyNum, double moneyCount) {
        this.icon = icon;
        this.type = type;
        this.moneyNum = moneyNum;
        this.moneyCount = moneyCount;
    }
}

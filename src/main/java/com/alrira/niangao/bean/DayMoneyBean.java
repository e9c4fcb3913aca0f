/*
 * One day's amount for the chart, read from JSON by ChartBean for each element of dayMoneyList.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class DayMoneyBean implements Serializable{
    public String date;
    public String day;
    public double money;

    public static DayMoneyBean fromJSONData(String message) {
        DayMoneyBean bean = new DayMoneyBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.date = jsonObject.optString("date");
            bean.day = jsonObject.optString("day");
            // A missing money key gives NaN. Empty or unparseable input leaves money at 0 and the
            // strings null.
            bean.money = jsonObject.optDouble("money");
        } catch (Exception e) {
        }
        return bean;
    }
}

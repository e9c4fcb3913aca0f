package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of a saving planet: a day, week or month of its plan and the amount saved on it.
 */
public class XqBean implements Serializable {
    public String date;
    public String dateDesc;
    public double money;
    public boolean isSign;

    /**
     * Never throws. Empty input or text that is not a JSON object gives null strings, zero money
     * and false isSign. Absent keys read as "", 0 or false.
     */
    public static XqBean fromJSONData(String message) {
        XqBean bean = new XqBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.date = jsonObject.optString("date");
            bean.dateDesc = jsonObject.optString("dateDesc");
            // 0 when absent, which the screen shows as "nothing saved".
            bean.money = jsonObject.optDouble("money", 0);
            bean.isSign = jsonObject.optBoolean("isSign");
        } catch (Exception e) {
        }
        return bean;
    }
}

/*
 * Parses a response for a single entry, carrying a status code and message next to the entry's id,
 * type, amount, date and description.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MxBean implements Serializable{
    public int code;
    public String msg;
    public String id;
    public String type;
    public double money;
    public String date;
    public String desc;

    /**
     * Each field is read by key, so key order in the JSON does not matter. A missing money key
     * gives NaN and missing strings give empty strings; empty or invalid input leaves the strings
     * null.
     */
    public static MxBean fromJSONData(String message) {
        MxBean mxBean = new MxBean();
        if (TextUtils.isEmpty(message)) {
            return mxBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            mxBean.code = jsonObject.optInt("code");
            mxBean.msg = jsonObject.optString("msg");
            mxBean.id = jsonObject.optString("id");
            mxBean.money = jsonObject.optDouble("money");
            mxBean.date = jsonObject.optString("date");
            mxBean.type = jsonObject.optString("type");
            mxBean.desc = jsonObject.optString("desc");
        } catch (Exception e) {
        }
        return mxBean;
    }
}

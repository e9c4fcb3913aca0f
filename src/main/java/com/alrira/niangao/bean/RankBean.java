/*
 * One ranked type in a chart, with icon, type, int count, total and a double percent. ChartBean
 * parses one for each billMxList element.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RankBean implements Serializable{
    public String icon;
    public String type;
    public int moneyNum;
    public double moneyCount;
    public double percent;

    /**
     * percent is read as a double. A missing moneyCount or percent gives NaN, while empty or
     * invalid input leaves both at 0.
     */
    public static RankBean fromJSONData(String message) {
        RankBean bean = new RankBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.icon = jsonObject.optString("icon");
            bean.type = jsonObject.optString("type");
            bean.moneyNum = jsonObject.optInt("moneyNum");
            bean.moneyCount = jsonObject.optDouble("moneyCount");
            bean.percent = jsonObject.optDouble("percent");
        } catch (Exception e) {
        }
        return bean;
    }
}

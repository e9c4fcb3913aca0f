/*
 * Parses a user profile from JSON. score, signDays and useDays are read as strings through
 * optString, and allSaveMoney is the only numeric field.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoBean implements Serializable{
    public String userId;
    public String userName;
    public String phoneNum;
    public String icon;
    public String score;
    public String signDays;
    public String useDays;
    public double allSaveMoney;

    /**
     * Empty or invalid input returns the bean with all strings null and allSaveMoney 0.
     */
    public static UserInfoBean fromJSONData(String message) {
        UserInfoBean bean = new UserInfoBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.userId = jsonObject.optString("userId");
            bean.userName = jsonObject.optString("userName");
            bean.phoneNum = jsonObject.optString("phoneNum");
            bean.icon = jsonObject.optString("icon");
            bean.score = jsonObject.optString("score");
            bean.signDays = jsonObject.optString("signDays");
            bean.useDays = jsonObject.optString("useDays");
            // NaN when allSaveMoney is missing, because optDouble falls back to NaN.
            bean.allSaveMoney = jsonObject.optDouble("allSaveMoney");
        } catch (Exception e) {
        }
        return bean;
    }
}

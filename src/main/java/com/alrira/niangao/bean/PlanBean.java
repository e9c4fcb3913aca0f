/*
 * Parses a month's plan response: status code, message, month, an int percent, and four double
 * amounts for plan, income, expense and what is left.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PlanBean implements Serializable {
    public int code;
    public String msg;
    public String month;
    public int percent;
    public double monthPlan;
    public double monthIncome;
    public double monthExpend;
    public double monthLeft;

    /**
     * No value is computed here; percent and monthLeft are taken as sent. A missing double key
     * yields NaN and a missing percent yields 0, while empty or invalid input leaves all numbers
     * 0.
     */
    public static PlanBean fromJSONData(String message) {
        PlanBean mPlanBean = new PlanBean();
        if (TextUtils.isEmpty(message)) {
            return mPlanBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            mPlanBean.code = jsonObject.optInt("code");
            mPlanBean.msg = jsonObject.optString("msg");
            mPlanBean.month = jsonObject.optString("month");
            mPlanBean.percent = jsonObject.optInt("percent");
            mPlanBean.monthPlan = jsonObject.optDouble("monthPlan");
            mPlanBean.monthIncome = jsonObject.optDouble("monthIncome");
            mPlanBean.monthExpend = jsonObject.optDouble("monthExpend");
            mPlanBean.monthLeft = jsonObject.optDouble("monthLeft");
        } catch (Exception e) {
        }
        return mPlanBean;
    }
}

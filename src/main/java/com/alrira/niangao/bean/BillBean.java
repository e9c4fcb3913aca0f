/*
 * Parses one month's bill summary and its detail rows from JSON. Each element of the nested
 * billMxList array goes to BillMxBean.fromJSONData, and BillListBean calls this method for each
 * month in its data array.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillBean implements Serializable{
    public String formatMonth;
    public String month;
    public String year;
    public double monthExpend;
    public double monthPlan;
    public double monthIncome;
    /**
     * Stays null when billMxList is absent or is not an array, so check it before iterating.
     */
    public List<BillMxBean> mxList = null;

    public static BillBean fromJSONData(String message) {
        BillBean bean = new BillBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.formatMonth = jsonObject.optString("formatMonth");
            bean.month = jsonObject.optString("month");
            bean.year = jsonObject.optString("year");
            // optDouble returns NaN, not 0, for a missing key, so sums or comparisons on these
            // three totals need a NaN check.
            bean.monthExpend = jsonObject.optDouble("monthExpend");
            bean.monthPlan = jsonObject.optDouble("monthPlan");
            bean.monthIncome = jsonObject.optDouble("monthIncome");
            // getJSONArray throws when the key is missing. The catch keeps the scalar fields
            // already read, so a bill without details still has its month and totals.
            JSONArray jsonArray = jsonObject.getJSONArray("billMxList");
            bean.mxList = new ArrayList<BillMxBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each element is turned back into text and parsed again, because the nested
                // parser takes only a string.
                BillMxBean billMxBean = BillMxBean.fromJSONData(object.toString());
                bean.mxList.add(billMxBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

/*
 * Parses one month's chart data: scalar totals, a per-type ranking list built with
 * RankBean.fromJSONData and a per-day amount list built with DayMoneyBean.fromJSONData. Both lists
 * come from the same JSON object in a fixed order. A failure at any step stops parsing but keeps
 * what was already set.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartBean implements Serializable{
    public int code;
    public String msg;
    public String month;
    public String year;
    public String fuPan;
    public int monthMoneyNum;
    public double monthMoneyCount;
    /**
     * Holds RankBean items even though its JSON key is billMxList; it is null if that array is
     * missing.
     */
    public List<RankBean> billMxList = null;
    /**
     * Parsed after billMxList, so if billMxList is missing or broken this stays null even when
     * dayMoneyList is present.
     */
    public List<DayMoneyBean> dayMoneyBeanList = null;

    public static ChartBean fromJSONData(String message) {
        ChartBean bean = new ChartBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            bean.month = jsonObject.optString("month");
            bean.year = jsonObject.optString("year");
            bean.monthMoneyNum = jsonObject.optInt("monthMoneyNum");
            // NaN when the key is missing, because optDouble falls back to NaN rather than 0.
            bean.monthMoneyCount = jsonObject.optDouble("monthMoneyCount");
            bean.fuPan = jsonObject.optString("fuPan");

            JSONArray jsonArray = jsonObject.getJSONArray("billMxList");
            bean.billMxList = new ArrayList<RankBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RankBean rankBean = RankBean.fromJSONData(object.toString());
                bean.billMxList.add(rankBean);
            }

            JSONArray jsonArray1 = jsonObject.getJSONArray("dayMoneyList");
            bean.dayMoneyBeanList = new ArrayList<DayMoneyBean>(jsonArray1.length());
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject object = jsonArray1.getJSONObject(i);
                DayMoneyBean dayMoneyBean = DayMoneyBean.fromJSONData(object.toString());
                bean.dayMoneyBeanList.add(dayMoneyBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

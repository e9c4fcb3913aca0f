package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A saving planet's entries. The header fields are read first, so a missing "data" keeps them and
 * leaves the list null.
 */
public class XqListBean implements Serializable{
    public int code;
    public String msg;
    public double moneyCount;
    public int curNum;
    public List<XqBean> xqBeanList = null;

    /**
     * Never throws. On empty or malformed input the header fields keep their Java defaults and
     * xqBeanList stays null.
     */
    public static XqListBean fromJSONData(String message) {
        XqListBean bean = new XqListBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            // moneyCount is NaN when absent.
            bean.moneyCount = jsonObject.optDouble("moneyCount");
            bean.curNum = jsonObject.optInt("curNum");

            // Throws when "data" is missing or not an array, which jumps to the catch with the
            // header fields already set.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.xqBeanList = new ArrayList<XqBean>(jsonArray.length());
            // A non-object element ends the loop with a partial list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each element goes through a string so that XqBean's own parsing rules and
                // defaults apply.
                XqBean xqBean = XqBean.fromJSONData(object.toString());
                bean.xqBeanList.add(xqBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

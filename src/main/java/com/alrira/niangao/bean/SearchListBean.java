/*
 * Parses a search response into a status code, a message, a total and a list of entries. It reuses
 * ListByTypeBean, one entry per element of the data array.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListBean implements Serializable{
    public int code;
    public String msg;
    public double moneyCount;
    /**
     * Null when data is missing or is not an array, or when the input is empty or not JSON. An
     * element that is not an object stops the loop, and earlier entries are kept.
     */
    public List<ListByTypeBean> listByTypeBeanList = null;

    public static SearchListBean fromJSONData(String message) {
        SearchListBean bean = new SearchListBean();
        if(TextUtils.isEmpty(message)){
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            // NaN when moneyCount is missing.
            bean.moneyCount = jsonObject.optDouble("moneyCount");

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            bean.listByTypeBeanList = new ArrayList<ListByTypeBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ListByTypeBean listByTypeBean = ListByTypeBean.fromJSONData(object.toString());
                bean.listByTypeBeanList.add(listByTypeBean);
            }
        } catch (Exception e) {
        }
        return bean;
    }
}

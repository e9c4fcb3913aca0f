/*
 * Parses the startup payload: server time, user token, and three nested objects handed in turn to
 * the UpdateBean, AdBean and ShareBean parsers. The nested objects are read in that order. When
 * one is missing or is not an object, it and the ones after it stay null.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StartBean implements Serializable {
    /**
     * 0 when serTime is missing, since optLong falls back to 0.
     */
    public long serTime;
    public String userToken;
    public UpdateBean updateBean;
    public AdBean adBean;
    public ShareBean shareData;

    /**
     * Private, so instances come only from fromJSONData.
     */
    private StartBean() {
    }

    public static StartBean fromJSONData(String message) {
        StartBean startBean = new StartBean();
        if(TextUtils.isEmpty(message)){
            return startBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            startBean.serTime = jsonObject.optLong("serTime");
            startBean.userToken = jsonObject.optString("userToken");
            JSONObject updateData = jsonObject.getJSONObject("updateData");
            startBean.updateBean = UpdateBean.fromJSONData(updateData.toString());
            JSONObject adData = jsonObject.getJSONObject("adData");
            startBean.adBean = AdBean.fromJSONData(adData.toString());
            JSONObject shareData = jsonObject.getJSONObject("shareData");
            startBean.shareData = ShareBean.fromJSONData(shareData.toString());
        } catch (Exception e) {
        }
        return startBean;
    }
}

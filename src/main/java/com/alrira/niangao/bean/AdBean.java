/*
 * Holds one advertisement record read from JSON text; StartBean fills its adBean field by passing
 * the nested adData object through fromJSONData.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AdBean implements Serializable {
    public String adTitle;
    public String adDesc;
    public String adType;
    public String adButton;
    public String adPackage;
    public int adVersion;

    /**
     * Always returns a new bean, even for empty, null or unparseable input. Missing keys give
     * empty strings and adVersion 0, while a parse failure leaves every string null.
     */
    public static AdBean fromJSONData(String message) {
        AdBean adBean = new AdBean();
        if(TextUtils.isEmpty(message)){
            return adBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            adBean.adTitle = jsonObject.optString("adTitle");
            adBean.adDesc = jsonObject.optString("adDesc");
            adBean.adType = jsonObject.optString("adType");
            adBean.adButton = jsonObject.optString("adButton");
            adBean.adPackage = jsonObject.optString("adPackage");
            adBean.adVersion = jsonObject.optInt("adVersion");
        } catch (Exception e) {
        }
        return adBean;
    }
}

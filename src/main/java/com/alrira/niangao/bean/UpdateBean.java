/*
 * Update information from JSON: an int version, a force flag, a download URL, a title and a
 * description. StartBean fills its updateBean field with it.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateBean implements Serializable{
    public int apkVersion;
    public boolean forceUpdate;
    public String apkUrl;
    public String updateTitle;
    public String updateDesc;

    /**
     * A missing apkVersion gives 0 and a missing forceUpdate gives false. Empty or invalid input
     * also leaves every string null.
     */
    public static UpdateBean fromJSONData(String message) {
        UpdateBean mUpdateBean = new UpdateBean();
        if(TextUtils.isEmpty(message)){
            return mUpdateBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            mUpdateBean.apkVersion = jsonObject.optInt("apkVersion");
            mUpdateBean.apkUrl = jsonObject.optString("apkUrl");
            mUpdateBean.updateTitle = jsonObject.optString("updateTitle");
            mUpdateBean.updateDesc = jsonObject.optString("updateDesc");
            mUpdateBean.forceUpdate = jsonObject.optBoolean("forceUpdate");
        } catch (Exception e) {
        }
        return mUpdateBean;
    }
}

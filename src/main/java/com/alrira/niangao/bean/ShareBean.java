/*
 * Sharing text read from JSON: a link, a title and a description.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareBean implements Serializable{
    public String shareLink;
    public String shareTitle;
    public String shareDesc;

    /**
     * Private, so fromJSONData is the only way to get an instance; StartBean gets its shareData
     * through it.
     */
    private ShareBean() {
    }

    /**
     * Missing keys become empty strings, while empty or invalid input leaves all three null.
     */
    public static ShareBean fromJSONData(String message) {
        ShareBean mShareBean = new ShareBean();
        if(TextUtils.isEmpty(message)){
            return mShareBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            mShareBean.shareLink = jsonObject.optString("shareLink");
            mShareBean.shareTitle = jsonObject.optString("shareTitle");
            mShareBean.shareDesc = jsonObject.optString("shareDesc");
        } catch (Exception e) {
        }
        return mShareBean;
    }
}

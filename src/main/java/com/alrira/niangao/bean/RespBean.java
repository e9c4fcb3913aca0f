/*
 * A minimal response that holds only a status code and a message parsed from JSON.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RespBean implements Serializable{
    public int code;
    public String msg;

    /**
     * Other keys are ignored. Empty or invalid input returns code 0 and a null msg, and a missing
     * msg key gives an empty string.
     */
    public static RespBean fromJSONData(String message) {
        RespBean mRespBean = new RespBean();
        if(TextUtils.isEmpty(message)){
            return mRespBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            mRespBean.code = jsonObject.optInt("code");
            mRespBean.msg = jsonObject.optString("msg");
        } catch (Exception e) {
        }
        return mRespBean;
    }
}

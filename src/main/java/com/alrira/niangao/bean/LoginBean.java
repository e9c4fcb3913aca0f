/*
 * Holds a login response's status code, message and token, parsed from JSON.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginBean implements Serializable{
    public int code;
    public String msg;
    public String token;

    /**
     * Missing keys give 0 and empty strings. Empty input or invalid JSON returns the bean with
     * code 0 and with msg and token null.
     */
    public static LoginBean fromJSONData(String message) {
        LoginBean mLoginBean = new LoginBean();
        if(TextUtils.isEmpty(message)){
            return mLoginBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            mLoginBean.code = jsonObject.optInt("code");
            mLoginBean.msg = jsonObject.optString("msg");
            mLoginBean.token = jsonObject.optString("token");
        } catch (Exception e) {
        }
        return mLoginBean;
    }
}

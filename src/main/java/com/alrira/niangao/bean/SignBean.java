/*
 * Parses a sign-in status response: code, message, score, day count, three boolean flags, and two
 * lists of strings read from the scoreList and dayList arrays. The lists are read after all scalar
 * fields and in a fixed order. A problem with either array therefore keeps the scalars already
 * set.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignBean implements Serializable {
    public int code;
    public String msg;
    public int score;
    public int signDays;
    /**
     * optBoolean gives false when the key is missing, and the same holds for the two flags below.
     */
    public boolean isUseCqxq;
    public boolean isAddRecord;
    public boolean isInvite;

    /**
     * Null when scoreList is missing or is not an array.
     */
    public List<String> scoreList = null;
    public List<String> dayList = null;

    public static SignBean fromJSONData(String message) {
        SignBean signBean = new SignBean();
        if(TextUtils.isEmpty(message)){
            return signBean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            signBean.code = jsonObject.optInt("code");
            signBean.msg = jsonObject.optString("msg");
            signBean.score = jsonObject.optInt("score");
            signBean.signDays = jsonObject.optInt("signDays");
            signBean.isAddRecord = jsonObject.optBoolean("isAddRecord");
            signBean.isUseCqxq = jsonObject.optBoolean("isUseCqxq");
            signBean.isInvite = jsonObject.optBoolean("isInvite");

            JSONArray jsonArray = jsonObject.getJSONArray("scoreList");
            signBean.scoreList = new ArrayList<String>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                signBean.scoreList.add(jsonArray.getString(i));
            }

            // Read only after scoreList succeeds, so if scoreList is absent, dayList stays null
            // even when its own key exists.
            JSONArray jsonArray1 = jsonObject.getJSONArray("dayList");
            signBean.dayList = new ArrayList<String>(jsonArray1.length());
            for (int i = 0; i < jsonArray1.length(); i++) {
                signBean.dayList.add(jsonArray1.getString(i));
            }
        } catch (Exception e) {
        }
        return signBean;
    }
}

/*
 * A single entry with id, icon, type, amount and description. ItemBean creates it from JSON, or it
 * can be built directly through the five-argument constructor.
 */
package com.alrira.niangao.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemMxBean implements Serializable{
    public String id;
    public String icon;
    public String type;
    public double money;
    public String desc;

    /**
     * Missing string keys become empty strings and a missing money key becomes NaN. Empty input or
     * bad JSON returns a bean with null strings and money 0.
     */
    public static ItemMxBean fromJSONData(String message) {
        ItemMxBean bean = new ItemMxBean();
        if (TextUtils.isEmpty(message)) {
            return bean;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            bean.id = jsonObject.optString("id");
            bean.icon = jsonObject.optString("icon");
            bean.type = jsonObject.optString("type");
            bean.money = jsonObject.optDouble("money");
            bean.desc = jsonObject.optString("desc");
        } catch (Exception e) {
        }
        return bean;
    }

    public ItemMxBean() {
    }

    public ItemMxBean(String id, String icon, String type, double money, String desc) {
        this.id = id;
        this.icon = icon;
        this.type = type;
        this.money = money;
        this.desc = desc;
    }
}

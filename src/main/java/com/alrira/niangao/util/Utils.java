/*
 * Collects small helpers: the current time, the locally saved start data, and an intent that opens
 * a QQ group page.
 */
package com.alrira.niangao.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alrira.niangao.bean.StartBean;

/**
 * 杂项工具
 */
public class Utils {

    /**
     * 当前时间（毫秒）
     */
    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * 启动页保存的启动数据（键"startData"），没有保存过时各字段为空
     */
    public static StartBean getStartBean(Context context) {
        // The stored string is parsed on every call and nothing is cached, so a newer save is seen
        // at once.
        return StartBean.fromJSONData((String) SharedPreferencesUtils.getParam(context, "startData", ""));
    }

    /**
     * 打开手Q加群页面
     *
     * @param key 群的key
     * @return 未安装手Q或版本不支持时返回false
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // key is appended unencoded to the end of the already-encoded query.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no app handles this scheme; catching Exception turns that, or
        // any other start failure, into false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

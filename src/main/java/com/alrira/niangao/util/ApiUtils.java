/*
 * Appends the saved user token and the app's version code to a request URL as query parameters.
 */
package com.alrira.niangao.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 给每个请求地址加上公共参数
 */
public class ApiUtils {

    /**
     * 追加保存的userToken和应用的versionCode，地址里已有?时用&连接
     */
    public static String addStartParams(Context context, String url) {
        String token = (String) SharedPreferencesUtils.getParam(context, "userToken", "");
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: "/a?b=1" with token "t" and version 7 becomes "/a?b=1&token=t&version=7"; the
        // token is URI-encoded, and a failed package lookup sends version 0.
        return url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(token) + "&version=" + versionCode;
    }
}

/*
 * Returns an AlertDialog builder whose cancelable flag is already set; the caller adds content and
 * shows it.
 */
package com.alrira.niangao.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 对话框
 */
public class DialogUtils {

    public static AlertDialog.Builder getAlertDialog(Context context, boolean cancelable) {
        return new AlertDialog.Builder(context).setCancelable(cancelable);
    }
}

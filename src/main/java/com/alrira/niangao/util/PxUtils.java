/*
 * Converts dp to pixels with the screen density, rounding to the nearest pixel: 3 dp at density
 * 1.5 gives 4.5 + 0.5, which is 5.
 */
package com.alrira.niangao.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PxUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Loads an image URI into an ImageView through Glide, tied to the given context, and reports the
 * outcome to the listener.
 */
package com.alrira.niangao.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * 图片加载，uri为file:///android_asset/...或http地址
 */
public class GlideUtils {

    public static void loadImage(Context context, String uri, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        // In Glide's RequestListener, returning true from a callback means the listener handled
        // the result, so Glide does not set the image itself.
        Glide.with(context).load(uri).listener(listener).into(imageView);
    }
}

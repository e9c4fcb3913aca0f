// Stand-in for Umeng's share panel: nothing is shared; open() answers onStart then onResult for the first
// platform of the display list.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA[] platforms = {};
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows no panel and shares nothing; it calls back at once and synchronously.
     */
    public void open() {
        if (listener != null && platforms.length > 0) {
            listener.onStart(platforms[0]);
            listener.onResult(platforms[0]);
        }
    }
}

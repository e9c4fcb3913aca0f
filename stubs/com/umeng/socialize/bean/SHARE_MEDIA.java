// Stand-in for Umeng's share platforms: the ones the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only four of Umeng's platforms.
     */
    WEIXIN, QQ, WEIXIN_CIRCLE, QZONE
}

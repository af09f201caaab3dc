// Stand-in for the Umeng social share SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.bean;

/** The share targets. */
public enum SHARE_MEDIA {
    /**
     * Only four targets; the real enum also has SINA, SMS, EMAIL and others.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

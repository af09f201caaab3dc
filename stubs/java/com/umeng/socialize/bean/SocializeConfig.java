// Stand-in for the Umeng social share SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * The share settings; here only the sign-on handlers by request code: 5658 for QQ (and QZone),
 * 10086 for WeChat (and its moments).
 */
public class SocializeConfig {
    public UMSsoHandler getSsoHandler(int requestCode) {
        return new UMSsoHandler(requestCode == 10086 ? "com.tencent.mm" : "com.tencent.mobileqq");
    }
}

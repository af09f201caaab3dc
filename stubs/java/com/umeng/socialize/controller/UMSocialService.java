// Stand-in for the Umeng social share SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Holds the content to share and "posts" it: there is no share service here, so a post is written
 * to the log (tag "UMSocial") and reported complete (code 200).
 */
public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        // Both callbacks run on the caller's thread before postShare returns; the real SDK reports
        // only after the user finishes sharing.
        listener.onStart();
        Log.i("UMSocial", "share to " + platform + ": " + shareMedia);
        listener.onComplete(platform, 200, new SocializeEntity());
    }
}

// Stand-in for the Umeng social share SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.sso;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The sign-on handler of one client app: whether that app is installed is asked of the package
 * manager.
 */
public class UMSsoHandler {
    private final String packageName;

    public UMSsoHandler(String packageName) {
        this.packageName = packageName;
    }

    public boolean isClientInstalled() {
        try {
            currentApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The callers hand the SDK no context, so the running app's own is used. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

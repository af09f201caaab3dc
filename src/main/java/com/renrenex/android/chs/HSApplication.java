/*
 * Runs once per process, before any screen is created. It relaxes the main-thread strict-mode
 * policy, then brings up the ActiveAndroid store, the shared image loader, the display helper and
 * HSGlobal. Last, it registers one ApplicationLifecycleHandler for both activity lifecycle
 * callbacks and component callbacks.
 */
package com.renrenex.android.chs;

import android.app.Application;
import android.os.StrictMode;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrenex.android.chs.helper.ApplicationLifecycleHandler;
import com.renrenex.android.chs.service.HSGlobal;

import in.srain.cube.util.LocalDisplay;

/**
 * The app: sets up the local store, the image loader and the foreground/background handler.
 */
public class HSApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Several screens make short blocking calls on the main thread (login, reset password).
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

        // These run in Application.onCreate, so they are ready before the first activity
        // (SplashActivity reading the stored user) is created.
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        LocalDisplay.init(this);
        HSGlobal.getInstance().init(this);

        // The same object is registered twice, so it sees activity starts and stops as well as
        // memory and configuration events.
        ApplicationLifecycleHandler handler = new ApplicationLifecycleHandler();
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);
    }
}

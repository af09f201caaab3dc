/*
 * Tracks whether the app is on screen by watching screen resumes and the memory-trim signal sent
 * when its UI is hidden, and tells the server the signed-in user is online or offline to match. A
 * resume after a spell in the background marks the user online through the REST service and opens
 * the web socket. Hiding the UI marks the user offline, closes the socket and starts the
 * notification service. The static flag and the HSGlobal background flag carry the state between
 * the two paths, and the context kept on resume is what the background path uses to start the
 * service.
 */
package com.renrenex.android.chs.helper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.db.UserDBModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.LocalDBService;
import com.renrenex.android.chs.service.NotificationService;
import com.renrenex.android.chs.service.UserService;
import com.renrenex.android.chs.service.WebSocketService;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = ApplicationLifecycleHandler.class.getSimpleName();
    /**
     * Starts true so the very first resume counts as coming to the foreground; being static, every
     * handler instance shares this one state.
     */
    private static boolean isInBackground = true;
    /** The app's context, kept from the screens for starting the background push service. */
    private Context context;
    protected OkHttpClient httpClient = new OkHttpClient();
    /**
     * Both the online and the offline call go through this adapter, which is built once per
     * handler on the OkHttp client above.
     */
    protected RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint("http://app.sample.example:8385//api")
            .setClient(new OkClient(this.httpClient))
            .build();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        context = activity.getApplicationContext();
        // The global flag is cleared on every resume, but the online call and socket connect below
        // run only on the first resume after the app went to the background, so moving between
        // screens does not reconnect.
        HSGlobal.getInstance().setTurnToBackground(false);
        if (isInBackground){
            Log.d(TAG, "app went to foreground");
            isInBackground = false;
            LocalDBService service = new LocalDBService();
            UserDBModel user = service.getUser();
            // A user_id of -1 from the local store means no one is signed in; in that case nothing
            // is sent to the server and no socket is opened.
            if (user.user_id != -1){
                UserService userService = this.restAdapter.create(UserService.class);
                // Both outcomes of the online call are ignored, and the socket connect below runs
                // without waiting for the call to finish.
                userService.getUserOnline(user.token,user.user_id, new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
                WebSocketService webSocketService = WebSocketService.getInstance();
                webSocketService.connectWSServer(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen, which this
        // handler treats as going to the background; every other trim level is ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Log.d(TAG, "app went to background");
            // Setting the flag here arms the next onActivityResumed to run its foreground work
            // again.
            isInBackground = true;
            HSGlobal.getInstance().setTurnToBackground(true);
            LocalDBService service = new LocalDBService();
            UserDBModel user = service.getUser();
            if (user.user_id != -1){
                UserService userService = this.restAdapter.create(UserService.class);
                userService.getUserOffline(user.token, user.user_id, new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
                WebSocketService webSocketService = WebSocketService.getInstance();
                webSocketService.disconnectWSServer();
                // in the background, messages come as notifications
                context.startService(NotificationService.startIntent(context));
            }
        }
    }
}

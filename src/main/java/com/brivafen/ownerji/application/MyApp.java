/*
 * Application subclass that, in onCreate, stores itself and its application context in static
 * fields so code without a Context can reach them. It also holds a current Activity that callers
 * set and read, and returns fixed key strings from its getters.
 */
package com.brivafen.ownerji.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class MyApp extends Application {
    private static MyApp mInstance;
    private static Context appContext;

    /**
     * Holds only what setCurrentActivity was last given; nothing here clears it.
     */
    private Activity mCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics stay null until this runs, so getInstance and getAppContext return null
        // before the application is created.
        mInstance = this;
        appContext = getApplicationContext();
    }


    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized MyApp getInstance() {
        return mInstance;
    }

    /**
     * Returns the same constant string on every call; the other key getters below do likewise.
     */
    public String getAtlasClientId() {
        return "YOUR_ATLAS_CLIENT_ID";
    }

    public String getAtlasClientSecret() {
        return "YOUR_ATLAS_CLIENT_SECRET";
    }

    public String getMapSDKKey() {
        return "YOUR_MAP_SDK_KEY";
    }

    public String getRestAPIKey() {
        return "YOUR_REST_API_KEY";
    }
}

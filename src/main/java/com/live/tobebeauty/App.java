package com.live.tobebeauty;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * The application. Preferences and Api reach the app's context through instance; Kotlin callers use
 * both App.instance and App.getInstance().
 */
public class App extends Application {

    public static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
    }
}

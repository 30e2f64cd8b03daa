package com.galnero.diff;

import android.app.Application;

import com.galnero.diff.services.RemoteConfig;
import com.google.firebase.FirebaseApp;

import app.ads.AppOpenManager;

/**
 * The application: starts Firebase and the remote values, and holds the app-open ad manager that the activity uses.
 */
public class MyApplication extends Application {
    public static AppOpenManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        RemoteConfig.instance.fetch(false);
        appOpenAdManager = new AppOpenManager(this);
    }
}

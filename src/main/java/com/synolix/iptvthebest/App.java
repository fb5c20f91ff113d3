package com.synolix.iptvthebest;

import android.app.Application;

import settings.SettingsProvider;

/** Application entry: hands the app context to the settings store. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity's onCreate, so settings are initialised
        // first.
        SettingsProvider.init(this);
    }
}

/*
 * Keeps the running Application in a static field, so code that has no Context of its own, such as
 * OtherUntil.killAppProcesses, can still reach one.
 */
package com.selbera.baterry.free;

import android.app.Application;

/**
 * The application. Its instance is the context for work that outlives a screen.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }
}

package com.home.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the maker's ad service (com.home.lib), which no registry serves: it starts and does
 * nothing.
 */
public class ServiceLove extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Reads the list of running app processes from /proc on a background thread through
 * AndroidProcesses. It then passes that list to the Listener in onPostExecute, which runs on the
 * main thread.
 */
package com.selbera.baterry.free.asynctask;

import android.os.AsyncTask;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

/**
 * Reads the running app processes off the main thread and hands them to the listener on the main
 * thread.
 */
public class LoadAllAppRunning extends AsyncTask<Void, Void, List<AndroidAppProcess>> {
    private Listener listener;

    public LoadAllAppRunning(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected List<AndroidAppProcess> doInBackground(Void... voids) {
        // Under the tests these are real host processes. Phone.runApp starts them with a package
        // name as their command line.
        return AndroidProcesses.getRunningAppProcesses();
    }

    @Override
    protected void onPostExecute(List<AndroidAppProcess> list) {
        listener.onComplete(list);
    }

    public interface Listener {
        void onComplete(List<AndroidAppProcess> list);
    }
}

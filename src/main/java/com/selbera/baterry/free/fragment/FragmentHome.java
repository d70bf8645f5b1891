/*
 * Home page of the main pager. It shows how many app processes are running, and its buttons open
 * ActivityKillApp, which is started for a result, and ActivityCache. The count comes from the list
 * MainActivity has already loaded or, while that list is still null, from this page's own
 * LoadAllAppRunning task. Both paths end in onComplete. A RESULT_OK from the kill screen starts a
 * new task, so the count drops once apps have been stopped.
 */
package com.selbera.baterry.free.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbera.baterry.free.ActivityCache;
import com.selbera.baterry.free.ActivityKillApp;
import com.selbera.baterry.free.MainActivity;
import com.selbera.baterry.free.R;
import com.selbera.baterry.free.asynctask.LoadAllAppRunning;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

/**
 * Shows how many apps run and opens the kill and cache screens. The count is taken again when the
 * kill screen returns RESULT_OK.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, LoadAllAppRunning.Listener {
    /**
     * Request code checked in onActivityResult. Only the kill screen is started for a result.
     */
    private static final int REQUEST_KILL_APP = 1;

    private TextView tvNumApp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onComplete writes to tvNumApp, so the view must be found before either of the paths
        // below can call onComplete.
        tvNumApp = (TextView) view.findViewById(R.id.tv_num_app_running);
        view.findViewById(R.id.bt_kill_app).setOnClickListener(this);
        view.findViewById(R.id.bt_clear_cache).setOnClickListener(this);
        // After a rotation the page comes back before MainActivity has loaded the list again, so it
        // loads the list itself.
        List<AndroidAppProcess> list = ((MainActivity) getActivity()).getArrAppRunning();
        if (list != null) {
            onComplete(list);
        } else {
            // THREAD_POOL_EXECUTOR lets this load run beside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            new LoadAllAppRunning(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_kill_app: {
                startActivityForResult(new Intent(getContext(), ActivityKillApp.class), REQUEST_KILL_APP);
                break;
            }
            case R.id.bt_clear_cache: {
                startActivity(new Intent(getContext(), ActivityCache.class));
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED when the user backs out, leaves the count as
        // it was.
        if (requestCode == REQUEST_KILL_APP && resultCode == Activity.RESULT_OK) {
            new LoadAllAppRunning(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onComplete(List<AndroidAppProcess> list) {
        // The count is the list size as text. For example, four processes give "4", which
        // HomeKillCacheTest expects before anything is killed.
        tvNumApp.setText(("" + list.size()).trim());
    }
}

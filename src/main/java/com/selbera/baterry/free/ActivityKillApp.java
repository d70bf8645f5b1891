/*
 * Shows running third-party apps with the total of their resident memory and kills the ones left
 * checked. onCreate starts LoadAllAppRunning; its onComplete callback builds the views and starts
 * a thread that waits, reads the running processes again, fills arrAppRunning, sums size and posts
 * message 1. The Handler callback on the main thread shows the list for message 1 and, for message
 * 2, sets RESULT_OK and finishes. isStart lets the kill button start clearApp only once, after the
 * list is shown.
 */
package com.selbera.baterry.free;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbera.baterry.free.adapter.AdapterAppRunning;
import com.selbera.baterry.free.asynctask.LoadAllAppRunning;
import com.selbera.baterry.free.item.ItemApp;
import com.selbera.baterry.free.until.OtherUntil;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Statm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class ActivityKillApp extends AppCompatActivity implements LoadAllAppRunning.Listener, View.OnClickListener {
    private Handler handler;
    private ListView lvApp;
    private ImageView imRotate;
    private AdapterAppRunning adapterAppRunning;
    private ArrayList<ItemApp> arrAppRunning;
    private TextView tvNumApp, tvSize;
    /**
     * Written by the scan thread and read only when message 1 is handled, after that thread has
     * finished adding.
     */
    private long size;
    private boolean isStart;
    /**
     * Built on the main looper in onCreate, so both worker threads hand their results to the UI
     * thread through it; messages other than 1 and 2 are ignored.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                isStart = true;
                imRotate.clearAnimation();
                // Resource id 0 sets no image, so the spinning icon disappears.
                imRotate.setImageResource(0);
                tvSize.setText(Formatter.formatFileSize(ActivityKillApp.this, size));
                tvNumApp.setText(("" + arrAppRunning.size()).trim());
                adapterAppRunning = new AdapterAppRunning(ActivityKillApp.this, R.layout.item_app_running, arrAppRunning);
                lvApp.setAdapter(adapterAppRunning);
            } else if (msg.what == 2) {
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kill_app);
        handler = new Handler(callback);
        arrAppRunning = new ArrayList<>();
        // The views are not looked up here; initView runs only from onComplete, so the view fields
        // stay null until the loader finishes.
        new LoadAllAppRunning(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initView() {
        PulsatorLayout pl = (PulsatorLayout) findViewById(R.id.pulsator);
        pl.start();
        findViewById(R.id.im_back).setOnClickListener(this);
        imRotate = (ImageView) findViewById(R.id.im_kill_app);
        imRotate.startAnimation(OtherUntil.rotate(2000));
        tvSize = (TextView) findViewById(R.id.tv_size_app_running);
        tvNumApp = (TextView) findViewById(R.id.tv_num_app_running);
        lvApp = (ListView) findViewById(R.id.lv_app_running);
        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                arrAppRunning.get(i).setCheck(!arrAppRunning.get(i).isCheck());
                adapterAppRunning.notifyDataSetChanged();
            }
        });
        ImageView imStart = (ImageView) findViewById(R.id.im_start_kill);
        imStart.setOnClickListener(this);
        imStart.setColorFilter(Color.parseColor("#27b5ec"));
    }


    @Override
    public void onComplete(List<AndroidAppProcess> processes) {
        // The scan thread below adds each listed app's resident memory once, so the shown size is
        // the listed apps' total.
        size = 0;
        // Runs on the main thread before the scan thread starts, so imRotate and the other views
        // exist when message 1 is handled.
        initView();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reads the running processes again here rather than using the list passed to
                // onComplete.
                List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                for (int i = 0; i < processes.size(); i++)
                    try {
                        PackageInfo info = processes.get(i).getPackageInfo(ActivityKillApp.this, 0);
                        // Skips system packages and this app's own package.
                        if (!OtherUntil.isSystemPackage(info) && !processes.get(i).getPackageName().equals(getPackageName())) {
                            try {
                                Statm statm = processes.get(i).statm();
                                // If reading the memory figures throws, the continue below skips
                                // the process, so it adds neither to size nor to the list.
                                size += statm.getResidentSetSize();
                            } catch (IOException ex) {
                                continue;
                            }
                            String pack = processes.get(i).getPackageName();
                            String title;
                            // Uses the app label when package info carries application info and
                            // falls back to "???" otherwise.
                            if (info.applicationInfo != null) {
                                title = (String) getPackageManager().getApplicationLabel(info.applicationInfo);
                            } else {
                                title = "???";
                            }
                            arrAppRunning.add(new ItemApp(pack, title, true, info.applicationInfo.loadIcon(getPackageManager())));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                // Sent after the loop even when nothing was added, so an empty list still ends the
                // spinner.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back: {
                onBackPressed();
                break;
            }
            case R.id.im_start_kill: {
                if (isStart) {
                    isStart = false;
                    clearApp(arrAppRunning);
                }
                break;
            }
        }
    }

    /**
     * Passes the checked packages in arrClear to killAppProcesses, then posts message 2 to return.
     */
    private void clearApp(final ArrayList<ItemApp> arrClear) {
        // Empties the shown list before the kill thread starts.
        adapterAppRunning.clear();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Walks the list passed in and acts only on items that are still checked.
                for (ItemApp itemApp : arrClear) {
                    if (itemApp.isCheck()) {
                        OtherUntil.killAppProcesses(itemApp.getPack());
                    }
                }
                // Message 2 makes the handler return RESULT_OK and finish once every checked
                // package has been handled.
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }
}

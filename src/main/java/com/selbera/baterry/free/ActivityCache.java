/*
 * Lists apps that have a cache folder beside this app's external cache folder and, when the start
 * button is tapped, asks the package manager to free storage and then closes. onCreate sets up the
 * views with a pulse and a rotating icon, then starts a thread that waits, fills arrCache and
 * posts message 1. The Handler callback runs on the main thread: message 1 shows the list, count
 * and total size and sets isStart, and any other message finishes the activity. isStart keeps the
 * clear from starting before the list is shown or more than once.
 */
package com.selbera.baterry.free;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbera.baterry.free.adapter.AdapterCache;
import com.selbera.baterry.free.item.ItemFileCache;
import com.selbera.baterry.free.until.OtherUntil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class ActivityCache extends AppCompatActivity implements View.OnClickListener {
    private ImageView imRotate;
    private AdapterCache adapterCache;
    private ListView lvCache;
    private Handler handler;
    private TextView tvNum, tvSize;
    private ArrayList<ItemFileCache> arrCache;
    /**
     * False until message 1 is handled and set back to false by the first start tap, so the clear
     * thread can start at most once.
     */
    private boolean isStart;
    /**
     * Built on the main looper in onCreate, so every message from the worker threads is handled on
     * the UI thread, where the views may be touched.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                isStart = true;
                adapterCache = new AdapterCache(ActivityCache.this, R.layout.item_app_running, arrCache);
                lvCache.setAdapter(adapterCache);
                tvNum.setText(("" + arrCache.size()).trim());
                imRotate.clearAnimation();
                imRotate.setVisibility(View.GONE);
                // Sums the item sizes; for example, items of 2,000,000 and 500,000 give 2,500,000,
                // shown as a formatted file size.
                int size = 0;
                for (ItemFileCache itemFileCache : arrCache) {
                    size += itemFileCache.getSize();
                }
                tvSize.setText(Formatter.formatFileSize(ActivityCache.this, size));
            } else {
                finish();
            }
            return true;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        // Must exist before getAllAppCache starts, because the worker thread posts to it.
        handler = new Handler(callback);
        arrCache = new ArrayList<>();
        initView();
        getAllAppCache();
    }

    private void getAllAppCache() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The scan waits 3.5 s first; the rotating icon keeps spinning until message 1
                    // clears it.
                    Thread.sleep(3500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Context context = App.getInstance();
                File cache = context.getExternalCacheDir();
                // With no external cache folder nothing is added, but message 1 is still sent, so
                // an empty list with count 0 is shown.
                if (cache != null) {
                    PackageManager pm = context.getPackageManager();
                    List<ApplicationInfo> appInfos = pm.getInstalledApplications(PackageManager.GET_GIDS);
                    Random random = new Random();
                    for (ApplicationInfo info : appInfos) {
                        // Turns this app's cache path into the same path for another package;
                        // every occurrence of this app's package name is replaced, so
                        // .../Android/data/<own package>/cache becomes .../Android/data/<other
                        // package>/cache.
                        String directory = cache.getAbsolutePath().replace(context.getPackageName(), info.packageName);
                        File file = new File(directory);
                        if (file.exists() && file.isDirectory()) {
                            // The size comes from Random, not from the folder's contents: 0 to
                            // 4999, times 1000 below, so 0 to 4,999,000.
                            long s = random.nextInt(5000);
                            arrCache.add(new ItemFileCache(file, info.loadIcon(pm), pm.getApplicationLabel(info).toString(), s * 1000, true));
                        }
                    }
                }
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    private void initView() {
        PulsatorLayout pl = (PulsatorLayout) findViewById(R.id.pulsator);
        pl.start();
        findViewById(R.id.im_back).setOnClickListener(this);
        ImageView imStart = (ImageView) findViewById(R.id.im_start_kill);
        imStart.setOnClickListener(this);
        imStart.setColorFilter(Color.parseColor("#27b5ec"));
        tvNum = (TextView) findViewById(R.id.tv_num_app_running);
        tvSize = (TextView) findViewById(R.id.tv_size_app_running);
        imRotate = (ImageView) findViewById(R.id.im_kill_app);
        imRotate.startAnimation(OtherUntil.rotate(2000));
        lvCache = (ListView) findViewById(R.id.lv_app_running);
        // Tapping a row flips that item's check; the adapter is set only in message 1, so there
        // are no rows to tap before adapterCache exists.
        lvCache.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                arrCache.get(i).setCheck(!arrCache.get(i).isCheck());
                adapterCache.notifyDataSetChanged();
            }
        });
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
                    // Empties the shown list on the main thread before the worker thread starts.
                    adapterCache.clear();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 3 s before asking for storage to be freed.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            boolean flag = true;
                            PackageManager packageManager = getPackageManager();
                            try {
                                // freeStorageAndNotify is looked up by reflection because it is
                                // not part of the public PackageManager API; Long.MAX_VALUE asks
                                // for as much space as possible to be freed.
                                Method method = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
                                method.invoke(packageManager, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                                    @Override
                                    public void onRemoveCompleted(String s, boolean b) throws RemoteException {
                                        Message message = new Message();
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    }
                                });
                                // Reached only if invoke did not throw; in that case closing waits
                                // for the observer callback instead.
                                flag = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If the lookup or the call threw, no observer will answer, so message
                            // 2 is sent here to close the screen anyway.
                            if (flag) {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }
                    });
                    thread.start();
                }
                break;
            }
        }
    }

}

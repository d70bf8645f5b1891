/*
 * Main screen: a three-page ViewPager with three bottom icons that mark and select the current
 * page. onCreate starts LoadAllAppRunning, starts ServiceLove and adds a banner ad when ShareUntil
 * returns a stored item. The pager is built only in onComplete, which also keeps the process list
 * and registers for battery broadcasts; the receiver passes temperature, capacity, voltage and
 * level to the pager adapter. Back press closes at once when DialogRate reports rated and
 * otherwise shows the dialog, whose callback closes.
 */
package com.selbera.baterry.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbera.baterry.free.adapter.AdapterMain;
import com.selbera.baterry.free.asynctask.LoadAllAppRunning;
import com.selbera.baterry.free.dialog.DialogRate;
import com.selbera.baterry.free.until.OtherUntil;
import com.google.android.gms.ads.AdView;
import com.home.lib.item.ItemAdm;
import com.home.lib.service.ServiceLove;
import com.home.lib.until.ShareUntil;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, LoadAllAppRunning.Listener {
    private ViewPager viewPager;
    private AdapterMain adapterMain;
    private ImageView imHome, imPin, imList;
    /**
     * Null until onComplete runs; onDestroy uses it to tell whether the receiver was registered.
     */
    private ArrayList<AndroidAppProcess> arrAppRunning;
    /**
     * Registered in onComplete just before initView; battery intents are delivered later on the
     * main thread, by which time initView has set adapterMain.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BatteryManager reports temperature in tenths of a degree Celsius, so 312 means 31.2;
            // 32 is used when the extra is missing, and voltage falls back to 0.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 32);
            int vol = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            adapterMain.pinTemperatureChange(temperature, (int) OtherUntil.getBatteryCapacity(MainActivity.this), vol);
            // Same extra as BatteryManager.EXTRA_LEVEL; 0 when it is missing.
            int level = intent.getIntExtra("level", 0);
            adapterMain.setPinLevel(level);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new LoadAllAppRunning(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Intent intent = new Intent(this, ServiceLove.class);
        startService(intent);
        ShareUntil shareUntil = new ShareUntil(this);
        ItemAdm itemAdm = shareUntil.getItem();
        // The banner is added only when a stored item exists; it is centred horizontally in the
        // root RelativeLayout with no vertical rule.
        if (itemAdm != null) {
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            mAdView.setAdUnitId(itemAdm.bn.replace("hu", "/"));
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.activity_main);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ll.addView(mAdView, layoutParams);
        }
    }

    /**
     * Called only from onComplete, so viewPager and the icons are null, and their taps are not
     * wired, until the loader finishes.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        adapterMain = new AdapterMain(getSupportFragmentManager());
        viewPager.setAdapter(adapterMain);
        // Both swipes and setCurrentItem calls from onClick fire onPageSelected, so the
        // highlighted icon follows the page either way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                changePage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        imHome = (ImageView) findViewById(R.id.im_home);
        imPin = (ImageView) findViewById(R.id.im_pin);
        imList = (ImageView) findViewById(R.id.im_app_running);
        imHome.setOnClickListener(this);
        imPin.setOnClickListener(this);
        imList.setOnClickListener(this);
        imHome.setImageResource(R.drawable.ic_home_press);
    }

    /**
     * Pages 0, 1 and 2 each show one pressed icon and reset the other two; any other index changes
     * nothing.
     */
    private void changePage(int i) {
        switch (i) {
            case 0: {
                imHome.setImageResource(R.drawable.ic_home_press);
                imPin.setImageResource(R.drawable.ic_plug);
                imList.setImageResource(R.drawable.ic_list);
                break;
            }
            case 1: {
                imHome.setImageResource(R.drawable.ic_home);
                imPin.setImageResource(R.drawable.ic_plug_press);
                imList.setImageResource(R.drawable.ic_list);
                break;
            }
            case 2: {
                imHome.setImageResource(R.drawable.ic_home);
                imPin.setImageResource(R.drawable.ic_plug);
                imList.setImageResource(R.drawable.ic_list_press);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_home: {
                viewPager.setCurrentItem(0);
                break;
            }
            case R.id.im_pin: {
                viewPager.setCurrentItem(1);
                break;
            }
            case R.id.im_app_running: {
                viewPager.setCurrentItem(2);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only in onComplete, which also sets arrAppRunning; unregistering
        // one that was never registered throws IllegalArgumentException.
        if (arrAppRunning != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onComplete(List<AndroidAppProcess> list) {
        // Copies the loader's list so later changes to that list do not reach this one.
        arrAppRunning = new ArrayList<>(list);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
        initView();
    }

    /**
     * Returns null until onComplete has run.
     */
    public ArrayList<AndroidAppProcess> getArrAppRunning() {
        return arrAppRunning;
    }

    @Override
    public void onBackPressed() {
        DialogRate dialogRate = new DialogRate(this, new DialogRate.DialogCallBack() {
            @Override
            public void callBack() {
                finish();
            }
        });
        if (dialogRate.checkRated()) {
            finish();
        } else {
            dialogRate.show();
        }
    }

}

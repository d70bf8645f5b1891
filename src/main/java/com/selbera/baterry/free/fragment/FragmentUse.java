/*
 * Lists running app processes ranked by a CPU-time percentage, and opens an app's system settings
 * page on tap. onCreate makes the empty list and the Handler. onViewCreated binds the ListView and
 * calls loadAllApp, whose worker thread builds and sorts a new list, stores it in arrAppUse and
 * posts message 1. The callback then wraps that list in an adapter. Clicks index into arrAppUse,
 * so that field and the adapter's list must stay the same object.
 */
package com.selbera.baterry.free.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbera.baterry.free.R;
import com.selbera.baterry.free.adapter.AdapterListAppUse;
import com.selbera.baterry.free.item.ItemAppUse;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentUse extends Fragment implements AdapterView.OnItemClickListener{

    private ArrayList<ItemAppUse> arrAppUse;
    private ListView lvAppUse;
    private Handler handler;
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 1 is the only one sent, posted once loading has finished; it is dropped when the
            // page has left its activity meanwhile.
            if (msg.what == 1 && isAdded()){
                AdapterListAppUse adapterListAppUse = new AdapterListAppUse(getContext(),R.layout.item_app_running,arrAppUse);
                lvAppUse.setAdapter(adapterListAppUse);
            }
            return true;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arrAppUse = new ArrayList<>();
        // Handler(callback) binds to the looper of the thread that creates it, here the main
        // thread, so the callback may touch the ListView.
        handler = new Handler(callback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_use, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvAppUse = (ListView)view.findViewById(R.id.lv_app_use);
        lvAppUse.setOnItemClickListener(this);
        loadAllApp();
    }

    private void loadAllApp(){
        // Process lookup runs off the main thread. The results come back through handler. Each load
        // fills its own list, so a page shown again lists each app once.
        final ArrayList<ItemAppUse> arrAppUse = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();

                for (AndroidAppProcess process : processes) {
                    // An exception from any lookup below skips only this process, and the loop
                    // goes on with the rest.
                    try {
                        Stat stat = process.stat();
                        PackageInfo packageInfo = process.getPackageInfo(getContext(), 0);
                        String appName = packageInfo.applicationInfo != null
                                ? (String) getContext().getPackageManager().getApplicationLabel(packageInfo.applicationInfo)
                                : "???";
                        long utime = stat.utime();
                        long stime = stat.stime();
                        long totalTime = utime + stime;
                        // This is the share of stime in utime plus stime, as a whole percentage:
                        // utime 300 and stime 100 give 100*100/400 = 25. A total of zero throws
                        // ArithmeticException, which skips the process.
                        long uti = 100 * stime / totalTime;
                        if (uti < 0) uti = 0;
                        arrAppUse.add(new ItemAppUse(process.getPackageName(),appName,packageInfo.applicationInfo.loadIcon(getContext().getPackageManager()),(int)uti));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Collections.sort(arrAppUse, new Comparator<ItemAppUse>() {
                    @Override
                    public int compare(ItemAppUse lhs, ItemAppUse rhs) {
                        // Sorts by percentage in descending order, so the busiest apps come first.
                        return lhs.getPer() > rhs.getPer() ? -1 : (lhs.getPer() < rhs.getPer() ? 1 : 0);
                    }
                });
                // The field is pointed at the finished list just before the message is sent, so
                // the callback adapts the complete, sorted list.
                FragmentUse.this.arrAppUse = arrAppUse;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // position indexes arrAppUse, the same list the adapter shows.
            intent.setData(Uri.parse("package:" + arrAppUse.get(position).getPack()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the per-app details screen, this falls back to the general
            // application list.
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }
    }
}

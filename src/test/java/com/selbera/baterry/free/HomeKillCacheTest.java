/*
 * Robolectric tests of the kill and cache screens that open from the home page. The kill test
 * starts real processes through Phone. It checks that only other non-system apps are offered, that
 * an unchecked row is spared, that the checked app is killed and RESULT_OK is returned, and that
 * home then counts one fewer. The cache test gives two of three installed apps a cache folder,
 * checks the list and its total, and checks that the screen finishes whether freeStorageAndNotify
 * answers or throws. AnsweringPackageManager decides which through a static flag.
 */
package com.selbera.baterry.free;

import android.app.ActivityManager;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.selbera.baterry.free.item.ItemApp;
import com.selbera.baterry.free.item.ItemFileCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeKillCacheTest.AnsweringPackageManager.class)
public class HomeKillCacheTest {

    @After
    public void stopApps() {
        Phone.stopApps();
        // The flag is static and shared by every test in the JVM, so it is cleared here to keep a
        // refusing manager out of later tests.
        AnsweringPackageManager.refuse = false;
    }

    @Test
    public void killScreenStopsCheckedUserAppsAndHomeCountsAgain() throws Exception {
        Process one = Phone.runApp("com.example.one", "One", false, "cat", 0);
        Process two = Phone.runApp("com.example.two", "Two", false, "cat", 0);
        Phone.runApp("com.example.system", "System", true, "cat", 0);
        // This app's own package, not installed again, still counts on home but is not expected on
        // the kill screen.
        Phone.runApp("com.selbera.baterry.free", null, false, "cat", 0);
        MainActivity main = Phone.start();
        // Home counts every running process, including the system one and this app's own: 4 in
        // all.
        assertEquals("4", text(main, R.id.tv_num_app_running));

        main.findViewById(R.id.bt_kill_app).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The kill screen is built from the intent home started for a result, as the system would
        // build it.
        ActivityKillApp kill = Robolectric.buildActivity(ActivityKillApp.class, request.intent).setup().get();
        ListView list = kill.findViewById(R.id.lv_app_running);
        Phone.idleUntil(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // Only One and Two are listed. The system package and this app are left out.
        assertEquals(2, rows.getCount());
        assertEquals("2", text(kill, R.id.tv_num_app_running));
        // The size text must equal the two processes' resident set sizes added together and
        // formatted by Formatter.
        assertEquals(Formatter.formatFileSize(kill, rss(one) + rss(two)), text(kill, R.id.tv_size_app_running));

        // Clicking row 1 clears its check. Row 0 stays checked and is the one to be killed.
        list.performItemClick(null, 1, 1);
        assertFalse(((ItemApp) rows.getItem(1)).isCheck());
        kill.findViewById(R.id.im_start_kill).performClick();
        Phone.idleUntil(kill::isFinishing);
        ActivityManager am = (ActivityManager) kill.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager records the package last passed to
        // killBackgroundProcesses. It must be row 0's, which shows that row 1 was spared.
        assertEquals(((ItemApp) rows.getItem(0)).getPack(), shadowOf(am).getBackgroundPackage());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(kill).getResultCode());

        (((ItemApp) rows.getItem(0)).getPack().equals("com.example.one") ? one : two).destroy();
        // The shadow kill ends no real process, so the line above destroys the checked app's
        // process itself. This line then delivers the result to home, whose new count must fall
        // from 4 to 3.
        shadowOf(main).receiveResult(request.intent, shadowOf(kill).getResultCode(), null);
        Phone.idleUntil(() -> text(main, R.id.tv_num_app_running).equals("3"));
    }

    @Test
    public void cacheScreenListsAppsWithCacheAndClosesWhenAnsweredOrRefused() throws Exception {
        // Three user apps are installed, but only One and Two get a cache folder below.
        Phone.install("com.example.one", "One", false);
        Phone.install("com.example.two", "Two", false);
        Phone.install("com.example.three", "Three", false);
        MainActivity main = Phone.start();
        String cache = main.getExternalCacheDir().getAbsolutePath();
        // The other apps' cache folders are made by putting their package name in place of this
        // app's name in its own external cache path.
        assertTrue(new File(cache.replace(main.getPackageName(), "com.example.one")).mkdirs());
        assertTrue(new File(cache.replace(main.getPackageName(), "com.example.two")).mkdirs());

        ActivityCache screen = openCache(main);
        ListAdapter rows = ((ListView) screen.findViewById(R.id.lv_app_running)).getAdapter();
        StringBuilder names = new StringBuilder();
        long size = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            ItemFileCache item = (ItemFileCache) rows.getItem(i);
            names.append(item.getName()).append(' ');
            size += item.getSize();
        }
        // The list holds this app, labelled Battery, then One and Two. Three has no cache folder
        // and is left out.
        assertEquals("Battery One Two ", names.toString());
        assertEquals("3", text(screen, R.id.tv_num_app_running));
        // The size text must equal the sum of the listed items' sizes, formatted by Formatter.
        assertEquals(Formatter.formatFileSize(screen, size), text(screen, R.id.tv_size_app_running));
        ((ListView) screen.findViewById(R.id.lv_app_running)).performItemClick(null, 1, 1);
        // As on the kill screen, clicking row 1 clears its check.
        assertFalse(((ItemFileCache) rows.getItem(1)).isCheck());
        screen.findViewById(R.id.im_start_kill).performClick();
        // The answering manager reports success through onRemoveCompleted, and the screen must
        // then finish.
        Phone.idleUntil(screen::isFinishing);

        // From here freeStorageAndNotify throws SecurityException, and the screen must still
        // finish rather than crash.
        AnsweringPackageManager.refuse = true;
        ActivityCache refused = openCache(main);
        refused.findViewById(R.id.im_start_kill).performClick();
        Phone.idleUntil(refused::isFinishing);
    }

    /**
     * Clicks home's cache button, builds the started ActivityCache from its intent, and waits
     * until the list has an adapter, which marks the end of the screen's load.
     */
    private static ActivityCache openCache(MainActivity main) {
        main.findViewById(R.id.bt_clear_cache).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityCache screen = Robolectric.buildActivity(ActivityCache.class, intent).setup().get();
        Phone.idleUntil(() -> ((ListView) screen.findViewById(R.id.lv_app_running)).getAdapter() != null);
        return screen;
    }

    private static long rss(Process process) throws Exception {
        // Resident set size that the library reads from the process's statm. This is the figure
        // the kill screen is expected to add up.
        return new AndroidAppProcess((int) process.pid()).statm().getResidentSetSize();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The host's package manager as a device has it: it answers freeStorageAndNotify, or refuses it. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class AnsweringPackageManager extends ShadowApplicationPackageManager {
        /**
         * Static, so it can be set from a test without reaching the shadow instance. stopApps
         * resets it after each test.
         */
        static boolean refuse;

        @Implementation
        @Override
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            // Acts like a device that refuses the call for lack of the CLEAR_APP_CACHE permission.
            if (refuse) {
                throw new SecurityException("CLEAR_APP_CACHE");
            }
            try {
                // Reports success at once, on the calling thread, with a null package name. The
                // observer is a binder interface, so RemoteException is declared; here it becomes
                // a test failure.
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Robolectric tests of MainActivity's battery and usage pages. The battery test sends
 * ACTION_BATTERY_CHANGED broadcasts and checks the level, temperature, voltage and capacity texts
 * and the height the battery view fills, including after the activity is recreated. The usage test
 * starts real processes through Phone and expects only those with CPU time to be listed, each with
 * its share. It also checks which settings intent a row click starts. The last test passes as long
 * as a load that ends after destroy throws nothing.
 */
package com.selbera.baterry.free;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryAndUsageTest {

    @After
    public void stopApps() {
        // Processes started by Phone.runApp outlive the test unless they are destroyed here, and
        // they would then show up in the next test's lists.
        Phone.stopApps();
    }

    @Test
    public void batteryPageFollowsBatteryChanges() throws Exception {
        ActivityController<? extends MainActivity> main = Phone.launch();
        MainActivity activity = main.get();
        // Moves the pager to the battery page, which is page 1 according to MainActivityTest.
        activity.findViewById(R.id.im_pin).performClick();
        // Before any broadcast, the temperature shows 0.0. The capacity text stays the same
        // through every broadcast below, so it is not taken from them.
        assertEquals("1000", text(activity, R.id.tv_capacity));
        assertEquals("0.0", text(activity, R.id.tv_temperature));

        // Temperature 312 tenths shows as 31.2 and 4215 mV shows as 4.2, both to one decimal.
        sendBattery(activity, 57, 312, 4215);
        assertEquals("57%", text(activity, R.id.tv_pin));
        assertEquals("31.2", text(activity, R.id.tv_temperature));
        assertEquals("1000", text(activity, R.id.tv_capacity));
        assertEquals("4.2", text(activity, R.id.tv_voltage));
        assertFill(activity, 57);

        sendBattery(activity, 80, 298, 4215);
        assertEquals("80%", text(activity, R.id.tv_pin));
        assertEquals("29.8", text(activity, R.id.tv_temperature));
        assertFill(activity, 80);

        // Rotated: the pager gets back the pages it had.
        MainActivity again = main.recreate().get();
        // recreate builds a new MainActivity. Waiting for its running-app list means its own load
        // has finished before the broadcast is sent.
        Phone.idleUntil(() -> again.getArrAppRunning() != null);
        // The restored battery page must follow broadcasts that arrive after the recreate.
        sendBattery(again, 40, 305, 4215);
        assertEquals("40%", text(again, R.id.tv_pin));
        assertEquals("30.5", text(again, R.id.tv_temperature));
    }

    @Test
    public void usagePageListsAppsByCpuShareAndOpensTheirSettings() throws Exception {
        // Pushing 300 MB through cat and 150 MB through sha1sum gives these processes CPU time.
        // Idle reads nothing and is expected to be left out, so the list should have two rows.
        Process cat = Phone.runApp("com.example.cat", "Cat", false, "cat", 300);
        Process sum = Phone.runApp("com.example.sum", "Sum", false, "sha1sum", 150);
        Phone.runApp("com.example.idle", "Idle", false, "cat", 0);
        MainActivity activity = Phone.start();
        activity.findViewById(R.id.im_app_running).performClick();
        ListView list = activity.findViewById(R.id.lv_app_use);
        // The adapter is only set once the page's background load has been delivered.
        Phone.idleUntil(() -> list.getAdapter() != null);

        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // Row 0 must be Cat and row 1 Sum, each showing the percentage that share() computes.
        assertRow(rows.getView(0, null, list), "Cat", share(cat));
        assertRow(rows.getView(1, null, list), "Sum", share(sum));

        // Clicking row 0 must start the app details settings screen with a package: URI.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.cat", details.getDataString());

        // With checkActivities on, Robolectric fails any startActivity whose intent no activity
        // resolves. The manage-applications activity is registered first so that the intent
        // started by row 1's click can resolve.
        ComponentName manage = new ComponentName("com.android.settings", "com.android.settings.ManageApplications");
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(manage);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(manage, filter);
        shadowOf(activity.getApplication()).checkActivities(true);
        list.performItemClick(null, 1, 1);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Shown again after another page: the same rows, once each.
        activity.findViewById(R.id.im_home).performClick();
        activity.findViewById(R.id.im_app_running).performClick();
        ListView shownAgain = activity.findViewById(R.id.lv_app_use);
        Phone.idleUntil(() -> shownAgain.getAdapter() != null);
        // Two rows, not four, shows that reopening the page does not add the rows to the list a
        // second time.
        assertEquals(2, shownAgain.getAdapter().getCount());
    }

    @Test
    public void usagePageLoadEndingAfterTheAppClosedIsDropped() throws Exception {
        ActivityController<? extends MainActivity> main = Phone.launch();
        main.get().findViewById(R.id.im_app_running).performClick();
        main.pause().stop().destroy();
        // Runs the main looper for three seconds after destroy so the usage page's load can
        // finish. The test fails only if that delivery throws.
        long end = System.currentTimeMillis() + 3000;
        Phone.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static void sendBattery(MainActivity activity, int level, int temperature, int voltage) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage));
        // Advances the main looper by five seconds of simulated time, so the broadcast and
        // anything it posts are handled before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The fill bar's height, as ViewBattery draws it. */
    private static void assertFill(MainActivity activity, int level) {
        View bar = activity.findViewById(R.id.view_battery);
        Rect[] fill = new Rect[1];
        // A Canvas that keeps a copy of the last Rect passed to drawRect(Rect, Paint). The fill is
        // expected to be drawn last, with that overload.
        bar.draw(new Canvas() {
            @Override
            public void drawRect(Rect r, Paint paint) {
                fill[0] = new Rect(r);
            }
        });
        // The fill is 87% of the view height times the level. For example, a 400 px view at 57
        // gives (int)(400 × 0.87 × 57 / 100) = 198.
        assertEquals((int) (bar.getHeight() * 0.87f * level / 100), fill[0].height());
    }

    private static long share(Process process) throws Exception {
        Stat stat = new AndroidAppProcess((int) process.pid()).stat();
        // The share is the percentage of the process's CPU time spent in kernel mode, using
        // integer division. For example, utime 30 and stime 10 give 100 × 10 / 40 = 25. A process
        // with no CPU time at all makes this throw ArithmeticException.
        return 100 * stat.stime() / (stat.utime() + stat.stime());
    }

    private static void assertRow(View row, String name, long share) {
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(share + "%", ((TextView) row.findViewById(R.id.tv_size_item)).getText().toString());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

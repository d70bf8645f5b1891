/*
 * Robolectric tests of what MainActivity sets up on start: the service it starts, a pager of three
 * pages, tab icons that follow the current page, and a banner only when an ad item is stored in
 * the share_until preferences. They also check that leaving before the running-app load ends
 * throws nothing, and that back shows a rating dialog on each start until the user has chosen to
 * rate.
 */
package com.selbera.baterry.free;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsServicePagerAndBannerOnlyForKeptItem() throws Exception {
        MainActivity activity = Phone.start();
        // The first service started must be this class, matched by its name.
        assertEquals("com.home.lib.service.ServiceLove", shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp_main)).getAdapter().getCount());
        assertTabs(activity, R.drawable.ic_home_press, R.drawable.ic_plug, R.drawable.ic_list);
        // With no stored ad item, the root layout has no AdView child.
        assertNull(banner(activity));

        // A stored bn item makes the next start add a banner whose unit id is formed from that
        // item.
        activity.getSharedPreferences("share_until", 0).edit().putString("bn", "ca-app-pubhu1hu2").commit();
        assertEquals("ca-app-pub/1/2", banner(Phone.start()).getAdUnitId());
    }

    @Test
    public void leavingBeforeTheLoadEndsClosesCleanly() {
        // Runs the whole life cycle without waiting for the load, then idles the main looper once
        // so a late result is delivered after destroy.
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        Phone.idleUntil(() -> true);
    }

    @Test
    public void tabsShowTheirPages() throws Exception {
        MainActivity activity = Phone.start();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        // Each tab moves the pager and swaps the icons, so only the current tab shows its _press
        // drawable.
        activity.findViewById(R.id.im_pin).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTabs(activity, R.drawable.ic_home, R.drawable.ic_plug_press, R.drawable.ic_list);
        activity.findViewById(R.id.im_app_running).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTabs(activity, R.drawable.ic_home, R.drawable.ic_plug, R.drawable.ic_list_press);
        activity.findViewById(R.id.im_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTabs(activity, R.drawable.ic_home_press, R.drawable.ic_plug, R.drawable.ic_list);
    }

    @Test
    public void backAsksForRatingUntilRated() throws Exception {
        MainActivity activity = Phone.start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_later).performClick();
        // Later finishes the activity and starts nothing.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new start asks again, since the user has not rated.
        activity = Phone.start();
        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(activity.isFinishing());
        // Sure also finishes and opens this package's store page from the application context,
        // which is why FLAG_ACTIVITY_NEW_TASK must be set.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.selbera.baterry.free", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        activity = Phone.start();
        activity.onBackPressed();
        // Once the user has chosen to rate, back finishes at once. No new dialog appears, and the
        // latest one is still the closed dialog from before.
        assertTrue(activity.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    private static void assertTabs(MainActivity activity, int home, int pin, int list) {
        assertEquals(home, icon(activity, R.id.im_home));
        assertEquals(pin, icon(activity, R.id.im_pin));
        assertEquals(list, icon(activity, R.id.im_app_running));
    }

    private static int icon(MainActivity activity, int id) {
        // The resource id the drawable was created from, as Robolectric's shadow records it.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AdView banner(MainActivity activity) {
        // Only direct children of the root layout are searched, since that is where the banner is
        // expected.
        ViewGroup main = activity.findViewById(R.id.activity_main);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof AdView) {
                return (AdView) main.getChildAt(i);
            }
        }
        return null;
    }
}

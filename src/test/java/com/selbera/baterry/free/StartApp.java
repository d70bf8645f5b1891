/*
 * Launches the app through Phone and prints the started class, the first service started, the
 * number of running apps, and the pager's page count and current page. It then prints the whole
 * view tree from the root layout. An optional bn system property is stored in share_until before
 * launch, so the printed tree shows the banner it leads to.
 */
package com.selbera.baterry.free;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would (the manifest's launcher activity), lets the
 * loader finish and prints what the main screen shows. It asserts nothing:
 * mvn -q test -Dtest=StartApp [-Dbn=ca-app-pubhu1hu2]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // -Dbn=... keeps an ad item for ShareUntil first, as the maker's service would have.
        if (System.getProperty("bn") != null) {
            // commit writes synchronously, so the item is in place before Phone.start creates the
            // activity.
            context.getSharedPreferences("share_until", Context.MODE_PRIVATE).edit().putString("bn", System.getProperty("bn")).commit();
        }
        MainActivity activity = Phone.start();
        System.out.println("started: " + activity.getClass().getName());
        Intent service = shadowOf(activity).getNextStartedService();
        // getNextStartedService gives null when nothing was started, which is printed as none.
        System.out.println("service: " + (service == null ? "none" : service.getComponent().getClassName()));
        System.out.println("running apps: " + activity.getArrAppRunning().size());
        ViewPager pager = activity.findViewById(R.id.vp_main);
        System.out.println("pages: " + pager.getAdapter().getCount() + ", showing page " + pager.getCurrentItem());
        print(activity.findViewById(R.id.activity_main), "");
    }

    private static void print(View view, String indent) {
        // Views without an id print no name. All others print their resource entry name.
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String what = "";
        if (view instanceof TextView) {
            what = " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            // Image views print the entry name of the resource their drawable was created from, as
            // the shadow records it.
            what = " image " + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
        } else if (view instanceof AdView) {
            what = " ad unit " + ((AdView) view).getAdUnitId();
        }
        System.out.println(indent + view.getClass().getSimpleName() + name + what);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of children is indented two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

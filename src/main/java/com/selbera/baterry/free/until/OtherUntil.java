/*
 * Static helpers with no state, shared by the screens. Capacity is read through reflection on a
 * hidden platform class. Temperature and voltage come from the last sticky battery broadcast.
 * There is also an endless spin animation, a system-app check on the flags, and a
 * background-process kill that uses App's stored instance as its Context, so it needs App.onCreate
 * to have run.
 */
package com.selbera.baterry.free.until;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.selbera.baterry.free.App;

/**
 * Battery readings, the spinner animation and process helpers shared by the screens.
 */
public class OtherUntil {

    /**
     * Capacity in mAh from the platform's power profile, a hidden class reached by reflection; 0
     * when it cannot be read.
     */
    public static double getBatteryCapacity(Context context) {
        // Any failure along the reflective chain lands in the catch and gives 0. This covers a
        // missing class, constructor or method, a failed invoke, or a result that is not a Double.
        try {
            Class<?> powerProfile = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = powerProfile.getConstructor(Context.class).newInstance(context);
            return (Double) powerProfile.getMethod("getAveragePower", String.class).invoke(profile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * An endless turn about the view's centre, one turn every ms milliseconds.
     */
    public static Animation rotate(int ms) {
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ms);
        animation.setRepeatCount(Animation.INFINITE);
        // Linear interpolation keeps the speed even, so the restart at 360 degrees, which is the
        // same as 0, shows no pause.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public static boolean isSystemPackage(PackageInfo info) {
        // True when the FLAG_SYSTEM bit is set. The tests' Phone.install sets that bit for
        // packages it marks as system.
        return (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static void killAppProcesses(String pack) {
        // App.getInstance() is null until App.onCreate has run, so calling this earlier throws
        // NullPointerException.
        ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // The system only stops processes it counts as background, and only with the
        // KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(pack);
    }

    /**
     * Tenths of a degree Celsius from the sticky ACTION_BATTERY_CHANGED, 0 when there is none.
     */
    public static int batteryTemperature(Context context) {
        return batteryExtra(context, BatteryManager.EXTRA_TEMPERATURE);
    }

    /**
     * Millivolts from the sticky ACTION_BATTERY_CHANGED, 0 when there is none.
     */
    public static int getVoltage(Context context) {
        return batteryExtra(context, BatteryManager.EXTRA_VOLTAGE);
    }

    private static int batteryExtra(Context context, String extra) {
        // A null receiver subscribes to nothing. The call just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if none has been sent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra also gives 0, so 0 means either no broadcast or no such field. For
        // example, an EXTRA_TEMPERATURE of 312 stands for 31.2 °C.
        return intent == null ? 0 : intent.getIntExtra(extra, 0);
    }
}

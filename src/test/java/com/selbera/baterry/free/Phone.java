/*
 * Test support that drives the app as the tests need. launch finds the launcher activity in the
 * manifest and waits for MainActivity's running-app list. idleUntil pumps the main looper until a
 * condition holds. install fakes installed packages, and runApp also starts real host processes.
 * Started processes and created /data/data folders are kept in static lists, so stopApps can end
 * and remove them; tests call it afterwards so nothing carries over into the next test.
 */
package com.selbera.baterry.free;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app started as the phone starts it, and app processes on this machine's /proc
 * standing in for the phone's (a command line that is just the package name, and /data/data/<package>).
 */
final class Phone {
    /**
     * Static across the whole JVM. Only stopApps empties them.
     */
    private static final List<Process> processes = new ArrayList<>();
    private static final List<File> folders = new ArrayList<>();

    static MainActivity start() throws ClassNotFoundException {
        return launch().get();
    }

    /** Launches the manifest's launcher activity and waits until it has loaded the running apps. */
    static ActivityController<? extends MainActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not MainActivity or a
        // subclass of it.
        Class<? extends MainActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup runs create, start, postCreate, resume and visible in order.
        ActivityController<? extends MainActivity> main = Robolectric.buildActivity(launcher, launch).setup();
        // getArrAppRunning stays null until MainActivity's load has been delivered on the main
        // looper.
        idleUntil(() -> main.get().getArrAppRunning() != null);
        return main;
    }

    /** Runs the main looper, as the phone's main thread would, until done holds. */
    static void idleUntil(BooleanSupplier done) {
        // A 20-second wall-clock limit. Worker threads and real processes run in real time, which
        // is why the loop sleeps 20 ms between checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task due on the main looper, so results posted from worker threads arrive
            // before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void install(String pack, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.nonLocalizedLabel = label;
        // OtherUntil.isSystemPackage tests this flag.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Installs the package (unless label is null) and runs it as a process that has read megabytes
     * MB through program.
     */
    static Process runApp(String pack, String label, boolean system, String program, int megabytes) throws IOException {
        if (label != null) {
            install(pack, label, system);
        }
        File folder = new File("/data/data", pack);
        // Only folders this call creates are recorded, so stopApps never deletes one that already
        // existed.
        if (folder.mkdirs()) {
            folders.add(folder);
        }
        // exec -a sets argv[0] to the package name, so the process's /proc command line reads as
        // that package. The program's output is discarded.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + pack + " " + program + " >/dev/null").start();
        processes.add(process);
        OutputStream in = process.getOutputStream();
        // Each pass writes a 1 MiB block of zeros to the process's standard input. For example,
        // 300 feeds about 300 MiB, which costs the process CPU time.
        byte[] block = new byte[1 << 20];
        for (int i = 0; i < megabytes; i++) {
            in.write(block);
        }
        // Standard input is flushed but left open, so cat and sha1sum keep waiting for more input
        // until destroy ends them.
        in.flush();
        return process;
    }

    static void stopApps() {
        for (Process process : processes) {
            process.destroy();
        }
        processes.clear();
        for (File folder : folders) {
            // delete only removes an empty folder. A folder with files in it stays.
            folder.delete();
        }
        folders.clear();
    }
}

package com.lorlavik.jobapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.database.JobAppDatabase;
import com.squareup.picasso.Picasso;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's Android host (Robolectric) for the README's start command:
 * <pre>mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * Starts the API stand-in on a free loopback port and hands its address to the app (system
 * property jobapp.api.url), does what a device does before the first screen (grants the manifest's
 * permissions as "adb install -g" would, starts the manifest's content providers and Firebase, which
 * Robolectric leaves out), launches the manifest's launcher activity and follows the activities
 * the app starts, letting the main looper run (in step with the clock) while the app's own
 * classes work and the server's replies come in. Then prints the screen it reached (activity,
 * visible texts, a showing dialog, the last toast) and saves it as target/screen.png.
 * Its name does not end in "Test", so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Longest run, and how long the app may stay quiet (no new activity) before the screen counts as reached. */
    private static final long MAX_MS = Long.getLong("apphost.max.ms", 60000);
    private static final long QUIET_MS = Long.getLong("apphost.quiet.ms", 4000);
    private static final long STEP_MS = 50;

    private static ApiStandIn api;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before any app class reads network/ApiUrls.
        api = new ApiStandIn(0).start();
        System.setProperty("jobapp.api.url", api.url());
        System.setProperty("jobapp.maps.url", api.url());
        log("API stand-in at " + api.url());
    }

    @AfterClass
    public static void stopServer() {
        if (api != null) {
            api.stop();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();

        prepareDevice(app);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> launchers = pm.queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest of " + pkg);
        }
        ActivityInfo launcher = launchers.get(0).activityInfo;
        launch.setClassName(pkg, launcher.name);
        log("launcher: " + launcher.name);

        Activity current = null;
        Throwable failure = null;
        try {
            current = start(launch, launcher.name);
            long end = System.currentTimeMillis() + MAX_MS;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
                ShadowLooper.idleMainLooper();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    String target = activityOf(pm, pkg, next);
                    if (target != null) {
                        current = start(next, target);
                    } else {
                        log("not followed (not this app's activity): " + next);
                    }
                    quietSince = System.currentTimeMillis();
                    continue;
                }
                // Async replies arrive on background threads and are posted to the main looper;
                // the looper's clock moves on with the real one, so delayed posts run too.
                Thread.sleep(STEP_MS);
                ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            }
        } catch (Throwable t) {
            failure = t;
            log("the app threw: " + t);
            t.printStackTrace(System.out);
        }

        // the screen reached is the newest activity still open (a finished one, e.g. a permission screen, is left behind)
        for (int i = started.size() - 1; i >= 0 && current != null && current.isFinishing(); i--) {
            current = started.get(i);
        }
        if (current != null) {
            printScreen(current);
            saveScreen(current, new File(System.getProperty("apphost.screen", "target/screen.png")));
        }
        if (failure instanceof Exception) {
            throw (Exception) failure;
        } else if (failure != null) {
            throw new AssertionError(failure);
        }
    }

    /**
     * What a device does before the first screen: the manifest's permissions granted, its content
     * providers started (Robolectric leaves them out; Firebase's sets Firebase up; FileProvider
     * starts on first use).
     */
    public static void prepareDevice(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // No Google Play services here: their services can't be bound (Checkout's advertising-id lookup gives up
        // instead of waiting for ever on AsyncTask's shared executor).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FirebaseApp.clearInstancesForTest();
        // FileProvider keeps the roots (app directories) it first saw in a static cache; this device has its own.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Picasso's singleton is the previous test's (its context, threads and pending loads, whose callbacks open
        // popups on that test's screens during this one); this device starts with none.
        java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        Picasso old = (Picasso) picasso.get(null);
        picasso.set(null, null);
        if (old != null) {
            // its dispatcher stops (what its loads still report goes nowhere), not shutdown(): that unregisters a
            // receiver from the previous test's context, which no longer has it
            java.lang.reflect.Field dispatcher = Picasso.class.getDeclaredField("dispatcher");
            dispatcher.setAccessible(true);
            Object d = dispatcher.get(old);
            for (String name : new String[]{"dispatcherThread", "service"}) {
                java.lang.reflect.Field f = d.getClass().getDeclaredField(name);
                f.setAccessible(true);
                Object part = f.get(d);
                if (part instanceof android.os.HandlerThread) {
                    ((android.os.HandlerThread) part).quit();
                } else {
                    ((java.util.concurrent.ExecutorService) part).shutdownNow();
                }
            }
        }
        // The app's Room database is a static instance on the first test's files; this device's starts empty.
        java.lang.reflect.Field database = JobAppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
        if (app instanceof JobApp) {
            java.lang.reflect.Field appDatabase = JobApp.class.getDeclaredField("database");
            appDatabase.setAccessible(true);
            appDatabase.set(app, JobAppDatabase.getInstance(app));
        }
        for (ProviderInfo provider : info.providers) {
            if (!provider.name.equals(FileProvider.class.getName())) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }
    }

    private static final List<Activity> started = new java.util.ArrayList<>();

    /** Builds and sets up (create, start, resume, visible) the activity named by the intent. */
    private static Activity start(Intent intent, String className) throws ClassNotFoundException {
        log("start: " + className);
        Class<? extends Activity> cls = Class.forName(className, true, AppHost.class.getClassLoader())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        started.add(activity);
        return activity;
    }

    /** The class of this app's activity that the intent opens, or null. */
    private static String activityOf(PackageManager pm, String pkg, Intent intent) {
        if (intent.getComponent() != null) {
            return pkg.equals(intent.getComponent().getPackageName()) || intent.getComponent().getPackageName().isEmpty()
                    ? intent.getComponent().getClassName() : null;
        }
        ResolveInfo resolved = pm.resolveActivity(intent, 0);
        return resolved != null && resolved.activityInfo != null && pkg.equals(resolved.activityInfo.packageName)
                ? resolved.activityInfo.name : null;
    }

    private static void printScreen(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("=== screen: ").append(activity.getClass().getName())
                .append(activity.isFinishing() ? " (finishing)" : "").append(" ===\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("--- dialog: ").append(dialog.getClass().getName()).append(" ---\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("--- last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    /** Visible texts of the tree, one a line: view id, type, text (an empty field shows its hint in brackets). */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = String.valueOf(tv.getText());
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.trim().isEmpty()) {
                out.append("  ").append(idName(view)).append(" (").append(view.getClass().getSimpleName()).append("): ")
                        .append(text.replace("\n", "\\n")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }

    /** Draws the activity's window (and a showing dialog over it) into a PNG. */
    private static void saveScreen(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            int dialogWidth = width * 9 / 10;
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogWidth, dialogView.getMeasuredHeight());
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - dialogWidth) / 2f, (height - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }

        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log("screenshot: " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }

    private static void log(String line) {
        System.out.println("[host] " + line);
        System.out.flush();
    }
}

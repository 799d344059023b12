package tmpcheck;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.lorlavik.jobapp.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InflateAllTmpTest {
    public static class Host extends AppCompatActivity {}

    @Test
    public void inflateAll() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(Host.class).setup().get();
        a.setTheme(R.style.AppTheme);
        int fails = 0;
        for (Field f : R.layout.class.getFields()) {
            String n = f.getName();
            try {
                LayoutInflater.from(a).inflate(f.getInt(null), new FrameLayout(a), false);
            } catch (Throwable t) {
                fails++;
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.out.println("LAYOUT FAIL " + n + ": " + t + " / root: " + c);
            }
        }
        System.out.println("LAYOUT FAILS: " + fails);
    }

    static String http(String url, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (body != null) { c.setDoOutput(true); c.setRequestProperty("Content-Type", "application/json"); c.getOutputStream().write(body.getBytes("UTF-8")); }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void startAllSeeker() throws Exception { startAll(1); }
    @Test
    public void startAllEmployer() throws Exception { startAll(2); }

    void startAll(int type) throws Exception {
        com.lorlavik.jobapp.stubs.ApiStandIn api = new com.lorlavik.jobapp.stubs.ApiStandIn(0).start();
        String base = api.url();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION","android.permission.READ_EXTERNAL_STORAGE");
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class, "com.lorlavik.jobapp.tedpermissionprovider");
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.lorlavik.jobapp.firebaseinitprovider");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.lorlavik.jobapp.com.squareup.picasso");
        com.lorlavik.jobapp.prefs.AppPreferences prefs = ((com.lorlavik.jobapp.JobApp) RuntimeEnvironment.getApplication()).getPreferences();
        prefs.setAppDefaults(http(base + "api/app-config", null));
        String login = http(base + (type == 1 ? "api/job-seeker/login" : "api/employer/login"), "{\"name\":\"Asha\",\"mobile\":\"9876543210\"}");
        System.out.println("LOGIN " + login);
        prefs.setRegister(login);
        prefs.setUserType(type);
        prefs.setUserId("1");
        prefs.setOtpVerified(true);
        PackageInfo pi = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.lorlavik.jobapp", PackageManager.GET_ACTIVITIES);
        for (ActivityInfo ai : pi.activities) {
            if (!ai.name.startsWith("com.lorlavik")) continue;
            try {
                Class<? extends Activity> c = Class.forName(ai.name).asSubclass(Activity.class);
                Robolectric.buildActivity(c, new Intent()).setup();
                System.out.println("ACT OK " + ai.name);
            } catch (Throwable t) {
                StringBuilder sb = new StringBuilder();
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.lorlavik")) { sb.append(e).append(" | "); if (sb.length() > 300) break; }
                System.out.println("ACT FAIL " + ai.name + ": " + c + " @ " + sb);
            }
        }
    }
}

package jp.co.obnonix.seven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Robolectric tests. It records the lines that the engine stand-in and the other
 * stand-ins print on System.out, from before each test's application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private static final List<String> lines = new ArrayList<String>();
    private static boolean installed = false;

    @BeforeClass
    public static void record() {
        synchronized (lines) {
            if (!installed) {
                installed = true;
                System.setOut(new PrintStream(System.out, true) {
                    @Override
                    public void println(String line) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                        super.println(line);
                    }
                });
            }
        }
    }

    @After
    public void forget() {
        synchronized (lines) {
            lines.clear();
        }
    }

    protected static List<String> lines() {
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }

    protected static boolean saw(String line) {
        return lines().contains(line);
    }

    protected static int count(String line) {
        int n = 0;
        for (String each : lines()) {
            n += each.equals(line) ? 1 : 0;
        }
        return n;
    }

    /** Waits up to five seconds for a line printed on another thread (the render thread, HTTP). */
    protected static boolean await(String line) throws InterruptedException {
        for (int i = 0; i < 500 && !saw(line); i++) {
            Thread.sleep(10);
        }
        return saw(line);
    }

    protected static ActivityController<MainActivity> launchGame() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The first view of the given type on the activity's screen, or null. */
    protected static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Connects the device to a network of the given ConnectivityManager type, or to none (null). */
    protected static void setNetwork(Context context, Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Places this version's main expansion file where the app looks for it. */
    protected static void placeMainFile() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/jp.co.obnonix.seven");
        dir.mkdirs();
        new File(dir, "main.733.jp.co.obnonix.seven.obb").createNewFile();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

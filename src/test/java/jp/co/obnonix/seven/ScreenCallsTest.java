/*
 * Checks the engine-facing calls that touch the screen, the system and device facts. Each call is
 * made through FineModule and its effect is then read from the Robolectric shadows of the one
 * launched activity. Most calls post work to the main looper, so each is followed by idle() before
 * its effect is read. Device figures are pinned by the emulated configuration and by values the
 * test sets, such as the locale and the storage stats.
 */
package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Locale;

import jp.co.obnonix.seven.fine.FineModule;
import jp.co.obnonix.seven.fine.JavaUtil;

/** Jobs 5 and 12: browser, store page, clipboard, closing, screen flags, spinner; device and app info. */
public class ScreenCallsTest extends GameTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own freshly launched game.
     */
    private final MainActivity activity = launchGame().get();

    @Test
    public void browserAndStorePageOpen() {
        FineModule.callUrlOpen("https://publish.example/");
        idle();
        assertEquals("https://publish.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        FineModule.callJumpStorePage();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=jp.co.obnonix.seven", store.getDataString());
        // The store page is an https link pinned to the Play Store app's package, not a plain
        // browser intent.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void idIsCopiedToTheClipboard() {
        // The numeric id lands on the clipboard as its decimal text.
        FineModule.callCopyId(123456789);
        idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void closeKeepScreenAndSpinner() {
        FineModule.callSetKeepScreen(true);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        FineModule.callSetKeepScreen(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FineModule.callSetProgressUi(true);
        // Showing the spinner twice and hiding it once still leaves no ProgressBar, as the null
        // check after the hide shows.
        FineModule.callSetProgressUi(true);
        idle();
        assertNotNull(find(activity, ProgressBar.class));
        FineModule.callSetProgressUi(false);
        idle();
        assertNull(find(activity, ProgressBar.class));

        FineModule.callCloseApp();
        idle();
        // Closing is checked as moving the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /**
     * Looks for an executable su on the PATH of the machine running the tests, so the root
     * expectation follows that machine rather than a fixed value.
     */
    private static boolean suOnPath() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deviceAndAppInfo() {
        Locale.setDefault(Locale.JAPAN);
        // With the shadow's 4096-byte blocks, 40960 available blocks come to 167,772,160 bytes,
        // which is the 160 MiB expected below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 40960);

        // 160 is the density of the default mdpi configuration.
        assertEquals(160, FineModule.callGetDPI());
        // Device info is the secure Android id and the build serial joined by a comma.
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "," + Build.SERIAL,
                FineModule.callGetDeviceInfo());
        assertEquals(Build.MODEL, FineModule.callGetDeviceName());
        assertEquals("JP", FineModule.callGetCountryCode());
        assertEquals("JPY", FineModule.callGetCurrencyCode());
        assertEquals(35f, FineModule.callGetOsVersion(), 0f);
        assertEquals("1.1.5", FineModule.callGetAppVersion());
        assertEquals(160, FineModule.callGetStorageAvailableSize());
        assertEquals(suOnPath(), FineModule.callIsRootAccount());
    }

    @Test
    public void networkState() {
        // The network kind comes back as 2 for Wi-Fi, 1 for mobile and 0 when no network is set;
        // the reachability check follows whether any network is present.
        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        assertEquals(2, JavaUtil.isNetworkActive());
        assertTrue(FineModule.callIsNetworkConnecting("https://publish.example/"));

        setNetwork(activity, ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, JavaUtil.isNetworkActive());

        setNetwork(activity, null);
        assertEquals(0, JavaUtil.isNetworkActive());
        assertFalse(FineModule.callIsNetworkConnecting("https://publish.example/"));
    }
}

/*
 * Drives the expansion-file features through FineModule's static calls and checks the numbers the
 * engine reads back. The downloader service is built by Robolectric and bound by hand, and the
 * test runs its start command itself, because the shadowed application only records started
 * services. placeMainFile from GameTest makes the file present, which lets each test compare the
 * path with no file against the path where the file is there.
 */
package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import jp.co.obnonix.seven.fine.FineModule;
import jp.co.obnonix.seven.fine.ObbDownLoaderService;
import jp.co.obnonix.seven.fine.ObbReceiver;

/** The expansion file: its presence, the download (refused licence), progress and the alarm. */
public class ObbTest extends GameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next recorded service start off the shadow's queue and keeps it only if it targets
     * the downloader service. Each call consumes one entry, so a second call sees the next start,
     * not the same one.
     */
    private Intent startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(ObbDownLoaderService.class.getName()) ? started : null;
    }

    @Test
    public void downloadIsRefusedByTheLicenceServerUntilTheFileIsThere() throws IOException {
        launchGame();
        ObbDownLoaderService service = Robolectric.buildService(ObbDownLoaderService.class).create().get();
        // Routes the game's bindService for this component to this service instance's binder, so
        // the game talks to the same object the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownLoaderService.class),
                service.onBind(new Intent()));
        assertFalse(FineModule.callIsObbExist());

        FineModule.callStartObbDownLoad();
        idle();
        assertEquals(1, FineModule.callGetObbDownLoadState());
        Intent started = startedService();
        // Robolectric does not execute the recorded start, so onStartCommand is called by hand;
        // that is what moves the state from 1 to 15 with progress left at 0.
        service.onStartCommand(started, 0, 1);
        idle();
        assertEquals(15, FineModule.callGetObbDownLoadState());
        assertEquals(0f, FineModule.callGetObbDownLoadProgress(), 0f);

        placeMainFile();
        // Clears the earlier start so that the null check below sees only what the second request
        // starts.
        shadowOf(app).clearStartedServices();
        assertTrue(FineModule.callIsObbExist());
        FineModule.callStartObbDownLoad();
        idle();
        assertEquals(0, FineModule.callGetObbDownLoadState());
        assertNull(startedService());
    }

    @Test
    public void serviceReportsReachTheGameThroughMainActivity() {
        MainActivity activity = launchGame().get();

        activity.onDownloadProgress(new DownloadProgressInfo(1000, 999));
        assertEquals(0.99f, FineModule.callGetObbDownLoadProgress(), 0.0001f);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE);
        assertEquals(13, FineModule.callGetObbDownLoadState());
        // A different paused state maps to the same engine value 13, so the engine cannot tell
        // these two pauses apart.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_ROAMING);
        assertEquals(13, FineModule.callGetObbDownLoadState());
        // Completion sets both the state and a full progress of 1.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(2, FineModule.callGetObbDownLoadState());
        assertEquals(1f, FineModule.callGetObbDownLoadProgress(), 0f);
    }

    @Test
    public void alarmStartsTheServiceOnlyWhileFilesAreMissing() throws IOException {
        // With no file present the alarm receiver starts the downloader; after placeMainFile the
        // same receiver starts nothing.
        new ObbReceiver().onReceive(app, new Intent());
        assertTrue(startedService() != null);

        placeMainFile();
        new ObbReceiver().onReceive(app, new Intent());
        assertNull(startedService());
    }
}

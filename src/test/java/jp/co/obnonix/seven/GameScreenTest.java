package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The game screen, its engine lifecycle, Back, surface size, system bars and orientation. */
@Config(shadows = ShadowSizedSurfaceView.class)
public class GameScreenTest extends GameTest {
    private static final int HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @Test
    public void lifecycleReachesTheEngineThroughTheRenderThread() throws Exception {
        ActivityController<MainActivity> controller = launchGame();
        assertTrue(await("engine: onResume"));
        controller.pause().stop();
        assertTrue(await("engine: onStop"));
        controller.restart().resume();
        assertTrue(await("engine: onRestart"));
        assertTrue(await("engine: onResumeCallback"));
        controller.pause().stop().destroy();
        assertTrue(await("engine: onDestroy"));

        assertEquals(Arrays.asList("engine: initSystem jp.co.obnonix.seven.MainActivity",
                "engine: nativeBridgeInit", "engine: gssInit", "engine: onStart", "engine: onResume",
                "engine: onPause", "engine: onStop", "engine: onRestart", "engine: onStart",
                "engine: onResume", "engine: onPause", "engine: onStop", "engine: onDestroy"),
                engineCallsFromTheRenderThread());
        assertTrue(saw("engine: onPauseCallback"));
    }

    private static java.util.List<String> engineCallsFromTheRenderThread() {
        java.util.List<String> calls = new java.util.ArrayList<String>();
        for (String line : lines()) {
            if (line.startsWith("engine: ") && !line.endsWith("Callback")) {
                calls.add(line);
            }
        }
        return calls;
    }

    @Test
    public void backIsDecidedByTheEngineThenReported() {
        MainActivity activity = launchGame().get();

        activity.onBackPressed();

        assertTrue(saw("engine: onBackPressed"));
        assertTrue(saw("engine: backKeyEventCallback"));
        assertTrue(activity.isFinishing());
    }

    private void assertSurfaceCapped(MainActivity activity, int width, int height, int cappedWidth, int cappedHeight) {
        ShadowSizedSurfaceView.frame.set(0, 0, width, height);
        activity.didSurfaceChanged();
        idle();
        assertEquals(cappedWidth, ShadowSizedSurfaceView.fixedSize.width());
        assertEquals(cappedHeight, ShadowSizedSurfaceView.fixedSize.height());
    }

    @Test
    public void surfaceIsCappedAt1280x720() {
        MainActivity activity = launchGame().get();

        assertSurfaceCapped(activity, 1920, 1080, 1280, 720);
        assertSurfaceCapped(activity, 2400, 1080, 1600, 720);
        assertSurfaceCapped(activity, 2048, 1536, 1280, 960);
        assertSurfaceCapped(activity, 1024, 768, 1024, 768);
    }

    @Test
    public void systemBarsShownByTheUserAreHiddenAgainAfterTwoSeconds() {
        MainActivity activity = launchGame().get();
        View decor = activity.getWindow().getDecorView();
        assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);

        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int shown = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        assertEquals(shown, decor.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(shown, decor.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(HIDDEN, decor.getSystemUiVisibility() & HIDDEN);
    }

    @Test
    public void orientationReturnsToUserLandscapeAfterAConfigurationChange() {
        MainActivity activity = launchGame().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
    }
}

package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Test;

import jp.co.obnonix.seven.fine.FineModule;

/** Attribution at application start and for the engine's user id; the review flow. */
public class AttributionTest extends GameTest {
    @Test
    public void applicationStartsTrackingOnce() {
        launchGame();

        assertEquals(1, count("AppsFlyer: init YOUR_APPSFLYER_DEV_KEY"));
        assertEquals(1, count("AppsFlyer: startTracking jp.co.obnonix.seven"));
    }

    @Test
    public void nativeIdBecomesTheCustomerUserId() {
        launchGame();

        FineModule.callSetNativeId("1234");

        assertEquals("1234", AppsFlyerProperties.getInstance().getString("AppUserId"));
        assertTrue(saw("AppsFlyer: setCustomerUserId 1234"));
    }

    @Test
    public void reviewFlowRunsToItsEnd() {
        launchGame();

        FineModule.callReview();
        idle();

        assertTrue(saw("Review: requestReviewFlow"));
        assertTrue(saw("Review: launchReviewFlow MainActivity"));
    }
}

/*
 * Exercises in-app billing through FineModule against the test Store, whose products and owned
 * purchases each test sets up. Every outcome is read from the printed lines the engine receives.
 * results() turns those lines into an ordered list of tags with their arguments, and the tests
 * assert on positions in that list. Init and setting the product list each emit one WaitEnd line,
 * which is why most tests skip the first two results. setPays decides whether a started purchase
 * is paid or comes back as cancelled.
 */
package jp.co.obnonix.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import jp.co.obnonix.seven.fine.FineModule;

/** Purchases through FineModule; results reach the engine through getAndroidStoreResultCode. */
public class PurchaseTest extends GameTest {
    /**
     * Prefix of every engine result line; results() strips it, so entries read like the tag and
     * its argument alone.
     */
    private static final String RESULT = "engine: getAndroidStoreResultCode ";

    @Before
    public void openStore() throws JSONException {
        // Store is used through static calls, so it is reset first; this keeps products and
        // purchases from an earlier test out of this one.
        Store.reset();
        Store.addProduct(new SkuDetails("{\"productId\":\"stone100\",\"type\":\"inapp\",\"price\":\"\uffe5150\","
                + "\"price_amount_micros\":150000000,\"price_currency_code\":\"JPY\"}"));
        Store.addProduct(new SkuDetails("{\"productId\":\"stone500\",\"type\":\"inapp\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
        launchGame();
    }

    private static Purchase owned(String sku, String token, String accountId, boolean acknowledged) throws JSONException {
        JSONObject json = new JSONObject().put("productId", sku).put("purchaseToken", token).put("acknowledged", acknowledged);
        if (accountId != null) {
            json.put("obfuscatedAccountId", accountId);
        }
        Purchase purchase = new Purchase(json.toString(), "sig-" + token);
        Store.addOwned(purchase);
        return purchase;
    }

    /**
     * Keeps the order of the printed lines, so index 0 is the first result the engine got during
     * this test.
     */
    private static List<String> results() {
        List<String> results = new ArrayList<String>();
        for (String line : lines()) {
            if (line.startsWith(RESULT)) {
                results.add(line.substring(RESULT.length()));
            }
        }
        return results;
    }

    /**
     * Idling after init lets its queued work finish before the product list is set.
     */
    private static void start(int userId, String products) {
        FineModule.callInitPurchaseSystem(userId);
        idle();
        FineModule.callSetPurchaseList(products);
    }

    @Test
    public void initKeepsOnlyThisUsersPurchasesAndHandsEachOutOnce() throws JSONException {
        // Of the three owned purchases only t-1 carries this user's id 42. t-2 belongs to user 7
        // and t-3 has no account id, and both are expected to be left out.
        Purchase mine = owned("stone100", "t-1", "42", false);
        owned("stone500", "t-2", "7", false);
        owned("stone500", "t-3", null, false);

        FineModule.callInitPurchaseSystem(42);
        idle();
        assertEquals("WaitEnd: ", results().get(0));
        assertFalse(FineModule.callIsPurchaseDataEmpty());
        // Reading the purchase returns its product id and sends the full JSON and the signature to
        // the engine as results 1 and 2. A second read finds nothing and gives an empty string.
        assertEquals("stone100", FineModule.callGetPurchaseData());
        assertEquals("purchaseData: " + mine.getOriginalJson(), results().get(1));
        assertEquals("signature: sig-t-1", results().get(2));
        assertTrue(FineModule.callIsPurchaseDataEmpty());
        assertEquals("", FineModule.callGetPurchaseData());
    }

    @Test
    public void productListGivesPriceMicrosAndCurrency() {
        start(42, "stone100,stone500");

        // One WaitEnd comes from init and one from setting the list.
        assertEquals(2, count(RESULT + "WaitEnd: "));
        assertEquals("\uffe5150", FineModule.callGetProductPrice("stone100"));
        assertEquals("4990000", FineModule.callGetPriceCodeMicro("stone500"));
        assertEquals("USD", FineModule.callGetProductCurrencyCode("stone500"));
        // A product that is not in the list gives empty strings rather than failing.
        assertEquals("", FineModule.callGetProductPrice("stone999"));
        assertEquals("", FineModule.callGetPriceCodeMicro("stone999"));
        assertEquals("", FineModule.callGetProductCurrencyCode("stone999"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndAnUnknownProductOpensNothing() {
        start(42, "stone100");

        FineModule.callStartPurchase("stone100");
        // stone500 was not in the product list passed to start, so no purchase flow opens for it;
        // only stone100's unpaid flow yields PurchaseCancel.
        FineModule.callStartPurchase("stone500");
        idle();

        assertEquals("[WaitEnd: , WaitEnd: , PurchaseCancel: ]", results().toString());
    }

    @Test
    public void paidPurchaseIsReportedTaggedAndSentToAttribution() throws JSONException {
        start(42, "stone100,stone500");
        Store.setPays(true);

        FineModule.callStartPurchase("stone500");
        idle();

        List<String> results = results();
        JSONObject data = new JSONObject(results.get(2).substring("purchaseData: ".length()));
        assertEquals("stone500", data.getString("productId"));
        assertEquals("42", data.getString("obfuscatedAccountId"));
        assertEquals("signature: ", results.get(3));
        assertEquals("PurchaseSuccess: ", results.get(4));
        // The price of 4,990,000 micros is 4.99 USD; the expected af_revenue of 4 is that amount
        // with its fraction dropped.
        assertTrue(saw("AppsFlyer: trackEvent af_purchase {af_content_id=stone500, af_currency=USD, af_revenue=4}"));
    }

    @Test
    public void consumeAcknowledgedAndExit() throws JSONException {
        owned("stone100", "t-1", "42", true);
        owned("stone500", "t-2", "42", false);
        start(42, "stone100,stone500");

        // Both owned purchases belong to user 42 and survive init; stone100 is acknowledged and
        // stone500 is not.
        assertTrue(FineModule.callIsPurchaseNotConsume());
        assertTrue(FineModule.callIsProductAcknowledged("stone100"));
        assertFalse(FineModule.callIsProductAcknowledged("stone500"));
        FineModule.callStartConsume("stone100");
        // The repeated consume of stone100 is expected to report an error after the first one
        // succeeded.
        FineModule.callStartConsume("stone100");
        assertEquals("[ConsumeFinishedSuccess: , ConsumeFinishedError: ]", results().subList(2, 4).toString());

        // Exit is expected to drop held purchase data and to clear the not-consumed flag.
        FineModule.callExitPurchaseSystem();
        idle();
        assertTrue(FineModule.callIsPurchaseDataEmpty());
        assertFalse(FineModule.callIsPurchaseNotConsume());
    }
}

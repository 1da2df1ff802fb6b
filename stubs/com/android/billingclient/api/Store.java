/*
 * Stand-in for the Play Store behind Google Play Billing (billing service not rebuilt). It answers
 * unpaid: the catalogue and the owned purchases start empty, and a purchase flow never pays (the
 * user leaves it unpaid). Only a test's own call fills them or makes a flow pay.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Store {
    static final List<SkuDetails> catalogue = new ArrayList<SkuDetails>();
    static final List<Purchase> owned = new ArrayList<Purchase>();
    static boolean pays = false;

    private Store() {}

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        pays = false;
    }

    public static synchronized void addProduct(SkuDetails details) {
        catalogue.add(details);
    }

    public static synchronized void addOwned(Purchase purchase) {
        owned.add(purchase);
    }

    public static synchronized void setPays(boolean paying) {
        pays = paying;
    }

    static synchronized SkuDetails find(String sku) {
        for (SkuDetails details : catalogue) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    static synchronized Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}

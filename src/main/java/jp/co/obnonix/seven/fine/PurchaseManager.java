/*
 * Wraps the Play Billing client for one-time in-app products and reports each outcome to native
 * code through getAndroidStoreResultCode, as a key such as "PurchaseSuccess:" plus an optional
 * value. initPurchaseSystem must run first: it stores the user ID, connects, and on success loads
 * this user's unconsumed purchases into a queue. setPurchaseList then fetches product details,
 * which the price getters and onPurchase look up by product ID. A purchase flow ends in
 * onPurchasesUpdated, which forwards purchase data and signature and logs revenue to AppsFlyer.
 * onConsume and handlePurchase consume or acknowledge purchases found by querying the client
 * again.
 */
package jp.co.obnonix.seven.fine;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.obnonix.ktgl.android.util.Log;

// 課金システム
//================================================================================

public class PurchaseManager implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private Activity instance = null;
    // 消費して無い商品受け取り
    Vector<Purchase> m_tempPurchase = new Vector<Purchase>();
    String m_unityObjectName = "";
    String m_unityCallName = "";
    // 商品リスト
    String[] m_productlist = null;
    /**
     * Product details from the last successful setPurchaseList query; null until then, and every
     * lookup by product ID scans this list.
     */
    List<SkuDetails> m_productDetailsList = null;
    //ユーザーID
    int m_user_id = 0;


    // クライアント
    BillingClient mBillingClient = null;


    //================================================================================
    // コンストラクタ
    //================================================================================
    public PurchaseManager(Activity activity) {
        instance = activity;
    }

    //================================================================================
    // アプリ終了時に呼び出す
    //================================================================================
    public void onDestroy() {
        // アプリ終了時に呼ぶ
        exitSystem();
    }

    //================================================================================
    // システムを初期化します
    //================================================================================
    public void initPurchaseSystem(int userID) {
        // The client reports every purchase-flow result to onPurchasesUpdated on this object.
        mBillingClient = BillingClient.newBuilder(instance)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        Log.i("Starting setup.");

        // Stored before the connection finishes because getPurchaseInventory, run from the setup
        // callback, keeps only purchases whose account ID equals this value.
        m_user_id = userID;

        // セットアップ開始
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // On success the inventory is loaded before "WaitEnd:" is sent, so native code can
                // read the queue through getPurchaseData as soon as it gets that key.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    Log.i("Problem setting up in-app billing: " + responseCode);

                    // 初期化に成功しました。
                    getPurchaseInventory();
                    getAndroidStoreResultCode("WaitEnd:", "");
                } else {
                    // 初期化中にエラーが発生しました。
                    Log.i("onBillingSetupFinished: error:" + responseCode);
                    getAndroidStoreResultCode("PurchaseError:", "");
                }
            }


            // A lost connection is only logged; no reconnection is attempted here.
            @Override
            public void onBillingServiceDisconnected() {
                // 通信断線
                Log.i("onBillingServiceDisconnected:");
            }
        });
    }

    //================================================================================
    // システムを終了します
    //================================================================================
    public void exitSystem() {
        // Clears the queued purchases and ends the connection; the client field keeps its
        // reference, so initPurchaseSystem has to run again before further billing calls.
        Log.i("exitSystem");

        if (m_tempPurchase != null) {
            m_tempPurchase.clear();
        }


        if (mBillingClient !=null) {
            mBillingClient.endConnection();
        }
    }

    //================================================================================
    // 購入リストを指定します
    //================================================================================
    public void setPurchaseList(String productIdList) {

        Log.i("setPurchaseList:" + productIdList);
        // Splits a comma-separated ID string; "a,b," becomes ["a", "b"] because a limit of 0 drops
        // trailing empty strings.
        m_productlist = productIdList.split(",", 0);

        //================================================
        // 商品ID登録して、あらかじめ商品の内容をもらっておく。
        //================================================
        //Product IDの配列を渡す
        List<String> PRODUCT_ID = new ArrayList<>();
        for (int i = 0; i < m_productlist.length; i++) {
            Log.i( i + ":"+m_productlist[i]);
            PRODUCT_ID.add(m_productlist[i]);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only one-time in-app products are queried; this needs the client that initPurchaseSystem
        // creates.
        params.setSkusList(PRODUCT_ID).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {


                        // Process the result.
                        StringBuffer log = new StringBuffer("");
                        int responseCode = billingResult.getResponseCode();
                        // On success the stored list is replaced even when the result is null, and
                        // "WaitEnd:" is sent either way; any other response sends "PurchaseError:"
                        // and keeps the old list.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {

                            // 成功したときに処理の場合
                            m_productDetailsList = skuDetailsList;

                            if (skuDetailsList != null) {

                                for (SkuDetails details : skuDetailsList) {
                                    // 商品情報ログ表示
                                    StringBuffer info = new StringBuffer("");
                                    info.append("title=");
                                    info.append(details.getTitle());
                                    info.append("Sku=");
                                    info.append(details.getSku());
                                    info.append(" Price=");
                                    info.append(details.getPrice());
                                    info.append(" description=");
                                    info.append(details.getDescription());
                                    info.append("\n");
                                    Log.i(info.toString());
                                }
                            } else {
                                // 対象商品なし
                                Log.i("No Sku");
                            }

                            getAndroidStoreResultCode("WaitEnd:", "");

                        } else {
                            // エラーログ表示
                            Log.i("onSkuDetailsResponse: error");
                            getAndroidStoreResultCode("PurchaseError:", "");
                        }
                    }
                });
    }

    //================================================================================
    /*
    商品の現地価格
     */
    //================================================================================
    public String getPriceCode(String product) {
        // Returns the store's formatted local price, or an empty string when the product is not in
        // the details list.
        String result = "";
        // 商品を取得
        SkuDetails details = getProductDetails(product);
        if (details != null) {
            result = details.getPrice();
        }
        // 返す
        Log.i("getPriceCodeMicro:" + result);
        return result;
    }

    //================================================================================
    /*
    商品のマイクロ単位
     */
    //================================================================================
    public String getPriceCodeMicro(String product) {
        String result = "";
        // 商品を取得
        SkuDetails details = getProductDetails(product);
        if (details != null) {
            // Appending the long to an empty string gives its decimal form; a price of 1.50 in
            // micros becomes "1500000".
            result += details.getPriceAmountMicros();
        }
        // 返す
        Log.i("getPriceCodeMicro:" + result);
        return result;
    }

    //================================================================================
    /*
    通貨コード
     */
    //================================================================================
    public String getCurrencyCode(String product) {
        // Returns the ISO 4217 currency code of the product's price, or an empty string when the
        // product is unknown.
        String result = "";
        // 商品を取得
        SkuDetails details = getProductDetails(product);
        if (details != null) {
            result = details.getPriceCurrencyCode();
        }
        // 返す
        Log.i("getCurrencyCode:" + result);
        return result;
    }

    //================================================================================
    // 商品リストを取得します
    //================================================================================
    public String getPurchanseList() {

        // Returns an empty string whatever the state.
        Log.i("getPurchanseList():");
        if (m_productDetailsList != null) {
            //TITLE":"ストーンパック100","DESCRIPTION":"ストーンパック100","PRICE":"￥150"
            String jsonString = "";

            String[] list = jsonString.split(",", 0);
            // ループ回数
            int loop_count = list.length / 3;
            int Index = 0;
            m_productlist = new String[loop_count];
            for (int i = 0; i < list.length; ) {
                m_productlist[Index] = list[i + 0];

                Log.i( Index + ":"+m_productlist[Index]);
                Index++;
                i+=3;// 次へ
            }
        }
        // 返す
        return "";

    }

    //================================================================================
    // 購入履歴を確認します
    //================================================================================
    public void getPurchaseInventory() {
        // Rebuilds the queue from the client's owned INAPP purchases, so purchases that were
        // dequeued but not consumed come back on the next call.
        Log.i("getPurchaseInventory():");
        // 消費する前の情報を消してしまう
        m_tempPurchase.clear();

        int responseCode = BillingClient.BillingResponseCode.OK;

        // queryPurchases answers at once from the client, with no listener.
        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        responseCode = queryPurchases.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.i("getPurchanseList():Query Success");
            List<Purchase> purchases = queryPurchases.getPurchasesList();
            if (purchases.isEmpty()) {
                Log.i("Owned Nothing");
            } else {
                // 所持購入情報（このユーザーのものだけ保持する）
                for (Purchase purchase : purchases) {
                    Log.i("" + purchase.getSku());
                    try {
                        // The account ID is the decimal user ID that onPurchase set; user 42 was
                        // sent as "42". A missing or non-numeric ID throws, and the catch skips
                        // that purchase.
                        int id = Integer.parseInt(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        if(m_user_id == id) {
                            m_tempPurchase.add(purchase);
                        }
                    }catch(Exception e){

                    }
                }
            }
        } else {
            Log.i("getPurchaseInventory():error");
        }
    }

    //================================================================================
    /*
    消費していない商品データが無い
     */
    //================================================================================
    public boolean isPurchaseDataEmpty() {
        Log.i("isPurchaseDataEmpty()");
        Log.i("size : " + m_tempPurchase.size() + " isEmpty " + m_tempPurchase.isEmpty());
        // リストが空かどうか
        if (!m_tempPurchase.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    //================================================================================
    // 消費していない商品データがあれば、一つだけ取得します。
    //================================================================================
    public String getPurchaseData() {
        Log.i("etPurchaseData()");
        Log.i("size : " + m_tempPurchase.size() + " isEmpty " + m_tempPurchase.isEmpty());
        // リストが空かどうか
        if (!m_tempPurchase.isEmpty()) {

            // 商品データ
            Purchase purchase =  m_tempPurchase.get(0);
            m_tempPurchase.remove(0);

            Log.i("r0");
            String productID = purchase.getSku(); // プロダクトID

            getAndroidStoreResultCode("purchaseData:", purchase.getOriginalJson());
            getAndroidStoreResultCode("signature:", purchase.getSignature());
            return productID;
        } else {
            Log.i("r1");
            return "";
        }
    }

    //================================================================================
    // 商品を購入します
    //================================================================================
    public void onPurchase(String product_id) {
        Log.i("onPurchase:" + product_id + " <> ");

        SkuDetails productDetails = getProductDetails(product_id);
        // Only logs when setPurchaseList has not loaded this product; the outcome of a launched
        // flow arrives later in onPurchasesUpdated.
        if (productDetails != null) {

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(productDetails)
                    .setObfuscatedAccountId(""+m_user_id).build();
            mBillingClient.launchBillingFlow(instance, billingFlowParams);

        } else {
            Log.i("onPurchase: no productID");
        }
    }

    //================================================================================
    // 商品情報を取得します
    //================================================================================
    public SkuDetails getProductDetails(String purchase_id) {
        SkuDetails details = null;

        if(m_productDetailsList == null) {
            Log.i("getProductDetails: m_productDetailsList no list");
        }
        else {
            // Scans the whole list without stopping, so with duplicate IDs the last match wins;
            // returns null when no list is loaded or nothing matches.
            for(SkuDetails d:m_productDetailsList) {
                if(d.getSku().equals(purchase_id)) {
                    details = d;
                }
            }
            if(details == null)
            {
                Log.i("getProductDetails: m_product Id no list");
            }

        }
        return details;
    }
    //================================================================================
    // 商品を消費します
    //================================================================================
    public void onConsume(String product_id) {

        Log.i("Purchase is Starting consumption.");

        // Reports the asynchronous consume result to native code as "ConsumeFinishedSuccess:" or
        // "ConsumeFinishedError:" with an empty value.
        ConsumeResponseListener lis = new ConsumeResponseListener() {
            @Override

            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                Log.i("Consumption finished. Purchase: " + purchaseToken
                        + ", result: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    getAndroidStoreResultCode("ConsumeFinishedSuccess:", "");
                } else {
                    getAndroidStoreResultCode("ConsumeFinishedError:", "");
                    Log.i("Error while consuming: " + responseCode);
                }
            }
        };

        // The purchase comes from a fresh query, not from the queue, and is not filtered by user
        // ID; an empty product ID consumes whichever purchase the query lists first.
        Purchase purchase = getPurchaseNotConsume(product_id);
        if (purchase != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The purchase token identifies what to consume; once consumed, the product can be
            // bought again.
            mBillingClient.consumeAsync(consumeParams, lis);

        } else {
            // An unknown product reports the error at once, without contacting the store.
            Log.i("onConsume error: not product ID");
            getAndroidStoreResultCode("ConsumeFinishedError:", "");
        }
    }

    //================================================================================
    // 商品が承認済みか確認します
    //================================================================================
    public boolean isAcknowledged(String product_id) {
        // Returns false both when the purchase is not acknowledged and when no owned purchase
        // matches.
        Purchase purchase = getPurchaseNotConsume(product_id);
        if (purchase != null) {
            // Acknowledge
            if (purchase.isAcknowledged()) {
                Log.i("isAcknowledged( true");
                return true;
            } else {
                Log.i("isAcknowledged( error: not Acknowledge");
            }
        } else {
            Log.i("isAcknowledged( error: not product ID");
        }
        return false;
    }

    //================================================================================
    // 提供してない商品がありますか
    //================================================================================
    public boolean isPurchaseNotConsume() {
        int responseCode;
        StringBuffer log = new StringBuffer("");

        // Returns true when the client holds any owned INAPP purchase, whatever the user; a failed
        // query or an empty list returns false.
        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        responseCode = queryPurchases.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            log.append("Query Success\n");
            List<Purchase> purchases = queryPurchases.getPurchasesList();

            if (purchases.isEmpty()) {
                Log.i("Owned Nothing");
            } else {
                // 購入
                for (Purchase purchase : purchases) {
                    log.append(purchase.getSku());
                    log.append("\n");
                }
                // 所持購入情報
                Log.i("isPurchaseNotConsume:" + log);
                return true;
            }
        } else {
            Log.i("isPurchaseNotConsume error : " + responseCode);
        }
        return false;
    }

    //================================================================================
    // 提供してない商品を取得します
    //================================================================================
    public Purchase getPurchaseNotConsume(String productId) {
        int responseCode;
        StringBuffer log = new StringBuffer("");

        // Returns the first owned purchase whose product ID matches, or the first of any when
        // productId is empty; returns null on an empty list, no match or a failed query. productId
        // must not be null.
        Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

        responseCode = queryPurchases.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            log.append("Query Success\n");
            List<Purchase> purchases = queryPurchases.getPurchasesList();

            if (purchases.isEmpty()) {
                Log.i("Owned Nothing");
            } else {
                // 購入
                for (Purchase purchase : purchases) {
                    log.append(purchase.getSku());
                    log.append("\n");
                    // 空ならとりあえずもらう
                    if (productId.length() == 0) {
                        return purchase;
                    } else {
                        // 商品ID
                        String purchaseId = purchase.getSku();
                        if (purchaseId.equals(productId)) {
                            return purchase;
                        }
                    }
                }
                Log.i("getPurchaseNotConsume no product ID");
            }
        } else {
            Log.i("getPurchaseNotConsume error : " + responseCode);
        }
        return null;
    }

    //================================================================================
    // 商品JSON取得
    //================================================================================
    public String getPurchaseJSON(Object purchaseInfo) {
        // The argument must be a Purchase, or the cast throws ClassCastException.
        Purchase purchase = (Purchase) purchaseInfo;
        return purchase.getOriginalJson();
    }

    //================================================================================
    // 商品署名取得
    //================================================================================
    public String getPurchaseSignature(Object purchaseInfo) {
        // The argument must be a Purchase, or the cast throws ClassCastException.
        Purchase purchase = (Purchase) purchaseInfo;
        return purchase.getSignature();
    }

    //================================================================================
    // 商品ID取得
    //================================================================================
    public String getPurchasePrice(Object purchaseInfo) {
        // Returns the purchase's product ID; the argument must be a Purchase.
        Purchase purchase = (Purchase) purchaseInfo;
        return purchase.getSku();
    }

    //================================================================================
    // 購入状態を判定し、未承認の購入を承認します
    //================================================================================
    public String handlePurchase(Purchase purchase) {
        String purchase_state = "";
        // Maps the purchase state to a label. Only a PURCHASED purchase that is not yet
        // acknowledged gets acknowledged, asynchronously, with the result reported through
        // onAcknowledgePurchaseResponse.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchase_state = "purchased";

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            purchase_state = "pending";
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            purchase_state = "unspecified state";
        } else {
            // Any state value not named above becomes "error".
            purchase_state = "error";
        }

        return purchase_state;
    }

    //================================================================================
    // Implementing AcknowledgePurchaseResponseListener.
    //================================================================================
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // Both outcomes go to native code with an empty value; the response code is only logged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.i("AcknowledgePurchaseSuccess" + responseCode);
            getAndroidStoreResultCode("AcknowledgePurchaseSuccess:", "");
        } else {
            Log.i("AcknowledgePurchaseError" + responseCode);
            getAndroidStoreResultCode("AcknowledgePurchaseError:", "");
        }
    }

    //================================================================================
    // Implementing PurchasesUpdatedListener. CALLBACK
    // アクションの結果を通知を受け取る
    //================================================================================
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        StringBuffer log = new StringBuffer("");
        int responseCode = billingResult.getResponseCode();
        // An OK response with a null list goes to the error branch.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
        {

            // Each purchase sends "purchaseData:" and then "signature:"; nothing here acknowledges
            // or consumes it.
            for (Purchase purchase : purchases) {
                getAndroidStoreResultCode("purchaseData:", purchase.getOriginalJson());
                getAndroidStoreResultCode("signature:", purchase.getSignature());

                // sku_details に一致する購入が含まれています。
                SkuDetails details = getProductDetails(purchase.getSku());
                if(details  != null) {
                    Log.i("AppFlyer send");
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // Integer division of micros by 1,000,000 drops the fraction: 1,500,000 micros
                    // gives a revenue of 1, and 120,000,000 gives 120.
                    eventValue.put("af_revenue", details.getPriceAmountMicros()/1000000);
                    eventValue.put("af_currency", details.getPriceCurrencyCode());
                    eventValue.put("af_content_id", details.getSku());
                    AppsFlyerLib.getInstance().trackEvent(instance, "af_purchase", eventValue);
                }
            }
            // 課金成功
            getAndroidStoreResultCode("PurchaseSuccess:", "");

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // UserがPurchaseFlowをキャンセルするケース
            getAndroidStoreResultCode("PurchaseCancel:", "");
        } else {
            // Handle any other error codes.
            // 購入エラー通知
            getAndroidStoreResultCode("PurchaseError:", "");
        }
    }

    //==============================================
// ネイティブ
//==============================================
    public static native void getAndroidStoreResultCode(String key,String value);
}

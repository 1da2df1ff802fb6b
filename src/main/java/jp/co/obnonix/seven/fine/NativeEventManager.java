/*
 * Lets other code trigger platform features such as web views, sign-in, notifications, in-app
 * purchases and expansion-file downloads without knowing who implements them. Each feature has a
 * private field holding one optional listener, a set method that stores it, and a call method that
 * passes its arguments to that listener. When no listener is stored, void call methods do nothing
 * and value-returning ones give back a fixed fallback of false, true, an empty string, 0 or -1. A
 * listener must be set before its call method is used if the real result matters, because earlier
 * calls are dropped, not queued.
 */
package jp.co.obnonix.seven.fine;

/**
 * ネイティブイベント管理クラス
 */
public class NativeEventManager {

    /**
     *イベントオブジェクト
     *引数のIDと同意味の変数があれば、それを渡す
     */
    interface IUrlOpen { void event( String url ); }
    /**
     * Each nested interface declares a single method named event, so a lambda or method reference
     * can implement it. With no access modifier these interfaces are visible only inside this
     * package, so only code in this package can name them as types.
     */
    interface ISetNativeId { void event( String id ); };
    interface ICopyId { void event( int id ); };
    interface IWebviewOpen { void event( String URL ); };
    interface IWebviewClose { void event(); };
    /**
     * Only value-returning interfaces like this one feed a result back. Here the boolean returned
     * by the listener is returned unchanged by callIsCloseWebviewEvent.
     */
    interface IIsCloseWebview { boolean event(); };
    interface ISetWebviewSize { void event( float w, float h ); };
    interface IOpenKeybord { void event( String text, int limit ); }
    interface ITransScene { void event( int flag, String scene_name ); }
    interface IOpenExWebBrowser { void event( String URL ); }
    interface ISignIn { void event( int requestID ); }
    interface ISilentLogin { void event( int requestID ); }
    interface ISignOut { void event( int requestID ); }
    interface IRevoke { void event( int requestID ); }
    /**
     * callRegistLocalNotificationEvent forwards all five values in this same order and changes
     * none of them.
     */
    interface IRegistLocalNotification { void event( int id, String text, int hour, int minutue, int second ); }
    interface IUnregistLocalNotification { void event(int id); }
    interface ISetOnOffLocalNotification { void event( boolean enable ); }
    interface ISetOnOffPushNotification { void event(int topicNumber, boolean enable ); }
    interface ICheckPushNotificationFailTopic { void event(); }
    interface IJumpStorePage { void event(); }
    interface IIsNetworkConnecting { boolean event(String url); }
    interface IInitPurchaseSystem { void event(int userID); }
    interface IExitPurchaseSystem { void event(); }
    interface IIsPurchaseNotConsume { boolean event(); }
    /**
     * The String-returning interfaces from here to IgetPriceCodeMicro are read by call methods
     * that fall back to an empty string when nothing is registered.
     */
    interface IGetPurchaseNotConsumeData { String event(); }
    interface IGetProductPrice { String event(String productID); }
    interface IGetProductCurrencyCode { String event(String productID); }
    interface IgetPriceCodeMicro { String event(String productID); }
    interface IStartPurchase { boolean event(String productID); }
    interface IStartConsume { boolean event(String productID); }
    interface IIsProductAcknowledged { boolean event(String productID); }
    /**
     * The int from this listener is returned as is; -1 is used only when no listener is set.
     */
    interface IGetPurchaseState { int event(); }
    interface ISetPurchaseList { void event(String productIdList); }
    interface IIsPurchaseDataEmpty { boolean event(); }
    interface IGetPurchaseData { String event(); }
    interface IGetDPI { int event(); }
    interface ISetProgressUi { void event(boolean isProgressMode); }
    interface ISetKeepScreen { void event(boolean keepFlag); }
    interface ICallReview { void event(); }
    interface ICallCloseApp { void event(); }
    interface IGetDeviceInfo { String event(); }
    interface IIsObbExist { boolean event(); }
    interface IstartObbDownLoad { void event(); }
    /**
     * Float result; callgetObbDownLoadProgressEvent falls back to 0 without a listener.
     */
    interface IgetObbDownLoadProgress { float event(); }
    interface IgetObbDownLoadState { int event(); }

    // Url open system.
    private IUrlOpen eventUrlOpen = null;
    /**
     * A new listener replaces the previous one, and passing null clears it, after which
     * callUrlOpenEvent does nothing. Every other set method in this class works the same way.
     */
    public void setUrlOpenEvent(IUrlOpen event) { eventUrlOpen = event; }
    public void callUrlOpenEvent( String url ) {
        // This null check lets the method be called before any listener exists; the request is
        // then discarded. Every call method below follows the same pattern.
        if (eventUrlOpen != null) {
            eventUrlOpen.event(url);
        }
    }

    // set native id.
    private ISetNativeId eventSetNativeId = null;
    public void setSetNativeIdEvent(ISetNativeId event) { eventSetNativeId = event; }
    /**
     * The id string is forwarded unchanged; nothing is kept in this class.
     */
    public void callSetNativeIdEvent( String id ) {
        if (eventSetNativeId != null) {
            eventSetNativeId.event(id);
        }
    };

    // copy id.
    private ICopyId eventCopyId = null;
    public void setCopyIdEvent(ICopyId event) { eventCopyId = event; }
    /**
     * The int id goes straight to the listener with no range check.
     */
    public void callCopyIdEvent(int id) {
        if (eventCopyId != null) {
            eventCopyId.event(id);
        }
    };

    // open the web view.
    private IWebviewOpen eventWebviewOpen = null;
    public void setWebviewOpenEvent(IWebviewOpen event) { eventWebviewOpen = event; }
    /**
     * The URL is not checked for null or format here; validation, if any, is up to the listener.
     */
    public void callWebviewOpenEvent( String URL ) {
        if (eventWebviewOpen != null) {
            eventWebviewOpen.event(URL);
        }
    };

    // close the web view.
    private IWebviewClose eventWebviewClose = null;
    public void setWebviewCloseEvent(IWebviewClose event) { eventWebviewClose = event; }
    /**
     * Takes no arguments and reports nothing back. A caller cannot tell whether a listener ran.
     */
    public void callWebviewCloseEvent() {
        if (eventWebviewClose != null) {
            eventWebviewClose.event();
        }
    };

    // get true when the web view is closed.
    private IIsCloseWebview eventIsCloseWebview = null;
    public void setIsCloseWebviewEvent(IIsCloseWebview event) { eventIsCloseWebview = event; }
    /**
     * With no listener this answers true, meaning closed. A caller asking whether the web view has
     * closed gets an immediate yes instead of a never-ending no.
     */
    public boolean callIsCloseWebviewEvent() {
        if (eventIsCloseWebview != null) {
            return eventIsCloseWebview.event();
        }

        // Default true.
        return true;
    }

    // web view size setting.
    private ISetWebviewSize eventSetWebviewSize = null;
    public void setSetWebviewSizeEvent(ISetWebviewSize event) { eventSetWebviewSize = event; }
    /**
     * Width and height reach the listener as given. Zero or negative values are not rejected here.
     */
    public void callSetWebviewSizeEvent( float w, float h ) {
        if (eventSetWebviewSize != null) {
            eventSetWebviewSize.event(w, h);
        }
    };

    // open Android OS keybord.
    private IOpenKeybord eventOpenkeybord = null;
    public void setOpenKeybordEvent(IOpenKeybord event) { eventOpenkeybord = event; }
    /**
     * text and the input length limit pass through unchanged.
     */
    public void callOpenKeybordEvent(String text, int limit) {
        if (eventOpenkeybord != null) {
            eventOpenkeybord.event(text, limit);
        }
    }

    // game scene transition.
    private ITransScene eventTransScene = null;
    public void setTransSceneEvent(ITransScene event) { eventTransScene = event; }
    /**
     * The parameter is named scene_flag here but flag in the interface; the value is the same and
     * is passed through unchanged.
     */
    public void callTransSceneEvent(int scene_flag, String scene_name) {
        if (eventTransScene != null) {
            eventTransScene.event(scene_flag, scene_name);
        }
    }

    // open external web browser
    private IOpenExWebBrowser eventOpenExWebBrowser = null;
    public void setOpenExWebBrowserEvent(IOpenExWebBrowser event) { eventOpenExWebBrowser = event; }
    /**
     * Same pass-through as callWebviewOpenEvent but for a separate listener, so the two can be
     * wired to different handlers.
     */
    public void callOpenExWebBrowserEvent(String URL) {
        if (eventOpenExWebBrowser != null) {
            eventOpenExWebBrowser.event(URL);
        }
    }

    // Android sign in.
    private ISignIn eventSignIn = null;
    public void setSignInEvent(ISignIn event) { eventSignIn = event; }
    /**
     * requestID is neither checked nor stored; the listener receives it exactly as given. The
     * three account calls below do the same.
     */
    public void callSignInEvent(int requestID) {
        if (eventSignIn != null) {
            eventSignIn.event(requestID);
        }
    }

    // Android silent login.
    private ISilentLogin eventSilentLogin = null;
    public void setSilentLoginEvent(ISilentLogin event) { eventSilentLogin = event; }
    public void callSilentLoginEvent(int requestID) {
        if (eventSilentLogin != null) {
            eventSilentLogin.event(requestID);
        }
    }

    // Android sign out.
    private ISignOut eventSignOut = null;
    public void setSignOutEvent(ISignOut event) { eventSignOut = event; }
    public void callSignOutEvent(int requestID) {
        if (eventSignOut != null) {
            eventSignOut.event(requestID);
        }
    }

    // Android revokeAccess.
    private IRevoke eventRevoke = null;
    public void setRevokeEvent(IRevoke event) { eventRevoke = event; }
    public void callRevokeEvent(int requestID) {
        if (eventRevoke != null) {
            eventRevoke.event(requestID);
        }
    }

    // Register a local notification.
    private IRegistLocalNotification eventRegistLocalNotification = null;
    public void setRegistLocalNotificationEvent(IRegistLocalNotification event) { eventRegistLocalNotification = event; }
    /**
     * No range check on hour, minutue or second happens here. For example, the call (3, text, 25,
     * 0, 0) reaches the listener as (3, text, 25, 0, 0).
     */
    public void callRegistLocalNotificationEvent(int id,String text, int hour, int minutue, int second) {
        if (eventRegistLocalNotification != null) {
            eventRegistLocalNotification.event(id, text, hour, minutue, second);
        }
    }

    // Unregister a local notification.
    private IUnregistLocalNotification eventUnregistLocalNotification = null;
    public void setUnregistLocalNotificationEvent(IUnregistLocalNotification event) { eventUnregistLocalNotification = event; }
    /**
     * Only the id is passed, so the listener must be able to find the entry by that id alone.
     */
    public void callUnregistLocalNotificationEvent(int id) {
        if (eventUnregistLocalNotification != null) {
            eventUnregistLocalNotification.event(id);
        }
    }

    // Turn local notifications on or off.
    private ISetOnOffLocalNotification eventSetOnOffLocalNotification = null;
    public void setSetOnOffLocalNotificationEvent(ISetOnOffLocalNotification event) { eventSetOnOffLocalNotification = event; }
    /**
     * One flag turns the whole setting on or off; no per-id control exists at this level.
     */
    public void callSetOnOffLocalNotificationEvent(boolean enable) {
        if (eventSetOnOffLocalNotification != null) {
            eventSetOnOffLocalNotification.event(enable);
        }
    }

    // Turn push notifications of a topic on or off.
    private ISetOnOffPushNotification eventSetOnOffPushNotification = null;
    public void setSetOnOffPushNotificationEvent(ISetOnOffPushNotification event) { eventSetOnOffPushNotification = event; }
    /**
     * topicNumber and enable are forwarded in that order without validation.
     */
    public void callSetOnOffPushNotificationEvent(int topicNumber, boolean enable ) {
        if (eventSetOnOffPushNotification != null) {
            eventSetOnOffPushNotification.event(topicNumber,enable);
        }
    }

    // Check push notification topics that failed.
    private ICheckPushNotificationFailTopic eventCheckPushNotificationFailTopic = null;
    public void setCheckPushNotificationFailTopicEvent(ICheckPushNotificationFailTopic event) { eventCheckPushNotificationFailTopic = event; }
    /**
     * No result is returned, so any outcome must reach the caller by some other route.
     */
    public void callCheckPushNotificationFailTopicEvent( ) {
        if (eventCheckPushNotificationFailTopic != null) {
            eventCheckPushNotificationFailTopic.event();
        }
    }

    // Jump to the store page.
    private IJumpStorePage eventJumpStorePage = null;
    public void setJumpStorePageEvent(IJumpStorePage event) { eventJumpStorePage = event; }
    public void callJumpStorePageEvent(){
        if (eventJumpStorePage != null) {
            eventJumpStorePage.event();
        }
    }

    // Get true when the network is connecting.
    private IIsNetworkConnecting eventIsNetworkConnecting = null;
    public void setIsNetworkConnectingEvent(IIsNetworkConnecting event) { eventIsNetworkConnecting = event; }
    /**
     * Without a listener this answers false, so the network is treated as unreachable and the url
     * is ignored. With a listener, its boolean comes back unchanged.
     */
    public boolean callIsNetworkConnectingEvent(String url){
        if (eventIsNetworkConnecting != null) {
            return eventIsNetworkConnecting.event(url);
        }
        return false;
    }


    // Init purchase system.
    private IInitPurchaseSystem eventInitPurchaseSystem= null;
    public void setInitPurchaseSystemEvent(IInitPurchaseSystem event) { eventInitPurchaseSystem = event; }
    /**
     * userID is handed on unchanged and is not stored here.
     */
    public void callInitPurchaseSystemEvent(int userID) {
        // Nothing here records that the purchase system was set up. Calling this twice simply
        // calls the listener twice.
        if (eventInitPurchaseSystem != null) {
            eventInitPurchaseSystem.event(userID);
        }
    }

    // Exit purchase system.
    private IExitPurchaseSystem eventExitPurchaseSystem= null;
    public void setExitPurchaseSystemEvent(IExitPurchaseSystem event) { eventExitPurchaseSystem = event; }
    /**
     * Like the init call, this keeps no state, so call order is not enforced in this class.
     */
    public void callExitPurchaseSystemEvent() {
        if (eventExitPurchaseSystem != null) {
            eventExitPurchaseSystem.event();
        }
    }

    // Get true when a purchase is not consumed.
    private IIsPurchaseNotConsume eventIsPurchaseNotConsume= null;
    public void setIsPurchaseNotConsumeEvent(IIsPurchaseNotConsume event) { eventIsPurchaseNotConsume = event; }
    /**
     * Fallback is false, so with no listener the code reports no unconsumed purchase.
     */
    public boolean callIsPurchaseNotConsumeEvent() {
        if (eventIsPurchaseNotConsume != null) {
            return eventIsPurchaseNotConsume.event();
        }
        return false;
    }

    // Get a non - consumption purchase item list.
    private IGetPurchaseNotConsumeData eventGetPurchaseNotConsumeData = null;
    public void setGetPurchaseNotConsumeDataEvent(IGetPurchaseNotConsumeData event) { eventGetPurchaseNotConsumeData = event; }
    /**
     * The empty-string fallback applies only when no listener is stored. A listener that returns
     * null passes that null straight to the caller.
     */
    public String callGetPurchaseNotConsumeDataEvent() {
        if (eventGetPurchaseNotConsumeData != null) {
            return eventGetPurchaseNotConsumeData.event();
        }
        return "";
    }

    // Get the price of a product.
    private IGetProductPrice eventGetProductPrice= null;
    public void setGetProductPriceEvent(IGetProductPrice event) { eventGetProductPrice = event; }
    /**
     * Returns the listener's string as is. For example, an unknown productID with no listener
     * yields an empty string, not an error.
     */
    public String callGetProductPriceEvent(String productID) {
        if (eventGetProductPrice != null) {
            return eventGetProductPrice.event(productID);
        }
        return "";
    }

    // Get the currencyCode of a product.
    private IGetProductCurrencyCode eventGetProductCurrencyCode= null;
    public void setGetProductCurrencyCodeEvent(IGetProductCurrencyCode event) { eventGetProductCurrencyCode = event; }
    /**
     * Same fallback rule as the price lookup: an empty string only when unset.
     */
    public String callGetProductCurrencyCodeEvent(String productID) {
        if (eventGetProductCurrencyCode != null) {
            return eventGetProductCurrencyCode.event(productID);
        }
        return "";
    }

    // Get the priceCodeMicro of a product.
    private IgetPriceCodeMicro eventgetPriceCodeMicro= null;
    public void setGetPriceCodeMicroEvent(IgetPriceCodeMicro event) { eventgetPriceCodeMicro = event; }
    /**
     * The value comes back as a String, not a number, so any parsing is left to the caller.
     */
    public String callGetPriceCodeMicroEvent(String productID) {
        if (eventgetPriceCodeMicro != null) {
            return eventgetPriceCodeMicro.event(productID);
        }
        return "";
    }

    // Start product purchase.
    private IStartPurchase eventStartPurchase= null;
    public void setStartPurchaseEvent(IStartPurchase event) { eventStartPurchase = event; }
    /**
     * false means either that the listener reported failure or that no listener is set. The caller
     * cannot tell these two apart.
     */
    public boolean callStartPurchaseEvent(String productID) {
        if (eventStartPurchase != null) {
            return eventStartPurchase.event(productID);
        }
        return false;
    }

    // Start the consumption of goods.
    private IStartConsume eventStartConsume= null;
    public void setStartConsumeEvent(IStartConsume event) { eventStartConsume = event; }
    /**
     * Same result rule as callStartPurchaseEvent: false covers both a refusal and the
     * missing-listener case.
     */
    public boolean callStartConsumeEvent(String productID) {
        if (eventStartConsume != null) {
            return eventStartConsume.event(productID);
        }
        return false;
    }

    // Get the acknowledgment status of the product.
    private IIsProductAcknowledged eventIsProductAcknowledged= null;
    public void setIsProductAcknowledgedEvent(IIsProductAcknowledged event) { eventIsProductAcknowledged = event; }
    /**
     * Answers false when unset, so an unregistered bridge reports the product as not acknowledged.
     */
    public boolean callIsProductAcknowledgedEvent(String productID) {
        if (eventIsProductAcknowledged != null) {
            return eventIsProductAcknowledged.event(productID);
        }
        return false;
    }

    // Get the purchase status.
    private IGetPurchaseState eventGetPurchaseState= null;
    public void setGetPurchaseStateEvent(IGetPurchaseState event) { eventGetPurchaseState = event; }
    /**
     * -1 is returned only when no listener is stored; otherwise the listener's int is returned
     * unchanged.
     */
    public int callGetPurchaseStateEvent() {
        if (eventGetPurchaseState != null) {
            return eventGetPurchaseState.event();
        }
        return -1;
    }

    // Set the purchase list.
    private ISetPurchaseList eventSetPurchaseList= null;
    public void setSetPurchaseListEvent(ISetPurchaseList event) { eventSetPurchaseList = event; }
    /**
     * The product ids come as one comma-separated string and pass through unchanged.
     */
    public void callSetPurchaseListEvent(String productIdList) {
        if (eventSetPurchaseList != null) {
            eventSetPurchaseList.event(productIdList);
        }
    }

    // Get true when purchaseData is empty.
    private IIsPurchaseDataEmpty eventIsPurchaseDataEmpty= null;
    public void setIsPurchaseDataEmptyEvent(IIsPurchaseDataEmpty event) { eventIsPurchaseDataEmpty = event; }
    /**
     * Fallback is true, unlike callIsPurchaseNotConsumeEvent, which falls back to false. With no
     * listeners, both report that no purchase data is present, and callGetPurchaseDataEvent gives
     * an empty string to match.
     */
    public boolean callIsPurchaseDataEmptyEvent() {
        if (eventIsPurchaseDataEmpty != null) {
            return eventIsPurchaseDataEmpty.event();
        }
        return true;
    }

    // Get purchaseData.
    private IGetPurchaseData eventGetPurchaseData= null;
    public void setGetPurchaseDataEvent(IGetPurchaseData event) { eventGetPurchaseData = event; }
    /**
     * An empty string is returned when no listener is set.
     */
    public String callGetPurchaseDataEvent() {
        if (eventGetPurchaseData != null) {
            return eventGetPurchaseData.event();
        }
        return "";
    }

    // Get DPI.
    private IGetDPI eventGetDPI= null;
    public void setGetDPIEvent(IGetDPI event) { eventGetDPI = event; }
    /**
     * With no listener this returns 0, not a typical screen density, so callers doing arithmetic
     * with the result receive 0.
     */
    public int callGetDPIEvent() {
        if (eventGetDPI != null) {
            return eventGetDPI.event();
        }
        return 0;
    }

    // Set ProgressUI mode.
    private ISetProgressUi eventSetProgressUi= null;
    public void setSetProgressUiEvent(ISetProgressUi event) { eventSetProgressUi = event; }
    /**
     * The boolean is forwarded as given. This class does not remember which mode is active.
     */
    public void callSetProgressUiEvent(boolean isProgressMode) {
        if (eventSetProgressUi != null) {
            eventSetProgressUi.event(isProgressMode);
        }
    }

    // Set the screen holding flag.
    private ISetKeepScreen eventSetKeepScreen = null;
    public void setSetKeepScreenEvent(ISetKeepScreen event) { eventSetKeepScreen = event; }
    /**
     * keepFlag is forwarded unchanged. Turning it off again needs a second call with false.
     */
    public void callSetKeepScreenEvent(boolean keepFlag) {
        if (eventSetKeepScreen != null) {
            eventSetKeepScreen.event(keepFlag);
        }
    }

    // Call the review.
    private ICallReview eventCallReview = null;
    public void setCallReviewEvent(ICallReview event) { eventCallReview = event; }
    /**
     * No arguments and no result; the listener alone decides what happens.
     */
    public void callCallReviewEvent() {
        if (eventCallReview != null) {
            eventCallReview.event();
        }
    }

    // Exit the game.
    private ICallCloseApp eventCallCloseApp = null;
    public void setCallCloseAppEvent(ICallCloseApp event) { eventCallCloseApp = event; }
    /**
     * If no listener is set, this call has no effect and execution continues normally.
     */
    public void callCallCloseAppEvent() {
        if (eventCallCloseApp != null) {
            eventCallCloseApp.event();
        }
    }

    // Get the device info.
    private IGetDeviceInfo eventGetDeviceInfo = null;
    public void setGetDeviceInfoEvent(IGetDeviceInfo event) { eventGetDeviceInfo = event; }
    /**
     * Returns an empty string when unset; the format of a real result depends entirely on the
     * listener.
     */
    public String callGetDeviceInfoEvent() {
        if (eventGetDeviceInfo != null) {
            return eventGetDeviceInfo.event();
        }
        return "";
    }

    // Get whether OBB files exist.
    private IIsObbExist eventIsObbExist= null;
    public void setIsObbExistEvent(IIsObbExist event) { eventIsObbExist = event; }
    /**
     * false when unset, so without a listener the expansion files are reported as absent.
     */
    public boolean callIsObbExistEvent() {
        if (eventIsObbExist != null) {
            return eventIsObbExist.event();
        }
        return false;
    }

    // Start obb file download.
    private IstartObbDownLoad eventstartObbDownLoad = null;
    public void setstartObbDownLoadEvent(IstartObbDownLoad event) { eventstartObbDownLoad = event; }
    /**
     * The start request is dropped if no listener is registered. Progress and state queries then
     * return their fallbacks.
     */
    public void callstartObbDownLoadEvent() {
        if (eventstartObbDownLoad != null) {
            eventstartObbDownLoad.event();
        }
    }

    // Get the status of the obb file download progress.
    private IgetObbDownLoadProgress eventgetObbDownLoadProgress = null;
    public void setgetObbDownLoadProgressEvent(IgetObbDownLoadProgress event) { eventgetObbDownLoadProgress = event; }
    /**
     * The fallback int literal 0 is widened to the float 0.0 to match the return type.
     */
    public float callgetObbDownLoadProgressEvent() {
        if (eventgetObbDownLoadProgress != null) {
            return eventgetObbDownLoadProgress.event();
        }
        return 0;
    }

    // Get the status of the obb file download.
    private IgetObbDownLoadState eventgetObbDownLoadState = null;
    public void setgetObbDownLoadStateEvent(IgetObbDownLoadState event) { eventgetObbDownLoadState = event; }
    /**
     * -1 when unset, the same fallback that callGetPurchaseStateEvent uses. A listener's value is
     * returned unchanged.
     */
    public int callgetObbDownLoadStateEvent() {
        if (eventgetObbDownLoadState != null) {
            return eventgetObbDownLoadState.event();
        }
        return -1;
    }
}

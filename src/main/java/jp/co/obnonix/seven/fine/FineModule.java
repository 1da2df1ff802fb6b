/*
 * Connects a native game engine to Android services and views. init builds one static
 * NativeEventManager whose handlers cover the in-game web view, clipboard, Google and Play Games
 * sign-in, local and push notifications, purchases, OBB files, the progress overlay and the review
 * flow. The static call methods are the entry points into those handlers, and the declared native
 * methods carry results back to the engine. A background thread calls JavaUtilEvent.event_proc
 * about 30 times a second until onDestroyEvent interrupts it. Several kinds of state are shared
 * between handlers: the web view fields, the activeSignInType guard, and the per-topic push state
 * kept in default SharedPreferences. init must run before any static call method.
 */
package jp.co.obnonix.seven.fine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Currency;
import java.util.Locale;

import jp.co.obnonix.ktgl.android.util.Log;
import jp.co.obnonix.seven.MainActivity;

/**
 * Keeps the activity and the managers that init creates. The event table and the readiness flag
 * are static, so the static call methods always reach the handlers registered by the most recent
 * init, and those handlers act on the instance that registered them.
 */
public class FineModule {
    //プッシュ通知トピックの登録状態キー
    public static final String PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_MISSION = "PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_1"; // ミッション
    /**
     * Each of the four topic keys holds a state int. 0 means idle, 1 means a subscribe or
     * unsubscribe request is in progress, 2 means the last subscribe failed, and 3 means the last
     * unsubscribe failed. The push on/off handler writes these values, and init and the fail-topic
     * check read them.
     */
    public static final String PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_EVENT   = "PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_2"; // イベント
    public static final String PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_GUILD   = "PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_3"; // ギルド
    public static final String PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_ARENA   = "PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_4"; // アリーナ

    /**
     * Set true in init only after the native bridge has been set up. The FCM token entry point
     * checks it, so a token that arrives before the engine is ready never reaches native code.
     */
    public static boolean isReadyNative = false;

    private MainActivity activity;
    private boolean isFinishAppFlag = false;

    /**
     * The game loop thread is created and started at the end of init. onDestroyEvent stops it by
     * interrupting it, and the loop exits at its next sleep.
     */
    private Thread           thread;
    private GoogleSignInManager googleSignInManager;
    private GooglePlayGamesManager googlePlayGamesManager;
    /**
     * Created in init and handed out through getObbDownLoadManagerIns. The lifecycle forwarders
     * and the OBB event handlers all check it for null, because they can run before init has
     * created it.
     */
    ObbDownLoadManager       obbDownLoadManager = null; //obbダウンロード＆解凍

    /**
     * The web view and its wrapper layout are created on the first open event and dropped again on
     * close or on a scene jump. The view fields are only touched inside UI-thread runnables, but
     * the open and close handlers read and write isWebViewOpen on whatever thread calls them.
     */
    WebView              webView               = null;     //ウェブビュー
    ProgressBar          progressBar           = null;     //プログレスバー
    boolean              isWebViewOpen         = false;    //ウェブビューが開いているか
    JavaScriptInterface  webviewJsInterface    = null;     //ウェブビューJSブリッジ
    FrameLayout          webViewLayout         = null;    //ウェブビュー親レイアウト
    FrameLayout          progressLayout        = null;    //プログレス親レイアウト

    /**
     * Static and replaced on every init. Each static call method dereferences it directly, so
     * calling one before init throws a NullPointerException.
     */
    private static NativeEventManager nativeEventManager; //ブリッジwebviewに発火させるイベントの集合

    PurchaseManager purchaseManager = null;
    LocalNotificationManager localNotificationManager = null;
    /**
     * Holds a ReviewManager only while a review request or review flow is running. Every
     * completion path of the review handler sets it back to null.
     */
    ReviewManager reviewManager = null; //アプリ評価確認画面管理

    public FineModule(MainActivity activity){
        this.activity = activity;
    }

    /**
     * Non-null only while the input overlay is showing. Its end callback clears it, and the back,
     * pause, resume and destroy paths close it and clear it.
     */
    SoftKeybord softKeybord;

    //ゲームスタート前にくることがあるためフラグ対応
    public static void onNewFcmTokenCallBack(String tmpToken){
        // When init has not yet set isReadyNative, the token is only logged and then dropped. The
        // engine can still read the current token later through callGetFcmToken, which does not
        // check this flag.
        Log.i("ゲームの起動前に来ることがあるため対応");
        if(isReadyNative) {
            newFcmTokenCallBack(tmpToken);
        }
    }

    //************************************************************
    //　初期化
    //************************************************************
    public void init(){

        // The handlers are registered before nativeBridgeInit and gssInit run. Any static call
        // method reached during native setup therefore finds nativeEventManager already assigned.
        isFinishAppFlag = false;

        //ネイティブイベント管理
        createNativeEvent();

        //ネイティブブリッジ初期化
        nativeBridgeInit();

        gssInit();

        //ユーティリティ
        JavaUtil.create(activity);

        // Set after both native init calls and JavaUtil.create, so a token arriving from now on is
        // passed to an initialised native side.
        isReadyNative = true;

        //前回の起動で変更中のまま終わったtopicは変更中を解除
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A topic left at 1 by a process that died mid-request would block every later change to
        // that topic, because the on/off handler returns early on state 1. Only state 1 is reset
        // here. States 2 and 3 are kept so that the fail-topic check can retry them.
        for (String name : new String[]{PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_MISSION, PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_EVENT,
                PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_GUILD, PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_ARENA}) {
            if (preferences.getInt(name, 0) == 1) {
                preferences.edit().putInt(name, 0).commit();
            }
        }

        //プッシュ通知初期化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel only exists from API 26, hence the version check. Creating a
            // channel with an id that already exists is allowed, so running this on every init is
            // harmless, and the system keeps any importance the user has already set for
            // push_channel.
            NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel pushChannel = new NotificationChannel("push_channel","PUSH通知", NotificationManager.IMPORTANCE_DEFAULT);
            pushChannel.enableLights(true);
            pushChannel.setLightColor(Color.WHITE);
            pushChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(pushChannel);
        }

        //ここにfirebaseをinit
        FirebaseApp.initializeApp(activity);

        //google認証
        googleSignInManager = new GoogleSignInManager(activity);

        //googlePlayGames認証
        googlePlayGamesManager = new GooglePlayGamesManager(activity,GooglePlayGamesManager.CLIENT_NONE);

        //課金管理
        purchaseManager = new PurchaseManager(activity);

        //ローカル通知管理
        localNotificationManager = new LocalNotificationManager(activity);

        //obbダウンロード管理
        obbDownLoadManager = new ObbDownLoadManager(activity);

        //game loop
        thread = new Thread(new Runnable() {
            // Integer division gives 1000 / 30 = 33 ms per tick. That is about 30.3 ticks per
            // second when event_proc returns quickly.
            public static final int FPS = 30;
            public static final int FPS_MS = 1000 / FPS;
            private boolean active_ = true;

            @Override
            public void run() {
                // Each tick records its start time, runs event_proc, and then sleeps in 1 ms steps
                // until 33 ms have passed since the start. If event_proc takes 40 ms, the inner
                // loop does not run and the next tick starts at once, so lost time is never made
                // up.
                while (active_) {
                    long start = SystemClock.elapsedRealtime();
                    //event call
                    JavaUtilEvent.event_proc();
                    //sleep
                    while (active_ && SystemClock.elapsedRealtime() - start < FPS_MS) {
                        // onDestroyEvent interrupts this thread, which makes Thread.sleep throw
                        // InterruptedException, and clearing active_ ends both loops. If the
                        // interrupt arrives while event_proc is running, the interrupt flag stays
                        // set and the next sleep throws immediately.
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            active_ = false; //onDestroyEventのinterruptで終了
                        }
                    }
                }
            }
        });
        // Started last, so the first event_proc call happens only after every manager above
        // exists.
        thread.start();

    }
    //************************************************************
    //　obbダウンロード情報を渡すゲッター
    //************************************************************
    public ObbDownLoadManager getObbDownLoadManagerIns(){
        // Returns null until init has created the manager, so callers must check for null.
        return obbDownLoadManager;
    }


    //************************************************************
    //　ネイティブイベント管理
    //************************************************************
    private void createNativeEvent(){
        // Each set call stores one callback, and the matching call method on the manager invokes
        // it later from the static entry points. Handlers that touch views, the clipboard, intents
        // or Firebase topic calls post a runnable with runOnUiThread. Handlers that only return a
        // value run directly on the calling thread.
        nativeEventManager = new NativeEventManager();
        //url遷移を行う
        nativeEventManager.setUrlOpenEvent(new NativeEventManager.IUrlOpen() {
            @Override
            public void event(String tmpUrl) {
                // A URL open is passed on to the external-browser event, so both requests end in
                // the same ACTION_VIEW intent on the UI thread.
                nativeEventManager.callOpenExWebBrowserEvent(tmpUrl);
            }
        });

        //コピーイベント
        nativeEventManager.setCopyIdEvent(new NativeEventManager.ICopyId() {
            @Override
            public void event(int tmpId) {
                // The id is copied into a final local so the runnable can capture it. The clip
                // text is its decimal form, for example 12345 becomes "12345", and the label is
                // empty. Any exception from the clipboard service is swallowed, so a failed copy
                // is silent.
                final int tmp_id = tmpId;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("", ""+tmp_id);
                            clipboard.setPrimaryClip(clip);
                        }
                        catch(Exception e){
                        }
                    }
                });
            }
        });


        //ネイティブwebviewを開く
        nativeEventManager.setWebviewOpenEvent(new NativeEventManager.IWebviewOpen() {
            @Override
            public void event(String tmpUrl) {
                // The open flag is set on the calling thread before the runnable is posted.
                // callIsWebviewClose therefore returns false at once, even before the view has
                // been built.
                Log.i("url ============== "+tmpUrl);
                isWebViewOpen = true;
                final String tmp_url = tmpUrl;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only the first open builds the view, its settings, client and layout. An
                        // open while a view already exists just loads the new URL into it and
                        // keeps its current size and position.
                        if(webView == null) {
                            webView = new WebView(activity);
                            // The page's JavaScript gets a bridge object that wraps the same
                            // nativeEventManager, so scripts can call the handlers registered in
                            // this method.
                            webviewJsInterface = new JavaScriptInterface(nativeEventManager);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            // Disables the HTTP cache, so every page load goes to the network.
                            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                            webView.setWebViewClient(new WebViewClient() {
                                //プライバシーポリシーのリンクは外部ブラウザで開く
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                                    // The length test runs first so that substring(0, 35) cannot
                                    // throw on shorter URLs. A URL that starts with the fixed
                                    // 35-character privacy-policy prefix goes to an external
                                    // ACTION_VIEW handler, and returning true stops the web view
                                    // from loading it. Every other URL returns false and loads
                                    // inside the view.
                                    if (urlString.length() >= 35 && urlString.substring(0, 35).equals("https://www.publish.example/privacy")) {

                                        Uri uri = Uri.parse(urlString);

                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                        // インテント発行
                                        activity.startActivity(intent);

                                        return true;
                                    }
                                    return false;
                                }

                                //証明書エラーは常に通信を中断
                                @Override
                                public void onReceivedSslError(WebView view,final SslErrorHandler handler, SslError error) {
                                    handler.cancel();
                                }
                            });
                            webView.addJavascriptInterface(webviewJsInterface, JavaScriptInterface.NAME);
                            webView.loadUrl(tmp_url);

                            FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            // The MATCH_PARENT values are overwritten with a fixed 1070 by 660
                            // pixels. The view keeps that size until a size event replaces its
                            // layout params.
                            webViewLayoutParams.width = 1070;
                            webViewLayoutParams.height = 660;
                            webView.setLayoutParams(webViewLayoutParams);

                            webViewLayout = new FrameLayout(activity);
                            webViewLayout.addView(webView);
                            // The wrapper is wrap-content and centred, and addContentView places
                            // it above the activity's existing content, so the web view floats
                            // centred over the game.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;
                            activity.addContentView(webViewLayout, layoutParams);
                        }
                        else {
                            webView.loadUrl(tmp_url);
                        }
                    }
                });
            }
        });
        //ネイティブwebviewが開いているかどうか
        nativeEventManager.setIsCloseWebviewEvent(new NativeEventManager.IIsCloseWebview() {
            @Override
            public boolean event() {

                return !isWebViewOpen;
            }
        });
        //ネイティブwebviewサイズを変更
        nativeEventManager.setSetWebviewSizeEvent(new NativeEventManager.ISetWebviewSize() {
            @Override
            public void event(float tmpWidth,float tmpHeight) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if(webView != null) {
                            // Screen pixels are found in one of three ways. From API 17,
                            // getRealSize includes the system bars. On API 13 to 16, the hidden
                            // getRawWidth and getRawHeight methods are called by reflection, and
                            // any reflection failure falls back to DisplayMetrics. Below that,
                            // DisplayMetrics is used, which leaves out screen decorations.
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            //解像度取得してwebviewののサイズを調整
                            Point point = new Point();
                            float width, height;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                display.getRealSize(point);
                                width = point.x;
                                height = point.y;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                                try {
                                    Method getRawH = Display.class.getMethod("getRawHeight");
                                    Method getRawW = Display.class.getMethod("getRawWidth");

                                    width = (Integer) getRawW.invoke(display);
                                    height = (Integer) getRawH.invoke(display);
                                } catch (Exception ex) {
                                    DisplayMetrics dm = new DisplayMetrics();
                                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                    width = dm.widthPixels;
                                    height = dm.heightPixels;
                                }
                            } else {
                                DisplayMetrics dm = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                width = dm.widthPixels;
                                height = dm.heightPixels;
                            }

                            Log.e("device w/h =" + width + "/" + height);

                            //ゲーム解像度(1280x720)を画面に収める比を出す
                            float resizeRate = width / 1280f;
                            float viewWidth = resizeRate * 1280f;
                            float viewHeight = resizeRate * 720f;
                            if(viewHeight > height){
                                resizeRate = height / 720f;
                                viewWidth = resizeRate * 1280f;
                            }
                            else{
                                height = viewHeight;
                            }

                            //webviewのサイズ(1280x630基準)
                            float webviewW = resizeRate * 1280f;
                            float webviewH = resizeRate * 630f;
                            float rateW = viewWidth / webviewW;
                            float rateH = height / webviewH;

                            //超えていないか
                            if(rateW < rateH){
                                if(webviewW > viewWidth){
                                    webviewW = rateW * 1280f;
                                    webviewH = rateW * 630f;
                                    resizeRate = rateW;
                                }
                            }
                            else if(webviewH > height){
                                webviewW = rateH * 1280f;
                                webviewH = rateH * 630f;
                                resizeRate = rateH;
                            }
                            //webviewのサイズをセット
                            FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams((int)webviewW,(int)webviewH);
                            // The new params carry only a size and a bottom margin of 90 base
                            // units scaled by resizeRate, which is 135 pixels in the trace. They
                            // replace the fixed 1070x660 set at creation.
                            webViewLayoutParams.bottomMargin = (int)(90f * resizeRate);
                            webView.setLayoutParams(webViewLayoutParams);
                        }
                    }
                });
            }
        });
        //ネイティブwebviewを非表示
        nativeEventManager.setWebviewCloseEvent(new NativeEventManager.IWebviewClose() {
            @Override
            public void event() {
                // The flag is tested on the calling thread, so a close with no open web view does
                // nothing. The flag is cleared only after the UI-thread teardown, so between this
                // call and that runnable, callIsWebviewClose still returns false.
                if(isWebViewOpen) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if(webView != null) {
                                // The wrapper is detached from its parent first, so the view
                                // leaves the hierarchy before it is destroyed. After that the view
                                // stops loading, loses its clients and is destroyed. If any of
                                // these steps throws, both references are still dropped, so the
                                // next open event builds a fresh view.
                                Log.e("webview close");
                                ((ViewGroup) webViewLayout.getParent()).removeView(webViewLayout);
                                try {
                                    webView.stopLoading();
                                    webView.removeAllViews();

                                    webView.setWebChromeClient(null);
                                    webView.setWebViewClient(null);
                                    webView.destroy();
                                    webView = null;

                                    webViewLayout.removeAllViews();
                                    webViewLayout = null;
                                }catch(Exception e){
                                    webView = null;
                                    webViewLayout = null;
                                }
                                isWebViewOpen = false;
                            }
                        }
                    });
                }
            }
        });
        //ネイティブwebviewを消してゲーム内の遷移をさせる
        nativeEventManager.setTransSceneEvent(new NativeEventManager.ITransScene() {
            @Override
            public void event(int tmpId,String tmpParam) {
                final int tmp_id = tmpId;
                final String tmp_param = tmpParam;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Unlike close, this handler does not check isWebViewOpen. It acts
                        // whenever a view exists. The view is detached first, then the engine is
                        // told which scene to jump to with the id and parameter, and only then is
                        // the view torn down and the flag cleared.
                        if(webView != null) {
                            ((ViewGroup) webViewLayout.getParent()).removeView(webViewLayout);
                            webviewAfterJumpScene(tmp_id,tmp_param);
                            try {
                                webView.stopLoading();
                                webView.removeAllViews();

                                webView.setWebChromeClient(null);
                                webView.setWebViewClient(null);
                                webView.destroy();
                                webView = null;

                                webViewLayout.removeAllViews();
                                webViewLayout = null;
                            }catch(Exception e){
                                webView = null;
                                webViewLayout = null;
                            }
                            isWebViewOpen = false;
                        }
                    }
                });
            }
        });
        //外部ブラウザを開く
        nativeEventManager.setOpenExWebBrowserEvent(new NativeEventManager.IOpenExWebBrowser() {
            @Override
            public void event(String tmpUrl) {
                final String tmp_url = tmpUrl;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The system chooses the activity for the ACTION_VIEW intent from the
                        // URI's scheme, so a web link opens in whatever browser the user has set
                        // up.
                        Uri uri = Uri.parse(tmp_url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        // インテント発行
                        activity.startActivity(intent);
                    }
                });
            }
        });
        //ネイティブ入力
        nativeEventManager.setOpenKeybordEvent(new NativeEventManager.IOpenKeybord() {
            @Override
            public void event(String tmpDefault,int tmpLimit) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Each open request creates a new keyboard object and replaces any
                        // previous reference. The end callback sends the entered text to the
                        // engine through keybordCallback and then clears the field. The input
                        // limit is applied before show so it holds from the first keystroke.
                        softKeybord = new SoftKeybord(activity, tmpDefault, new SoftKeybord.SoftKeybordEndCallBack() {
                            @Override
                            public void func(String t) {
                                keybordCallback(t);
                                softKeybord = null;
                            }
                        });
                        softKeybord.setInputLimit(tmpLimit);
                        softKeybord.show();
                    }
                });
            }
        });
        //サインインイベント
        nativeEventManager.setSignInEvent(new NativeEventManager.ISignIn() {
            @Override
            public void event(int tmpId) {
                // activeSignInType lets only one sign-in, silent sign-in, sign-out or revoke run
                // at a time. A request made while another is in progress fails at once with code
                // 99 and leaves the running one untouched. In every result callback, 1 means
                // success and 99 means failure.
                if(activeSignInType != SIGNIN_TYPE_INVALID){
                    Log.e("別のログインが処理中");
                    signInCallBack(99,"");
                    return;
                }
                // The type is set before the manager is called so that onActivityResult can route
                // the activity result to the matching manager. It is cleared only in the success
                // and failure callbacks, after the engine has been notified.
                if(tmpId == FineModule.SIGNIN_TYPE_GOOGLE){
                    activeSignInType = FineModule.SIGNIN_TYPE_GOOGLE;
                    googleSignInManager.signIn(new SuccessEvent() {
                        @Override
                        public void event(String tmp_id_all_token) {
                            Log.i("googleログイン成功");
                            signInCallBack(1,tmp_id_all_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailEvent() {
                        @Override
                        public void event() {
                            Log.i("googleログイン失敗");
                            signInCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else if(tmpId == FineModule.SIGNIN_TYPE_PLAYGAMES){
                    activeSignInType = FineModule.SIGNIN_TYPE_PLAYGAMES;
                    googlePlayGamesManager.login(new SuccessLoginEvent() {
                        @Override
                        public void event(String tmp_token) {
                            Log.i("playgameログイン成功");
                            signInCallBack(1,tmp_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailLoginEvent() {
                        @Override
                        public void event() {
                            Log.i("playgameログイン失敗");
                            signInCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else{
                    // An id that is neither Google nor Play Games reports failure. The guard reset
                    // here just keeps it at SIGNIN_TYPE_INVALID, since no operation was started.
                    Log.e("条件エラー");
                    signInCallBack(99,"");
                    activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                }
            }
        });
        //サイレントサインインイベント
        nativeEventManager.setSilentLoginEvent(new NativeEventManager.ISilentLogin() {
            @Override
            public void event(int tmpId) {
                // Follows the same guard and routing as interactive sign-in, but calls the
                // managers' silent login and reports through silentSignInCallBack.
                if(activeSignInType != SIGNIN_TYPE_INVALID){
                    Log.e("別のログインが処理中");
                    silentSignInCallBack(99,"");
                    return;
                }
                if(tmpId == FineModule.SIGNIN_TYPE_GOOGLE){
                    activeSignInType = FineModule.SIGNIN_TYPE_GOOGLE;
                    googleSignInManager.silentLogin(new SuccessEvent() {
                        @Override
                        public void event(String tmp_id_all_token) {
                            Log.i("google自動ログイン成功");
                            silentSignInCallBack(1,tmp_id_all_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailEvent() {
                        @Override
                        public void event() {
                            Log.i("google自動ログイン失敗");
                            silentSignInCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else if(tmpId == FineModule.SIGNIN_TYPE_PLAYGAMES){
                    activeSignInType = FineModule.SIGNIN_TYPE_PLAYGAMES;
                    googlePlayGamesManager.silentLogin(new SuccessLoginEvent() {
                        @Override
                        public void event(String tmp_token) {
                            Log.i("google自動ログイン成功");
                            silentSignInCallBack(1,tmp_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailLoginEvent() {
                        @Override
                        public void event() {
                            Log.i("google自動ログイン失敗");
                            silentSignInCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else{
                    Log.e("条件エラー");
                    silentSignInCallBack(99,"");
                    activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                }
            }
        });
        //サインアウトイベント
        nativeEventManager.setSignOutEvent(new NativeEventManager.ISignOut() {
            @Override
            public void event(int tmpId) {
                // Follows the same one-at-a-time guard as sign-in. Both the busy case and unknown
                // ids report 99 through signOutCallBack.
                if(activeSignInType != SIGNIN_TYPE_INVALID){
                    Log.e("別のログインが処理中");
                    signOutCallBack(99,"");
                    return;
                }
                if(tmpId == FineModule.SIGNIN_TYPE_GOOGLE){
                    activeSignInType = FineModule.SIGNIN_TYPE_GOOGLE;
                    googleSignInManager.signOut(new SuccessEvent() {
                        @Override
                        public void event(String tmp_id_all_token) {
                            Log.i("googleログアウト成功");
                            signOutCallBack(1,tmp_id_all_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailEvent() {
                        @Override
                        public void event() {
                            Log.i("googleログアウト失敗");
                            signOutCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else if(tmpId == FineModule.SIGNIN_TYPE_PLAYGAMES){
                    activeSignInType = FineModule.SIGNIN_TYPE_PLAYGAMES;
                    googlePlayGamesManager.logout(new SuccessLoginEvent() {
                        @Override
                        public void event(String tmp_token) {
                            Log.i("googleログアウト成功");
                            signOutCallBack(1,tmp_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailLoginEvent() {
                        @Override
                        public void event() {
                            Log.i("googleログアウト失敗");
                            signOutCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else{
                    Log.e("条件エラー");
                    signOutCallBack(99,"");
                    activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                }
            }
        });
        //破棄イベント
        nativeEventManager.setRevokeEvent(new NativeEventManager.IRevoke() {
            @Override
            public void event(int tmpId) {
                // A revoke reports through signOutCallBack with the same 1 and 99 codes.
                // callSignOut reaches this handler rather than the sign-out handler above.
                if(activeSignInType != SIGNIN_TYPE_INVALID){
                    Log.e("別のログインが処理中");
                    signOutCallBack(99,"");
                    return;
                }
                if(tmpId == FineModule.SIGNIN_TYPE_GOOGLE){
                    activeSignInType = FineModule.SIGNIN_TYPE_GOOGLE;
                    googleSignInManager.revoke(new SuccessEvent() {
                        @Override
                        public void event(String tmp_id_all_token) {
                            Log.i("google連携解除成功");
                            signOutCallBack(1,tmp_id_all_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailEvent() {
                        @Override
                        public void event() {
                            Log.i("google連携解除失敗");
                            signOutCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else if(tmpId == FineModule.SIGNIN_TYPE_PLAYGAMES){
                    activeSignInType = FineModule.SIGNIN_TYPE_PLAYGAMES;
                    googlePlayGamesManager.revoke(new SuccessLoginEvent() {
                        @Override
                        public void event(String tmp_token) {
                            Log.i("google連携解除成功");
                            signOutCallBack(1,tmp_token);
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    }, new FailLoginEvent() {
                        @Override
                        public void event() {
                            Log.i("google連携解除失敗");
                            signOutCallBack(99,"");
                            activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                        }
                    });
                }
                else{
                    Log.e("条件エラー");
                    signOutCallBack(99,"");
                    activeSignInType = FineModule.SIGNIN_TYPE_INVALID;
                }
            }
        });

        //ローカルPush設定登録イベント
        nativeEventManager.setRegistLocalNotificationEvent(new NativeEventManager.IRegistLocalNotification() {
            @Override
            public void event(int id,String text,int hour,int min,int sec) {
                // The delay passed to the manager is the total in seconds. For example, 1 h 30 min
                // 15 s gives 3600 + 1800 + 15 = 5415.
                localNotificationManager.setNotification(id,hour *60*60+min*60+sec,text);
            }
        });
        //ローカルPush設定解除イベント
        nativeEventManager.setUnregistLocalNotificationEvent(new NativeEventManager.IUnregistLocalNotification() {
            @Override
            public void event(int id) {
                localNotificationManager.removeNotification(id);
            }
        });
        //ローカルON/OFFイベント
        nativeEventManager.setSetOnOffLocalNotificationEvent(new NativeEventManager.ISetOnOffLocalNotification() {
            @Override
            public void event(boolean isOn) {
                localNotificationManager.setOnOff(isOn);
            }
        });
        //ONOFFイベント
        nativeEventManager.setSetOnOffPushNotificationEvent(new NativeEventManager.ISetOnOffPushNotification() {
            @Override
            public void event(int tmpTopicId,boolean isOn) {
                // Topic ids 1 to 4 map to the mission, event, guild and arena topic names and
                // their state keys. Any other id makes the runnable return without changing any
                // state.
                final int topicId = tmpTopicId;
                final boolean onoff = isOn;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        final String topic;
                        final String tmp_topic_flag_name;
                        switch (topicId) {
                            case 1:
                                topic = "mission";
                                tmp_topic_flag_name = PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_MISSION;
                                break;
                            case 2:
                                topic = "event";
                                tmp_topic_flag_name = PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_EVENT;
                                break;
                            case 3:
                                topic = "guild";
                                tmp_topic_flag_name = PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_GUILD;
                                break;
                            case 4:
                                topic = "arena";
                                tmp_topic_flag_name = PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_ARENA;
                                break;
                            default:
                                return;
                        }
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

                        // 変更中なら何もしない
                        int flag_state = preferences.getInt(tmp_topic_flag_name, 0);
                        // State 1 means a request for this topic is still waiting for Firebase. A
                        // second toggle is dropped, not queued, so a quick on-then-off keeps only
                        // the first request.
                        if (flag_state == 1) {
                            return;
                        }

                        // 変更中状態にする
                        SharedPreferences.Editor editor = preferences.edit();
                        // commit writes synchronously, so the in-progress mark is stored before
                        // the Firebase request starts. If the process dies before the completion
                        // listener runs, init resets it to 0 on the next launch.
                        editor.putInt(tmp_topic_flag_name, 1);
                        editor.commit();

                        // topic登録
                        if (onoff) {
                            // Success resets the state to 0. Failure stores 2, so a later
                            // fail-topic check resubscribes. Play Services task listeners added
                            // without an executor run on the main thread, the same thread that
                            // wrote state 1.
                            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (!task.isSuccessful()) {
                                                Log.e("regist topic fail:" + task.getException().toString());
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                                editor.putInt(tmp_topic_flag_name, 2);
                                                editor.commit();
                                            } else {
                                                Log.i("regist topic success");
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                                editor.putInt(tmp_topic_flag_name, 0);
                                                editor.commit();
                                            }
                                        }
                                    });
                        } else {
                            // Mirrors the subscribe branch. A failed unsubscribe stores 3, so the
                            // fail-topic check later calls unsubscribe again.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (!task.isSuccessful()) {
                                                Log.e("unregist topic fail:" + task.getException().toString());
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                                editor.putInt(tmp_topic_flag_name, 3);
                                                editor.commit();
                                            } else {
                                                Log.i("unregist topic success");
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                                                editor.putInt(tmp_topic_flag_name, 0);
                                                editor.commit();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });

        nativeEventManager.setCheckPushNotificationFailTopicEvent(new NativeEventManager.ICheckPushNotificationFailTopic() {
            @Override
            public void event() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        // ミッション
                        int flag_state = preferences.getInt(PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_MISSION, 0);
                        // Each topic is checked in turn. State 2 retries the subscribe and state 3
                        // retries the unsubscribe, while states 0 and 1 are left alone. Retries go
                        // through the event manager, so each one passes the in-progress guard and
                        // posts its own UI-thread runnable.
                        if (flag_state == 2) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(1,true);
                        }
                        else if (flag_state == 3) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(1,false);
                        }


                        // イベント
                        flag_state = preferences.getInt(PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_EVENT, 0);
                        if (flag_state == 2) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(2,true);
                        }
                        else if (flag_state == 3) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(2,false);
                        }


                        // ギルド
                        flag_state = preferences.getInt(PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_GUILD, 0);
                        if (flag_state == 2) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(3,true);
                        }
                        else if (flag_state == 3) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(3,false);
                        }



                        // アリーナ
                        flag_state = preferences.getInt(PREF_PUSH_NOTIFICATION_ON_OFF_FLAG_FUNC_STATE_ARENA, 0);
                        if (flag_state == 2) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(4,true);
                        }
                        else if (flag_state == 3) {
                            nativeEventManager.callSetOnOffPushNotificationEvent(4,false);
                        }
                    }
                });
            }
        });

        //ストアページに遷移
        nativeEventManager.setJumpStorePageEvent(new NativeEventManager.IJumpStorePage() {
            @Override
            public void event() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The intent is limited to the Play Store app's package, so the details
                        // page for this app's own package name opens there rather than in a
                        // browser.
                        String packageName =activity.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
                        intent.setPackage("com.android.vending");
                        activity.startActivity(intent);
                    }
                });
            }
        });
        //ネットワーク接続しているか
        nativeEventManager.setIsNetworkConnectingEvent(new NativeEventManager.IIsNetworkConnecting() {
            @Override
            public boolean event(String tmpUrl) {
                //tmpUrl未使用
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        return networkInfo.isConnected();
                    } else {
                        return false;
                    }
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network network = connectivityManager.getActiveNetwork();
                    return network != null;
                }
            }
        });
        //課金システム初期化
        nativeEventManager.setInitPurchaseSystemEvent(new NativeEventManager.IInitPurchaseSystem() {
            @Override
            public void event(int temp_id) {
                final int tmp_id = temp_id;
                // Every purchase handler checks for a missing manager. Init, exit and purchase
                // start are posted to the UI thread, while consume, list loading and the query
                // handlers call the manager on the calling thread.
                if(purchaseManager != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            purchaseManager.initPurchaseSystem(tmp_id);
                        }
                    });
                }
            }
        });
        //課金システム終了
        nativeEventManager.setExitPurchaseSystemEvent(new NativeEventManager.IExitPurchaseSystem() {
            @Override
            public void event() {
                if(purchaseManager != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            purchaseManager.exitSystem();
                        }
                    });
                }
            }
        });

        //消費してない商品があるか
        nativeEventManager.setIsPurchaseNotConsumeEvent(new NativeEventManager.IIsPurchaseNotConsume() {
            @Override
            public boolean event() {
                // When there is no manager, the answer is false, so the engine sees nothing left
                // unconsumed.
                if(purchaseManager != null) {
                    return purchaseManager.isPurchaseNotConsume();
                }
                return false; //未処理
            }
        });
        //消費してない商品のデータ
        nativeEventManager.setGetPurchaseNotConsumeDataEvent(new NativeEventManager.IGetPurchaseNotConsumeData() {
            @Override
            public String event() {
                if(purchaseManager != null) {
                    purchaseManager.getPurchaseNotConsume("");
                }
                return ""; //未処理
            }
        });
        //商品価格を取得
        nativeEventManager.setGetProductPriceEvent(new NativeEventManager.IGetProductPrice() {
            @Override
            public String event(String tmp_product_id) {
                if(purchaseManager != null) {
                    // The price, currency code and micro-price handlers all return an empty string
                    // when there is no manager.
                    return purchaseManager.getPriceCode(tmp_product_id);
                }
                else{
                    return "";
                }
            }
        });


        //商品通貨コード取得
        nativeEventManager.setGetProductCurrencyCodeEvent(new NativeEventManager.IGetProductCurrencyCode() {
            @Override
            public String event(String temp_product_id) {
                if(purchaseManager != null) {
                    return purchaseManager.getCurrencyCode(temp_product_id);
                }
                else{
                    return "";
                }
            }
        });


        //マイクロ取得
        nativeEventManager.setGetPriceCodeMicroEvent(new NativeEventManager.IgetPriceCodeMicro() {
            @Override
            public String event(String temp_product_id) {
                if(purchaseManager != null) {
                    return purchaseManager.getPriceCodeMicro(temp_product_id);
                }
                else{
                    return "";
                }
            }
        });

        //購入を開始
        nativeEventManager.setStartPurchaseEvent(new NativeEventManager.IStartPurchase() {
            @Override
            public boolean event(String tmp_productId) {
                final String temp_product_id = tmp_productId;
                if(purchaseManager != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            purchaseManager.onPurchase(temp_product_id);
                        }
                    });
                }
                // Returns true as soon as the purchase is posted, and also when there is no
                // manager. The outcome of the purchase is never reflected in this return value.
                return true; //未処理
            }
        });


        //消費を開始
        nativeEventManager.setStartConsumeEvent(new NativeEventManager.IStartConsume() {
            @Override
            public boolean event(String tmp_product_id) {
                if(purchaseManager != null) {
                    purchaseManager.onConsume(tmp_product_id);
                }
                return true; //未処理
            }
        });

        //商品の承認状態確認
        nativeEventManager.setIsProductAcknowledgedEvent(new NativeEventManager.IIsProductAcknowledged() {
            @Override
            public boolean event(String temp_product_id) {
                if(purchaseManager != null) {
                    return purchaseManager.isAcknowledged(temp_product_id);
                }
                else{
                    return false;
                }
            }
        });
        //購入のステートをゲット
        nativeEventManager.setGetPurchaseStateEvent(new NativeEventManager.IGetPurchaseState() {
            @Override
            public int event() {
                return -1; //未処理
            }
        });
        //購入リスト読み込み+各商品価格読み込み
        nativeEventManager.setSetPurchaseListEvent(new NativeEventManager.ISetPurchaseList() {
            @Override
            public void event(String tmpData) {
                if(purchaseManager != null) {
                    purchaseManager.setPurchaseList(tmpData);
                }
            }
        });
        //購入結果が空か
        nativeEventManager.setIsPurchaseDataEmptyEvent(new NativeEventManager.IIsPurchaseDataEmpty() {
            @Override
            public boolean event() {
                if(purchaseManager != null){
                    // When there is no manager, the result counts as empty, so the engine finds no
                    // purchase data to read.
                    return purchaseManager.isPurchaseDataEmpty();
                }
                return true; //未処理
            }
        });
        //購入結果をゲット
        nativeEventManager.setGetPurchaseDataEvent(new NativeEventManager.IGetPurchaseData() {
            @Override
            public String event() {
                if(purchaseManager != null){
                    return purchaseManager.getPurchaseData();
                }
                return ""; //未処理
            }
        });

        //DPIをゲット
        nativeEventManager.setGetDPIEvent(new NativeEventManager.IGetDPI() {
            @Override
            public int event() {
                // Returns the density bucket from the application's display metrics, for example
                // 480 on an xxhdpi screen.
                return activity.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
            }
        });

        //デバイス情報をゲット
        nativeEventManager.setGetDeviceInfoEvent(new NativeEventManager.IGetDeviceInfo() {
            @Override
            public String event() {
                // The two values are joined with a comma as "androidId,serial". On newer Android
                // versions Build.SERIAL reads as "unknown" for ordinary apps, so the second field
                // may carry that text.
                return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)+","+Build.SERIAL;
            }
        });
        //obbファイルの解凍が完了しているか
        nativeEventManager.setIsObbExistEvent(new NativeEventManager.IIsObbExist() {
            @Override
            public boolean event() {
                if(obbDownLoadManager != null){
                    return obbDownLoadManager.isObbExist();
                }
                else{
                    return false;
                }
            }
        });

        //obbファイルのダウンロード開始
        nativeEventManager.setstartObbDownLoadEvent(new NativeEventManager.IstartObbDownLoad() {
            @Override
            public void event() {
                if(obbDownLoadManager != null){
                    // The manager is initialised again before every download start, so each start
                    // request begins from a fresh init.
                    obbDownLoadManager.init();
                    obbDownLoadManager.startDownload();
                }
            }
        });

        //obbファイルのダウンロード状況を取得
        nativeEventManager.setgetObbDownLoadProgressEvent(new NativeEventManager.IgetObbDownLoadProgress() {
            @Override
            public float event() {
                if(obbDownLoadManager != null){
                    // When there is no manager, progress reads 0 and the state handler below
                    // returns -1.
                    return obbDownLoadManager.getObbDownLaodProgress();
                }
                else{
                    return 0;
                }
            }
        });

        //obbファイルのダウンロード状態を取得
        nativeEventManager.setgetObbDownLoadStateEvent(new NativeEventManager.IgetObbDownLoadState() {
            @Override
            public int event() {
                if(obbDownLoadManager != null){
                    return obbDownLoadManager.getObbDownloadState();
                }
                else{
                    return -1;
                }
            }
        });
        //nativeで管理しているidをセットする
        nativeEventManager.setSetNativeIdEvent(new NativeEventManager.ISetNativeId() {
            @Override
            public void event(String tmp_id) {
                //AppsFlyer
                if(!TextUtils.equals(AppsFlyerProperties.getInstance().getString("AppUserId"), tmp_id)){
                    // The customer user id is only set when it differs from the stored AppUserId
                    // property. TextUtils.equals treats two nulls as equal and a null and a
                    // non-null as different, so the first real id is always set.
                    AppsFlyerLib.getInstance().setCustomerUserId(tmp_id);
                }
            }
        });
        //プログレス表示切替
        nativeEventManager.setSetProgressUiEvent(new NativeEventManager.ISetProgressUi() {
            @Override
            public void event(boolean showFlag) {

                final boolean show_flag = showFlag;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (show_flag) {
                            // Showing builds the overlay only once, so repeated show calls do not
                            // stack spinners. The overlay is a full-screen frame, added above the
                            // content, with a large centred spinner. Hiding removes it only when
                            // it exists, so a hide with nothing shown does nothing.
                            if(progressBar == null) {
                                progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);

                                FrameLayout.LayoutParams layoutParamsProgress = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                layoutParamsProgress.gravity = Gravity.CENTER;

                                progressLayout = new FrameLayout(activity);
                                progressLayout.addView(progressBar, layoutParamsProgress);

                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                layoutParams.gravity = Gravity.CENTER;
                                activity.addContentView(progressLayout, layoutParams);
                            }
                        }
                        else {
                            if(progressBar != null) {
                                ((ViewGroup) progressLayout.getParent()).removeView(progressLayout);
                                progressBar = null;
                                progressLayout = null;
                            }
                        }
                    }
                });
            }
        });

        nativeEventManager.setSetKeepScreenEvent(new NativeEventManager.ISetKeepScreen() {
            @Override
            public void event(boolean is_keep) {
                final boolean keep_flag = is_keep;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if(keep_flag) {
                            // Changes the window's keep-screen-on flag, which holds only while
                            // this window is visible.
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        else{
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                });
            }
        });

        //アプリを閉じる
        nativeEventManager.setCallCloseAppEvent(new NativeEventManager.ICallCloseApp() {
            @Override
            public void event() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Sends the whole task to the background instead of finishing the
                        // activity, so the process and game state stay alive.
                        activity.moveTaskToBack(true); // ホームに遷移させる
                    }
                });
            }
        });
        //レビュー
        nativeEventManager.setCallReviewEvent(new NativeEventManager.ICallReview() {
            @Override
            public void event() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A new ReviewManager is created for each request. The review info is
                        // requested first, and the review flow starts only when that request
                        // succeeds with non-null info. Each failure path and the end of the flow
                        // null the field, so a later request starts clean.
                        reviewManager = ReviewManagerFactory.create(activity);
                        com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
                            @Override
                            public void onComplete(@NonNull com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                                if (task.isSuccessful()) {
                                    // 成功の場合、取得したReviewInfoを利用して、
                                    // 「アプリ評価確認画面」を起動する
                                    ReviewInfo reviewInfo = task.getResult();
                                    if (reviewInfo != null) {
                                        com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(activity,reviewInfo);
                                        flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull com.google.android.play.core.tasks.Task<Void> task) {
                                                // レビューフロー終了後に破棄
                                                reviewManager = null;
                                            }
                                        });
                                    }
                                    else{
                                        reviewManager = null;
                                    }

                                } else {
                                    reviewManager = null;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    //************************************************************
    //　ネイティブイベント呼び出し
    //************************************************************
    public static void callWebviewOpen(String tmpUrl){
        // These static methods forward to the handlers registered in createNativeEvent, and
        // through them to the activity instance that last ran init. Each one needs init to have
        // run first.
        nativeEventManager.callWebviewOpenEvent(tmpUrl);
    }
    public static void callWebviewClose(){
        nativeEventManager.callWebviewCloseEvent();
    }
    public static void callUrlOpen(String tmpUrl){
        nativeEventManager.callUrlOpenEvent(tmpUrl);
    }
    public static void callCopyId(int id){
        nativeEventManager.callCopyIdEvent(id);
    }
    /**
     * Returns the opposite of isWebViewOpen. It reads false as soon as an open request is made and
     * stays false until the close runnable finishes.
     */
    public static boolean callIsWebviewClose(){
        return nativeEventManager.callIsCloseWebviewEvent();
    }
    public static boolean callIsRootAccount(){
        // Tries to start an "su" process. If it starts, the process is destroyed at once and the
        // method returns true. Any exception, such as an IOException when no su binary can be
        // found, returns false. Whether su would actually grant root is never checked.
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec("su").destroy();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    public static void callSetWebViewSize(float tmpWidth,float tmpHeight){
        nativeEventManager.callSetWebviewSizeEvent(tmpWidth,tmpHeight);
    }
    public static void callOpenKeybord(String default_text,int limit_size){
        nativeEventManager.callOpenKeybordEvent(default_text,limit_size);
    }
    public static void callSilentSignIn(int id){
        nativeEventManager.callSilentLoginEvent(id);
    }
    public static void callSignIn(int id){
        nativeEventManager.callSignInEvent(id);
    }
    public static void callSignOut(int id){
        // This entry point goes to the revoke handler, so the engine's sign-out request runs the
        // managers' revoke path. The result arrives through signOutCallBack.
        nativeEventManager.callRevokeEvent(id);
    }
    public static void callRegistLocalNotification(int id, String text, int hour, int min, int sec){
        nativeEventManager.callRegistLocalNotificationEvent(id,text,hour,min,sec);
    }
    public static void callUnregistLocalNotification(int id){
        nativeEventManager.callUnregistLocalNotificationEvent(id);
    }
    public static void callSetOnOffLocalNotification(boolean isOn){
        nativeEventManager.callSetOnOffLocalNotificationEvent(isOn);
    }
    public static void callSetOnOffPushNotification(int topicId,boolean isOn){
        nativeEventManager.callSetOnOffPushNotificationEvent(topicId,isOn);
    }
    public static void callCheckPushNotificationFailTopic(){
        nativeEventManager.callCheckPushNotificationFailTopicEvent();
    }

    public static void callJumpStorePage(){
        nativeEventManager.callJumpStorePageEvent();
    }

    public static void callGetFcmToken(){
        // Asynchronous. The token arrives later through getFcmTokenCallBack, with an empty string
        // on failure. Unlike onNewFcmTokenCallBack, this path does not check isReadyNative.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e("get fcm token error! :" + task.getException());
                            getFcmTokenCallBack("");
                            return;
                        }
                        String token = task.getResult().getToken();
                        getFcmTokenCallBack(token);
                    }
                });
    }

    public static boolean callIsNetworkConnecting(String tmpUrl){
        return nativeEventManager.callIsNetworkConnectingEvent(tmpUrl);
    }
    public static void callInitPurchaseSystem(int temp_id){
        nativeEventManager.callInitPurchaseSystemEvent(temp_id);
    }
    public static void callExitPurchaseSystem(){
        nativeEventManager.callExitPurchaseSystemEvent();
    }
    public static boolean callIsPurchaseNotConsume(){
        return nativeEventManager.callIsPurchaseNotConsumeEvent();
    }
    public static String callGetPurchaseNotConsumeData(){
        return nativeEventManager.callGetPurchaseNotConsumeDataEvent();
    }
    public static String callGetProductPrice(String temp_product_id){
        return nativeEventManager.callGetProductPriceEvent(temp_product_id);
    }
    public static String callGetPriceCodeMicro(String temp_product_id){
        return nativeEventManager.callGetPriceCodeMicroEvent(temp_product_id);
    }
    public static String callGetProductCurrencyCode(String temp_product_id){
        return nativeEventManager.callGetProductCurrencyCodeEvent(temp_product_id);
    }
    public static boolean callStartPurchase(String temp_product_id){
        return nativeEventManager.callStartPurchaseEvent(temp_product_id);
    }
    public static boolean callStartConsume(String temp_product_id){
        return nativeEventManager.callStartConsumeEvent(temp_product_id);
    }
    public static boolean callIsProductAcknowledged(String temp_product_id){
        return nativeEventManager.callIsProductAcknowledgedEvent(temp_product_id);
    }
    public static int callGetPurchaseState(){
        return nativeEventManager.callGetPurchaseStateEvent();
    }
    public static void callSetPurchaseList(String tmpData){
        nativeEventManager.callSetPurchaseListEvent(tmpData);
    }
    public static boolean callIsPurchaseDataEmpty(){
        return nativeEventManager.callIsPurchaseDataEmptyEvent();
    }
    public static String callGetPurchaseData(){
        return nativeEventManager.callGetPurchaseDataEvent();
    }
    public static String callGetDeviceInfo(){
        return nativeEventManager.callGetDeviceInfoEvent();
    }
    public static String callGetDeviceName(){
        // "Android" is returned only if reading Build.MODEL throws. Otherwise the model string is
        // returned as it is.
        String device_name = "Android";
        try {
            device_name = Build.MODEL;
        }
        catch(Exception e){
        }
        return device_name;
    }

    public static String callGetCountryCode(){
        // Locale.getCountry returns an empty string for a locale with no country. "-1" appears
        // only when an exception is thrown.
        String country_code = "-1";
        try {
            Locale locale = Locale.getDefault();
            country_code = locale.getCountry();
        }
        catch(Exception e){
        }
        return country_code;
    }
    public static String callGetCurrencyCode(){
        String currency_code = "-1";
        try {
            // Currency.getInstance throws IllegalArgumentException for a locale without a
            // supported country, such as a plain language locale, and the "-1" fallback is
            // returned in that case.
            Locale locale = Locale.getDefault();
            currency_code = Currency.getInstance(locale).getCurrencyCode();
        }
        catch(Exception e){
        }
        return currency_code;
    }
    public static float callGetOsVersion(){
        // The int API level is widened to float, so API 30 becomes 30.0.
        return Build.VERSION.SDK_INT;
    }
    public static int callGetDPI(){
        return nativeEventManager.callGetDPIEvent();
    }
    public static void callSetProgressUi(boolean showFlag){
        nativeEventManager.callSetProgressUiEvent(showFlag);
    }
    public static void callSetKeepScreen(boolean is_keep){
        nativeEventManager.callSetKeepScreenEvent(is_keep);
    }
    public static void callCloseApp(){
        nativeEventManager.callCallCloseAppEvent();
    }
    public static String callGetAppVersion(){
        // Returns a literal instead of reading package info, so it changes only when this string
        // is edited.
        return "1.1.5";
    }
    public static void callReview(){
        nativeEventManager.callCallReviewEvent();
    }
    public static boolean callIsObbExist(){
        return nativeEventManager.callIsObbExistEvent();
    }
    public static void callStartObbDownLoad(){
        nativeEventManager.callstartObbDownLoadEvent();
    }

    public static float callGetObbDownLoadProgress(){
        return nativeEventManager.callgetObbDownLoadProgressEvent();
    }
    public static int callGetObbDownLoadState(){
        return nativeEventManager.callgetObbDownLoadStateEvent();
    }
    public static int callGetStorageAvailableSize(){
        // Free space on the data partition, in whole mebibytes. For example, 2,621,440 free blocks
        // of 4096 bytes is 10,737,418,240 bytes, and dividing by 1,048,576 gives 10240. The
        // product is computed in long before the cast to int.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();

        return (int)((blockSize * availableBlocks) / (1024*1024)); // Byte -> MByte
    }
    public static void callSetNativeId(String tmp_id){
        nativeEventManager.callSetNativeIdEvent(tmp_id);
    }

    /**
     * Holds the type of the sign-in operation currently running, or SIGNIN_TYPE_INVALID when idle.
     * It is set by the sign-in handlers and read by onActivityResult.
     */
    int activeSignInType = SIGNIN_TYPE_INVALID;
    /**
     * The Google and Play Games values are the ids the engine passes into callSignIn,
     * callSilentSignIn and callSignOut.
     */
    static final int SIGNIN_TYPE_INVALID = -1; //処理なし
    static final int SIGNIN_TYPE_GOOGLE = 0;
    static final int SIGNIN_TYPE_PLAYGAMES = 1;

    //***************************************************************
    //　コールバック
    //***************************************************************
    public static native void nativeBridgeInit();
    /**
     * These methods are implemented in a native library. Calling any of them before that library
     * has been loaded throws UnsatisfiedLinkError.
     */
    public static native void gssInit();
    public static native void webviewAfterJumpScene(int tmpId,String url);
    public static native void backKeyEventCallback();
    public static native void keybordCallback(String data);
    /**
     * For these three callbacks, resultCode 1 carries the token or manager result string, and 99
     * carries an empty string.
     */
    public static native void signInCallBack(int resultCode, String tmp_token);
    public static native void silentSignInCallBack(int resultCode, String tmp_token);
    public static native void signOutCallBack(int resultCode, String tmp_token);
    public static native void getFcmTokenCallBack(String tmp_token);
    public static native void newFcmTokenCallBack(String tmp_token);
    //game onPause用
    public static native void onPauseCallback();
    public static native void onResumeCallback();

    //***************************************************************
    //　バックキーイベントコールバック
    //***************************************************************
    public void onBackPressedEvent(){
        // Any open input overlay is closed first, without calling keybordCallback, and then the
        // back key is forwarded to the engine.
        if(softKeybord != null){
            softKeybord.close();
            softKeybord = null;
        }
        backKeyEventCallback();
    }

    //***************************************************************
    //　startイベントコールバック
    //***************************************************************
    public void onStartEvent(){
        // Start and stop are forwarded only to the OBB manager. The engine gets no callback for
        // them.
        if(obbDownLoadManager != null){
            obbDownLoadManager.onStart();
        }
    }

    //***************************************************************
    //　stopイベントコールバック
    //***************************************************************
    public void onStopEvent(){
        if(obbDownLoadManager != null){
            obbDownLoadManager.onStop();
        }
    }
    //***************************************************************
    //　onPauseイベントコールバック
    //***************************************************************
    public void onPauseEvent(){
        // The keyboard is closed and the OBB manager paused before the engine's pause callback, so
        // the engine pauses with no overlay still showing.
        if(softKeybord != null){
            softKeybord.close();
            softKeybord = null;
        }
        //各種マネージャーのonPause処理実行
        if(obbDownLoadManager != null){
            obbDownLoadManager.onPause();
        }
        onPauseCallback();
    }

    //***************************************************************
    //　onResumeイベントコールバック
    //***************************************************************
    public void onResumeEvent(){
        // Resume also closes any keyboard object still held, before resuming the OBB manager and
        // notifying the engine.
        if(softKeybord != null){
            softKeybord.close();
            softKeybord = null;
        }
        //各種マネージャーのonResume処理実行
        if(obbDownLoadManager != null){
            obbDownLoadManager.onResume();
        }
        onResumeCallback();
    }

    //***************************************************************
    //　finishイベントコールバック
    //***************************************************************
    public void onDestroyEvent(){
        // Tears down the keyboard, the purchase manager and the OBB manager, then interrupts the
        // game loop. The loop thread ends at its next sleep, not immediately.
        if(softKeybord != null){
            softKeybord.close();
            softKeybord = null;
        }
        //各種マネージャーの終了処理実行
        if(purchaseManager != null) {
            purchaseManager.onDestroy();
        }
        if(obbDownLoadManager != null){
            obbDownLoadManager.onDestroy();
        }
        //game loop終了
        if(thread != null){
            thread.interrupt();
        }
    }


    //***************************************************************
    //　onActivityResultイベントコールバック
    //***************************************************************
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("requestCode :"+requestCode);
        Log.e("resultCode :"+resultCode);
        // The activity result is routed by whichever sign-in operation is running, and the request
        // code is not checked here. With no operation running, the result is only logged.
        if(activeSignInType == SIGNIN_TYPE_GOOGLE){
            googleSignInManager.onActivityResultForGoogle(requestCode, resultCode, intent);
        }else if(activeSignInType == SIGNIN_TYPE_PLAYGAMES) {
            googlePlayGamesManager.onActivityResultForPlayGames(requestCode, resultCode, intent);
        }
    }

}

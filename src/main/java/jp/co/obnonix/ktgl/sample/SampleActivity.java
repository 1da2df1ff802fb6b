/*
 * Hosts a SampleView that fills the screen and passes the Android lifecycle on to native code.
 * onCreate loads the native library, builds the view and a SampleJni bound to it, and initialises
 * the native side. It then lets resetView configure EGL and install the renderer, and only after
 * that adds the view to the layout. Each later lifecycle callback runs the framework step first
 * and then tells the view, which queues the matching native call onto its GL thread. Native code
 * decides back presses, and the renderer calls the two empty hooks once a surface exists or
 * changes size.
 */
package jp.co.obnonix.ktgl.sample;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jp.co.obnonix.ktgl.android.util.Log;

public class SampleActivity extends Activity {
    // デバッグフラグ.
    public final boolean debuggable() {
        // Fixed at false, so the Log.suppress argument below is true and SampleView.reset sets no
        // GL debug flags.
        return false;
    }
    // view.
    private SampleView view_ = null;
    private RelativeLayout layout_;

    public SampleView getView_() {
        return view_;
    }

    private SampleJni ktgl_ = null;

    /** 一度だけ呼ばれる.*/
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.suppress(!debuggable());
        Log.i("onCreate was called");
        // アプリ固有ライブラリ読み込み.
        System.loadLibrary("Sample");
        // ステータスダンプ.
        dump();
        // ビュー生成.
    	view_ = new SampleView(getApplication());
        layout_ = new RelativeLayout(this);
        // ネイティブ関数呼び出しインターフェースにViewを教える.
        // ViewでEGLコンテキスト領域を作り、
        // ViewからJniにEGLの各種インスタンスを渡し、
        // Jniから各種イベント毎にネイティブ関数が呼ばれることを保証.
        ktgl_ = createJni(view_);
        // The library must already be loaded here, because initSystem is a native method and
        // calling it before System.loadLibrary would fail with an UnsatisfiedLinkError.
        ktgl_.initSystem(this);
        // Viewにjniと、本クラスを渡して、ReSetView　ユーザー定義の登録をしてほしいから
        resetView(view_, ktgl_);
        // 停止時もEGLコンテキストを保持
        view_.setPreserveEGLContextOnPause(true);
        view_.setZOrderMediaOverlay(true);
        layout_.addView(view_, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ハードウェアアクセラレーションを有効にする
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(layout_);
    }

    @Keep
    protected RelativeLayout layout() {
        return layout_;
    }

    /** Viewが作成したバッファでsRGBが使えるか */
    protected boolean can_use_srgb_buffer()
    {
        // Meaningful only after the GL thread has created a window surface; before that the flag
        // read through the view is still false.
        return view_.can_use_srgb_buffer();
    }
    /** systemActivity由来のネイティブ関数を実装するJni構造体を生成する.*/
    private SampleJni createJni(final SampleView view)
    {
        return new SampleJni(view, getApplication());
    }
    // システムライフサイクルを反映.
    @Override
    protected void onStart()
    {
        Log.i("onStart was called");
        // Each lifecycle callback lets the framework run first and then notifies the view, which
        // only queues the native call; the native work happens later on the GL thread.
        super.onStart();
        view_.onStart();
    }
    @Override
    protected void onResume()
    {
        Log.i("onResume was called");
        super.onResume();
        view_.onResume();
    }
    @Override
    protected void onPause()
    {
        Log.i("onPause was called");
        super.onPause();
        view_.onPause();
    }
    @Override
    protected void onStop()
    {
        Log.i("onStop was called");
        super.onStop();
        view_.onStop();
    }
    @Override
    final protected void onRestart()
    {
        Log.i("onRestart was called");
        super.onRestart();
        view_.onRestart();
    }
    @Override
    protected void onDestroy()
    {
        Log.i("onDestroy was called");
        super.onDestroy();
        view_.onDestroy();
    }
    // 戻るキーの扱いはネイティブ側の判定に従う.
    @Override
    public void onBackPressed()
    {
        // The framework's default handling, which normally finishes the activity, runs only when
        // the native side returns true; false consumes the key.
        Log.i("onBackPressed was called");
        // Jniゲートウェイ経由でGame部分の戻るキー状態を問い合わせ
        if(ktgl_.onBackPressed())
        {
            // 父系に通知
            super.onBackPressed();
        }
    }

    /** Viewでの表示先バッファの照会後処理 */
    protected void didSurfaceChanged()
    {
    }
    /** 初回描画開始前のView事後処理 */
    public void onSurfaceCreated()
    {}
    /** ユーザー構成のViewのためのインターフェース。処理をDIする */
    protected void resetView(final SampleView view, final SampleJni jni)
    {
        // 色とバッファサイズをGlesも渡す
        view.reset(jni, this, true, 24, 8);
    }
    /** メインループ保証のためのHandler生成 */
    private static final Handler createMainLoopHandler()
    {
        // Handler bound to the main thread's looper, so anything posted through it runs on the UI
        // thread whatever thread posts it.
        return new Handler(Looper.getMainLooper());
    }
    /** デバッグ用トレース */
    private final void dump()
    {
        ApplicationInfo ai = getApplication().getApplicationInfo();
        Log.i(
                "dumpActivity:" +
                "{backupAgentName:" + ai.backupAgentName +
                ",className:" + ai.className +
                ",dataDir:" + ai.dataDir +
                ",manageSpaceActivityName:" + ai.manageSpaceActivityName +
                ",permission:" + ai.permission +
                ",processName:" + ai.processName +
                ",publicSourceDir:" + ai.publicSourceDir +
                ",sourceDir:" + ai.sourceDir +
                ",taskAffinity:" + ai.taskAffinity +
                ",SDK_INT:" + Build.VERSION.SDK_INT +
                "}");
        // sharedLibraryFiles can be null when the app uses no shared libraries, so the loop is
        // guarded.
        if (null != ai.sharedLibraryFiles)
        {
            for (int index = 0; ai.sharedLibraryFiles.length > index; index++)
            {
                Log.i("sharedLibraryFile[" + index + "]:" + ai.sharedLibraryFiles[index]);
            }
        }
    }
}

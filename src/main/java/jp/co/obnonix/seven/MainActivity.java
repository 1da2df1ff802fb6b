/*
 * Hosts the game on a SampleActivity surface: it caps the render buffer near 1280x720, keeps the
 * window in immersive full screen and landscape, and forwards lifecycle, activity-result and
 * expansion-download callbacks to a FineModule built in onCreate. onCreate clears the saved media
 * pause position and creates fineModule only after the base setup, so every forwarder checks for
 * null and drops calls that come earlier. Download callbacks reach the FineModule's download
 * manager only when both objects exist.
 */
package jp.co.obnonix.seven;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import jp.co.obnonix.ktgl.android.MediaPlayer;
import jp.co.obnonix.ktgl.android.util.Log;
import jp.co.obnonix.ktgl.sample.SampleActivity;
import jp.co.obnonix.ktgl.sample.SampleView;
import jp.co.obnonix.seven.fine.FineModule;

public class MainActivity extends SampleActivity implements IDownloaderClient {
	FineModule fineModule;
	int defOrientation;
	private MediaPlayer mediaPlayer_ = null;

	@Override
	protected void didSurfaceChanged() {
		Log.i("didSurfaceChanged was called in Motor");
		//リソース解像度＞本体解像度の場合は最大解像度に下げる
		Rect rect = getView_().getHolder().getSurfaceFrame();
		// The aspect ratio picks which side to cap: at 16:9 or wider the height is capped at 720,
		// and when narrower the width is capped at 1280. Example: 2880x1440 (ratio 2.0) gives
		// scaleRate 0.5 and a 1440x720 buffer, while 2048x1536 (4:3) gives 1280/2048 = 0.625 and a
		// 1280x960 buffer.
		final float outputSrcSizeRatio = (float)rect.width() / rect.height();
		float scaleRate = 1.f;
		// Ratios within 0.00001 of 16:9 count as 16:9, so float rounding on exact 16:9 screens
		// still takes the height branch.
		if (Math.abs((outputSrcSizeRatio - 16.f / 9.f)) < 0.00001f ||
				outputSrcSizeRatio > (16.f / 9.f))
		{
			if (rect.height() > 720)
			{
				scaleRate = 720.f / rect.height();
			}
		}
		else
		{
			if (rect.width() > 1280)
			{
				scaleRate = 1280.f / rect.width();
			}
		}
		// Surfaces already within the cap keep scaleRate 1 and their own size, so the buffer is
		// never enlarged, and the int cast truncates.
		final int nWidth = (int)(rect.width() * scaleRate);
		final int nHeight = (int)(rect.height() * scaleRate);
		final SampleView finalView = getView_();
		// setFixedSize is posted to the main looper, so the holder is resized on the UI thread
		// whatever thread calls this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					finalView.getHolder().setFixedSize(nWidth, nHeight);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}

		// After each surface change, MediaPlayer is handed the current layout().
		MediaPlayer.setLayout(layout());
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The immersive flags are applied again each time the window regains focus.
		if(hasFocus){
			this.hideSystemUI();
		}
	}

	/**
	 * Hides both the status bar and the navigation bar while content is laid out behind them, and
	 * the listener set in onCreate reacts to the visibility changes this causes.
	 */
	private void hideSystemUI() {
		// ステータスバーを非表示にする
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN /* ステータスバー消す */
		);
	}
	/**
	 * Keeps the full-screen layout while the bars are visible, then hides them again 2000 ms later
	 * through a main-looper handler.
	 */
	private void showSystemUI() {
		// ステータスバーを表示する
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		Handler handler = new Handler(Looper.getMainLooper());
		try {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideSystemUI();
				}
			}, 2000);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so logging during the base setup already follows the
		// debuggable() setting.
		Log.suppress(!debuggable());

		//一時停止位置を初期化
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MediaPlayer", Context.MODE_PRIVATE).edit();
		editor.putInt("PausePos", 0);
		editor.apply(); // 変更を適用

		// fineModule stays null until super.onCreate returns, which is why every forwarder below
		// checks it before use.
		super.onCreate(savedInstanceState);

		//FineModule生成
		fineModule = new FineModule(this);
		//FineModule初期化
		fineModule.init();

		// onConfigurationChanged applies this value again after every configuration change.
		defOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;

		// no systemUI対応
		hideSystemUI();
		// When the bars show (the FULLSCREEN bit is cleared), showSystemUI starts the 2-second
		// re-hide, and any other change hides them at once.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int flags) {
				if((flags & View.SYSTEM_UI_FLAG_FULLSCREEN)==0){
					// システムUIが出てきたら一定時間後に消す
					showSystemUI();
				}else{
					hideSystemUI();
				}
			}
		});
	}

	@Override
	public void onBackPressed(){
		// Base handling runs first in each lifecycle forwarder, and then the module is notified.
		super.onBackPressed();

		if(fineModule!=null){
			fineModule.onBackPressedEvent();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(fineModule!=null){
			fineModule.onStartEvent();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(fineModule!=null){
			fineModule.onStopEvent();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(fineModule!=null){
			fineModule.onPauseEvent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(fineModule!=null){
			fineModule.onResumeEvent();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fineModule!=null){
			fineModule.onDestroyEvent();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(fineModule!=null){
			fineModule.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ここから下はOBB処理関連
	@Override
	public void onServiceConnected(Messenger m) {
		// Download events are dropped when no module or download manager exists yet.
		if(fineModule!=null && fineModule.getObbDownLoadManagerIns()!=null) {
			fineModule.getObbDownLoadManagerIns().onServiceConnected(m);
		}
	}

	@Override
	public void onDownloadStateChanged(int status) {
		if(fineModule!=null && fineModule.getObbDownLoadManagerIns()!=null) {
			fineModule.getObbDownLoadManagerIns().onDownloadStateChanged(status);
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		if(fineModule!=null && fineModule.getObbDownLoadManagerIns()!=null) {
			fineModule.getObbDownLoadManagerIns().onDownloadProgress(progress);
		}
	}

	@Override
	public void onSurfaceCreated() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each configuration change requests user landscape again.
		setRequestedOrientation(defOrientation);
	}
}

/*
 * Checks for and downloads the app's expansion files through the expansion downloader library, and
 * exposes the download's progress and state for polling. isObbExist builds each required file's
 * path from the save directory and version and checks that it exists on disk. startDownload runs
 * on the UI thread: it creates the client stub, starts the download service if the library says
 * one is needed, and connects the stub. The service then calls back onServiceConnected,
 * onDownloadStateChanged and onDownloadProgress, which update the progress fraction and the state
 * code that the getters return. The owning activity forwards onResume and onStop so the stub
 * reconnects and disconnects while it exists.
 */
package jp.co.obnonix.seven.fine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

import jp.co.obnonix.ktgl.android.util.Log;
import jp.co.obnonix.seven.MainActivity;

public class ObbDownLoadManager {
	private MainActivity activity;

	//	-1:エラー 0:ダウンロードなし（IDLE) 1:ダウンロード中 2:ダウンロード完了 ... 
	public static final int OBB_ERRO = -1;
	public static final int OBB_IDEL = 0;
	public static final int OBB_DOWNLOADING = 1;
	public static final int OBB_COMPLETED = 2;
	/**
	 * Failure codes set by onDownloadStateChanged, one for each failed library state and one for a
	 * network setup failure; the other paused states leave the code unchanged.
	 */
	public static final int OBB_FAILE_13 = 13;
	public static final int OBB_FAILE_15 = 15;
	public static final int OBB_FAILE_16 = 16;
	public static final int OBB_FAILE_17 = 17;
	public static final int OBB_FAILE_18 = 18;
	public static final int OBB_FAILE_19 = 19;

	/**
	 * Proxy to the download service, created in onServiceConnected from the messenger the service
	 * hands over.
	 */
	private IDownloaderService mRemoteService;
	/**
	 * Null before startDownload and again after completion, which turns onResume and onStop into
	 * no-ops.
	 */
	private IStub mDownloaderClientStub;
	/**
	 * Download fraction from 0.0 to 1.0, stored in whole-percent steps.
	 */
	private float progress = 0.0f;
	/**
	 * Reads OBB_ERRO until init sets OBB_IDEL.
	 */
	private int obbDownloadState = OBB_ERRO;

	/**
	 * Static, so it holds the path last checked by isObbExist across all instances.
	 */
	private static String exDirString;

	public ObbDownLoadManager(MainActivity main) {
		activity = main;
	}

	/**
	 * 拡張ファイルが全て存在するか判定
	 */
	public boolean isObbExist() {
		final Context context = activity.getApplicationContext();
		final String destinationDirectoryPath = Helpers.getSaveFilePath(context);

		// Returns false at the first missing file; only existence is checked, not the expected
		// size.
		for (XAPKFile xAPKFile : xAPKS) {
			exDirString = destinationDirectoryPath + "/" + Helpers.getExpansionAPKFileName(context, xAPKFile.mIsMain,
					xAPKFile.mFileVersion);
			Log.d("path >" + exDirString);
			if(!(new File(exDirString).exists())) { // 拡張ファイルが存在しない場合には「非対応」を返す
				Log.e("Expansion File Not Found");
				return false;
			}
		}
		return true;
	}

	/**
	 * 初期化
	 */
	public void init() {
		progress = 0.0f;
		obbDownloadState = OBB_IDEL;
	}

	/**
	 * OBBダウンロード開始
	 */
	public void startDownload() {
		// The work is posted to the UI thread, so this method returns before the stub exists or
		// the state changes, and the state can still read OBB_IDEL right after the call.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(activity, ObbDownLoaderService.class);
				try {
					Intent launchIntent = activity.getIntent();
					// Rebuilds an intent for this activity with the launch action and categories,
					// so that tapping the download notification reopens this activity the way it
					// was launched.
					Intent intentToLaunchThisActivityFromNotification =
							new Intent(activity, activity.getClass());
					intentToLaunchThisActivityFromNotification.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP
					);
					intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
					if (launchIntent.getCategories() != null) {
						for (String category : launchIntent.getCategories()) {
							intentToLaunchThisActivityFromNotification.addCategory(category);
						}
					}

					PendingIntent pendingIntent = PendingIntent.getActivity(
							activity,
							0,
							intentToLaunchThisActivityFromNotification,
							PendingIntent.FLAG_UPDATE_CURRENT
					);

					int startResult =
						DownloaderClientMarshaller.startDownloadServiceIfRequired(
							activity, pendingIntent, ObbDownLoaderService.class
						);
					// When no download is required, the state keeps its old value and the stub is
					// never connected, so the state alone does not report completion for files
					// already on disk.
					if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
						// OBBファイルのダウンロードが必要なためダウンロード開始
						Log.d("NO_DOWNLOAD_REQUIRED !!!!!!!!");
						obbDownloadState = OBB_DOWNLOADING;
						// 第一引数はコンテキストですが、今のActivityのインスタンスを指定してください。
						mDownloaderClientStub.connect(activity);
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.d("Cannot find own package! MAYDAY!");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * OBBダウンロード進捗状況取得
	 * @return OBBダウンロード進捗状況
	 */
	public float getObbDownLaodProgress() {
		// Clamps the stored value as well as the returned one.
		if (progress > 1.0f) {
			progress = 1.0f;
		}
		return progress;
	}

	/**
	 * OBBダウンロード完了判定
	 * @return OBBダウンロード完了判定
	 */
	public int getObbDownloadState() {
		return obbDownloadState;
	}

	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Hands the service the stub's messenger so that progress and state callbacks reach this
		// client; this relies on startDownload having created the stub.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * Maps library download states onto this class's state codes; the cases that only log leave
	 * obbDownloadState unchanged.
	 */
	public void onDownloadStateChanged(int newState) {
		switch (newState) {
			case IDownloaderClient.STATE_IDLE:
				Log.d("STATE_IDLE");
				break;
			case IDownloaderClient.STATE_CONNECTING:
				Log.d("STATE_CONNECTING:");
			case IDownloaderClient.STATE_FETCHING_URL:
				Log.d("STATE_FETCHING_URL");
				break;
			case IDownloaderClient.STATE_DOWNLOADING:
				Log.d("STATE_DOWNLOADING");
				break;
			case IDownloaderClient.STATE_COMPLETED:
				Log.d("STATE_COMPLETED");
				Log.d("STATE_COMPLETED obb download sucess");
				progress = 1.0f;
				obbDownloadState = OBB_COMPLETED;
				// Disconnected here through onStop, since with the stub cleared onResume and onStop
				// no longer connect or disconnect.
				onStop();
				mDownloaderClientStub = null;
				break;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				Log.d("STATE_PAUSED_BY_REQUEST");
				break;
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				Log.d("STATE_PAUSED_NEED_CELLULAR_PERMISSION");
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
				Log.d("STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION");
				break;
			case IDownloaderClient.STATE_PAUSED_ROAMING:
				Log.d("STATE_PAUSED_ROAMING");
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				Log.d("STATE_PAUSED_SDCARD_UNAVAILABLE");
				break;
			case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
				Log.d("STATE_PAUSED_NETWORK_SETUP_FAILURE");
				obbDownloadState = OBB_FAILE_13;
				break;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				Log.d("STATE_FAILED_UNLICENSED");
				obbDownloadState =  OBB_FAILE_15;
				break;
			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
				Log.d("STATE_FAILED_FETCHING_URL");
				obbDownloadState =  OBB_FAILE_16;
				break;
			case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
				Log.d("STATE_FAILED_SDCARD_FULL");
				obbDownloadState =  OBB_FAILE_17;
				break;
			case IDownloaderClient.STATE_FAILED_CANCELED:
				Log.d("STATE_FAILED_CANCELED");
				obbDownloadState =  OBB_FAILE_18;
				break;
			case IDownloaderClient.STATE_FAILED:
				Log.d("STATE_FAILED");
				obbDownloadState = OBB_FAILE_19;
				break;
			default:
				break;
		}
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
		Log.d("onDownloadProgress1=>"+ Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		Log.d("onDownloadProgress2=>"+ Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));

		// Truncates to a whole percent before scaling: 250 of 1000 bytes gives 25, and then 0.25f.
		this.progress = ((int)(progress.mOverallProgress * 100 / progress.mOverallTotal)) * 0.01f;
	}

	/**
	 * Reconnects only while the stub exists, that is, after startDownload and before completion.
	 */
	protected void onResume() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(activity);
		}
	}

	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(activity);
		}
	}

	protected void onStart() {

	}

	protected void onDestroy() {

	}

	protected void onPause() {

	}

	/**
	 * This element represents the zip files that are needed for this application.
	 */
	private static class XAPKFile {
		/**
		 * One required expansion file: main or patch, its version, and its expected size in bytes.
		 */
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	// 必要な拡張ファイルの一覧
	private static final XAPKFile[] xAPKS =
			new XAPKFile[] {
					new XAPKFile(
							true, // true = main, false = patch
							ObbDef.MAIN_EXPANSION_ZIP_FILE_VERSION,
							1000000000L //ファイルサイズ 10億バイト( byte)
					)};
}

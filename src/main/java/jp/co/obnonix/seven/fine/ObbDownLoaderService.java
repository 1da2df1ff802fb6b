package jp.co.obnonix.seven.fine;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * 拡張ファイル(OBB)のダウンロードサービス. Asks the licence server for the files to fetch;
 * ObbReceiver is its alarm receiver.
 */
public class ObbDownLoaderService extends DownloaderService {
	// 置き換え用の値: the app's licence public key (Base64) from the Play Console goes here.
	private static final String BASE64_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return ObbReceiver.class.getName();
	}
}

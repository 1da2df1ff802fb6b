/*
 * Starts the expansion download service when this receiver gets a broadcast and passes on the
 * received intent, so the library decides whether a download is still needed; a missing own
 * package is only printed.
 */
package jp.co.obnonix.seven.fine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ObbReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //必要であればDownloaderServiceを起動する
            DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    context,
                    intent,
                    ObbDownLoaderService.class
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Replacement for the Play expansion-file downloader library's service. Started when the main
 * expansion file of this app's version is missing, it asks the licence server which files to
 * fetch and reports its state to every client that registers through its messenger. The licence
 * server stand-in always refuses, so the state ends at STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports its state to registered clients but downloads nothing: the library checks the licence
 * and then fetches the files, while here the licence check always fails, so a started service ends
 * at STATE_FAILED_UNLICENSED.
 */
public abstract class DownloaderService extends Service {
    private final List<Messenger> clients = new ArrayList<Messenger>();
    private int state = IDownloaderClient.STATE_IDLE;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
                clients.add(msg.replyTo);
                report(msg.replyTo);
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /**
     * Never called here; the library uses it to schedule its alarm.
     */
    public abstract String getAlarmReceiverClassName();

    public static int startDownloadServiceIfRequired(Context context, Class<?> serviceClass)
            throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File mainFile = new File(Helpers.getSaveFilePath(context),
                Helpers.getExpansionAPKFileName(context, true, versionCode));
        if (mainFile.exists()) {
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DownloaderClientMarshaller.DOWNLOAD_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        String[] files = LicenceServer.filesToFetch(this, getPublicKey(), getSALT());
        if (files == null) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
        return START_NOT_STICKY;
    }

    private void setState(int newState) {
        state = newState;
        for (Messenger client : clients) {
            report(client);
        }
    }

    private void report(Messenger client) {
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Replacement for the Play expansion-file downloader library (not served by any registry): where
 * the expansion files live and what they are called, in the standard OBB layout
 * <external storage>/Android/obb/<package>/main.<version>.<package>.obb.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.util.Locale;

public final class Helpers {
    private Helpers() {}

    public static String getSaveFilePath(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + context.getPackageName();
    }

    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576.0, overallTotal / 1048576.0);
    }
}

package jp.co.obnonix.ktgl.android.util;

/** android.util.Log の薄いラッパー。suppress(true) で i と d を止める. */
public final class Log {
    private static final String TAG = "ktgl";
    private static boolean suppress_ = false;

    private Log() {}

    public static void suppress(final boolean suppress) {
        suppress_ = suppress;
    }

    public static void i(final String message) {
        if (!suppress_) {
            android.util.Log.i(TAG, String.valueOf(message));
        }
    }

    public static void d(final String message) {
        if (!suppress_) {
            android.util.Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(final String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void e(final Throwable throwable) {
        android.util.Log.e(TAG, String.valueOf(throwable), throwable);
    }
}

/*
 * Stand-in for Google Play's licence server, which can't be had here: it always refuses, so no
 * expansion file is ever offered for download. No key is made for it.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

final class LicenceServer {
    private LicenceServer() {}

    /** The URLs of the files this install may fetch, or null when the licence is refused. */
    static String[] filesToFetch(Context context, String publicKey, byte[] salt) {
        return null;
    }
}

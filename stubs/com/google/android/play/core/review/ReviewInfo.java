/* Stand-in for Play's in-app review (app-store service, not rebuilt): a granted review request. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {}
}

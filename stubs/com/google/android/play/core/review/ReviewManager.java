/*
 * Stand-in for Play's in-app review (app-store service, not rebuilt). The review card is Play's
 * own: the flow is granted and ends at once, each step printed on System.out as "Review: ...".
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() {
        System.out.println("Review: requestReviewFlow");
        return new Task<ReviewInfo>(new ReviewInfo(), true);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        System.out.println("Review: launchReviewFlow " + activity.getClass().getSimpleName());
        return new Task<Void>(null, true);
    }
}

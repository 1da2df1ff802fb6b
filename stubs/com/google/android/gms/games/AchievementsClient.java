/*
 * Stand-in for Play Games' achievements client. There is no games server: the screen is Play
 * Games' own, and unlocks and increments go nowhere.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    AchievementsClient() {}

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {}

    public void increment(String id, int numSteps) {}
}

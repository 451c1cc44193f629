/** Stand-in for the Google Play Games SDK's leaderboards: keeps submitted scores in memory, per leaderboard id. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {
    private final Map<String, List<Long>> scores = new HashMap<>();
    private final Map<String, Long> best = new HashMap<>();

    Leaderboards() {
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    /**
     * Keeps the score in memory and logs it, sending nothing to the Play Games service.
     */
    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        scores.computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
        long top = best.merge(leaderboardId, score, Math::max);
        Log.i("Games", "submitScore " + leaderboardId + ": " + score + " (best " + top + ")");
    }
}

// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API, not served here). There is no YouTube app here, so the service is missing.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}

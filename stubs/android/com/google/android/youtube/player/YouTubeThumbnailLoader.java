// Stand-in for com.google.android.youtube.player.YouTubeThumbnailLoader (YouTube Android Player
// API, not served here). A loader is only handed out on successful initialisation, which never
// happens here (there is no YouTube app), so nothing implements it.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    /** Frees the loader; it is not used afterwards. */
    void release();

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    enum ErrorReason {
        INTERNAL_ERROR
    }
}

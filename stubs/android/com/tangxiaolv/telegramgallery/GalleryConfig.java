// Stand-in for com.tangxiaolv.telegramgallery.GalleryConfig and its Build (the Telegram-style
// gallery picker, not served here): how many photos may be picked, whether only one, the hint
// shown, and which MIME types may be picked (none given: images).
package com.tangxiaolv.telegramgallery;

public class GalleryConfig {

    final int limitPickPhoto;
    final boolean singlePhoto;
    final String hintOfPick;
    final String[] filterMimeTypes;

    private GalleryConfig(Build build) {
        this.limitPickPhoto = build.limitPickPhoto;
        this.singlePhoto = build.singlePhoto;
        this.hintOfPick = build.hintOfPick;
        this.filterMimeTypes = build.filterMimeTypes;
    }

    public static class Build {

        private int limitPickPhoto = 9;
        private boolean singlePhoto;
        private String hintOfPick;
        private String[] filterMimeTypes = new String[0];

        public Build limitPickPhoto(int limit) {
            this.limitPickPhoto = limit;
            return this;
        }

        public Build singlePhoto(boolean single) {
            this.singlePhoto = single;
            return this;
        }

        public Build hintOfPick(String hint) {
            this.hintOfPick = hint;
            return this;
        }

        public Build filterMimeTypes(String[] mimeTypes) {
            this.filterMimeTypes = mimeTypes == null ? new String[0] : mimeTypes.clone();
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}

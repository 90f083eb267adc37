// Stand-in for com.tangxiaolv.telegramgallery.GalleryActivity (the Telegram-style gallery picker,
// not served here). It has no screen of its own: it starts the system's pick intent for images
// (or for the MIME types of the config), and hands the picked files back to the caller as paths:
// the images as an ArrayList<String> under "PHOTOS" (at most limitPickPhoto, or one when
// singlePhoto), a picked video's path under "VIDEOS". Declare it in the app's manifest.
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class GalleryActivity extends Activity {

    private static final String EXTRA_LIMIT = "com.tangxiaolv.telegramgallery.LIMIT";
    private static final String EXTRA_SINGLE = "com.tangxiaolv.telegramgallery.SINGLE";
    private static final String EXTRA_HINT = "com.tangxiaolv.telegramgallery.HINT";
    private static final String EXTRA_MIME_TYPES = "com.tangxiaolv.telegramgallery.MIME_TYPES";
    private static final String KEY_PHOTOS = "PHOTOS";
    private static final String KEY_VIDEOS = "VIDEOS";
    private static final int REQUEST_PICK = 1;

    public static void openActivity(Activity activity, int requestCode, GalleryConfig config) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(EXTRA_LIMIT, config.limitPickPhoto);
        intent.putExtra(EXTRA_SINGLE, config.singlePhoto);
        intent.putExtra(EXTRA_HINT, config.hintOfPick);
        intent.putExtra(EXTRA_MIME_TYPES, config.filterMimeTypes);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String[] mimeTypes = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes != null && mimeTypes.length > 0) {
            pick.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            pick.setType("image/*");
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit() > 1);
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        try {
            startActivityForResult(Intent.createChooser(pick, hint), REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private int limit() {
        if (getIntent().getBooleanExtra(EXTRA_SINGLE, false)) {
            return 1;
        }
        return Math.max(1, getIntent().getIntExtra(EXTRA_LIMIT, 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        ArrayList<String> photos = new ArrayList<>();
        String video = null;
        if (resultCode == RESULT_OK) {
            int limit = limit();
            for (Uri uri : PickedPaths.uris(data)) {
                String type = PickedPaths.mimeType(this, uri);
                boolean isVideo = type != null && type.startsWith("video/");
                if (isVideo ? video != null : photos.size() >= limit) {
                    continue;
                }
                String path = PickedPaths.path(this, uri);
                if (path == null) {
                    continue;
                }
                if (isVideo) {
                    video = path;
                } else {
                    photos.add(path);
                }
            }
        }
        if (photos.isEmpty() && video == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            if (!photos.isEmpty()) {
                result.putExtra(KEY_PHOTOS, photos);
            }
            if (video != null) {
                result.putExtra(KEY_VIDEOS, video);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}

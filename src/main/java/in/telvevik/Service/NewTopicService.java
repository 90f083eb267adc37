/*
 * startUpload packs the two lists into an intent and starts the service. IntentService then runs
 * onHandleIntent on its single worker thread, one intent after another. Each pair of image and
 * target goes to copy, which reads content Uris through the ContentResolver and copies everything
 * else as a plain file.
 */
package in.telvevik.Service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Copies picked images, off the main thread, to the files they are to be uploaded as. Image i
 * goes to target i; a picked image is a file path or a content Uri.
 */
public class NewTopicService extends IntentService {

    private static final String TAG = "NewTopicService";
    private static final String ACTION_COPY = "in.telvevik.action.COPY_IMAGES";
    private static final String EXTRA_IMAGES = "in.telvevik.extra.IMAGES";
    private static final String EXTRA_TARGETS = "in.telvevik.extra.TARGETS";

    public NewTopicService() {
        super(TAG);
    }

    public static void startUpload(Context context, ArrayList<String> images, ArrayList<File> targets) {
        Intent intent = new Intent(context, NewTopicService.class);
        intent.setAction(ACTION_COPY);
        intent.putStringArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_TARGETS, targets);
        context.startService(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_COPY.equals(intent.getAction())) {
            return;
        }
        ArrayList<String> images = intent.getStringArrayListExtra(EXTRA_IMAGES);
        // The targets travel as one Serializable ArrayList of File, hence the unchecked cast back.
        ArrayList<File> targets = (ArrayList<File>) intent.getSerializableExtra(EXTRA_TARGETS);
        // Pairs stop at the shorter list: three images and two targets copy only the first two
        // images.
        for (int i = 0; i < images.size() && i < targets.size(); i++) {
            // One image that cannot be copied does not stop the others.
            try {
                copy(images.get(i), targets.get(i));
            } catch (IOException e) {
                Log.e(TAG, "copy of " + images.get(i) + " failed", e);
            }
        }
    }

    private void copy(String image, File target) throws IOException {
        Uri uri = Uri.parse(image);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                FileUtils.copyInputStreamToFile(in, target);
            }
        } else {
            FileUtils.copyFile(new File(uri.getPath()), target);
        }
    }
}

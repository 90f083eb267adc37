// Stand-in for droidninja.filepicker.FilePickerActivity (the file picker library, not served
// here). It has no screen of its own: it starts the system's pick intent for documents (PDF, Word,
// Excel, PowerPoint, text) and hands back, as an ArrayList<String> under
// FilePickerConst.KEY_SELECTED_DOCS, the files selected before followed by the newly picked ones,
// at most the builder's max count. Declare it in the app's manifest.
package droidninja.filepicker;

import com.tangxiaolv.telegramgallery.PickedPaths;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class FilePickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_SELECTED = "droidninja.filepicker.SELECTED";
    static final String EXTRA_THEME = "droidninja.filepicker.THEME";
    private static final int REQUEST_PICK = 1;
    private static final String[] DOC_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");
        pick.putExtra(Intent.EXTRA_MIME_TYPES, DOC_TYPES);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount() - selected().size() > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private int maxCount() {
        return getIntent().getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
    }

    private ArrayList<String> selected() {
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        return selected == null ? new ArrayList<String>() : selected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = maxCount();
        ArrayList<String> paths = new ArrayList<>();
        for (String path : selected()) {
            if (paths.size() < max && !paths.contains(path)) {
                paths.add(path);
            }
        }
        for (Uri uri : PickedPaths.uris(data)) {
            if (paths.size() >= max) {
                break;
            }
            String path = PickedPaths.path(this, uri);
            if (path != null && !paths.contains(path)) {
                paths.add(path);
            }
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, paths);
        setResult(RESULT_OK, result);
        finish();
    }
}

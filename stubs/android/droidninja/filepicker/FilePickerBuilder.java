// Stand-in for droidninja.filepicker.FilePickerBuilder (the file picker library, not served here):
// pickFile starts the stand-in FilePickerActivity for result with FilePickerConst.REQUEST_CODE_DOC.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class FilePickerBuilder {

    private int maxCount = Integer.MAX_VALUE;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private int theme;

    private FilePickerBuilder() {
    }

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles == null ? new ArrayList<String>() : new ArrayList<>(selectedFiles);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void pickFile(Activity context) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selectedFiles);
        intent.putExtra(FilePickerActivity.EXTRA_THEME, theme);
        context.startActivityForResult(intent, FilePickerConst.REQUEST_CODE_DOC);
    }
}

// Stand-in for droidninja.filepicker.FilePickerConst (the file picker library, not served here):
// the request code a document pick is started with, and the result extra with the picked paths.
package droidninja.filepicker;

public class FilePickerConst {

    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private FilePickerConst() {
    }
}

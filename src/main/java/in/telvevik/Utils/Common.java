package in.telvevik.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and the web clients.
 */
public class Common {

    /**
     * The one progress dialog of the app. A new one replaces the one showing.
     */
    private static MaterialDialog progressDialog;

    /**
     * Five digits standing alone, such as "12951" in "12951 - Some Express".
     */
    private static final Pattern TRAIN_NUMBER = Pattern.compile("(?<!\\d)\\d{5}(?!\\d)");

    /**
     * Needs ACCESS_NETWORK_STATE.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the shared progress dialog, which back or a tap outside cancels.
     */
    public static void showProgressbar(Context context, String title, String message) {
        showProgressbar(context, title, message, true);
    }

    /**
     * Shows the shared progress dialog. An empty title or message is left out. The context must
     * be an Activity.
     */
    public static void showProgressbar(Context context, String title, String message, boolean cancelable) {
        dismissProgressbar();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .progress(true, 0)
                .cancelable(cancelable);
        if (title != null && !title.isEmpty()) {
            builder.title(title);
        }
        if (message != null && !message.isEmpty()) {
            builder.content(message);
        }
        progressDialog = builder.show();
    }

    /**
     * Dismisses the shared progress dialog. Does nothing when none is showing.
     */
    public static void dismissProgressbar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Tells the user there is no network, and offers the wireless settings.
     */
    public static void showNETWORDDisabledAlert(final Context context) {
        new MaterialDialog.Builder(context)
                .title("No Internet Connection")
                .content("Turn on mobile data or Wi-Fi, then try again.")
                .positiveText("Settings")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .show();
    }

    public static void downloadImageFromURL(String url, ImageView imageView) {
        downloadImageFromURL(imageView.getContext(), url, imageView);
    }

    public static void downloadImageFromURL(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the view. A null view, when nothing has focus, is ignored.
     */
    public static void showInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isEmptyEditText(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    /**
     * The first train number (five digits) in the text, or "" when it holds none.
     */
    public static String extractTrno(String text) {
        Matcher matcher = TRAIN_NUMBER.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Draws the view into a PNG named after the given name in the public Pictures folder, and
     * tells the user where it went. Needs WRITE_EXTERNAL_STORAGE.
     */
    public static void takeScreenshot(Activity activity, View view, String name) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(activity, "Screenshot saved to " + file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, "Screenshot could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the camera app to record a video with the "Back" or "Front" camera. The video's Uri
     * comes back to onActivityResult under requestCode.
     */
    public static void recordVideo(Activity activity, int requestCode, String camera) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", "Front".equalsIgnoreCase(camera)
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(activity, "No camera app found", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getEmijoByUnicode(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * The file path of the Uri. A content Uri is looked up in the media store; a file Uri, or a
     * plain path parsed as a Uri, gives its path.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getPath();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

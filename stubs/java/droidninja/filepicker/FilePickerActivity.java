/*
 * Unlike the library's activity, which lists device files on its own screens and returns their
 * existing paths, this stub hands picking to the system picker. It returns paths of copies kept in
 * the app cache, except for file Uris.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for droidninja.filepicker.FilePickerActivity of Android-FilePicker (no registry serves
 * it): opens the system picker (ACTION_GET_CONTENT) for the given kinds, copies each chosen file
 * into the app's cache and returns their paths under SELECTED_PHOTOS or SELECTED_DOCS.
 */
public class FilePickerActivity extends Activity {

    static final String EXTRA_REQUEST_CODE = "droidninja.filepicker.REQUEST_CODE";
    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_THEME = "droidninja.filepicker.THEME";
    static final String EXTRA_TITLE = "droidninja.filepicker.TITLE";
    static final String EXTRA_MIME_TYPES = "droidninja.filepicker.MIME_TYPES";
    private static final int PICK_REQUEST = 1;

    private int requestCode;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0)
            setTheme(theme);
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, FilePickerConst.REQUEST_CODE_PHOTO);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null)
            setTitle(title);
        if (savedInstanceState != null)
            return;
        ArrayList<String> mimeTypes = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes == null || mimeTypes.isEmpty()) {
            pick.setType("*/*");
        } else if (mimeTypes.size() == 1) {
            pick.setType(mimeTypes.get(0));
        } else {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        try {
            startActivityForResult(Intent.createChooser(pick, title), PICK_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (code != PICK_REQUEST)
            return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++)
                uris.add(clipData.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // The system picker cannot cap how many items are chosen, so any picks past maxCount
            // are silently dropped here, whereas the library's own screen stops selection at the
            // limit.
            if (paths.size() >= maxCount)
                break;
            String path = copyToCache(uri);
            if (path != null)
                paths.add(path);
        }
        Intent result = new Intent();
        if (requestCode == FilePickerConst.REQUEST_CODE_DOC)
            result.putStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, paths);
        else
            result.putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Copies the picked content into cache/picked/ under its display name and returns that path, or
     * the file's own path for a file Uri; null when it cannot be read.
     */
    private String copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        if (name == null)
            name = "file_" + System.currentTimeMillis();
        File directory = new File(getCacheDir(), "picked");
        directory.mkdirs();
        File file = new File(directory, new File(name).getName());
        try (InputStream input = getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            if (input == null)
                return null;
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}

package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.models.sort.SortingTypes;

import java.util.ArrayList;

/**
 * Stand-in for droidninja.filepicker.FilePickerBuilder of Android-FilePicker (no registry serves
 * it): collects the picking options and starts FilePickerActivity, which returns the chosen file
 * paths to the calling activity (REQUEST_CODE_PHOTO or REQUEST_CODE_DOC). Options that only shape
 * the original picker's own screens (camera, gifs, folder view, select-all, sorting, orientation)
 * are accepted and have no effect on the system picker used here.
 */
public class FilePickerBuilder {

    private int maxCount = 1;
    private int theme = 0;
    private String title = null;
    private boolean imageSupport = true;
    private boolean videoSupport = false;
    private boolean docSupport = true;
    private final ArrayList<String> extensions = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * The files already chosen; the system picker cannot preselect them, so they are not used.
     */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean status) {
        this.videoSupport = status;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean status) {
        this.imageSupport = status;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean status) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean status) {
        return this;
    }

    public FilePickerBuilder showFolderView(boolean status) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean status) {
        return this;
    }

    /**
     * false drops the default document kinds (pdf, doc, docx, ppt, xls, txt), leaving only those
     * added with addFileSupport.
     */
    public FilePickerBuilder enableDocSupport(boolean status) {
        this.docSupport = status;
        return this;
    }

    public FilePickerBuilder addFileSupport(String title, String[] extensions) {
        for (String extension : extensions) {
            this.extensions.add(extension);
        }
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        return this;
    }

    public void pickPhoto(Activity context) {
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (imageSupport)
            mimeTypes.add("image/*");
        if (videoSupport)
            mimeTypes.add("video/*");
        start(context, FilePickerConst.REQUEST_CODE_PHOTO, mimeTypes);
    }

    public void pickFile(Activity context) {
        ArrayList<String> kinds = new ArrayList<>(extensions);
        if (docSupport) {
            String[] defaults = {".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".txt"};
            for (String extension : defaults) {
                kinds.add(extension);
            }
        }
        ArrayList<String> mimeTypes = new ArrayList<>();
        // The library filters documents by extension, but this stub turns each extension into a
        // MIME type for the system picker. An extension with no known type is dropped, and if none
        // map, the activity falls back to offering every file.
        for (String extension : kinds) {
            String mimeType = android.webkit.MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension.replace(".", "").toLowerCase());
            if (mimeType != null && !mimeTypes.contains(mimeType))
                mimeTypes.add(mimeType);
        }
        start(context, FilePickerConst.REQUEST_CODE_DOC, mimeTypes);
    }

    private void start(Activity context, int requestCode, ArrayList<String> mimeTypes) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(FilePickerActivity.EXTRA_THEME, theme);
        intent.putExtra(FilePickerActivity.EXTRA_TITLE, title);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_MIME_TYPES, mimeTypes);
        context.startActivityForResult(intent, requestCode);
    }
}

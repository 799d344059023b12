package droidninja.filepicker;

/**
 * Stand-in for droidninja.filepicker.FilePickerConst of Android-FilePicker (no registry serves
 * it): the request codes and result keys of the picking screen.
 */
public class FilePickerConst {
    public static final int REQUEST_CODE_PHOTO = 233;
    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
}

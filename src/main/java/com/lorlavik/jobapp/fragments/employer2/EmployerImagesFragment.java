/*
 * Shows an employer's photos in a two-column grid, loads them from the server a page at a time as
 * the user scrolls, and for user type 2 lets the user add photos from the camera or gallery and
 * delete them. Every list load goes through loadImages. It builds its JSON body from offset and
 * the stored access token, and its callback appends to or replaces images and clears the loading
 * flag that the scroll listener checks. Upload and delete both end by setting offset to 0 and
 * calling loadImages, so the grid is fetched again from the first page. Picked or captured files
 * pass through onActivityResult into selectedPaths, which buildUploadParams reads once the user
 * confirms the upload.
 */
package com.lorlavik.jobapp.fragments.employer2;

import static android.app.Activity.RESULT_OK;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.adapter.EmployerImageAdapter;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.callback.ResultListener;
import com.lorlavik.jobapp.model.PhotoListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.FilePathResolver;
import com.lorlavik.jobapp.utils.ImageResizer;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements ResultListener so that a delete request from a grid cell arrives in onResult. The
 * adapter only gets this listener for user type 2.
 */
public class EmployerImagesFragment extends BaseFragment implements ResultListener {

    private FloatingActionButton addButton;
    /**
     * Filled from the EMP_ID argument in onCreate. The request builders send it as empId, except
     * for user type 2, where the user's own id is sent instead.
     */
    private String employerId = "";
    private RecyclerView imageList;
    private ProgressBar progressBar;
    private TextView emptyMessage;
    private ArrayList<PhotoListResponse.Photo> images;
    private SwipeRefreshLayout swipeRefresh;
    private EmployerImageAdapter imageAdapter;

    /**
     * Index sent as "start" in the list request. A value of 0 means the first page, and loadImages
     * clears the list for it.
     */
    private int offset = 0;
    /**
     * Sum of listCount over the pages appended since the last first page. The scroll listener
     * copies it into offset, so after two pages of 10 the next request starts at 20.
     */
    private int loadedCount = 0;
    private int totalCount;
    /**
     * True while a page request started by scrolling is in flight. The scroll listener returns
     * early while it is set, and the success, error and offline paths of loadImages all clear it.
     */
    boolean loading = false;

    /**
     * Local paths of the picked, compressed or cropped image. Only index 0 is compressed, cropped
     * and uploaded.
     */
    private String [] selectedPaths = null;


    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause","Image");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("OnResume","Image");
    }

    /**
     * Builds the JSON body for deleting one photo. If building fails, the exception is printed and
     * null is returned.
     */
    private StringEntity buildDeleteEntity(String photoId){
        StringEntity stringEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());

            if(getJobApp().getPreferences().getUserType() == 2)
                jsonObject.put("empId", getJobApp().getPreferences().getUserId());
            else
                jsonObject.put("empId", employerId);

            jsonObject.put("id", ""+photoId);

            stringEntity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringEntity;
    }

    /**
     * Reads offset when it is called, so callers must set offset before loadImages runs. The start
     * value goes into the JSON as a string.
     */
    private StringEntity buildListEntity() {
        StringEntity stringEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());

            if(getJobApp().getPreferences().getUserType() == 2)
                jsonObject.put("empId", getJobApp().getPreferences().getUserId());
            else
                jsonObject.put("empId", employerId);

            jsonObject.put("start", "" + offset);
            stringEntity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringEntity;
    }


    /**
     * Always sends employerId with type "2", whatever the current user type is.
     */
    private StringEntity buildProfileEntity() {
        StringEntity stringEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", getJobApp().getPreferences().getAccessToken());
            jsonObject.put("empId", employerId);
            jsonObject.put("type", "2");
            stringEntity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringEntity;
    }


    /**
     * Builds the multipart parameters for the upload. The file under userImage is selectedPaths[0]
     * at the moment the user confirms, so a crop that finished before confirmation decides which
     * file is sent.
     */
    private RequestParams buildUploadParams() {
        RequestParams requestParams = null;
        try {
            requestParams = new RequestParams();
            File image = new File(selectedPaths[0]);

            if(getJobApp().getPreferences().getUserType() == 2)
                requestParams.put("empId", getJobApp().getPreferences().getUserId());
            else
                requestParams.put("empId", employerId);

            requestParams.put("accessToken", getJobApp().getPreferences().getAccessToken());
            if (selectedPaths != null && selectedPaths.length > 0)
                requestParams.put("userImage", new File(selectedPaths[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // bindViews must run first because setupList and setupListeners both use the bound views.
        // setupList also starts the first request.
        View v = inflater.inflate(
                R.layout.fragment_employer_images, container, false);
        bindViews(v);
        setupList();
        setupListeners();
        return v;
    }

    private void bindViews(View v) {
        imageList = v.findViewById(R.id.image_list_view);
        addButton = v.findViewById(R.id.img_add);
        emptyMessage = v.findViewById(R.id.txt_empty_msg);
        progressBar = v.findViewById(R.id.progress_bar);
        swipeRefresh = v.findViewById(R.id.swipe_refresh);

        // Only the spinner shows until the first reply, which then picks between the grid and the
        // empty message. setupList reveals the add button for user type 2.
        progressBar.setVisibility(View.VISIBLE);
        emptyMessage.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);

    }

    private void setupList() {
        images = new ArrayList<>();
        imageAdapter = new EmployerImageAdapter(getActivity(), images);
        imageList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        imageList.setAdapter(imageAdapter);

        // Only the owning employer may add or remove photos
        if (getJobApp().getPreferences().getUserType() == 2) {
            imageAdapter.setListener(this);
            addButton.setVisibility(View.VISIBLE);
        }
        // Requests the first page as soon as the adapter is attached.
        loadImages();


    }

    private void setupListeners() {
        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Resetting offset makes loadImages clear the list and fetch again from
                        // the first page.
                        offset = 0;
                        loadImages();
                    }
                });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSourceDialog();
            }
        });

        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) imageList
                        .getLayoutManager();
                if (loading) {
                    return;
                }

                // Fires once the last adapter item is fully visible, for example position 9 of 10
                // items. loading is set before the request, so further scroll events do not send
                // the same page again.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == imageAdapter.getItemCount() - 1) {
                    loading = true;
                    offset = loadedCount;
                    loadImages();
                }
            }
        });
    }

    /**
     * Fetches the photo page at offset. With no network it shows a dialog, stops the refresh
     * spinner, clears loading so a later scroll can retry, and sends nothing.
     */
    private void loadImages() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            swipeRefresh.setRefreshing(false);
            loading = false;
            return;
        }
        // For user type 1, a profile view request is also posted, and its reply is only logged.
        if (getJobApp().getPreferences().getUserType() == 1) {
            loadProfile();
        }

        // For a first page the list is cleared before the request goes out, so a 200 reply with a
        // listCount of 0 leaves the empty message showing.
        if (offset == 0)
        {

            loadedCount = 0;
            images.clear();

        }
        // Keeps the offset this request was made for, because offset can change before the reply
        // arrives.
        final int start = offset;

        dataManager.postJson(ApiUrls.PHOTO_LIST,
                buildListEntity(), new ResponseCallback() {

                    @Override
                    public void onError(Throwable throwable, String responseMessage, int statusCode) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                    }

                    @Override
                    public void onSuccess(String res) {
                        Log.e("Response",res);
                        swipeRefresh.setRefreshing(false);

                        PhotoListResponse photoListResponse = new Gson().fromJson(res, PhotoListResponse.class);
                        // A non-200 code or a listCount of 0 adds nothing, but the visibility
                        // below is still set from whatever images holds.
                        if (photoListResponse.getCode().intValue() == 200 && photoListResponse.getListCount().intValue() != 0){
                            // A first page replaces the list, also when another first-page load
                            // (a refresh, or the tab's view made again) appended to it meanwhile.
                            if (start == 0) {
                                loadedCount = 0;
                                images.clear();
                            }
                            totalCount = photoListResponse.getTotalCount();
                            // Grows by the server's listCount rather than by the size of
                            // photoList, so the next offset follows the server's count.
                            loadedCount = loadedCount + photoListResponse.getListCount().intValue();
                            images.addAll(photoListResponse.getPhotoList());
                            imageAdapter.setImages(images);
                        }
                        progressBar.setVisibility(View.GONE);
                        if (images.size() > 0) {
                            emptyMessage.setVisibility(View.GONE);
                            imageList.setVisibility(View.VISIBLE);

                        } else {
                            emptyMessage.setVisibility(View.VISIBLE);
                            imageList.setVisibility(View.GONE);
                        }

                        loading = false;

                        // After every successful reply, stores the current image count in a static
                        // field of EmployerProfileDetailActivity.
                        EmployerProfileDetailActivity.imageCount = images.size();
                    }
                });
    }

    private void loadProfile() {

        // When offline it returns without showing a dialog. Its only caller, loadImages, has
        // already checked the network.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            return;
        }

        dataManager.postJson(ApiUrls.PROFILE_VIEW,
                buildProfileEntity(), new ResponseCallback() {

                    @Override
                    public void onError(Throwable throwable, String responseMessage, int statusCode) {
                        Log.e("Res", responseMessage);
                    }

                    @Override
                    public void onSuccess(String res) {
                        Log.e("Res", res);

                    }
                });
    }


    private void uploadImage() {
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
        {
            Dialogs.showNoInternetDialog(getActivity());
            // Stops any refresh spinner, since no list reload follows when the device is offline.
            swipeRefresh.setRefreshing(false);
            return;
        }
        // The dialog stays up until one of the two callbacks dismisses it.
        progressDialog.show();

        dataManager.post(ApiUrls.UPLOAD_PHOTO,
                buildUploadParams(), new ResponseCallback() {

                    @Override
                    public void onError(Throwable throwable, String responseMessage, int statusCode) {
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onSuccess(String res) {
                        progressDialog.dismiss();
                        // On success the grid is fetched again from the first page, so the new
                        // photo appears.
                        offset = 0;

                        loadImages();

                    }
                });

    }


    private void showSourceDialog() {
        // The item order matters: index 0 leads to launchCamera and gets the camera icon in
        // showPickerDialog.
        String[] items = {"Take Picture", "Choose Image"};
        showPickerDialog(getActivity(), items,
                "Job App",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            launchCamera();
                        else
                            openGallery();
                    }
                });
    }

    /**
     * Builds a list dialog whose rows show each item's text at size 16 with a leading icon. Clicks
     * go to the given listener with the row index.
     */
    private static void showPickerDialog(final Context context, String[] items,
            String title, DialogInterface.OnClickListener listener) {
        ListAdapter adapter = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item, items) {

            @Override
            public View getView(int position, View convertView,
                    ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setText(getItem(position));
                tv.setTextSize(16);
                // Row 0 gets the camera icon and every other row gets the photo icon, each with 15
                // dp between the icon and the text.
                if (position == 0) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_camera, 0, 0, 0);
                    tv.setCompoundDrawablePadding(NetworkUtils.dpToPx(
                            context, 15));
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_photo, 0, 0, 0);
                    tv.setCompoundDrawablePadding(NetworkUtils.dpToPx(
                            context, 15));
                }

                return view;
            }
        };

        AlertDialog.Builder builder = Dialogs
                .createDialogBuilder(context);
        builder.setTitle(title);
        builder.setAdapter(adapter, listener);
        builder.create().show();
    }


    private void launchCamera() {

        // Creates the temp file the camera writes into. onActivityResult finds it again through
        // TempImageFiles.getLatestImageFile, not through the result intent.
        String filename = TempImageFiles.createImageFile(getActivity()).getAbsolutePath();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Below API 24 the camera gets a plain file Uri. From API 24 on it gets a FileProvider
        // content Uri whose authority, packageName + ".provider", must match a provider the app
        // declares.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filename)));
        } else {
            File tempFile = new File(filename);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity().getApplicationContext(),
                    getActivity().getApplicationContext().getPackageName() + ".provider", tempFile));
        }
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Request code 201 is what onActivityResult checks for camera results.
        startActivityForResult(cameraIntent, 201);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Allows several images to be picked, and extractSelectedPaths collects all of them.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "Choose Image");
        // Request code 200 is what onActivityResult checks for gallery results.
        startActivityForResult(chooser, 200);
    }

    /**
     * Reads ClipData first, since it carries every item of a multiple selection, and falls back to
     * the single data Uri. FilePathResolver turns each Uri into a path. Three picked images give
     * three paths, and an intent with neither gives an empty array.
     */
    public String[] extractSelectedPaths(Context context, Intent data, boolean allowMultiple) {
        String[] path = new String[0];
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            path = new String[clipData.getItemCount()];
            for (int index = 0; index < clipData.getItemCount(); index++) {
                path[index] = FilePathResolver.getPath(context, clipData.getItemAt(index).getUri());
            }
        } else if (data.getData() != null) {
            path = new String[]{FilePathResolver.getPath(context, data.getData())};
        }

        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery (200) and camera (201) results are handled only on RESULT_OK. The crop result
        // further down is handled whatever the result code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {

                selectedPaths = extractSelectedPaths(getActivity(), data, true);

                ImageResizer imageResizer = new ImageResizer(getActivity());
                // Only the first selected image is compressed, and its compressed path replaces
                // the picked path.
                selectedPaths[0] = imageResizer.compressImage(selectedPaths[0]);

                File image = new File(selectedPaths[0]);
                if (image.exists()) {
                    // Opens the confirmation dialog and also starts the crop screen over the same
                    // file. handleCropResult then points selectedPaths at the crop output.
                    confirmUpload();
                    startCrop(selectedPaths[0]);
                }
            } else if (requestCode == 201) {
                // The captured image is found as the newest temp file rather than read from data.
                File imageFile = TempImageFiles.getLatestImageFile(getActivity());
                if (imageFile != null) {
                    String filename = imageFile.getAbsolutePath();
                    ImageResizer imageResizer = new ImageResizer(getActivity());
                    selectedPaths = new String[]{imageResizer.compressImage(filename)};
                    if (new File(selectedPaths[0]).exists()) {
                        confirmUpload();
                        startCrop(selectedPaths[0]);
                    }
                }
            }
        }
        // Result of the crop screen
        if (requestCode == Crop.REQUEST_CROP)
            handleCropResult(resultCode, data);
    }

    /**
     * The positive button dismisses the dialog and starts uploadImage, while the negative button
     * only dismisses it.
     */
    private void confirmUpload(){
        Dialogs.showConfirmDialog(getActivity(),
                "Confirm",
                "Are you sure do you want to upload this photo?",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        uploadImage();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                }, false);
    }

    /**
     * The source and destination Uri are the same file, so the crop overwrites the compressed
     * image in place.
     */
    private void startCrop(String inputFile) {
        Uri imageUri = Uri.fromFile(new File(inputFile));
        Uri destUri = Uri.fromFile(new File(inputFile));
        startActivityForResult(Crop.of(imageUri, destUri).getIntent(getActivity()), Crop.REQUEST_CROP);
    }

    private void handleCropResult(int resultCode, Intent result) {
        // Crop.getOutput gives the destination Uri, and its path replaces selectedPaths so that a
        // later confirmation uploads the cropped file.
        if (resultCode == RESULT_OK && result != null) {
            Uri cropped = Crop.getOutput(result);
            selectedPaths = new String[]{cropped.getPath()};

            File image = new File(selectedPaths[0]);

            if (image.exists()) {
                Log.e("File", "True");
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a crop error, the error message from the result intent is shown as a short toast.
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set on the fragment. If EMP_ID is absent, getString returns null
        // and employerId becomes null.
        employerId = getArguments().getString("EMP_ID");
    }


    @Override
    public void onResult(int position, String photoId) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            return;
        }
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dataManager.postJson(ApiUrls.DELETE_PHOTO,
                buildDeleteEntity(photoId), new ResponseCallback() {

            @Override
            public void onError(Throwable throwable, String responseMessage, int statusCode) {
                progressDialog.dismiss();
                // On failure the server's response message is shown in a dialog.
                Dialogs.showMessage(getActivity(), responseMessage);

            }

            @Override
            public void onSuccess(String res) {
                progressDialog.dismiss();
                offset = 0;

                loadImages();

            }
        });
    }
}

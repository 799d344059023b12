/*
 * Paged photo gallery for an employer, with upload and delete enabled when the stored user type is
 * 2. onCreate binds the views, builds the grid and its shared images list, triggers the first page
 * load, then wires the refresh, add and scroll listeners. Pages are fetched by posting a start
 * offset. offset, loadedCount and isLoading are shared by loadImages, the scroll listener and the
 * refresh, upload and delete paths; each of those paths resets offset to 0 to reload from the top.
 * New photos come from the camera or a picker, are compressed, confirmed and cropped in place,
 * then sent as multipart params.
 */
package com.lorlavik.jobapp.activity.employer;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.loopj.android.http.RequestParams;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.adapter.EmployerImageAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.callback.ResultListener;
import com.lorlavik.jobapp.model.PhotoListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.FilePathResolver;
import com.lorlavik.jobapp.utils.ImageResizer;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class EmpGalleryActivity extends BaseActivity implements ResultListener {

    private FloatingActionButton addButton;
    private TextView emptyMessage;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private EmployerImageAdapter adapter;
    private RecyclerView imageList;
    private String empId="";
    /**
     * Paths of the image chosen for upload; only index 0 is ever read, even after a multi-select.
     */
    private String[] selectedImagePaths = null;
    private ArrayList<PhotoListResponse.Photo> images;
    private GridLayoutManager layoutManager;
    /**
     * Assigned from each successful non-empty page response.
     */
    private int totalCount;
    /**
     * Start index sent with the next list request; it equals loadedCount after every non-empty
     * page, and 0 means reload from scratch.
     */
    private int offset=0;
    private int loadedCount=0;
    /**
     * Set by the scroll listener before a paged load and cleared on every loadImages exit, so only
     * one scroll-triggered request runs at a time.
     */
    boolean isLoading;
    /**
     * JSON body for deleting a photo by id. For user type 2 the empId comes from the stored user
     * id, otherwise from the empId field, which onCreate sets from the same preference. Returns
     * null if building throws.
     */
    private StringEntity buildDeleteBody(String id){

        StringEntity stringEntity = null;

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("accessToken" , ""+getJobApp().getPreferences().getAccessToken());

            if (getJobApp().getPreferences().getUserType()==2){

                jsonObject.put("empId" , getJobApp().getPreferences().getUserId());
            }else {

                jsonObject.put("empId" , empId);

            }

            jsonObject.put("id"  , ""+id);

            stringEntity = new StringEntity(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringEntity;

    }

    /**
     * Carries the same account fields as the delete body plus "start" set to offset as a string;
     * for example, after two pages of 10 the body carries "start":"20".
     */
    private StringEntity buildListBody(){

        StringEntity stringEntity = null;

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("accessToken" , ""+getJobApp().getPreferences().getAccessToken());

            if (getJobApp().getPreferences().getUserType()==2){

                jsonObject.put("empId" , getJobApp().getPreferences().getUserId());
            }else {

                jsonObject.put("empId" , empId);

            }

            jsonObject.put("start"  , ""+offset);

            stringEntity = new StringEntity(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringEntity;

    }


    /**
     * Multipart params: empId chosen as in the JSON bodies, the access token, and the first
     * selected file as userImage. Exceptions are printed and the params built so far are returned.
     */
    private RequestParams buildUploadParams() {


        RequestParams params = null;

        try {

            params = new RequestParams();
            File file = new File(selectedImagePaths[0]);
            if (getJobApp().getPreferences().getUserType()==2){

                params.put("empId", getJobApp().getPreferences().getUserId());

            }else {

                params.put("empId",empId);
            }

            params.put("accessToken", getJobApp().getPreferences().getAccessToken());
            if (selectedImagePaths != null && selectedImagePaths.length > 0) {
                params.put("userImage", new File(selectedImagePaths[0]));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;

    }


    /**
     * The menu slot shows a back icon, so this closes the gallery.
     */
    @Override
    public void openDrawer() {

        finish();

    }

    /**
     * The no-network return also clears the refresh spinner and isLoading; otherwise the scroll
     * listener would stay blocked.
     */
    private void loadImages() {

        if (!NetworkUtils.isNetworkAvailable(this)) {

            Dialogs.showNoInternetDialog(this);
            swipeRefresh.setRefreshing(false);
            isLoading=false;
            return;
        }

        // Offset 0 means a fresh load: the list and running count are emptied before the request,
        // so this page replaces the old photos rather than appending to them.
        if (offset == 0) {

            loadedCount = 0;
            images.clear();
        }

        dataManager.postJson(ApiUrls.GALLERY_LIST, buildListBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String message, int code) {

                progressBar.setVisibility(View.GONE);

                swipeRefresh.setRefreshing(false);
                isLoading=false;

            }

            @Override
            public void onSuccess(String response) {

                Log.e("Response", response);

                swipeRefresh.setRefreshing(false);

                PhotoListResponse listResponse=new Gson().fromJson(response, PhotoListResponse.class);

                // Only a 200 response with at least one item advances paging: loadedCount adds the
                // page size and offset follows it. For example, pages of 10 then 4 give offset 10,
                // then 14. An empty page leaves offset unchanged, so the next scroll to the end
                // asks for the same start again.
                if (listResponse.getCode() == 200 && listResponse.getListCount()!=0) {

                    totalCount = listResponse.getTotalCount();
                    loadedCount += listResponse.getListCount();

                    offset = loadedCount;
                    images.addAll(listResponse.getPhotoList());
                    // The adapter gets the same list instance each time, now holding both old and
                    // new photos.
                    adapter.setImages(images);

                }

                progressBar.setVisibility(View.GONE);

                // The empty state is decided from the whole accumulated list, not from this page
                // alone.
                if (images.size()>0){

                    emptyMessage.setVisibility(View.GONE);
                    imageList.setVisibility(View.VISIBLE);

                }else {

                    emptyMessage.setVisibility(View.VISIBLE);
                    imageList.setVisibility(View.GONE);
                }

                isLoading=false;
            }
        });

    }

    /**
     * Starts in the loading state: spinner on, list and empty message hidden, and the add button
     * hidden until setupList shows it for user type 2.
     */
    private void bindViews() {

        imageList = findViewById(R.id.image_list_view);
        addButton = findViewById(R.id.img_add);
        emptyMessage = findViewById(R.id.txt_empty_msg);
        progressBar = findViewById(R.id.progress_bar);
        swipeRefresh = findViewById(R.id.swipe_refresh);

        progressBar.setVisibility(View.VISIBLE);
        emptyMessage.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);

    }

    private void launchCamera() {

        String imagePath = TempImageFiles.createImageFile(this).getAbsolutePath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));

        } else {

            File f = new File(imagePath);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", f);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

        }

        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(cameraIntent, 201);
    }

    /**
     * The picker allows multi-select, but the result handler uploads only the first path. Request
     * code 200 routes the result back.
     */
    private void pickImage() {

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Choose Image"), 200);

    }

    /**
     * Row 0 gets the camera icon and every other row gets the photo icon, matching the option
     * order passed by showImageSourceDialog; the 15 dp padding is converted to pixels for this
     * context.
     */
    private static void showChoiceDialog(Context context, String[] items, String messageTitle, final DialogInterface.OnClickListener onClick) {

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = v.findViewById(android.R.id.text1);
                textView.setText(getItem(position));
                textView.setTextSize(16);

                if (position == 0) {

                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
                    textView.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));

                } else {

                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo, 0, 0, 0);
                    textView.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));

                }
                return v;
            }
        };

        AlertDialog.Builder builder = Dialogs.createDialogBuilder(context);
        builder.setTitle(messageTitle);

        builder.setAdapter(arrayAdapter, onClick);

        builder.create().show();

    }

    private void showImageSourceDialog() {

        String[] options = new String[]{"Take Picture", "Choose Image"};

        showChoiceDialog(this, options, "Job App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Index 0 is "Take Picture"; any other choice opens the picker.
                if (which == 0)

                    launchCamera();

                else

                    pickImage();

            }
        });

    }


    /**
     * images is created here before loadImages, which clears and fills it; the adapter and the
     * two-column grid share that list.
     */
    private void setupList() {

        showTitle("Gallery");
        showMenuIcon(R.drawable.icons_back_white);


        images=new ArrayList<>();
        adapter=new EmployerImageAdapter(this,images);
        layoutManager=new GridLayoutManager(this,2);
        imageList.setLayoutManager(layoutManager);
        imageList.setAdapter(adapter);


        // Only employers can add or delete photos
        if (getJobApp().getPreferences().getUserType()==2){

            adapter.setListener(this);
            addButton.setVisibility(View.VISIBLE);
        }


        loadImages();

    }


    /**
     * Must run after setupList, because the scroll listener reads layoutManager.
     */
    private void setupListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh restarts paging from the first page.
                offset = 0;

                loadImages();

            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showImageSourceDialog();

            }
        });


        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger a load. The end counts as reached when the
                // first visible position plus the visible count covers all items, e.g. 8 + 2 >=
                // 10; isLoading blocks repeat triggers until the request finishes.
                if(dy > 0) {

                    int visibleItemCount, firstVisibleItemPosition, totalItemCount;

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (!isLoading) {
                        if ((firstVisibleItemPosition + visibleItemCount) >= totalItemCount) {
                            isLoading = true;

                            loadImages();
                        }
                    }
                }
            }
        });

    }

    /**
     * Asks before uploading: only the positive button calls uploadImage, the negative one just
     * closes the dialog, and the dialog is not cancellable (false).
     */
    private void confirmUpload() {

        Dialogs.showConfirmDialog(this, "Confirm", "Are you sure do you want to upload this photo?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                uploadImage();

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        }, false);

    }

    /**
     * Input and output are the same file, so the crop overwrites the compressed image in place;
     * the result comes back under Crop.REQUEST_CROP.
     */
    private void startCrop(String imagePath) {

        Crop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath))).start(this);

    }

    /**
     * On success, selectedImagePaths is rebuilt from the path of the crop output Uri; on a crop
     * error, the library's message is shown as a toast.
     */
    private void handleCropResult(int resultCode, Intent data) {

        if (resultCode == RESULT_OK && data != null) {

            selectedImagePaths = new String[1];

            Uri selectedImageUri = Crop.getOutput(data);

            selectedImagePaths[0] = selectedImageUri.getPath();

            File f = new File(selectedImagePaths[0]);

            if (f.exists())
                Log.e("File", "True");

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    // Collects file paths from a multi-select result, or from the single data Uri otherwise
    public String[] extractPaths(final Context context, final Intent intent, final boolean allowMultiple) {
        // Stays an empty array when the intent carries neither ClipData nor a data Uri.
        String[] filePaths = {};
        final ClipData clipData = intent.getClipData();
        if (clipData != null) {
            filePaths = new String[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                final ClipData.Item item = clipData.getItemAt(i);
                final Uri uri = item.getUri();
                filePaths[i] = FilePathResolver.getPath(context, uri);
            }
        } else if (intent.getData() != null) {
            filePaths = new String[1];
            filePaths[0] = FilePathResolver.getPath(context, intent.getData());
        }
        return filePaths;
    }


    /**
     * Uploads the selected file as multipart. Success reloads the gallery from offset 0 so the new
     * photo appears; errors only close the progress dialog.
     */
    private void uploadImage() {

        if (!NetworkUtils.isNetworkAvailable(this)) {

            Dialogs.showNoInternetDialog(this);
            swipeRefresh.setRefreshing(false);
            return;
        }

        progressDialog.show();

        dataManager.post(ApiUrls.GALLERY_UPLOAD, buildUploadParams(), new ResponseCallback() {

            @Override
            public void onError(Throwable error, String message, int code) {

                progressDialog.dismiss();

            }

            @Override
            public void onSuccess(String response) {

                progressDialog.dismiss();

                offset = 0;

                loadImages();


            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_gallery);

        // empId defaults to the logged-in user's id before any request body is built.
        empId = getJobApp().getPreferences().getUserId();
        bindViews();
        setupList();
        setupListeners();

    }


    /**
     * Delete callback from the adapter, registered only for user type 2 in setupList. It deletes
     * the photo id on the server, then reloads from the first page; an error shows the server
     * message.
     */
    @Override
    public void onResult(int pos, String id) {

        if (!NetworkUtils.isNetworkAvailable(this)) {

            Dialogs.showNoInternetDialog(this);
            return;
        }

        progressDialog.setMessage("Loading...");

        progressDialog.show();

        dataManager.postJson(ApiUrls.GALLERY_DELETE, buildDeleteBody(id), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String message, int code) {

                progressDialog.dismiss();
                Dialogs.showMessage(EmpGalleryActivity.this,message);
            }

            @Override
            public void onSuccess(String response) {

                progressDialog.dismiss();

                offset=0;

                loadImages();

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both picker (200) and camera (201) results are compressed and checked to exist before
        // the confirm dialog and the crop are started.
        if (resultCode == RESULT_OK) {

            if (requestCode == 200) {

                selectedImagePaths = extractPaths(this, data, true);

                ImageResizer imageResizer = new ImageResizer(this);

                selectedImagePaths[0] = imageResizer.compressImage(selectedImagePaths[0]);

                File f = new File(selectedImagePaths[0]);

                if (f.exists()) {
                    confirmUpload();
                    startCrop(selectedImagePaths[0]);
                }

            }

            if (requestCode == 201) {

                // The camera wrote to the newest temp image file, so that file is taken as the
                // capture; null means nothing was found, and nothing happens.
                File file = TempImageFiles.getLatestImageFile(this);

                if (file != null) {

                    String imagePath = file.getAbsolutePath();
                    ImageResizer imageResizer = new ImageResizer(this);
                    imagePath = imageResizer.compressImage(imagePath);

                    selectedImagePaths = new String[1];
                    selectedImagePaths[0] = imagePath;
                    File f = new File(selectedImagePaths[0]);

                    if (f.exists()) {
                        confirmUpload();
                        startCrop(selectedImagePaths[0]);
                    }

                }

            }

        }

        // Checked outside the RESULT_OK block so that crop errors also reach handleCropResult.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }

    }
}

/*
 * Collects the first step of a job seeker's profile: a profile picture, an industry and a role.
 * Industry and role options come from the app defaults JSON in preferences, and the saved profile
 * JSON pre-fills the current choices. Each option list is shown as a single-choice tag layout that
 * is rebuilt on every keystroke in its search box. Picking a tag writes into the search box, so it
 * also re-runs the filter. The picture comes from the camera or the gallery once permissions are
 * granted, then is compressed and cropped in place. Next validates the choices and passes them to
 * step two as intent extras.
 */
package com.lorlavik.jobapp.activity.job_seeker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.SignInActivity;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.FilePathResolver;
import com.lorlavik.jobapp.utils.ImageResizer;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;
import com.lorlavik.jobapp.utils.TagView.FlowLayout;
import com.lorlavik.jobapp.utils.TagView.TagAdapter;
import com.lorlavik.jobapp.utils.TagView.TagFlowLayout;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JobSeekerProfileActivityStepOne extends BaseActivity {
    /**
     * Set to this in onCreate and used wherever the anonymous adapters and listeners need a
     * Context or Resources.
     */
    private Activity activity;
    private CircleImageView profilePic;
    private TextView clientRefView;
    private EditText industrySearch, roleSearch;
    private TextView industrySearchHint, roleSearchHint;
    private TagFlowLayout industryTagLayout, roleTagLayout;
    private Button nextButton;
    /**
     * Empty string means no industry is chosen, and validateInputs stops Next while it is empty.
     */
    private String selectedIndustry = "";
    private ScrollView mainScrollView;
    /**
     * Working file for the picture flow; it is overwritten by the picked path, then the compressed
     * path, then the cropped output path.
     */
    private String imagePath = "";
    private String selectedRole = "";
    /**
     * File name of the current picture. It is set only after a crop succeeds or from a saved
     * profile URL whose last segment contains a dot, and validateInputs needs it non-empty.
     */
    private String profileImageName;
    /**
     * Value sent to step two as JS_PROFILE_IMAGE; it is either a remote URL from the saved profile
     * or a local file path.
     */
    private String profileImagePath;
    /**
     * Names currently bound to the role tag adapter; filterRoles replaces it only when at least
     * one name matches.
     */
    private String[] roleNames;
    private String[] industryNames;
    private ArrayList<CityResponse.Role> roles;
    private ArrayList<CityResponse.Category> industries;
    private CityResponse cityResponse;

    /**
     * Reused buffers that each filter clears and refills, so their contents are valid only for the
     * latest query.
     */
    private ArrayList<String> filteredRoles = new ArrayList<>();
    private ArrayList<String> filteredIndustries = new ArrayList<>();

    /**
     * Assigned in onCreate after setListeners; requestPermissions reads the field only when
     * tapped, by which time it is set.
     */
    PermissionListener permissionListener;

    /**
     * Asks for camera, storage and location together. The image-source dialog opens once the
     * camera is granted, even if storage or location is refused; a refusal is not asked again
     * until the next tap.
     */
    private void requestPermissions() {
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setRationaleTitle(R.string.app_name)
                .setRationaleMessage("")
                .setDeniedTitle("Permission denied")
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    private void filterRoles(String filter) {
        // Matching is a case-insensitive prefix test in the default locale, so "sa" matches
        // "Sales" but not "Resales".
        filter = filter.toLowerCase(Locale.getDefault());
        filteredRoles.clear();
        // An empty query shows every role and brings back the hint; any text hides the hint.
        if (filter.length() == 0) {
            for (CityResponse.Role role : roles) {
                filteredRoles.add(role.getName());
            }
            roleSearchHint.setVisibility(View.VISIBLE);
        } else {
            for (CityResponse.Role role : roles) {
                if (role.getName().toLowerCase(Locale.getDefault())
                        .startsWith(filter)) {
                    filteredRoles.add(role.getName());
                }
            }
            roleSearchHint.setVisibility(View.GONE);
        }
        // When nothing matches, roleNames keeps the names from the previous query and those tags
        // are rebuilt again.
        if (filteredRoles.size() > 0) {
            Object[] strArr = filteredRoles.toArray();
            roleNames = Arrays.copyOf(strArr, strArr.length, String[].class);
        }
        setRoleTags();
    }

    /**
     * Called for every crop request code, including cancellation and error. Only a successful crop
     * whose output file exists sets profileImageName, which is what unlocks Next.
     */
    private void handleCropResult(int resultCode, @Nullable Intent result) {
        if (resultCode == RESULT_OK) {
            if (result != null) {
                Uri uri = Crop.getOutput(result);
                imagePath = uri.getPath();
                File file = new File(imagePath);
                if (file.exists()) {
                    profileImageName = file.getName();
                    // Loads the cropped file straight into the round avatar, with the capture icon
                    // shown until it loads.
                    RequestCreator creator = Picasso.get().load(file);
                    creator.placeholder(R.mipmap.ic_capture_pic);
                    creator.into(profilePic);
                    profileImagePath = imagePath;
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void openCamera() {
        // The photo path is not kept. The camera result branch finds the file again through
        // TempImageFiles.getLatestImageFile.
        File file = TempImageFiles.createImageFile(this);
        String mCurrentPhotoPath = file.getAbsolutePath();
        Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Below Android N a plain file Uri is passed. From N on, the file is shared through the
        // FileProvider registered under the package name plus ".provider".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoPath)));
        else {
            File newfile = new File(mCurrentPhotoPath);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newfile);
            pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }
        pictureActionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 201 is matched in onActivityResult as the camera result.
        startActivityForResult(pictureActionIntent, 201);
    }

    /**
     * function to open gallery
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Several images may be picked; getFilePathFromIntent keeps only the path of the last clip
        // item.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 200 is matched in onActivityResult as the gallery result.
        startActivityForResult(Intent.createChooser(intent, "Choose Image"), 200);
    }

    /**
     * Builds a list dialog in which row 0 gets the camera icon and every other row gets the photo
     * icon, each padded by 15dp. Taps go to onClickListener with the row index.
     */
    private static void showChoiceDialog(Context context, String[] choices, String title, DialogInterface.OnClickListener onClickListener) {

        ArrayAdapter<String> valAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, choices) {
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setText(getItem(position));
                textView.setTextSize(16);

                // Row 0 must be the camera choice so that its icon matches the action picked in
                // showImageSourceDialog.
                if (position == 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
                    textView.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo, 0, 0, 0);
                    textView.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));
                }
                return view;
            }
        };
        AlertDialog.Builder builder = Dialogs.createDialogBuilder(context);
        builder.setTitle(title);
        builder.setAdapter(valAdapter, onClickListener);
        builder.create().show();
    }

    private void showImageSourceDialog() {
        showChoiceDialog(this, new String[]{"Take Picture", "Choose Image"}, "Job App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 is "Take Picture"; any other index opens the gallery.
                if (item == 0)
                    openCamera();
                else
                    openGallery();
            }
        });
    }

    private void loadProfile() {
        // The registration response saved in preferences is the source of the profile. If it
        // cannot be parsed or has no data, the user is sent to sign-in and this screen closes.
        ProfileResponse response = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
        if (response == null || response.getData() == null) {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }

        if (!StringUtils.isEmpty(response.getData().getProfileImage())) {
            RequestCreator creator = Picasso.get().load(response.getData().getProfileImage());
            creator.placeholder(R.mipmap.ic_capture_pic);
            creator.into(profilePic);
        }

        // The name is taken from the last URL segment only when it has an extension. For example,
        // ".../img/abc.jpg" gives "abc.jpg", while ".../img/abc" leaves it empty, so a new picture
        // must be uploaded.
        profileImageName = "";
        if (!StringUtils.isEmpty(response.getData().getProfileImage())) {
            profileImagePath = response.getData().getProfileImage();
            String imgName = profileImagePath.substring(profileImagePath.lastIndexOf('/') + 1);
            if (imgName.contains(".")) profileImageName = imgName;
        }

        selectedIndustry = StringUtils.nullToEmpty(response.getData().getIndustry());
        // loadProfile runs from loadOptions before setListeners attaches the text watchers, so
        // this setText does not run the filter and the full list stays.
        industrySearch.setText(selectedIndustry);
        if (industrySearch.getText() != null && !industrySearch.getText().toString().equalsIgnoreCase(""))
            industrySearchHint.setVisibility(View.GONE);
        // Rebuilding the tags lets getView highlight the tag equal to the saved industry.
        setIndustryTags();

        selectedRole = StringUtils.nullToEmpty(response.getData().getRole());
        // Unlike industry, the role tags are not rebuilt here; loadOptions calls setRoleTags right
        // after this method returns.
        roleSearch.setText(selectedRole);
        if (roleSearch.getText() != null && !roleSearch.getText().toString().equalsIgnoreCase(""))
            roleSearchHint.setVisibility(View.GONE);

    }

    private void loadOptions() {
        // Reads the cached app defaults JSON, whose categories and roles become the industry and
        // role options.
        cityResponse = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);

        industries = new ArrayList<>();
        industries.addAll(cityResponse.getCategories());
        ArrayList<String> industryNameList = new ArrayList<>();
        for (CityResponse.Category category : industries) {
            industryNameList.add(category.getName());
        }
        // The full option lists fall back to the bundled string arrays when the defaults hold no
        // names. The industries and roles lists stay empty, so a later filter does not replace the
        // fallback names.
        if (industryNameList.size() > 0) {
            Object[] strArr = industryNameList.toArray();
            industryNames = Arrays.copyOf(strArr, strArr.length, String[].class);
        } else {
            industryNames = activity.getResources().getStringArray(R.array.industry_types_array);
        }

        roles = new ArrayList<>();
        roles.addAll(cityResponse.getRoles());
        ArrayList<String> roleNameList = new ArrayList<>();
        for (CityResponse.Role role : roles) {
            roleNameList.add(role.getName());
        }
        if (roleNameList.size() > 0) {
            Object[] strArr = roleNameList.toArray();
            roleNames = Arrays.copyOf(strArr, strArr.length, String[].class);
        } else {
            roleNames = activity.getResources().getStringArray(R.array.role_types_array);
        }
        // Order matters: the industry tags are built, loadProfile fills the saved choices and
        // rebuilds the industry tags, and then the role tags are built against the saved role
        // text.
        setIndustryTags();
        loadProfile();
        setRoleTags();
    }

    private void setListeners() {
        // The avatar and the client reference text both start the same permission check that leads
        // to the image-source dialog.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });
        clientRefView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the picture and the industry are required; the role may be passed on as an
                // empty string.
                if (validateInputs()) {
                    Intent intent = new Intent(activity, JobSeekerProfileActivityStepTwo.class);
                    intent.putExtra("JS_PROFILE_IMAGE", profileImagePath);
                    intent.putExtra("JS_INDUSTRY", selectedIndustry);
                    intent.putExtra("JS_ROLE", selectedRole);
                    startActivity(intent);
                }
            }
        });

        // This watcher also fires when a tag is picked, because onSelected and onUnselected set
        // this box's text.
        industrySearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                // filterIndustries shows the hint again when the text is empty, so hiding it here
                // lasts only while there is text.
                industrySearchHint.setVisibility(View.GONE);
                filterIndustries(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        });
        roleSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Posting runs the scroll after the tag layout has been rebuilt and laid out, so
                // the view reaches the true bottom; focus then returns to the role box.
                mainScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollView.fullScroll(View.FOCUS_DOWN);
                        roleSearch.requestFocus();
                    }
                });

                roleSearchHint.setVisibility(View.GONE);
                filterRoles(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        });
    }

    private void startCrop(String file) {
        // Source and output are the same file, so the crop overwrites the compressed image in
        // place. The result comes back under Crop.REQUEST_CROP.
        Crop.of(Uri.fromFile(new File(file)), Uri.fromFile(new File(file))).start(this);
    }

    private boolean validateInputs() {
        // A picture counts as uploaded only when profileImageName is non-empty. A path alone, set
        // before cropping, is not enough.
        if (StringUtils.isEmpty(profileImageName)) {
            Toast.makeText(this, "Please Upload Profile Image", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(selectedIndustry)) {
            Toast.makeText(this, "Select Industry", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void filterIndustries(String charText) {
        // Works like filterRoles: a case-insensitive prefix match, and the full list with the hint
        // shown on empty text.
        charText = charText.toLowerCase(Locale.getDefault());
        filteredIndustries.clear();
        if (charText.length() == 0) {
            for (CityResponse.Category category : industries) {
                filteredIndustries.add(category.getName());
            }
            industrySearchHint.setVisibility(View.VISIBLE);

        } else {
            for (CityResponse.Category category : industries) {
                if (category.getName().toLowerCase(Locale.getDefault())
                        .startsWith(charText)) {
                    filteredIndustries.add(category.getName());
                }
            }

            industrySearchHint.setVisibility(View.GONE);
        }

        // When nothing matches, industryNames keeps the names from the last query that matched.
        if (filteredIndustries.size() > 0) {
            Object[] strArr = filteredIndustries.toArray();
            industryNames = Arrays.copyOf(strArr, strArr.length, String[].class);

        }
        setIndustryTags();
    }

    /**
     * function to get path of the selected image from intent
     *
     * @param context  Context Object
     * @param data     Intent Object
     * @param multiple to check multiple files
     * @return path of selected image
     */
    public String getFilePathFromIntent(Context context, Intent data, boolean multiple) {
        // With ClipData, each item is resolved but each one overwrites the last, so the returned
        // path is that of the last item. Without ClipData, the single data Uri is used. With
        // neither, the result is "".
        ClipData clipData = data.getClipData();
        String path = "";
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                path = FilePathResolver.getPath(context, uri);
            }
        } else if (data.getData() != null) {
            path = FilePathResolver.getPath(context, data.getData());
        }
        return path;
    }

    /*generating tags for the all roles*/
    public void setRoleTags() {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        roleTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The adapter is rebuilt from roleNames each time; getView compares each name with the
        // search text to decide which tag is drawn as selected.
        roleTagLayout.setAdapter(new TagAdapter<String>(roleNames) {
            @Override
            public void onSelected(int position, View view) {
                TextView selectedView = (TextView) view;
                selectedView.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                selectedView.setTextColor(activity.getResources().getColor(R.color.white));
                // Setting the box text fires the role watcher, which filters the tags down to
                // names starting with this role.
                selectedRole = selectedView.getText().toString();
                roleSearch.setText(selectedRole);
            }

            @Override
            public void onUnselected(int position, View view) {
                TextView unSelectedView = (TextView) view;
                unSelectedView.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                unSelectedView.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                // Clearing the box fires the watcher with empty text, which brings back the full
                // role list and the hint.
                selectedRole = "";
                roleSearch.setText(selectedRole);
            }

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_tags, roleTagLayout, false);
                tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);

                // Trimmed, case-insensitive equality, so the tag matching the typed or saved text
                // is drawn as selected even when the case differs.
                if (roleSearch.getText().toString().trim().equalsIgnoreCase(s.trim())) {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                    tv.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                    tv.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                }
                tv.setText(s);
                return tv;
            }
        });

        // Single selection, so choosing a tag deselects the previous one and selectedRole always
        // holds at most one name.
        roleTagLayout.setMaxSelectCount(1);

    }

    /*generating tags for the all industries*/
    public void setIndustryTags() {
        final LayoutInflater inflater = LayoutInflater.from(activity);

        industryTagLayout.setAdapter(new TagAdapter<String>(industryNames) {
            @Override
            public void onSelected(int position, View view) {
                TextView selectedView = (TextView) view;
                selectedView.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                selectedView.setTextColor(activity.getResources().getColor(R.color.white));
                // As with roles, this text change fires the industry watcher, which re-filters and
                // rebuilds these tags.
                selectedIndustry = selectedView.getText().toString();
                industrySearch.setText(selectedIndustry);
            }

            @Override
            public void onUnselected(int position, View view) {
                TextView unSelectedView = (TextView) view;
                unSelectedView.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                unSelectedView.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                // Deselecting clears the industry, which makes validateInputs block Next until
                // another one is chosen.
                selectedIndustry = "";
                industrySearch.setText(selectedIndustry);
            }

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_tags, industryTagLayout, false);
                tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);

                if (industrySearch.getText().toString().trim().equalsIgnoreCase(s.trim())) {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                    tv.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                    tv.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                }
                tv.setText(s);
                return tv;
            }
        });

        // One industry at most, matching the single selectedIndustry string.
        industryTagLayout.setMaxSelectCount(1);
    }

    public void setupStepBar() {
        LinearLayout mLLStepBar = findViewById(R.id.ll_steps_view_bar);
        TextView mTvStepHeading = mLLStepBar.findViewById(R.id.step_heading_tv);
        TextView mTvSkip = mLLStepBar.findViewById(R.id.tv_skip);
        mTvStepHeading.setText(getResources().getString(R.string.step1));

        View vStepOne, vStepTwo, vStepThree;
        vStepOne = mLLStepBar.findViewById(R.id.v_step_one);
        vStepTwo = mLLStepBar.findViewById(R.id.v_step_two);
        vStepThree = mLLStepBar.findViewById(R.id.v_step_three);

        // Marks step one of three as done and the other two as still to do.
        vStepOne.setBackgroundResource(R.drawable.view_bg_done_left);
        vStepTwo.setBackgroundResource(R.drawable.view_bg_todo_center);
        vStepThree.setBackgroundResource(R.drawable.view_bg_todo_right);
        // INVISIBLE rather than GONE keeps the skip text's space in the bar.
        mTvSkip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery and camera branches run only on RESULT_OK. A cancelled pick or photo leaves
        // the current picture unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                try {
                    // The picked image is resolved to a file path and then compressed. Any failure
                    // in these steps is printed and the pick is dropped.
                    imagePath = getFilePathFromIntent(this, data, true);
                    // compressing the selected image
                    ImageResizer resizer = new ImageResizer(JobSeekerProfileActivityStepOne.this);
                    imagePath = resizer.compressImage(imagePath);

                    if (new File(imagePath).exists()) {
                        startCrop(imagePath);

                        // profileImagePath points at the compressed file before cropping finishes,
                        // but profileImageName changes only once the crop succeeds.
                        profileImagePath = imagePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 201) {
                // requestCode == 201 means for camera
                String path;
                // getting latest image file
                File result = TempImageFiles.getLatestImageFile(this);

                if (result != null) {
                    // getting path of the latest file
                    path = result.getAbsolutePath();
                    ImageResizer resizer = new ImageResizer(JobSeekerProfileActivityStepOne.this);
                    imagePath = resizer.compressImage(path);

                    if (new File(imagePath).exists()) {
                        startCrop(imagePath);
                        profileImagePath = imagePath;
                    }
                }
            }
        }
        // Checked apart from the RESULT_OK test so that crop errors and cancellations also reach
        // handleCropResult.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_seeker_reg_one);
        activity = this;
        nextButton = findViewById(R.id.next_btn);
        profilePic = findViewById(R.id.j_s_profile_pic);
        clientRefView = findViewById(R.id.tv_client_ref);
        industrySearch = findViewById(R.id.edt_search_industry);
        industrySearchHint = findViewById(R.id.tv_search_hint);
        roleSearch = findViewById(R.id.edt_search_role);
        roleSearchHint = findViewById(R.id.tv_search_role_hint);
        industryTagLayout = findViewById(R.id.id_flowlayout);
        roleTagLayout = findViewById(R.id.id_flowlayout_role);
        mainScrollView = findViewById(R.id.ScrollViewMain);
        // setupStepBar and loadOptions run before setListeners, so the text set while loading does
        // not trigger the search watchers.
        setupStepBar();
        loadOptions();
        setListeners();
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // Location plays no part in the picture and recent Android refuses storage write
                // for good, so only a refused camera keeps the image dialog shut.
                if (!deniedPermissions.contains(Manifest.permission.CAMERA)) {
                    showImageSourceDialog();
                }
            }

            @Override
            public void onPermissionGranted() {
                // With every permission granted, the image-source dialog opens directly.
                showImageSourceDialog();
            }
        };

    }
}

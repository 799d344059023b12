/*
 * Collects two values, a company image (URL or file path) and an industry name, kept in the fields
 * profileImage and industry, and moves to the next step only after both pass the
 * StringUtils.isEmpty checks. onCreate builds the industry list from the cached config JSON and
 * prefills both values from the cached registration JSON. It then wires a text watcher and
 * showIndustries so that the search box and the tag list drive each other. Getting a photo takes
 * two trips through onActivityResult. The first is the camera (201) or gallery (200) reply, which
 * is compressed and sent to the crop screen; the second is the crop reply, which sets
 * profileImage.
 */
package com.lorlavik.jobapp.activity.employer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.FilePathResolver;
import com.lorlavik.jobapp.utils.ImageResizer;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;
import com.lorlavik.jobapp.utils.TagView.FlowLayout;
import com.lorlavik.jobapp.utils.TagView.TagAdapter;
import com.lorlavik.jobapp.utils.TagView.TagFlowLayout;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * First employer registration step: the company photo (camera or gallery, then ImageResizer and the
 * crop screen) and the industry, from the config's list with a prefix search, as the job seeker's
 * step one takes them and in its layout (without the role). Next hands EMP_PROFILE_IMAGE and
 * EMP_INDUSTRY to EmployerProfileActivityTwo.
 */
public class EmployerProfileActivityOne extends BaseActivity {

    private CircleImageView profilePic;
    private EditText industrySearch;
    private TextView industryHint;
    private TagFlowLayout industryTags;
    /**
     * Every industry name from the config, in config order. Filtering never changes this list; it
     * only chooses which subset is handed to showIndustries.
     */
    private final List<String> industries = new ArrayList<>();
    /**
     * industry changes only through tag selection, tag deselection or the stored registration,
     * never through typing, so search text that matches no tag does not satisfy Next. profileImage
     * starts as the stored logo value and becomes a local file path after a successful crop.
     * imagePath holds the compressed file between the pick and the crop.
     */
    private String industry = "", profileImage = "", imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The job seeker's step-one layout is reused, so the role search, its hint and its tag
        // list are hidden with GONE, which also removes the space they take.
        setContentView(R.layout.activity_job_seeker_reg_one);
        profilePic = findViewById(R.id.j_s_profile_pic);
        industrySearch = findViewById(R.id.edt_search_industry);
        industryHint = findViewById(R.id.tv_search_hint);
        industryTags = findViewById(R.id.id_flowlayout);
        findViewById(R.id.edt_search_role).setVisibility(View.GONE);
        findViewById(R.id.tv_search_role_hint).setVisibility(View.GONE);
        findViewById(R.id.id_flowlayout_role).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_client_ref)).setText("Upload Company Logo");
        industryHint.setText("Type or pick your company's industry");
        LinearLayout bar = findViewById(R.id.ll_steps_view_bar);
        ((TextView) bar.findViewById(R.id.step_heading_tv)).setText(getResources().getString(R.string.step1));
        bar.findViewById(R.id.v_step_one).setBackgroundResource(R.drawable.view_bg_done_left);
        bar.findViewById(R.id.v_step_two).setBackgroundResource(R.drawable.view_bg_todo_center);
        bar.findViewById(R.id.v_step_three).setBackgroundResource(R.drawable.view_bg_todo_right);
        // INVISIBLE rather than GONE keeps the skip label's space, so the step bar does not shift.
        bar.findViewById(R.id.tv_skip).setVisibility(View.INVISIBLE);

        // The config is cached as a JSON string and parsed again here. It must include its data
        // object, because getCategories reads through it.
        CityResponse config = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        for (CityResponse.Category category : config.getCategories()) {
            industries.add(category.getName());
        }
        // Prefills from a registration saved earlier, so coming back to this step shows the
        // earlier logo and industry. A missing record or missing employer details leaves both
        // values empty.
        EmployerAuthResponse stored = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);
        if (stored != null && stored.getEmployerDetails() != null) {
            profileImage = StringUtils.nullToEmpty(stored.getEmployerDetails().getCompanyLogo());
            industry = StringUtils.nullToEmpty(stored.getEmployerDetails().getIndustry());
            if (!profileImage.isEmpty()) {
                Picasso.get().load(profileImage).placeholder(R.mipmap.ic_capture_pic).into(profilePic);
            }
        }
        // This runs before the watcher is attached, so the prefill does not trigger filtering. The
        // first showIndustries call then shows the full list, with the stored industry highlighted
        // by getView.
        industrySearch.setText(industry);
        if (!industry.isEmpty()) {
            industryHint.setVisibility(View.GONE);
        }
        showIndustries(industries);
        industrySearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Prefix match, case-insensitive in the device locale. With Retail, IT Services
                // and Insurance, typing "i" keeps IT Services and Insurance, and "it" keeps only
                // IT Services. Typing "zz" matches nothing, so the full list comes back instead of
                // an empty one. An empty box matches every name and shows the hint again.
                String prefix = s.toString().toLowerCase(Locale.getDefault());
                List<String> found = new ArrayList<>();
                for (String name : industries) {
                    if (name.toLowerCase(Locale.getDefault()).startsWith(prefix)) {
                        found.add(name);
                    }
                }
                industryHint.setVisibility(prefix.isEmpty() ? View.VISIBLE : View.GONE);
                showIndustries(found.isEmpty() ? industries : found);
            }
        });

        // The source dialog opens only when TedPermission reports both camera and storage
        // permission granted. On denial this listener does nothing; TedPermission shows the denied
        // title and message set below.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                showImageSourceDialog();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        };
        View.OnClickListener pickPhoto = v -> TedPermission.create()
                .setPermissionListener(permissionListener)
                .setDeniedTitle("Permission denied")
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
        // The image and its label start the same permission check.
        profilePic.setOnClickListener(pickPhoto);
        findViewById(R.id.tv_client_ref).setOnClickListener(pickPhoto);

        findViewById(R.id.next_btn).setOnClickListener(v -> {
            // The image is checked first, so when both values are missing only the image toast
            // appears.
            if (StringUtils.isEmpty(profileImage)) {
                Toast.makeText(this, "Please Upload Profile Image", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEmpty(industry)) {
                Toast.makeText(this, "Select Industry", Toast.LENGTH_SHORT).show();
            } else {
                // profileImage may still be the stored value or may be a freshly cropped local
                // path; the next step receives whichever it holds.
                startActivity(new Intent(this, EmployerProfileActivityTwo.class)
                        .putExtra("EMP_PROFILE_IMAGE", profileImage).putExtra("EMP_INDUSTRY", industry));
            }
        });
    }

    /** Single-select industry tags; the one equal to the search text is shown selected. */
    private void showIndustries(List<String> names) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new adapter is built on every call, so all tag views are inflated again and the
        // highlight is worked out again from the current search text.
        industryTags.setAdapter(new TagAdapter<String>(names.toArray(new String[0])) {
            @Override
            public void onSelected(int position, View view) {
                // Selecting a tag writes its text into the search box. That fires the watcher,
                // which rebuilds the list filtered to names starting with the choice, so the
                // chosen tag stays visible and highlighted.
                industry = ((TextView) view).getText().toString();
                industrySearch.setText(industry);
            }

            @Override
            public void onUnselected(int position, View view) {
                // Deselecting clears both values. The empty text makes the watcher show the full
                // list and the hint.
                industry = "";
                industrySearch.setText(industry);
            }

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_tags, industryTags, false);
                // The highlight comes from comparing the search text with the tag, both trimmed
                // and case-insensitive, not from the layout's own selection state. For example,
                // the text "retail " highlights the tag "Retail".
                boolean selected = industrySearch.getText().toString().trim().equalsIgnoreCase(s.trim());
                tv.setBackgroundResource(selected ? R.drawable.roundcorner_tags_bg2 : R.drawable.roundcorner_tags_bg);
                tv.setTextColor(getResources().getColor(selected ? R.color.white : R.color.secondary_text));
                tv.setText(s);
                return tv;
            }
        });
        // Allows one selected tag at a time, matching the single name that industry holds.
        industryTags.setMaxSelectCount(1);
    }

    private void showImageSourceDialog() {
        AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
        builder.setTitle("Job App");
        builder.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item,
                new String[]{"Take Picture", "Choose Image"}), (dialog, item) -> {
            if (item == 0) {
                // The temp file exists before the camera starts, so the camera app has somewhere
                // to write the picture.
                File file = TempImageFiles.createImageFile(this);
                // FileProvider gives the camera app a content URI for the temp file. The
                // authority, package name plus ".provider", must match the provider the app
                // declares.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                // 201 marks the camera and 200 the gallery; onActivityResult tells the two apart
                // only by these codes.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), 201);
            } else {
                // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream,
                // which FilePathResolver then turns into a path.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "Choose Image"), 200);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (requestCode == 200 || requestCode == 201)) {
            // The camera's reply intent is not read; the picture is found again through
            // TempImageFiles. For the gallery, the content URI is resolved to a file path. A
            // missing URI or an unresolved path ends the flow without any message.
            File taken = requestCode == 201 ? TempImageFiles.getLatestImageFile(this) : null;
            String path = requestCode == 201 ? (taken == null ? null : taken.getAbsolutePath())
                    : data == null || data.getData() == null ? null : FilePathResolver.getPath(this, data.getData());
            if (path != null) {
                // The crop source and destination are the same file, so the cropped result
                // overwrites the compressed copy.
                imagePath = new ImageResizer(this).compressImage(path);
                if (new File(imagePath).exists()) {
                    Crop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath))).start(this);
                }
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            // Only a successful crop changes profileImage, so cancelling the crop keeps the
            // earlier image.
            File cropped = new File(Crop.getOutput(data).getPath());
            if (cropped.exists()) {
                profileImage = cropped.getPath();
                Picasso.get().load(cropped).placeholder(R.mipmap.ic_capture_pic).into(profilePic);
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
            // The crop library reports failure with its own result code and carries the error in
            // the reply intent.
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

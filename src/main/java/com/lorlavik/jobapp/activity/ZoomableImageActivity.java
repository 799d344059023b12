/*
 * Shows one image from the "URL" extra in a pan-and-zoom view. Picasso loads the bitmap into a
 * Target, which hands it to the SubsamplingScaleImageView. The progress bar stays visible until
 * that load succeeds or fails.
 */
package com.lorlavik.jobapp.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class ZoomableImageActivity extends BaseActivity {

    private String imageUrl;
    private SubsamplingScaleImageView imageView;
    private ProgressBar progressBar;
    /**
     * Held here because Picasso keeps only a weak reference to a Target.
     */
    private Target imageTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        imageUrl =  getIntent().getStringExtra("URL");
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        RequestCreator creator = Picasso.get().load(imageUrl);
        creator.placeholder(R.drawable.icons_profile);
        imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImage(ImageSource.bitmap(bitmap));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On failure only the spinner is removed, and the image view stays empty.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

        };
        creator.into(imageTarget);
    }

}

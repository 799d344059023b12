/*
 * Shows a swipeable full-screen gallery of the image URLs held by JobIdStore. It opens on the page
 * whose index comes from the launching intent's "position" extra, so the index must fit that same
 * list.
 */
package com.lorlavik.jobapp.image_slide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.image_slide.adapter.FullScreenImageAdapter;
import com.lorlavik.jobapp.image_slide.helper.JobIdStore;

public class FullScreenViewActivity extends Activity{
    private ViewPager viewPager;
    private FullScreenImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        viewPager = findViewById(R.id.pager);

        Intent i = getIntent();
        // With no "position" extra, the gallery opens on the first page (index 0).
        int position = i.getIntExtra("position", 0);


        // The adapter gets the list that JobIdStore.getItems() returns at this moment, and the
        // page count comes from that list.
        imageAdapter = new FullScreenImageAdapter(FullScreenViewActivity.this, JobIdStore.getItems());

        viewPager.setAdapter(imageAdapter);

        // displaying selected image first
        viewPager.setCurrentItem(position);
    }
}

/*
 * Supplies ViewPager pages, one for each URL in the list. Each page is inflated from the
 * full-screen image layout, and Picasso fills its TouchImageView from the URL at that index. The
 * page's close button finishes the hosting activity. The inflated page view is also the key object
 * ViewPager keeps, so isViewFromObject and destroyItem compare and remove that same view.
 */
package com.lorlavik.jobapp.image_slide.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.image_slide.helper.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> imageUrls;
    private LayoutInflater inflater;

    // constructor
    public FullScreenImageAdapter(Activity activity,
                                  ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imageUrls=imagePaths;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list gives a pager with no pages.
        return this.imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast means the root of layout_fullscreen_image must be a RelativeLayout, or every
        // comparison throws ClassCastException.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imgDisplay;
        ImageView btnClose;

        // The inflater is fetched again for each page and kept in the field.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the pager by hand below. Inflating it
        // already attached and then adding it again would throw IllegalStateException.
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);

        imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        btnClose = viewLayout.findViewById(R.id.btnClose);

        // Picasso loads asynchronously, so the page is shown at once and the image appears when
        // the download finishes.
        Picasso.get().
                load(imageUrls.get(position))
                .into(imgDisplay);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing finishes the whole activity, not only the current page.
                activity.finish();
            }
        });

        ((ViewPager) container).addView(viewLayout);

        // This view is the key object that ViewPager later passes back to isViewFromObject and
        // destroyItem.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}

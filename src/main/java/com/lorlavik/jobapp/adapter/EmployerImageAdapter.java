/*
 * Shows an employer's photos in a RecyclerView. A tap copies every photo path into the shared
 * JobIdStore list and opens FullScreenViewActivity at the tapped index. A long press goes through
 * ImageLongClickListener and DeleteConfirmListener, which read this adapter's package-private
 * context, images and listener fields. Together they ask for confirmation and then report the
 * photo to the ResultListener.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.callback.ResultListener;
import com.lorlavik.jobapp.image_slide.FullScreenViewActivity;
import com.lorlavik.jobapp.image_slide.helper.JobIdStore;
import com.lorlavik.jobapp.model.PhotoListResponse.Photo;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class EmployerImageAdapter extends RecyclerView.Adapter<EmployerImageAdapter.ImageViewHolder> {

    Context context;
    ArrayList<Photo> images;
    ResultListener listener;

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_employer_view);
        }
    }

    public EmployerImageAdapter(Context context, ArrayList<Photo> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * The store is cleared and refilled in list order, so the index sent as "position" points at
     * the same photo in the viewer. For example, with three photos, tapping the second fills three
     * paths and sends 1.
     */
    private void openFullScreen(int position) {
        JobIdStore.getItems().clear();
        for (Photo p : images) {
            JobIdStore.getItems().add(p.getImage());
        }
        Intent i = new Intent(context, FullScreenViewActivity.class);
        i.putExtra("position", position);
        context.startActivity(i);
    }

    public void setListener(final ResultListener listener) {
        this.listener = listener;
    }

    public void setImages(ArrayList<Photo> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {

        String path = images.get(position).getImage();
        if (!StringUtils.isEmpty(path)) {
            RequestCreator creator = Picasso.get().load(path);
            creator.placeholder(R.drawable.icons_profile);
            creator.into(holder.imageView);
        } else {
            // Cancelling any pending load for this recycled view stops an earlier photo from
            // replacing the placeholder after it is set.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.icons_profile);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullScreen(position);
            }
        });

        // A new listener is made on each bind, so it captures this row's position for the delete
        // dialog.
        holder.imageView.setOnLongClickListener(new ImageLongClickListener(this, position));
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.employer_image_list_item, viewGroup, false);
        return new ImageViewHolder(v);
    }
}

/*
 * Renders reviews with the reviewer's picture, star rating, name, text, date and an optional
 * designation, filling each row from reviews.get(position). Rows take no clicks. setReviews swaps
 * the list and redraws all rows.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.ReviewResponse;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    private ArrayList<ReviewResponse.ReviewData> reviews;

    public ReviewAdapter(Context context, ArrayList<ReviewResponse.ReviewData> reviews) {
        this.reviews = reviews;
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_list_item, parent, false);
        return new ReviewViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        // Without an image URL, the profile icon is set directly, which also clears a picture left
        // over from a recycled row.
        if (!StringUtils.isEmpty(reviews.get(position).getProfileImage())) {
            RequestCreator cr = Picasso.get().load(reviews.get(position).getProfileImage());
            cr.placeholder(R.drawable.icons_profile);
            cr.into(holder.profileImage);
        } else {
            holder.profileImage.setImageResource(R.drawable.icons_profile);
        }
        // An empty rating shows zero stars. Otherwise the text is parsed as a float, so "4.5"
        // gives four and a half stars, and non-numeric text throws NumberFormatException.
        holder.ratingBar.setRating(StringUtils.isEmpty(reviews.get(position).getRating()) ? 0 : Float.parseFloat(reviews.get(position).getRating()));
        holder.name.setText(reviews.get(position).getName());
        holder.description.setText(reviews.get(position).getDescription());
        // The date is parsed as "yyyy-MM-dd" with no time part, unlike the other lists, and shown
        // as dd/MM/yyyy.
        holder.date.setText(DateUtils.formatDate(reviews.get(position).getDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
        // A review without a designation clears the text a recycled row may still show.
        if (!StringUtils.isEmpty(reviews.get(position).designation)) {
            holder.designation.setText(reviews.get(position).designation + "");
        } else {
            holder.designation.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * Looks each item view up once, so binding only sets values.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        TextView description;
        TextView name;
        TextView designation;
        AppCompatRatingBar ratingBar;
        TextView date;

        public ReviewViewHolder(View v) {
            super(v);
            profileImage = v.findViewById(R.id.img_profile);
            name = v.findViewById(R.id.txt_name);
            description = v.findViewById(R.id.txt_description);
            ratingBar = v.findViewById(R.id.rating);
            date = v.findViewById(R.id.txt_date_time);
            designation = v.findViewById(R.id.txt_des);
        }
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setReviews(ArrayList<ReviewResponse.ReviewData> reviews) {
        this.reviews = reviews;
        notifyDataSetChanged();
    }
}

/*
 * Lists employers in a RecyclerView, one row per Employer. onBindViewHolder fills in the name with
 * city, industry, category, location, view and review counts, and the logo. It also makes a row
 * tap open EmployerDetailActivity with the whole Employer object. setEmployers swaps the list and
 * rebinds every row, and the adapter reads whichever list it last received.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.EmployerDetailActivity;
import com.lorlavik.jobapp.model.EmployerListResponse.Employer;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class EmployerListAdapter extends RecyclerView.Adapter<EmployerListAdapter.EmployerViewHolder> {

    private ArrayList<Employer> employers;
    private Context context;

    public class EmployerViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView industryView;
        TextView categoryView;
        TextView locationView;
        TextView reviewsView;
        TextView openingsView;
        TextView membersView;

        public CircleImageView logoView;

        EmployerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_title);
            industryView = itemView.findViewById(R.id.txt_industry);
            categoryView = itemView.findViewById(R.id.txt_category);
            locationView = itemView.findViewById(R.id.txt_location);
            reviewsView = itemView.findViewById(R.id.txt_reviews);
            openingsView = itemView.findViewById(R.id.txt_openings);
            membersView = itemView.findViewById(R.id.txt_members);
            logoView = itemView.findViewById(R.id.img_employer);

        }
    }

    public EmployerListAdapter(Context context, ArrayList<Employer> employers) {
        this.context = context;
        this.employers = employers;
    }

    @Override
    public int getItemCount() {
        return employers.size();
    }

    @Override
    public void onBindViewHolder(EmployerViewHolder holder, final int position) {
        // bind on click
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Employer goes under "DETAILS" as a Serializable. The cast throws
                // ClassCastException at tap time if Employer does not implement that interface.
                Intent intent = new Intent(context, EmployerDetailActivity.class);
                intent.putExtra("DETAILS",
                        (Serializable) employers.get(position));
                context.startActivity(intent);

            }
        });

        // bind data to view
        holder.nameView.setText(employers.get(position).getCompanyName() + ", " + employers.get(position).getCompanyCity());

        // Views and reviews fall back to "-" when their string is empty. Both branches set the
        // text, so a recycled row never keeps another employer's count.
        if (!StringUtils.isEmpty(employers.get(position).totalViews)) {
            holder.membersView.setText(employers.get(position).totalViews);
        } else {
            holder.membersView.setText("-");
        }

        if (!StringUtils.isEmpty(employers.get(position).totalReviews)) {
            holder.reviewsView.setText(employers.get(position).totalReviews);
        } else {
            holder.reviewsView.setText("-");
        }
        // Openings always show "-"; no employer field feeds this view.
        holder.openingsView.setText("-");
        holder.industryView.setText(employers.get(position).getIndustry());
        holder.categoryView.setText(employers.get(position).getCategory());
        holder.locationView.setText(employers.get(position).getCompanyCity());

        // Rows without a logo get the profile icon directly. Otherwise Picasso loads the logo,
        // using the same icon as placeholder.
        if (StringUtils.isEmpty(employers.get(position).getCompanyLogo())) {
            holder.logoView.setImageResource(R.drawable.icons_profile);
        } else {
            RequestCreator creator = Picasso
                    .get().load(employers.get(position).getCompanyLogo());

            creator.placeholder(R.drawable.icons_profile);

            // The logo is scaled to 175 by 175 pixels before it is set, whatever the source size.
            creator.resize(175, 175);

            creator.into(holder.logoView);
        }
    }

    @Override
    public EmployerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.employeer_list_item, viewGroup, false);
        return new EmployerViewHolder(v);
    }

    /**
     * Replaces the list reference and redraws all rows from it.
     */
    public void setEmployers(ArrayList<Employer> data) {
        employers = data;
        notifyDataSetChanged();
    }
}

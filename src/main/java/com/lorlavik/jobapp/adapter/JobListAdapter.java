/*
 * Shows job listings as cards. onBindViewHolder fills the title, industry, role, location,
 * experience range, salary range and employer logo from jobs.get(position). A tap starts
 * JobDetailsActivity with the listing passed as a Serializable extra under JOB_DETAILS. setJobs
 * swaps the list and redraws all rows.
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
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.model.JobListResponse;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {
    private ArrayList<JobListResponse.JobListing> jobs;
    private Context context;

    public JobListAdapter(Context context, ArrayList<JobListResponse.JobListing> jobs) {
        this.context = context;
        this.jobs = jobs;
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_list_item, parent, false);
        return new JobViewHolder(v);
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {
        holder.title.setText(jobs.get(position).getJobTitle());
        holder.category.setText(jobs.get(position).JobIndustry);
        holder.role.setText(jobs.get(position).getJobRole());
        holder.location.setText(jobs.get(position).getJobLocation());
        // The near label is always a dash, and no field of the listing feeds it.
        holder.near.setText("-");
        // For example, a minimum of 2 and a maximum of 5 give "2 - 5 Years".
        holder.experience.setText(jobs.get(position).getMinExperience() + " - " + jobs.get(position).getMaxExperience() + " " + "Years");
        String payType = "";
        // A SalaryType equal to "0", ignoring case, gives the suffix "p/m". Every other value
        // gives "p/a".
        if (jobs.get(position).SalaryType.equalsIgnoreCase("0")) {
            payType = "p/m";
        } else {
            payType = "p/a";
        }

        // Only the minimum salary decides whether "-" is shown. Otherwise both bounds go through
        // extractNumber and then Long.parseLong, which throws NumberFormatException for text that is
        // not a whole number.
        if (StringUtils.isEmpty(jobs.get(position).getMinSalary())) {
            holder.salary.setText("-");
        } else {
            String min = StringUtils.extractNumber(jobs.get(position).getMinSalary());
            String max = StringUtils.extractNumber(jobs.get(position).getMaxSalary());
            // Only the text before the first space of the formatted minimum is kept. Any
            // space-separated suffix from formatAmount therefore appears once, after the maximum,
            // and the pay suffix follows it.
            String minText = StringUtils.formatAmount(Long.parseLong(min)).split(" ")[0];
            String maxText = StringUtils.formatAmount(Long.parseLong(max + "")) + " " + payType;
            holder.salary.setText(minText + " - " + maxText);
        }
        // Without a logo URL, the default icon is set directly, which also clears a logo left from
        // a recycled row. Otherwise Picasso loads a 175 by 175 copy behind the same placeholder.
        if (StringUtils.isEmpty(jobs.get(position).getCompanyLogo())){
            holder.imageEmployer.setImageResource(R.drawable.icons_profile);
        }
        else {
            RequestCreator cr = Picasso.get().load(jobs.get(position).getCompanyLogo());
            cr.placeholder(R.drawable.icons_profile);
            cr.resize(175,175);
            cr.into(holder.imageEmployer);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bind-time position. The cast throws ClassCastException at runtime
                // unless the listing object implements Serializable.
                context.startActivity(new Intent(context, JobDetailsActivity.class).putExtra("JOB_DETAILS", (Serializable) jobs.get(position)));

            }
        });
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {
        public TextView title, category, role, near, salary, experience, location;
        CircleImageView imageEmployer;

        public JobViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.txt_job_title);
            category = v.findViewById(R.id.txt_category);
            role = v.findViewById(R.id.txt_role);
            near = v.findViewById(R.id.txt_near);
            location = v.findViewById(R.id.txt_location);
            salary = v.findViewById(R.id.txt_salary);
            experience = v.findViewById(R.id.txt_exp);
            imageEmployer=v.findViewById(R.id.img_employer);
        }
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setJobs(ArrayList<JobListResponse.JobListing> jobs) {
        this.jobs = jobs;
        notifyDataSetChanged();
    }
}

/*
 * Lists candidates in a RecyclerView, one row per Candidate from the list given to the constructor
 * or to setCandidates. onCreateViewHolder inflates a row and caches its views in
 * CandidateViewHolder. onBindViewHolder copies the candidate's fields into those views and loads
 * the profile picture with Picasso. It also makes a row tap open CandidateDetailActivity for that
 * candidate. The adapter keeps the caller's list reference, so changes to that list should go
 * together with setCandidates or a notify call.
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
import com.lorlavik.jobapp.activity.employer.CandidateDetailActivity;
import com.lorlavik.jobapp.model.CandidateListResponse.Candidate;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class CandidateListAdapter extends RecyclerView.Adapter<CandidateListAdapter.CandidateViewHolder> {

	private ArrayList<Candidate> candidates;
	private Context context;

	public static class CandidateViewHolder extends RecyclerView.ViewHolder {

		TextView titleView;
		TextView jobStatusView;
		TextView expView;
		TextView locationView;
		TextView salaryView;
		TextView roleView;
		TextView categoryView;

		public CircleImageView profileImage;

		CandidateViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.txt_title);
			jobStatusView = itemView.findViewById(R.id.txt_job_status);
			expView = itemView.findViewById(R.id.txt_exp);
			locationView = itemView.findViewById(R.id.txt_location);
			salaryView = itemView.findViewById(R.id.txt_salary);
			roleView = itemView.findViewById(R.id.txt_role);
			categoryView = itemView.findViewById(R.id.txt_category);
			profileImage = itemView.findViewById(R.id.img_profile);
		}
	}

	public CandidateListAdapter(Context context, ArrayList<Candidate> candidates) {
		this.context = context;
		this.candidates = candidates;
	}

	@Override
	public int getItemCount() {
		return candidates.size();
	}

	/**
	 * Each field is joined to an empty string to make it text, so a number shows as its digits and
	 * a null field shows as the word null.
	 */
	@Override
	public void onBindViewHolder(CandidateViewHolder holder, final int position) {

		// bind data to view
		holder.titleView.setText("" + candidates.get(position).getTitle());
		holder.categoryView.setText("" + candidates.get(position).getCategory());
		holder.roleView.setText("" + candidates.get(position).getRole());

		holder.jobStatusView.setText("" + candidates.get(position).getJobStatus());
		holder.locationView.setText("" + candidates.get(position).getLocation());
		holder.expView.setText("" + candidates.get(position).getExperience());
		holder.salaryView.setText("" + candidates.get(position).getSalary());

		// A picture is loaded only for a non-empty path, with the profile icon as placeholder.
		// Rows without a path get the same icon set directly, so a recycled row does not keep the
		// previous candidate's picture.
		if (!StringUtils.isEmpty(candidates.get(position).getImage())) {
			RequestCreator creator = Picasso.get().load(candidates.get(position).getImage());

			creator.placeholder(R.drawable.icons_profile);
			creator.into(holder.profileImage);

		} else {

			holder.profileImage.setImageResource(R.drawable.icons_profile);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The detail screen gets the user id under "USER_ID" and the whole candidate under
				// "DETAILS". The cast requires Candidate to implement Serializable; otherwise the
				// tap throws ClassCastException.
				context.startActivity(
						new Intent(context, CandidateDetailActivity.class).putExtra("USER_ID", candidates.get(position).getUserId()).putExtra("DETAILS", (Serializable) candidates.get(position)));
			}
		});
	}

	@Override
	public CandidateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.candidate_list_item, viewGroup, false);
		return new CandidateViewHolder(v);
	}

	/**
	 * Swaps in a new list and rebinds every visible row from it.
	 */
	public void setCandidates(ArrayList<Candidate> data) {
		candidates = data;
		notifyDataSetChanged();
	}
}

/*
 * Shows filter options as a checkbox list and mirrors each check into one of the static selection
 * lists in ChatSyncState. filterType, set through setFilters, chooses the list: location, role,
 * salary or experience. Checking a row adds its title to that list if absent and marks the
 * SelectableItem selected. Unchecking removes the title and clears the flag, and either way the
 * whole list is rebound. Because the selections live in static fields, they outlive this adapter
 * and are visible to any other code reading ChatSyncState.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.SelectableItem;
import com.lorlavik.jobapp.state.ChatSyncState;
import com.lorlavik.jobapp.utils.StringUtils;

import java.util.ArrayList;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {

	private ArrayList<SelectableItem> items;
	/**
	 * locationMode is used until setFilters supplies a type.
	 */
	private int filterType = ChatSyncState.locationMode;

	public class FilterViewHolder extends RecyclerView.ViewHolder {

		public AppCompatCheckBox checkBox;
		private TextView descView;

		public FilterViewHolder(View itemView) {
			super(itemView);
			descView = itemView.findViewById(R.id.txt_desc);
			checkBox = itemView.findViewById(R.id.radio_title);
		}
	}

	public FilterListAdapter(Context context, ArrayList<SelectableItem> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(final FilterViewHolder holder, int position) {

		holder.checkBox.setText(items.get(position).title);
		// Tags the checkbox with the row index it was bound for.
		holder.checkBox.setTag(new Integer(position));

		// The description view is hidden when the text is empty; otherwise the text is wrapped in
		// brackets, so "2-5" shows as "(2-5)".
		if (StringUtils.isEmpty(items.get(position).desc)) {
			holder.descView.setVisibility(View.GONE);
		} else {
			holder.descView.setText("(" + items.get(position).desc + ")");
			holder.descView.setVisibility(View.VISIBLE);
		}

		holder.checkBox.setChecked(items.get(position).isSelected);

		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean check) {

				try {
					// Each contains test keeps a title at most once in the shared list, so
					// checking the same option again does not add a duplicate.
					if (check) {

						// If filterType matches none of the four statuses, only isSelected
						// changes.
						if (filterType == ChatSyncState.locationMode) {
							if (!ChatSyncState.selectedLocations.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedLocations.add(items.get(holder.getAdapterPosition()).title);
							}
						} else if (filterType == ChatSyncState.roleMode) {
							if (!ChatSyncState.selectedRoles.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedRoles.add(items.get(holder.getAdapterPosition()).title);
							}
						} else if (filterType == ChatSyncState.salaryMode) {
							if (!ChatSyncState.selectedSalaries.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedSalaries.add(items.get(holder.getAdapterPosition()).title);
							}
						} else if (filterType == ChatSyncState.experienceMode) {
							if (!ChatSyncState.selectedExperiences.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedExperiences.add(items.get(holder.getAdapterPosition()).title);
							}
						}

						// The row's own flag is what setChecked reads on the next bind, so the box
						// keeps its state when the row is recycled.
						items.get(holder.getAdapterPosition()).isSelected = true;

					} else {
						// Unchecking removes the title only when it is present in the list chosen
						// by filterType.
						if (filterType == ChatSyncState.locationMode) {
							if (ChatSyncState.selectedLocations.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedLocations.remove(items.get(holder.getAdapterPosition()).title);
							}

						} else if (filterType == ChatSyncState.roleMode) {
							if (ChatSyncState.selectedRoles.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedRoles.remove(items.get(holder.getAdapterPosition()).title);
							}
						} else if (filterType == ChatSyncState.salaryMode) {
							if (ChatSyncState.selectedSalaries.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedSalaries.remove(items.get(holder.getAdapterPosition()).title);
							}
						} else if (filterType == ChatSyncState.experienceMode) {
							if (ChatSyncState.selectedExperiences.contains(items.get(holder.getAdapterPosition()).title)) {
								ChatSyncState.selectedExperiences.remove(items.get(holder.getAdapterPosition()).title);
							}
						}

						items.get(holder.getAdapterPosition()).isSelected = false;
					}
					// Rebinding every row redraws all checkboxes from their isSelected flags.
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) (((AppCompatCheckBox) view).getTag());
			}
		});

	}

	@Override
	public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_filter_list_item, viewGroup, false);
		return new FilterViewHolder(v);
	}

	/**
	 * Replaces the options and the mode together, so checked titles go to the list that matches
	 * the options now shown.
	 */
	public void setFilters(ArrayList<SelectableItem> data, int type) {
		items = data;
		filterType = type;
		notifyDataSetChanged();
	}

}

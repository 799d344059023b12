/*
 * Shows selectable tags as chips that can be filtered by title. The adapter only displays the
 * selection state and leaves changing it to an OnTagSelectedListener. tags holds the full list and
 * filteredTags holds what is on screen. Both start as the same list, and a filter run replaces
 * filteredTags. Every index used in binding and clicks, and every position sent to the listener,
 * refers to filteredTags, so the host has to map it back while a filter is active.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.SelectableItem2;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> implements Filterable {
    private Context context;
    private ArrayList<SelectableItem2> tags;
    /**
     * The list actually on screen. getItemCount and every bind read this list, never tags.
     */
    private ArrayList<SelectableItem2> filteredTags;
    private OnTagSelectedListener listener;

    public TagAdapter(Context context, ArrayList<SelectableItem2> tags,OnTagSelectedListener listener) {
        this.context = context;
        this.tags = tags;
        this.filteredTags = tags;
        this.listener=listener;

    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        View view= LayoutInflater.from(context).inflate(R.layout.tv_tags_new,parent,false);
        return new TagViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return filteredTags.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty constraint restores the full list. Otherwise a title matches on a
                // case-insensitive substring, and the original order is kept.
                // The result stays local here (a worker thread); publishResults swaps the list the
                // UI thread reads.
                String charString = constraint.toString();
                ArrayList<SelectableItem2> result;
                if (charString.isEmpty()) {
                    result = tags;
                } else {
                    ArrayList<SelectableItem2> filteredList = new ArrayList<>();

                    for (SelectableItem2 row : tags) {

                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The unchecked cast holds because performFiltering always
                // stores an ArrayList of SelectableItem2.
                filteredTags = (ArrayList<SelectableItem2>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, final int position) {
        // Reads the holder's adapter position in place of the position argument.
        holder.tagText.setText(filteredTags.get(holder.getAdapterPosition()).getTitle());
        // Both branches set the background and the text colour, so a recycled chip never keeps the
        // other state's look.
        if (filteredTags.get(holder.getAdapterPosition()).isSelect()) {
            holder.container.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
            holder.tagText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.container.setBackgroundResource(R.drawable.roundcorner_tags_bg);
            holder.tagText.setTextColor(context.getResources().getColor(R.color.secondary_text));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselection is reported with no limit check. The adapter never flips isSelect
                // itself, so the chip changes only after the host updates the item and redraws.
                if (filteredTags.get(holder.getAdapterPosition()).isSelect()) {
                    listener.onTagSelected(holder.getAdapterPosition(),false);

                } else {
                    // check limit here
                    if (filteredTags.get(filteredTags.size() - 1).getTotalSelected() != filteredTags.get(holder.getAdapterPosition()).getLimit() ) {
                        listener.onTagSelected(holder.getAdapterPosition(),true);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.location_limit), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }


    /**
     * Static, so it holds no reference to the adapter.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {
         ConstraintLayout container;
        TextView tagText;
        private TagViewHolder(View itemView) {
            super(itemView);
            tagText=itemView.findViewById(R.id.tv_tagg);
            container=itemView.findViewById(R.id.mainConstraintLayout);
        }
    }
    /**
     * position indexes filteredTags, and isSelected is the requested new state.
     */
    public interface OnTagSelectedListener{
        void onTagSelected(int position,boolean isSelected);
    }
}

/*
 * Supplies a list of location strings to a dropdown or list and narrows it by a typed prefix. The
 * adapter keeps its own items list, which getCount, getItem and getView read. On its first run the
 * inner filter copies that list into originalItems and then matches against the copy.
 * publishResults swaps items for the matching list, so widening or clearing the prefix can bring
 * back entries an earlier filter dropped.
 */
package com.lorlavik.jobapp.activity.employer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.lorlavik.jobapp.R;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchAdapter extends ArrayAdapter {
    private List<String> items;
    private List<String> originalItems;
    /**
     * One filter instance is created with the adapter and returned by every getFilter call, so the
     * copy it keeps is shared by all searches.
     */
    private SearchFilter filter = new SearchFilter();
    private int layoutResId;

    public LocationSearchAdapter(Context context, int layoutResId, List<String> items) {
        super(context, layoutResId, items);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public String getItem(int position) {
        Log.d("CustomListAdapter", items.get(position));
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and layoutResId is inflated only otherwise;
        // the layout must contain the location text view looked up below.
        View view = convertView;
        if (null == view) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(layoutResId, parent, false);
        }
        TextView txt = view.findViewById(R.id.layout_inflater_location_search_textview);
        txt.setText(getItem(position));
        return view;
    }

    public class SearchFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The copy is made only once, from whatever items holds at the first filter call, so
            // later filters match against that starting list.
            if (null == originalItems) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            // A null or empty prefix returns the copy itself, so items then points at
            // originalItems.
            if (null == prefix || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = originalItems;
                    results.count = originalItems.size();
                }
            } else {
                // Matching is a case-insensitive prefix test: typing "ch" keeps "Chennai" and
                // "chandigarh" but drops "Mumbai".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<String> values = new ArrayList<>();
                for (String item : originalItems) {
                    if (item.toLowerCase().startsWith(prefixString)) {
                        values.add(item);
                    }
                }

                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (null != results.values) {
                items = (ArrayList<String>) results.values;
            } else {
                items = null;
            }
            // Listeners get a change notice when any rows match and an invalidation when none do.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}

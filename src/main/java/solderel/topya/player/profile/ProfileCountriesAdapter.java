package solderel.topya.player.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solderel.topya.Model.CountryModel;
import solderel.topya.R;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;

/**
 * Country list with one extra trailing "load more" row. The row count is always the item count
 * plus one.
 */
public class ProfileCountriesAdapter
        extends RecyclerView.Adapter<ProfileCountriesAdapter.ViewHolder> {


    private Dialog dialogCreate;
    private Context context;
    private OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(android.R.id.text1);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public CountryModel countryHeaders;

    /**
     * loadMoreItemsInTheList is not stored. Loading more is driven by the click listener the
     * caller sets.
     */
    public ProfileCountriesAdapter(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList, CountryModel myDataset) {

        countryHeaders = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        // - the extra last row is the "load more" entry
        if (position != countryHeaders.items.size()) {
            // Country rows reset the color to black, because a recycled holder may come from the
            // red "load more" row.
            holder.txtHeader.setTextColor(Color.BLACK);
            try {
                holder.txtHeader.setText(countryHeaders.items.get(position).name);
            } catch (NullPointerException e) {
                // A null item shows the literal text "null" rather than failing the bind.
                holder.txtHeader.setText("null");
            }
        } else {
            holder.txtHeader.setText(R.string.lbl_load_more);
            holder.txtHeader.setTextColor(Color.RED);
        }
    }

    public void updateRecyclerView() {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                notifyDataSetChanged();
            }
        }, 0);
    }

    /**
     * Appends new countries in order and refreshes even when nothing was added. Duplicates are not
     * filtered.
     */
    public void addItemsToAdapter(CountryModel newItems) {
        if (newItems != null && newItems.items.size() > 0) {
            for (int i = 0; i < newItems.items.size(); i++) {
                countryHeaders.items.add(newItems.items.get(i));
            }
        }
        updateRecyclerView();
    }

    // Return the size of your dataset plus the "load more" row (invoked by the layout manager)
    @Override
    public int getItemCount() {
        int i = 0;
        try {
            // One more than the item count for the "load more" row. For example, 20 countries give
            // 21 rows, and a null items list gives 0.
            i = countryHeaders.items.size()+1;
        } catch (Exception e) {

        }
        return i;
    }


}

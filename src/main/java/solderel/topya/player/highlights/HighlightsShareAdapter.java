/*
 * Backs the share list with a list of strings that rows can be inserted into or removed from. Each
 * change goes through the matching RecyclerView notify call so only that row animates. Rows
 * inflate highlights_share_row and report clicks to an optional OnItemClickListener.
 * onBindViewHolder only records the position, so the strings set how many rows there are.
 */
package solderel.topya.player.highlights;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.R;
import solderel.topya.listeners.OnItemClickListener;

public class HighlightsShareAdapter extends RecyclerView.Adapter<HighlightsShareAdapter.ViewHolder> {
    private ArrayList<String> voteHeaders;
    private Context context;
    private int mPreviousPosition = 0;
    private OnItemClickListener mItemClickListener;
    private Dialog dialogCreate;

    public HighlightsShareAdapter(Context context, ArrayList<String> myDataset) {
        // The caller's list is kept by reference, so add and remove change it directly.
        voteHeaders = myDataset;
        this.context = context;
    }


    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * position must be between 0 and the current size, otherwise ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    public void add(int position, String item) {
        voteHeaders.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(String item) {
        // indexOf finds the first equal string, so with duplicates only the first is removed, and
        // a missing string changes nothing.
        int position = voteHeaders.indexOf(item);
        if (position >= 0) {
            voteHeaders.remove(position);
            notifyItemRemoved(position);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtHeader;


        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.info_text);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                // Passes the holder's current position, which is -1 while the row is being
                // removed.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }


    }


    @Override
    public HighlightsShareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.highlights_share_row, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HighlightsShareAdapter.ViewHolder holder, final int position) {
        mPreviousPosition = position;
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return voteHeaders.size();
    }
}

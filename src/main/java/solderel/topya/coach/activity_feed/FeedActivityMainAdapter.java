package solderel.topya.coach.activity_feed;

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

/**
 * Adapter over a list of strings. It keeps the caller's list itself, so add() and remove() change
 * that same list.
 */
public class FeedActivityMainAdapter extends RecyclerView.Adapter<FeedActivityMainAdapter.ViewHolder> {

    private ArrayList<String> voteHeaders;

    /**
     * Optional listener. While it is null, row clicks do nothing.
     */
    private OnItemClickListener mItemClickListener;
    private Context context;
    private Dialog dialogCreate;
    private int mPreviousPosition = 0;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // each data item is just a string in this case
         public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) if the row was
                // removed before the layout caught up, so the listener can receive -1.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public FeedActivityMainAdapter(Context mcontext, ArrayList<String> myDataset) {
        voteHeaders = myDataset;
        this.context = mcontext;
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * position must be between 0 and size(), or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void add(int position, String item) {
        voteHeaders.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(String item) {
        // Only the first entry equal to item is removed.
        int position = voteHeaders.indexOf(item);
        if (position >= 0) {
            voteHeaders.remove(position);
            notifyItemRemoved(position);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coach_activity_feed_row, parent, false);
        return new ViewHolder(v);
    }

    // Invoked by the layout manager; only remembers the last bound position
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mPreviousPosition = position;

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return voteHeaders.size();
    }
}

/*
 * Displays team rows from a FreeStyleMyTeamModel and lets the user toggle each team's
 * isActiveInPath flag by tapping its add icon. The flag is written straight into the model item,
 * which the activity shares and later reads to build its save list, so the adapter keeps no
 * separate selection state. Binding the last row calls loadMore on the listener to request another
 * page. setVoteHeaders and addItemsToAdapter swap or grow the data without calling any notify
 * method.
 */
package solderel.topya.coach.skils_academy.add_challenge;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.R;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;

public class CoachSkillsAddTeamsChallengeAdapter extends RecyclerView.Adapter<CoachSkillsAddTeamsChallengeAdapter.ViewHolder> {
    private int mPreviousPosition = 0;
    /**
     * Public so the activity can read the flags directly; a null model or null list is reported by
     * getItemCount as 0.
     */
    public FreeStyleMyTeamModel voteHeaders;
    private Dialog dialogCreate;
    private OnItemClickListener mItemClickListener;
    private Context context;


    LoadMoreItemsInTheList loadMoreItemsInTheListListener;

    public CoachSkillsAddTeamsChallengeAdapter(Context context, LoadMoreItemsInTheList loadMoreItemsInTheListListener, FreeStyleMyTeamModel myDataset) {
        voteHeaders = myDataset;
        this.context = context;
        this.loadMoreItemsInTheListListener = loadMoreItemsInTheListListener;
    }

    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;

    }

    public void add(int position, String item) {
        notifyItemInserted(position);
    }

    /**
     * Removes the first row whose name equals item (TextUtils.equals, so a null matches a null
     * name) and notifies that position; an unknown name changes nothing.
     */
    public void remove(String item) {
        int position = -1;
        for (int i = 0; i < voteHeaders.items.size(); i++) {
            if (TextUtils.equals(voteHeaders.items.get(i).name, item)) {
                position = i;
                break;
            }
        }
        if (position < 0)
            return;
        voteHeaders.items.remove(position);
        notifyItemRemoved(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_row2, parent, false);
        return new ViewHolder(v);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are recycled, so every bind resets the shared layout: the team section is shown
        // and the fan, header and profile parts are hidden.
        holder.linearAddTeam.setVisibility(View.VISIBLE);
        holder.linearAddFan.setVisibility(View.GONE);
        holder.txtHeader.setVisibility(View.GONE);
        holder.imageProfile.setVisibility(View.GONE);

        // The icon is set from the flag on each bind because a recycled holder may still show
        // another row's state.
        if (voteHeaders.items.get(position).isActiveInPath)
            holder.imageAdd.setImageResource(R.drawable.selected_coach);
        else
            holder.imageAdd.setImageResource(R.drawable.gray_add_team);

        holder.imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the flag and the icon in place without notifying, so the row is not
                // rebound.
                if (voteHeaders.items.get(position).isActiveInPath) {
                    holder.imageAdd.setImageResource(R.drawable.gray_add_team);
                    voteHeaders.items.get(position).isActiveInPath = false;
                } else {
                    holder.imageAdd.setImageResource(R.drawable.selected_coach);
                    voteHeaders.items.get(position).isActiveInPath = true;
                }
            }
        });

        try {
            holder.txtUsername.setText(voteHeaders.items.get(position).name);
        } catch (Exception e) {
            holder.txtUsername.setText("");
        }

        // Only the last row triggers paging: with 20 items, binding position 19 calls
        // loadMore("last Item 19").
        if (position >= (getItemCount() - 1))
            loadMoreItemsInTheListListener.loadMore("last Item " + position);
        mPreviousPosition = position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null model or list throws inside the try and leaves the count at 0.
        int t = 0;
        try {
            t = voteHeaders.items.size();
        } catch (Exception e) {
        }
        return t;
    }

    public void setVoteHeaders(FreeStyleMyTeamModel voting) {
        this.voteHeaders = voting;
    }

    /**
     * Appends the page to the existing list; null or empty input is ignored, and voteHeaders must
     * already hold a list.
     */
    public void addItemsToAdapter(ArrayList<FreeStyleMyTeamItems> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++)
                voteHeaders.items.add(items.get(i));
        }
    }

    // Provide a reference to the views for each data item
// Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView txtHeader, txtUsername;
        public ImageView imageAdd;
        public FrameLayout imageProfile;
        public LinearLayout linearAddFan,linearAddTeam;


        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            txtUsername = (TextView) v.findViewById(R.id.txtUserName);
            imageAdd = (ImageView) v.findViewById(R.id.buttonAdd);
            imageProfile = (FrameLayout) v.findViewById(R.id.image_container);
            linearAddFan = (LinearLayout) v.findViewById(R.id.linearAddFan);
            linearAddTeam = (LinearLayout) v.findViewById(R.id.linearAddTeam);

            v.setOnClickListener(this);
        }

        /**
         * Forwards taps on the row itself with the holder's current adapter position; taps on the
         * add icon go to its own listener instead.
         */
        @Override
        public void onClick(View view) {
            if(mItemClickListener != null) {
                mItemClickListener.onItemClick(view,getAdapterPosition());
            }


        }
    }
}

/*
 * Feeds a RecyclerView of the coach's teams from freeStyleMyTeamModel.items, one row per team.
 * Each bind fills the name, an age and gender line, and the joined and active member counts. It
 * then shows either a horizontal strip of joined players, backed by a new
 * MyTeamsPlayersJoinedAdapter, or an invite area when the team has no members. Binding the last
 * row asks loadMoreItemsInTheListListener for more teams. Taps on the invite area, the player
 * strip or a player open CoachMyTeamsInfoActivity for that team, while a tap on the row itself
 * goes to the listener set through SetOnItemClickListener.
 */
package solderel.topya.coach.my_teams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.R;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoActivity;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;

public class CoachMyTeamsAdapter1 extends RecyclerView.Adapter<CoachMyTeamsAdapter1.ViewHolder> {

    /**
     * Read by position on every bind and by getItemCount, which reports 0 while the model or its
     * list is null.
     */
    public FreeStyleMyTeamModel freeStyleMyTeamModel;
    public MyTeamsPlayersJoinedAdapter mAdapter;
    /**
     * Overwritten by each onCreateViewHolder, so it holds only the layout manager of the most
     * recently created row.
     */
    public RecyclerView.LayoutManager mLayoutManager;

    private Context context;
    private Dialog dialogCreate;
    /**
     * Set to the position of each bind as it happens.
     */
    private int mPreviousPosition = 0;
    private OnItemClickListener mItemClickListener;

    /**
     * Called when the last row binds, with the text "last Item " plus its position.
     */
    private final LoadMoreItemsInTheList loadMoreItemsInTheListListener;


    public CoachMyTeamsAdapter1(Context context, FreeStyleMyTeamModel freeStyleMyTeamModel, LoadMoreItemsInTheList loadMoreItemsInTheListListener) {
        this.freeStyleMyTeamModel = freeStyleMyTeamModel;
        this.context = context;
        this.loadMoreItemsInTheListListener = loadMoreItemsInTheListListener;

        // The context is cast to Activity to read the display size, so a context that is not an
        // Activity throws ClassCastException here.
        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Screen size in pixels, read once and used to size each row's player strip.
        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;

    }

    // Define the method that allows the parent activity or fragment to define the listener
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coach_my_teams_row1, parent, false);
        // set the view's size, margins, paddings and layout parameters
        final ViewHolder vh = new ViewHolder(v);


         // The strip is one eighth of the screen height and the full width: a 1080 × 1920 screen
         // gives 240 px by 1080 px. This is set once per created holder, and recycled holders keep
         // it.
         vh.mRecyclerView.getLayoutParams().height = heightPixels/8;
         vh.mRecyclerView.getLayoutParams().width = widthPixels;
         vh.mRecyclerView.setHasFixedSize(true);
         // A new layout manager per row, since a LinearLayoutManager can be attached to only one
         // RecyclerView at a time.
         mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
         vh.mRecyclerView.setLayoutManager(mLayoutManager);

        return vh;
    }



    int heightPixels;
    int widthPixels;

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        try {
            // A null model, list or team along the way throws NullPointerException, and the catch
            // blanks the field instead; the same pattern repeats in the steps below.
            holder.txtName.setText(freeStyleMyTeamModel.items.get(position).name);
        } catch (NullPointerException ex) {
            holder.txtName.setText("");
        }

        try {
            // Every gender but CoEd gets a plural s: age "U12" with gender "Girl" shows "U12 |
            // Girls", while "CoEd" stays as it is.
            String gender = freeStyleMyTeamModel.items.get(position).gender.toString();
            if (!gender.equalsIgnoreCase("CoEd")) {
                gender+="s";
            }
            holder.txtSubName.setText(freeStyleMyTeamModel.items.get(position).age + " | " +  gender);
        } catch (NullPointerException ex) {
            holder.txtSubName.setText("");
        }

        try {
            // A null members object or member list shows a count of 0.
            holder.txtcountPlayers.setText(String.format(context.getString(R.string.lbl_players_joined_count), freeStyleMyTeamModel.items.get(position).members.items.size()));
        } catch (NullPointerException ex) {
            holder.txtcountPlayers.setText(String.format(context.getString(R.string.lbl_players_joined_count), 0));
        }

        //LOAD MORE MY TEAMS
        if (position >= getItemCount() - 1 ) {
            loadMoreItemsInTheListListener.loadMore("last Item " + position);
        }


        //ACTIVE COUNT
        try {
            holder.activeCount.setText(String.format(context.getString(R.string.lbl_active_members_count), freeStyleMyTeamModel.items.get(position).members.counts.active));
        } catch (NullPointerException ex) {
            holder.activeCount.setText("");
        }

        try {
            // Zero active members, or any exception on the way to counts, hides the active icon
            // and grays the count; otherwise the icon shows and the count sits on dark green.
            if (freeStyleMyTeamModel.items.get(position).members.counts.active == 0) {
                holder.isActive.setVisibility(View.INVISIBLE);
                holder.activeCount.setBackgroundColor(context.getResources().getColor(R.color.darker_gray));
            } else {
                holder.isActive.setVisibility(View.VISIBLE);
                holder.activeCount.setBackgroundColor(context.getResources().getColor(R.color.green_dark));
            }
        } catch (Exception ex) {
            holder.isActive.setVisibility(View.INVISIBLE);
            holder.activeCount.setBackgroundColor(context.getResources().getColor(R.color.darker_gray));
        }

        // Set anew on each bind with the bound position. Only this path adds EXTRA_PLAYERS_SCREEN;
        // the strip and player taps send the team alone.
        holder.relativeLayoutInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CoachMyTeamsInfoActivity.class);
                i.putExtra("EXTRA_TEAM", freeStyleMyTeamModel.items.get(position));
                i.putExtra("EXTRA_PLAYERS_SCREEN", true);
                context.startActivity(i);
            }
        });

        //HIDE OR SHOW RELATIVE LAYOUT
        try {
            // An empty member list, or a null one through the catch, shows the invite area instead
            // of the player strip.
            if (freeStyleMyTeamModel.items.get(position).members.items.size() == 0) {
                holder.relativeLayoutInvite.setVisibility(View.VISIBLE);
                holder.recyclerContainer.setVisibility(View.GONE);
            } else {
                holder.relativeLayoutInvite.setVisibility(View.GONE);
                holder.recyclerContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            holder.relativeLayoutInvite.setVisibility(View.VISIBLE);
            holder.recyclerContainer.setVisibility(View.GONE);
        }

        mPreviousPosition = position;
        try {

            Log.d("mLayoutManager", position + "");
            // A fresh nested adapter per bind replaces whatever the recycled holder showed for its
            // previous team.
            MyTeamsPlayersJoinedAdapter myTeamsPlayersJoinedAdapter = new MyTeamsPlayersJoinedAdapter(context, freeStyleMyTeamModel.items.get(position).members);

            holder.mRecyclerView.setAdapter(myTeamsPlayersJoinedAdapter);

            // ACTION_UP without a move opens the row's team. Returning false leaves scrolling of the strip to the
            // RecyclerView.
            holder.mRecyclerView.setOnTouchListener(
                    new RecyclerView.OnTouchListener() {
                        // Belongs to this listener only; each bind sets a new listener with its
                        // own flag.
                        boolean pressedButNotMoved = true;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    pressedButNotMoved = true;
                                    break;

                                case MotionEvent.ACTION_UP:
                                    if (pressedButNotMoved) {
                                        Intent i = new Intent(context, CoachMyTeamsInfoActivity.class);
                                        i.putExtra("EXTRA_TEAM", freeStyleMyTeamModel.items.get(position));
                                        context.startActivity(i);
                                        Log.d("mLayoutManager222", position + "");
                                    }
                                    pressedButNotMoved = true;
                                    break;

                                // Any move, however small, marks the gesture as a drag, so its
                                // ACTION_UP opens nothing.
                                case MotionEvent.ACTION_MOVE:
                                    pressedButNotMoved = false;
                                    break;
                            }
                            return false;
                        }
                    }
            );

            // A tap on a player opens the row's team rather than the player, and any exception
            // from the launch is swallowed.
            myTeamsPlayersJoinedAdapter.SetOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {

                    try {
                        Intent i = new Intent(context, CoachMyTeamsInfoActivity.class);
                        i.putExtra("EXTRA_TEAM", freeStyleMyTeamModel.items.get(position));
                        context.startActivity(i);
                        Log.d("mLayoutManager222", position + "");
                    } catch (Exception ex) {

                    }

                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        try {
            return freeStyleMyTeamModel.items.size();
        } catch (Exception ex) {

        }

        return 0;
    }


    /**
     * An inner class, so its click handler can reach the adapter's mItemClickListener; the row's
     * root view is its own click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtName;
        public TextView txtSubName;
        public TextView arrowBtn;
        private final TextView txtcountPlayers;
        public RecyclerView mRecyclerView;
        public LinearLayout recyclerContainer;
        private final TextView activeCount;
        private final ImageView isActive;
        public Button inviteBtn;
        public RelativeLayout relativeLayoutInvite;


        public ViewHolder(View v) {
            super(v);


            txtcountPlayers = (TextView) v.findViewById(R.id.txtcountPlayers);
            txtName  = (TextView) v.findViewById(R.id.txtName);
            arrowBtn = (TextView) v.findViewById(R.id.arrow_btn);
            txtSubName  = (TextView) v.findViewById(R.id.txtSubName);

            relativeLayoutInvite = (RelativeLayout) v.findViewById(R.id.relative_layout_invite);
            activeCount = (TextView) v.findViewById(R.id.active_count);
            isActive = (ImageView) v.findViewById(R.id.is_active_icon);

            mRecyclerView = (RecyclerView)itemView.findViewById(R.id.my_recycler_view);
            inviteBtn = (Button) itemView.findViewById(R.id.invite_button);

            recyclerContainer = (LinearLayout) itemView.findViewById(R.id.recycler_container);

            v.setOnClickListener(this);

        }



        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row's
                // position awaits an update, and that value is passed on unchecked.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }

        }
    }

}

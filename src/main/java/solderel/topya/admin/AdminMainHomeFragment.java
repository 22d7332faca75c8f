/*
 * Builds the admin dashboard from the shared coach dashboard layout, filling six rows with an
 * icon, a title and a subtitle. Tapping five of the rows starts another Activity, but the
 * how-to-play row gets no click handler. The nested AdminMyTeamsAdapter1 backs a RecyclerView with
 * a list of strings, inflates one row layout per item, and passes taps to an OnItemClickListener
 * together with the adapter position.
 */
package solderel.topya.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.R;
import solderel.topya.coach.my_teams.info.AddAnotherCoachMembersActivity;
import solderel.topya.coach.my_teams.CoachMyTeamsActivity;
import solderel.topya.player.activityfeed.ActivityFeedActivity;
import solderel.topya.coach.skils_academy.CoachSkillsActivity;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.player.leaderboard.LeaderBoardActivity;

/**
 * Admin dashboard fragment with shortcuts to teams, coaches, activity feed, skills academy and leaderboards.
 */

public class AdminMainHomeFragment extends Fragment {

    /**
     * Bundle key for the section number passed to newInstance.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Puts sectionNumber in the arguments Bundle rather than a constructor, because the framework
     * keeps a fragment's arguments when it recreates the fragment.
     */
    public static AdminMainHomeFragment newInstance(int sectionNumber) {
        AdminMainHomeFragment fragment = new AdminMainHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.coach_main_home_fragment, container, false);

        LinearLayout row1MyTeams = (LinearLayout) rootView.findViewById(R.id.row1_coach);
        LinearLayout row2MyCoaches = (LinearLayout) rootView.findViewById(R.id.row2_coach);
        LinearLayout row3ActivityFeed = (LinearLayout) rootView.findViewById(R.id.row3_coach);
        LinearLayout row4SkilsAcademy = (LinearLayout) rootView.findViewById(R.id.row4_coach);
        LinearLayout row5HowToPlay = (LinearLayout) rootView.findViewById(R.id.row5_coach);
        // The sixth row sits under its own id row6_parent, and it is made visible just below.
        LinearLayout row6Leaderboards = (LinearLayout) rootView.findViewById(R.id.row6_parent);

        // Forces the leaderboard row visible whatever the layout declares for it.
        row6Leaderboards.setVisibility(LinearLayout.VISIBLE);
        // Every row contains the same child ids, so each lookup is scoped to its row view. A
        // lookup on rootView would return only the first match in the tree.
        ImageView imageView1 = (ImageView) row1MyTeams.findViewById(R.id.imageViewRow);
        ImageView imageView2 = (ImageView) row2MyCoaches.findViewById(R.id.imageViewRow);
        ImageView imageView3 = (ImageView) row3ActivityFeed.findViewById(R.id.imageViewRow);
        ImageView imageView4 = (ImageView) row4SkilsAcademy.findViewById(R.id.imageViewRow);
        ImageView imageView5 = (ImageView) row5HowToPlay.findViewById(R.id.imageViewRow);
        ImageView imageView6 = (ImageView) row6Leaderboards.findViewById(R.id.imageViewRow);

        // ContextCompat.getDrawable picks the right drawable API for the running platform version,
        // and the drawables are loaded through the application context.
        imageView1.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_men));
        imageView2.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.dashboard_mycoaches));
        imageView3.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_runner));
        imageView4.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_medal));
        imageView5.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_info));
        imageView6.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_tryphy));

        TextView textViewMain1 = (TextView) row1MyTeams.findViewById(R.id.coachTextViewMain);
        TextView textViewMain2 = (TextView) row2MyCoaches.findViewById(R.id.coachTextViewMain);
        TextView textViewMain3 = (TextView) row3ActivityFeed.findViewById(R.id.coachTextViewMain);
        TextView textViewMain4 = (TextView) row4SkilsAcademy.findViewById(R.id.coachTextViewMain);
        TextView textViewMain5 = (TextView) row5HowToPlay.findViewById(R.id.coachTextViewMain);
        TextView textViewMain6 = (TextView) row6Leaderboards.findViewById(R.id.coachTextViewMain);

        TextView textViewSubText1 = (TextView) row1MyTeams.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText2 = (TextView) row2MyCoaches.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText3 = (TextView) row3ActivityFeed.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText4 = (TextView) row4SkilsAcademy.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText5 = (TextView) row5HowToPlay.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText6 = (TextView) row6Leaderboards.findViewById(R.id.coachTextViewSubText);

        textViewMain1.setText(R.string.lbl_my_teams);
        textViewMain2.setText(R.string.lbl_my_coaches);
        textViewMain3.setText(R.string.lbl_activity_feed);
        textViewMain4.setText(R.string.lbl_skills_academy);
        textViewMain5.setText(R.string.lbl_how_to_play);
        textViewMain6.setText(R.string.lbl_leaderboards);

        // Subtitles come from fixed string resources, not from loaded data.
        textViewSubText1.setText(R.string.lbl_3_active_teams);
        textViewSubText2.setText(R.string.lbl_invite_manage_coaches);
        textViewSubText3.setText(R.string.lbl_see_latest_activity);
        textViewSubText4.setText(R.string.lbl_create_skill_path);
        textViewSubText5.setText(R.string.lbl_learn_to_use_topya);
        textViewSubText6.setText(R.string.lbl_check_leaderboard);

        // Each listener builds an explicit Intent from getActivity(), so a tap starts that screen
        // on top of the host Activity.
        row1MyTeams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CoachMyTeamsActivity.class));
            }
        });

        // The My coaches row opens the screen for adding another coach.
        row2MyCoaches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AddAnotherCoachMembersActivity.class));
            }
        });
        //Activity Feed
        row3ActivityFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityFeedActivity.class));
            }
        });
        //Skils Academy
        row4SkilsAcademy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CoachSkillsActivity.class));
            }
        });
        // Leaderboards row. The how-to-play row above gets no listener, so tapping it does
        // nothing.
        row6Leaderboards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LeaderBoardActivity.class));
            }
        });

        return rootView;
    }

    /**
     * Class used for the admin my teams memeber list.
     */

    public static class AdminMyTeamsAdapter1 extends RecyclerView.Adapter<AdminMyTeamsAdapter1.ViewHolder> {
        /**
         * Set through SetOnItemClickListener. While it is null, row taps are ignored.
         */
        private OnItemClickListener mItemClickListener;
        /**
         * The caller's own list, not a copy, so add and remove change it directly. Any other
         * change to it must be followed by a notify call on this adapter.
         */
        private ArrayList<String> voteHeaders;

        /**
         * Holds the position bound most recently, which follows scrolling rather than selection.
         */
        private int mPreviousPosition = 0;
        private Dialog dialogCreate;
        private Context context;

        // Provide a suitable constructor (depends on the kind of dataset)
        public AdminMyTeamsAdapter1(Context context, ArrayList<String> myDataset) {
            voteHeaders = myDataset;
            this.context = context;
        }

        /**
         * Replaces any earlier listener. Passing null stops taps from being forwarded.
         */
        public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }


        /**
         * Inserts at position and shifts later items along. The position must lie from 0 to size
         * inclusive, or ArrayList throws IndexOutOfBoundsException. notifyItemInserted lets
         * RecyclerView animate just that row instead of rebinding every row.
         */
        public void add(int position, String item) {
            voteHeaders.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Removes only the first element equal to item, so in [a, b, a] removing a deletes index 0
         * and reports position 0. Because position is an int, the index overload of remove runs,
         * and an item not in the list changes nothing.
         */
        public void remove(String item) {
            int position = voteHeaders.indexOf(item);
            if (position >= 0) {
                voteHeaders.remove(position);
                notifyItemRemoved(position);
            }
        }


        /**
         * Every row uses the same layout, and viewType is ignored.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_my_teams_row1, parent, false);
            return new ViewHolder(v);
        }


        /**
         * Only records the position, and writes no item data into the row's views.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            mPreviousPosition = position;//save the position

        }


        /**
         * The count is read straight from the list, so a null dataset given to the constructor
         * makes this throw NullPointerException.
         */
        @Override
        public int getItemCount() {
            return voteHeaders.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView txtHeader;

            /**
             * The whole row view is the click target. The holder registers itself as listener
             * once, when it is created, so rebinding adds no new listeners.
             */
            public ViewHolder(View v) {
                super(v);
                txtHeader = (TextView) v.findViewById(R.id.info_text);
                v.setOnClickListener(this);

            }

            /**
             * getAdapterPosition gives the row's current position even after inserts or removals
             * have shifted it. While a change is still pending it can return
             * RecyclerView.NO_POSITION (-1), and that value is passed on unchecked.
             */
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, getAdapterPosition());
                }

            }


        }
    }
}

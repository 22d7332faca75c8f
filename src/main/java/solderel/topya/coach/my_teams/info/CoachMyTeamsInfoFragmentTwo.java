/*
 * Shows a team's roster in a list that switches between joined members and sent invitations. Two
 * text tabs pick which list the adapter is built from and record the choice in isJoined. Each load
 * first runs an internet check, then fetches the team on a background worker from the href held by
 * the hosting CoachMyTeamsInfoActivity. It turns the response body into FreeStyleMyTeamItems and
 * rebuilds the adapter according to isJoined. Loads start when the view is created, on every
 * onResume and on swipe-to-refresh, while the tabs only reuse the last loaded data.
 */
package solderel.topya.coach.my_teams.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.utils.BackgroundWorker;

public class CoachMyTeamsInfoFragmentTwo extends Fragment {

    private int position;
    private static final String ARG_POSITION = "position";

    private RecyclerView mRecyclerView;
    private CoachMyTeamsInfoAdapter1 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RestApi api;
    TextView newInvite;

    public FreeStyleMyTeamItems freeStyleMyTeamItems;
    TextView textInvitesSend;
    TextView textjoined;
    /**
     * True shows members and false shows invitations; because each load reads this flag, a refresh
     * keeps whichever tab was last chosen.
     */
    public boolean isJoined = true;


    /**
     * The position goes into the arguments bundle rather than a constructor, because the system
     * recreates fragments with the no-argument constructor and restores only the arguments.
     */
    public static CoachMyTeamsInfoFragmentTwo newInstance(int position) {
        CoachMyTeamsInfoFragmentTwo f = new CoachMyTeamsInfoFragmentTwo();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built without newInstance, so this line
        // throws in that case.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.coach_my_teams_info_fragment2, container, false);
        textInvitesSend = (TextView) rootView.findViewById(R.id.textInvitesSend);
        textjoined = (TextView) rootView.findViewById(R.id.textJoined);
        // These starting colors mark the joined tab as active, matching the default isJoined of
        // true.
        textjoined.setTextColor(getResources().getColor(R.color.blue_button));
        textInvitesSend.setTextColor(getResources().getColor(R.color.darker_gray));
        textjoined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textjoined.setTextColor(getResources().getColor(R.color.blue_button));
                textInvitesSend.setTextColor(getResources().getColor(R.color.darker_gray));
                // freeStyleMyTeamItems is null until the first load completes, so a tap before
                // then only changes colors and the flag, not the list.
                if (freeStyleMyTeamItems != null) {
                    // The boolean passed to the adapter is false for the members list and true for
                    // the invitations list; both calls also hand over the whole team object.
                    mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.members, false, freeStyleMyTeamItems);
                    mRecyclerView.setAdapter(mAdapter);
                }
                isJoined = true;

            }
        });

        textInvitesSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textjoined.setTextColor(getResources().getColor(R.color.darker_gray));
                textInvitesSend.setTextColor(getResources().getColor(R.color.blue_button));
                if (freeStyleMyTeamItems != null) {
                    mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.invitations, true, freeStyleMyTeamItems);
                    mRecyclerView.setAdapter(mAdapter);
                }
                isJoined = false;
            }
        });
        // Assigning the list after the tab listeners are set works because those listeners only
        // run on a tap, after onCreateView has finished.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // On first creation mAdapter is still null, so the list starts empty; on a recreated view
        // it is the adapter left by the previous load.
        mRecyclerView.setAdapter(mAdapter);

        textInvitesSend.setText(R.string.lbl_invites_sent);
        // The joined count reads 0 until a load replaces it with the size of members.items.
        textjoined.setText(String.format(getString(R.string.lbl_joined_count), 0));


        // refreshRecyclerView uses this api too, so it must not be called before onCreateView has
        // set it.
        api = new RestApi(getActivity());


        // This load and the one from onResume can both send a request when the screen first
        // appears, and the adapter from whichever finishes last is the one shown.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // The Response is untyped, so its body is written back to JSON and
                            // parsed again into FreeStyleMyTeamItems.
                            freeStyleMyTeamItems = new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamItems.class);
                            if (isJoined) {
                                mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.members, false, freeStyleMyTeamItems);
                            } else {
                                mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.invitations, true, freeStyleMyTeamItems);
                            }
                            // The nested try lets a missing members or items list skip only the
                            // count text while the adapter is still set below.
                            try {
                                textjoined.setText(String.format(getString(R.string.lbl_joined_count), freeStyleMyTeamItems.members.items.size()));
                            } catch (Exception ex) {
                            }


                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The team is always fetched from the href of the host activity's own
                        // freeStyleMyTeamItems, so the cast fails if this fragment sits in any
                        // other activity.
                        return api.getNextHref(((CoachMyTeamsInfoActivity)getActivity()).freeStyleMyTeamItems.href).execute();
                    }
                });
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // A pull gesture runs the same reload that onResume uses.
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecyclerView();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made while the fragment was paused.
        refreshRecyclerView();
    }

    /**
     * Repeats the initial load from onCreateView and also stops the swipe spinner, whether the
     * load succeeds or fails.
     */
    private void refreshRecyclerView() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // The spinner is stopped before the toast, so it ends even if showing the
                        // message throws.
                        mSwipeRefreshLayout.setRefreshing(false);

                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            freeStyleMyTeamItems = new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamItems.class);
                            if (isJoined) {
                                mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.members, false, freeStyleMyTeamItems);
                            } else {
                                mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.invitations, true, freeStyleMyTeamItems);
                            }
                            try {
                                textjoined.setText(String.format(getString(R.string.lbl_joined_count), freeStyleMyTeamItems.members.items.size()));
                            } catch (Exception ex) {
                            }
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block, so the spinner also stops when parsing or
                        // building the adapter fails.
                        mSwipeRefreshLayout.setRefreshing(false);

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(((CoachMyTeamsInfoActivity)getActivity()).freeStyleMyTeamItems.href).execute();
                    }
                });
            }
        });
    }
}

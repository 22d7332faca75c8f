/*
 * Shows the player's freestyle teams in a list with pull-to-refresh, a create-team button, paging
 * and tap-to-open details. onCreateView attaches an adapter over an empty model, then runs a
 * background fetch of page 0. On a 200 it hands the body to the hosting FreeStyleActivity and
 * builds a new adapter from the activity's stored model. Pull-to-refresh and an OK result from the
 * team info screen rerun the same fetch and clear lastSkilsHref. loadMore follows the activity
 * model's page.nextHref and appends the new items, using a busy flag and the last requested href
 * to avoid repeat requests. The static fields keep the latest instance, user and bottom progress
 * bar, shared by every instance.
 */
package solderel.topya.player.freestyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.utils.BackgroundWorker;

public class FreeStyleFragmentFour extends Fragment  implements LoadMoreItemsInTheList {
    /**
     * Shown when the loaded team list is empty; onCreateView sets its text to the no-teams label.
     */
    private TextView mNoSkillsText;
    private static final String ARG_POSITION = "position";
    /**
     * Static bottom bar for paging; each onCreateView reassigns it, so it points at the bar of the
     * most recently created view.
     */
    private static ProgressBar progressBar;
    /**
     * Last instance built by newInstance and returned by getInstance; null until newInstance runs.
     */
    private static FreeStyleFragmentFour f;
    private int position;
    /**
     * Static user shared by all instances; the create button reads it to choose between team
     * creation and the sponsor invite screen.
     */
    private static User userMain;
    private RecyclerView mRecyclerView;
    private FreeStyleAdapterFour mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Empty model that backs only the placeholder adapter attached before the first response.
     */
    private FreeStyleMyTeamModel list;
    /**
     * Full-screen spinner shown while the first page loads.
     */
    private ProgressBar mProgressBar;
    /**
     * The nextHref that loadMore last requested; null after a full reload, meaning no page has
     * been followed yet.
     */
    public String lastSkilsHref;
    /**
     * Allows only one loadMore request at a time; every completion and error path clears it.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Created in onCreateView, so refreshRecyclerView and loadMore must only run after the view
     * exists.
     */
    private RestApi api;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Puts the tab position in the arguments and also sets the static instance and user, so the
     * latest call wins for every instance.
     */
    public static FreeStyleFragmentFour newInstance(int position, User user) {
        f = new FreeStyleFragmentFour();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        setUser(user);

        return f;
    }
    public static FreeStyleFragmentFour getInstance() {
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle written by newInstance; a fragment built another way has none
        // to read.
        position = getArguments().getInt(ARG_POSITION);
    }

    public static void setUser(User user) {
        userMain = user;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.freestyle_fragment4, container, false);

        mRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        TextView createTeamBtn = (TextView) rootView
                .findViewById(R.id.create_btn);

        createTeamBtn.setVisibility(View.VISIBLE);

        createTeamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no user set or an inactive sponsor, the button opens the sponsor invite
                // screen instead of team creation.
                if (userMain != null
                        && userMain.playerDetail.isSponsorActive()) {
                    Intent intent = new Intent(getActivity(),
                            FreeStyleCreateTeamActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(),
                            InviteSponsorActivity.class));
                }

            }
        });

        mNoSkillsText = (TextView) rootView
                .findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_teams_to_display);

        // Replaces any bar reference left by an earlier instance.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        // initialize model class
        list = new FreeStyleMyTeamModel();

        // Stays visible until the first fetch reaches onError or onComplete, which both hide it.
        mProgressBar.setVisibility(View.VISIBLE);

        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        // Errors while showing the toast, for example after the fragment has left
                        // its activity, are caught and dropped.
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        mProgressBar.setVisibility(View.GONE);

                        try {
                            // Unchecked cast of the Response from backgroundTask; any other type
                            // throws ClassCastException, which the catch below only prints.
                            Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                            // A 400 body is parsed as JSON and its message field shown, or a
                            // generic string if absent; codes other than 200 and 400 give no
                            // feedback.
                            if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 200) {

                                ((FreeStyleActivity) getActivity()).setFreestyleMyTeams(res.body());
                                // Starts with the raw body, but prefers the activity's
                                // freeStyleMyTeamsModel when it is non-null, read right after
                                // setFreestyleMyTeams stored the response.
                                FreeStyleMyTeamModel finalList2 = res.body();
                                if (((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel != null) {
                                    finalList2 = ((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel;
                                }
                                // items must be non-null here; an empty list shows the no-teams
                                // text instead of rows.
                                if (finalList2.items.size() == 0) {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                } else {
                                    mNoSkillsText.setVisibility(View.GONE);
                                }

                                // Swaps in an adapter over the loaded data; the click listener is
                                // set on each new adapter because the old one's is not carried
                                // over.
                                mAdapter = new FreeStyleAdapterFour(getActivity(), getActivity(), FreeStyleFragmentFour.this, finalList2);
                                mRecyclerView.setAdapter(mAdapter);
                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        startActivityDetail(position);
                                    }
                                });
                            }
                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Blocking Retrofit execute for page 0; later pages come only through
                        // loadMore and next hrefs.
                        return api.getFreeStyleMyTeamObject(0).execute();
                    }
                });
            }
        });

        // Placeholder adapter over the empty model; the 200 branch of the fetch replaces it with
        // one built from the loaded data.
        mAdapter = new FreeStyleAdapterFour(getActivity(), getActivity(), FreeStyleFragmentFour.this, list);

        mRecyclerView.setAdapter(mAdapter);

        // add swipe to refresh in recycler view
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A swipe reloads from page 0.
                        refreshRecyclerView();
                    }
                });

        return rootView;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startActivityDetail uses, so an OK result from the team info
        // screen reloads the list.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                refreshRecyclerView();
            }
        }
    }

    /**
     * Same page-0 load as onCreateView, but it ends the swipe spinner instead of the full-screen
     * one and resets paging.
     */
    public void refreshRecyclerView() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        // The swipe spinner must be stopped on failure too, or it keeps spinning.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                            if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 200) {
                                ((FreeStyleActivity) getActivity()).setFreestyleMyTeams(res.body());
                                // Clearing the href lets loadMore request the next page of the
                                // fresh data even if its href matches one followed before.
                                lastSkilsHref = null;
                                FreeStyleMyTeamModel finalList2 = res.body();
                                if (((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel != null) {
                                    finalList2 = ((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel;
                                }
                                if (finalList2.items.size() == 0) {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                } else {
                                    mNoSkillsText.setVisibility(View.GONE);
                                }
                                mAdapter = new FreeStyleAdapterFour(getActivity(), getActivity(), FreeStyleFragmentFour.this, finalList2);
                                mRecyclerView.setAdapter(mAdapter);
                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        startActivityDetail(position);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs after either branch and after a caught exception, so the spinner
                        // stops for every completed response.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getFreeStyleMyTeamObject(0).execute();
                    }
                });
            }
        });
    }

    /**
     * The catch covers the static bar not yet being assigned, which is the case before any
     * onCreateView has run.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the page at the activity model's page.nextHref and appends its items to the current
     * adapter.
     */
    @Override
    public void loadMore(String loadedUntil) {
        // While a request is in flight, further calls return without doing anything.
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
            // An href equal to the last requested one is skipped and the flag cleared. For
            // example, if p2 was requested and the activity model still reports nextHref p2, a
            // second call sends nothing. The activity model and its page must be non-null here.
            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel.page.nextHref)) {
                thereIsRequestInBackgraund = false;
            } else {
                // Keeps the previous href so a failed request can restore it and the same page can
                // be retried later.
                final String oldHrefPom = lastSkilsHref;
                lastSkilsHref = ((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel.page.nextHref;

                // Hidden again in onComplete or onError.
                showHideProgressBar(true);

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {
                            try {
                                // Typed as Response<Object>, so below the body is turned into a
                                // FreeStyleMyTeamModel by a Gson round trip through JSON.
                                Response<Object> res = (Response<Object>) result;

                                if (res.code() == 200) {
                                    ((FreeStyleActivity) getActivity()).setFreestyleMyTeams(new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamModel.class));
                                    // Falls back to an empty list when the activity has no model;
                                    // items are appended, so the current adapter must be a
                                    // FreeStyleAdapterFour.
                                    ArrayList<FreeStyleMyTeamItems> finalList2 = new ArrayList<>();
                                    if (((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel != null) {
                                        finalList2 = ((FreeStyleActivity) getActivity()).freeStyleMyTeamsModel.items;
                                    }
                                    ((FreeStyleAdapterFour) mRecyclerView.getAdapter()).addItemsToAdapter(finalList2);
                                } else {
                                    // For any non-200 code, the previous href is restored so the
                                    // same page can be requested again.
                                    lastSkilsHref = oldHrefPom;
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Runs for every outcome, including a null result, so the bar hides and
                        // the busy flag clears.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Exceptions are handled here rather than reaching onError: the href is
                        // restored, the flag cleared and null returned, which onComplete skips.
                        Response<Object> response = null;
                        try {
                            // Reads lastSkilsHref, which was already set to the new nextHref
                            // before the worker started.
                            response = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            lastSkilsHref = oldHrefPom;
                            thereIsRequestInBackgraund = false;
                        }
                        return response;
                    }
                });
            }
        }
    }

    /**
     * Looks up the tapped team by position in the current adapter's model and opens the info
     * screen with request code 1, so an OK result reloads the list; position must be a valid index
     * into items.
     */
    public void startActivityDetail(int position) {
        Intent intent = new Intent(getActivity(),
                FreeStyleMyTeamInfoActivity.class);
        FreeStyleMyTeamItems selectedTeam = ((FreeStyleAdapterFour) mRecyclerView.getAdapter()).freeStyleMyTeamModel.items.get(position);
        // Sent as an intent extra, so FreeStyleMyTeamItems must be Parcelable or Serializable.
        intent.putExtra("EXTRA_TEAM", selectedTeam);
        startActivityForResult(intent, 1);
    }
}

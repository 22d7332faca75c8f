/*
 * Shows the coach's pending skills in a scrollable list. The list is filled either from the model
 * the hosting CoachSkillsActivity already holds or by downloading the "Pending" status list in the
 * background. Each download hands the response body to the activity through
 * setHighLightsChallenges and then reads the activity's skillsModelPending back, so the activity
 * keeps the shared state and this fragment passes it on to the adapter. Pull-to-refresh reloads
 * the list from scratch, while loadMore, called through the adapter, fetches the page named by the
 * cached nextHref and guards against overlapping or repeated requests.
 */
package solderel.topya.coach.skils_academy;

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
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsSaveNewPathActivity;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

/**
 * The host must be a CoachSkillsActivity, because every data path casts getActivity() to it;
 * attaching this fragment anywhere else throws ClassCastException.
 */
public class CoachSkillsFragment2 extends Fragment implements LoadMoreItemsInTheList {

    private static final String ARG_POSITION = "position";
    /**
     * The last fragment built by newInstance, kept statically so other code can reach it through
     * getInstance; it is null until newInstance has run once.
     */
    private static CoachSkillsFragment2 instance;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CoachSkillsAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RestApi api;

    /**
     * The model currently shown. When a row is tapped, the adapter's row position indexes into its
     * items list.
     */
    private PathSkillsModel finalItem;
    private TextView mNoSkillsText;
    /**
     * Holds the bottom bar of this fragment's current view.
     */
    private ProgressBar progressBar;

    /**
     * Stores the position under ARG_POSITION. Each call replaces the static instance, so
     * getInstance always returns the newest fragment.
     */
    public static CoachSkillsFragment2 newInstance(int position) {
        instance = new CoachSkillsFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);
        return instance;
    }

    public static CoachSkillsFragment2 getInstance(){
        return  instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the list of pending skills, using the activity's cached data or downloading it.
     * @param inflater LayoutInflater
     * @param container  ViewGroup
     * @param savedInstanceState  Bundle
     * @return  View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom) ;

        AutoCompleteTextView filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.GONE);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        PathSkillsModel myItems = new PathSkillsModel();
        // Passing this fragment gives the adapter a LoadMoreItemsInTheList to call when it needs
        // the next page.
        mAdapter = new CoachSkillsAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent i = new Intent(getActivity(), CoachSkillsSaveNewPathActivity.class);
                // If finalItem is null or the position is outside its list, the exception is only
                // logged and the screen still opens with info set to 1, just without EXTRA_SKILL.
                try{
                    PathSkillsItem selectedPlayer = finalItem.items.get(position);
                    i.putExtra("EXTRA_SKILL", selectedPlayer);
                }catch (Exception e){
                    e.printStackTrace();
                }
                i.putExtra("info", 1);
                getActivity().startActivity(i);
            }
        });

        // Cached path, with no network call. Because item is the very object the activity holds,
        // assigning items here also makes the activity's skillsModelPending use
        // allhighLightsChallengesitems.
        if(((CoachSkillsActivity) getActivity()).skillsModelPending != null){
            PathSkillsModel item =  ((CoachSkillsActivity) getActivity()).skillsModelPending;
            item.items = ((CoachSkillsActivity) getActivity()).allhighLightsChallengesitems;
            finalItem = item;
            if(item.items.size() == 0 ){
                mNoSkillsText.setVisibility(View.VISIBLE);
            }else{
                mNoSkillsText.setVisibility(View.GONE);
            }
            mAdapter.setItems( item);
            mProgressBar.setVisibility(View.GONE);
        }else {
            // With no cache, this spinner stays visible until onComplete or onError hides it.
            mProgressBar.setVisibility(View.VISIBLE);

            api = new RestApi(getActivity());
            // The download is wrapped in a Runnable handed to checkInternet. backgroundTask runs
            // the blocking request, and onComplete or onError then receives its outcome.
            api.checkInternet(
                    new Runnable() {
                        @Override
                        public void run() {
                            BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                                @Override
                                public void onError(Exception e) {
                                    try {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                        Log.d("comp", "err");
                                        mProgressBar.setVisibility(View.GONE);
                                    } catch (Exception e1) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete(Object result) {


                                    try {
                                        // backgroundTask returns the Retrofit Response, so this
                                        // cast matches. Any exception from here on is only logged,
                                        // and if it is thrown before the last step the spinner
                                        // stays visible.
                                        Response<PathSkillsModel> res = (Response<PathSkillsModel>) result;
                                        ((CoachSkillsActivity) getActivity()).setHighLightsChallenges( res.body());
                                        finalItem =  ((CoachSkillsActivity) getActivity()).skillsModelPending;
                                        // A null model or an empty item list shows the no-skills
                                        // text instead of a blank list.
                                        if(finalItem == null || finalItem.items.size() == 0){
                                            mNoSkillsText.setVisibility(View.VISIBLE);
                                        }else{
                                            mNoSkillsText.setVisibility(View.GONE);
                                        }
                                        mAdapter.setItems(finalItem);
                                        mProgressBar.setVisibility(View.GONE);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public Object backgroundTask() throws Exception {
                                    return api.getCoachSkillsStatus("Pending").execute();
                                }
                            });

                        }
                    }
            );
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshRecyclerView();
                    }
                }
        );

        return rootView;
    }


    /**
     * Reloads the list from the start, either on a swipe or when called from outside. The swipe
     * indicator is cleared on both success and error.
     */
    public void refreshRecyclerView() {
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet(
                new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                            @Override
                            public void onError(Exception e) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                try {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete(Object result) {


                                try {
                                    ((CoachSkillsActivity) getActivity()).skillsModelPending = new PathSkillsModel();
                                    ((CoachSkillsActivity) getActivity()).allhighLightsChallengesitems = new ArrayList<>();
                                    lastHref = "";
                                    Response<PathSkillsModel> res = (Response<PathSkillsModel>) result;
                                    ((CoachSkillsActivity) getActivity()).setHighLightsChallenges( res.body());
                                    finalItem =  ((CoachSkillsActivity) getActivity()).skillsModelPending;
                                    if(finalItem == null || finalItem.items.size() == 0){
                                        mNoSkillsText.setVisibility(View.VISIBLE);
                                    }else{
                                        mNoSkillsText.setVisibility(View.GONE);
                                    }
                                    mAdapter.setItems(finalItem);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Placed outside the try so the swipe spinner stops even when
                                // handling the response fails.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                return api.getCoachSkillsStatus("Pending").execute();
                            }
                        });

                    }
                }
        );
    }


    /**
     * Toggles the bottom bar shown while paging. Exceptions, for example when this is called
     * before onCreateView has set the field, are only logged.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * The next-page link of the last loadMore request. It is compared case-insensitively against
     * the cached nextHref so the same page is not fetched twice.
     */
    public String lastHref;
    /**
     * Set while a page request is running; any loadMore call that arrives in the meantime does
     * nothing.
     */
    private boolean thereIsRequestInBackgraund = false;

    // Loads the next page unless a request is running or that page was already requested.
    @Override
    public void loadMore(String nextHref) {
        if (thereIsRequestInBackgraund == false) {
            thereIsRequestInBackgraund = true;
            // Example: on the first call lastHref is null, so the request goes out. If the adapter
            // calls again before the cached nextHref has changed, equalsIgnoreCase matches and the
            // else branch only clears the flag.
            if (lastHref == null || !lastHref.equalsIgnoreCase(( (CoachSkillsActivity) getActivity()).skillsModelPending.page.nextHref)) {

                // Kept so that a failed request can restore lastHref and the same page can be
                // requested again.
                String oldHrefPom = lastHref;

                lastHref = ((CoachSkillsActivity) getActivity()).skillsModelPending.page.nextHref;
                Log.d("lastHref", ".." + lastHref);

                if (api == null) {
                    api = new RestApi(getActivity());
                }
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
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        if (result != null) {
                            try {
                                Response<Object> res = (Response<Object>) result;

                                // The body is typed as a generic Object. On 200 it is serialized
                                // back to JSON and parsed as PathSkillsModel with Gson before the
                                // activity takes it. The adapter then receives the activity's
                                // whole accumulated item list.
                                if (res.code() == 200) {

                                    ((CoachSkillsActivity) getActivity()).setHighLightsChallenges( new Gson().fromJson(new Gson().toJson(res.body()),
                                            PathSkillsModel.class));
                                    ((CoachSkillsAdapter) mRecyclerView.getAdapter()).changeItems(((CoachSkillsActivity) getActivity()).allhighLightsChallengesitems);
                                } else {
                                    // For a non-200 code, lastHref is rolled back so this page can
                                    // be retried. The server's "message" field is shown if the
                                    // error body is JSON that contains one.
                                    lastHref = oldHrefPom;
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs for every outcome, including a null result, so the bar hides and
                        // the next loadMore call can proceed.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        Response<Object> response = null;
                        try {
                            // A thrown request is caught here: lastHref is restored, the flag is
                            // cleared and null is returned, which onComplete then skips.
                            response = api.getNextHref(lastHref).execute();
                        } catch (Exception e) {
                            lastHref = oldHrefPom;
                            thereIsRequestInBackgraund = false;
                        }
                        return response;

                    }
                });

            } else {
                thereIsRequestInBackgraund = false;
            }
        }
    }

}

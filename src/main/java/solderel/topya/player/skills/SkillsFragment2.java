/*
 * Shows the current user's in-progress skill paths in a RecyclerView, with an A-Z/Z-A sort
 * dropdown, swipe-to-refresh and page-by-page loading as the list scrolls. The loaded model and
 * its item list are kept on MainActivity (skillsModelYourSkills, allhighLightsChallengesitems)
 * through setHighLightsChallenges, and finalItem is re-read from there after each load so clicks
 * index the same data the adapter shows. Each load runs through RestApi.checkInternet (except
 * loadMore) and BackgroundWorker.run, where backgroundTask builds the request and onComplete casts
 * its Response and updates the views. loadMore relies on lastHref and thereIsRequestInBackgraund
 * to keep one page request in flight and to skip asking twice for the same page.
 */
package solderel.topya.player.skills;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.MainActivity;
import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;

public class SkillsFragment2 extends Fragment implements LoadMoreItemsInTheList{

    /**
     * Bundle key under which newInstance stores the tab position.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Holds the fragment most recently built by newInstance; getInstance returns null until
     * newInstance has run once.
     */
    private static SkillsFragment2 instance = null;
    /**
     * Href of the page last requested by loadMore, compared with the model's page.nextHref to skip
     * repeats; putFilter sets it to null and refreshRecyclerView to "", so the next loadMore
     * compares against neither old page.
     */
    public String lastHref;
    private RestApi api;
    /**
     * Model whose items back the adapter; the item click handler reads finalItem.items by the
     * clicked position.
     */
    private PathSkillsModel finalItem;
    /**
     * True while a loadMore request is running, so further scroll callbacks return at once instead
     * of starting a second request.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Builds a new fragment with the position in its arguments and also stores it in the static
     * instance field.
     */
    public static SkillsFragment2 newInstance(int position) {

        instance = new SkillsFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);

        return instance;
    }

    public static SkillsFragment2 getInstance(){
        return instance;
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private SkillsAdapter1 mAdapter;
    private TextView mNoSkillsText;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Bottom progress bar, shown only while loadMore fetches a further page; the top bar in
        // mProgressBar covers the first load.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        mNoSkillsText = (TextView)rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_skills_to_display);


        final AutoCompleteTextView filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.VISIBLE);
        // With focus disabled no keyboard opens, so the field works only as a selector: a tap
        // opens the list through the click listener below.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);

        // The order of these labels matches the switch cases: index 0 sorts ascending, index 1
        // descending.
        String[] filterItems = new String[] {"A-Z","Z-A"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,filterItems );
        filterTxt.setAdapter(adapter);


        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });

        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Index 0 builds a path ending in OrderBy=Name, index 1 one ending in
                // OrderBy=-Name; any other index falls back to the ascending path.
                switch(i)
                {
                    case 0: putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Paths/InProgress?OrderBy=Name");
                        break;

                    case 1: putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Paths/InProgress?OrderBy=-Name");
                        break;

                    default:putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Paths/InProgress?OrderBy=Name");
                }

            }
        });



        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        PathSkillsModel model = new PathSkillsModel();

        // The fragment is passed in as the LoadMoreItemsInTheList listener, so the adapter can
        // call loadMore.
        mAdapter = new SkillsAdapter1(getActivity(),this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                try
                {
                    final Intent intent = new Intent(getActivity(), SkillsInfoActivity.class);
                    // If finalItem is still null or the position is outside its list, the
                    // exception is caught and the click does nothing.
                    final PathSkillsItem selectedPlayer = finalItem.items.get(position);
                    intent.putExtra("EXTRA_SKILL", selectedPlayer);
                    intent.putExtra("info", 1);
                    getActivity().startActivity(intent);
                }
                catch (Exception ex)
                {

                }
            }
        });

        // When MainActivity already holds a model, it is shown with no network call, and its items
        // are replaced by the activity's allhighLightsChallengesitems so the rows loaded before
        // appear again.
        if(((MainActivity)getActivity()).skillsModelYourSkills != null){
           PathSkillsModel item =  ((MainActivity)getActivity()).skillsModelYourSkills;
           item.items = ((MainActivity)getActivity()).allhighLightsChallengesitems;
           finalItem = item;
           if (item.items.size() == 0)
           {
                mNoSkillsText.setVisibility(View.VISIBLE);

           }
            else
            {
                mNoSkillsText.setVisibility(View.GONE);
            }
           mAdapter.setItems(item);
           mProgressBar.setVisibility(View.GONE);

        }else {
            // No cached model, so the first page is fetched while the top progress bar spins.
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(),"" + e.getMessage(), Toast.LENGTH_LONG).show();
                                Log.d("comp","err");
                                mProgressBar.setVisibility(View.GONE);

                            } catch (Exception ex) {
                                e.printStackTrace();
                            }


                        }
                        @Override
                        public void onComplete(Object result) {
                            try {
                                // The result is stored on the activity first and finalItem is then
                                // read back from it, so the fragment and the activity refer to the
                                // same model.
                                Response<PathSkillsModel> res = (Response<PathSkillsModel>)result;
                                ((MainActivity)getActivity()).setHighLightsChallenges(res.body());
                                finalItem = ((MainActivity)getActivity()).skillsModelYourSkills;

                                // A null model and an empty list both count as "no skills" and
                                // show the placeholder text.
                                if(finalItem== null || finalItem.items.size() == 0)
                                {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                }else
                                {
                                    mNoSkillsText.setVisibility(View.GONE);
                                }
                                mAdapter.setItems(finalItem);
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // Requests the in-progress paths for the user id held by
                            // PreferencesManager.
                            return api.getPlayerPathYourSkillsInProgress(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
                        }
                    });
                }
            });
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecyclerView();
            }
        });
        return rootView;
    }

    /**
     * Reloads the first page; the cached model, item list and lastHref are reset only once a
     * response arrives, so a failed refresh leaves the shown list unchanged.
     */
    public void refreshRecyclerView() {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // The spinner is stopped before the toast, so it stops even if showing the
                        // toast throws.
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

                            ((MainActivity)getActivity()).skillsModelYourSkills = new PathSkillsModel();
                            ((MainActivity)getActivity()).allhighLightsChallengesitems = new ArrayList<PathSkillsItem>();
                            // Clears the remembered page so the next loadMore compares nextHref
                            // with "" rather than with a page of the old list.
                            lastHref = "";

                            Response<PathSkillsModel> res =(Response<PathSkillsModel>) result;

                            ((MainActivity)getActivity()).setHighLightsChallenges(res.body());
                            finalItem = ((MainActivity)getActivity()).skillsModelYourSkills;

                            if(finalItem== null || finalItem.items.size() == 0)
                            {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }else
                            {
                                mNoSkillsText.setVisibility(View.GONE);
                            }
                            mAdapter.setItems(finalItem);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after both the success path and a caught exception, so the swipe
                        // spinner always ends.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerPathYourSkillsInProgress(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
                    }
                });
            }
        });
    }

    /**
     * Loads the list again from the given relative href (used for the sort options) through the
     * generic getNextHref call, clearing the activity's item list before storing the new result.
     */
    public void putFilter(final String href)
    {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {


                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");

                        } catch (Exception ex) {

                        }
                    }
                    @Override
                    public void onComplete(Object result) {
                        try {

                            // The body arrives as a plain Object, so it is written to JSON with
                            // Gson and parsed back as a PathSkillsModel before being stored.
                            Response<Object> res = (Response<Object>)result;
                            // Reset so paging restarts from the new sorted list.
                            lastHref = null;
                            ((MainActivity)getActivity()).allhighLightsChallengesitems = new ArrayList<PathSkillsItem>();
                            ((MainActivity)getActivity()).setHighLightsChallenges(new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class));
                            finalItem = ((MainActivity)getActivity()).skillsModelYourSkills;

                            if(finalItem== null || finalItem.items.size() == 0)
                            {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }else
                            {
                                mNoSkillsText.setVisibility(View.GONE);
                            }
                            mAdapter.setItems(finalItem);



                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The href is sent as built by the dropdown handler.
                        return api.getNextHref(href).execute();
                    }
                });
            }
        });
    }

    /**
     * The bottom progress bar from this instance's latest onCreateView.
     */
    private ProgressBar progressBar;

    /**
     * Errors are caught so a call made while progressBar is unset only prints a stack trace.
     */
    public void showHideProgressBar(boolean show)
    {
        try
        {
            if(show)
            {
                progressBar.setVisibility(View.VISIBLE);
            }else
            {
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the page named by the activity model's page.nextHref, adds it through
     * setHighLightsChallenges and passes the activity's item list to the adapter.
     */
    @Override
    public void loadMore(String loadedUntil) {
        if(thereIsRequestInBackgraund == false)
        {
            thereIsRequestInBackgraund = true;
            // the next page was already requested
            if(lastHref != null && lastHref.equalsIgnoreCase(((MainActivity)getActivity()).skillsModelYourSkills.page.nextHref))
            {
                // The flag is released before returning; otherwise every later loadMore would be
                // ignored.
                thereIsRequestInBackgraund = false;
                return;
            }else{
                // Keeps the previous href so a failed request can restore it; for example with
                // lastHref "p2" and nextHref "p3", lastHref becomes "p3", and after a non-200
                // reply goes back to "p2", so the next scroll sees "p3" as new and retries.
                String oldHrefPom = lastHref;
                lastHref = ((MainActivity)getActivity()).skillsModelYourSkills.page.nextHref;
                Log.d("lastHref",".." + lastHref);
                showHideProgressBar(true);
                // Reuses the RestApi from an earlier load when there is one; this path does not
                // call checkInternet first.
                if (api == null) {
                    api = new RestApi(getActivity());
                }
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Something went wrong..",Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                            showHideProgressBar(false);

                        } catch (Exception ex) {
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        // A null result means backgroundTask caught an exception, so the
                        // remembered href is rolled back to allow a retry.
                        if(result!=null) {
                            try {
                                Response<Object> res = (Response<Object>) result;
                                // Only a 200 reply is merged; the model is converted from the raw
                                // body by the same Gson round trip used in putFilter.
                                if (res.code() == 200) {


                                    ((MainActivity)getActivity()).setHighLightsChallenges(new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class));
                                    ((SkillsAdapter1) mRecyclerView.getAdapter()).changeItems(((MainActivity)getActivity()).allhighLightsChallengesitems);

                                }else
                                {
                                    lastHref = oldHrefPom;
                                    {
                                        // The error body is parsed as JSON and its "message"
                                        // field, when present, is shown to the user; a generic
                                        // text is shown otherwise.
                                        JSONObject obj = new JSONObject(res.errorBody().string());
                                        if (obj.has("message"))
                                            Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                        else
                                            Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            lastHref = oldHrefPom;
                        }
                        // Reached on every path through onComplete, because exceptions above are
                        // caught, so the bottom bar hides and the flag is released.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;


                    }

                    @Override


                    public Object backgroundTask() throws Exception {
                        // Stays null when the request throws, which onComplete treats as a
                        // failure.
                        Response<Object> response = null;

                        try{
                            // Reads the lastHref field when the task runs, after loadMore has set
                            // it to the new nextHref.
                            response = api.getNextHref(lastHref).execute();

                        }
                        catch (Exception ex)
                        {
                            // The exception is not rethrown, so onError is not reached from here;
                            // the null response leads onComplete to restore lastHref.
                            thereIsRequestInBackgraund = false;

                        }

                        return response;
                    }
                });
            }
        }



    }
}

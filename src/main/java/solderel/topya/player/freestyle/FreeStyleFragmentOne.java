/*
 * Shows the player's open freestyle challenges in a RecyclerView, with a tap-only filter dropdown,
 * pull-to-refresh and paged loading. onCreateView fetches the first page in the background through
 * RestApi and BackgroundWorker, stores it on the hosting FreeStyleActivity with
 * setFreestyleChallenges, and builds the adapter from that activity's freeStyleJoinModel. Choosing
 * a filter or refreshing calls putFilter with one of seven relative paths, which replaces the
 * adapter's items. loadMore, the LoadMoreItemsInTheList callback, follows page.nextHref and
 * appends items. The activity's model holds the latest page and is shared by all of these paths,
 * so the host must be a FreeStyleActivity for the casts to work.
 */
package solderel.topya.player.freestyle;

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

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

/**
 * A simple {@link Fragment} subclass.
 */
public class FreeStyleFragmentOne extends Fragment implements LoadMoreItemsInTheList {

    /**
     * Key under which newInstance stores the tab position, read back in onCreate.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Holds the most recently created fragment; each newInstance call overwrites it, and
     * getInstance returns it.
     */
    private static FreeStyleFragmentOne instance;
    /**
     * Bottom progress bar used while more pages load, reassigned by every onCreateView and toggled
     * through showHideProgressBar.
     */
    private static ProgressBar progressBar;

    /**
     * Empty model that backs only the placeholder adapter set before the first fetch returns.
     */
    private FreeStyleJoinModel list;
    private int position;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private FreeStyleAdapterOne mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RestApi api;
    /**
     * nextHref of the page loadMore last requested; loadMore compares the activity's current
     * nextHref with it so the same page is not fetched twice, and putFilter resets it to null so a
     * newly filtered list can page from the start.
     */
    public String lastSkilsHref;
    /**
     * Set while a loadMore request runs, so repeated callbacks during that time start no second
     * request.
     */
    private boolean thereIsRequestInBackgraund = false;
    private TextView mNoSkillsText;
    AutoCompleteTextView filterTxt;
    /**
     * Request paths parallel to the dropdown labels: the label at index i selects the path at
     * index i.
     */
    private ArrayList<String> filterItemsValue;
    /**
     * Index of the last chosen filter, reused by refreshRecyclerView; 0 selects the unfiltered
     * "All" path.
     */
    private int filterPosition = 0;

    /**
     * Keeping position in the arguments Bundle lets it survive the fragment being recreated from
     * saved state.
     */
    public static FreeStyleFragmentOne newInstance(int position) {
        instance = new FreeStyleFragmentOne();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);
        return instance;
    }

    public static FreeStyleFragmentOne getInstance() {
        return instance;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance, so
        // other construction fails here.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has assigned filterTxt, and rebuilds the
        // labels, paths and listeners each time.
        setFilterAutocompleteTextView();
    }

    private void setFilterAutocompleteTextView(){
        filterTxt.setVisibility(View.VISIBLE);
        // With focus disabled the field cannot be typed into; it works only as a dropdown opened
        // by the click listener.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        // Labels and the paths added below must stay in the same order and count; for example "2
        // vs 2" is index 2 and selects the path ending in Equal=2.
        String[] filterItems = new String[] { "All", "1 vs 1", "2 vs 2", "3 vs 3", "4 vs 4","More than 4 vs 4","International" };
        filterItemsValue = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);

        filterItemsValue.add("v2/Users/Me/Player/Challenges/Open");
        filterItemsValue.add("v2/Users/Me/Player/Challenges/Open?Filter.TeamSize.Equal=1");
        filterItemsValue.add("v2/Users/Me/Player/Challenges/Open?Filter.TeamSize.Equal=2");
        filterItemsValue.add("v2/Users/Me/Player/Challenges/Open?Filter.TeamSize.Equal=3");
        filterItemsValue.add("v2/Users/Me/Player/Challenges/Open?Filter.TeamSize.Equal=4");
        filterItemsValue.add("v2/Users/Me/Player/Challenges/Open?Filter.TeamSize.GreaterThan=4");
        filterItemsValue.add("v2/Users/Me/Player/Challenges/Open?Filter.International=True");

        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });

        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                // The clicked index picks the matching path, which putFilter loads at once, and
                // filterPosition is stored so a later refresh keeps the same filter.
                putFilter(filterItemsValue.get(arg2));
                filterPosition = arg2;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_spinner_and_recycleview, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        // The field shows a prompt label as its text instead of the current filter name.
        filterTxt.setText(R.string.lbl_filter_challenges);
        mNoSkillsText = (TextView)rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_challeges_in_progress);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Placeholder model shown while the first request runs.
        list = new FreeStyleJoinModel();
        mProgressBar.setVisibility(View.VISIBLE);

        api = new RestApi(getActivity());
        final FreeStyleJoinModel finalList = list;
        // The first-page request runs inside the checkInternet callback, with the network call on
        // the BackgroundWorker thread and the results handled in onComplete.
        api.checkInternet(new Runnable() {
            @Override public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(final Exception e) {
                        // The spinner is hidden before the toast, so it disappears even if showing
                        // the toast throws.
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong FreeStyle..", Toast.LENGTH_LONG)
                                    .show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            // The body is stored on the activity first; the list then comes from
                            // the activity's model when it is non-null and from the raw body
                            // otherwise.
                            Response<FreeStyleJoinModel> res = (Response) result;
                            ((FreeStyleActivity) getActivity()).setFreestyleChallenges(res.body());
                            FreeStyleJoinModel finalList2 = res.body();
                            if (((FreeStyleActivity) getActivity()).freeStyleJoinModel != null)
                                finalList2 = ((FreeStyleActivity) getActivity()).freeStyleJoinModel;

                            // A null model or an empty item list shows the "no challenges" text
                            // instead of leaving a blank list.
                            if (finalList2 != null && finalList2.items.size() != 0) {
                                mNoSkillsText.setVisibility(View.GONE);
                            } else {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }

                            // A new adapter replaces the placeholder, and its click listener opens
                            // the detail screen for the tapped row.
                            mAdapter = new FreeStyleAdapterOne(getActivity(), FreeStyleFragmentOne.this, finalList2);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // start activity for challenge detail info
                                    startActivityDetail(position);
                                }
                            });
                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() runs the call synchronously, which is why it happens in the
                        // background task.
                        return api.getFreeStyleJoinObject().execute();

                    }
                });
            }
        });

        // Placeholder adapter set straight away so the RecyclerView has an adapter before the
        // request finishes; onComplete swaps it out.
        mAdapter = new FreeStyleAdapterOne(getActivity(), this, list);
        mRecyclerView.setAdapter(mAdapter);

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
     * Fetches the unfiltered first page, stores it on the activity, and then reapplies the current
     * filter through putFilter, which makes a second request whose result fills the list. The
     * refresh spinner stops once the first request ends, whether it succeeded or failed.
     */
    public void refreshRecyclerView() {
        api = new RestApi(getActivity());
        final FreeStyleJoinModel finalList = list;
        api.checkInternet(new Runnable() {
            @Override public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(final Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong FreeStyle..", Toast.LENGTH_LONG)
                                    .show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<FreeStyleJoinModel> res = (Response) result;
                            ((FreeStyleActivity) getActivity()).setFreestyleChallenges(res.body());
                            // With filterPosition 0 this requests the "All" path again; any other
                            // index reloads the chosen filter.
                            putFilter(filterItemsValue.get(filterPosition));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getFreeStyleJoinObject().execute();
                    }
                });
            }
        });
    }

    /**
     * Loads the given path, stores the converted result on the activity and replaces the adapter's
     * items in place. BackgroundWorker receives "Loading .." as its message here, and failures are
     * only logged.
     */
    public void putFilter(final String href){

        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override public void run() {
                BackgroundWorker.run(getActivity(), "Loading ..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(final Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response) result;
                            ((FreeStyleActivity) getActivity()).setFreestyleChallenges(
                                new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleJoinModel.class));
                            // Fresh empty model used as the fallback when the activity holds no
                            // model.
                            FreeStyleJoinModel finalList2 = new FreeStyleJoinModel();
                            if (((FreeStyleActivity) getActivity()).freeStyleJoinModel != null)
                                finalList2 = ((FreeStyleActivity) getActivity()).freeStyleJoinModel;

                            if (finalList2!=null && finalList2.items.size()!=0) {
                                mNoSkillsText.setVisibility(View.GONE);
                            }else{
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }
                            // Cleared so loadMore treats the new list's nextHref as unseen.
                            lastSkilsHref = null;
                            // Replaces the contents of the existing adapter instead of creating a
                            // new one, so loadMore's appends go to the same adapter.
                            mAdapter.setItemsToAdapter(finalList2);

                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // start activity for challenge detail info
                                    startActivityDetail(position);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                    }
                });
            }
        });
    }

    public void showHideProgressBar(boolean show){
        // Exceptions are caught, for example when progressBar is still null because no view has
        // been created yet.
        try {
            if (show) progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void loadMore(final String loadedUntil) {
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;

            // equalsIgnoreCase is called on lastSkilsHref, so a null lastSkilsHref, as after
            // putFilter, always leads to a request.
            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(
                ((FreeStyleActivity) getActivity()).freeStyleJoinModel.page.nextHref)) {
                thereIsRequestInBackgraund = false;
            } else {
                // Saved so that a failed request restores lastSkilsHref and the same page can be
                // requested again later.
                final String oldHrefPom = lastSkilsHref;
                lastSkilsHref = ((FreeStyleActivity) getActivity()).freeStyleJoinModel.page.nextHref;
                showHideProgressBar(true);
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(final Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG)
                                    .show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            if (result != null) {
                                Response<Object> res = (Response) result;
                                JSONObject obj;
                                // Only a 200 response appends items; replacing the activity's
                                // model also moves page.nextHref on to the following page.
                                if (res.code() == 200) {

                                    ((FreeStyleActivity) getActivity()).setFreestyleChallenges(
                                        new Gson().fromJson(new Gson().toJson(res.body()),
                                            FreeStyleJoinModel.class));
                                    ArrayList<ChallengeClass> finalList2 = new ArrayList<>();
                                    if (((FreeStyleActivity) getActivity()).freeStyleJoinModel != null)
                                        finalList2 =
                                        ((FreeStyleActivity) getActivity()).freeStyleJoinModel.items;

                                    ((FreeStyleAdapterOne) mRecyclerView.getAdapter()).addItemsToAdapter(
                                        finalList2);
                                } else {
                                    // On a non-200 response the previous href is restored, and the
                                    // server's "message" field from the JSON error body is shown
                                    // when present.
                                    lastSkilsHref = oldHrefPom;
                                    obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "An error has occurred.",
                                            Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every result, including the null returned by a failed
                        // background task, so the spinner hides and the busy flag clears.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Response<Object> pom;
                        // An exception is caught here and turned into a null result rather than
                        // going to onError, so onComplete's null check covers that case.
                        try {
                            pom = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception e) {
                            lastSkilsHref = oldHrefPom;
                            thereIsRequestInBackgraund = false;
                            pom = null;
                        }
                        return pom;
                    }
                });
            }
        }
    }

    // while clicking on recyclerview challenge it will start activity with that challenge data
    public void startActivityDetail(int position) {
        // Opens the detail screen with the tapped challenge passed as an extra under
        // "EXTRA_CHALLENGE".
        Intent intent = new Intent(getActivity(), FreeStyleChallengeFragmentOneInfoActivity.class);
        // The item is read from the adapter's current model, so position matches the rows on
        // screen after filtering or appending.
        ChallengeClass selectedChallenge =
            ((FreeStyleAdapterOne) mRecyclerView.getAdapter()).freeStyleJoinModel.items.get(position);
        intent.putExtra("EXTRA_CHALLENGE", selectedChallenge);
        startActivity(intent);
    }
}

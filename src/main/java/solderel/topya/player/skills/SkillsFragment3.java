/*
 * Shows the signed-in user's completed paths in a RecyclerView, reusing the model and list that
 * MainActivity keeps in skillsModelCompleted and allCompleteditems when they exist, and otherwise
 * fetching them with RestApi on a BackgroundWorker after an internet check. Every response is
 * handed to MainActivity.setCompletedItems, and finalItem is then read back from
 * skillsModelCompleted, so item clicks index into the model this fragment last loaded.
 * Swipe-to-refresh clears MainActivity's state before refetching. The A-Z/Z-A dropdown replaces
 * the list with a sorted first page. loadMore follows page.nextHref to fetch further pages, and
 * lastHref plus thereIsRequestInBackgraund keep that to one request at a time.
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

/**
 * Implements LoadMoreItemsInTheList and passes itself to SkillsAdapter1's constructor, so the
 * adapter can call loadMore to ask for further pages.
 */
public class SkillsFragment3 extends Fragment implements LoadMoreItemsInTheList {
    /**
     * Bundle key under which newInstance stores the position argument.
     */
    private static final String ARG_POSITION = "position";

    private RecyclerView mRecyclerView;
    private SkillsAdapter1 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RestApi api;
    private TextView mNoSkillsText;
    /**
     * Model whose items list the click handler indexes by adapter position; it is reassigned after
     * the first load, a refresh and a filter, always from MainActivity.skillsModelCompleted.
     */
    private PathSkillsModel finalItem;
    /**
     * The bottom bar of this instance's own view.
     */
    private ProgressBar progressBar;
    /**
     * Used as a tap-to-open sort picker rather than a text field; it is configured in onResume,
     * after onCreateView has found it.
     */
    AutoCompleteTextView filterTxt;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * nextHref of the page loadMore last asked for; loadMore compares it with the model's current
     * nextHref to skip repeats, and refresh resets it to an empty string.
     */
    public String lastHref;
    /**
     * True while a loadMore request is running, so further scroll callbacks return without
     * starting another request.
     */
    private boolean thereIsRequestInBackgraund = false;

    /**
     * Stores the position in the arguments bundle, which the framework keeps when it re-creates
     * the fragment.
     */
    public static SkillsFragment3 newInstance(int position) {
        SkillsFragment3 f = new SkillsFragment3();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Rebuilds the sort dropdown on every resume; onCreateView has always run by then, so
     * filterTxt is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        setFilterAutocompleteTextView();
    }

    private void setFilterAutocompleteTextView() {
        filterTxt.setVisibility(View.VISIBLE);
        // Turning off focus means a tap does not bring up the keyboard; the click listener below
        // opens the list instead.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);

        String filterItems[] = {"A-Z", "Z-A"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long d) {

                // Position 0 (A-Z) sends OrderBy=Name and position 1 (Z-A) sends OrderBy=-Name.
                // Any other position falls back to ascending order. The relative href is fetched
                // by putFilter through getNextHref.
                switch (position) {
                    case 0:
                        putFilter("v2/Users/"+PreferencesManager.getInstance(getActivity()).getUser().getUserId()+"/Player/Paths/Completed?OrderBy=Name");
                        break;
                    case 1:
                        putFilter("v2/Users/"+PreferencesManager.getInstance(getActivity()).getUser().getUserId()+"/Player/Paths/Completed?OrderBy=-Name");
                        break;
                    default:
                        putFilter("v2/Users/"+PreferencesManager.getInstance(getActivity()).getUser().getUserId()+"/Player/Paths/Completed?OrderBy=Name");

                        break;
                }
            }
        });
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_skills_to_display);
        // Centre spinner for the first load, separate from the bottom progressBar used by
        // loadMore; it is final so the anonymous callbacks below can capture it.
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        new PathSkillsModel();
        // Passing this gives the adapter the LoadMoreItemsInTheList callback it uses for paging.
        mAdapter = new SkillsAdapter1(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);


        mAdapter.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), SkillsInfoActivity.class);
                // Relies on finalItem having been set by one of the loads, and on its items being
                // in the same order as the list the adapter shows.
                PathSkillsItem selectedPlayer = finalItem.items.get(position);

                intent.putExtra("EXTRA_SKILL", selectedPlayer);
                intent.putExtra("info", 1);
                getActivity().startActivity(intent);
            }
        });


        // When MainActivity already holds a completed model, no request is made: the cached model
        // is shown straight away and the spinner is hidden.
        if (((MainActivity) getActivity()).skillsModelCompleted != null) {
            PathSkillsModel item = ((MainActivity) getActivity()).skillsModelCompleted;
            // Puts MainActivity's allCompleteditems on the cached model, so the adapter and the
            // click handler both use that list rather than the model's own items.
            item.items = ((MainActivity) getActivity()).allCompleteditems;
            finalItem = item;
            if (item.items.size() == 0) {
                mNoSkillsText.setVisibility(View.VISIBLE);

            } else {
                mNoSkillsText.setVisibility(View.GONE);
            }
            mAdapter.setItems(item);
            mProgressBar.setVisibility(View.GONE);

        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // The fetch is started from the Runnable given to checkInternet.
            api.checkInternet(new Runnable() {
                @Override
                public void run() {

                    // backgroundTask runs the blocking call, and its return value reaches
                    // onComplete as o.
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception ex) {

                            // The try/catch covers the case where the fragment is detached and
                            // getActivity is null by the time the callback runs.
                            try {
                                ex.printStackTrace();
                                // Prefixing with "" turns a null exception message into the text
                                // "null" instead of passing null to makeText.
                                Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(Object o) {
                            try {
                                final Response<PathSkillsModel> res = (Response<PathSkillsModel>) o;

                                ((MainActivity) getActivity()).setCompletedItems(res.body());
                                // The model is read back from MainActivity rather than taken from
                                // res.body(), so finalItem is the object that setCompletedItems
                                // stored.
                                finalItem = ((MainActivity) getActivity()).skillsModelCompleted;

                                // finalItem may be null here, so the empty-state text is shown for
                                // a null model as well as for an empty list.
                                if (finalItem == null || finalItem.items.size() == 0) {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                } else {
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
                            // execute() is synchronous, which is safe here only because it runs
                            // inside backgroundTask, off the main thread.
                            return api.getPlayerPathYourSkillsCompleted(PreferencesManager.getInstance(getActivity()).getUser().getUserId())
                                    .execute();
                        }
                    });
                }
            });
        }
        //-----------------------------------------------------------
        // swipe refresh
        //-----------------------------------------------------------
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
     * Refetches the first page of completed paths. Unlike the first load it leaves the centre
     * spinner alone, and it stops the swipe indicator on both the error path and the success path.
     */
    private void refreshRecyclerView() {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object o) {
                        // MainActivity's model and list are replaced with empty ones before
                        // setCompletedItems runs, so whatever it stores starts from an empty list.
                        try {
                            ((MainActivity) getActivity()).skillsModelCompleted = new PathSkillsModel();
                            ((MainActivity) getActivity()).allCompleteditems = new ArrayList<PathSkillsItem>();
                            // Clearing lastHref means the next loadMore no longer matches an old
                            // href, so the second page can be requested again.
                            lastHref = "";
                            final Response<PathSkillsModel> res = (Response<PathSkillsModel>) o;

                            ((MainActivity) getActivity()).setCompletedItems(res.body());
                            finalItem = ((MainActivity) getActivity()).skillsModelCompleted;

                            if (finalItem == null || finalItem.items.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            } else {
                                mNoSkillsText.setVisibility(View.GONE);
                            }
                            mAdapter.setItems(finalItem);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block so the indicator stops even when updating the
                        // list throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerPathYourSkillsCompleted(PreferencesManager.getInstance(getActivity()).getUser().getUserId())
                                .execute();
                    }
                });
            }
        });
    }

    /**
     * Fetches a sorted first page from a relative href and makes it the whole list, emptying
     * allCompleteditems first. A failed request is only logged; a failure while applying the
     * result shows a generic toast.
     */
    public void putFilter (final String href) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {

                        try {

                            ex.printStackTrace();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete(Object o) {
                        try {
                            // getNextHref yields an untyped body. Round-tripping it through Gson
                            // turns it into a PathSkillsModel, whose items replace allCompleteditems.
                            Response<Object> res = (Response<Object>) o;
                            PathSkillsModel filtered = new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class);
                            ((MainActivity) getActivity()).allCompleteditems = new ArrayList<PathSkillsItem>();
                            ((MainActivity) getActivity()).setCompletedItems(filtered);
                            finalItem = ((MainActivity) getActivity()).skillsModelCompleted;
                            if (finalItem == null || finalItem.items.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            } else {
                                mNoSkillsText.setVisibility(View.GONE);
                            }
                            mAdapter.setItems(finalItem);


                        } catch (Exception e) {
                            e.printStackTrace();
                            // Checks for null because the fragment may be detached before the
                            // response arrives.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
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


    /**
     * Shows or hides the bottom bar used while loadMore runs; the catch covers a call made before
     * onCreateView has set progressBar.
     */
    public void showHideProgressBar(boolean show) {

        try {
            if (show)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the page at skillsModelCompleted.page.nextHref. Example: with lastHref null and
     * nextHref h2, it requests h2 and sets lastHref to h2. A second call before the stored
     * nextHref changes finds them equal (ignoring case) and returns. Once nextHref becomes h3, the
     * next call requests h3.
     */
    @Override
    public void loadMore(String loadedUntil) {
        if (!thereIsRequestInBackgraund) {
            // The flag is set before the comparison; each branch below clears it again, either at
            // once or when the request finishes.
            thereIsRequestInBackgraund = true;
            // The next page was already requested
            if (lastHref != null && lastHref.equalsIgnoreCase(((MainActivity) getActivity()).skillsModelCompleted.page.nextHref))
                thereIsRequestInBackgraund = false;
            else {

                // Keeps the previous href so that a failed request can roll lastHref back and the
                // same page can be asked for again.
                final  String oldHrefPom = lastHref;
                lastHref = ((MainActivity) getActivity()).skillsModelCompleted.page.nextHref;
                Log.d("lastHref", ".." + lastHref);
                showHideProgressBar(true);
                // api is null when the cached-model branch of onCreateView ran, because only the
                // network paths create it.
                if (api == null)
                    api = new RestApi(getActivity());
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        thereIsRequestInBackgraund = false;
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete(Object o) {
                        // o is null when backgroundTask caught its own exception. In that case
                        // lastHref is rolled back and the progress bar and the flag are reset.
                        if (o != null) {
                            try {
                                Response<Object> res = (Response<Object>) o;

                                // Only HTTP 200 counts as success; any other code restores
                                // lastHref and shows the server's "message" field from the JSON
                                // error body when it has one.
                                if (res.code() == 200) {
                                    String str = new Gson().toJson(res.body());
                                    PathSkillsModel item = new Gson().fromJson(str, PathSkillsModel.class);
                                    ((MainActivity) getActivity()).setCompletedItems(item);
                                    ((SkillsAdapter1) mRecyclerView.getAdapter()).changeItems(((MainActivity) getActivity()).allCompleteditems);
                                } else {
                                    lastHref = oldHrefPom;
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message"))
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            lastHref = oldHrefPom;
                        }
                        // Runs after every outcome, so the bar is hidden and the next loadMore can
                        // start even when the response could not be handled.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Stays null when the call throws, and onComplete treats that null as a
                        // failed page.
                        Response<Object> response = null;
                        try {
                            response = api.getNextHref(lastHref).execute();
                        } catch (Exception e) {
                            thereIsRequestInBackgraund = false;
                        }
                        return response;

                    }
                });
            }
        }
    }

}

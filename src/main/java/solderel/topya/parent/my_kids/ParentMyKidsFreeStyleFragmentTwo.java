/*
 * Shows a parent a kid's freestyle challenges as a list split under ACTIVE, PENDING and SCORED
 * headers, with a dropdown that filters which groups appear. onCreateView fetches the first page
 * for the host activity's current kid and stores it in the activity's challengeModel. It then
 * wraps a FreeStyleAdapterThree in a SimpleSectionedListAdapter. Swipe refresh repeats the fetch,
 * the dropdown re-sections the stored model through putFilter without a network call, and a fling
 * that reaches the end calls loadMore to fetch and append the page at the model's nextHref. These
 * paths share mHeaderPositions, sections, sectionsNotSet, counts and lastSkilsHref, and each
 * replaces the list's adapter. Every path casts getActivity() to ParentMyKidsInfoActivity, so the
 * fragment must live in that activity.
 */
package solderel.topya.parent.my_kids;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.ChallengeModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.freestyle.FreeStyleAdapterThree;
import solderel.topya.player.freestyle.FreeStyleChallengeInfoActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.FilterFreestyle;
import solderel.topya.views.SimpleSectionedListAdapter;

/**
 * Serves as its own list scroll listener, and implementing LoadMoreItemsInTheList lets it be
 * passed as this to SimpleSectionedListAdapter.
 */
public class ParentMyKidsFreeStyleFragmentTwo extends Fragment implements LoadMoreItemsInTheList, AbsListView.OnScrollListener {
    private RestApi api;

    ArrayList<ChallengeClass> challengesArray = new ArrayList<>();
    private ListView list;
    private int preLast;
    /**
     * mProgressBar is the top spinner shown during the first load; progressBar is the bottom one
     * toggled by showHideProgressBar while loadMore runs.
     */
    private ProgressBar mProgressBar, progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The nextHref that loadMore last requested. It is compared with the model's current nextHref
     * so the same page is not fetched twice, cleared to null on refresh and restored to its
     * previous value when a page fetch fails.
     */
    public String lastSkilsHref;
    /**
     * Header start positions from getSectionedArrayItems for the current filter, null until a load
     * or putFilter sets them. Entry i is paired with mHeaderNames[i], so it may hold at most three
     * entries.
     */
    private Integer[] mHeaderPositions;

    private String[] mHeaderNames = {"ACTIVE", "PENDING", "SCORED"};

    private ArrayList<SimpleSectionedListAdapter.Section> sections = new ArrayList<>();
    private FreeStyleAdapterThree mAdapter;
    /**
     * When true, the next rebuild fills sections from mHeaderPositions; every rebuild path sets it
     * true first, so sections always match the latest positions.
     */
    private boolean sectionsNotSet = true;
    /**
     * Guard that keeps loadMore to one page request at a time; every exit path of the request
     * clears it.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Header counts taken from the model on the first load and on refresh; putFilter reuses them,
     * while loadMore passes the adapter's own counts instead.
     */
    public ChallengeModel.CountsClass counts;
    private AutoCompleteTextView filterTxt;

    /**
     * Stores a FilterFreestyle ordinal rather than the enum; filterPosition maps it to a dropdown
     * index.
     */
    public int filterFreestyle = FilterFreestyle.All.ordinal();
    private static final String ARG_POSITION = "position";

    private Dialog dialogCreate;


    /**
     * Creates the fragment with the given position stored in its arguments under ARG_POSITION.
     */
    public static ParentMyKidsFreeStyleFragmentTwo newInstance(int position) {
        ParentMyKidsFreeStyleFragmentTwo f = new ParentMyKidsFreeStyleFragmentTwo();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);
        return f;
    }

    /**
     * Maps the filter ordinal to its dropdown index, the inverse of the item click mapping below:
     * Active gives 1, Pending 2, Scored 3, and All or any other value gives 0.
     */
    private int filterPosition() {
        if (filterFreestyle == FilterFreestyle.Active.ordinal()) return 1;
        if (filterFreestyle == FilterFreestyle.Pending.ordinal()) return 2;
        if (filterFreestyle == FilterFreestyle.Scored.ordinal()) return 3;
        return 0;
    }

    /**
     * Called from onResume, so on every resume the label is set to match filterFreestyle.
     */
    private void setFilterAutocompleteTextView() {
        // Index 0 shows R.string.lbl_all; the other indexes show the matching entry of the filter
        // array.
        if (filterPosition() == 0) {
            filterTxt.setText(R.string.lbl_all);
        } else {
            filterTxt.setText(getResources().getStringArray(R.array.free_style_fragment_filters)[filterPosition()]);
        }
        filterTxt.setVisibility(View.VISIBLE);
        // Not focusable, so the field cannot be typed into; the click listener opens the dropdown
        // instead.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);

        String[] filterItems = getResources().getStringArray(R.array.free_style_fragment_filters);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);

        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTxt.showDropDown();
            }
        });
        // Picking an entry sets filterFreestyle and rebuilds the list from the stored model
        // through putFilter, with no network call.
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String user_id = PreferencesManager.getInstance(getActivity()).getUser().getUserId();
                // Positions outside 0 to 3 leave the filter unchanged and rebuild nothing.
                switch (position) {
                    case 0:
                        filterFreestyle = FilterFreestyle.All.ordinal();
                        putFilter();
                        break;
                    case 1:
                        filterFreestyle = FilterFreestyle.Active.ordinal();
                        putFilter();
                        break;
                    case 2:
                        filterFreestyle = FilterFreestyle.Pending.ordinal();
                        putFilter();
                        break;
                    case 3:
                        filterFreestyle = FilterFreestyle.Scored.ordinal();
                        putFilter();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here keeps the label in step with filterFreestyle each time the fragment
        // returns.
        setFilterAutocompleteTextView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.freestyle_fragment3, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        list = (ListView) rootView.findViewById(R.id.list);

        list.setOnScrollListener(this);
        // The spinner stays up until onComplete or onError of the first load hides it.
        mProgressBar.setVisibility(View.VISIBLE);

         // The api field is read later by loadMore's backgroundTask, so it must be set here before
         // any page fetch.
         api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                // backgroundTask's result reaches onComplete, where it is cast to a Retrofit
                // Response of ChallengeModel.
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    public void onError(Exception ex) {
                        mProgressBar.setVisibility(View.GONE);
                        // Any exception while showing the error toast is ignored.
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                        }
                    }

                    public void onComplete(Object result) {
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            Response<ChallengeModel> res = (Response<ChallengeModel>) result;
                            ((ParentMyKidsInfoActivity) getActivity()).setFreestyleMyFreestyle(res.body());

                            // Read only after setFreestyleMyFreestyle has stored the response, so
                            // the positions come from the new model and the current filter.
                            mHeaderPositions = ((ParentMyKidsInfoActivity) getActivity()).challengeModel.getSectionedArrayItems(filterFreestyle);

                            ChallengeModel challengeModel = ((ParentMyKidsInfoActivity) getActivity()).challengeModel;
                            // Counts are taken on the first load and on refresh. putFilter reuses
                            // this value.
                            counts = ((ParentMyKidsInfoActivity) getActivity()).challengeModel.counts;
                            // The row adapter gets the full model and the header positions; the
                            // sectioned wrapper below adds the header rows.
                            mAdapter = new FreeStyleAdapterThree(getActivity(), challengeModel, mHeaderPositions);
                            // Sections are built only while sectionsNotSet is true. Refresh,
                            // putFilter and loadMore clear the flag to rebuild them for new header
                            // positions.
                            if (sectionsNotSet) {
                                // Example: positions {0, 4, 7} give ACTIVE starting at item 0,
                                // PENDING at 4 and SCORED at 7.
                                for (int i = 0; i < mHeaderPositions.length; i++) {
                                    sections.add(i, new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
                                }
                                sectionsNotSet = false;
                            }
                            // The wrapper gets the header layout and its text and number view ids,
                            // the positions, the item count and counts for the header numbers.
                            SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(), ParentMyKidsFreeStyleFragmentTwo.this, mAdapter, R.layout.freestyle_row3_header, R.id.headerText, R.id.headerNumber, mHeaderPositions, challengeModel.items.size(), counts);
                            simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));

                            // Sections are set before the wrapper is attached, so the list is
                            // first drawn with its headers.
                            list.setAdapter(simpleSectionedGridAdapter);
                            mProgressBar.setVisibility(View.GONE);

                        } catch (Exception ex) {
                            // A failure while building is only printed, and the list keeps
                            // whatever adapter it had.
                            ex.printStackTrace();
                        }
                    }

                    public Object backgroundTask() throws Exception {
                        // execute() runs the call synchronously inside the background task, for
                        // the username of the activity's current kid.
                        return api.getFreeStyleMyFreestyleObjectForParent(((ParentMyKidsInfoActivity)getActivity()).currentKid.username).execute();
                    }
                });

            }

        });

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
     * Repeats the first load for a swipe refresh, but also resets paging and rebuilds sections
     * from scratch.
     */
    private void refreshRecyclerView() {

        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    public void onError(Exception ex) {
                        // Stops the refresh indicator so the gesture can be repeated after a
                        // failure.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                        }
                    }

                    public void onComplete(Object result) {
                        try {
                            Response<ChallengeModel> res = (Response<ChallengeModel>) result;
                            ((ParentMyKidsInfoActivity) getActivity()).setFreestyleMyFreestyle(res.body());

                            mHeaderPositions = ((ParentMyKidsInfoActivity) getActivity()).challengeModel.getSectionedArrayItems(filterFreestyle);

                            ChallengeModel challengeModel = ((ParentMyKidsInfoActivity) getActivity()).challengeModel;
                            counts = challengeModel.counts;
                            // Cleared so the next loadMore is not skipped when nextHref equals the
                            // link requested before the refresh.
                            lastSkilsHref = null;
                            mAdapter = new FreeStyleAdapterThree(getActivity(), challengeModel, mHeaderPositions);
                            // A new list plus a true flag makes the block below always run here.
                            sections = new ArrayList<>();
                            sectionsNotSet = true;
                            if (sectionsNotSet) {
                                for (int i = 0; i < mHeaderPositions.length; i++) {
                                    sections.add(i, new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
                                }
                                sectionsNotSet = false;
                            }
                            SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(), ParentMyKidsFreeStyleFragmentTwo.this, mAdapter, R.layout.freestyle_row3_header, R.id.headerText, R.id.headerNumber, mHeaderPositions, challengeModel.items.size(), counts);
                            simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));

                            list.setAdapter(simpleSectionedGridAdapter);
                            // Also hides the top spinner in case the first load had not finished
                            // yet.
                            mProgressBar.setVisibility(View.GONE);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Placed after the try so the indicator stops even when building the
                        // adapter throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getFreeStyleMyFreestyleObjectForParent(((ParentMyKidsInfoActivity)getActivity()).currentKid.username).execute();
                    }
                });

            }

        });
    }

    /**
     * Rebuilds the sectioned list for the current filter from the activity's stored model; the
     * dropdown calls it after changing filterFreestyle.
     */
    public void putFilter() {
        sections = new ArrayList<>();
        sectionsNotSet = true;
        // The adapter is built on this separate instance, filled through morphObject from the
        // activity's model when one exists.
        ChallengeModel challengeModel = new ChallengeModel();
        // With no model in the activity yet, mHeaderPositions keeps its previous value, which is
        // null before any load completes; nothing is built then.
        if (((ParentMyKidsInfoActivity)getActivity()).challengeModel != null) {
            challengeModel.morphObject(((ParentMyKidsInfoActivity)getActivity()).challengeModel);
            mHeaderPositions = challengeModel.getSectionedArrayItems(filterFreestyle);
        }
        // Returns without touching the list when no load has yet produced header positions.
        if (mHeaderPositions == null) return;
        mAdapter = new FreeStyleAdapterThree(getActivity(), challengeModel, mHeaderPositions);

        if (sectionsNotSet) {
            for (int i = 0; i < mHeaderPositions.length; i++) {
                sections.add(i, new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
            }
            sectionsNotSet = false;
        }

        // Reuses counts from the last network load, so header numbers stay the same whichever
        // filter is chosen.
        SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(), this, mAdapter, R.layout.freestyle_row3_header, R.id.headerText, R.id.headerNumber, mHeaderPositions, challengeModel.items.size(), counts);
        simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
        list.setAdapter(simpleSectionedGridAdapter);
        // Only putFilter and loadMore attach this listener; a tap opens
        // FreeStyleChallengeInfoActivity with no extras.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, final long id) {
                startActivity(new Intent(getActivity(), FreeStyleChallengeInfoActivity.class));
            }
        });

    }

    /**
     * Toggles only the bottom bar; before onCreateView the field is null, and the exception is
     * printed.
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

    @Override
    public void loadMore(String loadedUntil) {
        Log.d("loadMore", "calll");
        // Returns at once while a page request is in flight; the flag is set before any other step
        // so a second scroll event cannot start another.
        if (thereIsRequestInBackgraund) return;
        thereIsRequestInBackgraund = true;
        // Example: if the page-2 link was last requested and the model still reports it as
        // nextHref, no request is made and the guard is cleared.
        if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(((ParentMyKidsInfoActivity) getActivity()).challengeModel.page.nextHref))
            thereIsRequestInBackgraund = false;
        else {
            // The previous link is kept so the failure paths below can put it back and allow a
            // retry.
            String oldHrefPom = lastSkilsHref;
            // Set before the request because backgroundTask reads this field for the URL.
            lastSkilsHref = ((ParentMyKidsInfoActivity) getActivity()).challengeModel.page.nextHref;
            showHideProgressBar(true);
            BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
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

                public void onComplete(Object result) {
                    // A null result means backgroundTask swallowed an exception. The old link is
                    // restored then.
                    if (result != null) {
                        try {
                            // Stays 0 when the model is missing or its size cannot be read, so the
                            // list then jumps to the top.
                            int lastPositionOfTheList = 0;
                            sections = new ArrayList<>();
                            sectionsNotSet = true;
                            Response<Object> res = (Response<Object>) result;
                            // Only a 200 appends items; any other code restores the old link and
                            // shows the server message.
                            if (res.code() == 200) {
                                ((ParentMyKidsInfoActivity) getActivity()).addItemsToFreestyleMyFreestyle(new Gson().fromJson(new Gson().toJson(res.body()), ChallengeModel.class));
                                ChallengeModel challengeModel = new ChallengeModel();
                                if (((ParentMyKidsInfoActivity) getActivity()).challengeModel != null) {
                                    challengeModel = ((ParentMyKidsInfoActivity) getActivity()).challengeModel;
                                    try {
                                        // Index of the last merged item; with 20 items this is 19,
                                        // and setSelection jumps there so the list does not reset
                                        // to the top.
                                        lastPositionOfTheList = challengeModel.items.size() - 1;
                                    } catch (Exception ex) {
                                    }
                                    // Positions are recomputed over the merged items; if the
                                    // activity has no model, the previous positions are kept.
                                    mHeaderPositions = ((ParentMyKidsInfoActivity) getActivity()).challengeModel.getSectionedArrayItems(filterFreestyle);
                                }
                                mAdapter = new FreeStyleAdapterThree(getActivity(), challengeModel, mHeaderPositions);
                                if (sectionsNotSet) {
                                    for (int i = 0; i < mHeaderPositions.length; i++) {
                                        sections.add(i, new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
                                    }
                                    sectionsNotSet = false;
                                }
                                // Header counts here come from the row adapter's model rather than
                                // the counts field.
                                SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(), ParentMyKidsFreeStyleFragmentTwo.this, mAdapter, R.layout.freestyle_row3_header, R.id.headerText, R.id.headerNumber, mHeaderPositions, challengeModel.items.size(), mAdapter.challengesArray.counts);
                                simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
                                list.setAdapter(simpleSectionedGridAdapter);
                                try {

                                    list.setSelection(lastPositionOfTheList);
                                    Log.d("listScroll", "" + (lastPositionOfTheList == 0 ? 0 : lastPositionOfTheList - 3));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View v,
                                                            int position, final long id) {
                                        startActivity(new Intent(getActivity(), FreeStyleChallengeInfoActivity.class));
                                    }
                                });
                            } else {
                                lastSkilsHref = oldHrefPom;
                                // The error body is parsed as JSON; a body that is not JSON
                                // throws, which the outer catch prints.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message"))
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (
                                Exception ex)

                        {
                            ex.printStackTrace();
                        }
                    } else {
                        // A null result means backgroundTask caught an exception, so the old link
                        // is restored.
                        lastSkilsHref = oldHrefPom;
                    }
                    // Reached on every onComplete path, so the bottom bar always hides and the
                    // next scroll can load again.
                    showHideProgressBar(false);
                    thereIsRequestInBackgraund = false;
                }

                public Object backgroundTask() throws Exception {
                    Response<Object> response = null;
                    try {
                        // A failed call clears the guard and returns null, which onComplete
                        // handles by restoring the old link.
                        response = api.getNextHref(lastSkilsHref).execute();
                    } catch (Exception ex) {
                        thereIsRequestInBackgraund = false;
                    }
                    return response;
                }
            });
        }

    }

    /**
     * Set by a fling and consumed by onScroll, so a load starts only once per fling.
     */
    boolean flag;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 2 is AbsListView.SCROLL_STATE_FLING; plain touch scrolling never sets the flag.
        if (scrollState == 2) {
            flag = true;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last item is on screen: first 15, visible 5 and total 20 give 5 == 20 -
        // 15.
        if (visibleItemCount == totalItemCount - firstVisibleItem) {
            if (flag) {
                flag = false;
                loadMore("");
                Log.i("Scroll", "Ended");
            }

        }

    }
}

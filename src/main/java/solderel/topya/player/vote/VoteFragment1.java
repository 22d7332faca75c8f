/*
 * Shows a list of challenges in a RecyclerView backed by VoteAdapter1. The list is filled from
 * RestApi through BackgroundWorker tasks, which run the Retrofit call in backgroundTask and pass
 * the result to onComplete or onError. Three paths replace the whole adapter: the first load in
 * onCreateView, a swipe refresh, and a filter chosen from the drop-down through putFilter.
 * loadMore, which the adapter calls back, instead appends the next page to the current adapter.
 * These paths share lastHref, the next-page link from the latest response, and hrefFresh, the link
 * loadMore last asked for, while thereIsRequestInBackgraund keeps loadMore to one request at a
 * time.
 */
package solderel.topya.player.vote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.VoteChallengesModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

public class VoteFragment1 extends Fragment implements LoadMoreItemsInTheList {


    /**
     * Bundle key under which newInstance stores the position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";

    private int position;
    private VoteAdapter1 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private Dialog dialogCreate;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    /**
     * The bottom bar of this fragment's own view, toggled by showHideProgressBar.
     */
    private ProgressBar progressBar;
    private VoteChallengesModel list;
    /**
     * Set while a loadMore request runs so scroll callbacks arriving meanwhile are ignored; every
     * loadMore exit path sets it back to false.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * lastHref is the page.nextHref of the most recent response and is the link loadMore requests
     * next.
     */
    public String  lastHref, lastSkilsHref;
    /**
     * Link loadMore last sent; a full reload empties it so the first loadMore on the new list is
     * not taken for a repeat.
     */
    public String hrefFresh = "";

    /**
     * Each load path creates a new RestApi here, and loadMore reuses whichever instance was
     * created last.
     */
    private RestApi api;

    /**
     * Storing the position in the arguments Bundle lets the framework hand it back when it
     * recreates the fragment.
     */
    public static VoteFragment1 newInstance(int position)
    {
        VoteFragment1 f = new VoteFragment1();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance, otherwise getArguments() returns null
        // and this line throws.
        position = getArguments().getInt(ARG_POSITION);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.vote_fragment, container, false);



        TextView txtTitle = (TextView) rootView.findViewById(R.id.titleTxt);
        TextView txtSubTitle = (TextView) rootView.findViewById(R.id.subTitleTxt);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        txtTitle.setText(R.string.lbl_who_did_it_better);
        txtSubTitle.setVisibility(View.GONE);

        final AutoCompleteTextView filterTxt = (AutoCompleteTextView)rootView.findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.VISIBLE);
        // With focus disabled, a tap does not bring up the keyboard, and the click listener below
        // opens the drop-down instead, so only the listed filters can be chosen.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        String[] filterItems = getResources().getStringArray(R.array.vote_fragment_filters);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);

        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTxt.showDropDown();
            }
        });

        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // DefaultView
                        putFilter("v2/Challenges/Vote");
                        break;

                    case 1:
                        putFilter("v2/Challenges/Vote?OrderBy=-Ended");
                        break;

                    case 2:
                        putFilter("v2/Challenges/Vote?OrderBy=-VotingDeadline");
                        break;

                    case 3: // OrderBy=Name->A-Z
                        putFilter("v2/Challenges/Vote?OrderBy=Name");
                        break;

                    case 4: // OrderBy=Name->Z-A
                        putFilter("v2/Challenges/Vote?OrderBy=-Name");
                        break;

                    case 5: // Filter.International->International
                        putFilter("v2/Challenges/Vote?Filter.International=True");
                        break;

                    default: // DefaultView
                        putFilter("v2/Challenges/Vote");
                        break;
                }
            }
        });

        // RecyclerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts as an empty model, so the adapter set further down shows nothing until the
        // request completes.
        list = new VoteChallengesModel();

        mProgressBar.setVisibility(View.VISIBLE);


        api = new RestApi(getActivity());
        final VoteChallengesModel finalList = list;
        // The fetch runs asynchronously, so the adapter on the empty list set after this block is
        // in place first and is swapped out in onComplete.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() runs the Retrofit call synchronously, which is why it sits
                        // inside the background task.
                        return api.getVoteChallengeModel("").execute();
                    }

                    public void onError(Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        // getString needs the fragment to still be attached; the try keeps a late
                        // failure here from escaping the callback.
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.lbl_default_error), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {

                        }
                    }

                    public void onComplete(Object result) {
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            Response<VoteChallengesModel> res = (Response<VoteChallengesModel>) result;
                            VoteChallengesModel finalList2 = res.body();


                            try{ // there may be no next page
                                lastHref = finalList2.page.nextHref;
                            }catch (Exception e){}

                            // The loaded page replaces the empty adapter; loadMore later appends
                            // only to whichever adapter is current when its request finishes.
                            mAdapter = new VoteAdapter1(getActivity(), VoteFragment1.this, finalList2);
                            mRecyclerView.setAdapter(mAdapter);

                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                }
                            });


                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }
        });

        // Installed at once so the RecyclerView has an adapter before any data arrives.
        mAdapter = new VoteAdapter1(getActivity(), VoteFragment1.this, list);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                refreshRecyclerView();
            }
        });
        return rootView;

    }

    /**
     * Reloads the list from the start with the same empty-argument call as the first load, not
     * with the path of a chosen filter, then swaps in a new adapter and stops the swipe spinner.
     */
    private void refreshRecyclerView()
    {
        api = new RestApi(getActivity());
        final VoteChallengesModel finalList = list;
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getVoteChallengeModel("").execute();
                    }

                    public void onError(Exception e) {
                        // Stops the pull-to-refresh spinner on failure; the success path stops it
                        // after its try block.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong Vote..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {

                        }
                    }

                    public void onComplete(Object result) {
                        try {
                            Response<VoteChallengesModel> res = (Response<VoteChallengesModel>) result;
                            VoteChallengesModel finalList2 = res.body();


                            try{ // there may be no next page
                                lastHref = finalList2.page.nextHref;
                            }catch (Exception e){}
                            // The first page's link may be the one asked for before the refresh.
                            hrefFresh = "";

                            mAdapter = new VoteAdapter1(getActivity(), VoteFragment1.this, finalList2);
                            mRecyclerView.setAdapter(mAdapter);

                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                }
                            });

                        } catch (Exception e) { e.printStackTrace(); }
                        // Outside the try, so the spinner stops even when casting or parsing the
                        // response fails.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Fetches the first page at the given relative path through getNextHref, the same call
     * loadMore uses, and replaces the adapter with it. On failure a toast is shown and the current
     * list stays.
     */
    public void putFilter(final String href) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                        }

                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.lbl_default_error), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {

                        }
                    }

                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // This call's body is handled as a plain Object, so it is written back
                            // to JSON with Gson and read again as VoteChallengesModel to get typed
                            // fields.
                            VoteChallengesModel finalList2 = (new Gson().fromJson(new Gson().toJson(res.body()), VoteChallengesModel.class));
                            try{ // there may be no next page
                                lastHref = finalList2.page.nextHref;
                            }catch (Exception e){}
                            // Forgets the link asked for on the previous list so loadMore on the
                            // filtered list is not blocked by it.
                            hrefFresh = "";

                            mAdapter = new VoteAdapter1(getActivity(), VoteFragment1.this, finalList2);
                            mRecyclerView.setAdapter(mAdapter);

                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                }
                            });

                        } catch (Exception e) { }
                    }
                });
            }
        });
    }

    /**
     * Shows a titleless dialog with the challenge's name; OK dismisses it.
     */
    private void show_dialog(ChallengeClass challengeData)
    {
        dialogCreate = new Dialog(getActivity());
        dialogCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogCreate.setContentView(R.layout.vote_dialog);
        TextView tv = (TextView) dialogCreate.findViewById(R.id.txt_info);
        // Concatenating with "" turns a null name into the text "null" rather than throwing.
        tv.setText("" + challengeData.name);

        Button btnOK = (Button) dialogCreate.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCreate.dismiss();
                Log.e("dialog", "ok");
            }
        });

        dialogCreate.show();

        // Set after show(), but it still runs on any later dismissal, including the one from OK.
        dialogCreate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dialog", "onDismiss");
            }
        });
    }

    /**
     * Toggles the bottom spinner during loadMore; the try keeps a call that comes before
     * onCreateView has set progressBar from throwing out.
     */
    public void showHideProgressBar(boolean state){
        try {
            if (state == true)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedUntil){
        if(!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
            // When lastHref is null this comparison is skipped.
            if(lastHref!=null)
            if(lastHref.equalsIgnoreCase(hrefFresh)){
                thereIsRequestInBackgraund=false;
                return;

            }
            // Remembered before sending so a repeat call for the same link is caught by the check
            // above.
            hrefFresh = lastHref;
            // Taken now so onComplete can tell whether a refresh or a filter replaced the adapter
            // while this page loaded.
            final RecyclerView.Adapter requestAdapter = mRecyclerView.getAdapter();

            showHideProgressBar(true);
            BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                @Override
                public Object backgroundTask() throws Exception {

                    Response<Object> response = null;

                    // A failing call is caught here, so backgroundTask returns null. onComplete
                    // then forgets hrefFresh, so that page is asked for again, hides the spinner
                    // and clears the flag.
                    try {

                        response = api.getNextHref(lastHref).execute();

                    } catch (Exception e) {
                        thereIsRequestInBackgraund = false;
                    }

                    return response;
                }

                public void onError(Exception e) {
                    // Clears the guard and hides the spinner so a later scroll can try again.
                    thereIsRequestInBackgraund = false;
                    try {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");

                        showHideProgressBar(false);

                    } catch (Exception ex) {  }
                }

                public void onComplete(Object result) {
                    if (result == null) {
                        hrefFresh = null;
                    } else if (mRecyclerView.getAdapter() == requestAdapter) {
                        // A list replaced by a refresh or a filter meanwhile gets nothing of it.
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // Converted through Gson as in putFilter, then its items are appended
                            // to the existing adapter rather than replacing it.
                            VoteChallengesModel pomModel = (new Gson().fromJson(new Gson().toJson(res.body()), VoteChallengesModel.class));
                            ((VoteAdapter1) mRecyclerView.getAdapter()).addItemsToAdapter(pomModel.items);
                            try{ // there may be no next page
                                // Moves paging forward. If the response has no page, lastHref
                                // keeps its old value, which equals hrefFresh, so each later
                                // loadMore returns early and paging stops.
                                lastHref = pomModel.page.nextHref;
                            }catch (Exception e){}
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                    // These two lines sit outside both the null check and the try, so every
                    // completion resets the spinner and the guard.
                    showHideProgressBar(false);
                    thereIsRequestInBackgraund = false;
                }
            });
        }
    }

}

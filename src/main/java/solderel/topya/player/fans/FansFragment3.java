/*
 * Shows the fans list kept by the hosting FansActivity in a RecyclerView and keeps it in step with
 * the server. The activity owns the shared data (fansOf, allFansOfItems, setMyFansOfItems,
 * filterFansOf). The network paths hand a server response to the activity and then rebuild or
 * update the FansAdapter2 from allFansOfItems. The first load, a swipe refresh and a sort choice
 * from the dropdown each clear the activity's list before storing the response, while loadMore
 * fetches the page named by nextHref without clearing it, and the search box narrows the list
 * locally. The fragment must sit in a FansActivity, since every path casts getActivity() to it.
 */
package solderel.topya.player.fans;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FansOfModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

/**
 * Each FansAdapter2 built here is constructed with this fragment, which implements the load-more
 * callback.
 */
public class FansFragment3 extends Fragment implements LoadMoreItemsInTheList {

    private static final String ARG_POSITION = "position";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FansAdapter2 mAdapter;
    private int position;
    private RestApi api;
    private Dialog dialogCreate;
    private EditText editSearchActivity;
    private AutoCompleteTextView filterTxt;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar mProgressBar;
    private TextView mNoSkillsText;
    /**
     * Model read by the click listener set up in filterFans at the moment of the tap; filterFans
     * and a filtered loadMore reassign it.
     */
    FansOfModel list;
    /**
     * Guard that lets only one loadMore request run at a time; every completion and error path of
     * that request clears it.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * nextHref of the page last requested by loadMore, used to skip repeat requests for the same
     * page; putFilter and refreshRecyclerView reset it to null because they start a new listing.
     */
    public String lastHref;

    /**
     * The only place the position argument is stored; onCreate reads it back, so a fragment made
     * any other way has null arguments and onCreate throws.
     */
    public static FansFragment3 newInstance(int position) {
        FansFragment3 f = new FansFragment3();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalls the dropdown adapter and listeners on every resume, in addition to the call
        // made in onCreateView.
        setFilterAutocompleteTextView();
    }

    private void setFilterAutocompleteTextView() {
        filterTxt.setVisibility(View.VISIBLE);
        // With focus turned off the keyboard never opens for this field, so a tap only reaches the
        // click listener that shows the choices.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);

        String[] filterItems = new String[]{"All", "A-Z", "Z-A", "Newest", "Oldest"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_list_item_1, filterItems);

        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });

        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row index picks the server query, e.g. row 2 (Z-A) sends
                // OrderBy=-Name; the Newest/Oldest pair shows that a leading minus reverses the
                // order. This position parameter is the row index and hides the field of the same
                // name.
                switch (position) {
                    case 0:
                        putFilter("v2/Fans/Of/Players");
                        break;
                    case 1:
                        putFilter("v2/Fans/Of/Players?OrderBy=Name");
                        break;
                    case 2:
                        putFilter("v2/Fans/Of/Players?OrderBy=-Name");
                        break;
                    case 3:
                        putFilter("v2/Fans/Of/Players?OrderBy=-DateAdded");
                        break;
                    case 4:
                        putFilter("v2/Fans/Of/Players?OrderBy=DateAdded");
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was not created through newInstance, because getArguments() is
        // then null.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fans_fragment1, container, false);

        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        setFilterAutocompleteTextView();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mNoSkillsText = (TextView)rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_fans_to_display);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        editSearchActivity = (EditText) rootView.findViewById(R.id.editSearchActivity);
        editSearchActivity.setCursorVisible(true);
        editSearchActivity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, including deletions, so clearing the box runs the filter
                // with an empty string.
                filterFans(editSearchActivity.getText().toString());
            }
        });

        // Starts with an empty model; when the activity already holds data, its allFansOfItems
        // list is shared by reference, otherwise the network callback below fills the view later.
        list = new FansOfModel();
        // fansOf being set means the activity already holds data, so no request is made and the
        // spinner is hidden right away.
        if (((FansActivity) getActivity()).fansOf != null) {
            list.items = ((FansActivity) getActivity()).allFansOfItems;
            try {
                if (((FansActivity) getActivity()).myFeedItem.items.size() == 0)
                    mNoSkillsText.setVisibility(View.VISIBLE);
                else
                    mNoSkillsText.setVisibility(View.GONE);
            } catch (Exception ex) {
            }

            mProgressBar.setVisibility(View.GONE);
        }
        else {
            // No data yet: the spinner stays up until the first page arrives after the
            // connectivity check passes.
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            final FansOfModel finalList = list;
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getFansOf().execute();
                        }

                        @Override
                        public void onComplete(Object result) {
                            Response<FansOfModel> res = (Response<FansOfModel>) result;

                            // Any exception in this block, such as a null activity after the
                            // fragment is detached, is swallowed and leaves the spinner showing.
                            try {
                                FansOfModel list2 = res.body();
                                // Same object as list, so assigning its items also changes the
                                // model the temporary adapter from the end of onCreateView was
                                // given.
                                FansOfModel finalList2 = finalList;

                                ((FansActivity) getActivity()).setMyFansOfItems(list2);

                                // The items shown are the activity's allFansOfItems after
                                // setMyFansOfItems has processed the response, not list2's own
                                // items.
                                if (((FansActivity) getActivity()).fansOf != null) {
                                    finalList2.items = ((FansActivity) getActivity()).allFansOfItems;
                                }

                                if (finalList2 == null || finalList2.items.size() == 0)
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                else
                                    mNoSkillsText.setVisibility(View.GONE);

                                // This callback runs after onCreateView has returned, so it
                                // replaces the temporary adapter, and only this new adapter gets a
                                // click listener.
                                mAdapter = new FansAdapter2(getActivity(), FansFragment3.this, finalList2);
                                mRecyclerView.setAdapter(mAdapter);
                                final FansOfModel finalList1 = finalList2;
                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                                        // The adapter position is used directly as an index into
                                        // the same list the adapter was built from.
                                        User selectedFan = finalList1.items.get(position).user;
                                        intent.putExtra("userid", selectedFan.getUserId());
                                        intent.putExtra("username", selectedFan.username);
                                        intent.putExtra("EXTRA_MODE", "notsearch");

                                        startActivity(intent);
                                    }
                                });

                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Hidden before anything that can throw, so the spinner goes away even
                            // if the toast fails.
                            mProgressBar.setVisibility(View.GONE);
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            });
        }

        // Runs before any request completes, so the list first shows either the stored items or an
        // empty model; the network callback later swaps in its own adapter.
        mAdapter = new FansAdapter2(getActivity(), this, list);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FansFragment3.this.refreshRecyclerView();
            }
        });

        return rootView;
    }

    /**
     * Reloads the first page for pull-to-refresh. The activity's list is replaced by an empty one
     * before the response is stored, a fresh model and adapter are built from it, and lastHref is
     * cleared so the next loadMore is not skipped as a repeat.
     */
    private void refreshRecyclerView() {
        // api is created lazily because onCreateView only sets it when no stored data existed.
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getFansOf().execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        Response<FansOfModel> res = (Response<FansOfModel>) result;

                        try {
                            FansOfModel list2 = res.body();
                            FansOfModel finalList2 = new FansOfModel();

                            ((FansActivity) getActivity()).allFansOfItems = new ArrayList<FansOfModel.FansOfMeItemObject>();
                            ((FansActivity) getActivity()).setMyFansOfItems(list2);

                            if (((FansActivity) getActivity()).fansOf != null) {
                                finalList2.items = ((FansActivity) getActivity()).allFansOfItems;
                            }

                            if (finalList2 == null || finalList2.items.size() == 0)
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            else
                                mNoSkillsText.setVisibility(View.GONE);

                            mAdapter = new FansAdapter2(getActivity(), FansFragment3.this, finalList2);
                            lastHref = null;
                            mRecyclerView.setAdapter(mAdapter);
                            final FansOfModel finalList1 = finalList2;
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                                    User selectedFan = finalList1.items.get(position).user;
                                    intent.putExtra("userid", selectedFan.getUserId());
                                    intent.putExtra("username", selectedFan.username);
                                    intent.putExtra("EXTRA_MODE", "notsearch");

                                    startActivity(intent);
                                }
                            });

                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }

                        // Outside the try, so the refresh indicator stops even when processing the
                        // response throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        // The indicator is stopped on errors as well, or it would keep spinning.
                        mSwipeRefreshLayout.setRefreshing(false);

                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches a sorted listing from the given relative link and replaces the shown items through
     * changeItems on the current adapter instead of building a new one. A new RestApi is made on
     * every call.
     */
    public void putFilter(final String link){
        api = new RestApi(getActivity());

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(link).execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The endpoint gives an untyped body, so it is written back to JSON
                            // with Gson and parsed as FansOfModel before the activity receives it.
                            Response<Object> res = (Response<Object>) result;

                            ((FansActivity) getActivity()).allFansOfItems = new ArrayList<FansOfModel.FansOfMeItemObject>();
                            ((FansActivity) getActivity()).setMyFansOfItems(new Gson().fromJson(new Gson().toJson(res.body()), FansOfModel.class));

                            // A fresh model whose items stay null unless the activity has fansOf,
                            // which is why the size check below tests for null first.
                            FansOfModel list2 = new FansOfModel();
                            FansOfModel finalList2 = list2;

                            if (((FansActivity) getActivity()).fansOf != null) {
                                finalList2.items = ((FansActivity) getActivity()).allFansOfItems;
                            }

                            if (finalList2.items == null || finalList2.items.size() == 0)
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            else
                                mNoSkillsText.setVisibility(View.GONE);

                            // A new listing starts paging over; if lastHref kept the old value, a
                            // matching nextHref would make loadMore return at once.
                            lastHref = null;
                            mAdapter.changeItems(finalList2.items);
                        } catch (Exception ex){
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Narrows the list for the search box using the activity's filterFansOf and shows the result
     * in a new adapter. The click listener reads the list field when tapped, so it indexes the
     * filtered items. Does nothing until the activity holds data.
     */
    private void filterFans(String filterText) {
        if (((FansActivity) getActivity()).fansOf != null) {
            list = ((FansActivity) getActivity()).filterFansOf(filterText);

            mProgressBar.setVisibility(View.GONE);
            mAdapter = new FansAdapter2(getActivity(), FansFragment3.this, list);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                    User selectedFan = list.items.get(position).user;
                    intent.putExtra("userid", selectedFan.getUserId());
                    intent.putExtra("username", selectedFan.username);
                    intent.putExtra("EXTRA_MODE", "notsearch");

                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Catches the exception raised when mProgressBar is still null, as when this is called before
     * onCreateView.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedUntil) {
        if (!thereIsRequestInBackgraund) {
            // Set before the href check; the early return below clears it again.
            thereIsRequestInBackgraund = true;
            // The next page was already requested
            if (lastHref != null && lastHref.equalsIgnoreCase((((FansActivity) this.getActivity()).fansOf.page.nextHref))) {
                thereIsRequestInBackgraund = false;
                return;
            } else {
                thereIsRequestInBackgraund = true;
                // Saved so each failure path in onComplete can restore it.
                final String oldHrefPom = lastHref;
                // Recorded before the request and kept after success, so a later call with an
                // unchanged nextHref is skipped.
                lastHref = ((FansActivity) this.getActivity()).fansOf.page.nextHref;
                showHideProgressBar(true);
                if (api == null) {
                    api = new RestApi(getActivity());
                }

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        // A failed call returns null instead of throwing. onComplete then skips
                        // the result, restores lastHref, hides the progress bar and clears the flag.
                        try {
                            return api.getNextHref(lastHref).execute();
                        } catch (Exception e) {
                            thereIsRequestInBackgraund = false;
                            return null;
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        // A null result comes from the catch in backgroundTask.
                        if (result != null) {
                            try {
                                Response<Object> res = (Response<Object>) result;
                                // Only 200 counts as success; any other code restores lastHref and
                                // shows the error body's message field when it has one.
                                if (res.code() == 200) {
                                    ((FansActivity) getActivity()).setMyFansOfItems(new Gson().fromJson(new Gson().toJson(res.body()), FansOfModel.class));

                                    // Starts empty so changeItems gets an empty list rather than
                                    // null when fansOf is unset.
                                    ArrayList<FansOfModel.FansOfMeItemObject> newFeedList = new ArrayList<FansOfModel.FansOfMeItemObject>();

                                    if (((FansActivity) getActivity()).fansOf != null) {
                                        newFeedList = ((FansActivity) getActivity()).allFansOfItems;
                                    }

                                    // With text in the search box, the grown list is passed
                                    // through the same filter before display, and list is updated
                                    // so taps index the filtered items.
                                    String filterText = editSearchActivity.getText().toString();
                                    if (filterText.length() > 0) {
                                        list = ((FansActivity) getActivity()).filterFansOf(filterText);
                                        ((FansAdapter2) mRecyclerView.getAdapter()).changeItems(list.items);
                                    } else {
                                        ((FansAdapter2) mRecyclerView.getAdapter()).changeItems(newFeedList);
                                    }
                                } else {
                                    lastHref = oldHrefPom;
                                    // If the error body is not a JSON object this throws, and the
                                    // catch below restores lastHref.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                lastHref = oldHrefPom;
                                e.printStackTrace();
                            }
                        } else {
                            lastHref = oldHrefPom;
                        }

                        // Runs after every result, so the spinner is hidden and the guard released
                        // whether or not the page loaded.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public void onError(Exception e) {
                        // The guard is released first, before anything in the try can throw.
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        }
    }
}

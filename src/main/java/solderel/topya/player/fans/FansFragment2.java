/*
 * Shows the current user's fans in a swipe-to-refresh RecyclerView inside FansActivity, whose
 * myFans model and allFansItems list serve as the shared store for every load path. The first view
 * either binds data the activity already holds or fetches it through RestApi inside a
 * BackgroundWorker task started after an internet check. Refresh, the sort dropdown and paging
 * through loadMore all pass responses to the activity's setMyFansItems, then rebind or update
 * FansAdapter2 from the activity's state. Typing in the search box filters through the activity,
 * and tapping a row opens FansUserInfoActivity for that fan. Most paths cast getActivity() to
 * FansActivity, so the fragment has to be hosted there.
 */
package solderel.topya.player.fans;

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
 * Implements LoadMoreItemsInTheList and passes itself to every FansAdapter2 it builds, which gives
 * the adapter a way to call loadMore.
 */
public class FansFragment2 extends Fragment implements LoadMoreItemsInTheList {
    private static final String ARG_POSITION = "position";
    /**
     * Holds the most recently created instance, set by newInstance and returned by getInstance,
     * and stays null until newInstance has run once.
     */
    private static FansFragment2 f;
    /**
     * Tab position supplied through newInstance and read back from the arguments in onCreate.
     */
    private int position;
    private AutoCompleteTextView filterTxt;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FansAdapter2 mAdapter;
    private TextView mNoSkillsText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar mProgressBar;
    /**
     * Holds the model whose items back the adapter and the row-click lookup. onCreateView and
     * filterFans reassign it.
     */
    public FansOfModel list;
    public boolean isFiltered=false;
    public EditText editSearchActivity;
    private RestApi api;
    /**
     * Holds the next-page href that loadMore last requested, so a repeat of the same href is
     * skipped. Refresh and a new filter reset it to null so paging starts again.
     */
    public String lastHref;
    /**
     * Stays true while a loadMore request is in flight, so overlapping scroll callbacks don't
     * start parallel page requests.
     */
    private boolean thereIsRequestInBackgraund=false;
    @Override
    public void onResume() {
        super.onResume();
        try
        {
            setFilterAutocompleteTextView(((FansActivity) getActivity()).myFans.count);
        }
        catch (Exception x)
        {
            setFilterAutocompleteTextView(0);
        }
    }
    /**
     * Makes the sort field non-focusable so a tap opens the dropdown instead of the keyboard,
     * shows the all label, and connects dropdown choices to putFilter.
     */
    private void setFilterAutocompleteTextView(int allCount) {
        filterTxt.setVisibility(View.VISIBLE);
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        try {
            filterTxt.setText(R.string.lbl_all);
        }catch (Exception ex) {
            filterTxt.setText(R.string.lbl_all);
        }
        // The dropdown labels come from a resource array, and their order must match the switch
        // below, which maps each choice index to an href.
        String[] filterItems = getResources().getStringArray(R.array.fans_fragment_filters);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, filterItems);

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
                // Index 0 loads the unsorted list, and 1 to 4 add an OrderBy parameter on Name or
                // DateAdded, with and without a leading minus. For example, choice 3 requests
                // v2/Fans/Of/Me?OrderBy=-DateAdded. Any other index does nothing.
                switch (position)
                {
                    case 0:
                        putFilter("v2/Fans/Of/Me");
                        break;
                    case 1:
                        putFilter("v2/Fans/Of/Me?OrderBy=Name");
                        break;
                    case 2:
                        putFilter("v2/Fans/Of/Me?OrderBy=-Name");
                        break;
                    case 3:
                        putFilter("v2/Fans/Of/Me?OrderBy=-DateAdded");
                        break;
                    case 4:
                        putFilter("v2/Fans/Of/Me?OrderBy=DateAdded");
                        break;
                    default:
                        break;

                }
            }
        });
    }
    /**
     * Puts the position in the arguments bundle, so the value survives the system recreating the
     * fragment, and remembers the instance in the static field.
     */
    public static FansFragment2 newInstance(int position) {
        f = new FansFragment2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    public static FansFragment2 getInstance() {
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, because without arguments getArguments()
        // returns null and this line throws.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fans_fragment1, container, false);
        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // Row content changes don't alter the RecyclerView's own size, so it can skip relayout
        // when the adapter changes.
        mRecyclerView.setHasFixedSize(true);
        editSearchActivity = (EditText)rootView.findViewById(R.id.editSearchActivity);
        editSearchActivity.setCursorVisible(true);
        // Filters after every edit, deletions included, so clearing the box shows whatever
        // filterMyFans returns for an empty string.
        editSearchActivity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterFans(editSearchActivity.getText().toString());

            }
        });

        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_fans_to_display);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<FansOfModel.FansOfMeItemObject> finalList = new ArrayList<FansOfModel.FansOfMeItemObject>();

        // If the activity already holds a loaded model, the list is bound at once. Otherwise the
        // progress bar is shown and the first page is fetched.
        if (((FansActivity) getActivity()).myFans != null)
        {
            final ArrayList<FansOfModel.FansOfMeItemObject> finalList2 = ((FansActivity) getActivity()).allFansItems;

            try {
                if (((FansActivity) getActivity()).allFansItems.size() == 0) {
                    mNoSkillsText.setVisibility(View.VISIBLE);
                } else {
                    mNoSkillsText.setVisibility(View.GONE);
                }
            }catch(Exception q){}
            try {
                list = ((FansActivity) getActivity()).myFans;
                // Points the model's items at the activity's accumulated list, so the adapter and
                // the click handler below index the same list object.
                list.items = ((FansActivity) getActivity()).allFansItems;
                mAdapter = new FansAdapter2(getActivity(), FansFragment2.this, list);
                mRecyclerView.setAdapter(mAdapter);

                mAdapter.SetOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);

                        // Looks up the tapped row by adapter position in the activity's list, so
                        // tapping row 2 opens the fan at index 2.
                        intent.putExtra("userid", finalList2.get(position).user.getUserId());
                        intent.putExtra("EXTRA_MODE", "myfans");
                        startActivity(intent);
                        }

                });
                }catch (Exception x){}
                setFilterAutocompleteTextView(((FansActivity) getActivity()).myFans.count);
                mProgressBar.setVisibility(View.GONE);
        }else
        {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());

            // Captures the list field as it is now, to serve as the fallback when the activity
            // still has no model after the response.
            final FansOfModel finalList3 = list;
            // The request is made only inside the Runnable given to checkInternet. The
            // backgroundTask result is handled in onComplete and failures in onError.
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public Object backgroundTask() throws Exception {
                            // Retrofit's execute() waits for the response and returns it, which is
                            // why the call sits in backgroundTask.
                            return api.getMyFans().execute();
                        }

                        @Override
                        public void onComplete(Object bt_result__) {
                            // Unchecked cast, which holds because backgroundTask returns the
                            // Response produced by getMyFans().
                            Response<FansOfModel> r = (Response<FansOfModel>) bt_result__;

                            try {
                                ((FansActivity) getActivity()).setMyFansItems(r.body());
                                // Prefers the model the activity holds after setMyFansItems and
                                // falls back to the captured list.
                                FansOfModel list = finalList3;
                                if (((FansActivity) getActivity()).myFans != null) {
                                    list = ((FansActivity) getActivity()).myFans;
                                }
                                // Shows the empty-state text when there is no model or the model
                                // has no items.
                                if (list == null || list.items.size() == 0) {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                } else {
                                    mNoSkillsText.setVisibility(View.GONE);
                                }

                                mAdapter = new FansAdapter2(getActivity(), FansFragment2.this, list);
                                mRecyclerView.setAdapter(mAdapter);
                                final FansOfModel finalList = list;
                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(View v, int position) {

                                        Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                                        User selectedFan=finalList.items.get(position).user;
                                        intent.putExtra("userid", selectedFan.getUserId());
                                        intent.putExtra("username", selectedFan.username);
                                        intent.putExtra("EXTRA_MODE", "myfans");
                                        startActivity(intent);
                                    }
                                });
                                setFilterAutocompleteTextView(((FansActivity) getActivity()).myFans.count);

                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception x) {
                                x.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onError(Exception ex) {
                            // Hides the spinner before the try, so it goes away even if the toast
                            // cannot be shown.
                            mProgressBar.setVisibility(View.GONE);
                            try
                            {
                                ex.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..",Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            }catch (Exception x){}
                        }
                    });
                }
            });
        }
        // Runs on both paths right after the branch above and binds an adapter over the list field
        // as it stands at this moment. On the fetch path, onComplete later replaces this adapter
        // with one over the loaded model.
        mAdapter = new FansAdapter2(getActivity(), FansFragment2.this, list);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                User selectedFan=list.items.get(position).user;
                intent.putExtra("userid", selectedFan.getUserId());
                intent.putExtra("username", selectedFan.username);
                intent.putExtra("EXTRA_MODE", "myfans");
                startActivity(intent);
            }
        });
        // Pull-to-refresh reloads the first page through refreshRecyclerView, which turns the
        // indicator off in both its success and error callbacks.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // This method performs the actual data-refresh operation.
                        // The method calls setRefreshing(false) when it's finished.
                        refreshRecyclerView();
                    }
                }

        );
        return rootView;
    }

    /**
     * Fetches the first page again, resets the activity's accumulated items and the paging state,
     * and binds a new adapter.
     */
    public void refreshRecyclerView()
    {
            // Reuses the RestApi created earlier when there is one.
            if (api == null)
                api = new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
        BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

            @Override
            public Object backgroundTask() throws Exception {
                return api.getMyFans().execute();
            }

            @Override
            public void onComplete(Object bt_result__) {
                Response<FansOfModel> r = (Response<FansOfModel>) bt_result__;

                try {

                    ((FansActivity)getActivity()).allFansItems=new ArrayList<FansOfModel.FansOfMeItemObject>();
                    ((FansActivity)getActivity()).setMyFansItems(r.body());

                    // Clearing lastHref lets loadMore request the new model's next page even when
                    // that href equals the last one requested.
                    lastHref=null;
                    // Uses an empty model as the default when the activity has none after the
                    // response.
                    FansOfModel list = new FansOfModel();
                    if (((FansActivity) getActivity()).myFans != null) {
                        list = ((FansActivity) getActivity()).myFans;
                    }
                    if (list==null || list.items.size() == 0) {
                        mNoSkillsText.setVisibility(View.VISIBLE);
                    } else {
                        mNoSkillsText.setVisibility(View.GONE);
                    }
                    mAdapter = new FansAdapter2(getActivity(),FansFragment2.this, list);
                    lastHref=null;
                    mRecyclerView.setAdapter(mAdapter);
                    final FansOfModel finalList = list;
                    mAdapter.SetOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(View v, int position) {
                        Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                        User selectedFan=finalList.items.get(position).user;
                        intent.putExtra("userid", selectedFan.getUserId());
                        intent.putExtra("username", selectedFan.username);
                        intent.putExtra("EXTRA_MODE", "myfans");
                        startActivity(intent);
                        }
                    });

                    mProgressBar.setVisibility(View.GONE);
                } catch (Exception x) {
                }
                // Sits outside the try, so the swipe indicator stops even when binding throws.
                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(Exception ex) {
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                    Log.d("comp", "err");
                } catch (Exception x) {
                }
            }
        });
                }
            });
    }

    /**
     * Loads the list for the chosen sort href in place of the current one, replacing the
     * activity's accumulated items and updating the existing adapter.
     */
    public void putFilter(final String href)
    {
        // Creates a new RestApi on every call.
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
        // Passes a non-empty message to BackgroundWorker, unlike the other requests in this class.
        BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {

            @Override
            public Object backgroundTask() throws Exception {
                return api.getNextHref(href).execute();
            }

            @Override
            public void onComplete(Object bt_result__) {
                Response<FansOfModel> r = (Response<FansOfModel>) bt_result__;

                // Before the activity stores the body, Gson writes it to JSON and parses it back
                // as FansOfModel.
                try {
                    ((FansActivity)getActivity()).allFansItems=new ArrayList<FansOfModel.FansOfMeItemObject>();
                    ((FansActivity) getActivity()).setMyFansItems(new Gson().fromJson(new Gson().toJson(r.body()), FansOfModel.class));
                    lastHref=null;
                    FansOfModel list = new FansOfModel();
                    if (((FansActivity) getActivity()).myFans != null)
                    {
                        list = ((FansActivity) getActivity()).myFans;
                        // Makes the model share the activity's item list, as onCreateView does.
                        list.items=((FansActivity)getActivity()).allFansItems;
                    }
                    if (list == null || list.items.size() == 0) {
                        mNoSkillsText.setVisibility(View.VISIBLE);
                    } else {
                        mNoSkillsText.setVisibility(View.GONE);
                    }
                    // Swaps the items into the current adapter instead of building a new one, so
                    // its existing click listener stays attached.
                    mAdapter.changeItems(list.items);
                    lastHref=null;
                    mRecyclerView.setAdapter(mAdapter);
                    // Rebuilds the dropdown only when the field's text contains All, which sets
                    // the text back to the all label. Sorted choices keep the label the dropdown
                    // put there.
                    if (filterTxt.getText().toString().contains("All") )
                        setFilterAutocompleteTextView(((FansActivity) getActivity()).myFans.count);
                } catch (Exception x) {
                }

            }

            @Override
            public void onError(Exception ex) {
                try {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                    Log.d("comp", "err");
                } catch (Exception x) {
                }
            }
        });
                }
            });
    }

    /**
     * Replaces the list field with the activity's filtered model and binds a fresh adapter. The
     * method does nothing until the activity has loaded myFans.
     */
    private void filterFans(String filter)
    {
            if (((FansActivity) getActivity()).myFans != null) {
                list = ((FansActivity) getActivity()).filterMyFans(filter);
                mProgressBar.setVisibility(View.GONE);
                mAdapter = new FansAdapter2(getActivity(), FansFragment2.this, list);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.SetOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, int position) {
                    Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                    // Reads the list field at tap time, so the lookup indexes the latest filtered
                    // model.
                    User selectedFan=list.items.get(position).user;
                    intent.putExtra("userid", selectedFan.getUserId());
                    intent.putExtra("username", selectedFan.username);
                    intent.putExtra("EXTRA_MODE", "myfans");
                    startActivity(intent);
                    }
                });
        }
    }
    /**
     * Toggles the progress bar. Exceptions, such as calling it before the view exists when
     * mProgressBar is still null, are printed and ignored.
     */
    public void showHideProgressBar(boolean show)
    {
        try {
            if (show)
                mProgressBar.setVisibility(View.VISIBLE);
            else
                mProgressBar.setVisibility(View.GONE);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    public void loadMore(final String loadedUntil)
    {
        // Ignores calls while a page request is in flight.
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund=true;
            // Skips a nextHref that was already requested. With lastHref X and nextHref still X,
            // the call clears the busy flag and returns. Once the activity's nextHref changes to
            // Y, Y is fetched.
            if (lastHref!=null && lastHref.equalsIgnoreCase(((FansActivity) getActivity()).myFans.page.nextHref)) {
                thereIsRequestInBackgraund=false;
                return;
            } else
                thereIsRequestInBackgraund=true;

            // Saved so lastHref can be rolled back when the request fails, which lets the same
            // page be requested again.
            final String oldHrefPom = lastHref;
            lastHref = ((FansActivity) getActivity()).myFans.page.nextHref;
            showHideProgressBar(true);
            if (api == null)
                api = new RestApi(getActivity());
            BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                @Override
                public Object backgroundTask() throws Exception {
                    Response<Object> response = null;
                    try {
                        // If the request throws, the busy flag is cleared here and null is
                        // returned. onComplete treats null as a failure and rolls lastHref back.
                        response = api.getNextHref(lastHref).execute();
                    } catch (Exception ex) {
                        thereIsRequestInBackgraund=false;
                    }
                        return response;

                }

                @Override
                public void onComplete(Object bt_result__) {
                    if (bt_result__ != null)
                    {
                        try {
                            Response<Object> res = (Response<Object>) bt_result__;
                            // Accepts only status 200, and Gson converts the body into FansOfModel
                            // before the activity stores it.
                            if (res.code() == 200) {
                                ((FansActivity) getActivity()).setMyFansItems(new Gson().fromJson(new Gson().toJson(res.body()), FansOfModel.class));
                                // Uses an empty list when the activity has no model. The sort
                                // field is then reset if it shows All, and the current adapter
                                // receives the list through changeItems.
                                ArrayList<FansOfModel.FansOfMeItemObject> finalList = new ArrayList<FansOfModel.FansOfMeItemObject>();
                                if (((FansActivity) getActivity()).myFans != null) {
                                    finalList = ((FansActivity) getActivity()).allFansItems;
                                }
                                if (filterTxt.getText().toString().contains("All") )
                                    setFilterAutocompleteTextView(((FansActivity) getActivity()).myFans.count);
                                ((FansAdapter2)mRecyclerView.getAdapter()).changeItems(finalList);
                            } else {
                                // A non-200 reply restores lastHref and shows the message field
                                // from the error JSON, or a generic text when that field is
                                // absent.
                                lastHref = oldHrefPom;
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message"))
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // A parsing or UI failure also rolls lastHref back.
                            lastHref = oldHrefPom;
                            ex.printStackTrace();
                        }
                    } else
                        lastHref = oldHrefPom;
                    // Runs on every onComplete path, so the spinner and the busy flag are cleared
                    // once the response has been handled.
                    showHideProgressBar(false);
                    thereIsRequestInBackgraund=false;
                }

                @Override
                public void onError(Exception ex) {
                    // Clears the busy flag before anything that might throw, so later scrolls can
                    // still request pages.
                    thereIsRequestInBackgraund=false;
                    try {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                        showHideProgressBar(false);
                    } catch (Exception x) {
                    }
                }
            });
        }
    }
}

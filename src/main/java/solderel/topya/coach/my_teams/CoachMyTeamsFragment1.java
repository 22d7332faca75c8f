/*
 * Shows the teams returned by getCoachMyTeams in a paged list. onCreateView fetches the first page
 * on a BackgroundWorker and hands it to a CoachMyTeamsAdapter1; swipe-to-refresh reloads that
 * first page; the adapter calls loadMore to fetch and append the page named by the model's
 * nextHref. freeStyleMyTeamModel holds the accumulated data shared with the adapter, while
 * lastSkilsHref and thereIsRequestInBackgraund keep loadMore from requesting the same page twice
 * or two pages at once. Tapping an item opens CoachMyTeamsInfoActivity with that team as the
 * EXTRA_TEAM extra. The fragment must be built through newInstance, because onCreate reads the
 * position argument.
 */
package solderel.topya.coach.my_teams;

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

import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoActivity;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link CoachMyTeamsFragment1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CoachMyTeamsFragment1 extends Fragment implements LoadMoreItemsInTheList {
    private RecyclerView mRecyclerView;
    private CoachMyTeamsAdapter1 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView mNoSkillsText;
    ProgressBar mProgressBar;
    private static final String ARG_POSITION = "position";
    private int position;
    FreeStyleMyTeamModel freeStyleMyTeamModel = new FreeStyleMyTeamModel();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private static  ProgressBar progressBar;

    /**
     * True while a loadMore request is in flight. It is set before the task starts and cleared
     * when the task reports back, so further loadMore calls are ignored in between.
     */
    private boolean thereIsRequestInBackgraund = false;

    /**
     * Each newInstance call sets this and getInstance returns it, so it refers to the most
     * recently created fragment.
     */
    private static CoachMyTeamsFragment1 instance;
    private RestApi api;
    /**
     * Href of the page loadMore last requested. It is compared with page.nextHref to skip a repeat
     * request, restored when a request fails, and reset to null by refreshRecyclerView.
     */
    public String lastSkilsHref;

    /**
     * Appends the items of a newly loaded page to the accumulated model and takes over its
     * nextHref, so the next loadMore asks for the page after it. A null item list on the new page
     * adds nothing, and a null accumulated model is first replaced by one with an empty list.
     */
    private void setFreeStyleMyTeamModel(FreeStyleMyTeamModel freeStyleMyTeamModelPom) {
        if (freeStyleMyTeamModel == null) {
            freeStyleMyTeamModel = new FreeStyleMyTeamModel();
            freeStyleMyTeamModel.items = new ArrayList<>();
        }

        for (int i = 0; freeStyleMyTeamModelPom.items != null && i < freeStyleMyTeamModelPom.items.size(); i++) {
            freeStyleMyTeamModel.items.add(freeStyleMyTeamModelPom.items.get(i));
        }

        freeStyleMyTeamModel.page.nextHref=freeStyleMyTeamModelPom.page.nextHref;
    }

    public static CoachMyTeamsFragment1 newInstance(int position) {
        instance = new CoachMyTeamsFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);
        return instance;
    }

    public static CoachMyTeamsFragment1 getInstance() {
        return instance;
    }

    public CoachMyTeamsFragment1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are only set by newInstance, so this needs the fragment to have been created
        // there.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        TextView view = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mProgressBar.setVisibility(View.VISIBLE);

        // checkInternet runs this Runnable to start the first-page fetch; the request runs in
        // backgroundTask and its Response is handed to onComplete.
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
                        } catch (Exception e2) {
                            e.printStackTrace();
                        }
                        // A failed first load finishes the host activity, even when showing the
                        // toast throws.
                        getActivity().finish();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                            // The response body becomes the model that loadMore reads nextHref
                            // from and appends to.
                            freeStyleMyTeamModel = res.body();

                            mAdapter = new CoachMyTeamsAdapter1(getActivity(), res.body(),CoachMyTeamsFragment1.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent i = new Intent(getActivity(), CoachMyTeamsInfoActivity.class);
                                    // Reads the team from the adapter currently attached, whose
                                    // model loadMore keeps extending, so positions on appended
                                    // pages resolve too.
                                    i.putExtra("EXTRA_TEAM", ((CoachMyTeamsAdapter1) mRecyclerView.getAdapter()).freeStyleMyTeamModel.items.get(position));
                                    startActivity(i);
                                }
                            });
                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getCoachMyTeams().execute();
                    }
                });
            }
        });


        // An adapter with no data is attached so the list has one while the first page loads;
        // onComplete replaces it with one built from the response.
        mAdapter = new CoachMyTeamsAdapter1(getActivity(), null,this);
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
     * Reloads the first page from scratch, replacing the accumulated model rather than appending
     * to it. The refresh spinner is stopped on both success and error.
     */
    public void refreshRecyclerView() {
        api.checkInternet(new Runnable() {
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

                        } catch (Exception e2) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                            freeStyleMyTeamModel = res.body();
                            // Cleared so that loadMore's repeat check cannot block the nextHref of
                            // the fresh first page.
                            lastSkilsHref = null;

                            mAdapter = new CoachMyTeamsAdapter1(getActivity(), res.body(), CoachMyTeamsFragment1.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent i = new Intent(getActivity(), CoachMyTeamsInfoActivity.class);
                                    i.putExtra("EXTRA_TEAM", ((CoachMyTeamsAdapter1) mRecyclerView.getAdapter()).freeStyleMyTeamModel.items.get(position));

                                    startActivity(i);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getCoachMyTeams().execute();
                    }
                });
            }
        });
    }


    /**
     * Shows or hides the shared static progress bar; any exception while doing so is only printed.
     */
    public  void showHideProgressBar(boolean val) {
        try {
            if (val) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception ec)
        {
            ec.printStackTrace();
        }
    }




    /**
     * The adapter calls this to fetch the next page. Example: after the first page, nextHref is p2
     * and lastSkilsHref is null, so p2 is requested and lastSkilsHref becomes p2. Once p2 arrives,
     * nextHref is p3, which differs, so the next call requests p3. Calls made before p2 arrives
     * return at the in-flight check.
     */
    @Override
    public void loadMore(String loadedUntil) {

        if (!thereIsRequestInBackgraund) {


            thereIsRequestInBackgraund = true;

            // The page named by nextHref was already requested, so this call only releases the
            // flag.
            if (lastSkilsHref!=null&&lastSkilsHref.equalsIgnoreCase(freeStyleMyTeamModel.page.nextHref))
                thereIsRequestInBackgraund = false;
            else {

                // The previous href is kept so that a 400 or a null result can roll lastSkilsHref
                // back, letting the same page be requested again.
                String oldHrefPom=lastSkilsHref;
                lastSkilsHref = freeStyleMyTeamModel.page.nextHref;
                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                        } catch (Exception e2) {
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {
                            try {

                                Response<Object> res = (Response<Object>) result;
                                if (res.code() == 200) {

                                    // The untyped body is serialized back to JSON and parsed as
                                    // FreeStyleMyTeamModel, then appended. The adapter is pointed
                                    // at the accumulated model before it is notified.
                                    setFreeStyleMyTeamModel(new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamModel.class));
                                    mAdapter.freeStyleMyTeamModel = freeStyleMyTeamModel;
                                    mAdapter.notifyDataSetChanged();
                                } else if (res.code() == 400) {
                                    lastSkilsHref=oldHrefPom;
                                    // Shows the server's message field when present, otherwise the
                                    // generic error string.
                                    JSONObject obj = new JSONObject(res.errorBody().string());

                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_message), Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            lastSkilsHref = oldHrefPom;
                        }

                        // Cleared for every result, so the next loadMore call can run.
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Response<Object> response = null;
                        try {


                            // Reads lastSkilsHref when the task runs, not when it was scheduled. A
                            // thrown request yields a null result, which restores lastSkilsHref.
                            response = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception e) {

                            // A failed request clears the flag here and returns null, which
                            // onComplete handles by rolling lastSkilsHref back.
                            thereIsRequestInBackgraund = false;
                        }
                        return response;
                    }
                });
            }

        }
    }
}

/*
 * Shows the members of one team in a RecyclerView, wrapped by CoachSectionsAdapter under two
 * headers, "Active Players" and "Inactive This Week". onCreateView first installs an empty
 * placeholder adapter. It then fetches the team from the href held by the hosting
 * CoachMyTeamsInfoActivity and swaps in adapters built from the result. Swipe-to-refresh repeats
 * the same fetch, first asking CoachMyTeamsFragment1 to refresh if it exists, then stops the
 * spinner. A static field keeps the instance most recently made by newInstance.
 */
package solderel.topya.coach.my_teams.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.my_teams.CoachMyTeamsFragment1;
import solderel.topya.utils.BackgroundWorker;

public class CoachMyTeamsInfoFragmentOne extends Fragment {

    /**
     * Bundle key under which newInstance stores the position that onCreate reads back.
     */
    private static final String ARG_POSITION = "position";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CoachMyTeamsInfoAdapter1 mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int position;


    /**
     * Set only by newInstance, so getInstance returns null until the first call and afterwards the
     * latest instance made.
     */
    private static CoachMyTeamsInfoFragmentOne f = null;


    public static CoachMyTeamsInfoFragmentOne newInstance(int position) {
        f = new CoachMyTeamsInfoFragmentOne();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    public static CoachMyTeamsInfoFragmentOne getInstance(){
        return f;
    }

    public FreeStyleMyTeamItems freeStyleMyTeamItems;
    private RestApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance; a fragment created another way has null arguments
        // and throws here.
        position = getArguments().getInt(ARG_POSITION);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);


        // init views here
        mRecyclerView =  rootView.findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that changes in content do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        // Gives the placeholder adapter a non-null team until the network result replaces it.
        freeStyleMyTeamItems= new FreeStyleMyTeamItems();


        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {



                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            // Prefixing "" keeps the toast from failing on a null message and
                            // shows the text "null" instead.
                            Toast.makeText(getActivity(),""+e.getMessage() , Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                        // A failed first load closes the hosting activity; a failed refresh does
                        // not.
                        getActivity().finish();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // The body arrives typed as Object, so it is turned back into JSON and
                            // parsed again to get a typed FreeStyleMyTeamItems.
                            freeStyleMyTeamItems = new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamItems.class);
                            // false puts rows in member mode, so tapping a row opens the detail
                            // screen.
                            mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.members, false,freeStyleMyTeamItems);

                            List<CoachSectionsAdapter.Section> sections = new ArrayList<CoachSectionsAdapter.Section>();

                            sections.add(new CoachSectionsAdapter.Section(0, "Active Players"));
                            sections.add(new CoachSectionsAdapter.Section(0, "Inactive This Week"));

                            //Sections
                            CoachSectionsAdapter.Section[] dummy = new CoachSectionsAdapter.Section[sections.size()];
                            CoachSectionsAdapter mSectionedAdapter = new
                                    CoachSectionsAdapter(getActivity(),R.layout.coach_section_my_team,R.id.section_text, mAdapter, freeStyleMyTeamItems);
                            mSectionedAdapter.setSections(sections.toArray(dummy));

                            //Apply this adapter to the RecyclerView
                            mRecyclerView.setAdapter(mSectionedAdapter);


                        } catch (Exception e) {
                            // A parsing or cast failure is only printed, and the list keeps
                            // showing the previous adapter.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        // Uses the href from the hosting activity's model, so the host must be a
                        // CoachMyTeamsInfoActivity or this cast fails.
                        return api.getNextHref(((CoachMyTeamsInfoActivity) getActivity()).freeStyleMyTeamItems.href).execute();
                    }


                });

            }
        });



        //specify an adapter
        mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), new FreeStyleMyTeamItems().members, false, freeStyleMyTeamItems);

        List<CoachSectionsAdapter.Section> sections = new ArrayList<CoachSectionsAdapter.Section>();

        sections.add(new CoachSectionsAdapter.Section(0, "Active Players"));
        sections.add(new CoachSectionsAdapter.Section(0, "Inactive This Week"));

        //Sections
        CoachSectionsAdapter.Section[] dummy = new CoachSectionsAdapter.Section[sections.size()];
        CoachSectionsAdapter mSectionedAdapter = new
                CoachSectionsAdapter(getActivity(), R.layout.coach_section_my_team,R.id.section_text, mAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        mRecyclerView.setAdapter(mSectionedAdapter);


        // Lookup the swipe container view
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);


        // Setup the OnRefreshListener
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {refreshRecyclerView();}
        });





        return rootView;
    }

    /**
     * Must run after onCreateView, which assigns api, mSwipeRefreshLayout and mRecyclerView used
     * below.
     */
    public void refreshRecyclerView() {
        // The refresh indicator is stopped once the network request has finished.
        if (CoachMyTeamsFragment1.getInstance() != null) {
            CoachMyTeamsFragment1.getInstance().refreshRecyclerView();
        }

            api.checkInternet(new Runnable() {
                @Override
                public void run() {

                    // Passes an empty message here, where the first load passes "Loading...".
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {


                        @Override
                        public void onError(Exception e) {
                            // Stops the spinner before reporting, so it ends even if showing the
                            // toast throws.
                            mSwipeRefreshLayout.setRefreshing(false);
                            try {

                                e.printStackTrace();
                                Toast.makeText(getActivity(),""+e.getMessage() , Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception ex) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                Response<Object> res = (Response<Object>) result;
                                freeStyleMyTeamItems = new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamItems.class);
                                // Rebuilds both adapters from the new result, as the first load
                                // does, instead of updating the existing ones.
                                mAdapter = new CoachMyTeamsInfoAdapter1(getActivity(), freeStyleMyTeamItems.members, false, freeStyleMyTeamItems);
                                List<CoachSectionsAdapter.Section> sections = new ArrayList<CoachSectionsAdapter.Section>();

                                sections.add(new CoachSectionsAdapter.Section(0, "Active Players"));
                                sections.add(new CoachSectionsAdapter.Section(0, "Inactive This Week"));

                                //Sections
                                CoachSectionsAdapter.Section[] dummy = new CoachSectionsAdapter.Section[sections.size()];
                                CoachSectionsAdapter mSectionedAdapter = new
                                        CoachSectionsAdapter(getActivity(),R.layout.coach_section_my_team,R.id.section_text, mAdapter, freeStyleMyTeamItems);
                                mSectionedAdapter.setSections(sections.toArray(dummy));

                                //Apply this adapter to the RecyclerView
                                mRecyclerView.setAdapter(mSectionedAdapter);



                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Runs after both a successful rebuild and a caught parsing failure,
                            // so the spinner always stops on completion.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public Object backgroundTask() throws Exception {

                            // Fetches the same href as the first load, so a refresh reloads the
                            // same team.
                            return api.getNextHref(((CoachMyTeamsInfoActivity) getActivity()).freeStyleMyTeamItems.href).execute();
                        }


                    });

                }
            });
        }





}

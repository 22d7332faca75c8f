/*
 * Shows the coach's skill paths with status "Ready" in a RecyclerView, reusing the list cached on
 * the hosting CoachSkillsActivity when one exists and otherwise fetching it through RestApi on a
 * BackgroundWorker. Every fetch result is handed to the activity's setActivePaths, and the
 * fragment then reads skillsModelActive back and passes it to CoachSkillsAdapter, so the activity
 * owns the shared list state. Swipe-to-refresh clears that state and reloads the first page, while
 * loadMore follows page.nextHref to fetch further pages. The host must be a CoachSkillsActivity,
 * because every access casts getActivity() to it.
 */
package solderel.topya.coach.skils_academy;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsAddCoachChallengeActivity;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsSaveNewPathActivity;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

/**
 * Implements LoadMoreItemsInTheList and passes itself to CoachSkillsAdapter, which lets the
 * adapter request further pages through loadMore.
 */
public class CoachSkillsFragment1 extends Fragment implements LoadMoreItemsInTheList {
    private static final String ARG_POSITION = "position";

    /**
     * Set only by newInstance, so getInstance returns the most recently created fragment, or null
     * if newInstance never ran; a fragment the system recreates through the no-arg constructor
     * does not update it.
     */
    private static CoachSkillsFragment1 instance;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CoachSkillsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The bottom bar of this fragment's current view.
     */
    private ProgressBar progressBar;
    /**
     * Holds the nextHref of the last page request that loadMore started. refreshRecyclerView
     * resets it to empty, and failed requests restore its previous value so the same page can be
     * fetched again.
     */
    public String lastHref;
    /**
     * Guard that keeps loadMore to one request at a time; each completion, error and skip path
     * clears it.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Assigned only after a network fetch completes; the item click handler looks up the tapped
     * position in its items.
     */
    private PathSkillsModel finalItem;
    private ImageView imgVideo;
    private ImageView playIcon;
    private RelativeLayout mNoSkillsText;
    private Button mAddSkillsButton;
    /**
     * Created lazily, either in onCreateView when nothing is cached or on the first refresh or
     * loadMore.
     */
    private RestApi api;

    /**
     * Stores the position under ARG_POSITION in the arguments bundle and records the new fragment
     * as the static instance.
     */
    public static CoachSkillsFragment1 newInstance(int position) {
        instance = new CoachSkillsFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);
        return instance;
    }

    public static CoachSkillsFragment1 getInstance() {
        return instance;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public CoachSkillsFragment1(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shared layout also contains a filter field, which this screen hides further down.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of the list container.
        mRecyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        imgVideo = (ImageView)rootView.findViewById(R.id.video);
        playIcon = (ImageView)rootView.findViewById(R.id.play_icon);
        mNoSkillsText = (RelativeLayout)rootView.findViewById(R.id.layoutNoChallengesYet);
        mAddSkillsButton = (Button)rootView.findViewById(R.id.buttonCreateNewChallenge);
        mAddSkillsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CoachSkillsAddCoachChallengeActivity.class));
            }
        });

        // This centered spinner covers the first load; the separate bottom progressBar is used
        // only while loadMore fetches another page.
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        final AutoCompleteTextView filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.GONE);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        final PathSkillsModel model = new PathSkillsModel();


        // specify an adapter
        mAdapter = new CoachSkillsAdapter(getActivity(), CoachSkillsFragment1.this);

        // Set the adapter for the RecyclerView.
        mRecyclerView.setAdapter(mAdapter);
        // Opens the path screen for the tapped row. The item lookup sits inside a try block, so if
        // it fails the activity still opens, only without EXTRA_SKILL; the "info" extra is always
        // 1.
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                Intent i = new Intent(getActivity(), CoachSkillsSaveNewPathActivity.class);
                try {
                    PathSkillsItem selectedPlayer = finalItem.items.get(position);
                    i.putExtra("EXTRA_SKILL", selectedPlayer);
                    Log.d("href selectedPlayer", "" + selectedPlayer.href);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i.putExtra("info",1);
                getActivity().startActivity(i);
            }
        });

        // When the activity already holds a model, it is displayed directly with no network call.
        // In this branch the empty-list prompt is only ever made visible, never hidden.
        if (((CoachSkillsActivity) getActivity()).skillsModelActive != null) {

            PathSkillsModel item = ((CoachSkillsActivity) getActivity()).skillsModelActive;
            if (item.items.size() == 0) {
                mNoSkillsText.setVisibility(View.VISIBLE);
                mAddSkillsButton.setVisibility(View.VISIBLE);
            }
            mAdapter.setItems(item); // In here we need to read the saved active path so to display in the list
            mProgressBar.setVisibility(View.GONE);

        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            // The client is created here only when no cached list was available.
            api = new RestApi(getActivity());

            // The fetch runs inside the Runnable that checkInternet receives. BackgroundWorker
            // passes the value returned by backgroundTask to onComplete, and onError receives a
            // failure.
            api.checkInternet(new Runnable() {

                public void run() {

                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception ex) {
                            try {
                                ex.printStackTrace();
                                // Appending "" turns a null exception message into the text
                                // "null", so makeText always gets a non-null string.
                                Toast.makeText(getActivity(), ex.getMessage() + "", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                Response<PathSkillsModel> res;
                                // Unchecked cast of the worker result to the Retrofit response
                                // that backgroundTask returned; a failure here lands in the catch
                                // below.
                                res = (Response<PathSkillsModel>) result;


                                ((CoachSkillsActivity) getActivity()).setActivePaths(res.body());
                                // Reads the model back from the activity rather than using
                                // res.body() directly, so the adapter shows exactly what
                                // setActivePaths stored.
                                finalItem = ((CoachSkillsActivity) getActivity()).skillsModelActive;
                                // A null model or an empty item list shows the "no skills" prompt
                                // and the add button, and clears the video preview image.
                                if (finalItem == null || finalItem.items.size() == 0) {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                    mAddSkillsButton.setVisibility(View.VISIBLE);
                                    imgVideo.setImageBitmap(null);
                                    // Puts whatever bitmap the download reports into imgVideo,
                                    // including null.
                                    final ImageDoneDownloadingListener imageDoneDownloadingListener = new ImageDoneDownloadingListener() {
                                        @Override
                                        public void onImageDownloaded(int position, boolean isDownloaded, Bitmap bmp, String imgName) {
                                            imgVideo.setImageBitmap(bmp);
                                        }
                                    };

                                    VideoDoneDownloadingListener videoDownloadingListener = new VideoDoneDownloadingListener() {
                                        @Override
                                        public void onVideoDownloaded(String videoName) {
                                            // When called, starts a GetXMLTask for videoName that
                                            // reports its image through the listener above.
                                            GetXMLTask task = new GetXMLTask(getActivity(), imageDoneDownloadingListener, "VIMEO_CLIENT_ID", 200, true);
                                            task.execute(new String[]{videoName});
                                        }
                                    };
                                } else {
                                    // Hidden explicitly because an earlier empty result may have
                                    // shown them.
                                    mNoSkillsText.setVisibility(View.GONE);
                                    mAddSkillsButton.setVisibility(View.GONE);
                                }
                                // Called even when finalItem is null, so the adapter receives
                                // whatever the activity holds.
                                mAdapter.setItems(finalItem);

                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getCoachSkillsStatus("Ready").execute();
                        }
                    });
                }
            });
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);
        // A swipe gesture reloads the first page through refreshRecyclerView.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            /**
             * Called when a swipe gesture triggers a refresh.
             */
            @Override
            public void onRefresh() {
                refreshRecyclerView();

            }
        });


        return rootView;
    }

    /**
     * Reloads the first page from scratch. The completion handler replaces the activity's model
     * and empties allActivePathItems before calling setActivePaths, so the response replaces the
     * list instead of adding to it. It also sets lastHref to "", so loadMore's equality check no
     * longer matches the old page.
     */
    public void refreshRecyclerView() {
        // the client is only created when no cached list was available
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet(new Runnable() {

            public void run() {

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        // The refresh spinner is stopped first, so it stops even if showing the
                        // toast throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), ex.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                        } catch (Exception e) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            ((CoachSkillsActivity) getActivity()).skillsModelActive = new PathSkillsModel();
                            ((CoachSkillsActivity) getActivity()).allActivePathItems = new ArrayList<>(); //Clear the stored items first
                            lastHref= "";
                            Response<PathSkillsModel> res;
                            res = (Response<PathSkillsModel>) result;
                            ((CoachSkillsActivity) getActivity()).setActivePaths(res.body());
                            finalItem = ((CoachSkillsActivity) getActivity()).skillsModelActive;
                            if (finalItem == null || finalItem.items.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                                mAddSkillsButton.setVisibility(View.VISIBLE);
                                imgVideo.setImageBitmap(null);
                                final ImageDoneDownloadingListener imageDoneDownloadingListener = new ImageDoneDownloadingListener() {
                                    @Override
                                    public void onImageDownloaded(int position, boolean isDownloaded, Bitmap bmp, String imgName) {
                                        imgVideo.setImageBitmap(bmp);
                                    }
                                };

                                VideoDoneDownloadingListener videoDownloadingListener = new VideoDoneDownloadingListener() {
                                    @Override
                                    public void onVideoDownloaded(String videoName) {
                                        GetXMLTask task = new GetXMLTask(getActivity(), imageDoneDownloadingListener, "VIMEO_CLIENT_ID", 200, true);
                                        task.execute(new String[]{videoName});
                                    }
                                };
                            } else {
                                mNoSkillsText.setVisibility(View.GONE);
                                mAddSkillsButton.setVisibility(View.GONE);
                            }
                            mAdapter.setItems(finalItem);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block, so the spinner stops even when handling the
                        // response throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getCoachSkillsStatus("Ready").execute();
                    }
                });
            }
        });

    }
    /**
     * Toggles the bottom progress bar. Any exception, such as progressBar still being null before
     * onCreateView has run, is caught and printed.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedUntil) {

        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
        } else {
            return;
        }

        if (lastHref != null && lastHref.equalsIgnoreCase(((CoachSkillsActivity) getActivity()).skillsModelActive.page.nextHref)) {
            thereIsRequestInBackgraund = false;
        } else {
            // Keeps the previous href so every failure path can restore it, which lets the same
            // page be requested again.
            final String oldHrefPom = lastHref;
            lastHref = ((CoachSkillsActivity) getActivity()).skillsModelActive.page.nextHref;

            Log.d("lastHref", ".." + lastHref);
            showHideProgressBar(true);
            // the client is only created when no cached list was available
            if (api == null) {
                api = new RestApi(getActivity());
            }
            // Unlike the first load and refresh, this request is sent without a checkInternet
            // call.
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
                public void onComplete(Object result) {
                    // The result is null when backgroundTask caught an exception. In that case
                    // only the bottom bar is hidden and the guard is cleared.
                    if(result!=null) {
                        try {
                            Response<Object> res;
                            res = (Response<Object>) result;
                            // On HTTP 200 the body arrives as a plain Object, so it is turned into
                            // JSON with Gson and parsed back as a PathSkillsModel before
                            // setActivePaths. The adapter then receives the activity's
                            // allActivePathItems, the list that refresh empties.
                            if (res.code() == 200) {
                                ((CoachSkillsActivity) getActivity()).setActivePaths(new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class));
                                ((CoachSkillsAdapter) mRecyclerView.getAdapter()).changeItems(((CoachSkillsActivity) getActivity()).allActivePathItems);
                            } else {
                                // On any other status, lastHref is rolled back and the error body
                                // is parsed as JSON; its "message" field is shown when present,
                                // otherwise a generic text.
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
                    showHideProgressBar(false);

                    // Cleared last, after the UI has been updated, so a scroll during the update
                    // cannot start an overlapping request.
                    thereIsRequestInBackgraund = false;

                }

                @Override
                public Object backgroundTask() throws Exception {

                    Response<Object> response = null;
                    try {
                        // Exceptions are caught here, so they never reach onError. The href is
                        // rolled back, the guard is cleared, and null is returned, which
                        // onComplete then skips.
                        response = api.getNextHref(lastHref).execute();
                    } catch (Exception e) {
                        lastHref = oldHrefPom;
                        thereIsRequestInBackgraund = false;
                    }
                    return response;
                }
            });
        }
    }

}

/*
 * Shows a skill screen in one of two modes, chosen by the "info" int extra. Mode 1 loads a path
 * item from the server using the href of the PathSkillsItem passed as "EXTRA_SKILL". It then shows
 * the overview video thumbnail, a play icon and a clickable skill list. Mode 2 shows one
 * PlayerSkillModel, passed as "item", in a second adapter. Every network call goes through
 * RestApi.checkInternet and then BackgroundWorker, whose backgroundTask runs the Retrofit call and
 * whose onComplete or onError handle the result. Tapping a skill in mode 1 opens this same
 * activity in mode 2 with request code 1000, and an OK result from it reloads the list.
 */
package solderel.topya.player.skills;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PlayerSkillModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.ThumbnailsClass;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

public class SkillsInfoActivity extends AppCompatActivity implements ImageDoneDownloadingListener {

    private RecyclerView mRecyclerView;
    /**
     * Mode-1 list adapter; it is replaced with a new instance each time the path item is loaded or
     * refreshed.
     */
    private SkillsInfoAdapter1 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView numberOfNotifications;
    private RestApi api;
    /**
     * Set only in mode 2; onActivityResult forwards results it does not handle itself to this
     * adapter.
     */
    private SkilsInfo2Adapter mAdapter2;
    /**
     * Receiving end of the thumbnail download is this activity itself via onImageDownloaded,
     * passed to GetXMLTask in getImage.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    TextView txtNameOfChallenge;
    public User userMain;

    /**
     * PathSkillsItem from the "EXTRA_SKILL" extra; its href drives both the first load and every
     * pull-to-refresh in mode 1.
     */
    PathSkillsItem selectedPlayer;

    ImageView video;
    ImageView playIcon;
    /**
     * Read from the "store" extra and forwarded to every child instance of this activity and to
     * the mode-2 adapter.
     */
    private boolean isFromStore = false;

    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();


        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");

        }

    }
    /**
     * Value of "EXTRA_KID", passed on unchanged to the mode-2 adapter and to each child intent.
     */
    String kid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userMain = PreferencesManager.getInstance(this).getUser();
        Intent i = getIntent();
        // A missing "info" extra defaults to 0, which falls into the final branch and closes the
        // activity without inflating a layout.
        final int number = i.getIntExtra("info", 0);
        isFromStore = i.getBooleanExtra("store", false);
        Log.d("STOR",isFromStore +".."+number);
        kid = i.getStringExtra("EXTRA_KID");
        if (number == 1) {
            prepareforFirst();
        } else if (number == 2) {
            prepareforSecond();
        } else {
            finish();
        }
    }

    /**
     * Mode 2 needs a PlayerSkillModel under "item"; without it the activity finishes before
     * setting any content view. The toolbar badge, notifications link and back arrow are wired the
     * same way as in mode 1.
     */
    private void prepareforSecond() {
        Intent intent = getIntent();
        Log.d("SECOND","..");
        PlayerSkillModel data = (PlayerSkillModel) intent.getSerializableExtra("item");
        if (data != null) {
            setContentView(R.layout.global_recycler_view_whit_toolbar);

            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
            RelativeLayout layout = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);
            mainTitle.setText(data.skill.name);
            mainTitle.setAllCaps(true);


            numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
            try {
                numberOfNotifications.setText(userMain.unreadNotifications.count + "");
            } catch (NullPointerException e) {
                numberOfNotifications.setText("0");

            }
            numberOfNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SkillsInfoActivity.this, NotificationsActivity.class));
                }
            });
            ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);



            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            RelativeLayout logosBottomBar = (RelativeLayout) findViewById(R.id.app_logos_bar);
            logosBottomBar.setVisibility(View.VISIBLE);
            mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            try {
                // The activity is passed twice, once as a Context and once as the second
                // constructor argument, together with the model and kid.
                mAdapter2 = new SkilsInfo2Adapter(this, SkillsInfoActivity.this, data,kid);
                mAdapter2.isFromStore(isFromStore);
                mRecyclerView.setAdapter(mAdapter2);

                //  update the recycler view by using sawipeRefresh layout
                mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
                // Any exception while building the adapter or wiring refresh is swallowed, so the
                // screen stays with whatever was set before it.
                mSwipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {


                                // In this mode a pull only stops the spinner; nothing is fetched
                                // again.
                                mSwipeRefreshLayout.setRefreshing(false);

                            }

                            ;
                        });
            } catch (Exception e) {
            }
        } else
            finish();
    }

    /**
     * Mode 1: inflates the layout, wires the toolbar, then starts the load of selectedPlayer.href.
     * A placeholder adapter is installed at once so the list has an adapter before the response
     * arrives.
     */
    private void prepareforFirst() {

        Log.d("FIRST","..");
        setContentView(R.layout.skills_info_activity);

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        final TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);


        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");

        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SkillsInfoActivity.this, NotificationsActivity.class));
            }
        });
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final RelativeLayout logosBottomBar = (RelativeLayout) findViewById(R.id.app_logos_bar);
        logosBottomBar.setVisibility(View.VISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtNameOfChallenge = (TextView) findViewById(R.id.txtNameOfChallenge);
        // Hidden here and again after every successful load, so this challenge title never shows
        // in this screen.
        txtNameOfChallenge.setVisibility(View.GONE);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        video = (ImageView) findViewById(R.id.imageVideo);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        // Clears the thumbnail until getImage's download finishes and onImageDownloaded supplies a
        // bitmap.
        video.setImageBitmap(null);
        selectedPlayer = (PathSkillsItem) getIntent().getSerializableExtra("EXTRA_SKILL");

        try {
            // Exceptions here are swallowed, so a missing name leaves the layout's default title.
            mainTitle.setText(selectedPlayer.name);
        } catch (Exception e) {
        }
        mainTitle.setAllCaps(true);
        ArrayList<PathSkillsItem> playerSkillModels = new ArrayList<>();
        PathSkillsItem item = null;

        // The progress bar is hidden in onError and on both outcomes of onComplete, so it does not
        // stay visible after the request ends.
        mProgressBar.setVisibility(View.VISIBLE);
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(SkillsInfoActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(SkillsInfoActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            mProgressBar.setVisibility(View.GONE);

                        } catch (Exception e1) {
                            e.printStackTrace();

                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // The body comes back as a plain Object; serialising it to JSON and
                            // parsing that with Gson turns it into a typed PathSkillsItem.
                            final PathSkillsItem finalItem = new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsItem.class);
                            getImage(finalItem);
                            txtNameOfChallenge.setVisibility(View.GONE);
                            mAdapter = new SkillsInfoAdapter1(SkillsInfoActivity.this, finalItem);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // Takes the href from the adapter's loaded item (voteHeaders)
                                    // and passes the tapped position, so callSkillInfoActivity can
                                    // fetch it and pick the matching skill.
                                    callSkillInfoActivity(((SkillsInfoAdapter1) mRecyclerView.getAdapter()).voteHeaders.href, position);
                                }
                            });
                            try {
                                // The icon is visible only when at least one video media entry
                                // exists; a null anywhere along the path throws, is caught, and
                                // leaves the icon as it was.
                                if (finalItem.path.overviewVideo.videoMedia != null && !finalItem.path.overviewVideo.videoMedia.isEmpty()) {
                                    playIcon.setVisibility(View.VISIBLE);
                                } else
                                    playIcon.setVisibility(View.INVISIBLE);

                            } catch (Exception e) {
                            }

                            video.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    try {
                                        i.setDataAndType(Uri.parse(finalItem.path.overviewVideo.videoMedia.get(0).mediaUrl), "video/*");
                                    } catch (Exception e) {
                                        return;
                                    }
                                    startActivity(i);
                                }
                            });

                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(SkillsInfoActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();

                        }

                    }


                    @Override
                    public Object backgroundTask() throws Exception {
                        // Runs off the main thread inside BackgroundWorker; execute() is
                        // Retrofit's blocking call, and its Response is handed to onComplete.
                        return api.getNextHref(selectedPlayer.href).execute();
                    }
                });
            }
        });


        // specify an adapter
        mAdapter = new SkillsInfoAdapter1(SkillsInfoActivity.this, item);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent i = new Intent(SkillsInfoActivity.this, SkillsInfoActivity.class);
                i.putExtra("info", 2);
                i.putExtra("store", isFromStore);
                startActivityForResult(i, 1000);
            }
        });


        //  update the recycler view by using sawipeRefresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads the same href as the first load; see refreshRecyclerView.
                        refreshRecyclerView("");

                    }

                    ;
                });

    }

    /**
     * Fetches href first and opens the child only after that call succeeds. The child gets the
     * skill at position from the current adapter's voteHeaders.skills.items. On a network error it
     * only shows a toast and logs, and nothing is opened.
     */
    public void callSkillInfoActivity(String href, final int position) {
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(SkillsInfoActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(SkillsInfoActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;

                            PathSkillsItem finalItem = new PathSkillsItem();
                            finalItem = new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsItem.class);

                            Intent i = new Intent(SkillsInfoActivity.this, SkillsInfoActivity.class);
                            i.putExtra("info", 2);
                            i.putExtra("store", isFromStore);

                            try {
                                i.putExtra("item", ((SkillsInfoAdapter1) mRecyclerView.getAdapter()).voteHeaders.skills.items.get(position));
                            } catch (Exception e) {
                                // Any failure looking up the skill (null chain, position out of
                                // range) sends an empty PlayerSkillModel instead; being non-null,
                                // it gets past the null check in prepareforSecond.
                                i.putExtra("item", new PlayerSkillModel());
                            }
                            i.putExtra("EXTRA_KID", kid);

                            // Request code 1000 makes onActivityResult reload this list when the
                            // child returns RESULT_OK.
                            startActivityForResult(i, 1000);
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

    /**
     * Chooses a thumbnail URL: it starts with the first entry and takes instead the first whose
     * aspectRatio equals "16:9", ignoring case. For entries [4:3 A, 16:9 B, 16:9 C] it downloads
     * B, and for [4:3 A] it downloads A. An empty or null list throws, is caught, and no download
     * starts.
     */
    private void getImage(PathSkillsItem finalItem) {
        GetXMLTask task = new GetXMLTask(this, SkillsInfoActivity.this, "UserProfileImage");
        try {
            ArrayList<ThumbnailsClass> thumbnailsClasses = finalItem.path.overviewVideo.thumbnails;
            String mediaUrl = thumbnailsClasses.get(0).mediaUrl;
            for (int i = 0; i < thumbnailsClasses.size(); i++) {
                if (thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")) {
                    mediaUrl = thumbnailsClasses.get(i).mediaUrl;
                    break;
                }
            }
            task.execute(mediaUrl);
        } catch (Exception e) {


        }
    }

    /**
     * Pull-to-refresh and the child's OK result land here. It fetches selectedPlayer.href again
     * and rebuilds mAdapter, but leaves the thumbnail, play icon and video click handler from the
     * first load unchanged. s is passed to BackgroundWorker as its text.
     */
    private void refreshRecyclerView(String s) {
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(SkillsInfoActivity.this, s, new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // The refresh spinner is stopped on both paths: here on a network error,
                        // and at the end of onComplete after the try block, so a parse failure
                        // still stops it.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(SkillsInfoActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                            e.printStackTrace();

                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            PathSkillsItem finalItem = new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsItem.class);
                            txtNameOfChallenge.setVisibility(View.GONE);
                            mAdapter = new SkillsInfoAdapter1(SkillsInfoActivity.this, finalItem);
                            mRecyclerView.setAdapter(mAdapter);
                            // After a refresh, a tap opens mode 2 directly with the already loaded
                            // skill, without the extra href fetch that callSkillInfoActivity does.
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent i = new Intent(SkillsInfoActivity.this, SkillsInfoActivity.class);
                                    i.putExtra("info", 2);
                                    i.putExtra("store", isFromStore);
                                    try {
                                        i.putExtra("item", ((SkillsInfoAdapter1) mRecyclerView.getAdapter()).voteHeaders.skills.items.get(position));
                                    } catch (Exception e) {
                                        i.putExtra("item", new PlayerSkillModel());
                                    }
                                    i.putExtra("EXTRA_KID", kid);
                                    startActivityForResult(i, 1000);
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    ;

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(selectedPlayer.href).execute();
                    }
                });
            }
        });

    }


    @Override
    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
        if (userMain.getAvatarID().equalsIgnoreCase(imgName)) {
            video.setImageBitmap(bitmap);
        } else {
            video.setImageBitmap(bitmap);
        }

    }


    //if we need to receive something
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1000 comes from the child mode-2 instances started by this screen; their OK result
        // reloads the list with the "Loading" text.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            refreshRecyclerView("Loading");
        } else {

            // An OK result for request 10 is passed up as OK to this activity's caller, and this
            // instance closes, so a stack of instances can unwind in turn.
            if (requestCode == 10 && resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                try {
                    // All other results go to the mode-2 adapter; in mode 1 mAdapter2 is null, and
                    // the resulting exception is caught and ignored.
                    mAdapter2.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

            }
        }
    }
}

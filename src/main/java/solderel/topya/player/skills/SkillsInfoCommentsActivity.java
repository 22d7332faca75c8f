/*
 * Shows one of two screens chosen by the "info" extra. Mode 1 loads a skill path item from the
 * server by following the href of the "EXTRA_SKILL" item, shows its overview video thumbnail and
 * lists its skills. Mode 2 lists comments for a single PlayerSkillModel passed as "item". Tapping
 * a skill in mode 1 starts this same activity in mode 2 with request code 1000; when that returns
 * RESULT_OK, the skill list is fetched again. Both modes share the toolbar notification badge,
 * which reads the unread count from the stored user in onCreate and again in onResume.
 */
package solderel.topya.player.skills;

import android.app.Activity;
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
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

public class SkillsInfoCommentsActivity extends AppCompatActivity implements ImageDoneDownloadingListener {

    /**
     * Replaced with a new instance each time a fetch starts, in prepareforFirst and in
     * refreshRecyclerView.
     */
    private RestApi api;
    private RecyclerView mRecyclerView;
    /**
     * In mode 1, a placeholder built from a null item is installed first; it is then replaced by a
     * new adapter after each successful server response.
     */
    private SkillsInfoAdapter1 mAdapter;
    /**
     * Assigned only in mode 2; in mode 1 it stays null, so the forwarding in onActivityResult
     * throws and the exception is swallowed.
     */
    private SkilsInfoCommentsAdapter mAdapter2;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView video, playIcon;
    TextView txtNameOfChallenge, numberOfNotifications;
    /**
     * The "EXTRA_SKILL" item; its href is the URL fetched, and path.overviewVideo supplies the
     * video entries and thumbnails.
     */
    PathSkillsItem selectedPlayer;
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Read from the "store" extra and passed on both to mode-2 activities and to the comments
     * adapter.
     */
    private boolean isFromStore = false;
    /**
     * Read from "EXTRA_KID" and forwarded unchanged to every mode-2 activity this screen starts.
     */
    String kid;

    public User userMain;

    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(SkillsInfoCommentsActivity.this).getUser();
        try {
            // A null user or a null unreadNotifications throws here, and the badge falls back to
            // "0".
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userMain = PreferencesManager.getInstance(SkillsInfoCommentsActivity.this).getUser();
        final Intent i = getIntent();
        // A missing "info" extra defaults to 0, which falls through to finish().
        final int number = i.getIntExtra("info", 0);
        isFromStore = i.getBooleanExtra("store", false);
        Log.d("STOR", isFromStore + ".." + number);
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
     * Requires a serialized PlayerSkillModel under "item"; without it the activity finishes before
     * any layout is set.
     */
    private void prepareforSecond() {
        Intent intent = getIntent();
        Log.d("SECOND", "..");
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
                public void onClick(View v) {
                    startActivity(new Intent(SkillsInfoCommentsActivity.this, NotificationsActivity.class));
                }
            });
            ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            try {
                // Any exception while building the comments adapter leaves the list empty and the
                // swipe listener unset, with nothing reported.
                mAdapter2 = new SkilsInfoCommentsAdapter(this, this, data, kid);
                mAdapter2.isFromStore(isFromStore);
                mRecyclerView.setAdapter(mAdapter2);
                mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Swipe to refresh only hides the spinner in this mode; no data is
                        // reloaded.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            } catch (Exception e) {

            }
        } else finish();
    }

    /**
     * Builds the mode-1 screen, starts the server fetch, and immediately installs a placeholder
     * adapter that the fetch result later replaces.
     */
    private void prepareforFirst() {
        Log.d("FIRST", "..");
        setContentView(R.layout.skills_info_activity);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");

        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SkillsInfoCommentsActivity.this, NotificationsActivity.class));
            }
        });
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtNameOfChallenge = (TextView) findViewById(R.id.txtNameOfChallenge);
        txtNameOfChallenge.setVisibility(View.GONE);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        video = (ImageView) findViewById(R.id.imageVideo);
        // Clears the preview so no bitmap is shown until the thumbnail download reports back
        // through onImageDownloaded.
        video.setImageBitmap(null);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        final Intent intent = getIntent(); // gets the previously created intent
        selectedPlayer = (PathSkillsItem) intent.getSerializableExtra("EXTRA_SKILL");
        try {
            // A missing "EXTRA_SKILL" leaves the title unset here, and the later fetch throws on
            // selectedPlayer.href.
            mainTitle.setText(selectedPlayer.name);
        } catch (Exception e) {

        }
        mainTitle.setAllCaps(true);
        new ArrayList<>();
        PathSkillsItem item = null;
        mProgressBar.setVisibility(View.VISIBLE);

        api = new RestApi(this);
        // checkInternet runs the runnable; BackgroundWorker then calls backgroundTask, followed by
        // onComplete with its result or onError with the thrown exception.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(SkillsInfoCommentsActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(SkillsInfoCommentsActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            // Hides the spinner on failure so it does not keep spinning over the
                            // placeholder list.
                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // The body arrives typed as Object, so it is serialized back to JSON
                            // and parsed again as a PathSkillsItem.
                            PathSkillsItem finalItem = new Gson().fromJson(new Gson().toJson(res.body()),
                                    PathSkillsItem.class);
                            // Starts the thumbnail download before the list is rebuilt; the
                            // refresh path does not do this, so the preview keeps its first image.
                            getImage(finalItem);
                            txtNameOfChallenge.setVisibility(View.GONE);
                            mAdapter = new SkillsInfoAdapter1(SkillsInfoCommentsActivity.this, finalItem);
                            mRecyclerView.setAdapter(mAdapter);

                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent i = new Intent(SkillsInfoCommentsActivity.this, SkillsInfoCommentsActivity.class);
                                    i.putExtra("info", 2);
                                    i.putExtra("store", isFromStore);
                                    try {
                                        // Takes the model for the tapped row from the adapter's
                                        // voteHeaders.skills.items at the same position; a missing
                                        // chain or an out-of-range index sends an empty
                                        // PlayerSkillModel instead.
                                        i.putExtra("item", ((SkillsInfoAdapter1) mRecyclerView.getAdapter()).voteHeaders.skills.items.get(position));
                                    } catch (Exception e) {
                                        i.putExtra("item", new PlayerSkillModel());
                                    }
                                    i.putExtra("EXTRA_KID", kid);
                                    // Request code 1000 is the one onActivityResult checks before
                                    // reloading the list.
                                    startActivityForResult(i, 1000);
                                }
                            });
                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Performs the blocking Retrofit execute() for the selected item's href
                        // and hands the Response to onComplete.
                        return api.getNextHref(selectedPlayer.href).execute();
                    }
                });
            }
        });
        // Installed right away so the list has an adapter while the request runs; onComplete swaps
        // it for one built from the fetched item.
        mAdapter = new SkillsInfoAdapter1(this, item);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent i = new Intent(SkillsInfoCommentsActivity.this, SkillsInfoCommentsActivity.class);
                i.putExtra("info", 2);
                i.putExtra("store", isFromStore);
                // Only the "info" and "store" extras are sent from this listener, so
                // prepareforSecond in the new activity finds no "item".
                startActivityForResult(i, 1000);
            }
        });
        try {
            // Hides the play icon when the video media list is null or empty; if an exception is
            // thrown, for example when path is null, the icon keeps the visibility set by the
            // layout.
            if (selectedPlayer.path.overviewVideo.videoMedia == null || selectedPlayer.path.overviewVideo.videoMedia.isEmpty()) {
                playIcon.setVisibility(View.INVISIBLE);
            } else playIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    // Plays the second-to-last video media entry: with 4 entries, index 4 - 2 = 2.
                    // With a single entry the index is -1, and the catch opens nothing.
                    i.setDataAndType(Uri.parse(selectedPlayer.path.overviewVideo.videoMedia.
                            get(selectedPlayer.path.overviewVideo.videoMedia.size() - 2).mediaUrl), "video/*");
                } catch (Exception e) {
                    // Returns without starting an activity when the URL cannot be read from the
                    // media list.
                    return;
                }
                startActivity(i);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh reloads the list with an empty progress message passed to
                // BackgroundWorker.
                refreshRecyclerView("");
            }
        });
    }

    /**
     * Downloads the middle thumbnail: with 5 thumbnails, index 5 / 2 = 2. An empty or null list
     * throws, and no download starts. This activity is passed as the listener, so the result
     * arrives in onImageDownloaded.
     */
    private void getImage(PathSkillsItem finalItem) {
        GetXMLTask task = new GetXMLTask(SkillsInfoCommentsActivity.this, this,
                "UserProfileImage");
        try {
            task.execute(finalItem.path.overviewVideo.thumbnails.get(finalItem.path.overviewVideo.thumbnails.size() / 2).mediaUrl);
        } catch (Exception e) {
        }
    }

    /**
     * Repeats the mode-1 fetch and rebuilds the adapter and its click handling. mess is the
     * progress text given to BackgroundWorker: "Loading" after a child returns, and empty on
     * swipe.
     */
    private void refreshRecyclerView(String mess) {
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(SkillsInfoCommentsActivity.this, mess, new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // Stops the swipe spinner before reporting the error.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(SkillsInfoCommentsActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void onComplete(Object result) {
                        try {
                            // Same Object-to-PathSkillsItem round trip through Gson as in the
                            // first load.
                            Response<Object> res = (Response<Object>) result;
                            PathSkillsItem finalItem = new Gson().fromJson(new Gson().toJson(res.body()),
                                    PathSkillsItem.class);
                            txtNameOfChallenge.setVisibility(View.GONE);
                            mAdapter = new SkillsInfoAdapter1(SkillsInfoCommentsActivity.this, finalItem);
                            mRecyclerView.setAdapter(mAdapter);

                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    Intent i = new Intent(SkillsInfoCommentsActivity.this, SkillsInfoCommentsActivity.class);
                                    i.putExtra("info", 2);
                                    i.putExtra("store", isFromStore);
                                    try {
                                        // Same lookup as in the first load: the tapped position
                                        // indexes the adapter's skills list, with an empty model
                                        // as the fallback.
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
                        // Runs after the try block, so the spinner also stops when parsing or
                        // adapter setup fails.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(selectedPlayer.href).execute();
                    }
                });
            }
        });

    }

    @Override
    public void onImageDownloaded(int pos, boolean isItDownloaded, Bitmap b, String avatarID) {
        if (userMain.getAvatarID().equalsIgnoreCase(avatarID)) {
            video.setImageBitmap(b);
        } else video.setImageBitmap(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A mode-2 child opened with code 1000 that returns RESULT_OK triggers a reload of the
        // skill list, showing "Loading".
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshRecyclerView("Loading");
        } else {
            try {
                // Every other result is passed to the comments adapter, which exists only in mode
                // 2.
                mAdapter2.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }
}

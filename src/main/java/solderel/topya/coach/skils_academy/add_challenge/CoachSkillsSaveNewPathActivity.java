/*
 * Shows one skills path as a list in which a coach can open a skill or add one. The path arrives
 * as an intent extra, and its href is fetched in the background. The response is turned into a
 * PathSkillsItem and handed to the adapter. Taps on rows open the challenge screens with request
 * code 100, and an OK result from them reloads the list. Picked gallery or camera media goes to
 * saveAndCompress, which reports back through onVideoDownloaded; an "OK" report reloads this list
 * and the two skills fragments.
 */
package solderel.topya.coach.skils_academy.add_challenge;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.skils_academy.CoachSkillsFragment1;
import solderel.topya.coach.skils_academy.CoachSkillsFragment2;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Implements VideoDoneDownloadingListener so that saveAndCompress, which gets this activity as its
 * listener, can report its outcome to onVideoDownloaded.
 */
public class CoachSkillsSaveNewPathActivity extends AppCompatActivity implements
        VideoDoneDownloadingListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CoachSkillsSaveNewPathAdapter mAdapter;
    public User userMain;
    /**
     * Path given by the caller. Its href is the URL of every fetch and the base of the upload
     * path, and its name sets the title and goes to the adapter.
     */
    PathSkillsItem pathItem;
    private RestApi api;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView numberOfNotifications;
    /**
     * Request codes checked in onActivityResult; both differ from the 100 used for the challenge
     * screens.
     */
    private final static int CAMERA_REQUEST = 1000;
    private final static int GALLERY_REQUEST = 2000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_recycler_view_whit_toolbar);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView)mToolbar.findViewById(R.id.mainTitle);
        userMain = PreferencesManager.getInstance(this).getUser();
        mainTitle.setText(getString(R.string.lbl_skills_academy).toUpperCase());
        numberOfNotifications = (TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // A missing user or missing unreadNotifications throws NullPointerException here, which
        // shows "0" instead.
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoachSkillsSaveNewPathActivity.this.startActivity(new Intent(CoachSkillsSaveNewPathActivity.this, NotificationsActivity.class));
            }
        });
        ImageView backButton = (ImageView)mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout appLogoBar = (RelativeLayout)findViewById(R.id.app_logos_bar);
        appLogoBar.setVisibility(View.VISIBLE);

        // The extra under key "EXTRA_SKILL" holds the whole path; if it has no usable name, the
        // catch below leaves the title empty.
        pathItem = (PathSkillsItem) getIntent().getSerializableExtra("EXTRA_SKILL");
        try {
            mainTitle.setText(pathItem.name);
        } catch (Exception ex) {
            mainTitle.setText("");
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts with only the path name; setData fills it once the fetch completes.
        mAdapter = new CoachSkillsSaveNewPathAdapter(this, pathItem.name);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.d("onclick", "onclick");
                // Row 0 and the last row are not skills, since a skill row maps to skills index
                // position - 1. With 5 rows, row 0 does nothing, row 4 opens the add screen, and
                // rows 1 to 3 open skills 0 to 2.
                if (position == 0 || (position >= mAdapter.getItemCount() - 1)) {
                    if (position == mAdapter.getItemCount() - 1) {
                        Intent i = new Intent(CoachSkillsSaveNewPathActivity.this, CoachSkillsAddSkillsChallengeActivity.class);
                        // Passes the adapter's fetched path, not the pathItem extra, so the add
                        // screen sees the latest skills.
                        i.putExtra("EXTRA_PATH", mAdapter.pathSkillsItem);
                        // Request code 100 makes onActivityResult reload the list on RESULT_OK.
                        startActivityForResult(i, 100);
                    }
                } else {
                    Intent i = new Intent(CoachSkillsSaveNewPathActivity.this, CoachSkillsAddSkillChallengeInfoActivity.class);
                    i.putExtra("EXTRA_SKILL", mAdapter.pathSkillsItem.skills.items.get(position - 1));
                    i.putExtra("EXTRA_PATH", mAdapter.pathSkillsItem);
                    // This is the row position, one higher than the skill's index in the list.
                    i.putExtra("EXTRA_SKILL_POSITION", position);
                    startActivityForResult(i, 100);
                }
            }
        });
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // Same load as refreshRecyclerView, but with an empty message and no swipe
                // indicator to stop.
                BackgroundWorker.run(CoachSkillsSaveNewPathActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsSaveNewPathActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // The body is typed as Object, so it is written back to JSON with Gson
                            // and parsed again as PathSkillsItem. If parsing fails, the error is
                            // only printed and the adapter keeps its old data.
                            myPathSkillsItem = new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsItem.class);
                            mAdapter.setData(myPathSkillsItem);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Runs on the worker thread; execute() makes the Retrofit call
                        // synchronously and returns the Response to onComplete.
                        return api.getNextHref(pathItem.href).execute();
                    }
                });
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                refreshRecyclerView("");
            }
        });
    }

    /**
     * Last fetched path, written by both onComplete handlers before it is handed to the adapter.
     */
    PathSkillsItem myPathSkillsItem;
    /**
     * Reloads the path from pathItem.href; msg is passed straight to BackgroundWorker.run. It is
     * called on swipe, from onResume, after an OK challenge result, and after an "OK" upload
     * report.
     */
    private void refreshRecyclerView(String msg) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachSkillsSaveNewPathActivity.this, msg, new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // Stops the swipe indicator on error as well, so it does not keep
                        // spinning.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsSaveNewPathActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            myPathSkillsItem = new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsItem.class);
                            mAdapter.setData(myPathSkillsItem);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Placed outside the try so the indicator stops even when the response
                        // cannot be parsed.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(pathItem.href).execute();
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Static so the two skills fragments can be reloaded through their getInstance singletons; a
     * null instance is skipped.
     */
    public static void refreshFragments() {
        if (CoachSkillsFragment1.getInstance() != null) {
            CoachSkillsFragment1.getInstance().refreshRecyclerView();
        }
        if (CoachSkillsFragment2.getInstance() != null) {
            CoachSkillsFragment2.getInstance().refreshRecyclerView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both challenge screens use 100; only RESULT_OK reloads, so backing out leaves the list
        // as it is.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                refreshRecyclerView("Loading...");
            }
        } else if (requestCode == GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                // Gallery and camera results go to the same target, pathItem.href +
                // "/OverviewVideo". For example, an href ending in "/paths/7" gives
                // ".../paths/7/OverviewVideo". The outcome comes back through onVideoDownloaded.
                MyGlobalFunctions.saveAndCompress(CoachSkillsSaveNewPathActivity.this, pathItem.href + "/OverviewVideo", this, selectedImageUri);
            }
        } else if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                MyGlobalFunctions.saveAndCompress(CoachSkillsSaveNewPathActivity.this, pathItem.href + "/OverviewVideo", this, selectedImageUri);
            }
        }
    }

    @Override
    public void onVideoDownloaded(String VideoName) {
        // VideoName carries a status: "OK" in any case reloads the list and fragments, "error" in
        // any case shows the generic error text, and any other string is shown as given.
        if (VideoName.equalsIgnoreCase("OK")) {
            refreshRecyclerView("Loading...");
            refreshFragments();
        } else {
            if (VideoName.equalsIgnoreCase("error")) {
                Toast.makeText(this, "" + getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "" + VideoName, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground and re-reads the stored user, so the badge
        // count matches what was last stored.
        refreshRecyclerView("");

        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }
}

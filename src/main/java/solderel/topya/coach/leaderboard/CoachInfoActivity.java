/*
 * Shows one user's info screen: a toolbar with the name from the launching intent, an
 * unread-notification counter, and tabbed pages that appear only after the user record has loaded.
 * onCreate reads the "username", "userid", "EXTRA_KID" and "EXTRA_TEAM" extras, wires the toolbar
 * buttons, then calls loadInfo, which fetches the user by id on a background worker and, on HTTP
 * 200, stores it in currentPlayerDetail before creating the pager adapter. The public fields are
 * shared state for the tab fragments, such as CoachInfoFragmentOne, which read currentKid, team,
 * currentPlayerDetail and playerSkillsModel from this activity. onResume rereads the stored user
 * so the counter is refreshed each time the screen returns to the foreground.
 */
package solderel.topya.coach.leaderboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FeedItem;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.HighLightsSkils;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.PlayerLeaderBoardData;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.views.PagerSlidingTabStrip;

public class CoachInfoActivity extends FragmentActivity {

    private ViewPager pager;
    private CoachInfoTabPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private final Handler handler = new Handler();
    private RestApi api;
    private String username, userId;
    public FeedItem myFeedItem;
    private User userMain = new User();
    private TextView numberOfNotifications;
    public User currentPlayerDetail = new User();
    public PathSkillsModel playerSkillsModel;
    public HighLightsSkils highLightsSkils;
    public PlayerLeaderBoardData currentKid;
    public FreeStyleMyTeamItems team;
    /**
     * Grows with every setHighLightsSkils call and is never cleared in this class, so it holds the
     * items of all models passed in so far.
     */
    public ArrayList<HighLightsSkilsData> allhighLightsSkilsitems = new ArrayList<>();

    public void setMyFeedItems(FeedItem myFeedItem) {
        this.myFeedItem = myFeedItem;
    }

    /**
     * Appends each item of lightsSkils.items rather than replacing the list, so repeated calls
     * accumulate pages; a null model or null items list throws inside the loop, which is caught
     * and printed, leaving the list as it was while highLightsSkils still takes the new value.
     */
    public void setHighLightsSkils(HighLightsSkils lightsSkils) {
        this.highLightsSkils = lightsSkils;
        try{
            for (int i = 0; i < lightsSkils.items.size(); i++) {
                allhighLightsSkilsitems.add(lightsSkils.items.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * On create activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.global_view_pager);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        api = new RestApi(this);

        Intent i = getIntent();
        username = i.getStringExtra("username");
        userId = i.getStringExtra("userid");
        currentKid = (PlayerLeaderBoardData) i.getSerializableExtra("EXTRA_KID");
        team = (FreeStyleMyTeamItems) i.getSerializableExtra("EXTRA_TEAM");
        try {
            // The fallback title is used only if this setText call throws.
            mainTitle.setText(username);
        } catch (Exception e) {
            mainTitle.setText(getString(R.string.lbl_info));
        }
        mainTitle.setAllCaps(true);

        userMain = PreferencesManager.getInstance(this).getUser();
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // Either the stored user or its unreadNotifications may be null; the resulting
        // NullPointerException is caught and "0" is shown instead, while a count of 3 shows "3".
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CoachInfoActivity.this, NotificationsActivity.class));
            }
        });
        final ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        pager = (ViewPager) findViewById(R.id.pager);

        // Converts 4 dp to pixels with the screen density, so at a density of 2.0 the gap between
        // pages is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setTextColor(getResources().getColor(R.color.white));
        loadInfo();
    }

    private void loadInfo() {
        // The dialog stays up until the request reports back; onComplete cancels it on every
        // branch, including a thrown exception, and onError cancels it after showing the message.
        final ProgressDialog progress = new ProgressDialog(CoachInfoActivity.this, R.style.myDialog);
        progress.show();

        // The request is started from the Runnable given to checkInternet; backgroundTask runs the
        // blocking Retrofit call and its Response is handed to onComplete.
        api.checkInternet(new Runnable() {
            public void run() {
                BackgroundWorker.run(CoachInfoActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception exc) {
                        try {
                            exc.printStackTrace();
                            Toast.makeText(CoachInfoActivity.this, exc.getMessage() + "", Toast.LENGTH_LONG).show();
                            progress.cancel();
                        } catch (Exception e) {
                            exc.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        try {
                            Response<User> res = (Response<User>) result;
                            if (res.code() == 200) {
                                currentPlayerDetail = res.body();
                                // The adapter is created only after currentPlayerDetail is set, so
                                // the tab fragments it creates can read the loaded user; on any
                                // other status code no tabs are shown.
                                adapter = new CoachInfoTabPagerAdapter(getSupportFragmentManager());
                                pager.setAdapter(adapter);
                                tabs.setViewPager(pager);
                            } else if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message"))
                                    Toast.makeText(CoachInfoActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(CoachInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CoachInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                            progress.cancel();
                        } catch (Exception e) {
                            progress.cancel();
                            Toast.makeText(CoachInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getUserInfo(userId).execute();
                    }

                });
            }
        });
    }

    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the user from preferences on every resume, applying the same null fallback to
        // "0" as onCreate.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }
}

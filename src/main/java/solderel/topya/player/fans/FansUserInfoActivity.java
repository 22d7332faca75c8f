/*
 * Shows another user's profile, loaded by the "userid" intent extra, and lets the signed-in user
 * follow or unfollow that user. onCreate blanks the header views and fetches the user through
 * RestApi inside BackgroundWorker. Its onComplete stores currentFan and calls loadFanInfo, which
 * picks the follow action, sets up the button and reveals the tabs. It then starts image
 * downloads, whose bitmaps return through onImageDownloaded, and fills in the name, country, club
 * and stats. The follow button posts or deletes to the chosen action's href and then refreshes the
 * fan lists, while the tab strip and pager are held statically so that static methods can show or
 * hide them.
 */
package solderel.topya.player.fans;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.FansOfModel;
import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.views.CircleImageView;
import solderel.topya.views.PagerSlidingTabStrip;

public class FansUserInfoActivity extends FragmentActivity implements ImageDoneDownloadingListener {

    Button addFanBtn;
    CircleImageView imageProfile;
    LinearLayout linearLayout;
    private FansUserInfoTabPagerAdapter adapter;
    /**
     * Used only by drawableCallback below, to schedule and cancel the drawable's runnables on the
     * main thread.
     */
    private final Handler handler = new Handler();
    private Drawable oldBackground = null;
    /**
     * Saved and restored under the "currentColor" key in onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private int currentColor = 0xFF666666;
    /**
     * Null until the user-info request completes with a body; loadFanInfo, the stat fields and
     * onImageDownloaded all read it, and each guards against null by catching the exception.
     */
    public User currentFan;
    ImageView imageCountryFlag;
    /**
     * These are static, so makeTabsVisible and makeTabsInvisable act on the views of the most
     * recently created instance. Before onCreate assigns them, or after that instance is
     * destroyed, those calls do nothing.
     */
    private static ViewPager pager;
    private static PagerSlidingTabStrip tabs;
    public ArrayList<FansOfModel.FansOfMeItemObject> allFansOf;
    public String fromWhere;
    public ArrayList<ChallengeClass> allItemsJoin;
    public ArrayList<ChallengeClass> allItemsJoinEnded;
    public FansOfModel fansOf;
    public FreeStyleJoinModel freeStyleJoinModel;
    public FreeStyleJoinModel freeStyleJoinModelEnded;
    ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions;
    /**
     * After loadFanInfo this holds the last element of the fan actions list; the follow button's
     * click handler reads its name and href to decide which request to send.
     */
    private PlayerFansSearch.PlayerFansSearchData.ActionsClass actionRequest;
    /**
     * True only when the last fan action is named "Unfollow"; it decides between the follow state
     * and the unfollow/remove state in loadFanInfo.
     */
    private boolean iAmFanOfCurrentPlayer;
    private RestApi api;
    private String userId;
    private String username;
    private String role;
    private AlertDialog alertDialog;
    private User userMain;
    private TextView numberOfNotifications;

    /**
     * The lists are created here rather than in onCreate, so the setters below can append items at
     * any time after construction.
     */
    public FansUserInfoActivity() {
        allFansOf = new ArrayList<>();
        allItemsJoin = new ArrayList<>();
        allItemsJoinEnded = new ArrayList<>();
    }

    /**
     * Keeps the model and appends every item to allFansOf without clearing it, so repeated calls
     * add up. A null model or null items list throws on size(); that is caught and logged before
     * anything is added.
     */
    public void setFansItems(FansOfModel myFansItem) {
        fansOf = myFansItem;
        try {
            for (int i = 0; i < fansOf.items.size(); i++) {
                allFansOf.add(fansOf.items.get(i));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same accumulate-and-append pattern as setFansItems, filling allItemsJoin from the model's
     * items.
     */
    public void setFreeStyleJoinItems(FreeStyleJoinModel items) {
        freeStyleJoinModel = items;
        try {
            for (int i = 0; i < freeStyleJoinModel.items.size(); i++) {
                allItemsJoin.add(freeStyleJoinModel.items.get(i));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern again, filling allItemsJoinEnded; the three lists are kept separate.
     */
    public void setFreeStyleJoinEndedItems(FreeStyleJoinModel items) {
        freeStyleJoinModelEnded = items;
        try {
            for (int i = 0; i < freeStyleJoinModelEnded.items.size(); i++) {
                allItemsJoinEnded.add(freeStyleJoinModelEnded.items.get(i));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored user on every resume, so the badge reflects counts changed
        // elsewhere, for example after returning from NotificationsActivity.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            // A count of 3 is shown as "3"; a null user or a null unreadNotifications throws and
            // falls back to "0".
            this.numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException np) {
            this.numberOfNotifications.setText(0 + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fans_user_info);

        Intent intent = getIntent();
        // userid is passed to getUserInfo, and username becomes the toolbar title before the
        // profile loads.
        this.userId = intent.getStringExtra("userid");
        this.username = intent.getStringExtra("username");

        this.api = new RestApi(this);
        this.role = PreferencesManager.getInstance(this).getUserRole();
        // The compared values are "search" (hides the tabs and refreshes the search list after a
        // follow) and "myfans" (labels the unfollow button Remove).
        fromWhere = intent.getStringExtra("EXTRA_MODE");
        linearLayout = (LinearLayout) findViewById(R.id.layout);
        addFanBtn = (Button) findViewById(R.id.button);
        // The button starts in the Follow state with the add-person icon; loadFanInfo later
        // enables it, disables it, or switches it to Unfollow/Remove.
        addFanBtn.setText(R.string.lbl_follow);
        addFanBtn.setPadding(20, 0, 0, 0);
        addFanBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.addperson2), null, null, null);
        // One dialog is built here and reused; each blocked follow attempt sets its title, message
        // and neutral button again before showing it.
        alertDialog = new AlertDialog.Builder(
                FansUserInfoActivity.this).create();
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) toolBar.findViewById(R.id.mainTitle);
        mainTitle.setText(username);
        mainTitle.setAllCaps(true);
        this.numberOfNotifications = (TextView) toolBar.findViewById(R.id.txtNumberOfNotifications);

        this.userMain = PreferencesManager.getInstance(this).getUser();

        try {
            this.numberOfNotifications.setText(this.userMain.unreadNotifications.count + "");
        } catch (NullPointerException ex) {
            this.numberOfNotifications.setText(0 + "");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });

        // Tapping the unread-notification count opens NotificationsActivity.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FansUserInfoActivity.this, NotificationsActivity.class));
            }
        });

        ImageView back = (ImageView) toolBar.findViewById(R.id.backArrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addFanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // actionRequest stays null until loadFanInfo finds a fan action, so taps before
                // the profile loads, or on a profile with no actions, do nothing.
                if (actionRequest != null) {

                    // The "Request" action sends a follow request, and only when the server
                    // supplied a request method for it.
                    if (actionRequest.name.equalsIgnoreCase("Request") && actionRequest.requestMethod != null) {

                        //check if role is player and has sponsor
                        if (role.equalsIgnoreCase("Player") && userMain.playerDetail != null && userMain.playerDetail.isSponsorActive()) {

                            // A player with an active sponsor who has been refused permission to
                            // add fans sees the dialog, and no request is sent.
                            if ((userMain.playerDetail != null) && (!userMain.playerDetail.canAddFans)) {

                                //User doesnt have permission by the sponsor to add other fans
                                alertDialog.setTitle("Error");
                                alertDialog
                                        .setMessage("Your parent has turned off permission for you to Add Fans");

                                alertDialog.setButton(
                                        DialogInterface.BUTTON_NEUTRAL,
                                        "OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                alertDialog.show();
                            } else {

                                // The request runs inside api.checkInternet and BackgroundWorker.
                                // backgroundTask runs the HTTP call and its outcome reaches
                                // onComplete or onError with the "Sending Request.." message.
                                api.checkInternet(new Runnable() {
                                    @Override
                                    public void run() {
                                        BackgroundWorker.run(FansUserInfoActivity.this, "Sending Request..", new BackgroundWorker.TaskHandler() {
                                            @Override
                                            public void onError(Exception e) {
                                                try {
                                                    e.printStackTrace();
                                                    Toast.makeText(FansUserInfoActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                                    Log.d("comp", "err");
                                                } catch (Exception ex) {
                                                }
                                            }

                                            @Override
                                            public void onComplete(Object result) {
                                                try {
                                                    Response res = (Response) result;
                                                    // When opened from search, the search fragment
                                                    // re-runs its search so its rows show the new state.
                                                    // If FansFragment4 has no instance here, the
                                                    // exception is caught and the FansFragment2 refresh
                                                    // below is skipped too.
                                                    if ((fromWhere != null) && (fromWhere.equals("search"))) {

                                                        FansFragment4.getInstance().search();
                                                    }
                                                    if (FansFragment2.getInstance() != null) {

                                                        FansFragment2.getInstance().refreshRecyclerView();

                                                    }
                                                } catch (Exception ex) {
                                                }
                                                // The button is disabled after any completed call,
                                                // whatever the HTTP status, so the same request
                                                // cannot be sent twice from this screen.
                                                addFanBtn.setEnabled(false);
                                            }

                                            @Override
                                            public Object backgroundTask() throws Exception {
                                                // Retrofit's execute() is a blocking call, which is
                                                // why it runs in backgroundTask and not on the UI
                                                // thread.
                                                return api.postRequestMethod(actionRequest.href).execute();
                                            }
                                        });
                                    }
                                });
                            }

                        } else {

                            // Reached for any role other than "Player", or a player without
                            // playerDetail or an active sponsor: the user is sent to
                            // InviteSponsorActivity instead of a follow request being sent.
                            Intent intent = new Intent(FansUserInfoActivity.this, InviteSponsorActivity.class);
                            startActivity(intent);
                        }

                    } else if (actionRequest.name.equalsIgnoreCase("Unfollow") && actionRequest.requestMethod != null) {

                        // The "Unfollow" action follows the same BackgroundWorker path as a
                        // follow, but with no sponsor checks and no search refresh.
                        api.checkInternet(new Runnable() {
                            @Override
                            public void run() {
                                BackgroundWorker.run(FansUserInfoActivity.this, "Sending Request..", new BackgroundWorker.TaskHandler() {
                                    @Override
                                    public void onError(Exception e) {
                                        try {
                                            e.printStackTrace();
                                            Toast.makeText(FansUserInfoActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                            Log.d("comp", "err");
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onComplete(Object result) {
                                        try {
                                            Response res = (Response) result;

                                            if (FansFragment2.getInstance() != null) {

                                                FansFragment2.getInstance().refreshRecyclerView();

                                            }
                                        } catch (Exception ex) {
                                        }
                                        addFanBtn.setEnabled(false);
                                    }

                                    @Override
                                    public Object backgroundTask() throws Exception {
                                        // Unfollowing sends a DELETE to the same action href that
                                        // the server listed.
                                        return api.deleteRequestMethod(actionRequest.href).execute();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        imageProfile = (CircleImageView) findViewById(R.id.profile_image);
        // The header is reset to blanks and zeros first, so a failed or slow load shows empty
        // fields rather than layout defaults.
        imageProfile.setImageBitmap(null);
        imageCountryFlag = (ImageView) findViewById(R.id.country_flag);
        imageCountryFlag.setImageBitmap(null);
        TextView fanName = (TextView) findViewById(R.id.players_name);
        fanName.setText("");
        TextView fansCountry = (TextView) findViewById(R.id.textViewInfoCountry);
        fansCountry.setText("");
        TextView clubName = (TextView) findViewById(R.id.textViewInfoClub);
        clubName.setText("");
        TextView playerGoals = (TextView) findViewById(R.id.player_goals);
        playerGoals.setText("0");
        TextView playerPoints = (TextView) findViewById(R.id.player_points);
        playerPoints.setText("0");
        TextView playerBadges = (TextView) findViewById(R.id.player_badges);
        playerBadges.setText("0");

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FansUserInfoActivity.this, "loading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(FansUserInfoActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();

                            Log.d("comp", "err");
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The cast relies on backgroundTask returning the Response from
                            // getUserInfo. A null body leaves currentFan null, and each later
                            // block then catches its exception and keeps the placeholder.
                            Response<User> res = (Response<User>) result;
                            currentFan = res.body();
                            loadFanInfo();
                        } catch (Exception ex) {
                            return;
                        }

                        try {//profile image
                            // The avatar ID passed here comes back as imagePath in
                            // onImageDownloaded, which is how the avatar bitmap is told apart from
                            // the flag bitmap.
                            GetXMLTask task = new GetXMLTask(FansUserInfoActivity.this, FansUserInfoActivity.this, currentFan.getAvatarID(), 100, true);
                            task.execute(new String[]{currentFan.avatarURL});
                        } catch (Exception e) {
                        }

                        // The flag download is separate from the avatar download, so a user
                        // without a country still gets an avatar.
                        try {
                            //flag image
                            GetXMLTask task1 = new GetXMLTask(FansUserInfoActivity.this, FansUserInfoActivity.this, currentFan.country.flagName(), 100, true);
                            task1.execute(new String[]{currentFan.country.flagUrl});
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                return;
                            }
                        }

                        // Name, country code and club each fall back to "" on their own, so one
                        // missing field does not blank the others.
                        try {
                            try {
                                fanName.setText(currentFan.username);
                            } catch (Exception e) {
                                fanName.setText("");
                            }

                            try {
                                fansCountry.setText(currentFan.country.code);
                            } catch (Exception e) {
                                fansCountry.setText("");
                            }

                            try {
                                clubName.setText(currentFan.primaryOrganization.name);
                            } catch (Exception e) {
                                clubName.setText("");
                            }
                        } catch (Exception ex) {
                            return;
                        }

                        try {
                            // Badges come from the all-time stats; any missing link in that chain
                            // shows "0".
                            playerBadges.setText(currentFan.playerDetail.statsByPeriod.stats.allTime.badges.count + "");
                        } catch (Exception e) {
                            try {
                                playerBadges.setText("0");
                            } catch (Exception ex) {
                                return;
                            }
                        }

                        try {
                            try {
                                // The goals view shows all-time skill points plus all-population
                                // challenge points, for example 120 and 30 give "150". If either
                                // is missing, it shows "0".
                                playerGoals.setText((currentFan.playerDetail.statsByPeriod.stats.allTime.skills.points + currentFan.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.points) + "");
                            } catch (Exception e) {
                                playerGoals.setText("0");
                            }

                            try {
                                // The points view shows the all-time count of international
                                // challenges.
                                playerPoints.setText(currentFan.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.international.count + "");
                            } catch (Exception e) {
                                playerPoints.setText("0");
                            }
                        } catch (Exception ex) {
                            return;
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Fetches the profile for the userid extra; an IOException from execute()
                        // is routed to onError by BackgroundWorker.
                        return api.getUserInfo(userId).execute();
                    }
                });
            }
        });


        // These assignments overwrite the static fields, so the static show/hide methods now act
        // on this instance's views.
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        // Converts 4 dp to pixels for the gap between pages; at a density of 2.0 that gives 8 px
        // after the int cast.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setTextColor(getResources().getColor(R.color.black));

        // Opened from search, the profile header layout and the follow button are forced visible
        // while the tabs stay hidden.
        if (fromWhere != null && fromWhere.equals("search")) {

            pager.setVisibility(View.INVISIBLE);
            tabs.setVisibility(View.INVISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            addFanBtn.setVisibility(View.VISIBLE);
        }
        // The tabs start hidden in every mode; only the "Unfollow" branch of loadFanInfo attaches
        // the adapter and shows them.
        makeTabsInvisable();
    }

    /**
     * The loop overwrites actionRequest and the fan flag on each pass, so the last action decides.
     * For example, [Request, Unfollow] gives Unfollow and true. If playerDetail or fans is null,
     * the exception is swallowed and the earlier values remain, which are null and false on first
     * load.
     */
    private void loadFanInfo() {

        try {
            ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions = currentFan.playerDetail.fans.actions;

            if (actions == null) {
                iAmFanOfCurrentPlayer = false;
            } else {
                for (int i = 0; i < actions.size(); i++) {
                    actionRequest = actions.get(i);
                    if (actionRequest.name.equalsIgnoreCase("Unfollow")) {
                        iAmFanOfCurrentPlayer = true;
                    } else {
                        iAmFanOfCurrentPlayer = false;
                    }
                }
            }

        } catch (Exception ex) {
        }

        // When not a fan, the button is enabled only if the remaining action is a Request with an
        // href; otherwise it stays disabled.
        if (!iAmFanOfCurrentPlayer) {//check userfan.action==>unfollow,request
            if (actionRequest != null && actionRequest.name.equalsIgnoreCase("Request") && (actionRequest.href != null)) {//request to follow

                addFanBtn.setEnabled(true);
            } else {

                addFanBtn.setEnabled(false);
            }
        } else {

            //for fans page where u click to remove fan
            if ((fromWhere != null) && (fromWhere.equalsIgnoreCase("myfans"))) {

                addFanBtn.setText(R.string.lbl_remove);
            } else {
                addFanBtn.setText(R.string.lbl_unfollow);
            }
            // Removes the add-person icon set in onCreate, because this state is no longer a
            // follow action.
            addFanBtn.setCompoundDrawables(null, null, null, null);
            addFanBtn.setEnabled(true);

            // A new adapter is created and attached each time this branch runs; the fan tabs are
            // only shown to users who already follow this profile.
            adapter = new FansUserInfoTabPagerAdapter(
                    getSupportFragmentManager());

            pager.setAdapter(adapter);

            tabs.setViewPager(pager);
            makeTabsVisible();
        }
    }


    /**
     * Static so it can be called without an instance; it is a no-op until onCreate has assigned
     * both views.
     */
    public static void makeTabsInvisable() {

        if (tabs == null || pager == null) {
            return;
        }
        tabs.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the views held in the static fields, meaning those of the instance that most recently
     * ran onCreate.
     */
    public static void makeTabsVisible() {

        if (tabs == null || pager == null) {
            return;
        }
        tabs.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Clears the static views only if they belong to this activity. If a newer instance has
        // since run onCreate, its views are kept, so its show/hide calls keep working.
        if (pager != null && pager.getContext() == this) {
            pager = null;
            tabs = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only currentColor is persisted; the profile itself is fetched again by onCreate after
        // recreation.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentColor = savedInstanceState.getInt("currentColor");
    }

    /**
     * Create a Drawable Callback so you can animate your
     * Action Bar any way you like
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            // Each time the drawable redraws, it is set again as the action bar background, which
            // is how animated drawables show in the bar.
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // Passes scheduled animation frames to the activity handler at the requested uptime;
            // unscheduleDrawable cancels them by runnable.
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    /**
     * Routes each downloaded bitmap by path: a path equal to the avatar ID goes to the profile
     * image, and any other path goes to the flag view. If currentFan is null, the exception is
     * logged and no view changes.
     */
    @Override
    public void onImageDownloaded(int requestCode, boolean success, Bitmap result, String imagePath) {

        try {
            if (currentFan.getAvatarID().equalsIgnoreCase(imagePath)) {

                imageProfile.setImageBitmap(result);
            } else {

                imageCountryFlag.setImageBitmap(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

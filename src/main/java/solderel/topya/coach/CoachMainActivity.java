/*
 * Hosts the coach home screen: a toolbar with the signed-in user's name, country, avatar, flag and
 * stat counts, a navigation drawer, and a content fragment chosen by the stored user role. The
 * user object comes from PreferencesManager and is read again in onResume, so changes other
 * screens make to the stored user show up when this screen returns to the front. Drawer items and
 * the toolbar's tap targets all go through onNavigationDrawerItemSelected, which starts other
 * screens or logs out. Avatar and flag bitmaps arrive asynchronously through onImageDownloaded,
 * and returning from the notifications screen starts a server refresh of the user through
 * getUserDetail.
 */
package solderel.topya.coach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit2.Response;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.admin.AdminMainHomeFragment;
import solderel.topya.api.RestApi;
import solderel.topya.coach.my_teams.CoachMyTeamsActivity;
import solderel.topya.coach.profile.CoachProfileSettingsTabActivity;
import solderel.topya.coach.skils_academy.CoachSkillsActivity;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.navigationdrawer.NavigationDrawerCallbacks;
import solderel.topya.player.activityfeed.ActivityFeedActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class CoachMainActivity extends AppCompatActivity implements
        NavigationDrawerCallbacks, ImageDoneDownloadingListener {

    private Toolbar mToolbar;
    /**
     * Found in onCreate and used later to refresh its list, show the avatar and close on back;
     * every later use assumes onCreate found it.
     */
    private CoachNavigationDrawerFragment mNavigationDrawerFragment;
    private Intent i;

    private RestApi api;
    /**
     * Public so the home fragment can read the coach's team count by casting its host activity;
     * replaced on each resume and after a successful user refresh.
     */
    public solderel.topya.Model.User userMain;
    TextView numberOfNotifications;
    CircleImageView circleImageProfile;
    ImageView imageCountryFlag;
    MyGlobalFunctions myGlobalFunctions;
    TextView txtUserCountry;
    TextView txtUserName;

    private int maxImageHeigh = 100;
    TextView txtUserGoalsCount;
    TextView txtUserCupsCount;
    TextView txtUserBadgesCount;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_activity_main);
        // Loaded before any view is filled, because every toolbar field below reads from it; if
        // nothing is stored, the guarded blocks fall back to blank or zero.
        userMain = PreferencesManager.getInstance(this).getUser();
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);


        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 is the value onActivityResult checks to refresh the user and
                // unread count after the notifications screen closes.
                startActivityForResult(new Intent(CoachMainActivity.this,
                        NotificationsActivity.class), 1000);
            }
        });

        api = new RestApi(this);


        circleImageProfile = (CircleImageView) mToolbar.findViewById(R.id.circle_image_profile);
        circleImageProfile.setImageBitmap(null);
        txtUserCountry = (TextView) mToolbar.findViewById(R.id.txtUserCountry);
        txtUserName = (TextView) mToolbar.findViewById(R.id.txtUserFirstAndLastName);
        imageCountryFlag = (ImageView) mToolbar.findViewById(R.id.imageCountryFlag);

        txtUserGoalsCount = (TextView) mToolbar.findViewById(R.id.count_goals);
        txtUserCupsCount = (TextView) mToolbar.findViewById(R.id.count_cups);
        txtUserBadgesCount = (TextView) mToolbar.findViewById(R.id.count_badges);
        imageCountryFlag.setImageBitmap(null);


        LinearLayout linearLayoutForUserInfo = (LinearLayout) mToolbar.findViewById(R.id.linearViewForUserInfo);
        linearLayoutForUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the user info block runs drawer item 4, the profile settings.
                onNavigationDrawerItemSelected(4);
            }
        });
        // Each stat has its own try so that a missing link in the user graph, such as a null
        // playerDetail, blanks only that one field: the country code falls back to empty text and
        // the three counts to "0".
        try {
            txtUserCountry.setText("" + userMain.country.code);
        } catch (Exception e1) {
            txtUserCountry.setText("");
        }
        try {
            txtUserGoalsCount.setText("" + userMain.playerDetail.worldChallengeStats.count);
        } catch (Exception e1) {
            txtUserGoalsCount.setText("0");
        }
        try {
            txtUserCupsCount.setText("" + userMain.playerDetail.challengeStats.count);
        } catch (Exception e1) {
            txtUserCupsCount.setText("0");
        }
        try {
            txtUserBadgesCount.setText("" + userMain.playerDetail.badges.count);
        } catch (Exception e1) {
            txtUserBadgesCount.setText("0");
        }


        ((LinearLayout) mToolbar.findViewById(R.id.badgesContainer)).setVisibility(View.GONE);
        // The drawer lives in the platform fragment manager, while the content fragment below uses
        // the support manager; setup takes the toolbar so the drawer can attach to it.
        mNavigationDrawerFragment = (CoachNavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);


        // Avatar and flag are fetched by two separate tasks, each with this activity as listener,
        // so both results come back through onImageDownloaded; if a task fails to start, for
        // instance because the user or country is null, the image stays cleared.
        GetXMLTask task = new GetXMLTask(this, this, "UserProfileImage");
        try {
            task.execute(userMain.avatarURL);
        } catch (Exception e) {

        }
        GetXMLTask task2 = new GetXMLTask(this, this, "UserFlag");
        try {
            task2.execute(userMain.country.flagUrl);
        } catch (Exception e2) {
            e2.printStackTrace();
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        // A club admin's home is the admin dashboard; a coach's is the coach home.
        fragmentManager.beginTransaction()
                .replace(R.id.container, PreferencesManager.getInstance(this).getUserRole().equalsIgnoreCase("ClubAdmin")
                        ? AdminMainHomeFragment.newInstance(0) : CoachMainHomeFragment.newInstance(0))
                .commit();

        circleImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the user info block: drawer item 4, the profile settings.
                onNavigationDrawerItemSelected(4);
            }
        });


        // When the launching intent carries a non-empty CODE_FROM_BRANCH_IO extra, the code is
        // passed on to the profile settings screen, which opens on top of this one; a null or
        // empty value starts nothing.
        String codeFromBranchIO = getIntent().getStringExtra("CODE_FROM_BRANCH_IO");
        if (codeFromBranchIO != null && !codeFromBranchIO.equalsIgnoreCase("")) {
            startActivity(new Intent(this, CoachProfileSettingsTabActivity.class)
                    .putExtra("CODE_FROM_BRANCH_IO", codeFromBranchIO));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so onResume first shows the count from the stored
        // user, and this refresh overwrites it once the server responds; if the refresh fails to
        // start, the error is ignored.
        if (requestCode == 1000) {
            try {
                getUserDetail();
            } catch (Exception e) {

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();

        // refreshAdapter shares the try with the counter, so a null user or a null
        // unreadNotifications shows "0" and also skips the drawer refresh.
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
            mNavigationDrawerFragment.refreshAdapter();
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }


        try {
            txtUserName.setText(userMain.username);
        } catch (Exception e) {
            txtUserName.setText(R.string.lbl_no_info);
        }

        // A single space stays as the name when the URL is missing. Example: an avatarURL of
        // "a/b/pic.png" splits on "/" into three parts and the last one, "pic.png", becomes the
        // name; a null URL throws on split, which is logged, and the space remains.
        String profileName = " ";
        try {
            String[] imgNames = userMain.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Unlike the onCreate download, this one is built with that file name and runs again on
        // every resume.
        GetXMLTask task = new GetXMLTask(this, this, profileName, 100, true);
        try {
            task.execute(userMain.avatarURL);
        } catch (Exception e) {

        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        android.support.v4.app.FragmentManager selectedFragment = getSupportFragmentManager();


        switch (position) {
            case 0:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, CoachMyTeamsActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, ActivityFeedActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, CoachSkillsActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, CoachProfileSettingsTabActivity.class));
                break;
            case 5:

                // With exactly one role, or none, the user is logged out; any exception here, such
                // as a null stored user or role list, is swallowed and the tap does nothing.
                try {
                    // users with more than one role go back to role selection instead of logging out
                    if (PreferencesManager.getInstance(this).getUser().roles.size() > 1) {
                        startActivity(new Intent(this, SplashScreen.class));
                        finish();
                    } else {
                        logOutSuccess();
                    }
                } catch (Exception e) {

                }


                break;
            case 6:
                logOutSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (mNavigationDrawerFragment.isDrawerOpen()) {

            mNavigationDrawerFragment.closeDrawer();
        } else
            super.onBackPressed();
    }

    /**
     * Tells the server about the logout on a background worker showing "Loging out..", then clears
     * the stored token and user and opens sign-in. onError and onComplete do the same local
     * cleanup, so the user is signed out on this device even when the server call fails.
     */
    public void logOutSuccess() {
        api = new RestApi(this);

        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(CoachMainActivity.this, "Loging out..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                        startActivity(new Intent(CoachMainActivity.this, SignInActivity.class));
                        PreferencesManager.getInstance(CoachMainActivity.this).removeToken();
                        PreferencesManager.getInstance(CoachMainActivity.this).removeUser();
                        finish();


                    }

                    @Override
                    public void onComplete(Object response) {
                        try {
                            startActivity(new Intent(CoachMainActivity.this, SignInActivity.class));
                            PreferencesManager.getInstance(CoachMainActivity.this).removeToken();
                            PreferencesManager.getInstance(CoachMainActivity.this).removeUser();

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {


                        // execute runs the Retrofit call synchronously, which is why it sits in
                        // the background task; onComplete above ignores the response.
                        return api.logOutSuccess().execute();
                    }
                });

            }
        });
    }

    /**
     * An image whose ID matches the user's avatar ID goes to both the toolbar circle and the
     * drawer's profile image; any other ID, a null one included, is shown as the flag. A null user
     * or avatar ID throws, which is logged, and both images stay as they were.
     */
    @Override
    public void onImageDownloaded(int position, boolean isItDownloaded,
                                  Bitmap downloadedImage, String imageID) {


        try {
            if (userMain.getAvatarID().equalsIgnoreCase(imageID)) {

                circleImageProfile.setImageBitmap(downloadedImage);
                mNavigationDrawerFragment.imageUserProfile.setImageBitmap(downloadedImage);

            } else {
                imageCountryFlag.setImageBitmap(downloadedImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user from the server, stores it, then reads it back through PreferencesManager,
     * so userMain changes only when the stored copy exists; the unread counter and drawer list are
     * then redrawn. On error only a stack trace is printed and the screen keeps its current
     * values.
     */
    public void getUserDetail() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {


                BackgroundWorker.run(CoachMainActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete(Object response) {

                        retrofit2.Response<solderel.topya.Model.User> res =
                                (retrofit2.Response<solderel.topya.Model.User>) response;
                        // The body is stored as received, before being read back below.
                        PreferencesManager.getInstance(CoachMainActivity.this).addUser(res.body());
                        solderel.topya.Model.User u = PreferencesManager.getInstance(CoachMainActivity.this).getUser();
                        // A null read-back keeps the previous userMain instead of clearing it.
                        if (u != null)
                            userMain = u;
                        try {
                            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
                        } catch (NullPointerException e) {
                            numberOfNotifications.setText("0");
                        }
                        mNavigationDrawerFragment.refreshAdapter();

                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        return api.getUserDetail().execute();
                    }
                });

            }
        });

    }


}

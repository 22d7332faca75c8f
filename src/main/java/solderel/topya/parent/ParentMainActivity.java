/*
 * Runs the parent home screen. On creation it loads the stored user from PreferencesManager, fills
 * the toolbar header with name, country code and stat counts, wires the drawer fragment, and
 * places ParentMainHomeFragment in the container. Profile and flag bitmaps come back through
 * onImageDownloaded, because every GetXMLTask here is given this activity as its listener. Drawer
 * rows, toolbar taps and the notifications badge all lead into onNavigationDrawerItemSelected or
 * into activities started from here. userMain is the shared state: onResume and getUserDetail
 * replace it from preferences, and the home fragment reads it through a cast to this class.
 */
package solderel.topya.parent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import retrofit2.Response;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.navigationdrawer.NavigationDrawerCallbacks;
import solderel.topya.parent.my_kids.ParentMyKidsActivity;
import solderel.topya.parent.profile.ParentProfileSettingsTabActivity;
import solderel.topya.parent.store.ParentStoreActivity;
import solderel.topya.player.activityfeed.ActivityFeedActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

/**
 * Acts as both drawer callback and image listener, so the drawer fragment and each GetXMLTask
 * started here report back to this one instance.
 */
public class ParentMainActivity extends AppCompatActivity implements NavigationDrawerCallbacks, ImageDoneDownloadingListener {

    /**
     * Created in onCreate and again in logOutSuccess. getUserDetail uses whichever instance is
     * current, so it relies on onCreate having run first.
     */
    private RestApi api;

    private Toolbar mToolbar;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private ParentNavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Public so ParentMainHomeFragment can read sponsorDetail through a cast. It may be null when
     * no user is stored, which is why most reads below sit in try blocks with fallback text.
     */
    public User userMain;

    TextView txtUserName;
    TextView txtUserGoalsCount;
    TextView txtUserCupsCount;
    TextView txtUserBadgesCount;
    TextView numberOfNotifications;
    CircleImageView circleImageProfile;
    MyGlobalFunctions myGlobalFunctions;
    /**
     * Passed as the height argument to the avatar download in onResume. The onCreate download uses
     * the constructor without it.
     */
    private int maxImageHeigh = 100;
    ImageView imageCountryFlag;
    TextView txtUserCountry;
    /**
     * Holds the intent most recently started for drawer positions 0 and 4. The other positions
     * start their intents inline.
     */
    private Intent i;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parent_activity_main);
        // Read before any view is filled, since every header field below comes from this object.
        userMain  = PreferencesManager.getInstance(this).getUser();

//----------------------Sets the toolbar------------------------------
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);


        // Tapping the unread count opens notifications with request code 1000. onActivityResult
        // matches that code to refetch the user and refresh the count.
        numberOfNotifications=(TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentMainActivity.this.startActivityForResult(new Intent(ParentMainActivity.this, NotificationsActivity.class), 1000);
            }
        });
        api = new RestApi(this);

        circleImageProfile = (CircleImageView) mToolbar.findViewById(R.id.circle_image_profile);
        // Cleared so that no stale bitmap shows until onImageDownloaded delivers the avatar. The
        // flag view is cleared below for the same reason.
        circleImageProfile.setImageBitmap(null);
        txtUserCountry = (TextView) mToolbar.findViewById(R.id.txtUserCountry);
        txtUserName = (TextView) mToolbar.findViewById(R.id.txtUserFirstAndLastName);
        imageCountryFlag = (ImageView) mToolbar.findViewById(R.id.imageCountryFlag);
        txtUserGoalsCount = (TextView) mToolbar.findViewById(R.id.count_goals);
        txtUserCupsCount = (TextView) mToolbar.findViewById(R.id.count_cups);
        txtUserBadgesCount = (TextView) mToolbar.findViewById(R.id.count_badges);

        imageCountryFlag.setImageBitmap(null);

        // Each header field has its own try block. A missing part of the user, such as no
        // playerDetail, only drops that one field to an empty string or "0" instead of aborting
        // onCreate.
        try {
            txtUserName.setText(userMain.username);
        }catch (Exception e){
            txtUserName.setText("");
        }

        final LinearLayout linearLayoutForUserInfo = (LinearLayout) mToolbar.findViewById(R.id.linearViewForUserInfo);
        linearLayoutForUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 4 is the profile settings case, so the user info block and the avatar
                // both act as shortcuts to the same screen.
                onNavigationDrawerItemSelected(4);
            }
        });

        try {
            txtUserCountry.setText("" + userMain.country.code);
        }catch (Exception e){
            txtUserCountry.setText("");
        }
        try {
            txtUserGoalsCount.setText("" + userMain.playerDetail.worldChallengeStats.count);
        }catch (Exception e){
            txtUserGoalsCount.setText("0");
        }
        try {
            txtUserCupsCount.setText("" + userMain.playerDetail.challengeStats.count);
        }catch (Exception e){
            txtUserCupsCount.setText("0");
        }
        try {
            txtUserBadgesCount.setText("" + userMain.playerDetail.badges.count);
        }catch (Exception e){
            txtUserBadgesCount.setText("0");
        }
        final LinearLayout badgesContainer = (LinearLayout) mToolbar.findViewById(R.id.badgesContainer);
        // Badges stay hidden for the parent role even though their count is filled above.
        badgesContainer.setVisibility(View.GONE);
//----------------------Sets the side menu----------------------------
        mNavigationDrawerFragment = (ParentNavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);

        // The drawer fragment comes from the layout, so setup must run after setContentView and
        // setSupportActionBar.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        //----------------------------------------- takes image of user profile--------------------------------------------------------------------------


        GetXMLTask task = new GetXMLTask(this, this, "UserProfileImage");
        try {
            task.execute(userMain.avatarURL);
        }catch (Exception e){

        }
//--------------------------------------flag------------------------------------------------------------------------------------------------------


        GetXMLTask task2 = new GetXMLTask(this, this, "UserFlag");
        try {

            // The cached flag file is named by flagName. It is placed in external app storage when
            // media is mounted and that directory exists, and otherwise in internal files. A
            // cached file is decoded directly; only a missing file triggers the download of
            // flagUrl.
            String countryName = userMain.country.flagName();

            File cacheFileProfileImage;
            cacheFileProfileImage = new File(getExternalFilesDir(null), countryName);
            String state =  Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                if(getExternalFilesDir(null) == null)cacheFileProfileImage = new File(getFilesDir(), countryName);
            } else {
                // Load another directory, probably local memory
                cacheFileProfileImage = new File(getFilesDir(), countryName);
            }

            if (cacheFileProfileImage.exists()) {
                Bitmap bitmap  = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath());
                imageCountryFlag.setImageBitmap(bitmap);
            }else {
                task2.execute(userMain.country.flagUrl);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The home content always starts with section 0.
        fragmentManager.beginTransaction().replace(R.id.container, ParentMainHomeFragment.newInstance(0)).commit();


//-----------------------------------On click of the profile image in the toolbar---------------------
        circleImageProfile .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawerItemSelected(4);
            }
        });

    }
    @Override
    protected void onResume() {

        super.onResume();

        // Reloaded on every resume so that changes saved by other screens, such as profile or
        // notifications, show here.
        userMain = PreferencesManager.getInstance(this).getUser();

        try {
            // refreshAdapter sits inside the same try block, so it is skipped when the unread
            // count chain throws NullPointerException.
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
            mNavigationDrawerFragment.refreshAdapter();

        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

        try {
            txtUserName.setText(userMain.username);
        }catch (Exception e){
            txtUserName.setText(R.string.lbl_no_info);
        }

        String imageName;
        try {
            // The download is named after the last URL path segment: a URL ending in /img/face.png
            // gives face.png. A missing URL falls back to a single space.
            String[] parts = userMain.avatarURL.split("/");
            imageName = parts[parts.length - 1];

        } catch (Exception e) {
            imageName = " ";
            Log.e("Exception ", e.toString());
        }
        // onImageDownloaded compares the name it receives with the avatar ID to tell this result
        // apart from the flag.
        GetXMLTask task = new GetXMLTask(this, this, imageName, maxImageHeigh, true);
        try {
            task.execute(userMain.avatarURL);
        }catch (Exception e){

        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {
            case 0://side menu-> notifications
                i = new Intent(ParentMainActivity.this, NotificationsActivity.class);
                startActivity(i);
                break;
            case 1://side menu->My Kids
                startActivity(new Intent(ParentMainActivity.this, ParentMyKidsActivity.class));
                break;
            case 2://Activity feed
                startActivity(new Intent(ParentMainActivity.this, ActivityFeedActivity.class));
                break;
            case 3://store
                startActivity(new Intent(ParentMainActivity.this, ParentStoreActivity.class));
                break;
            case 4://profile settings
                i = new Intent(ParentMainActivity.this, ParentProfileSettingsTabActivity.class);
                startActivity(i);
                break;
            case 5://How to play
                MyGlobalFunctions.playVimeoVideo(ParentMainActivity.this, "147336763");
                break;
            case 6: //switch context
                try {
                    // Switching context is offered only to users with more than one role:
                    // SplashScreen is restarted and this activity finishes. A single-role user is
                    // logged out instead. A null user or role list throws, and the exception is
                    // swallowed, leaving the screen unchanged.
                    if (PreferencesManager.getInstance(this).getUser().roles.size() > 1) {
                        startActivity(new Intent(this, SplashScreen.class));
                        finish();
                    } else {
                        // do not allow to change role / user has only one role
                       logOutSuccess();
                    }
                }catch (Exception e){

                }
                break;
            case 7://log out
                logOutSuccess();
                break;
            default:
                break;
        }
    }

    //----------------------If the side menu is open close it and return------------
    @Override
    public void onBackPressed() {

        // Back first closes an open drawer, and only leaves the activity when the drawer is
        // already closed.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }

         else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the logout call inside BackgroundWorker. onComplete and onError do the same local
     * sign-out, so the user reaches SignInActivity with token and user removed whether or not the
     * server call succeeds.
     */
    public void logOutSuccess() {
        api = new RestApi(this);

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ParentMainActivity.this,"Log out..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                        }catch (Exception e1){
                            e.printStackTrace();
                        }

                        // SignInActivity is started before preferences are cleared and this
                        // activity finishes.
                        ParentMainActivity.this.startActivity(new Intent(ParentMainActivity.this, SignInActivity.class));
                        PreferencesManager.getInstance(ParentMainActivity.this).removeToken();
                        PreferencesManager.getInstance(ParentMainActivity.this).removeUser();
                        ParentMainActivity.this.finish();


                    }

                    @Override
                    public void onComplete(Object response) {

                        try {
                            //user has logged out ok
                            //Goto the sign in screen
                            ParentMainActivity.this.startActivity(new Intent(ParentMainActivity.this, SignInActivity.class));
                            //remove token and user
                            PreferencesManager.getInstance(ParentMainActivity.this).removeToken();
                            PreferencesManager.getInstance(ParentMainActivity.this).removeUser();
                            ParentMainActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.logOutSuccess().execute();
                    }
                });

            }

        });
    }

    @Override
    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
        try {
            // Any image whose name does not match the avatar ID, ignoring case, is treated as the
            // country flag. A match also updates the drawer's profile image.
            if (userMain.getAvatarID().equalsIgnoreCase(imgName )  ) {

                circleImageProfile.setImageBitmap(bitmap);

                mNavigationDrawerFragment.imageUserProfile.setImageBitmap(bitmap);

            } else {  //country flag
                imageCountryFlag.setImageBitmap(bitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code used by the notifications badge tap.
        if(requestCode==1000){
            try{
                getUserDetail();
            }catch (Exception e){

            }
        }
    }



    /**
     * Fetches the user from the server, saves it with addUser and reads it back. userMain is
     * replaced only when that read returns non-null; then the unread count and the drawer list are
     * refreshed.
     */
    public void getUserDetail() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ParentMainActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete(final Object response) {
                        Response<User> res = (Response) response;

                        PreferencesManager.getInstance(ParentMainActivity.this).addUser(res.body());
                        User u  = PreferencesManager.getInstance(ParentMainActivity.this).getUser();
                        if(u!=null){
                            userMain =u;
                        }
                        try {
                            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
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

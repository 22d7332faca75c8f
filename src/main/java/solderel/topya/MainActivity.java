/*
 * Hosts the signed-in home screen. It has a toolbar with the stored user's name, country, flag,
 * avatar and stat counts, a navigation drawer, and a fragment container that starts on the skills
 * home. onCreate wires the views and click handlers once. onResume rereads the user from
 * PreferencesManager each time the screen returns, fills the toolbar and starts image downloads
 * whose results come back through onImageDownloaded. Drawer and toolbar clicks route through
 * onNavigationDrawerItemSelected to other activities or to logOutSuccess. Fragments in the
 * container can read the three skill lists this activity collects through its set methods.
 */
package solderel.topya;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.User;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.navigationdrawer.NavigationDrawerCallbacks;
import solderel.topya.navigationdrawer.NavigationDrawerFragment;
import solderel.topya.player.fans.FansActivity;
import solderel.topya.player.freestyle.FreeStyleActivity;
import solderel.topya.player.highlights.HighlightsActivity;
import solderel.topya.player.leaderboard.LeaderBoardActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.player.profile.ProfileSettingsActivity;
import solderel.topya.player.vote.VoteActivity;
import solderel.topya.signin.SignInActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class MainActivity
        extends AppCompatActivity
        implements  NavigationDrawerCallbacks, ImageDoneDownloadingListener {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;


    private Drawable oldBackground = null;

    public static boolean shouldRefresh = false;
    /**
     * Public static flag; this class only clears it, in onCreate.
     */
    public static boolean isTheMainUserChanged = true;
    Context mainContext;
    private RestApi api;

    private Toolbar mToolbar;

    private TextView numberOfNotifications;

    /**
     * Shared by every launcher in this class; each one overwrites it before calling startActivity.
     */
    private Intent i;

    CircleImageView circleImageProfile;
    TextView txtUserCountry, txtUserName;
    TextView txtUserGoalsCount, txtUserCupsCount, txtUserBadgesCount;
    ImageView imageCountryFlag;
    MyGlobalFunctions myGlobalFunctions;

    private LinearLayout badgesContainer;

    private User userMain;

    private ImageDoneDownloadingListener mPrivateImageProfileListener;

    /**
     * Lists filled by the three set methods below; items are only appended, and nothing in this
     * class clears them.
     */
    public ArrayList<PathSkillsItem> allhighLightsChallengesitems = new ArrayList<>();
    public ArrayList<PathSkillsItem> allCompleteditems = new ArrayList<>();
    public ArrayList<PathSkillsItem> allFeatureditems = new ArrayList<>();

    /**
     * The model most recently passed to each matching set method, kept alongside the item lists.
     */
    public PathSkillsModel skillsModelYourSkills;
    public PathSkillsModel skillsModelCompleted;
    public PathSkillsModel skillsModelFeatured;

    /**
     * Stores the model, then appends each of its items in order, so two calls with 3 and 2 items
     * leave 5 entries. A null model or null items list throws inside the try and is printed,
     * leaving the list unchanged, but the model field has already been assigned.
     */
    public void setHighLightsChallenges(PathSkillsModel highLightsChallenges) {
        this.skillsModelYourSkills = highLightsChallenges;
        try {
            for (int i = 0; i < highLightsChallenges.items.size(); i++) {
                this.allhighLightsChallengesitems.add(highLightsChallenges.items.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setHighLightsChallenges, feeding skillsModelCompleted and allCompleteditems.
     */
    public void setCompletedItems(PathSkillsModel highLightsChallenges) {
        this.skillsModelCompleted = highLightsChallenges;
        try {
            for (int i = 0; i < highLightsChallenges.items.size(); i++) {
                this.allCompleteditems.add(highLightsChallenges.items.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again, feeding skillsModelFeatured and allFeatureditems.
     */
    public void setFeaturedItems(PathSkillsModel highLightsChallenges) {
        this.skillsModelFeatured = highLightsChallenges;
        try {
            for (int i = 0; i < highLightsChallenges.items.size(); i++) {
                this.allFeatureditems.add(highLightsChallenges.items.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by onBackPressed; when true, Back swaps the container to MainHomeFragment instead of
     * leaving the activity.
     */
    boolean detailsFragmentIsAtTheMoment = false;

    private int maxImageHeigh = 100;
    /**
     * Builds the screen once: finds the toolbar children, sets click handlers, attaches the drawer
     * and shows SkillsMainHomeFragment section 0. User data is bound later in onResume, so the
     * avatar and flag start blank.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainContext = this;
        // Marks the stored user as current for this new activity instance.
        isTheMainUserChanged = false;
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        numberOfNotifications = (TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);

        numberOfNotifications.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NotificationsActivity.class));
            }
        });

        api = new RestApi(this);


        circleImageProfile = (CircleImageView)mToolbar.findViewById(R.id.circle_image_profile);
        // Cleared so that no image shows until the download started in onResume reports back.
        circleImageProfile.setImageBitmap(null);

        txtUserCountry = (TextView)mToolbar.findViewById(R.id.txtUserCountry);
        txtUserName = (TextView)mToolbar.findViewById(R.id.txtUserFirstAndLastName);
        imageCountryFlag = (ImageView)mToolbar.findViewById(R.id.imageCountryFlag);

        txtUserGoalsCount = (TextView)mToolbar.findViewById(R.id.count_goals);
        txtUserCupsCount = (TextView)mToolbar.findViewById(R.id.count_cups);
        txtUserBadgesCount = (TextView)mToolbar.findViewById(R.id.count_badges);

        badgesContainer = (LinearLayout)mToolbar.findViewById(R.id.badgesContainer);
        badgesContainer.setVisibility(View.GONE);


        imageCountryFlag.setImageBitmap(null);

        LinearLayout linearLayoutForUserInfo = (LinearLayout)mToolbar.findViewById(R.id.linearViewForUserInfo);
        // Tapping the user info block, like tapping the avatar below, opens profile settings
        // through drawer position 2.
        linearLayoutForUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationDrawerItemSelected(2);
            }
        });

        // The drawer comes from the framework FragmentManager, while the container fragments use
        // the support manager.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(
                R.id.fragment_drawer,
                (DrawerLayout) findViewById(R.id.drawer),
                mToolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, SkillsMainHomeFragment.newInstance(0))
                .commit();

        circleImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationDrawerItemSelected(2);
            }
        });

        // A non-empty code extra in the launching intent is forwarded unchanged to
        // ProfileSettingsActivity, which opens on top of this screen.
        String codeFromBranchIO = getIntent().getStringExtra("CODE_FROM_BRANCH_IO");
        if(codeFromBranchIO!=null && !codeFromBranchIO.equalsIgnoreCase("")){
            i = new Intent(this, ProfileSettingsActivity.class);
            i.putExtra("CODE_FROM_BRANCH_IO", codeFromBranchIO);
            startActivity(i);
        }

    }

    /**
     * Rebinds the toolbar from the stored user on every resume, so changes saved elsewhere show on
     * return. Each field has its own try, so a missing nested object only resets that field to its
     * default. A null user sends every field to its fallback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            // refreshAdapter shares this try, so a NullPointerException from it also skips the
            // count and shows 0.
            mNavigationDrawerFragment.refreshAdapter();
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        }catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }

        try{
            txtUserCountry.setText(""+userMain.country.code);
        }catch (Exception e){
            txtUserCountry.setText("");
        }

        try{
            // Goals shows all-time skill points plus all-population challenge points, for example
            // 30 and 12 give 42. The parentheses make the sum happen before the string
            // concatenation.
            txtUserGoalsCount.setText(""+(userMain.playerDetail.statsByPeriod.stats.allTime.skills.points + userMain.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.points));
        }catch (Exception e){
            txtUserGoalsCount.setText("0");
        }

        try{
            // Cups shows the count of international challenges.
            txtUserCupsCount.setText(""+userMain.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.international.count);
        }catch (Exception e){
            txtUserCupsCount.setText("0");
        }

        try{
            txtUserBadgesCount.setText(""+userMain.playerDetail.statsByPeriod.stats.allTime.badges.count);
        }catch (Exception e){
            txtUserBadgesCount.setText("0");
        }

        try{
            txtUserName.setText(userMain.username);
        }catch (Exception e){
            txtUserName.setText(R.string.lbl_no_info);
        }

        String profileName = " ";

        // Takes the last path segment of the avatar URL as the image name, so a URL ending in
        // /avatars/u7.png gives u7.png. A null URL throws here and the name stays a single space.
        try {
            String string =  userMain.avatarURL;
            String[] parts = string.split("/");
            profileName = parts[parts.length-1];
        } catch (Exception e) {
            Log.e("Exception ",e.toString());
        }

        // Both downloads report to this activity as their listener, and onImageDownloaded tells
        // them apart by image name.
        GetXMLTask taskprofilePic = new GetXMLTask(MainActivity.this, MainActivity.this, profileName,100, true);
        mPrivateImageProfileListener = null;
        try {
            taskprofilePic.execute(userMain.avatarURL);
        }catch (Exception e){


        }

        try{

            // The flag download passes flagName() as its name; any result whose name differs from
            // the avatar ID lands in the flag view.
            GetXMLTask taskCountryFlag = new GetXMLTask(MainActivity.this, MainActivity.this, userMain.country.flagName(),100, true);
            taskCountryFlag.execute(userMain.country.flagUrl);

        }catch(Exception e){
            e.printStackTrace();

        }


    }

    /**
     * Maps drawer positions: 0 opens notifications, 1 shows the skills tab in the container, 2
     * opens profile settings and 3 logs out; any other position does nothing. The call_ methods
     * never read their View argument, so a new View only satisfies the signature.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        getSupportFragmentManager();
        switch(position){
            case 0:
                i = new Intent(this, NotificationsActivity.class);
                startActivity(i);
                break;
            case 1:
                call_skills_activity(new View(this));
                break;

            case 2:
                call_profile_settings_activity(new View(this));
                break;

            case 3:
                logOutSuccess();
                break;
        }
    }



    /**
     * Layout click handlers take a View, and each starts one activity through the shared intent
     * field.
     */
    public void call_leaderboard_activity(View view){
        i = new Intent(this, LeaderBoardActivity.class);
        startActivity(i);
    }

    /**
     * Replaces without adding to the back stack, so Back from here does not return to section 0.
     */
    public void call_skills_activity(View view){
        // The skill path tabs read their lists from this activity, so they show in its container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SkillsMainHomeFragment.newInstance(1))
                .commit();
    }

    public void call_highlights_activity(View view){
        i = new Intent(this, HighlightsActivity.class);
        startActivity(i);
    }

    public void call_freestyle_activity(View view){
        i = new Intent(this, FreeStyleActivity.class);
        startActivity(i);
    }

    public void call_fans_activity(View view){
        i = new Intent(this, FansActivity.class);
        startActivity(i);
    }

    public void call_profile_settings_activity(View view){
        i = new Intent(this, ProfileSettingsActivity.class);
        startActivity(i);
    }

    public void call_vote_activity(View view){
        i = new Intent(this, VoteActivity.class);
        startActivity(i);
    }



    /**
     * Back first closes an open drawer, then leaves the details view if it is flagged, and only
     * otherwise behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
        else if(detailsFragmentIsAtTheMoment){
            FragmentManager fragmentManager = getSupportFragmentManager();

            fragmentManager.beginTransaction()
                    .replace(R.id.container, MainHomeFragment.newInstance(1))
                    .commit();
            detailsFragmentIsAtTheMoment = false;

        }
        else {

            super.onBackPressed();
        }
    }


    /**
     * Receives both downloads started in onResume. A name equal to the user's avatar ID updates
     * the toolbar avatar and the drawer header image; any other name goes to the flag. If the user
     * is null, the comparison throws and the trace is printed without showing the bitmap.
     */
    @Override
    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {

        try{

            if(userMain.getAvatarID().equalsIgnoreCase(imgName)){
                circleImageProfile.setImageBitmap(bitmap);
                mNavigationDrawerFragment.imageUserProfile.setImageBitmap(bitmap);
            }
            else{
                imageCountryFlag.setImageBitmap(bitmap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts the logout request in the background through checkInternet and BackgroundWorker. Both
     * onError and onComplete open SignInActivity, remove the stored token and user, and finish, so
     * the local session ends even when the server call fails.
     */
    public void logOutSuccess(){

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(MainActivity.this,"Log out..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.logOutSuccess().execute();

                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp","err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }

                        try{
                            startActivity(new Intent(MainActivity.this, SignInActivity.class));
                            PreferencesManager.getInstance(MainActivity.this).removeToken();
                            PreferencesManager.getInstance(MainActivity.this).removeUser();
                        }
                        catch (Exception h) {

                        }
                        // Placed outside the try so the activity finishes even if starting sign-in
                        // or clearing preferences throws.
                        MainActivity.this.finish();

                    }

                    @Override
                    public void onComplete(Object result) {
                        try{
                            startActivity(new Intent(MainActivity.this, SignInActivity.class));
                            PreferencesManager.getInstance(MainActivity.this).removeToken();
                            PreferencesManager.getInstance(MainActivity.this).removeUser();
                            MainActivity.this.finish();

                        }
                        catch (Exception e){
                            e.printStackTrace();
                            MainActivity.this.finish();
                        }
                    }

                });
            }
        });

    }
}

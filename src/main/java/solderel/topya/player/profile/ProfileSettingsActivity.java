/*
 * Hosts the profile settings tabs in a ViewPager under a custom toolbar that shows the stored
 * user's name and unread notification count. The user is read from PreferencesManager in onCreate,
 * again in every onResume so the count follows changes made on other screens, and in
 * refreshAdapter. refreshAdapter also redraws the tabs, re-inflates the first fragment and flags
 * the user change for MainActivity. The static clubData and countryData fields carry selections
 * between screens: ProfileOrganisationsDialogActivity writes clubData, and onCreate clears
 * countryData.
 */
package solderel.topya.player.profile;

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

import solderel.topya.MainActivity;
import solderel.topya.Model.CountryData;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class ProfileSettingsActivity extends FragmentActivity {

    /**
     * Written by ProfileOrganisationsDialogActivity when a row is tapped. Unlike countryData, it
     * is not reset in onCreate.
     */
    public static CountryData clubData;
    public static CountryData countryData;
    private PagerSlidingTabStrip tabs;

    private ViewPager pager;

    private ProfileSettingsTabPagerAdapter adapter;

    private final Handler handler = new Handler();
    private Drawable oldBackground = null;

    /**
     * Opaque grey. It survives recreation through onSaveInstanceState and onRestoreInstanceState.
     */
    private int currentColor = 0xFF666666;

    public User userMain;

    public String codeFromBranchIO; //code received from branch io

    private TextView numberOfNotifications;

    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(ProfileSettingsActivity.this).getUser();

        try {
            // A missing user or unreadNotifications throws NullPointerException, which is shown as
            // 0.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_view_pager);
        // Cleared on every creation, so a value left by an earlier instance does not carry into
        // this one.
        countryData = null;
        codeFromBranchIO = getIntent().getStringExtra("CODE_FROM_BRANCH_IO");


        userMain = PreferencesManager.getInstance(ProfileSettingsActivity.this).getUser();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        try{
            mainTitle.setText(userMain.username);
        }catch(Exception e){
            mainTitle.setText(R.string.lbl_unknown);
        }
        mainTitle.setAllCaps(true);
        numberOfNotifications = (TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);
        try{
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        }
        catch(NullPointerException e){
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(getApplication(), NotificationsActivity.class);
                startActivity(mIntent);
            }
        });
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(ProfileSettingsActivity.this, NotificationsActivity.class);
                startActivity(mIntent);
            }
        });
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        adapter = new ProfileSettingsTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen density. At density 2.0 that is 8 px; the
        // cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));


        // if a code was received from branch io, open the third tab
        if(codeFromBranchIO!=null){
            // An empty code is treated the same as no code, and the first tab stays selected.
            if(!codeFromBranchIO.equalsIgnoreCase("")){
                pager.setCurrentItem(2);
            }


        }

    }

    public void refreshAdapter() {

        userMain = PreferencesManager.getInstance(ProfileSettingsActivity.this).getUser();
        adapter.notifyDataSetChanged();
        // Re-inflates the first tab only when that fragment has an instance.
        if (ProfileSettingsFragment1.getInstance() != null)
            ProfileSettingsFragment1.getInstance().oncreateActivityInflate();
        // Raised here so that MainActivity can tell the user data has changed.
        MainActivity.isTheMainUserChanged = true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is always written in onSaveInstanceState, so the saved colour is read back here.
        currentColor = savedInstanceState.getInt("currentColor");
    }

    /**
     * Lets an animated drawable redraw as the action bar background. Invalidation resets the
     * background, and frame scheduling is routed through this activity's handler.
     */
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
}

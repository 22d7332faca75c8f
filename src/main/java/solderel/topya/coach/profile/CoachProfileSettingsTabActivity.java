/*
 * Hosts a coach's profile settings as swipeable pages from CoachProfileSettingsTabPagerAdapter
 * under a PagerSlidingTabStrip, with a toolbar showing the stored user's name and unread
 * notification count. It reads the CODE_FROM_BRANCH_IO intent extra into the public
 * codeFromBranchIO field, which CoachProfileSettingsFragment2 reads and sets back to null; when
 * that code is present, the pager opens page 1. onResume and refreshAdapter reload the user from
 * PreferencesManager, and refreshAdapter also rebuilds the pages and raises
 * MainActivity.isTheMainUserChanged.
 */
package solderel.topya.coach.profile;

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

public class CoachProfileSettingsTabActivity extends FragmentActivity {
    private final Handler handler = new Handler();
    private TextView numberOfNotifications;

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private CoachProfileSettingsTabPagerAdapter adapter;
    /**
     * Public so hosted fragments can read the current user; it may be null when no user is stored.
     */
    public User userMain;

    private Drawable oldBackground = null;
    /**
     * An ARGB color; it is saved and restored with the instance state under the key
     * "currentColor".
     */
    private int currentColor = 0xFF666666;

    /**
     * Stays null when the extra is missing; a non-empty value causes one automatic lookup in the
     * invite code page.
     */
    public String codeFromBranchIO;
    /**
     * Static, so it is shared by every instance; onCreate resets countryData, while clubData keeps
     * its value.
     */
    public static CountryData countryData;
    public static CountryData clubData;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.global_view_pager);

        // Clears any value left behind by an earlier instance of this activity.
        countryData = null;
        codeFromBranchIO = getIntent().getStringExtra("CODE_FROM_BRANCH_IO");


        userMain = PreferencesManager.getInstance(this).getUser();


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        try {
            // Any exception, such as userMain being null, falls back to the lbl_unknown string.
            mainTitle.setText(userMain.username);
        } catch (Exception e) {
            mainTitle.setText(R.string.lbl_unknown);
        }
        mainTitle.setAllCaps(true);

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        try {
            // Concatenating with "" turns the count into text; a null user or a null
            // unreadNotifications object shows "0".
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the count opens NotificationsActivity.
                startActivity(new Intent(CoachProfileSettingsTabActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow closes this screen and returns to the previous one.
                finish();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        // Uses the support fragment manager because the pages are support library fragments.
        adapter = new CoachProfileSettingsTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives 8 px, and
        // the int cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The tab strip is bound after the adapter is set, so it can read the pages and their
        // titles.
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));

        // Open the invite code tab when started from a shared link
        if(codeFromBranchIO != null && !codeFromBranchIO.equalsIgnoreCase(""))
            pager.setCurrentItem(1);
    }

    /**
     * Reloads the stored user, asks the pager to refresh its pages and sets the static flag that
     * MainActivity reads.
     */
    public void refreshAdapter() {
        userMain = PreferencesManager.getInstance(this).getUser();
        adapter.notifyDataSetChanged();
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
        // Reads the same key written in onSaveInstanceState.
        currentColor = savedInstanceState.getInt("currentColor");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the count current after returning from other screens,
        // such as NotificationsActivity.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {

            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }
    }
}

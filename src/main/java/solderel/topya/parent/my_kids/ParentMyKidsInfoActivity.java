/*
 * Builds a toolbar with the kid's first name as title, an unread notification badge and a back
 * arrow, over a three-tab pager bound to a tab strip. Paged results accumulate: highlights in
 * allhighLightsSkilsitems through setHighLightsSkils, and freestyle challenges in challengeModel
 * through addItemsToFreestyleMyFreestyle. onResume refreshes the badge from the stored user, and
 * onActivityResult passes a saved-settings result on to the caller.
 */
package solderel.topya.parent.my_kids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.Model.ChallengeModel;
import solderel.topya.Model.HighLightsSkils;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

/**
 * One kid's progress for the parent, in tabs: skill paths, freestyle challenges and highlights.
 * The kid comes in "EXTRA_KID"; the public fields hold the data the tab fragments load and share.
 */
public class ParentMyKidsInfoActivity extends FragmentActivity {

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private TextView numberOfNotifications;
    private User userMain;
    public PlayerDetailsClass currentKid;
    public HighLightsSkils highLightsSkils;
    /**
     * Holds every highlights item from each page passed to setHighLightsSkils. Callers assign a
     * new list before a fresh first-page load.
     */
    public ArrayList<HighLightsSkilsData> allhighLightsSkilsitems = new ArrayList<HighLightsSkilsData>();
    public ChallengeModel challengeModel;

    /**
     * Keeps the newest page and appends its items: pages of 10 and then 5 items leave 15 in the
     * list. If the page or its items list is null, the exception is caught after the page
     * reference is stored, and nothing is appended.
     */
    public void setHighLightsSkils(HighLightsSkils highLightsSkils) {
        this.highLightsSkils = highLightsSkils;
        try {
            for (int i = 0; i < highLightsSkils.items.size(); i++) {
                allhighLightsSkilsitems.add(highLightsSkils.items.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFreestyleMyFreestyle(ChallengeModel challengeModel) {
        this.challengeModel = challengeModel;
    }

    /**
     * Merges one page of results into the held model, creating an empty one the first time, and
     * returns the held model.
     */
    public ChallengeModel addItemsToFreestyleMyFreestyle(ChallengeModel challengeModel) {
        // Unlike setFreestyleMyFreestyle, this appends. The argument and its items must be
        // non-null, since this loop sits outside any try.
        if (this.challengeModel == null)
            this.challengeModel = new ChallengeModel();
        for (int i = 0; i < challengeModel.items.size(); i++) {
            this.challengeModel.items.add(challengeModel.items.get(i));
        }

        try {
            // The page marker comes from the newest page, so the next request continues after it.
            this.challengeModel.page = challengeModel.page;
        } catch (Exception e) {
        }
        return this.challengeModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_view_pager);

        // Null when the intent lacks the extra; the title then falls back below.
        currentKid = (PlayerDetailsClass) getIntent().getSerializableExtra("EXTRA_KID");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        try {
            // The catch covers a null kid as well as a null first name, and shows the generic info
            // title.
            mainTitle.setText(currentKid.firstName.toUpperCase());
        } catch (Exception e) {
            mainTitle.setText(getString(R.string.lbl_info).toUpperCase());
        }

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            // A missing user or missing unread data shows 0.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ParentMyKidsInfoActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ParentMyKidsInfoTabPagerAdapter(getSupportFragmentManager()));

        // 4 dp converted to pixels for the screen's density, e.g. 8 px at a density of 2.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Bound after setAdapter, because the strip takes its tabs from the pager's adapter.
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The kid's settings (opened from the skills tab with 1000) were saved, so the kids list
        // this screen returns to reloads.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read so the badge reflects notifications read in NotificationsActivity.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    /**
     * Static, so the adapter holds no reference to the activity.
     */
    static class ParentMyKidsInfoTabPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order must match the cases in getItem.
         */
        private final String[] TITLES = {"SKILLS", "FREESTYLE", "HIGHLIGHTS"};

        ParentMyKidsInfoTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0, and any position outside 0 to 2, gets the skills page.
            switch (position) {
                case 1:
                    return ParentMyKidsFreeStyleFragmentTwo.newInstance(position);
                case 2:
                    return ParentMyKidsInfoFragmentThree.newInstance(position);
                default:
                    return ParentMyKidsInfoFragmentOne.newInstance(position);
            }
        }
    }
}

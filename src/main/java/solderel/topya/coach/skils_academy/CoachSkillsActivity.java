/*
 * Shows the coach Skills Academy screen: a toolbar with title, unread-notification count and back
 * arrow, a ViewPager of tabs fed by CoachSkillsTabPagerAdapter, and a "create new" label that
 * opens the add-challenge screen. Child code can hand data back through setHighLightsChallenges
 * and setActivePaths, which keep the model and add its items to public lists. onCreate must run
 * first because it wires the views that onResume later updates. When the add-challenge screen
 * returns, onActivityResult asks CoachSkillsFragment2's instance to refresh its list.
 */
package solderel.topya.coach.skils_academy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsAddCoachChallengeActivity;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class CoachSkillsActivity extends FragmentActivity {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private CoachSkillsTabPagerAdapter adapter;
    private final Handler handler = new Handler();
    private Drawable oldBackground = null;
    public PathSkillsModel skillsModelActive;
    /**
     * Filled only by setHighLightsChallenges, which adds to it and never clears it.
     */
    public ArrayList<PathSkillsItem> allhighLightsChallengesitems = new ArrayList<>();
    public ArrayList<PathSkillsItem> allActivePathItems = new ArrayList<>();
    private TextView numberOfNotifications;
  public PathSkillsModel skillsModelPending;

    private User userMain;

    /**
     * Routes a drawable's redraw requests to the action bar background and its scheduled frames to
     * the activity's handler on the main thread.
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

    public void setHighLightsChallenges(PathSkillsModel highLightsChallenges) {
        // The model is stored before the loop, so it is kept even when its items cannot be read.
        this.skillsModelPending  = highLightsChallenges;
        // A null model or null item list throws inside this try and is only logged, leaving the
        // list unchanged. Items are appended, so passing a two-item model twice leaves four
        // entries.
        try {
            for (int counter = 0; counter < highLightsChallenges.items.size(); counter++) {
                allhighLightsChallengesitems.add(highLightsChallenges.items.get(counter));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setActivePaths(PathSkillsModel activePaths) {
        // Same pattern as setHighLightsChallenges: keep the model, then append its items to
        // allActivePathItems, logging and skipping a null model or list.
        this.skillsModelActive = activePaths;
        try {
            for (int counter = 0; counter < activePaths.items.size(); counter++) {
                allActivePathItems.add(activePaths.items.get(counter));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_view_pager);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_skills_academy).toUpperCase());
        userMain = PreferencesManager.getInstance(this).getUser();
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // A missing stored user or missing unreadNotifications object throws NullPointerException,
        // which shows "0" instead.
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CoachSkillsActivity.this, NotificationsActivity.class));
            }
        });


        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RelativeLayout logosBottomBar = (RelativeLayout) findViewById(R.id.app_logos_bar);
        logosBottomBar.setVisibility(View.VISIBLE);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        adapter = new CoachSkillsTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen, e.g. density 2.0 gives 8.0, cast to an 8
        // px gap between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The tab strip is bound only after the pager has its adapter, so it can read the pages.
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));

        final TextView textRightOfTabs = (TextView) findViewById(R.id.textRightOfTabs);
        textRightOfTabs.setText(R.string.lbl_create_new);
        textRightOfTabs.setVisibility(View.VISIBLE);
        // Returning true consumes every touch, so the label's press feedback and launch are driven
        // only by this listener.
        textRightOfTabs.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Alpha 0x77 dims the white text while pressed; ACTION_UP and
                        // ACTION_CANCEL restore full opacity.
                        textRightOfTabs.setTextColor(0x77ffffff);
                        textRightOfTabs.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        textRightOfTabs.setTextColor(0xFFFFFFFF);
                        textRightOfTabs.invalidate();
                        // Fires on any ACTION_UP, even after the finger slid off the label. With
                        // no break, control then runs into the ACTION_CANCEL branch, which sets
                        // the same white again, and stops at the ACTION_OUTSIDE break.
                        startActivityForResult(new Intent(CoachSkillsActivity.this, CoachSkillsAddCoachChallengeActivity.class), 1000);
                    case MotionEvent.ACTION_CANCEL:
                        textRightOfTabs.setTextColor(0xFFFFFFFF);
                        textRightOfTabs.invalidate();
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return true;
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on every return, whatever the request or result code. Any exception from the
        // refresh is swallowed so the screen stays open.
        try {
            CoachSkillsFragment2.getInstance().refreshRecyclerView();
        } catch (Exception e) {

        }

    }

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

        // Re-reads the stored user on each resume so the badge shows a count changed elsewhere,
        // for example after NotificationsActivity is closed.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {


            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

    }


}

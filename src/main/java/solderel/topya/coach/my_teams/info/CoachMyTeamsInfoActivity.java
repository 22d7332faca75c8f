/*
 * Shows one team, read from the "EXTRA_TEAM" extra, as a tabbed pager under a toolbar. The team
 * object is kept in a public field and passed to the settings screen (by tapping the title) and to
 * the invite-player screen (by the text to the right of the tabs). The pager adapter receives only
 * the fragment manager. The intent's "EXTRA_PLAYERS_SCREEN" flag opens the second page instead of
 * the first, and onResume refreshes the unread-notification badge from stored preferences.
 */
package solderel.topya.coach.my_teams.info;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class CoachMyTeamsInfoActivity extends FragmentActivity {

    private PagerSlidingTabStrip tabs;
    private CoachMyTeamsInfoTabPagerAdapter adapter;
    private ViewPager pager;
    private User userMain;
    private TextView numberOfNotifications;
    private final Handler handler = new Handler();
    public FreeStyleMyTeamItems freeStyleMyTeamItems;


    /**
     * Lets an animated drawable redraw into the action bar. Each invalidation sets it as the bar
     * background, and its frame runnables are posted to and removed from the handler at the times
     * the drawable asks for.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_view_pager);

        freeStyleMyTeamItems = (FreeStyleMyTeamItems) getIntent().getSerializableExtra("EXTRA_TEAM");
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = ((TextView) mToolbar.findViewById(R.id.mainTitle));
        try {
            // A missing team or name throws here, and the title falls back to the generic my-team
            // label, also upper-cased.
            mainTitle.setText(freeStyleMyTeamItems.name.toUpperCase());
            Log.d("itemc", "" + freeStyleMyTeamItems.href);
        } catch (Exception e) {
            mainTitle.setText(getString(R.string.lbl_my_team).toUpperCase());
        }
        mainTitle.setAllCaps(true);
        // A tap on the team's name opens the team's settings.
        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachMyTeamsInfoActivity.this, CoachMyTeamsInfoProfileSettings.class)
                        .putExtra("EXTRA_TEAM", freeStyleMyTeamItems));
            }
        });

        userMain = PreferencesManager.getInstance(this).getUser();

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachMyTeamsInfoActivity.this, NotificationsActivity.class));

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
        adapter = new CoachMyTeamsInfoTabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Converts 4 dp to pixels by screen density and truncates the result. At density 2.625
        // that is 10.5, so the pages are 10 px apart.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));

        TextView textRightOfTabs = (TextView) findViewById(R.id.textRightOfTabs);
        textRightOfTabs.setText(getString(R.string.lbl_plus_invite_player).toUpperCase());

        textRightOfTabs.setVisibility(View.VISIBLE);

        // Returning true for every event keeps the whole touch stream, so the UP that follows a
        // DOWN arrives here. While pressed, the text dims to semi-transparent white.
        textRightOfTabs.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        TextView view = (TextView) v;
                        view.setTextColor(0x77ffffff);
                        view.invalidate();
                        break;
                    }
                    // The invite screen opens on lift, with no bounds check, so lifting anywhere
                    // after a press on the text opens it. This case has no break and falls through
                    // into ACTION_CANCEL, which sets the same opaque white again and then breaks.
                    case MotionEvent.ACTION_UP: {
                        TextView view = (TextView) v;
                        view.setTextColor(0xffffffff);
                        view.invalidate();
                        Intent i = new Intent(CoachMyTeamsInfoActivity.this, CoachMyTeamsInfoInvitePlayerActivity.class);
                        i.putExtra("EXTRA_INFO", freeStyleMyTeamItems);
                        startActivity(i);
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        TextView view = (TextView) v;
                        view.setTextColor(0xffffffff);
                        view.invalidate();
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });


        // Page index 1 is the second tab; without the flag the pager stays on page 0.
        if (getIntent().getBooleanExtra("EXTRA_PLAYERS_SCREEN", false)) {
            pager.setCurrentItem(1);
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
        // Rereads the stored user so the badge shows any count changed while another screen, such
        // as NotificationsActivity, was in front. A null anywhere in the chain shows 0.
        userMain = PreferencesManager.getInstance(this).getUser();

        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

    }
}

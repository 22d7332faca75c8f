/*
 * Runs the vote screen: a toolbar with a title, a back arrow and an unread-notification counter
 * sits above tabs bound to a ViewPager whose pages come from VoteTabPagerAdapter. onCreate finds
 * and wires the views, and onResume later reuses the counter view stored in a field, so onCreate
 * must run first. Both read the stored user from PreferencesManager, so the counter is refreshed
 * each time the screen comes back to the foreground, for example after NotificationsActivity
 * closes.
 */
package solderel.topya.player.vote;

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

import solderel.topya.Model.User;
import solderel.topya.Model.VoteChallengesModel;
import solderel.topya.Model.VoteModel;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class VoteActivity extends FragmentActivity {

    /**
     * Created on the main thread, so drawable frame callbacks posted through it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    private Drawable oldBackground = null;
    /**
     * Opaque grey in ARGB form; carried across activity recreation by the save and restore pair
     * below.
     */
    private int currentColor = 0xFF666666;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private VoteTabPagerAdapter adapter;
    public VoteChallengesModel myFeedItem;
    public VoteModel voteModel;
    private User userMain;
    private TextView numberOfNotifications;

    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        // Re-reading the user picks up counts changed on other screens; a missing user or missing
        // unread block throws NullPointerException and the counter falls back to 0.
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }
    }

    /**
     * Lets an animated drawable used as the action-bar background repaint: each invalidation sets
     * it on the action bar again, and its frame steps are timed through the shared handler.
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
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        // The title string comes from resources and is upper-cased with the default locale.
        mainTitle.setText(getString(R.string.lbl_vote).toUpperCase());

        // Kept in a field because onResume writes to the same view.
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplication(), NotificationsActivity.class);
                startActivity(intent);

            }
        });


        // A view holds one click listener, so this one replaces the listener set just above.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VoteActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to whichever screen started it.
                finish();
            }
        });


        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        // The support fragment manager is used because the activity extends the support
        // FragmentActivity.
        adapter = new VoteTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // 4 dp converted to pixels for this display's density, e.g. 8 px at density 2.0, leaving a
        // gap between pages while swiping.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Attached after setAdapter, so the pager already has its pages when the strip is bound to
        // it.
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getInt yields 0 when the key is missing, which as ARGB is fully transparent.
        currentColor = savedInstanceState.getInt("currentColor");
    }

}

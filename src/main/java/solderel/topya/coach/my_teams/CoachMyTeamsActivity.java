/*
 * Hosts the coach's My Teams screen: a ViewPager of tab pages from CoachMyTeamsTabPagerAdapter,
 * bound to a PagerSlidingTabStrip under a toolbar. The toolbar shows the unread notification count
 * of the user stored in PreferencesManager, read in onCreate and again in onResume, and tapping
 * the count opens NotificationsActivity. A "+ new team" label beside the tabs, hidden for the
 * ClubAdmin role, opens CoachMyTeamsAddNewTeam when a touch is released over it.
 */
package solderel.topya.coach.my_teams;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import java.util.HashMap;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class CoachMyTeamsActivity extends FragmentActivity {
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;

    private CoachMyTeamsTabPagerAdapter adapter;

    private User userMain;

    private TextView numberOfNotifications;

    /**
     * Created along with the activity on the main thread, so runnables scheduled through
     * drawableCallback run on that thread.
     */
    private final Handler handler = new Handler();

    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();

    /**
     * Callback for an animated drawable: each invalidation sets the drawable as the action bar
     * background, and its frame runnables are posted to and removed from handler.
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
        mainTitle.setText(R.string.lbl_my_teams);
        mainTitle.setAllCaps(true);

        userMain = PreferencesManager.getInstance(this).getUser();
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        // The catch covers a null stored user or a null unreadNotifications and shows 0 instead; a
        // count of 5 shows as "5".
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException ex) {
            numberOfNotifications.setText(0 + "");
        }

        numberOfNotifications.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CoachMyTeamsActivity.this, NotificationsActivity.class);
                        startActivity(intent);
                    }
                }
        );

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new CoachMyTeamsTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // 4 dp in pixels: on a screen of density 1.5 that is 4 × 1.5 = 6 px, and any fraction is
        // dropped by the int cast.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Comes after pager.setAdapter, so the strip is linked to a pager that already has its
        // pages.
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));

        TextView textRightOfTabs = (TextView) findViewById(R.id.textRightOfTabs);
        textRightOfTabs.setText(getString(R.string.lbl_plus_new_team).toUpperCase());

        // INVISIBLE, not GONE, hides the label from ClubAdmin users while keeping its space in the
        // layout.
        if (PreferencesManager.getInstance(this).getUserRole().equals("ClubAdmin")) {
            textRightOfTabs.setVisibility(View.INVISIBLE);
        } else {
            textRightOfTabs.setVisibility(View.VISIBLE);
        }

        textRightOfTabs.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for every event keeps this view receiving the gesture
                        // through ACTION_UP. Down dims the text to 0x77 alpha, and up and cancel
                        // restore opaque white; move is ignored, so the text stays dim while a
                        // finger drags off.
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                TextView view = (TextView) v;
                                view.setTextColor(0x77ffffff);
                                view.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                                view = (TextView) v;
                                view.setTextColor(0xFFFFFFFF);
                                view.invalidate();
                                // Coordinates are relative to the view: with a width of 200, a
                                // release at x = 210 restores the color but opens nothing.
                                if (event.getX() >= 0 && event.getX() < v.getWidth()
                                        && event.getY() >= 0 && event.getY() < v.getHeight()) {
                                    startActivity(new Intent(CoachMyTeamsActivity.this, CoachMyTeamsAddNewTeam.class));
                                }
                                break;

                            case MotionEvent.ACTION_CANCEL:
                                view = (TextView) v;
                                view.setTextColor(0xFFFFFFFF);
                                view.invalidate();
                                break;
                        }

                        return true;
                    }
                }

        );

    }

    /**
     * Only the default state is saved and restored; the pager and the count are rebuilt in
     * onCreate and onResume.
     */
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

        // Re-reads the stored user so that a count changed while another screen was in front shows
        // on return.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException ex) {
            numberOfNotifications.setText(0 + "");
        }
    }
}

/*
 * Hosts the freestyle screen: a toolbar with a title, a back arrow and an unread-notification
 * counter, above a ViewPager whose tabs come from FreeStyleTabPagerAdapter. The public fields and
 * setter methods keep challenge, team and own-freestyle models on the activity, so they stay in
 * one place across the pages. The counter is read from the user stored by PreferencesManager in
 * onCreate. It is read again in onResume, so the count is current after returning from the
 * notifications screen that the counter opens.
 */
package solderel.topya.player.freestyle;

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

import java.util.ArrayList;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.ChallengeModel;
import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class FreeStyleActivity extends FragmentActivity {

    private FreeStyleTabPagerAdapter adapter;
    private final Handler handler = new Handler();
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    /**
     * Accumulates items across calls to setFreestyleChallenges; nothing in this class clears it,
     * so two calls with 3 items each leave 6 entries.
     */
    public ArrayList<ChallengeClass> freeStyleItems = new ArrayList<>();
    public FreeStyleJoinModel freeStyleJoinModel;
    public FreeStyleMyTeamModel freeStyleMyTeamsModel;
    public ChallengeModel challengeModel;
    private TextView numberOfNotifications;
    private User userMain;

    /**
     * Stores the model and appends its items one by one; a null model or null item list is caught
     * and printed, and any items appended before the failure stay in the list.
     */
    public void setFreestyleChallenges(FreeStyleJoinModel freeStyleJoinModel) {
        this.freeStyleJoinModel = freeStyleJoinModel;
        try {

            for (int i = 0; i < freeStyleJoinModel.items.size(); i++) {
                freeStyleItems.add(freeStyleJoinModel.items.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setFreestyleMyTeams(FreeStyleMyTeamModel freeStyleMyTeamsModel) {
        this.freeStyleMyTeamsModel = freeStyleMyTeamsModel;
    }


    public void setFreestyleMyFreestyle(ChallengeModel challengeModel) {
        this.challengeModel = challengeModel;
    }

    /**
     * Merges a further page into the stored model, creating an empty one on the first call. The
     * argument and its items must not be null, since that loop is outside the try. For example, 10
     * stored items on page 1 plus 10 incoming items on page 2 give 20 items with page 2. The
     * merged model is returned for the caller to use.
     */
    public ChallengeModel addItemsToFreestyleMyFreestyle(ChallengeModel challengeModel){
        if(this.challengeModel==null)
            this.challengeModel = new ChallengeModel();
        for (int i = 0; i < challengeModel.items.size(); i++) {
            this.challengeModel.items.add(challengeModel.items.get(i));
        }

        try{
            this.challengeModel.page = challengeModel.page;
        }catch (Exception e){}
        return this.challengeModel;
    }


    private Drawable oldBackground = null;
    /**
     * Forwards a drawable's redraw requests to the action bar background, and runs its scheduled
     * frames on this activity's handler.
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
        mainTitle.setText(getString(R.string.lbl_freestyle).toUpperCase());
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);


        userMain = PreferencesManager.getInstance(this).getUser();

        // The NullPointerException covers both a missing stored user and a user without
        // unreadNotifications, which then shows 0.
        try
        {
            // Concatenating with an empty string hands setText text rather than a number, which
            // setText would otherwise take as a resource id.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }
        catch (NullPointerException e)
        {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(FreeStyleActivity.this, NotificationsActivity.class));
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
        adapter = new FreeStyleTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        adapter.setUser(userMain);

        // Converts 4dp to pixels for the current screen; at density 2.0 this gives 8px, with any
        // fraction dropped by the cast.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The user is re-read because it may have changed in preferences while another activity,
        // such as the notifications screen, was on top.
        userMain = PreferencesManager.getInstance(this).getUser();

        try
        {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }
        catch (NullPointerException e)
        {
            numberOfNotifications.setText("0");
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

}

/*
 * Hosts the parent's profile settings as swipeable tabs under a toolbar showing the username, an
 * unread notifications badge that opens NotificationsActivity, and a back arrow that closes the
 * screen. The user is read from PreferencesManager in onCreate, again in onResume so the badge
 * follows changes made elsewhere, and in refreshAdapter, which also rebuilds the pager pages and
 * sets MainActivity.isTheMainUserChanged. currentColor is carried across recreation through the
 * saved-state bundle.
 */
package solderel.topya.parent.profile;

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

public class ParentProfileSettingsTabActivity extends FragmentActivity
{
	private final Handler handler=new Handler();
    private Drawable oldBackground=null;
    /**
     * Opaque grey default; written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private int currentColor=0xFF666666;

    private PagerSlidingTabStrip tabs;

    private ViewPager pager;
    private ParentProfileSettingsTabPagerAdapter adapter;
    private TextView numberOfNotifications;
    /**
     * Static, so one value is shared by every instance and reachable from other classes; onCreate
     * resets it to null each time the screen is built.
     */
    public static CountryData countryData;

    public static CountryData clubData;

    public User userMain;


    /**
     * Routes a drawable's redraw requests to the action bar background and its scheduled frames to
     * the main-thread handler; the callback's when value and Handler.postAtTime both use uptime
     * milliseconds.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback()
    {
        @Override
        public void invalidateDrawable(Drawable who)
        {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when)
        {
            handler.postAtTime(what,when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what)
        {
            handler.removeCallbacks(what);
        }
    };


	@Override
	public void onResume()
	{
		super.onResume();
        userMain=PreferencesManager.getInstance(this).getUser();
        try{
            // A missing user or unreadNotifications object throws NullPointerException, which is
            // caught to show 0; a count of 3 shows "3".
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }

	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.global_view_pager);

        countryData=null;

        userMain=PreferencesManager.getInstance(this).getUser();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        try{
            // Any failure reading the username, such as no saved user, falls back to the unknown
            // label.
            mainTitle.setText(userMain.username);
        }
        catch (Exception e)
        {
            mainTitle.setText(R.string.lbl_unknown);
        }
        mainTitle.setAllCaps(true);

        numberOfNotifications = mToolbar.findViewById(R.id.txtNumberOfNotifications);
        try{
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        }
        catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });
        // A view keeps a single click listener, so this one replaces the listener set just above
        // and is the one that handles taps on the badge.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ParentProfileSettingsTabActivity.this, NotificationsActivity.class));
            }
        });



        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });










        tabs=(PagerSlidingTabStrip)findViewById(R.id.tabs);
        pager=(ViewPager)findViewById(R.id.pager);
        adapter=new ParentProfileSettingsTabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // 4dp converted to pixels for the current screen; at density 2.0 the margin is 8px.
        final int pageMargin=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Done after the pager has its adapter so the strip can build its tabs from the adapter's
        // pages.
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));
   }


        //REFRESH ADAPTER
    public void refreshAdapter()
    {


        // Reloads the saved user before notifying the pager adapter, so userMain holds the latest
        // stored data when the pages are rebuilt.
        userMain=PreferencesManager.getInstance(this).getUser();
    	adapter.notifyDataSetChanged();
    	MainActivity.isTheMainUserChanged=true;
    }



    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// Only currentColor is saved here; the user and the pager are rebuilt in onCreate on
    	// recreation.
    	outState.putInt("currentColor",currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	currentColor=savedInstanceState.getInt("currentColor");
    }
}

/*
 * Shows the fans screen: a toolbar with a title, an unread-notification counter that opens the
 * notifications screen, a back arrow, and a tabbed ViewPager driven by FansTabPagerAdapter. It
 * also keeps three public lists of fans, fans-of and feed items, which grow only through the
 * public setters. The two filter methods return fresh models built from those lists. onResume
 * re-reads the stored user so the counter is current whenever the screen returns.
 */
package solderel.topya.player.fans;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.Model.FansOfModel;
import solderel.topya.Model.FeedItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class FansActivity extends FragmentActivity {

    /**
     * The tab strip is bound to the pager in onCreate only after the pager has its adapter.
     */
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private FansTabPagerAdapter adapter;
    private User userMain;

    private final Handler handler = new Handler();

    private Drawable oldBackground = null;
    /**
     * Opaque grey in ARGB form; it is saved and restored across recreation under the key
     * "currentColor".
     */
    private int currentColor = 0xFF666666;
    private TextView numberOfNotifications;
    public FansOfModel fansOf;
    public FansOfModel myFans;
    public FeedItem myFeedItem;
    /**
     * Every setter call appends here without clearing, so these lists keep items from all earlier
     * calls and are what the filters search.
     */
    public ArrayList<FansOfModel.FansOfMeItemObject> allFansOfItems = new ArrayList<>();
    public ArrayList<FeedItem.FeedItemData> allItems = new ArrayList<>();
    public ArrayList<FansOfModel.FansOfMeItemObject> allFansItems = new ArrayList<>();
    /**
     * Appends each item of the model to allFansOfItems. A null model or null item list raises an
     * exception that is caught and printed, leaving the list unchanged. Passing the same model
     * twice adds its items twice.
     */
    public void setMyFansOfItems(FansOfModel myFansOfItem){
        fansOf = myFansOfItem;
        try {
            for (int i = 0; i < fansOf.items.size(); i++) {
                allFansOfItems.add(fansOf.items.get(i));
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Same append pattern as the fans-of setter, but it fills allItems from the feed model.
     */
    public void setMyFeedItems(FeedItem myFeedItem){
        this.myFeedItem = myFeedItem;
        try {
            for (int i = 0; i < myFeedItem.items.size(); i++) {
                allItems.add(myFeedItem.items.get(i));
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Fills allFansItems, the list that filterMyFans searches, with the same append-and-catch
     * behaviour.
     */
    public void setMyFansItems(FansOfModel myFansItem){
        myFans = myFansItem;
        try {
            for (int i = 0; i < myFans.items.size(); i++) {
                allFansItems.add(myFans.items.get(i));
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Refreshes the counter from the stored user each time the screen comes back, for example
     * after returning from the notifications screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        try{
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }catch (NullPointerException ex){
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_view_pager);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView)mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText("" + (getString(R.string.lbl_fans)).toUpperCase());
        numberOfNotifications = (TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();
        try{
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }catch (NullPointerException ex){
            numberOfNotifications.setText("0");
        }

        // setOnClickListener keeps one listener per view, so the listener set just below replaces
        // this one and only it runs.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FansActivity.this, NotificationsActivity.class));
            }
        });
        ImageView backButton = (ImageView)mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new FansTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current display, for example 8 px at a density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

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

        currentColor = savedInstanceState.getInt("currentColor");
    }


    /**
     * Returns a new model whose items are the stored fans whose username contains filterText,
     * ignoring case. For example "jo" matches "John_Doe". An empty filter matches every item. When
     * myFans is null the returned model's items are left unset. A null filterText or a null user
     * on any item throws.
     */
    public FansOfModel filterMyFans(String filterText){
        Log.d("username main", "" + filterText);
        FansOfModel myFansPom = new FansOfModel();
        if(myFans!= null) {
            ArrayList<FansOfModel.FansOfMeItemObject> items = new ArrayList<>();
            for (int i = 0; i < allFansItems.size(); i++) {
                Log.d("username filtertext", i + " -> " + filterText);
                FansOfModel.FansOfMeItemObject myFanObject = allFansItems.get(i);
                if (myFanObject.user.username.toLowerCase().contains(filterText.toLowerCase())) {
                    items.add(myFanObject);
                }
            }
            myFansPom.items = items;
        }
        return myFansPom;
    }

    /**
     * Mirrors filterMyFans, but the null check is on fansOf and the search runs over
     * allFansOfItems.
     */
    public FansOfModel filterFansOf(String filterText){
        Log.d("username main", "" + filterText);
        FansOfModel fansOfPom = new FansOfModel();
        if(fansOf!= null) {
            ArrayList<FansOfModel.FansOfMeItemObject> items = new ArrayList<>();
            for (int i = 0; i < allFansOfItems.size(); i++) {
                Log.d("username filtertext", i + " -> " + filterText);
                FansOfModel.FansOfMeItemObject myFanObject = allFansOfItems.get(i);
                if (myFanObject.user.username.toLowerCase().contains(filterText.toLowerCase())) {
                    items.add(myFanObject);
                }
            }
            fansOfPom.items = items;
        }
        return fansOfPom;
    }

    /**
     * invalidateDrawable installs the drawable as the action bar background. Scheduled drawable
     * runnables are posted to and removed from the activity's Handler at the uptime the drawable
     * requests.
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

/*
 * Shows a scrolling activity feed for the signed-in user, with a filter dropdown, a horizontal
 * banner strip, pull-to-refresh and paging as the list is scrolled. onCreate builds the toolbar
 * and the filter choices from the stored user's role. It then starts two background requests, one
 * for the first feed page and one for the banners, while empty placeholder adapters fill both
 * lists. Refresh and filter swap in a new list adapter and clear lastHref, while loadMore appends
 * the next page to the adapter already attached. myFeedItem holds the page loaded last, which is
 * where loadMore reads the next link, and thereIsRequestInBackgraund keeps one page request
 * running at a time.
 */
package solderel.topya.player.activityfeed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.GlobalHomeBannerAdapter;
import solderel.topya.Model.FeedItem;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.HomeBannerModel;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.fans.FansAdapter1;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

/**
 * Activity that owns the feed list, its filter and the banner strip; loadMore, from
 * LoadMoreItemsInTheList, is where paging happens.
 */
public class ActivityFeedActivity extends FragmentActivity implements LoadMoreItemsInTheList{


    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Adapter for the feed list; refresh and filter replace it, while loadMore adds to whichever
     * adapter is attached to mRecyclerView at the time.
     */
    private FansAdapter1 mAdapter;

    private RecyclerView mRecyclerViewBanner;
    private RecyclerView.LayoutManager mLayoutManagerBanner;
    private GlobalHomeBannerAdapter mAdapterBanner;
    private ProgressBar progressBarBanner;

    private TextView mNoSkillsText;
    /**
     * Shared client; onCreate assigns it for the banner request whatever the feed branch did, and
     * putFilter creates a new one, so refreshRecyclerView and loadMore use whatever instance is
     * held when they run.
     */
    private RestApi api;
    /**
     * The page loaded last, not the whole list: after loadMore it holds only the newest page, so
     * its page.nextHref points past everything shown.
     */
    private FeedItem myFeedItem;
    /**
     * The nextHref that loadMore last requested; set to null after a refresh or filter so the new
     * first page's link is not taken for one already requested.
     */
    public String lastHref;
    /**
     * True while a loadMore request is in flight; checked and set on the UI thread so repeated
     * scroll callbacks start at most one page request.
     */
    private boolean thereIsRequestInBackgraund = false;
    private ProgressBar progressBar;
    private AutoCompleteTextView filterTxt;
    private User userMain;
    private TextView numberOfNotifications;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * If called before onCreate, onCreate shows the given feed and makes no first network request
     * for it.
     */
    public void setMyFeedItems(FeedItem myFeedItem){
        this.myFeedItem = myFeedItem;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored user is read again on each resume, so the badge shows the count stored when
        // the screen comes back.
        userMain  = PreferencesManager.getInstance(this).getUser();
        try {
            // A null user or a null unreadNotifications lands in the catch and shows 0.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.global_recycler_view_whit_toolbar);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView)mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_activity_feed).toUpperCase());

        numberOfNotifications = (TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // The same user object is used below to build the sponsor and coach filter entries.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView)mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityFeedActivity.this, NotificationsActivity.class));
            }
        });

        // This text is shown by every load that ends with no items or no body, and hidden
        // otherwise.
        mNoSkillsText = (TextView) findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_activity);

        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        filterTxt = (AutoCompleteTextView) findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.VISIBLE);
        // Focus is turned off, so the field cannot be typed into; it works only as a picker whose
        // dropdown the click listener below opens.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false); //user touches widget on phone with touch screen

        // Two parallel lists: the label at index i in filterItems is what the dropdown shows, and
        // the path at the same index in filterItemsValue is what putFilter requests. Adding to one
        // without the other would shift every later filter.
        final ArrayList<String> filterItems = new ArrayList<>();
        final ArrayList<String> filterItemsValue = new ArrayList<>();
        String role = PreferencesManager.getInstance(this).getUserRole();

        // These three entries come first for every role; Newest sends OrderBy=-Date and Oldest
        // sends OrderBy=Date.
        filterItems.add("All");
        filterItems.add("Newest");
        filterItems.add("Oldest");
        filterItemsValue.add("v2/Feeds/Activity");
        filterItemsValue.add("v2/Feeds/Activity?OrderBy=-Date");
        filterItemsValue.add("v2/Feeds/Activity?OrderBy=Date");

        // Players get item-type filters, sponsors get one entry per sponsored player, and coaches
        // get one per team; any other role keeps only the three common entries.
        if(role.equalsIgnoreCase("Player")){
            filterItems.add("Freestyle");
            filterItems.add("Skills");
            filterItemsValue.add("v2/Feeds/Activity?Filter.ItemType=Challenge");
            filterItemsValue.add("v2/Feeds/Activity?Filter.ItemType=Skill");
        }else if(role.equalsIgnoreCase("Sponsor")){
            // If the user or its sponsor data is missing, the exception is only logged and the
            // entries added so far remain; both lists get their entries in pairs, so they stay the
            // same length.
            try {
                ArrayList<PlayerDetailsClass> items = userMain.sponsorDetail.players.items;

                for(int i=0;i<items.size();i++){
                    // A player without a username or an href is skipped, because it would give no
                    // label or no path.
                    if (items.get(i).username!=null && items.get(i).href != null) {
                        filterItems.add(items.get(i).username);
                        filterItemsValue.add("v2/Feeds/Activity?Filter.UserHref=" + items.get(i).href);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(role.equalsIgnoreCase("Coach")){
            try {
                ArrayList<FreeStyleMyTeamItems> items = userMain.coachDetail.teams.items;

                for(int i=0;i<items.size();i++){
                    // Teams without a name or an href are skipped for the same reason.
                    if (items.get(i).name!=null && items.get(i).href != null) {
                        filterItems.add(items.get(i).name);
                        filterItemsValue.add("v2/Feeds/Activity?Filter.TeamHref=" + items.get(i).href);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    putFilter(filterItemsValue.get(arg2));
                } catch (Exception e) {
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBarBottom);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Empty model so an adapter can be attached right away; it is replaced when the first
        // fetch completes.
        FeedItem item = new FeedItem();

        // myFeedItem is non-null here only if setMyFeedItems ran before onCreate; then no request
        // is made and the spinner is hidden at once.
        if(myFeedItem!=null){
            item = myFeedItem;
            if(myFeedItem.items.size() == 0){
                mNoSkillsText.setVisibility(View.VISIBLE);
            }else{
                mNoSkillsText.setVisibility(View.GONE);
            }
            mProgressBar.setVisibility(View.GONE);
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(this);
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(ActivityFeedActivity.this, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(ActivityFeedActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            }catch (Exception ee){
                            }
                            // Any error during the first load closes the screen after the toast.
                            ActivityFeedActivity.this.finish();
                        }

                        @Override
                        public void onComplete(Object result) {

                            try {
                                // The body is null when the server answers with an error status;
                                // finalItem is then null, the no-activity text appears and the
                                // adapter receives null.
                                Response<FeedItem> res = (Response<FeedItem>)result;
                                setMyFeedItems( res.body());

                                FeedItem finalItem = myFeedItem;

                                if(finalItem!=null && finalItem.items.size() != 0){
                                    mNoSkillsText.setVisibility(View.GONE);
                                }else{
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                }

                                //Setting Adapter
                                mAdapter = new FansAdapter1(ActivityFeedActivity.this, ActivityFeedActivity.this, finalItem);
                                mRecyclerView.setAdapter(mAdapter);

                                mProgressBar.setVisibility(View.GONE);

                            }catch(Exception ee){}



                        }

                        @Override
                        public Object backgroundTask() throws Exception {//Its not UI thread
                            return api.getFeedsActivity().execute();
                        }
                    });
                }
            });

        }

        // Placeholder adapter attached at once; when the fetch branch runs, onComplete replaces it
        // with one built on the fetched page.
        mAdapter = new FansAdapter1(ActivityFeedActivity.this, ActivityFeedActivity.this, item);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                //Here we can put opening fans page from list

            }
        });




        /** SPONSOR BANNER PART*/
        RelativeLayout containrerBanner = (RelativeLayout) findViewById(R.id.my_recycler_container_banner);
        containrerBanner.setVisibility(View.VISIBLE);

        mRecyclerViewBanner = (RecyclerView) findViewById(R.id.my_recycler_view_banner);
        progressBarBanner = (ProgressBar) findViewById(R.id.progressBarBanner);

        // use this setting to improve performance if you know that changes
        mRecyclerViewBanner.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManagerBanner = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);//Horizontal
        mRecyclerViewBanner.setLayoutManager(mLayoutManagerBanner);

        // Empty banner model shown until the banner request completes.
        HomeBannerModel itemBanner = new HomeBannerModel();

        // refreshRecyclerView relies on api being set here, even when myFeedItem was preset and
        // the feed branch created no client.
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ActivityFeedActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // Banner errors only hide the spinner and show a toast; unlike a failed
                        // feed load, the screen stays open.
                        progressBarBanner.setVisibility(View.GONE);
                        try {
                            e.printStackTrace();
                            Toast.makeText(ActivityFeedActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }catch (Exception ee){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result){

                        try {
                            Response<HomeBannerModel> res = (Response<HomeBannerModel>)result;
                            final HomeBannerModel finalItem = res.body();

                            mAdapterBanner = new GlobalHomeBannerAdapter(ActivityFeedActivity.this, finalItem);
                            mRecyclerViewBanner.setAdapter(mAdapterBanner);

                            mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {

                                    //Here we can put opening fans page from list

                                }
                            });
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }

                        // Placed after the try, so the banner spinner hides even when building the
                        // adapter fails.
                        progressBarBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {//Its not UI thread

                        return api.getHomeBannerModel().execute();
                    }
                });
            }
        });

        mAdapterBanner = new GlobalHomeBannerAdapter(this, itemBanner);
        mRecyclerViewBanner.setAdapter(mAdapterBanner);

        mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                //Here we can put opening fans page from list

            }
        });

        /**END SPONSOR BANNER PART*/


        //refresh list part
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads the unfiltered feed, whatever filter was last picked.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshRecyclerView();
            }
        });
    }

    /**
     * Reloads the first unfiltered feed page and attaches a new adapter, so any pages appended by
     * loadMore are dropped. It needs api, which onCreate always assigns.
     */
    private void refreshRecyclerView() {

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ActivityFeedActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // The refresh indicator is cleared on both the error and the success path,
                        // so the gesture can be repeated.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(ActivityFeedActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }catch (Exception ee){
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        try {
                            Response<FeedItem> res = (Response<FeedItem>)result;
                            setMyFeedItems(res.body());

                            FeedItem finalItem = myFeedItem;

                            if(finalItem!=null && finalItem.items.size() != 0){
                                mNoSkillsText.setVisibility(View.GONE);
                            }else{
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }

                            //Setting Adapter
                            mAdapter = new FansAdapter1(ActivityFeedActivity.this, ActivityFeedActivity.this, finalItem);
                            // Cleared together with the new adapter so loadMore will request this
                            // page's nextHref even if it equals a link requested before the
                            // refresh.
                            lastHref = null;
                            mRecyclerView.setAdapter(mAdapter);

                        }catch(Exception ee){}



                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {//Its not UI thread
                        return api.getFeedsActivity().execute();
                    }
                });
            }
        });
    }

    /**
     * Loads the first page for a filter path from filterItemsValue, for example
     * v2/Feeds/Activity?OrderBy=Date, through getNextHref, and attaches a new adapter as refresh
     * does. The filter holds only until the next pull-to-refresh.
     */
    public void putFilter(final String href) {

        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ActivityFeedActivity.this, "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {

                        try {
                            e.printStackTrace();
                            Toast.makeText(ActivityFeedActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ee) {
                        }

                    }

                    @Override
                    public void onComplete(Object result) {

                        try {
                            Response<Object> res = (Response<Object>) result;


                            // The body arrives as a generic object, so it is written back to JSON
                            // and read again as FeedItem. A null body becomes the JSON text null,
                            // which Gson reads back as null, so the no-activity text is shown.
                            myFeedItem = new Gson().fromJson(new Gson().toJson(res.body()), FeedItem.class);

                            FeedItem finalItem = myFeedItem;

                            if (finalItem != null && finalItem.items.size() != 0) {
                                mNoSkillsText.setVisibility(View.GONE);
                            } else {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }

                            //Setting Adapter
                            mAdapter = new FansAdapter1(ActivityFeedActivity.this, ActivityFeedActivity.this, finalItem);
                            // Cleared for the same reason as in refreshRecyclerView; later pages
                            // then follow the filtered page's nextHref.
                            lastHref = null;
                            mRecyclerView.setAdapter(mAdapter);

                        } catch (Exception ee) {
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {//Its not UI thread
                        return api.getNextHref(href).execute();
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the bottom spinner used while a page is being fetched; any failure is only
     * logged.
     */
    public void showHideProgressBar(boolean show){

        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the page at myFeedItem.page.nextHref and appends it. Example: the first page has
     * nextHref A; this call sets lastHref to A and fetches A; on 200 myFeedItem becomes page A,
     * whose nextHref is B, so the next call sees that A differs from B and fetches B.
     */
    @Override
    public void loadMore(String loadedUntil) {         //IT WILL COME TO THIS FUNKTION IF THE USER IS SCROLLING THROUGH THE LIST

        final String oldHrefPom;
        // Calls that arrive while a page is loading are dropped, not queued.
        if (thereIsRequestInBackgraund) {
            return;
        }

        thereIsRequestInBackgraund = true;

        // This link was already requested for the current page, so there is nothing new to load
        // yet.
        if(lastHref!=null &&  lastHref.equalsIgnoreCase(myFeedItem.page.nextHref)){
            thereIsRequestInBackgraund = false;
            return;
        }

        thereIsRequestInBackgraund = true;
        // The previous link is kept so a non-200 reply or a failed call can restore it. Otherwise,
        // that page could never be retried.
        oldHrefPom = lastHref;
        lastHref = myFeedItem.page.nextHref;

        showHideProgressBar(true);

        BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception e) {
                // Clears the flag so later scrolls can start a new page request.
                thereIsRequestInBackgraund = false;
                try {
                    e.printStackTrace();
                    Toast.makeText(ActivityFeedActivity.this, "Something went wrong..", Toast.LENGTH_LONG).show();
                    Log.d("comp", "err");
                    showHideProgressBar(false);
                }catch (Exception ee){
                }
            }

            @Override
            public void onComplete(Object result) {
                if(result!=null){
                    try {
                        Response<Object> res = (Response<Object>)result;

                        // Only status 200 appends items; any other status goes to the branch that
                        // shows the server's message.
                        if (res.code() == 200) {

                            // myFeedItem now holds only this page, which is where the next call
                            // reads nextHref; a null body comes back as null and nothing is
                            // appended.
                            myFeedItem = new Gson().fromJson(new Gson().toJson(res.body()), FeedItem.class);

                            if (myFeedItem != null) {
                                // Appends to the adapter attached at the time, which is the one
                                // set by the last first load, refresh or filter.
                                FansAdapter1 adapter = ((FansAdapter1) (mRecyclerView.getAdapter()));
                                adapter.addItemsToAdapter(myFeedItem.items);
                            }

                        } else {
                            lastHref = oldHrefPom;
                            // The error body is read as JSON; if it is missing or not JSON, an
                            // empty object is used, which leads to the generic message.
                            JSONObject obj;
                            try {
                                obj = new JSONObject(res.errorBody().string());
                            } catch (Exception je) {
                                obj = new JSONObject();
                            }
                            if (obj.has("message")) {
                                Toast.makeText(ActivityFeedActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActivityFeedActivity.this, "An error has occurred.", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    lastHref = oldHrefPom;
                }

                // Every outcome that reaches onComplete ends here, so the spinner and the flag are
                // reset whether the page loaded or not.
                showHideProgressBar(false);
                thereIsRequestInBackgraund = false;//ovo je moral biti false kad dobije response
            }

            @Override
            public Object backgroundTask() throws Exception {//Its not UI thread

                Response<Object> response=null;
                try {
                    // A failed call returns null instead of throwing. onComplete then skips
                    // parsing, restores lastHref and still clears the flag and the progress bar.
                    response = api.getNextHref(lastHref).execute();
                }catch (Exception e){
                    thereIsRequestInBackgraund = false;
                }
                return response;
            }
        });
    }

}

/*
 * Hosts the player's highlights screen: a toolbar with a title, an unread-notifications badge that
 * opens the notifications screen and a back arrow that finishes the activity, above a tab strip
 * bound to a view pager of highlight pages. It also keeps the last fetched skills and challenges
 * pages, plus running lists of all their items. The page fragments read and fill these through the
 * public fields and the two setters, so loaded data stays with the activity rather than with each
 * fragment. The badge count is read from stored preferences on create and again on each resume.
 */
package solderel.topya.player.highlights;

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

import solderel.topya.Model.HighLightsSkils;
import solderel.topya.Model.PlayerHighlightsChallenge;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.data.PlayerHighlightsChallengeData;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class HighlightsActivity extends FragmentActivity {

	// DATA


	private RestApi api;
	
	private final Handler handler = new Handler();
	private Drawable oldBackground = null;

	// VIEWS

	private PagerSlidingTabStrip tabs;
	private TextView numberOfNotifications;
	private ViewPager pager;
	private HighlightsTabPagerAdapter adapter;
	
	/**
	 * Last page object passed to setHighLightsSkils; fragments treat null as nothing loaded yet
	 * and then fetch from the server.
	 */
	public HighLightsSkils highLightsSkils;
	public PlayerHighlightsChallenge highLightsChallenges;
	/**
	 * Items from every skills page passed in since the list was last replaced; fragments swap in a
	 * new empty list before loading a fresh first page.
	 */
	public ArrayList<HighLightsSkilsData> allhighLightsSkilsitems = new ArrayList<HighLightsSkilsData>();
	public ArrayList<PlayerHighlightsChallengeData> allhighLightsChallengesitems = new ArrayList<PlayerHighlightsChallengeData>();

	private User userMain;

	// CLASS METHODS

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
	
	/**
	 * Stores the page and appends its items to allhighLightsSkilsitems without clearing it, so
	 * paging adds up: 10 stored items plus a 5-item page gives 15. A null page or null item list
	 * throws inside the try, which leaves the list unchanged while the stored page becomes null.
	 */
	public void setHighLightsSkils(HighLightsSkils highLightsSkils) {
		this.highLightsSkils = highLightsSkils;
		try {
			for(int i=0;i<highLightsSkils.items.size();i++) {
				allhighLightsSkilsitems.add(highLightsSkils.items.get(i));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Same appending rule as for skills, applied to the challenges list.
	 */
	public void setHighLightsChallenges(PlayerHighlightsChallenge highLightsChallenges) {
		this.highLightsChallenges = highLightsChallenges;
		try {
			for(int i=0;i<highLightsChallenges.items.size();i++) {
				allhighLightsChallengesitems.add(highLightsChallenges.items.get(i));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the badge reflects notifications read on another screen; a
		// missing user or missing unread data falls through to "0".
		userMain = PreferencesManager.getInstance(this).getUser();
		try {
			numberOfNotifications.setText("" + userMain.unreadNotifications.count);
		}
		catch (NullPointerException npe) {
			numberOfNotifications.setText("0");
		}
	}

	// ACTIVITY METHODS

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BAR

		setContentView(R.layout.global_view_pager);

		
		 Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
		  ((TextView)mToolbar.findViewById(R.id.mainTitle)).setText(R.string.lbl_my_hightlights);
		  numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
			userMain = PreferencesManager.getInstance(this).getUser();
			try {
				numberOfNotifications.setText("" + userMain.unreadNotifications.count);
			}
			catch (NullPointerException npe) {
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
				public void onClick(View v) {
					startActivity(new Intent(HighlightsActivity.this, NotificationsActivity.class));
				}
			});
		  
		  
		  ImageView backButton=(ImageView) mToolbar.findViewById(R.id.backArrow);
		  backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		 adapter = new HighlightsTabPagerAdapter(getSupportFragmentManager());
		
		
		pager.setAdapter(adapter);
		

		// 4 dp is converted to pixels for the current density and cast down to int, so a density
		// of 2.0 gives 8 px between pages.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
		tabs.setTextColor(getResources().getColor(R.color.white));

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

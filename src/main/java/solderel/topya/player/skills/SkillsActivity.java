/*
 * Hosts the skills screen: a toolbar with a title, an unread-notification counter and a back
 * arrow, above a tab strip bound to a ViewPager whose pages come from SkillsTabPagerAdapter. The
 * user is read from PreferencesManager in onCreate and again in onResume, so the counter shows
 * changes made while the screen was hidden. Three public setters take a PathSkillsModel, keep the
 * model in a field and append its items to the matching public list.
 */
package solderel.topya.player.skills;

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

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.views.PagerSlidingTabStrip;

public class SkillsActivity extends FragmentActivity {
	/**
	 * Used only by drawableCallback to post and remove the runnables a drawable schedules.
	 */
	private final Handler handler = new Handler();

	public User userMain;

	private Drawable oldBackground = null;

	private TextView numberOfNotifications;
	public PathSkillsModel skillsModelYourSkills;
	public PathSkillsModel skillsModelCompleted;
	public PathSkillsModel skillsModelFeatured;
	/**
	 * These lists only grow: each setter call appends and nothing here clears them, so passing the
	 * same model twice stores its items twice.
	 */
	public ArrayList<PathSkillsItem> allhighLightsChallengesitems = new ArrayList<PathSkillsItem>();
	public ArrayList<PathSkillsItem> allCompleteditems = new ArrayList<PathSkillsItem>();
	public ArrayList<PathSkillsItem> allFeatureditems = new ArrayList<PathSkillsItem>();
	private PagerSlidingTabStrip tabs;
    private SkillsTabPagerAdapter adapter;
    private ViewPager pager;
    
    /**
     * Stores the model first, so the field is set even when copying fails. A null model or a null
     * items list throws NullPointerException, which is printed and swallowed, leaving the list
     * unchanged. For example, three items append at indexes 0 to 2 of whatever the list already
     * held.
     */
    public void setHighLightsChallenges(PathSkillsModel highLightsChallenges) {
		this.skillsModelYourSkills = highLightsChallenges;

		int i = 0;
		try {
			while (i < highLightsChallenges.items.size()) {
				allhighLightsChallengesitems.add(highLightsChallenges.items.get(i));
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	 /**
	  * Same copy as setHighLightsChallenges, but into skillsModelCompleted and allCompleteditems.
	  */
	 public void setCompletedItems(PathSkillsModel highLightsChallenges) {
			this.skillsModelCompleted = highLightsChallenges;

			int i = 0;
			try {
				while (i < highLightsChallenges.items.size()) {
					allCompleteditems.add(highLightsChallenges.items.get(i));
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 /**
	  * Same copy again, into skillsModelFeatured and allFeatureditems.
	  */
	 public void setFeaturedItems(PathSkillsModel highLightsChallenges) {
			this.skillsModelFeatured = highLightsChallenges;

			int i = 0;
			try {
				while (i < highLightsChallenges.items.size()) {
					allFeatureditems.add(highLightsChallenges.items.get(i));
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  @Override
		protected void onResume() {
			// numberOfNotifications is assigned in onCreate, which Android always runs before
			// onResume. A null user or null unreadNotifications throws inside the try, and the
			// counter falls back to "0".
			super.onResume();
			// Update unread notification
			userMain = PreferencesManager.getInstance(this).getUser();
			try {
				numberOfNotifications.setText("" + userMain.unreadNotifications.count);
			} catch (NullPointerException e) {
				numberOfNotifications.setText("0");
			}
	
		}
	
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_view_pager);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
		mainTitle.setText(getString(R.string.lbl_skills_academy).toUpperCase());
		// Kept in a field because onResume updates the same view.
		numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

		// Update unread notification
				userMain = PreferencesManager.getInstance(this).getUser();
				try {
					numberOfNotifications.setText("" + userMain.unreadNotifications.count);
				} catch (NullPointerException e) {
					numberOfNotifications.setText("0");
				}
				numberOfNotifications.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent i = new Intent(getApplication(), NotificationsActivity.class);
						startActivity(i);

					}
				});
		// Setting a click listener again replaces the one set just above, so this listener is the
		// one that handles taps.
		numberOfNotifications.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(SkillsActivity.this, NotificationsActivity.class);
				startActivity(i);

			}
		});

		ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        // Built with the support fragment manager, as this class extends FragmentActivity.
        adapter = new SkillsTabPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        
        // Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives 8 px, and
        // the cast truncates any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The pager already has its adapter when the tab strip is bound to it.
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


	@SuppressWarnings("deprecation")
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

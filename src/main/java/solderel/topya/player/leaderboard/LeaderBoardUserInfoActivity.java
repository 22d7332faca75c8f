/*
 * Shows another player's profile page: after an internet check it fetches the user whose id came
 * in the intent, then fills the name, country, club, avatar, flag and stat counters and attaches
 * the tab pager. The fetched User is kept in the public currentPlayer, and the fans list in the
 * public fansOf, so the tab fragments can read both. loadFanInfo turns that user's Request action
 * into the enabled or greyed state of the follow button. addFan sends the request and calls
 * loadFanInfo again when the server answers with an error status. Images come from a local file
 * when one is cached, otherwise from a GetXMLTask that reports back through onImageDownloaded.
 */
package solderel.topya.player.leaderboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Response;

import solderel.topya.Model.FansOfModel;
import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.views.CircleImageView;
import solderel.topya.views.PagerSlidingTabStrip;

public class LeaderBoardUserInfoActivity extends FragmentActivity implements ImageDoneDownloadingListener{

	/**
	 * Profile fetched in onCreate; it stays null until the request completes, so the click handler
	 * and the image callback reach it only inside try blocks.
	 */
	public User currentPlayer;
	/**
	 * userId comes from the "userid" intent extra and is the only input to the profile request;
	 * role is the signed-in user's role from preferences and decides which branch the follow
	 * button takes.
	 */
	private String userId,role;
	private String username;
	private TextView numberOfNotifications;
	/**
	 * Signed-in user from preferences, read again in onResume; it supplies the notification count
	 * and the sponsor and canAddFans flags checked before a fan request.
	 */
	private User userMain;
	
	/**
	 * Only written to and read from the saved instance state under the "currentColor" key; the
	 * literal is its value when nothing was restored.
	 */
	private int currentColor=0xFF666666;
	
	private RestApi api;
	CircleImageView imageProfile;
	ImageView imageCountryFlag;
	
	Button buttonAddFan;
	
	/**
	 * Fans list written by LeaderBoardUserInfoFragment1 after its request, so a recreated tab
	 * reuses it instead of fetching again; null until that request returns a body.
	 */
	public FansOfModel fansOf;
	public FreeStyleJoinModel freeStyleJoinModel, freeStyleJoinModelEnded;
    /**
     * One dialog shared by the permission error and the request confirmation; each use resets the
     * title, the message and the neutral button before showing it.
     */
    private AlertDialog alertDialog;

    /**
     * Set by loadFanInfo: true only when the fetched user's last Request action carries a link,
     * and it then enables the follow button.
     */
    private boolean iAmFanOfCurrentPlayer = false;
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		userMain=PreferencesManager.getInstance(this).getUser();
		try {
			numberOfNotifications.setText("" + userMain.unreadNotifications.count);
		} catch (NullPointerException ex) {
			numberOfNotifications.setText("0");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboard_user_info);
		
		userMain=PreferencesManager.getInstance(this).getUser();

		Intent i = getIntent();
		userId = i.getStringExtra("userid");
		username = i.getStringExtra("username");

        alertDialog = new AlertDialog.Builder(this).create();

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		TextView mainTitle =(TextView) mToolbar.findViewById(R.id.mainTitle);
		try{
		mainTitle.setText(username);
		}catch (Exception e){
			mainTitle.setText("");
		}
		mainTitle.setAllCaps(true);
		role=PreferencesManager.getInstance(this).getUserRole();

		numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
		
		buttonAddFan = (Button) findViewById(R.id.button_add_fan);
		// Starts as a follow button with the add-person icon; loadFanInfo later greys it out or
		// gives it the blue selector once the profile is known.
		buttonAddFan.setText(R.string.lbl_follow);
		buttonAddFan.setPadding(20, 0, 0, 0);
		buttonAddFan.setCompoundDrawablesWithIntrinsicBounds(
				ContextCompat.getDrawable(getApplicationContext(),R.drawable.addperson2),
				null, null, null);
		buttonAddFan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Players with an active sponsor send the request directly, subject to
					// canAddFans; every other role, and a player without an active sponsor, goes
					// to InviteSponsorActivity. Any exception here, such as currentPlayer still
					// being null, is swallowed and the tap does nothing.
					if (role.equalsIgnoreCase("Player") && userMain.playerDetail.isSponsorActive()) {

                        if(!userMain.playerDetail.canAddFans) {
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage("Your parent has turned off permission for you to Add Fans");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                        else {
                            addFan(currentPlayer.getUserId());
                            // Disabled before the response arrives, so a second tap cannot send
                            // another request meanwhile; on an error status loadFanInfo decides
                            // again whether it is enabled.
                            buttonAddFan.setEnabled(false);
                            buttonAddFan.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                        }
					} else {
						Intent i = new Intent(LeaderBoardUserInfoActivity.this, InviteSponsorActivity.class);
						startActivity(i);
					}
				} catch (Exception e) {
				}
			}
		});

		try {
			numberOfNotifications.setText("" + userMain.unreadNotifications.count);
		} catch (Exception ex) {
			numberOfNotifications.setText("0");
		}

		numberOfNotifications.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LeaderBoardUserInfoActivity.this, NotificationsActivity.class));
			}
		});
		
		ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageProfile = (CircleImageView) findViewById(R.id.profile_picture);
		imageProfile.setImageBitmap(null);
		
		imageCountryFlag = (ImageView) findViewById(R.id.country_flag);
		imageCountryFlag.setImageBitmap(null);
		
		
		final TextView playersName = (TextView) findViewById(R.id.players_name);
		playersName.setText("");
		
		
		final TextView playersCountry = (TextView) findViewById(R.id.textViewInfoCountry);
		playersCountry.setText("");
		
		final TextView clubName = (TextView) findViewById(R.id.textViewInfoClub);
		clubName.setText("");
		
		// One task per image, created up front; each is executed at most once, in onComplete, and
		// only when its image has no cached file.
		final GetXMLTask task = new GetXMLTask(this,LeaderBoardUserInfoActivity.this, "UserProfileImage");
		final GetXMLTask task2 = new GetXMLTask(this,LeaderBoardUserInfoActivity.this, "UserCountryFlag");
		
		final TextView playerGoals = (TextView) findViewById(R.id.player_goals);
		
		// Stat counters start at "0" and keep it when the profile or any nested stats object is
		// missing.
		playerGoals.setText("0");

		final TextView playerPoints = (TextView) findViewById(R.id.player_skillPoints);

		playerPoints.setText("0");

		final TextView playerBadges = (TextView) findViewById(R.id.player_badges);

		playerBadges.setText("0");
		
		api = new RestApi(this);
		// The profile request runs only once the internet check runs this Runnable;
		// backgroundTask's Retrofit Response is the result that onComplete casts back to
		// Response<User>.
		api.checkInternet(new Runnable() {
			@Override
			public void run() {

				BackgroundWorker.run(LeaderBoardUserInfoActivity.this, "loading..",
						new BackgroundWorker.TaskHandler() {

							@Override
							public void onError(Exception ex) {
								try {
									ex.printStackTrace();
									Toast.makeText(LeaderBoardUserInfoActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
									Log.d("comp", "err");
								}
								catch (Exception e){

								}
							}

							@Override
							public void onComplete(Object result) {
								try {
									Response<User> res = (Response<User>) result;
									
									// body() is null for a non-2xx status; loadFanInfo then greys
									// the button and the tabs are still attached, but getAvatarID
									// throws and the outer catch returns before names, images and
									// stats are filled.
									currentPlayer = res.body();
									
									loadFanInfo();
									// The tabs read currentPlayer, so they are attached once it is loaded.
									ViewPager pager = (ViewPager) findViewById(R.id.pager);
									pager.setAdapter(new LeaderBoardUserInfoTabPagerAdapter(getSupportFragmentManager()));
									((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
									
									String imageName = currentPlayer.getAvatarID();
							    	// Cache path: the app's external files dir when storage is
							    	// mounted and that dir exists, otherwise the internal files
							    	// dir; the file name is the avatar id, which onImageDownloaded
							    	// also uses to tell the avatar from the flag.
							    	File cacheFileProfileImage = new File(getExternalFilesDir(null), imageName);
					       			String state = Environment.getExternalStorageState();
					       			if (Environment.MEDIA_MOUNTED.equals(state)) {
					       				if (getExternalFilesDir(null) == null) cacheFileProfileImage = new File(getFilesDir(), imageName);
					       			} else {
					       			    // external storage can be neither read nor written, use internal storage
					       			    cacheFileProfileImage = new File(getFilesDir(), imageName);
					       			}
					       			
					       			if(cacheFileProfileImage.exists()) {    
					       				Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath());
					       				imageProfile.setImageBitmap(bitmap);
					       			}else {
					       				// No cached file, so the avatar is downloaded and arrives
					       				// later through onImageDownloaded.
					       				task.execute(currentPlayer.avatarURL);
					       			}
									
									try {
										// Each label has its own try, so a missing name, country
										// or organization shows lbl_no_info without stopping the
										// others.
										playersName.setText(currentPlayer.firstName);
									} catch (Exception ex) {
										playersName.setText(R.string.lbl_no_info);
									}
									
									try {
										playersCountry.setText(currentPlayer.country.code);
									} catch (Exception ex) {
										playersCountry.setText(R.string.lbl_no_info);
									}
									
									try {
										clubName.setText(currentPlayer.primaryOrganization.name);
									} catch (Exception ex) {
										clubName.setText(R.string.lbl_no_info);
									}
									
									try {
										// Same cache lookup as the avatar, keyed by the country's
										// flag name and reusing the storage state read above;
										// failures here are only logged, so the stats below still
										// run.
										String imgName = currentPlayer.country.flagName();
										File cacheImageName
												= new File(getExternalFilesDir(null), imgName);
										if (Environment.MEDIA_MOUNTED.equals(state)) {
											if (getExternalFilesDir(null) == null)
												cacheImageName = new File(getFilesDir(), imgName);
										} else {
											// external storage can be neither read nor written, use internal storage
											cacheImageName = new File(getFilesDir(), imgName);
										}

										if (cacheImageName.exists()) {
											Bitmap bitmap = BitmapFactory.decodeFile(cacheImageName.getAbsolutePath());
											imageCountryFlag.setImageBitmap(bitmap);
										} else {
											task2.execute(currentPlayer.country.flagUrl);
										}
									}
									catch (Exception ex){
										ex.printStackTrace();
									}
								} catch (Exception ex) {
									return;
								}

								try{
									// Goals shown is all-time skill points plus all-time challenge
									// points over all populations, e.g. 120 and 30 give "150"; a
									// null link in either path leaves "0".
									playerGoals.setText(""+(currentPlayer.playerDetail.statsByPeriod.stats.allTime.skills.points+currentPlayer.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.points));
								} catch (Exception ex) {
									try {
										playerGoals.setText("0");
									} catch (Exception ex1) {
										return;
									}
								}
								
								try {
									// Points shows the all-time international challenge count and
									// badges the all-time badge count; if only the badges object
									// is missing, points is already set while badges keeps "0".
									playerPoints.setText(""+currentPlayer.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.international.count);
									playerBadges.setText(""+currentPlayer.playerDetail.statsByPeriod.stats.allTime.badges.count);
								} catch (Exception ex) {
								}
							}

							@Override
							public Object backgroundTask() throws Exception {
								// Retrofit's execute() blocks until the response arrives and
								// returns it as the task result.
								return api.getUserInfo(userId).execute();
							}
						});
			}
			
		});
	}
	
	//load fan info after coming back from load user info from server
	private void loadFanInfo() {

        //a fan request can be sent when the "Request" action has a link
        try {
            ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions;
            // A null currentPlayer or fanOf throws here, and the empty catch keeps the flag's
            // previous value.
            actions =currentPlayer.fanOf.actions;
            if (actions == null)
                iAmFanOfCurrentPlayer = false;
            else {
                // Every Request action is checked and the last one decides: the flag is true only
                // if that action has an href; actions with other names are ignored.
                for (int i = 0; i < actions.size(); i++) {
                    PlayerFansSearch.PlayerFansSearchData.ActionsClass ac = actions.get(i);
                    if (ac.name.equalsIgnoreCase("Request")) {
                        if(ac.href!=null)
                            iAmFanOfCurrentPlayer=true;
                        else
                            iAmFanOfCurrentPlayer=false;
                    }
                }
            }

        }catch (Exception ex){}


        // A false flag greys and disables the button; true re-enables it with the blue selector,
        // loaded through getDrawable(int) from Lollipop on and through Resources before it.
        if(!iAmFanOfCurrentPlayer) {
            buttonAddFan.setEnabled(false);
            buttonAddFan.setBackgroundColor(getResources().getColor(R.color.darker_gray));
        }
        else {
            buttonAddFan.setEnabled(true);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buttonAddFan.setBackground(getDrawable(R.drawable.blue_btn_selector));
            }
            else {
                buttonAddFan.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
            }
        }
	}
	
	/**
	 * Sends a fan request for the given user id. Exceptions are only logged and leave the button
	 * disabled. An error status restores the button through loadFanInfo.
	 */
	private void addFan(final String id) {
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(LeaderBoardUserInfoActivity.this, "",
						new BackgroundWorker.TaskHandler() {
							@Override
							public void onError(Exception e) {
								try {
									e.printStackTrace();
									Log.d("comp", "err");
								} catch (Exception ex) {
								}
							}

							@Override
							public void onComplete(Object result) {

								try {
									Response res = (Response) result;
									if (!res.isSuccess()) {
										Toast.makeText(LeaderBoardUserInfoActivity.this, "Something went wrong..", Toast.LENGTH_LONG).show();
										loadFanInfo();
										return;
									}

                                    alertDialog.setTitle("Fan Request Sent");
                                    // On success the button stays disabled and the shared dialog
                                    // confirms the request with the profile's username.
                                    alertDialog.setMessage("A request to "+currentPlayer.username+" has been sent.");
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public Object backgroundTask() throws Exception {
								return api.addFan(id)
										.execute();
							}
						});
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentColor", currentColor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this only when restoring from a saved bundle, so getInt reads the value
		// put in onSaveInstanceState.
		currentColor = savedInstanceState.getInt("currentColor");
	}

	@Override
	//after the end of downloading image
	public void onImageDownloaded(final int position, boolean isItDownloaded, final Bitmap bitmap, final String imgName) {
			try{
				// The file name picks the target: a name equal to the avatar id, ignoring case,
				// fills the profile picture and any other name fills the country flag; a null
				// currentPlayer throws and is only logged.
				if (currentPlayer.getAvatarID().equalsIgnoreCase(imgName)) {
					imageProfile.setImageBitmap(bitmap);
				}
				else{
					imageCountryFlag.setImageBitmap(bitmap);
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
	}
}

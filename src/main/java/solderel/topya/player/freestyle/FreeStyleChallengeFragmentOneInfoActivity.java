/*
 * Shows one freestyle challenge and lets the current player join it. onCreate reads the challenge,
 * an optional preselected team and an origin string from the intent, fills the static views and
 * starts the video thumbnail download. It then reloads the challenge from its href and fills in
 * either the home team's record or the single home player's profile. The join button runs
 * getMyTeam, which picks a team and calls joinChallenge or hands off to a team-picker screen; a
 * successful join then runs getChallenge, which opens the joined challenge and closes this screen.
 * The static currentChallenge and selectedTeam, the userMain field and image downloads matched by
 * name in onImageDownloaded tie these steps together.
 */
package solderel.topya.player.freestyle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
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

/**
 * Also acts as the download listener for the avatar, flag and video thumbnail images, so every
 * such download comes back through onImageDownloaded.
 */
public class FreeStyleChallengeFragmentOneInfoActivity extends FragmentActivity implements ImageDoneDownloadingListener {

	private TextView challengeName, challengeDesc;
	private TextView  txtTeamSize , txtTeamSize2;
	private Button joinChallengeBtn;
	private RestApi api;
	private TextView numberOfNotifications;
	/**
	 * Static, so it is shared by every instance; onCreate sets it from the intent and the network
	 * callbacks and onImageDownloaded read it later.
	 */
	public static ChallengeClass currentChallenge;
	/**
	 * Static and read by joinChallenge's background request for the team href, so it must be set,
	 * from the intent or by setSelectedTeam, before joinChallenge runs.
	 */
	public static FreeStyleMyTeamItems selectedTeam = null;
	public String fromWhere = "";
	/**
	 * The logged-in user as read once in onCreate; only the join button's sponsor check uses it,
	 * and onResume does not refresh it.
	 */
	private User myUser;
	private TextView userGoals, userPoints, userBadges;
	private TextView userName, userAge, userCountry, userClub;
	
	/**
	 * Holds whichever user was assigned last: the stored user from onResume, or the home player
	 * loaded by getUserDetail. onImageDownloaded matches avatar and flag images against it.
	 */
	private User userMain;
	CircleImageView circleImageProfile;
	ImageView imageCountryFlag;
	TextView txtteamSize;
	ImageView imageVideo, playIcon;
	private TextView txtWins;
	private TextView txtDraws;
	private TextView txtLosses;
	private TextView txtTeamName;
	ImageView imageTeam;
	private ImageView videoThumbnail;

	
	@Override
	protected void onResume() {
		super.onResume();
		userMain = PreferencesManager.getInstance(this).getUser();
		// Any null step in the chain, such as no stored user or no unread notifications object,
		// drops to the catch and shows "0".
		try {
			numberOfNotifications.setText(userMain.unreadNotifications.count+"");
		} catch (NullPointerException e) {
			numberOfNotifications.setText("0");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freestyle_fragment1_challenge_info);
		api = new RestApi(this);
		// Must be present, because the toolbar title below reads its name with no null guard.
		currentChallenge = (ChallengeClass) getIntent().getSerializableExtra("EXTRA_CHALLENGE");
		Intent intentWithSelectedTeam = getIntent();
		selectedTeam = (FreeStyleMyTeamItems) intentWithSelectedTeam.getSerializableExtra("SELECTED_TEAM");
		fromWhere = intentWithSelectedTeam.getStringExtra("WHERE_FROM");

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
		mainTitle.setText(currentChallenge.name);
		numberOfNotifications = (TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);

		ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);

		txtTeamSize = (TextView) findViewById(R.id.txtTeamSize);
		txtTeamSize2 = (TextView) findViewById(R.id.txtteamSize2);

		myUser = PreferencesManager.getInstance(this).getUser();

		circleImageProfile = (CircleImageView) findViewById(R.id.imageUser);
		// Image views start empty and are filled later by asynchronous downloads.
		circleImageProfile.setImageBitmap(null);
		
		imageCountryFlag = (ImageView) findViewById(R.id.flag);
		imageCountryFlag.setImageBitmap(null);

		imageVideo = (ImageView) findViewById(R.id.imageVideo);
		playIcon = (ImageView) findViewById(R.id.play_icon);
		imageVideo.setImageBitmap(null);
		txtWins = (TextView) findViewById(R.id.txtWins);
		txtDraws = (TextView) findViewById(R.id.txtDraws);
		txtLosses = (TextView) findViewById(R.id.txtLosses);
		txtTeamName = (TextView) findViewById(R.id.txtTeamName);
		imageTeam = (ImageView) findViewById(R.id.imageMyTeam);
		imageTeam.setImageBitmap(null);

		challengeName = (TextView) findViewById(R.id.txtChallengeName);
		// Name and description errors are swallowed, so those views keep their layout text.
		try {
			challengeName.setText(currentChallenge.name);
		} catch (Exception e1){
		}

		challengeName.setAllCaps(true);
		LinearLayout layoutForOneVsOneChallengers = (LinearLayout) findViewById(R.id.layoutForOnlyOneVsOne);
		LinearLayout layoutForMoreThanOneChallenger = (LinearLayout) findViewById(R.id.layoutForMoreThanOneChallenger);

		challengeDesc = (TextView) findViewById(R.id.txtDescription);
		try {
			challengeDesc.setText(currentChallenge.description);
		} catch (Exception e1){
		}

		userGoals = (TextView) findViewById(R.id.countGoals);
		userGoals.setText("0");
		userPoints = (TextView) findViewById(R.id.countPoints);
		userPoints.setText("0");
		userBadges = (TextView) findViewById(R.id.countBadges);
		userBadges.setText("0");

		joinChallengeBtn = (Button) findViewById(R.id.button_join);

		userName = (TextView) findViewById(R.id.txtUserName);
		userAge = (TextView) findViewById(R.id.textViewInfoAge);
		userCountry = (TextView) findViewById(R.id.textViewInfoCountry);
		userClub = (TextView) findViewById(R.id.textViewInfoClub);
		try{
			// Repeats the onResume lookup so the badge is filled before the first resume.
			numberOfNotifications.setText(PreferencesManager.getInstance(this).getUser().unreadNotifications.count+"");
		} catch (NullPointerException e) {
			numberOfNotifications.setText("0");
		}

		numberOfNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeStyleChallengeFragmentOneInfoActivity.this.startActivity(new Intent(FreeStyleChallengeFragmentOneInfoActivity.this, NotificationsActivity.class));
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		try {
			// Picks the middle thumbnail with integer division: 5 thumbnails give index 2, 4 also
			// give index 2. An empty list makes get(0) throw, which is caught so the screen still
			// opens. The image name is passed so onImageDownloaded can recognise this bitmap.
			GetXMLTask task3 = new GetXMLTask(this, this, currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size()/2).getImageName());
			task3.execute(new String[] { currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size()/2).mediaUrl });
		} catch (Exception em) {
			em.printStackTrace();
		}

		imageVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Does nothing when the home team has no video, and a missing first media
					// entry is swallowed, so a tap never crashes.
					if (currentChallenge.homeTeam.video != null) {
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						try {
							i.setDataAndType(Uri.parse(currentChallenge.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");
							startActivity(i);
						} catch (Exception emss) {
						}
					}
				}catch (Exception ems) {
				}
			}
		});

		joinChallengeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("JOIN",currentChallenge.homeTeam.teamSize + "..");
				// Only a player whose sponsor is not active is sent to invite a sponsor; a user
				// with no player detail, or an active sponsor, goes straight to team selection.
				if (myUser.playerDetail != null && myUser.playerDetail.isSponsorActive()){
					getMyTeam(currentChallenge.homeTeam.teamSize);
				} else {
					if( myUser.playerDetail == null ){
						getMyTeam(currentChallenge.homeTeam.teamSize);
					} else {
						startActivity(new Intent(FreeStyleChallengeFragmentOneInfoActivity.this, InviteSponsorActivity.class));
					}
				}
			}
		});

		// Sets the one-vs-one layout first so that, if reading teamSize throws below, the screen
		// still shows one layout.
		layoutForMoreThanOneChallenger.setVisibility(View.GONE);
		layoutForOneVsOneChallengers.setVisibility(View.VISIBLE);

		try {
			if (currentChallenge.homeTeam.teamSize == 1) {
				layoutForMoreThanOneChallenger.setVisibility(View.GONE);
				layoutForOneVsOneChallengers.setVisibility(View.VISIBLE);
			} else {
				layoutForMoreThanOneChallenger.setVisibility(View.VISIBLE);
				layoutForOneVsOneChallengers.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// Both sides use the home team size, so a size of 3 reads "3 vs 3".
			txtTeamSize.setText(currentChallenge.homeTeam.teamSize + " vs "+ currentChallenge.homeTeam.teamSize);
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		// Reloads the full challenge from its href, because the passed-in copy may lack the team
		// members needed below.
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(FreeStyleChallengeFragmentOneInfoActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						try{
							e.printStackTrace();
							Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, "Something went wrong getting User Detail..",
									Toast.LENGTH_LONG).show();
							Log.d("comp", "err");}catch (Exception ee){}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object result) {
						try {
							Response<Object> res = (Response<Object>) result;
							// The body arrives as a generic Object; a JSON round trip through Gson
							// turns it into a ChallengeClass.
							ChallengeClass challengePom = new Gson().fromJson(new Gson().toJson(res.body()), ChallengeClass.class);
							// A team of more than one loads the team record; otherwise the first
							// member's href id loads that player's profile. An empty member list
							// throws and is only logged.
							if(challengePom.homeTeam.teamSize >1){
								getTeamDetail(challengePom.homeTeam.href);
							} else {
								getUserDetail(challengePom.homeTeam.members.items.get(0).getHrefId());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public Object backgroundTask() throws Exception {
						return api.getNextHref(currentChallenge.href).execute();
					}
				});
			}
		});
	}

	/**
	 * Asks the server for the player's teams of the challenge's team size and decides how to join
	 * based on how many come back.
	 */
	private void getMyTeam(final int size){
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(FreeStyleChallengeFragmentOneInfoActivity.this, "", new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						try{
							e.printStackTrace();
							Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, "Something went wrong FreeStyle..",
									Toast.LENGTH_LONG).show();
							Log.d("comp", "err");}catch (Exception ee){}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object result) {
						try {
							Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
							// A 400 response shows the server's "message" field if its JSON error
							// body has one, otherwise the generic error string.
							if (res.code() == 400) {
								JSONObject obj = new JSONObject(res.errorBody().string());
								if (obj.has("message")) {
									Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, getString(R.string.error_message),
											Toast.LENGTH_SHORT).show();
								}
							} else if (res.code() == 200) {
								ArrayList<FreeStyleMyTeamItems> items = res.body().items;
								// Size 1 with any teams joins with the first team; any other size
								// joins directly only when exactly one team fits. For size 3 with
								// 2 teams, the picker screen opens with the size and this screen
								// closes; with no teams a toast refuses the join.
								if (size == 1 && !items.isEmpty()){
									setSelectedTeam(items.get(0));
									joinChallenge();
								} else if (items.size() == 1) {
									setSelectedTeam(items.get(0));
									joinChallenge();
								} else if (items.size() > 1) {
									Intent intent = new Intent(FreeStyleChallengeFragmentOneInfoActivity.this, FreeStyleJoinChallengeActivity.class);
									intent.putExtra("WHERE_FROM","joinChallenge");
									intent.putExtra("size", size);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, "You can not join to this challenge."
											, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, getString(R.string.error_message),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public Object backgroundTask() throws Exception {
						return api.getFreeStyleMyTeamObject(size).execute();
					}
				});
			}
		});
	}

	/**
	 * Sends the join request for the current challenge with the selected team's href.
	 */
	private void joinChallenge(){
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(FreeStyleChallengeFragmentOneInfoActivity.this, "Sending..", new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, e.getLocalizedMessage(),
								Toast.LENGTH_LONG).show();
						Log.d("comp", "err");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object result) {
						try {
							Response<PlayerFansSearch> res = (Response<PlayerFansSearch>) result;
							if (res.code() == 400){
								JSONObject obj = new JSONObject(res.errorBody().string());
								if (obj.has("message")) {
									Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, getString(R.string.error_message),
											Toast.LENGTH_SHORT).show();
								}
							} else if(res.code() == 200 || res.code() == 204){
                                getChallenge(currentChallenge.getHrefId());
							}
						} catch (Exception e){
							// A failure while reading the response, including a 400 body that is
							// not valid JSON, shows the generic error.
							Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, getString(R.string.error_message),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public Object backgroundTask() throws Exception {
						return api.joinChallenge(currentChallenge.getHrefId(),selectedTeam.href).execute();
					}
				});
			}
		});
	}


	/**
	 * Fetches the challenge by id after a join, so the info screen opened below gets the updated
	 * challenge rather than the copy from the intent.
	 */
	public void getChallenge(final String HrefId){
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(FreeStyleChallengeFragmentOneInfoActivity.this, "Loading Challenge..", new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						try{
							e.printStackTrace();
							Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, "" + e.getMessage(),
									Toast.LENGTH_LONG).show();
							Log.d("comp", "err");
						} catch (Exception ex){
							e.printStackTrace();
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object result) {
						try {
							Response<ChallengeClass> res = (Response<ChallengeClass>) result;
							if (res.code() == 400){
								JSONObject obj = new JSONObject(res.errorBody().string());
								if (obj.has("message")) {
									Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, getString(R.string.error_message),
											Toast.LENGTH_SHORT).show();
								}
							} else if(res.code() == 200) {
								// The order is: open the challenge info screen, report
								// RESULT_OK to the caller, close this screen, then refresh the
								// challenge list.
								Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, "Joined", Toast.LENGTH_SHORT).show();
								Intent i = new Intent(FreeStyleChallengeFragmentOneInfoActivity.this, FreeStyleChallengeInfoActivity.class);
								i.putExtra("EXTRA_CHALLENGE", res.body());
								startActivity(i);
								setResult(RESULT_OK);
								finish();
								FreeStyleFragmentOne.getInstance().refreshRecyclerView();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public Object backgroundTask() throws Exception {
						return api.getChallengewithId(HrefId).execute();
					}
				});
			}
		});
	}

	/**
	 * Fetches the home team from its href and fills its wins, losses, draws, name and team size,
	 * then downloads its image.
	 */
	public void getTeamDetail(final String TeamDetailHref){
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(FreeStyleChallengeFragmentOneInfoActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						try{
							e.printStackTrace();
							Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, "Something went wrong getting User Detail..",
									Toast.LENGTH_LONG).show();
							Log.d("comp", "err");}catch (Exception ee){}
					}
					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object result) {
						// This separate listener sends the team image straight to imageTeam
						// without name matching, so it never goes through onImageDownloaded.
						ImageDoneDownloadingListener imageDoneDownloadingListener = new ImageDoneDownloadingListener() {
							@Override
							public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
								FreeStyleChallengeFragmentOneInfoActivity.this.imageTeam.setImageBitmap(bitmap);
							}
						};
						try {
							Response<Object> res = (Response<Object>) result;

							// Same Gson round trip as in onCreate, turning the generic body into a
							// team object.
							FreeStyleMyTeamItems freeStyleMyTeamItems = new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamItems.class);

							// Each field has its own try, so one missing count only resets that
							// view and the others still fill.
							try{
								txtWins.setText(freeStyleMyTeamItems.wins.count+"");
							}catch (Exception e){
								txtWins.setText("0");
							}

							try{
								txtLosses.setText(freeStyleMyTeamItems.losses.count+"");
							}catch (Exception e){
								txtLosses.setText("0");
							}

							try{
								txtDraws.setText(freeStyleMyTeamItems.draws.count+"");
							}catch (Exception e){
								txtDraws.setText("0");
							}

							try{
								txtTeamName.setText(freeStyleMyTeamItems.teamName+"");
							}catch (Exception e){
								txtTeamName.setText("0");
							}

							try{
								txtTeamSize.setText(currentChallenge.homeTeam.teamSize + " vs "+ currentChallenge.homeTeam.teamSize);
							}catch (Exception e){
								txtTeamSize.setText("0");
							}

							try{
								// The second team-size view shows the bare number, for example
								// "3".
								txtTeamSize2.setText(
										currentChallenge.homeTeam.teamSize + "");
							}catch (Exception e){
								txtTeamSize2.setText("");
							}


							GetXMLTask task = new GetXMLTask(FreeStyleChallengeFragmentOneInfoActivity.this, imageDoneDownloadingListener, freeStyleMyTeamItems.getImageName(),  100, true);
							task.execute(freeStyleMyTeamItems
									.teamImageUrl);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public Object backgroundTask() throws Exception {
						return api.getNextHref(TeamDetailHref).execute();
					}
				});
			}
		});
	}

	/**
	 * Loads the single home player's profile and shows it in the one-vs-one layout. It replaces
	 * userMain, so later image callbacks match against this player rather than the logged-in user.
	 */
	public void getUserDetail(final String userHrefId){
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(FreeStyleChallengeFragmentOneInfoActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						try{
						e.printStackTrace();
						Toast.makeText(FreeStyleChallengeFragmentOneInfoActivity.this, "Something went wrong getting User Detail..",
								Toast.LENGTH_LONG).show();
						Log.d("comp", "err");}catch (Exception ee){}
					}
					@SuppressWarnings("unchecked")
					@Override
					public void onComplete(Object result) {
						try {
							Response<User> res = (Response<User>) result;
							// A null body does not throw here; the log line below throws, the
							// outer catch only logs, and the views keep their defaults.
							userMain = res.body();
							Log.d("user real",res.body().username + "");
							try{
								userName.setText(userMain.username);
							} catch (Exception e){
								userName.setText("");
						}
						try{
							userAge.setText(userMain.playerDetail.age);
						} catch (Exception e){
							userAge.setText("");
						}
						try{
							userCountry.setText(userMain.country.name);
						} catch (Exception e){
							userCountry.setText("");
						}
						try{
							userClub.setText(userMain.primaryOrganization.name);
						} catch (Exception e){
							userClub.setText("");
						}
						try{
							userBadges.setText(userMain.playerDetail
									.statsByPeriod
									.stats
									.allTime
									.badges
									.count+"");
						} catch (Exception e){
							userBadges.setText("0");
						}
							try{
								// The goals view shows all-time skill points plus all-population
								// challenge points, so 40 and 60 show "100"; a null anywhere in
								// either path shows "0".
								userGoals.setText(
								(userMain.playerDetail
									.statsByPeriod
									.stats
									.allTime
									.skills
									.points
								+
								userMain.playerDetail
									.statsByPeriod
									.stats
									.allTime
									.challengeStatsByPopulation
									.stats
									.all
									.points)+"");
							} catch (Exception e){
								userGoals.setText("0");
						}try{
							// The points view shows the all-time international challenge count.
							userPoints.setText(userMain.playerDetail
									.statsByPeriod
									.stats
									.allTime
									.challengeStatsByPopulation
									.stats
									.international
									.count+"");
						} catch (Exception e){
							userPoints.setText("0");
						}

						// The avatar download starts before the flag download, which has its own
						// try, so a missing country does not stop the avatar.
						GetXMLTask task = new GetXMLTask(FreeStyleChallengeFragmentOneInfoActivity.this,
								FreeStyleChallengeFragmentOneInfoActivity.this, "UserProfileImage");
						task.execute(userMain.avatarURL);

						GetXMLTask task2 = new GetXMLTask(FreeStyleChallengeFragmentOneInfoActivity.this,
								FreeStyleChallengeFragmentOneInfoActivity.this, "UserCountryFlag");
						try {
							task2.execute(userMain.country.flagUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public Object backgroundTask() throws Exception {
						return api.getUserInfo(userHrefId).execute();
					}
				});
			}
		});
	}

	/**
	 * Assigns the static field, so the choice is shared by every instance; getMyTeam calls it
	 * right before joinChallenge.
	 */
	public static void setSelectedTeam(FreeStyleMyTeamItems selectedTeam) {
		FreeStyleChallengeFragmentOneInfoActivity.selectedTeam = selectedTeam;
	}

	/**
	 * Routes each finished download by its image name: avatar id or flag URL goes to the profile
	 * views, the middle thumbnail name goes to the video view. Each check has its own try, so a
	 * failed profile match still lets the thumbnail check run.
	 */
	@Override
	public void onImageDownloaded(final int position,final boolean isItDownloaded, final Bitmap bitmap,
			final String imgName) {

		try {
			// With no userMain yet, profile matching is skipped and only the thumbnail check runs.
			if (userMain != null)
				if (userMain.getAvatarID().equalsIgnoreCase(imgName)) {
					circleImageProfile.setImageBitmap(bitmap);
				} else if (userMain.country.flagUrl.contains(imgName)) {
					imageCountryFlag.setImageBitmap(bitmap);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (currentChallenge.homeTeam
					.video.thumbnails.get(currentChallenge.homeTeam
							.video.thumbnails.size()/2).getImageName().equalsIgnoreCase(imgName)) {
				imageVideo.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// When the challenge has no video or thumbnails, the method returns here and the play
			// icon keeps its layout visibility.
			return;
		}

		try {
			// Runs on every download callback; the play icon shows only when the video has at
			// least one media entry.
			if (currentChallenge.homeTeam.video.videoMedia != null && !currentChallenge.homeTeam.video.videoMedia.isEmpty()) {
				playIcon.setVisibility(View.VISIBLE);
			} else {
				playIcon.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {

		}

	}

}

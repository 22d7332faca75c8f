/*
 * Shows the signed-in player's profile (name, age, stats, teams, club, coach and three images)
 * taken from the user object held by the host ProfileSettingsActivity. onCreateView binds every
 * view field and then calls oncreateActivityInflate, which reads that user and fills the views, so
 * the fields must be bound before any fill. Pull-to-refresh calls getUserDetail, which fetches the
 * user from the API, saves it through PreferencesManager, puts the saved copy back on the activity
 * and fills the views again.
 */
package solderel.topya.player.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class ProfileSettingsFragment1 extends Fragment {
	private static final String ARG_POSITION = "position";
	public User mainUser;

	public TextView profileName;
	public TextView profileAge;
	public TextView profileGoalsNum;
	public TextView profileCapsNum;
	public TextView profileBadgesNum;
	public TextView profileFansNum;
	public TextView profileFanOfNum;
	public TextView profileWinsCount;
	public TextView profileDrawsCount;
	public TextView profileLossesCount;
	public TextView profileInProgressCount;
	public TextView profileCountry;
	public TextView profileClub;
	public TextView virtualCoachName;
	public ImageView imageProfile;
	public ImageView imageCoach;
	public ImageView imageountryFlag;
	public TextView profileRemainingChallengesCount;
	public TextView profileTeamsList;

	MyGlobalFunctions myGlobalFunctions;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private ImageDoneDownloadingListener mPrivateImageProfileListener;
	private int maxImageHeigh = 100;
	/**
	 * Set by each newInstance call and returned by getInstance, so it holds the most recently
	 * created fragment, or null before the first newInstance.
	 */
	public static ProfileSettingsFragment1 f;

	public static ProfileSettingsFragment1 newInstance(int position) {
		f = new ProfileSettingsFragment1();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		f.setArguments(args);
		return f;
	}

	public static ProfileSettingsFragment1 getInstance() {
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.profile_settings1, container, false);

		profileName = (TextView) rootView.findViewById(R.id.textViewInfoName);
		profileAge = (TextView) rootView.findViewById(R.id.textViewInfoAge);
		profileCountry = (TextView) rootView
				.findViewById(R.id.textViewInfoCountry);
		profileClub = (TextView) rootView.findViewById(R.id.textViewInfoClub);
		profileGoalsNum = (TextView) rootView.findViewById(R.id.goals_txt_view);
		profileCapsNum = (TextView) rootView.findViewById(R.id.caps_txt_view);
		profileBadgesNum = (TextView) rootView
				.findViewById(R.id.badges_txt_view);

		profileFansNum = (TextView) rootView.findViewById(R.id.fans_txt_view);
		profileFanOfNum = (TextView) rootView
				.findViewById(R.id.fanOf_txt_view);
		profileWinsCount = (TextView) rootView.findViewById(R.id.wins_txt_view);
		profileDrawsCount = (TextView) rootView
				.findViewById(R.id.draws_txt_view);
		profileLossesCount = (TextView) rootView
				.findViewById(R.id.loses_txt_view);
		profileInProgressCount = (TextView) rootView
				.findViewById(R.id.inProgress_txt_view);

		virtualCoachName = (TextView) rootView
				.findViewById(R.id.coach_name_txt_view);

		imageProfile = (ImageView) rootView.findViewById(R.id.profile_image);
		imageCoach = (ImageView) rootView.findViewById(R.id.imageCoach);
		imageountryFlag = (ImageView) rootView.findViewById(R.id.countryFlag);

		profileRemainingChallengesCount = (TextView) rootView
				.findViewById(R.id.remaining_challenges);

		profileTeamsList = (TextView) rootView
				.findViewById(R.id.teams_text_view);

		// Runs after all view lookups above, because the fill writes to those fields; the swipe
		// layout is not needed for the first fill, so it is wired afterwards.
		oncreateActivityInflate();
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getUserDetail();
					}
				});
		Log.d("onCreateView", "end");
		return rootView;
	}

	public void oncreateActivityInflate() {
		Log.d("onCreateView", "start");
		// Requires the host to be a ProfileSettingsActivity, otherwise the cast throws; a null
		// userMain fails on the next line, which no try block covers.
		mainUser = ((ProfileSettingsActivity) getActivity()).userMain;

		profileName.setText(mainUser.username);
		if (mainUser.playerDetail != null) {
			profileAge.setText(mainUser.playerDetail.age);

			try {
				// Goals are the all-time skills points plus the all-time challenge points, e.g. 12
				// + 30 shows "42"; the leading "" makes the int sum a string instead of a resource
				// id.
				profileGoalsNum.setText(""
						+ (mainUser.playerDetail.statsByPeriod.stats.allTime.skills.points + mainUser.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.points));

				profileCapsNum
						.setText(""
								+ mainUser.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.international.count);

				profileBadgesNum.setText("" + mainUser.playerDetail.badges.count);

				profileFansNum.setText("" + mainUser.playerDetail.fans.count);
				profileWinsCount
						.setText(""
								+ mainUser.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.win);
				profileDrawsCount
						.setText(""
								+ mainUser.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.draw);
				profileLossesCount
						.setText(""
								+ mainUser.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.loss);
				profileInProgressCount
						.setText(""
								+ mainUser.playerDetail.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.inProgress);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			profileCountry.setText(mainUser.country.name);
		} catch (Exception e) {
			profileCountry.setText("");
		}

		/******************************************** TEAMS ************************/

		String teamsList = "";
		try {
			// The loop is bounded by teams.count rather than by the item list, so an exception
			// from any cause, such as a missing team list, blanks the whole teams text.
			for (int i = 0; i < mainUser.playerDetail.teams.count; i++) {
				teamsList += mainUser.playerDetail.teams.items.get(i).name
						+ "\n";
			}
			profileTeamsList.setText(teamsList);
		} catch (Exception e) {
			profileTeamsList.setText("");
		}

		/******************************************** NUMBER REMAINING **************************/

		try {
			// Zero is treated as no limit: 3 formats the count label with 3, while 0 or any
			// exception shows the unlimited label.
			if (mainUser.playerDetail.challengesRemaining != 0) {
				profileRemainingChallengesCount.setText(String.format(
						getString(R.string.lbl_number_remaining_count),
						mainUser.playerDetail.challengesRemaining));
			} else {
				profileRemainingChallengesCount
						.setText(R.string.lbl_number_remaining_unlimited);
			}
		} catch (Exception e) {
			profileRemainingChallengesCount
					.setText(R.string.lbl_number_remaining_unlimited);
		}

		try {
			profileClub.setText("" + mainUser.primaryOrganization.name);
		} catch (Exception e) {
			profileClub.setText("");
		}
		try {
			profileFanOfNum.setText("" + mainUser.fanOf.count);
		} catch (Exception e) {
			profileFanOfNum.setText("");
		}
		try {
			virtualCoachName.setText(mainUser.playerDetail.virtualCoach.name);
		} catch (Exception e) {
			// A missing virtual coach or name shows this literal text, not an empty string.
			virtualCoachName.setText("MISSING COACH");
		}

		// The flag download needs country and its flag name; if either is missing the exception is
		// dropped and the flag view stays unchanged.
		try {
			GetXMLTask imgTask = new GetXMLTask(getActivity(),
					new ImageDoneDownloadingListener() {
						@Override
						public void onImageDownloaded(int position,
								boolean isItDownloaded, Bitmap img,
								String imgName) {
							imageountryFlag.setImageBitmap(img);
						}
					}, mainUser.country.flagName(), maxImageHeigh,
					true);

			imgTask.execute(mainUser.country.flagUrl);
		} catch (Exception e) {
		}

		// This local shadows the profileName TextView field and holds only the image name passed
		// to the download task.
		String profileName = " ";
		try {
			// The image name is the last path segment of the avatar URL, e.g. "a/b/c.png" gives
			// "c.png"; a null URL leaves the name as " ".
			String[] arrOfStr = (mainUser.avatarURL).split("/");
			profileName = arrOfStr[arrOfStr.length - 1];
		} catch (Exception e) {
			Log.e("Exception ", e.toString());
		}

		// Unlike the flag task, this task is built outside the try block, so only execute is
		// guarded.
		GetXMLTask imgTask = new GetXMLTask(getActivity(),
				new ImageDoneDownloadingListener() {
					@Override
					public void onImageDownloaded(int position,
							boolean isItDownloaded, Bitmap img, String imgName) {
						imageProfile.setImageBitmap(img);

					}
				}, profileName, maxImageHeigh, true);

		try {
			imgTask.execute(mainUser.avatarURL);
		} catch (Exception e) {

		}
		// Same last-segment rule as the avatar, applied to the virtual coach's avatar URL.
		String coachName = " ";
		try {
			String[] arrOfStr = (mainUser.playerDetail.virtualCoach.avatarURL)
					.split("/");
			coachName = arrOfStr[arrOfStr.length - 1];
		} catch (Exception e) {
			Log.e("Exception ", e.toString());
		}
		GetXMLTask imgTaskCoach = new GetXMLTask(getActivity(),
				new ImageDoneDownloadingListener() {
					@Override
					public void onImageDownloaded(int position,
							boolean isItDownloaded, Bitmap img, String imgName) {
						imageCoach.setImageBitmap(img);
					}
				}, coachName, maxImageHeigh, true);
		try {
			imgTaskCoach.execute(mainUser.playerDetail.virtualCoach.avatarURL);
		} catch (Exception e) {

		}

	}

	/**
	 * The request runs through RestApi.checkInternet and BackgroundWorker; each exit path stops
	 * the refresh spinner.
	 */
	public void getUserDetail() {
		final RestApi api = new RestApi(getActivity());
		api.checkInternet(new Runnable() {

			@Override
			public void run() {
				BackgroundWorker.run(getActivity(), "",
						new BackgroundWorker.TaskHandler() {
							@Override
							public void onError(Exception e) {
								e.printStackTrace();
								mSwipeRefreshLayout.setRefreshing(false);
								Log.d("comp", "err");
							}

							@Override
							public void onComplete(Object result) {
								try {
									Response<User> res = (Response<User>) result;
									int min_code = 200;
									// Only 200 counts as success; any other code goes to the
									// error-body branch.
									if (res.code() == min_code) {
										PreferencesManager
												.getInstance(getActivity())
												.addUser(res.body());

										mSwipeRefreshLayout
												.setRefreshing(false);
										// The refill reads the activity's userMain, so it gets the
										// stored user first.
										((ProfileSettingsActivity) getActivity()).userMain = PreferencesManager
												.getInstance(getActivity()).getUser();
										oncreateActivityInflate();
									} else {
										mSwipeRefreshLayout
												.setRefreshing(false);
										// The error body is parsed as JSON and its "message" field
										// is toasted when present; a body that is not JSON throws
										// and ends in the generic error toast below.
										JSONObject obj = new JSONObject(res
												.errorBody().string());

										if (obj.has("message")) {
											Toast.makeText(getActivity(),
													obj.getString("message"),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getActivity(),
													getString(R.string.error_message),
													Toast.LENGTH_SHORT).show();
										}
									}
								} catch (Exception e) {
									mSwipeRefreshLayout.setRefreshing(false);
									// Only this path checks for a detached fragment before showing
									// a toast.
									if (getActivity() != null)
										Toast.makeText(getActivity(),
												getString(R.string.error_message),
												Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public Object backgroundTask() throws Exception {
								// Runs the Retrofit call synchronously and hands the Response to
								// onComplete as result.
								return api.getUserDetail().execute();
							}
						});
			}

		});
	}
}

/*
 * Feeds a RecyclerView with one header row for a single player, followed by one row per skill
 * path, so adapter position p above 0 maps to data.items index p-1. The header shows the player's
 * name, username, avatar and period stats, and three tab-like text views switch the shared
 * statsState string and re-run initiateCounts to refill the counts. Avatars are kept in bmpImages
 * under the last URL segment, read from a local file if one exists, or else fetched by GetXMLTask,
 * whose callback decodes the file and asks for a rebind. Binding the last position calls the
 * load-more listener, and addItemsToAdapter appends the next page and refreshes every row.
 */
package solderel.topya.coach.my_teams.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.player.skills.SkillsInfoActivity;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class CoachMyTeamsInfoProfileAdapter extends RecyclerView.Adapter<CoachMyTeamsInfoProfileAdapter.ViewHolder > {

	Context context;
	PathSkillsModel data;
	PlayerDetailsClass currentKid;
	/**
	 * Target width and height passed to calculateInSampleSize on both avatar decode paths, so a
	 * cached avatar is subsampled toward 100 by 100.
	 */
	private int maxImageHeigh = 100;
	MyGlobalFunctions myGlobalFunctions;
	/**
	 * Decoded avatars keyed by file name, the last '/' segment of avatarURL; a hit lets a rebind
	 * skip the disk and the download.
	 */
	public HashMap<String, Bitmap> bmpImages = new HashMap<>();
	/**
	 * Holds the download callback only until it is handed to GetXMLTask and then set back to null,
	 * so the task's own reference keeps the callback alive.
	 */
	private ImageDoneDownloadingListener mPrivateImageProfileListener;

	private OnItemClickListener mItemClickListener;

	public enum StatsState {THISWEEK, THISMONTH, ALLTIME};
	/**
	 * Period shown in the header, stored as the enum constant's name and compared with equals in
	 * initiateCounts; it starts at THISWEEK, matching the blue colour VHHeader gives thisWeekBtn.
	 */
	String statsState = StatsState.THISWEEK.toString();
	/**
	 * Weights for the two halves of a row's progress bar, rebuilt on every item bind.
	 */
	LinearLayout.LayoutParams param;
	LinearLayout.LayoutParams param2;

	/**
	 * Position 0 is always the header; every other position is an item row.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private LoadMoreItemsInTheList loadMoreItemsInTheListListener;

	public CoachMyTeamsInfoProfileAdapter(Context context, PathSkillsModel data, PlayerDetailsClass currentKid, LoadMoreItemsInTheList loadMoreItemsInTheList) {

		// A null model or null item list becomes an empty model, so getItemCount returns 1 and
		// only the header shows.
		if (data==null || data.items==null) {
			data = new PathSkillsModel();
			data.items = new ArrayList<>();
		}
		this.context = context;
		this.data = data;
		this.currentKid = currentKid;
		loadMoreItemsInTheListListener = loadMoreItemsInTheList;
	}

	/**
	 * Appends the given items in order, keeping duplicates; a null or empty list adds nothing but
	 * still refreshes.
	 */
	public void addItemsToAdapter(ArrayList<PathSkillsItem> list) {
		if (list!=null && list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				data.items.add(list.get(i));
			}
		}
		// A full refresh also rebinds the header, which reapplies its counts and avatar.
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		ViewHolder vh = null;
		View v;
		if(viewType == TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_my_teams_info_profile_row, parent, false);
			vh = new VHItem(v);

		} else if(viewType == TYPE_HEADER) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_my_team_info_profile_header, parent, false);
			vh = new VHHeader(v);

		} else {

			// getItemViewType only returns TYPE_HEADER or TYPE_ITEM, so this branch is reached
			// only if that mapping changes.
			throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
		}
		return vh;
	}

	/**
	 * The listener is called by the header's settings icon and by every row's root view through
	 * ViewHolder; it must be set before settingsBtn is tapped, since that click calls it directly.
	 */
	public void SetOnItemClickListener(final OnItemClickListener mItemClickListener){
		this.mItemClickListener = mItemClickListener;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		if (holder instanceof VHItem) {
			// The index is offset by one for the header, so position 3 reads items[2].
			final PathSkillsItem dataItem = data.items.get(position-1);
			// A failure setting the name is swallowed so the row still gets its progress bar and
			// info text.
			try {
				((VHItem)holder).pathName.setText(dataItem.name);
			} catch (Exception e) {
			}

			float filled;
			float full;

			// When the skill counts can't be read, the fallback is 0 of 1, which shows 0% with all
			// the weight on the unfilled side.
			try {
				filled = dataItem.skills.counts.accomplished;
				full = dataItem.skills.count;
				Log.d("full", full+"..");
			} catch (Exception e) {
				filled = 0;
				full = 1;
			}

			// The filled weight goes to the right view and full minus filled to the left. For 3 of
			// 12 accomplished the weights are 3 and 9 and the text is (int)(0.25*100) = "25%"; 2
			// of 3 truncates 66.6 to "66%".
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, filled);
			param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, full - filled);

			((VHItem)holder).textProsentage.setText(((int)((filled/full)*100))+"%");
			((VHItem)holder).viewProsentageLeft.setLayoutParams(param2);
			((VHItem)holder).viewProsentageRight.setLayoutParams(param);

			try {
				((VHItem) holder).infoText.setText(dataItem.path.overviewVideo.name);
			}catch (Exception e){
				((VHItem) holder).infoText.setText("");
			}

			((VHItem)holder).rowContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Opens SkillsInfoActivity with the player's username, the tapped path item
					// (position-1, captured when bound) and an "info" flag of 1.
					Intent intent = new Intent(context, SkillsInfoActivity.class);
					PathSkillsItem selectedPlayer = data.items.get(position-1);
					intent.putExtra("EXTRA_KID", currentKid.username);
					intent.putExtra("EXTRA_SKILL", selectedPlayer);
					intent.putExtra("info", 1);
					context.startActivity(intent);
				}
			});

		} else if (holder instanceof VHHeader) {

			// Counts are filled on every bind; each period button then recolours all three
			// buttons, updates statsState and refills the counts on this same holder.
			initiateCounts(holder);

			((VHHeader)holder).thisWeekBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((VHHeader)holder).thisWeekBtn.setTextColor(context.getResources().getColor(R.color.blue_button));
					((VHHeader)holder).thisMonthBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
					((VHHeader)holder).allTimeBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));

					statsState = StatsState.THISWEEK.toString();

					initiateCounts(holder);
				}
			});

			((VHHeader)holder).thisMonthBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((VHHeader)holder).thisWeekBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
					((VHHeader)holder).thisMonthBtn.setTextColor(context.getResources().getColor(R.color.blue_button));
					((VHHeader)holder).allTimeBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));

					statsState = StatsState.THISMONTH.toString();

					initiateCounts(holder);
				}
			});

			((VHHeader)holder).allTimeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((VHHeader)holder).thisWeekBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
					((VHHeader)holder).thisMonthBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
					((VHHeader)holder).allTimeBtn.setTextColor(context.getResources().getColor(R.color.blue_button));

					statsState = StatsState.ALLTIME.toString();

					initiateCounts(holder);
				}
			});

			// Null name parts become empty, so a first name with no last name shows with a
			// trailing space; a null currentKid falls to the catch.
			try {
				((VHHeader)holder).kidsName.setText((currentKid.firstName == null ? "" : currentKid.firstName) + " "
						+ (currentKid.lastName == null ? "" : currentKid.lastName));
			} catch (NullPointerException e) {
				((VHHeader)holder).kidsName.setText("");
			}

			try {
				((VHHeader)holder).kidsUsername.setText(currentKid.username);
			} catch (NullPointerException e) {
				((VHHeader)holder).kidsUsername.setText("");
			}

			((VHHeader)holder).settingsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reports the header's own bound position, which is 0.
					mItemClickListener.onItemClick(view, position);
				}
			});

			// set profile image
			String profileName = " ";
			try {
				// For example "x/y/photo.png" gives "photo.png".
				String[] imgNames = currentKid.avatarURL.split("/");
				profileName = imgNames[imgNames.length - 1];
			} catch (Exception e) {
				Log.e("Exception ", e.toString());
			}

			((VHHeader)holder).profileImage.setImageBitmap(null);

			// check if you have the image in the bmpImages
			if (!bmpImages.containsKey(profileName)) {
				// Uses the app's external files directory when storage is mounted and that
				// directory exists, and the internal files directory otherwise; the download
				// callback below checks this same path.
				File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					if (context.getExternalFilesDir(null) == null) {
						cacheFileProfileImage = new File(context.getFilesDir(), profileName);
					}
				} else {
					cacheFileProfileImage = new File(context.getFilesDir(), profileName);
				}

				// Two-pass decode: the first pass reads only the bounds, the sample size is
				// computed from them, and the second pass decodes the subsampled bitmap.
				if (cacheFileProfileImage.exists()) {
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
					bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
					bmOptions.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
					bmpImages.put(profileName, bitmap);

					// Posting defers notifyItemChanged until the current bind has returned; the
					// rebind then finds the bitmap in bmpImages and simply sets it.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyItemChanged(position);
						}
					});
				} else {
					Log.e("Image   asd", profileName + "//  " + position);
					final String finaProfileImageName = profileName;
					final File finalCacheFileProfileImage = cacheFileProfileImage;

					// The callback ignores its bitmap argument and reloads from the cache file. If
					// the file is still missing, the image is cleared; otherwise the header is
					// rebound. Note that a null decode still puts a key, so that rebind sets a
					// null bitmap.
					mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
						@Override
						public void onImageDownloaded(int downloadedPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
							if (finalCacheFileProfileImage.exists()) {
								BitmapFactory.Options bmOptions = new BitmapFactory.Options();
								bmOptions.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
								bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
								bmOptions.inJustDecodeBounds = false;
								Bitmap bitmap2 = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
								bmpImages.put(finaProfileImageName, bitmap2);
							}

							if (!bmpImages.containsKey(finaProfileImageName)) {
								((VHHeader)holder).profileImage.setImageBitmap(null);
							} else {
								notifyItemChanged(position);
							}
						}
					};

					((VHHeader)holder).profileImage.setImageBitmap(null);
					// The task is given the position, context, callback and file name, and is
					// started with the full avatar URL.
					GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
					mPrivateImageProfileListener = null;
					// Any exception from starting the task is ignored, which leaves the avatar
					// blank.
					try {
						task.execute(new String[]{currentKid.avatarURL});
					} catch (Exception e) {
					}
				}
			} else {
				((VHHeader)holder).profileImage.setImageBitmap(bmpImages.get(profileName));
			}
		}

		// getItemCount is items + 1, so this fires when the last item row binds, or at the header
		// when there are no items. Every rebind of that position fires it again, so the listener
		// gets repeated calls.
		if (position >= getItemCount() - 1) {
			loadMoreItemsInTheListListener.loadMore("last Item "+position);
		}
	}

	/**
	 * Holds the header's views, looked up once per inflation.
	 */
	class VHHeader extends ViewHolder {
		TextView kidsName;
		TextView kidsUsername;
		TextView thisWeekBtn;
		TextView thisMonthBtn;
		TextView allTimeBtn;
		TextView countGoals;
		TextView countCups;
		TextView countBadges;
		TextView countFreestyle;
		ImageView settingsBtn;
		CircleImageView profileImage;

		public VHHeader(View itemView) {
			super(itemView);

			kidsName = (TextView) itemView.findViewById(R.id.kids_name);
			kidsUsername = (TextView) itemView.findViewById(R.id.kids_username);
			thisWeekBtn = (TextView) itemView.findViewById(R.id.this_week);
			thisWeekBtn.setTextColor(context.getResources().getColor(R.color.blue_button));
			thisMonthBtn = (TextView) itemView.findViewById(R.id.this_month);
			allTimeBtn = (TextView) itemView.findViewById(R.id.all_time);
			countGoals = (TextView) itemView.findViewById(R.id.count_goals);
			countCups = (TextView) itemView.findViewById(R.id.count_cups);
			countBadges = (TextView) itemView.findViewById(R.id.count_badges);
			countFreestyle = (TextView) itemView.findViewById(R.id.count_freestyle);
			settingsBtn = (ImageView) itemView.findViewById(R.id.settings_btn);
			profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
		}
	}

	/**
	 * Holds one skill-path row's views; rowContainer gets its own click handler on each bind.
	 */
	class VHItem extends ViewHolder {
		TextView pathName;
		TextView infoText;
		TextView textProsentage;
		View viewProsentageLeft;
		View viewProsentageRight;
		LinearLayout rowContainer;

		public VHItem(View itemView) {
			super(itemView);

			pathName = (TextView) itemView.findViewById(R.id.path_name);
			infoText = (TextView) itemView.findViewById(R.id.info_text);
			textProsentage = (TextView) itemView.findViewById(R.id.textProsentage);
			viewProsentageLeft = itemView.findViewById(R.id.viewProsentageleft);
			viewProsentageRight = itemView.findViewById(R.id.viewProsentageRight);
			rowContainer = (LinearLayout) itemView.findViewById(R.id.coach_my_teams_linear_layout);
		}
	}

	@Override
	public int getItemCount() {
		// Items plus one header; the catch yields 0 if data or its list is null, which the
		// constructor rules out at creation.
		int size = 0;
		try {
			size = data.items.size()+1;
		} catch (Exception e) {
		}
		return size;
	}

	@Override
	public int getItemViewType(int position) {
		if (isPositionHeader(position)) {
			return TYPE_HEADER;
		}
		return TYPE_ITEM;
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	/**
	 * Every row's root view forwards clicks to mItemClickListener with the current adapter
	 * position, and does nothing while no listener is set.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public TextView txtHeader;
		public ViewHolder(View v) {
			super(v);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Set the onItemClickHandler through a Setter
			if(mItemClickListener!=null){
				mItemClickListener.onItemClick(view, getAdapterPosition());
			}
		}
	}

	/**
	 * Fills the header's four stats for the period in statsState, and holder must be a VHHeader.
	 * Each block has its own catch, so a missing branch zeroes only that field. Goals add skill
	 * points to challenge points (40 + 15 shows "55"), cups show the challenge count, badges show
	 * the badge count, and freestyle shows win-draw-loss such as "3-1-2", falling back to "0-0-0".
	 */
	public void initiateCounts(final ViewHolder holder) {

		try {
			if (statsState.equals(StatsState.THISWEEK.toString())) {
				((VHHeader)holder).countGoals.setText(""+(currentKid.statsByPeriod.stats.thisWeek.skills.points
						+currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.points));
			} else if (statsState.equals(StatsState.THISMONTH.toString())) {
				((VHHeader)holder).countGoals.setText(""+(currentKid.statsByPeriod.stats.thisMonth.skills.points
						+currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.points));
			} else if (statsState.equals(StatsState.ALLTIME.toString())) {
				((VHHeader)holder).countGoals.setText(""+(currentKid.statsByPeriod.stats.allTime.skills.points
						+currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.points));
			}
		} catch (NullPointerException e) {
			((VHHeader)holder).countGoals.setText("0");
		}

		try {
			if (statsState.equals(StatsState.THISWEEK.toString())) {
				((VHHeader)holder).countCups.setText(""+(currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.count));
			} else if (statsState.equals(StatsState.THISMONTH.toString())) {
				((VHHeader)holder).countCups.setText(""+(currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.count));
			} else if (statsState.equals(StatsState.ALLTIME.toString())) {
				((VHHeader)holder).countCups.setText(""+(currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.count));
			}
		} catch (NullPointerException e) {
			((VHHeader)holder).countCups.setText("0");
		}

		try {
			if (statsState.equals(StatsState.THISWEEK.toString())) {
				((VHHeader)holder).countBadges.setText(""+(currentKid.statsByPeriod.stats.thisWeek.badges.count));
			} else if (statsState.equals(StatsState.THISMONTH.toString())) {
				((VHHeader)holder).countBadges.setText(""+(currentKid.statsByPeriod.stats.thisMonth.badges.count));
			} else if (statsState.equals(StatsState.ALLTIME.toString())) {
				((VHHeader)holder).countBadges.setText(""+(currentKid.statsByPeriod.stats.allTime.badges.count));
			}
		} catch (NullPointerException e) {
			((VHHeader)holder).countBadges.setText("0");
		}

		try {
			if (statsState.equals(StatsState.THISWEEK.toString())) {
				((VHHeader)holder).countFreestyle.setText(currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.win+"-"
						+currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.draw+"-"
						+currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.loss);
			} else if (statsState.equals(StatsState.THISMONTH.toString())) {
				((VHHeader)holder).countFreestyle.setText(currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.win+"-"
						+currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.draw+"-"
						+currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.loss);
			} else if (statsState.equals(StatsState.ALLTIME.toString())) {
				((VHHeader)holder).countFreestyle.setText(currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.win+"-"
						+currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.draw+"-"
						+currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.loss);
			}
		} catch (NullPointerException e) {
			((VHHeader)holder).countFreestyle.setText("0-0-0");
		}
	}
}

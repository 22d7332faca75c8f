/*
 * Drives a two-type RecyclerView list of feed highlights: rows whose item has a skill highlight
 * get the skill layout, and all others get the challenge layout. onBindViewHolder fills each row
 * from the shared FeedItem, downloads missing thumbnails into a name-keyed bitmap map, and rebinds
 * the row once a download lands. Row clicks can open a video, toggle share and friends panels, or
 * give a high five. Those actions update the model and the visible counts at once, and
 * giveHighFiveOrViewVideo reports them to the server in the background. Binding the last row asks
 * the listener for more items, which arrive through addItemsToAdapter.
 */
package solderel.topya.player.fans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.FeedItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.HighFiveData;
import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.data.PlayerHighlightsChallengeData;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.MenageBitmapHashListFromadapter;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.highlights.HighlightsHighFivesAndShareDialogActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Also acts as the bitmap cache for the nested high-five lists. It implements the cache interface
 * and hands itself to every FeedAdapterHeighFivesAdapter it creates, so all rows and nested lists
 * read and fill the same map.
 */
public class FansAdapter1 extends RecyclerView.Adapter<FansAdapter1.ViewHolder> implements ImageDoneDownloadingListener, MenageBitmapHashListFromadapter {
    /**
     * The backing model. Rows read it by position, and binding writes haveHighFived flags back
     * into its items. New pages are appended to its items list.
     */
    private FeedItem feedItem;
    private Context context;
    private static final int TYPE_CHALLENGE = 0;
    private static final int TYPE_SKILL = 1;
    private final MyGlobalFunctions myGlobalFunctions;
    private RestApi api;
    /**
     * Maps an image name to its downloaded bitmap. A key with a null value still counts as present
     * for containsKey, so a row whose download returned null is not fetched again.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateRowHomeTeamListener;
    private ImageDoneDownloadingListener mPrivateRowAwayTeamListener;
    private ImageDoneDownloadingListener mPrivateRowTumbNailListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * The signed-in user. It is set from preferences in every ViewHolder constructor, so it is
     * filled before any bind or click reads its username or id.
     */
    private User localUser;
    /**
     * Screen size in pixels, read once from the Activity's default display when the adapter is
     * built.
     */
    int heightPixels;
    int widthPixels;
    LoadMoreItemsInTheList loadMoreItemsInTheListListener;
    /**
     * Overwritten each time a row is created. Each nested RecyclerView keeps the manager it was
     * given, and this field only points at the latest one.
     */
    public RecyclerView.LayoutManager mLayoutManager;
    public FeedAdapterHeighFivesAdapter mAdapter;

    /**
     * The context must be an Activity, because it is cast to Activity for the RestApi and for the
     * display metrics; any other Context throws ClassCastException here.
     */
    public FansAdapter1(Context context, LoadMoreItemsInTheList loadMoreItemsInTheListListener, FeedItem myDataset) {
        this.feedItem = myDataset;
        this.context = context;
        this.loadMoreItemsInTheListListener = loadMoreItemsInTheListListener;
        myGlobalFunctions = new MyGlobalFunctions(context);
        api = new RestApi(((Activity) context));
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;
    }

    /**
     * Inflates fans_row1 for TYPE_SKILL and highlights_row2 for TYPE_CHALLENGE. It wires the panel
     * toggles that need no item data and gives each nested list a horizontal layout manager.
     * Handlers that depend on the item are set in onBindViewHolder instead.
     */
    @Override
    public FansAdapter1.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        ViewHolder holder = null;

        if (viewType == TYPE_SKILL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fans_row1, parent, false);
            final VHSkill vh = new VHSkill(v);
            holder = vh;
            // The share and friends panels act as a pair: opening share always hides friends
            // first, and the share panel then flips between VISIBLE and GONE.
            vh.openShareLinearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    vh.friendsLinearView.setVisibility(View.GONE);
                    if (vh.shareLinearView.getVisibility() == View.VISIBLE) {
                        vh.shareLinearView.setVisibility(View.GONE);
                    } else {
                        vh.shareLinearView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Each row's nested list is a horizontal strip of its own, with its own
            // LinearLayoutManager instance, because one manager cannot serve two RecyclerViews.
            vh.mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            vh.mRecyclerView.setLayoutManager(mLayoutManager);
        } else if (viewType == TYPE_CHALLENGE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.highlights_row2, parent, false);
            final VHChallenge vh = new VHChallenge(v);
            holder = vh;

            // Challenge rows start with both panels hidden. Binding hides them again on every
            // reuse.
            vh.shareLinearView.setVisibility(View.GONE);
            vh.friendsLinearView.setVisibility(View.GONE);

            vh.openShareLinearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vh.friendsLinearView.setVisibility(View.GONE);

                    if (vh.shareLinearView.getVisibility() == View.VISIBLE) {
                        vh.shareLinearView.setVisibility(View.GONE);
                    } else {
                        vh.shareLinearView.setVisibility(View.VISIBLE);
                    }
                }
            });

            vh.mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            vh.mRecyclerView.setLayoutManager(mLayoutManager);


        } else {
            // getItemViewType only returns TYPE_SKILL or TYPE_CHALLENGE, so this is reached only
            // if a new type is added there without a layout here.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    /**
     * Row clicks from every holder type are forwarded here with the holder's current adapter
     * position. Passing null silences them.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Stores under imgName whatever bitmap arrives, including null. The position and success flag
     * are ignored.
     */
    @Override
    public void onImageDownloaded(int position, final boolean isItDownloaded, final Bitmap b, String imgName) {
        bmpImages.put(imgName, b);
    }

    /**
     * These three methods expose bmpImages to the nested high-five adapters, which get this
     * adapter as their third constructor argument.
     */
    @Override
    public boolean ifBitmapListContains(String name) {
        return bmpImages.containsKey(name);
    }

    @Override
    public Bitmap getBitmapFromTheList(String name) {
        return bmpImages.get(name);
    }

    @Override
    public void putBitmapItTheList(String name, Bitmap bitmap) {
        bmpImages.put(name, bitmap);
    }

    /**
     * Rebinds every visual field, because holders are recycled. Each click handler captures the
     * final position and current item of this bind. Most model reads sit in their own try blocks,
     * so a missing part of the item blanks or skips one view without stopping the rest of the
     * bind.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // current and feedItem.items.get(position) are the same object at bind time. Handlers use
        // both forms to reach the same item.
        final FeedItem.FeedItemData current = feedItem.items.get(position);

        if (holder instanceof VHChallenge) {

            // haveHighFived is not trusted from the model. It is reset, then recomputed by
            // scanning the high-five list for the local username, and the icon and count colour
            // follow the result: gray by default, blue on a match.
            feedItem.items.get(position).challengeHighlight.haveHighFived = false;
            ((VHChallenge) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.darker_gray));
            ((VHChallenge) holder).highFivesIcon.setImageResource(R.drawable.high_five_gray);
            // Linear scan that stops at the first entry whose user has the same username. An entry
            // with a null user or username throws here, outside any try block.
            for (int i = 0; i < feedItem.items.get(position).challengeHighlight.highFives.items.size(); i++) {
                if (feedItem.items.get(position).challengeHighlight.highFives.items.get(i).user.username.equals(localUser.username)) {
                    feedItem.items.get(position).challengeHighlight.haveHighFived = true;
                    ((VHChallenge) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                    ((VHChallenge) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                    break;
                }
            }

            ((VHChallenge) holder).shareLinearView.setVisibility(View.GONE);
            ((VHChallenge) holder).friendsLinearView.setVisibility(View.GONE);

            // The header is cleared first, so a null description on this item does not leave the
            // text from the holder's previous item.
            try {
                ((VHChallenge) holder).txtHeader.setText("");
                ((VHChallenge) holder).txtHeader.setText(current.challengeHighlight.challenge.description);
            } catch (NullPointerException e) {
            }

            // Counts are held as strings that may carry a decimal part, so only the text before
            // the first dot is shown: "12.0" is split into ["12", "0"] and "12" is displayed.
            try {
                ((VHChallenge) holder).txtCountHighFives.setText(current.challengeHighlight.highFives.count.split("\\.")[0]);
            } catch (Exception e) {
            }
            try {
                ((VHChallenge) holder).highFiveCount.setText(current.challengeHighlight.highFives.count.split("\\.")[0]);
            } catch (Exception e) {
            }
            try {
                ((VHChallenge) holder).txtCountViews.setText(current.challengeHighlight.views.count.split("\\.")[0]);
            } catch (Exception e) {
            }

            //OPEN HIGH FIVE SHARE DIALOG
            ((VHChallenge) holder).layoutstartHighFiveDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the high-five dialog for this challenge. The extras "dialog", "type"
                    // and "HIGHFIVE_DATA" tell the activity which list to show.
                    Intent i = new Intent(context, HighlightsHighFivesAndShareDialogActivity.class);
                    i.putExtra("dialog", "highfive");
                    i.putExtra("type", "challenge");
                    // If the highlight cannot be put in the intent, an empty
                    // PlayerHighlightsChallengeData is sent instead, so the dialog still opens.
                    try {
                        i.putExtra("HIGHFIVE_DATA", feedItem.items.get(position).challengeHighlight);

                    } catch (Exception e) {
                        i.putExtra("HIGHFIVE_DATA", new PlayerHighlightsChallengeData());
                    }
                    context.startActivity(i);
                }
            });


            // Only the exact string "HomeTeamWon" puts the trophy on the home side and "Draw"
            // hides both trophies. Any other outcome string gives the trophy to the away team. A
            // null outcome throws, and the catch hides both trophies.
            try {
                if (current.challengeHighlight.challenge.outcome.equals("HomeTeamWon")) {
                    ((VHChallenge) holder).homeTeamWin.setVisibility(View.VISIBLE);
                    ((VHChallenge) holder).homeTeamWin.setImageResource(R.drawable.icon_small_trophy);
                    ((VHChallenge) holder).awayTeamWin.setVisibility(View.GONE);
                } else if (current.challengeHighlight.challenge.outcome.equals("Draw")) {
                    ((VHChallenge) holder).homeTeamWin.setVisibility(View.GONE);
                    ((VHChallenge) holder).awayTeamWin.setVisibility(View.GONE);
                } else {
                    ((VHChallenge) holder).homeTeamWin.setVisibility(View.GONE);
                    ((VHChallenge) holder).awayTeamWin.setVisibility(View.VISIBLE);
                    ((VHChallenge) holder).awayTeamWin.setImageResource(R.drawable.icon_small_trophy);
                }
            } catch (Exception e) {
                ((VHChallenge) holder).homeTeamWin.setVisibility(View.GONE);
                ((VHChallenge) holder).awayTeamWin.setVisibility(View.GONE);
            }


            // Keeps the value " " when the name cannot be read. The lookup below then uses " " as
            // the cache key, and the matching execute call fails inside its own try.
            String imageHomeTeam = " ";
            try {
                // The image name and the download URL both come from the last entry of the home
                // team video's thumbnail list. An empty list gives index -1, which throws and
                // leaves the name at " ".
                imageHomeTeam = current.challengeHighlight.challenge.homeTeam.video.thumbnails.get(current.challengeHighlight.challenge.homeTeam.video.thumbnails.size() - 1).getImageName();
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }
            try {
                ((VHChallenge) holder).txtChallengeName.setText(current.challengeHighlight.challenge.name);
            } catch (Exception e) {
                ((VHChallenge) holder).txtChallengeName.setText("");
            }

            try {
                ((VHChallenge) holder).nameHomeTeam.setText(current.challengeHighlight.challenge.homeTeam.teamName);
            } catch (Exception e) {
                ((VHChallenge) holder).nameHomeTeam.setText("");
            }

            // On a cache miss the image is cleared first, so a recycled holder does not show the
            // previous row's team picture while this one downloads.
            if (!bmpImages.containsKey(imageHomeTeam)) {
                final String finaBadgeName = imageHomeTeam;
                ((VHChallenge) holder).imageHomeTeam.setImageBitmap(null);
                // GetXMLTask fetches the URL passed to execute and reports through this listener.
                // The image name is passed so the download carries the same key used here.
                GetXMLTask task1 = new GetXMLTask(context, new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position1, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        // The result is stored under the name captured at bind time, not under the
                        // imgName argument, so a later bind of this row finds it by the same key.
                        bmpImages.put(finaBadgeName, bitmap);
                        if (!bmpImages.containsKey(finaBadgeName)) {
                            ((VHChallenge) holder).imageHomeTeam.setImageBitmap(null);
                        } else {
                            // Rebinds only this row. The new bind finds the name in bmpImages and
                            // sets the bitmap, which keeps the image away from a holder that has
                            // since been reused for another row.
                            notifyItemChanged(position);
                        }
                    }
                }, imageHomeTeam, 100, true);
                mPrivateRowHomeTeamListener = null;
                try {
                    // The URL is read from the same last thumbnail as the name. A missing video or
                    // thumbnail throws, and the catch leaves the image empty.
                    task1.execute(current.challengeHighlight.challenge.homeTeam.video.thumbnails.get(current.challengeHighlight.challenge.homeTeam.video.thumbnails.size() - 1).mediaUrl);
                } catch (Exception e) {
                }
            } else {
                ((VHChallenge) holder).imageHomeTeam.setImageBitmap(bmpImages.get(imageHomeTeam));
            }

            // The away team image follows the same steps as the home team: take the last
            // thumbnail's name, check the cache, download on a miss and rebind.
            String imageAwayTeam = " ";
            try {
                imageAwayTeam = current.challengeHighlight.challenge.awayTeam.video.thumbnails.get(current.challengeHighlight.challenge.awayTeam.video.thumbnails.size() - 1).getImageName();
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }
            try {
                ((VHChallenge) holder).nameAwayTeam.setText(current.challengeHighlight.challenge.awayTeam.teamName);
            } catch (Exception e) {
            }

            if (!bmpImages.containsKey(imageAwayTeam)) {
                final String finaBadgeName = imageAwayTeam;
                ((VHChallenge) holder).imageAwayTeam.setImageBitmap(null);
                GetXMLTask task1 = new GetXMLTask(context, new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position1, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        bmpImages.put(finaBadgeName, bitmap);
                        if (!bmpImages.containsKey(finaBadgeName)) {
                            ((VHChallenge) holder).imageAwayTeam.setImageBitmap(null);
                        } else {
                            notifyItemChanged(position);
                        }
                    }
                }, imageAwayTeam, 100, true);
                mPrivateRowAwayTeamListener = null;
                try {
                    task1.execute(current.challengeHighlight.challenge.awayTeam.video.thumbnails.get(current.challengeHighlight.challenge.awayTeam.video.thumbnails.size() - 1).mediaUrl);
                } catch (Exception e) {
                }
            } else {
                ((VHChallenge) holder).imageAwayTeam.setImageBitmap(bmpImages.get(imageAwayTeam));
            }

            ((VHChallenge) holder).imageHomeTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (current.challengeHighlight.challenge.homeTeam.video != null) {
                            giveHighFiveOrViewVideo(feedItem.items.get(position), false, true);
                            // getCountInt() + 1 + "" adds before converting, so a count of 4
                            // becomes "5". The new value is shown without the dot split used at
                            // bind time.
                            current.challengeHighlight.views.setCount(current.challengeHighlight.views.getCountInt() + 1 + "");
                            ((VHChallenge) holder).txtCountViews.setText(current.challengeHighlight.views.count);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse(current.challengeHighlight.challenge.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                            context.startActivity(i);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            ((VHChallenge) holder).imageAwayTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (current.challengeHighlight.challenge.awayTeam.video != null) {
                            giveHighFiveOrViewVideo(feedItem.items.get(position), false, true);
                            current.challengeHighlight.views.setCount(current.challengeHighlight.views.getCountInt() + 1 + "");
                            ((VHChallenge) holder).txtCountViews.setText(current.challengeHighlight.views.count);

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse(current.challengeHighlight.challenge.awayTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                            context.startActivity(i);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            ((VHChallenge) holder).openFriendsLinearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((VHChallenge) holder).shareLinearView.setVisibility(View.GONE);
                    // The friends panel toggles like the share panel, and opening either one hides
                    // the other.
                    if (((VHChallenge) holder).friendsLinearView.getVisibility() == View.VISIBLE) {
                        ((VHChallenge) holder).friendsLinearView.setVisibility(View.GONE);
                    } else {

                        // A high five is sent at most once per item from this row: it happens only
                        // when opening the panel and only while the recomputed flag is false.
                        if (!feedItem.items.get(position).challengeHighlight.haveHighFived) {

                            // The server call runs in the background, and its result does not roll
                            // back the local change. The count and icon below update at once
                            // whether or not the request succeeds.
                            giveHighFiveOrViewVideo(feedItem.items.get(position), true, true);

                            feedItem.items.get(position).challengeHighlight.haveHighFived = true;

                            // The count text is replaced by its integer value plus one, so "7.0"
                            // becomes "8".
                            current.challengeHighlight.highFives.setCount(current.challengeHighlight.highFives.getCountInt() + 1 + "");
                            HighFiveData pomHighFiveData = new HighFiveData();
                            pomHighFiveData.user = localUser;
                            // The local user is appended to the high-five list, so the scan on the
                            // next bind finds the username and keeps the icon blue.
                            current.challengeHighlight.highFives.items.add(pomHighFiveData);
                            ((VHChallenge) holder).highFiveCount.setText(current.challengeHighlight.highFives.count);
                            ((VHChallenge) holder).txtCountHighFives.setText(current.challengeHighlight.highFives.count);
                            ((VHChallenge) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                            ((VHChallenge) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                        }
                        ((VHChallenge) holder).friendsLinearView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // A new nested adapter is built on every bind. It gets this item's high-five data and
            // this adapter, which implements the bitmap-cache interface. If it cannot be built,
            // the error is printed and the strip keeps its old adapter.
            try {
                ((VHChallenge) holder).mRecyclerView.setAdapter(new FeedAdapterHeighFivesAdapter(context, feedItem.items.get(position).challengeHighlight.highFives, this));


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof VHSkill) {


            // Skill rows bind the nested high-five strip first, then apply the same reset-and-scan
            // of haveHighFived used for challenges.
            try {
                ((VHSkill) holder).mRecyclerView.setAdapter(new FeedAdapterHeighFivesAdapter(context, feedItem.items.get(position).skillHighlight.highFives, this));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reset before the scan, so the skill row also rebuilds the flag from the list on
            // every bind.
            feedItem.items.get(position).skillHighlight.haveHighFived = false;
            ((VHSkill) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.darker_gray));
            ((VHSkill) holder).highFivesIcon.setImageResource(R.drawable.high_five_gray);

            for (int i = 0; i < feedItem.items.get(position).skillHighlight.highFives.items.size(); i++) {
                if (feedItem.items.get(position).skillHighlight.highFives.items.get(i).user.username.equals(localUser.username)) {
                    feedItem.items.get(position).skillHighlight.haveHighFived = true;
                    ((VHSkill) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                    ((VHSkill) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                    break;
                }
            }

            ((VHSkill) holder).shareLinearView.setVisibility(View.GONE);
            ((VHSkill) holder).friendsLinearView.setVisibility(View.GONE);

            // The same dot-split count is written into both high-five text views of the skill
            // layout, and the views count gets it too.
            try {

                ((VHSkill) holder).highFiveCount.setText(current.skillHighlight.highFives.count.split("\\.")[0]);
            } catch (Exception e) {
            }
            try {
                ((VHSkill) holder).highFivesCount.setText(current.skillHighlight.highFives.count.split("\\.")[0]);
            } catch (Exception e) {
            }
            try {
                ((VHSkill) holder).txtCountViews.setText(current.skillHighlight.views.count.split("\\.")[0]);
            } catch (Exception e) {
            }
            // fanProfileName shows the skill's instructional video name. If any link in that chain
            // is null, the name is blanked.
            try {
                ((VHSkill) holder).fanProfileName.setText(current.skillHighlight.playerSkill.skill.instructionalVideo.name);
            } catch (NullPointerException e) {
                ((VHSkill) holder).fanProfileName.setText("");
            }
            try {
                ((VHSkill) holder).txtHeader.setText(current.skillHighlight.playerSkill.skill.description);
            } catch (NullPointerException e) {
            }
            try {
                ((VHSkill) holder).skillDate.setText(current.skillHighlight.date);
            } catch (NullPointerException e) {
            }


            ((VHSkill) holder).layoutstartHighFiveDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, HighlightsHighFivesAndShareDialogActivity.class);
                    i.putExtra("dialog", "highfive");
                    i.putExtra("type", "skill");
                    try {
                        // Same dialog as the challenge row, with "type" set to "skill". An empty
                        // HighLightsSkilsData is sent if the highlight cannot be attached.
                        i.putExtra("HIGHFIVE_DATA", feedItem.items.get(position).skillHighlight);

                    } catch (Exception e) {
                        i.putExtra("HIGHFIVE_DATA", new HighLightsSkilsData());
                    }
                    context.startActivity(i);
                }
            });

            String profileName = " ";
            try {

                // The profile image key is the last path segment of the badge URL:
                // "x/badges/run.png" splits on "/" and gives "run.png". A null URL throws and the
                // key stays " ".
                String[] imgNames = current.skillHighlight.playerSkill.skill.badgeUrl.split("/");
                profileName = imgNames[imgNames.length - 1];
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }

            ((VHSkill) holder).fanProfileImage.setImageBitmap(null);
            // Unlike the team images, the profile image is cleared before the cache check on every
            // bind, and the progress bar is hidden only on a hit or when the download cannot
            // start.
            if (!bmpImages.containsKey(profileName)) {
                final String finaProfileImageName = profileName;

                if (current.skillHighlight == null) {
                    ((VHSkill) holder).fanProfileImage.setImageBitmap(null);
                    ((VHSkill) holder).mProgressbar.setVisibility(View.GONE);
                    mPrivateImageProfileListener = null;
                }
                ((VHSkill) holder).fanProfileImage.setImageBitmap(null);

                GetXMLTask task1 = new GetXMLTask(context, new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position1, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        bmpImages.put(finaProfileImageName, bitmap);
                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            ((VHSkill) holder).fanProfileImage.setImageBitmap(null);
                        } else {
                            notifyItemChanged(position);
                        }
                    }
                }, profileName, 100, true);
                mPrivateImageProfileListener = null;
                try {
                    // The full badge URL is downloaded, and the result is cached under its last
                    // segment.
                    task1.execute(current.skillHighlight.playerSkill.skill.badgeUrl);

                } catch (Exception e) {
                    ((VHSkill) holder).fanProfileImage.setImageBitmap(null);
                    ((VHSkill) holder).mProgressbar.setVisibility(View.GONE);
                }
            } else {
                ((VHSkill) holder).fanProfileImage.setImageBitmap(bmpImages.get(profileName));
                ((VHSkill) holder).mProgressbar.setVisibility(View.GONE);
            }

            String imageHomeTeam = " ";


            try {
                // The skill video thumbnail uses the second-to-last thumbnail, size() - 2. With
                // fewer than two thumbnails the index is negative, the lookup throws, and the key
                // stays " ".
                imageHomeTeam = current.skillHighlight.playerSkill.video.thumbnails.get(current.skillHighlight.playerSkill.video.thumbnails.size() - 2).getImageName();
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }

            ((VHSkill) holder).videoTumbnail.setImageBitmap(null);

            // The same miss, download and rebind steps as the team images, keyed by the
            // thumbnail's image name.
            if (!bmpImages.containsKey(imageHomeTeam)) {
                final String finaBadgeName = imageHomeTeam;
                if (current.skillHighlight == null) {
                    ((VHSkill) holder).videoTumbnail.setImageBitmap(null);
                    mPrivateRowTumbNailListener = null;
                }
                ((VHSkill) holder).videoTumbnail.setImageBitmap(null);

                GetXMLTask task1 = new GetXMLTask(context, new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position1, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        bmpImages.put(finaBadgeName, bitmap);
                        if (!bmpImages.containsKey(finaBadgeName)) {
                            ((VHSkill) holder).videoTumbnail.setImageBitmap(null);
                        } else {
                            notifyItemChanged(position);
                        }
                    }
                }, imageHomeTeam, 100, true);
                mPrivateRowTumbNailListener = null;
                try {
                    task1.execute(current.skillHighlight.playerSkill.video.thumbnails.get(current.skillHighlight.playerSkill.video.thumbnails.size() - 2).mediaUrl);

                } catch (Exception e) {
                }
            } else {
                ((VHSkill) holder).videoTumbnail.setImageBitmap(bmpImages.get(imageHomeTeam));
            }

            try {
                // The play icon shows only when the video has at least one media entry. INVISIBLE
                // keeps its space in the layout.
                if (current.skillHighlight.playerSkill.video.videoMedia == null || current.skillHighlight.playerSkill.video.videoMedia.isEmpty()) {
                    ((VHSkill) holder).playIcon.setVisibility(View.INVISIBLE);
                } else {
                    ((VHSkill) holder).playIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            ((VHSkill) holder).videoTumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tapping the thumbnail reports a view and raises the views count before
                        // the player intent is built. Any failure, such as empty video media, is
                        // swallowed.
                        giveHighFiveOrViewVideo(feedItem.items.get(position), false, false);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        current.skillHighlight.views.setCount(current.skillHighlight.views.getCountInt() + 1 + "");
                        ((VHSkill) holder).txtCountViews.setText(current.skillHighlight.views.count);

                        i.setDataAndType(Uri.parse(current.skillHighlight.playerSkill.video.videoMedia.get(0).mediaUrl), "video/*");
                        context.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });

            ((VHSkill) holder).openFriendsLinearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((VHSkill) holder).shareLinearView.setVisibility(View.GONE);
                    if (((VHSkill) holder).friendsLinearView.getVisibility() == View.VISIBLE) {
                        ((VHSkill) holder).friendsLinearView.setVisibility(View.GONE);
                    } else {
                        // Same once-only high five as the challenge row, with isItChallenge false
                        // so the skill highlight's id is sent. Both skill count views get the new
                        // value with the dot split.
                        if (!feedItem.items.get(position).skillHighlight.haveHighFived) {
                            giveHighFiveOrViewVideo(feedItem.items.get(position), true, false);

                            feedItem.items.get(position).skillHighlight.haveHighFived = true;

                            current.skillHighlight.highFives.setCount(current.skillHighlight.highFives.getCountInt() + 1 + "");
                            HighFiveData pomHighFiveData = new HighFiveData();
                            pomHighFiveData.user = localUser;
                            current.skillHighlight.highFives.items.add(pomHighFiveData);
                            ((VHSkill) holder).highFiveCount.setText(current.skillHighlight.highFives.count.split("\\.")[0]);
                            ((VHSkill) holder).highFivesCount.setText(current.skillHighlight.highFives.count.split("\\.")[0]);
                            ((VHSkill) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                            ((VHSkill) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                        }
                        ((VHSkill) holder).friendsLinearView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        // Reaching the last position at bind time asks the listener for the next page. A string
        // with the position is passed along, and this fires again each time the last row is
        // rebound.
        if (position >= getItemCount() - 1) {
            loadMoreItemsInTheListListener.loadMore("last Item " + position);
        }
    }

    /**
     * Returns 0 while the model or its items list is null, so the list shows empty instead of
     * failing.
     */
    @Override
    public int getItemCount() {
        int i = 0;
        try {
            i = feedItem.items.size();
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * The type comes from the data, not from the holder: any item with a non-null skill highlight
     * is a skill row.
     */
    @Override
    public int getItemViewType(int position) {
        if (isViewHolderTypeSkill(position)) {
            return TYPE_SKILL;
        } else {
            return TYPE_CHALLENGE;
        }
    }

    private boolean isViewHolderTypeSkill(int position) {
        return (feedItem.items.get(position).skillHighlight != null);
    }

    //REST OF ADAPTER

    public void addItemsToAdapter(ArrayList<FeedItem.FeedItemData> list2) {
        // Appends in order. notifyDataSetChanged runs even when the list is null or empty, so
        // every visible row is rebound.
        if (list2 != null) {
            if (list2.size() > 0) {
                for (int i = 0; i < list2.size(); i++) {
                    feedItem.items.add(list2.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reports a high five or a video view for one item. isItHighFive picks the endpoint and
     * isItChallenge picks which highlight's href id is sent, giving four possible calls, each made
     * with the local user's id.
     */
    public void giveHighFiveOrViewVideo(final FeedItem.FeedItemData dataFinal, final boolean isItHighFive, final boolean isItChallenge) {
        // The request is only queued through api.checkInternet's callback. The work itself runs
        // through BackgroundWorker, and its result is discarded in onComplete.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(context, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        if (isItHighFive) {
                            if (isItChallenge){
                                return api.highFive(localUser.getUserId(), dataFinal.challengeHighlight.getHrefId()).execute();
                            }
                            return api.highFive(localUser.getUserId(), dataFinal.skillHighlight.getHrefId()).execute();
                        } else {
                            if (isItChallenge) {
                                return api.viewVideo(localUser.getUserId(), dataFinal.challengeHighlight.getHrefId()).execute();
                            }
                            return api.viewVideo(localUser.getUserId(), dataFinal.skillHighlight.getHrefId()).execute();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                    }

                    // Failures surface as a long Toast with the exception message. Any error while
                    // showing it is printed and ignored.
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * Base holder for both row types. Its constructor refreshes localUser from preferences, and it
     * sends whole-row clicks to the item click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);
            // Runs for every holder created, so localUser always holds the current stored user
            // before the first bind reads it.
            localUser = PreferencesManager.getInstance(context).getUser();
            v.setOnClickListener(this);
        }

        /**
         * getAdapterPosition is read at click time, so the reported position follows later inserts
         * instead of the position at bind.
         */
        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for skill rows built from fans_row1. It looks up every view once so binds can reuse
     * them.
     */
    class VHSkill extends ViewHolder implements View.OnClickListener {
        public TextView txtHeader;
        public TextView fanProfileName;
        public ImageView fanProfileImage;
        public ImageView videoTumbnail;
        public ProgressBar mProgressbar;
        public ImageView skillStatus;
        public TextView skillDate;
        public ImageView playIcon;

        public RecyclerView mRecyclerView;
        public LinearLayout shareLinearView;
        private LinearLayout friendsLinearView;
        public LinearLayout openShareLinearView;
        public LinearLayout openFriendsLinearView;
        public LinearLayout layoutstartHighFiveDialog;

        public TextView txtCountHighFives;
        public TextView txtCountViews;
        public TextView highFiveCount;
        public TextView highFivesCount;

        public TextView txtHighFiveCount;
        public ImageView highFivesIcon;

        public VHSkill(View v) {
            super(v);

            mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

            txtHeader = (TextView) v.findViewById(R.id.info_text);
            fanProfileImage = (ImageView) v.findViewById(R.id.profile_image);
            fanProfileName = (TextView) v.findViewById(R.id.profile_name);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            videoTumbnail = (ImageView) v.findViewById(R.id.video_thumbnail);
            playIcon = (ImageView) v.findViewById(R.id.play_icon);
            skillStatus = (ImageView) v.findViewById(R.id.skill_status);
            skillDate = (TextView) v.findViewById(R.id.date_container);
            shareLinearView = (LinearLayout) v.findViewById(R.id.layoutShare);
            friendsLinearView = (LinearLayout) v.findViewById(R.id.layoutFriends);
            openShareLinearView = (LinearLayout) v.findViewById(R.id.openLayoutShare);
            openFriendsLinearView = (LinearLayout) v.findViewById(R.id.openLayoutFriends);
            layoutstartHighFiveDialog = (LinearLayout) v.findViewById(R.id.layoutStartHighFivesDialog);

            txtCountHighFives = (TextView) v.findViewById(R.id.countHighFives);
            txtCountViews = (TextView) v.findViewById(R.id.views_count);

            highFiveCount = (TextView) v.findViewById(R.id.high_five_count);
            highFivesCount = (TextView) v.findViewById(R.id.high_fives_count);
            // Points at the same countHighFives view as txtCountHighFives.
            txtHighFiveCount = (TextView) v.findViewById(R.id.countHighFives);
            highFivesIcon = (ImageView) v.findViewById(R.id.high_five_icon);


            // Registers this holder's own onClick, which forwards the row click the same way as
            // the base class.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    /**
     * Holder for challenge rows built from highlights_row2, with paired home and away views for
     * team names, images and trophies.
     */
    class VHChallenge extends ViewHolder implements View.OnClickListener {

        public TextView txtHeader;
        public TextView txtChallengeName;
        public TextView nameAwayTeam;
        public ImageView imageAwayTeam;
        public TextView nameHomeTeam;
        public ImageView imageHomeTeam;
        public RecyclerView mRecyclerView;
        public ImageView awayTeamWin;
        public ImageView homeTeamWin;
        public ImageView lockIcon;

        public LinearLayout shareLinearView;
        private LinearLayout friendsLinearView;
        public LinearLayout openShareLinearView;
        public LinearLayout openFriendsLinearView;
        public LinearLayout layoutstartHighFiveDialog;

        public TextView txtCountHighFives;
        public TextView txtCountViews;
        public TextView highFiveCount;
        public ImageView highFivesIcon;

        public VHChallenge(View v) {
            super(v);

            mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

            txtHeader = (TextView) v.findViewById(R.id.info_text);
            shareLinearView = (LinearLayout) v.findViewById(R.id.layoutShare);
            friendsLinearView = (LinearLayout) v.findViewById(R.id.layoutFriends);
            openShareLinearView = (LinearLayout) v.findViewById(R.id.openLayoutShare);
            openFriendsLinearView = (LinearLayout) v.findViewById(R.id.openLayoutFriends);
            layoutstartHighFiveDialog = (LinearLayout) v.findViewById(R.id.layoutStartHighFivesDialog);

            imageAwayTeam = (ImageView) v.findViewById(R.id.imageAwayTeam);
            imageHomeTeam = (ImageView) v.findViewById(R.id.imageHomeTeam);
            txtChallengeName = (TextView) v.findViewById(R.id.txtChallengeName);
            nameAwayTeam = (TextView) v.findViewById(R.id.nameAwayTeam);
            nameHomeTeam = (TextView) v.findViewById(R.id.nameHomeTeam);
            awayTeamWin = (ImageView) v.findViewById(R.id.awayTeam_win);
            homeTeamWin = (ImageView) v.findViewById(R.id.homeTeam_win);
            txtCountHighFives = (TextView) v.findViewById(R.id.countHighFives);
            txtCountViews = (TextView) v.findViewById(R.id.views_count);
            highFiveCount = (TextView) v.findViewById(R.id.high_five_count);
            highFivesIcon = (ImageView) v.findViewById(R.id.high_five_icon);
            lockIcon = (ImageView) v.findViewById(R.id.lock_icon);
            // The lock icon is hidden when the holder is created and is not changed during
            // binding, so it stays hidden on every challenge row.
            lockIcon.setVisibility(View.INVISIBLE);

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

}

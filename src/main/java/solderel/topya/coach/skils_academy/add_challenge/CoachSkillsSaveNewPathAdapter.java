/*
 * Shows one skill path as a list made of a header, one row per skill and a footer, all fed by a
 * PathSkillsItem given to setData. The header shows the path name, the assigned team count, an
 * optional brand logo and a thumbnail of the overview video, and it offers renaming, team
 * assignment and re-uploading the overview video. Rows show each skill's name and a colored
 * status. Row, footer and whole-item clicks are all forwarded to one OnItemClickListener with the
 * adapter position. Renaming sends the new name through RestApi and BackgroundWorker, while video
 * capture and picking are started on the host Activity, so the Context given to the constructor
 * must be an Activity for those paths.
 */
package solderel.topya.coach.skils_academy.add_challenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.SkillUpdate;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.ThumbnailsClass;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Positions map as header at 0, skill i at position i + 1 and footer at items.size() + 1; with
 * three skills the count is 5 and position 4 is the footer.
 */
public class CoachSkillsSaveNewPathAdapter extends RecyclerView.Adapter<CoachSkillsSaveNewPathAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * The model the whole list is bound from; every bind and click handler reads this field when
     * it runs, so a later setData changes what those handlers see.
     */
    public PathSkillsItem pathSkillsItem;
    LinearLayout.LayoutParams param;
    LinearLayout.LayoutParams param2;
    int random;
    public HashMap<Integer, Bitmap> bmpImages = new HashMap<>();
    private Dialog dialogCreate;
    private MyGlobalFunctions myGlobalFunctions;
    private User userMain = new User();
    Context context;
    private String pathName;
    /**
     * Set through SetOnItemClickListener; the row and footer handlers call it directly, so it
     * should be set before those can be tapped.
     */
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private RestApi api;
    private ImageDoneDownloadingListener mBrandImageListener;
    /**
     * Request codes for startActivityForResult on the host Activity; the result arrives in that
     * Activity's onActivityResult, not in this adapter.
     */
    private static final int CAMERA_REQUEST = 1000;
    private static final int GALLERY_REQUEST = 2000;

    /**
     * Loads the stored user from PreferencesManager once; pathName is only kept as given.
     */
    public CoachSkillsSaveNewPathAdapter(Context context, String pathName) {
        this.context = context;
        this.pathName = pathName;
        userMain = PreferencesManager.getInstance(context).getUser();
    }

    /**
     * Replaces the model and rebinds every position, since the item count and the footer position
     * both depend on the skill list size.
     */
    public void setData(PathSkillsItem data) {
        pathSkillsItem = data;
        notifyDataSetChanged();
    }

    @Override
    public CoachSkillsSaveNewPathAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CoachSkillsSaveNewPathAdapter.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coach_skills_save_new_path_row, parent, false);
            holder = new VHItem(v);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coach_skills_save_new_path_header, parent, false);
            LinearLayout linearAddTeams = v.findViewById(R.id.linearAddTeams);
            linearAddTeams.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is read from the field at click time and sent as the "EXTRA_PATH"
                    // extra, so the team screen gets whatever setData supplied last.
                    Intent i = new Intent(context, CoachSkillsAddTeamsChallengeActivity.class);
                    i.putExtra("EXTRA_PATH", pathSkillsItem);
                    context.startActivity(i);
                }
            });
            TextView reuploadBtn = v.findViewById(R.id.reupload_video);
            reuploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the capture-or-pick chooser for a new overview video.
                    selectVideo();
                }
            });
            holder = new VHHeader(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coach_skills_save_new_path_footer, parent, false);
            ImageView infoDialog = (ImageView) v.findViewById(R.id.info_dialog);
            infoDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The info icon opens the help dialog built in show_dialog.
                    show_dialog();
                }
            });

            Button button = v.findViewById(R.id.button_add_skill_challenge);
            holder = new VHFooter(v);

        } else {
            // Reached only if getItemViewType returns something other than the three type
            // constants.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Row position p shows skills.items[p - 1], so position 1 is the first skill; the
        // container click reports the position captured at this bind.
        if (holder instanceof VHItem) {
            ((VHItem) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(view, position);
                }
            });
            // If the model, the list or the index is missing, the catch blanks the title instead
            // of failing the bind.
            try {
                ((VHItem) holder).title.setText(pathSkillsItem.skills.items.get(position - 1).name);
            } catch (Exception e) {
                ((VHItem) holder).title.setText("");
            }
            try {
                // Status is matched case-insensitively against four values, each setting text,
                // color and icon; any other non-null value, an empty string included, counts as
                // saved but incomplete, while a null status or missing item blanks the subtitle
                // and icon.
                if (pathSkillsItem.skills.items.get(position - 1).status.equalsIgnoreCase("Ready")) {
                    ((VHItem) holder).subTitle.setText(R.string.lbl_skill_ready_challengers);
                    ((VHItem) holder).subTitle.setTextColor(context.getResources().getColor(R.color.green_dark));
                    ((VHItem) holder).progressIcon.setImageResource(R.drawable.small_pending_published_green);
                } else if (pathSkillsItem.skills.items.get(position - 1).status.equalsIgnoreCase("PendingApproval")) {
                    ((VHItem) holder).subTitle.setText(R.string.lbl_pending_approval);
                    ((VHItem) holder).subTitle.setTextColor(context.getResources().getColor(R.color.orange_dark));
                    ((VHItem) holder).progressIcon.setImageResource(R.drawable.small_pending_pending_orange);
                } else if (pathSkillsItem.skills.items.get(position - 1).status.equalsIgnoreCase("Approved")) {
                    ((VHItem) holder).subTitle.setText(R.string.lbl_skill_ready_publish_players);
                    ((VHItem) holder).subTitle.setTextColor(context.getResources().getColor(R.color.turquoise_light));
                    ((VHItem) holder).progressIcon.setImageResource(R.drawable.small_pending_approval);
                } else if (pathSkillsItem.skills.items.get(position - 1).status.equalsIgnoreCase("EditsRequested")) {
                    ((VHItem) holder).subTitle.setText(R.string.lbl_edits_requested);
                    ((VHItem) holder).subTitle.setTextColor(context.getResources().getColor(R.color.red_dark));
                    ((VHItem) holder).progressIcon.setImageResource(R.drawable.small_pending_delete);
                } else {
                    ((VHItem) holder).subTitle.setText(R.string.lbl_saved_incomplete);
                    ((VHItem) holder).subTitle.setTextColor(context.getResources().getColor(R.color.blue_dark));
                    ((VHItem) holder).progressIcon.setImageResource(R.drawable.small_pending_blue);
                }
            } catch (Exception e) {
                ((VHItem) holder).subTitle.setText("");
                ((VHItem) holder).progressIcon.setImageBitmap(null);
            }
        } else if (holder instanceof VHHeader) {
            // The logo is fetched only when the model, its content provider and the logo URL all
            // exist; otherwise it is made INVISIBLE, which keeps its layout space.
            if (pathSkillsItem != null && pathSkillsItem.contentProvider != null && pathSkillsItem.contentProvider.brandedLogoUrl != null) {
                ((VHHeader) holder).brandLogo.setImageBitmap(null);
                // Shows the logo view and sets the downloaded bitmap when the task finishes.
                mBrandImageListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        ((VHHeader) holder).brandLogo.setVisibility(View.VISIBLE);
                        ((VHHeader) holder).brandLogo.setImageBitmap(bitmap);
                    }
                };

                GetXMLTask task1 = new GetXMLTask(context, mBrandImageListener, pathSkillsItem.contentProvider.brandedLogoUrl, 100, true);
                // The task already holds the listener it was given, so clearing the field does not
                // stop the callback.
                mBrandImageListener = null;
                // Failures starting the download are ignored, leaving the logo cleared.
                try {
                    task1.execute(pathSkillsItem.contentProvider.brandedLogoUrl);
                } catch (Exception e) {
                }
            } else {
                ((VHHeader) holder).brandLogo.setVisibility(View.INVISIBLE);
            }

            try {
                ((VHHeader) holder).title.setText(pathSkillsItem.name);
            } catch (Exception e) {
                ((VHHeader) holder).title.setText("");
            }
            // Fills teams.count into the lbl_teams_assigned_count format string; a missing teams
            // object blanks the text.
            try {
                ((VHHeader) holder).numberOfTeams.setText(String.format(context.getString(R.string.lbl_teams_assigned_count), pathSkillsItem.teams.count));
            } catch (Exception e) {
                ((VHHeader) holder).numberOfTeams.setText("");
            }
            ((VHHeader) holder).editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rename dialog writes the new name straight into this header's title view
                    // on success.
                    editPathTitle(((VHHeader) holder).title);
                }
            });
            // Starts as a single space so the thumbnail task still gets a name if the thumbnail
            // list is missing or empty.
            String profileName = " ";
            try {
                // Takes the first thumbnail's name, then prefers the first one whose aspect ratio
                // is "16:9"; for ratios [4:3, 16:9, 16:9] index 1 is used.
                ArrayList<ThumbnailsClass> thumbnailsClasses = pathSkillsItem.overviewVideo.thumbnails;
                profileName = thumbnailsClasses.get(0).getImageName();
                for (int i = 0; i < thumbnailsClasses.size(); i++) {
                    if (thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")) {
                        profileName = thumbnailsClasses.get(i).getImageName();
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }

            // Clears the old image and shows the spinner before loading, since a recycled holder
            // would otherwise keep the previous bitmap.
            if (pathSkillsItem != null) {

                ((VHHeader) holder).image.setImageBitmap(null);
                ((VHHeader) holder).mProgressbar.setVisibility(View.VISIBLE);
                // When the thumbnail arrives the spinner is hidden, and the play icon is shown
                // only if the overview video has at least one media entry; if that check throws,
                // the icon is shown anyway.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        ((VHHeader) holder).mProgressbar.setVisibility(View.GONE);
                        ((VHHeader) holder).image.setImageBitmap(bitmap);

                        try {
                            if (pathSkillsItem.overviewVideo.videoMedia != null && !pathSkillsItem.overviewVideo.videoMedia.isEmpty()) {
                                ((VHHeader) holder).playIcon.setVisibility(View.VISIBLE);
                            } else {
                                ((VHHeader) holder).playIcon.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            ((VHHeader) holder).playIcon.setVisibility(View.VISIBLE);
                        }
                    }
                };

                GetXMLTask task2 = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                mPrivateImageProfileListener = null;
                try {

                    // size is only logged; the URL is chosen by the same first-then-16:9 rule as
                    // the name above, so name and URL come from the same thumbnail.
                    int size = pathSkillsItem.overviewVideo.thumbnails.size();
                    Log.d("listSize Skills", size + "//" + size / 2);
                    ArrayList<ThumbnailsClass> thumbnailsClasses = pathSkillsItem.overviewVideo.thumbnails;
                    String mediaUrl = thumbnailsClasses.get(0).mediaUrl;
                    for (int i = 0; i < thumbnailsClasses.size(); i++) {
                        if (thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")) {
                            mediaUrl = thumbnailsClasses.get(i).mediaUrl;
                            break;
                        }
                    }

                    // Any failure finding the URL, such as no overview video, an empty list or a
                    // null aspect ratio, lands in the catch, which hides the spinner and leaves
                    // the image empty.
                    task2.execute(mediaUrl);
                } catch (Exception e) {
                    ((VHHeader) holder).mProgressbar.setVisibility(View.GONE);
                }

            } else {
                ((VHHeader) holder).mProgressbar.setVisibility(View.GONE);
            }
            ((VHHeader) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(pathSkillsItem.overviewVideo.videoMedia.get(0).mediaUrl), "video/*");
                        context.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });


        } else {
            ((VHFooter) holder).addSkillChallenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the footer position, items.size() + 1, so the listener can tell the
                    // add button apart from skill rows.
                    mItemClickListener.onItemClick(view, position);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // Defaults to 1 so only the header is shown while the model or its skill list is missing;
        // with data, the header and footer add two to the skill count.
        int i = 1;
        try {
            i = pathSkillsItem.skills.items.size() + 2;

        } catch (Exception e) {

        }
        return i;
    }

    /**
     * Builds a fresh title-less help dialog on each call; its image is filled in two steps, first
     * resolving the fixed id through MyGlobalFunctions, then downloading the returned name with
     * GetXMLTask.
     */
    private void show_dialog() {
        dialogCreate = new Dialog(context);
        dialogCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCreate.setContentView(R.layout.coach_skills_academy_dialog);
        dialogCreate.show();
        ImageView imgVideo = (ImageView) dialogCreate.findViewById(R.id.video);
        imgVideo.setImageBitmap(null);
        ImageDoneDownloadingListener imageDoneDownloadingListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                imgVideo.setImageBitmap(bitmap);
            }
        };
        VideoDoneDownloadingListener videoDoneDownloadingListener = new VideoDoneDownloadingListener() {
            @Override
            public void onVideoDownloaded(String videoName) {

                // Runs only after the first lookup calls back, so the download never starts before
                // a name exists.
                GetXMLTask task = new GetXMLTask(context, imageDoneDownloadingListener, "149680111", 200, true);
                task.execute(videoName);
            }
        };
        MyGlobalFunctions.getImageFromVimeoVideo((Activity) context, "149680111", videoDoneDownloadingListener);
        imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping plays the same fixed id string used for the image, so image and video
                // match only while the two strings are equal.
                MyGlobalFunctions.playVimeoVideo((Activity) context, "149680111");
            }
        });
        dialogCreate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Dismissing only logs; the dialog stays referenced by dialogCreate until the next
                // show_dialog replaces it.
                Log.e("dialog", "onDismiss");
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so with no data (count 1) position 0 never reaches
        // isPositionFooter, which needs the skill list.
        return isPositionHeader(position) ? TYPE_HEADER : isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isPositionFooter(int position) {
        // The footer is the slot right after the last skill; three skills put it at position 4.
        return position == pathSkillsItem.skills.items.size() + 1;
    }

    /**
     * Base holder that makes the whole item view clickable; unlike the row and footer handlers, it
     * checks for a listener and reports getAdapterPosition at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);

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
     * Row holder with the name, status text, status icon and the container whose click is set on
     * each bind.
     */
    class VHItem extends ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView progressIcon;
        LinearLayout container;

        public VHItem(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.txtName);
            subTitle = (TextView) itemView.findViewById(R.id.info_text);
            progressIcon = itemView.findViewById(R.id.progress_icon);
            container = itemView.findViewById(R.id.layot_container);
        }
    }

    /**
     * Header holder; its views are looked up once here and reused on every rebind.
     */
    class VHHeader extends ViewHolder {
        public ImageView image;
        public ImageView playIcon;
        TextView title;
        ProgressBar mProgressbar;
        TextView numberOfTeams;
        TextView editBtn;
        ImageView brandLogo;

        public VHHeader(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            title = (TextView) itemView.findViewById(R.id.txtName);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            numberOfTeams = itemView.findViewById(R.id.num_of_teams);
            editBtn = itemView.findViewById(R.id.edit_path_title);
            brandLogo = itemView.findViewById(R.id.branded_logo);
        }
    }

    /**
     * Footer holder; only the add-skill button is looked up.
     */
    class VHFooter extends ViewHolder {
        Button button;
        Button addSkillChallenge;

        public VHFooter(View itemView) {
            super(itemView);
            addSkillChallenge = (Button) itemView.findViewById(R.id.button_add_skill_challenge);
        }
    }

    /**
     * Does nothing without a model; Save sends a SkillUpdate carrying only the new name to the
     * path's href.
     */
    private void editPathTitle(final TextView title) {
        if (pathSkillsItem == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Change path name");
        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);
        // The text box starts with the current name, so the coach edits it rather than retyping
        // it.
        input.setText(pathSkillsItem.name);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                final SkillUpdate newSkillPathInfo = new SkillUpdate();
                newSkillPathInfo.name = input.getText().toString();
                // The context is cast to Activity here and below, so a non-Activity context fails
                // with ClassCastException when Save is pressed.
                api = new RestApi((Activity) context);
                // The update runs only inside checkInternet's callback; BackgroundWorker then
                // shows "Loading.." while backgroundTask executes the REST call.
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run((Activity) context, "Loading..", new BackgroundWorker.TaskHandler() {
                            @Override
                            public Object backgroundTask() throws Exception {
                                return api.updateSkillPathInfo(pathSkillsItem.href, newSkillPathInfo).execute();
                            }

                            @Override
                            public void onComplete(Object result) {
                                try {
                                    // Only the TextView changes here; pathSkillsItem.name keeps
                                    // its old value, so a rebind shows whatever setData last
                                    // supplied, and errors in these UI steps are only printed.
                                    title.setText(newSkillPathInfo.name);
                                    CoachSkillsSaveNewPathActivity.refreshFragments();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                try {
                                    e.printStackTrace();
                                    // On failure, the exception message is shown in a long toast.
                                    Toast.makeText((Activity) context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });

        builder.show();
    }

    /**
     * Offers capture, pick or cancel; the chosen video comes back under CAMERA_REQUEST or
     * GALLERY_REQUEST.
     */
    private void selectVideo() {

        final CharSequence[] items = {"Take Video", "Choose Existing", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so a changed label in the array must be
                // changed here too.
                if (items[item].equals("Take Video")) {

                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);


                    ((Activity) context).startActivityForResult(intent, CAMERA_REQUEST);

                } else if (items[item].equals("Choose Existing")) {

                    // Picks from external video media through a system chooser titled "Select
                    // File".
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");


                    ((Activity) context).startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            GALLERY_REQUEST);


                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
}

/*
 * Fills a RecyclerView with skill-path rows: title, path stats, an optional brand logo and an
 * overview-video thumbnail. The thumbnail is looked up by image name in the in-memory bmpImages
 * map, then as a file in the app's external or internal files directory, and finally downloaded
 * through GetXMLTask. Once a bitmap is in the map, the row is rebound with notifyItemChanged so
 * the map branch shows it. setItems must supply a model before rows can appear. Binding the last
 * row asks the LoadMoreItemsInTheList callback for more, and row clicks go to the
 * OnItemClickListener with the holder's adapter position.
 */
package solderel.topya.coach.skils_academy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.R;
import solderel.topya.data.ThumbnailsClass;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class CoachSkillsAdapter extends RecyclerView.Adapter<CoachSkillsAdapter.ViewHolder> {

	/**
	 * Decoded thumbnails keyed by image name. The adapter only ever adds entries, so the map keeps
	 * every thumbnail loaded during its lifetime.
	 */
	public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();

    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mBrandImageListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private Context context;
    private MyGlobalFunctions myGlobalFunctions;
    private PathSkillsModel pathSkillsModel;
    private LoadMoreItemsInTheList loadMoreItemsInTheList;


    public CoachSkillsAdapter(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList) {
       this.context = context;
       this. loadMoreItemsInTheList = loadMoreItemsInTheList;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Replaces the whole model and redraws every row.
     */
    public void setItems(PathSkillsModel finalItem) {
       this.pathSkillsModel = finalItem;
        notifyDataSetChanged();
    }

    @Override
    public CoachSkillsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.skills_row1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // getItemCount is 0 while no model is set, so RecyclerView only binds once a model exists.
        final PathSkillsItem item = pathSkillsModel.items.get(position);

        // Branded Logo
		   if(item.contentProvider != null && item.contentProvider.brandedLogoUrl != null){
            // Clears a recycled row's old logo before the asynchronous load.
            holder.brandLogo.setImageBitmap(null);

			mBrandImageListener = new ImageDoneDownloadingListener() {
                @Override
					public void onImageDownloaded(int givenPosition,
							boolean isItDownloaded, Bitmap bitmapOfTheImage,String ImageName) {

                        // The holder may have been recycled for another row by the time the
                        // download ends, so the bitmap is applied only if it still shows this
                        // position.
                        if (holder.getAdapterPosition() == position) {
                            holder.brandLogo.setImageBitmap(bitmapOfTheImage);
                        }

					}
			};

            int maxWidthHeight = 100;

            GetXMLTask brandLogoTask =  new GetXMLTask(context, mBrandImageListener,item.contentProvider.brandedLogoUrl ,
                        maxWidthHeight, true);
			// The task already holds its own reference to the listener, so clearing the field does
			// not cancel the callback.
			mBrandImageListener = null;
			try {
				brandLogoTask.execute(item.contentProvider.brandedLogoUrl);
			} catch (Exception e) {
			}
		   }

            // A missing name leaves the title empty rather than showing a recycled row's title.
            try {   holder.txtTitle.setText(item.name);} catch (Exception e) { holder.txtTitle.setText(""); }

        // We insert the stats of the path
        try { holder.txtPathStats.setText(String.format(context.getString(R.string.lbl_path_stats), item.skills.count,  item.skills.counts.ready));
        } catch (Exception e) {

            // A missing skills or counts object blanks the stats rather than keeping a recycled
            // row's text.
            holder.txtPathStats.setText("");
        }

		// Stays as a single space if the thumbnails cannot be read, and that value is then used as
		// both map key and file name.
		String profileImageName = " ";
        try { //Profile Image

			 ArrayList<ThumbnailsClass> thumbnailsClasses = item.overviewVideo.thumbnails;
			// Takes the first thumbnail, then prefers the first whose aspect ratio is "16:9",
			// ignoring case: for [4:3 a.jpg, 16:9 b.jpg] the name is b.jpg. An empty list throws
			// at get(0) and keeps the default; a null aspect ratio stops the scan at the choice
			// made so far.
			profileImageName = thumbnailsClasses.get(0).getImageName();
			for (int z = 0; z < thumbnailsClasses.size(); z++) {
				if (thumbnailsClasses.get(z).aspectRatio
						.equalsIgnoreCase("16:9")) {
					profileImageName = thumbnailsClasses.get(z).getImageName();
					break;
				}
			}


		} catch (Exception e) { Log.e("Exception ",e.toString()); }

        // If it doesnt exist in hashmap it will look in
        // externalStorage then internalStorage then it
        // will request the image from the server
        File cacheFileProfileImage;

		// Cleared first so a recycled row never shows another row's thumbnail while loading.
		holder.image.setImageBitmap(null);
		if(bmpImages.containsKey(profileImageName) == false ) {

			// Uses the external files directory only when storage is mounted and that directory is
			// available; otherwise the internal files directory.
			cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileImageName);
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if (context.getExternalFilesDir(null) != null) {
					// We can read and write the media
                } else {
					cacheFileProfileImage = new File(context.getFilesDir(), profileImageName);
				}
			} else {
				cacheFileProfileImage = new File(context
						.getFilesDir(), profileImageName);
			} // end if else statement

			if (cacheFileProfileImage.exists()) {
				int maxWidthHeight = 100;

				Bitmap bitmap = null;
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// The first decode reads only the dimensions. calculateInSampleSize uses them with
				// a 100x100 target, and the second decode loads the reduced bitmap.
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);


				bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions,
						maxWidthHeight, maxWidthHeight);
				//Decode bitmap with inSampleSize set
				bmOptions.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
				// If decodeFile returns null, null is stored under this key, so containsKey is
				// true and later binds show no image without reading the file again.
				bmpImages.put(profileImageName, bitmap);
				Handler mHandler = new Handler();
				// Posting delays the rebind until this bind and layout pass finish. RecyclerView
				// rejects notifyItemChanged while it is computing a layout.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyItemChanged(position);
					}
				});

            } else {
				Log.e("Image   asd",profileImageName+"//  "+position);

                final File finalCacheFileProfileImage = cacheFileProfileImage;
				final  String finaProfileImageName = profileImageName;
                // Runs when the download finishes. If the file now exists it is decoded as above
                // and cached. A cached bitmap triggers a rebind that takes the map branch;
                // otherwise the row is cleared, but only if the holder still shows this position.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int givenPosition,
                                                  boolean isItDownloaded, Bitmap bitmapOfTheImage, String ImageName) {
                        if (finalCacheFileProfileImage.exists()) {
                            int maxWidthHeight = 100;

                            Bitmap bitmap = null;
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);


                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions,
                                    maxWidthHeight, maxWidthHeight);
                            //Decode bitmap with inSampleSize set
                            bmOptions.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, bitmap);

                        }

                        if (bmpImages.containsKey(finaProfileImageName) == false) {
                            if (holder.getAdapterPosition() == position) {
                                holder.image.setImageBitmap(null);
                            }
                        } else {
                              notifyItemChanged(position);
                        }
                        if (holder.getAdapterPosition() == position) {
                            holder.mProgressbar.setVisibility(View.GONE);
                        }
                    }
                };

                holder.image.setImageBitmap(null);
				// The URL comes from mediaUrl with the same 16:9 rule as the name. Any failure,
				// such as missing thumbnails, skips the download.
				GetXMLTask putAProfileImageTask = new GetXMLTask(position, context, mPrivateImageProfileListener, profileImageName);
                mPrivateImageProfileListener = null;
                try {

					ArrayList<ThumbnailsClass> thumbnailsClasses = item.overviewVideo.thumbnails;
					String urlProfileImage = thumbnailsClasses.get(0).mediaUrl;
					for (int z = 0; z < thumbnailsClasses.size(); z++) {
						if (thumbnailsClasses.get(z).aspectRatio
								.equalsIgnoreCase("16:9")) {
							urlProfileImage = thumbnailsClasses.get(z).mediaUrl;
							break;
						}
					}


					putAProfileImageTask.execute(urlProfileImage);

                } catch (Exception e) {
                }
            }
        } else { // it contains it in the hashmap
            // Map hit: shows the bitmap and hides the spinner at once.
            holder.image.setImageBitmap(bmpImages.get(profileImageName));

            holder.mProgressbar.setVisibility(View.GONE);
        }

		// Fires on every bind of the last position, including rebinds from notifyItemChanged. With
		// 20 items, binding position 19 calls loadMore("last Item 19").
		if (position >= getItemCount() - 1 ) {
			loadMoreItemsInTheList.loadMore("last Item " + position);
		}

        // White text when a bitmap is shown, grey 0xFF888888 otherwise. A row waiting for a
        // download is grey until it is rebound.
        if (hasImage(holder.image)) {
          holder.txtTitle.setTextColor(0xFFFFFFFF);
            holder.txtPathStats.setTextColor(0xFFFFFFFF);
        } else {
              holder.txtTitle.setTextColor(0xFF888888);
            holder.txtPathStats.setTextColor( 0xFF888888);
        }

	}

    /**
     * Needs a model already set by setItems; the new list replaces the items inside that model.
     */
    public void changeItems(ArrayList<PathSkillsItem> all_items) {
        pathSkillsModel.items = all_items;
        notifyDataSetChanged();
    }

    /**
     * False for no drawable or a BitmapDrawable without a bitmap; any other drawable counts as an
     * image.
     */
    private boolean hasImage(@NonNull ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
        }

        return hasImage;
    }

    @Override
    public int getItemCount() {
        int sizeOfServicesList = 0;
        // Returns 0 when the model or its item list is null.
        try { sizeOfServicesList = pathSkillsModel.items.size(); } catch (Exception e) {}
        return sizeOfServicesList;
    }

    /**
     * Not static, so onClick reads the adapter's current click listener at the time of the click.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{

		public ImageView brandLogo;
		public ImageView image;
        public TextView txtTitle;
        public TextView txtInfo;
        public TextView txtPathStats;
        public ProgressBar mProgressbar;

        public ViewHolder(View v) {
            super(v);

            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtPathStats = (TextView) v.findViewById(R.id.path_stats);
            txtInfo = (TextView) v.findViewById(R.id.txtInfo);
			brandLogo = (ImageView) itemView.findViewById(R.id.branded_logo);
			image = (ImageView) v.findViewById(R.id.image);
			mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            v.setOnClickListener(this);

        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION (-1) while updates are pending, and
         * that value is passed on unchanged.
         */
        @Override
        public void onClick(View view) {
            // provide item click listener to be used in activity
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(view, ViewHolder.this.getAdapterPosition());
        }

    }
}

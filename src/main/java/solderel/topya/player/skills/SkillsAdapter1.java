package solderel.topya.player.skills;

import android.content.Context;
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

/**
 * Shows one row per PathSkillsItem of the current model. Decoded thumbnails are cached in
 * bmpImages, keyed by image name.
 */
public class SkillsAdapter1 extends RecyclerView.Adapter<SkillsAdapter1.ViewHolder>
{
	private Context context;
	private OnItemClickListener mItemClickListener;
	/**
	 * Shared by all rows, so rows with the same thumbnail name reuse one bitmap. Entries are added
	 * but never removed in this class.
	 */
	public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
	private MyGlobalFunctions myGlobalFunctions;
	private PathSkillsModel pathSkillsModel;
	/**
	 * Fixed per adapter instance and only decides whether onBindViewHolder manages the lock icon.
	 */
	private boolean isFeatured = false;

	private LoadMoreItemsInTheList loadMoreItemsInTheList;
	/**
	 * Holds a download listener only from its creation until it is handed to GetXMLTask; it is
	 * reset to null right after.
	 */
	private ImageDoneDownloadingListener mPrivateImageProfileListener;

	// --------------------------------------------------------------------------------------------------

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView txtTitle, messageContainer, txtPathStats;
		public ImageView image;
		public ImageView brandLogo;
		public ImageView lockIcon;
		public ProgressBar mProgressbar;

		public ViewHolder(View v)
		{
			super(v);
			txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			image = (ImageView) v.findViewById(R.id.image);
			mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);

			messageContainer = (TextView) v.findViewById(R.id.txtNoSkills);
			txtPathStats = (TextView) v.findViewById(R.id.path_stats);
			brandLogo = (ImageView) itemView.findViewById(R.id.branded_logo);
                                        lockIcon = (ImageView) itemView.findViewById(R.id.lock);
			v.setOnClickListener(this);

		}

		@Override
		public void onClick(View view) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is not
			// bound to a current position.
			if (mItemClickListener != null) mItemClickListener.onItemClick(view, getAdapterPosition());
		}
	}

	public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	// Provide a suitable constructor (depends on the kind of dataset)
        public SkillsAdapter1(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList) {
		this.context = context;
		this.loadMoreItemsInTheList = loadMoreItemsInTheList;
		myGlobalFunctions = new MyGlobalFunctions(context);
	}
	public SkillsAdapter1(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList, boolean isFeatured) {
		this.context = context;
		this.loadMoreItemsInTheList = loadMoreItemsInTheList;
		myGlobalFunctions = new MyGlobalFunctions(context);
		this.isFeatured = isFeatured;
	}
	/**
	 * Replaces the whole model reference. It must be called before changeItems, which writes into
	 * this model.
	 */
	public void setItems(PathSkillsModel finalItem) {
		pathSkillsModel = finalItem;
		notifyDataSetChanged();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public SkillsAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.skills_row1, parent, false);
		return new ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Both views are hidden on every bind, so a recycled row never shows them.
		holder.txtPathStats.setVisibility(View.GONE);
		holder.brandLogo.setVisibility(View.GONE);
		// Binding only happens when getItemCount is above 0, so the model and its items are
		// non-null here.
		final PathSkillsItem data = pathSkillsModel.items.get(position);

		try {
			// Throws only if data itself is null; the title is then cleared.
			holder.txtTitle.setText(data.name);
		} catch (Exception e) {
			holder.txtTitle.setText("");
		}
                        // In featured mode the lock is shown only for "RequiresPurchase". A null
                        // availability throws, and the lock is hidden.
                        if (isFeatured){
                            try{
                                if(!data.availability.equalsIgnoreCase("RequiresPurchase")){
                                    holder.lockIcon.setVisibility(View.GONE);
                                } else {
                                    holder.lockIcon.setVisibility(View.VISIBLE);
                                }
                            }catch(Exception e){
                                holder.lockIcon.setVisibility(View.GONE);
                            }
                        }
		// Fallback cache key used when thumbnail lookup fails before a name is found.
		String profileName = " ";
		try {

			// The name comes from the first 16:9 thumbnail, otherwise the first one. For example,
			// [4:3 "a", 16:9 "b"] gives "b", and [4:3 "a"] gives "a".
			ArrayList<ThumbnailsClass> thumbnailsClasses = data.path.overviewVideo.thumbnails;
			profileName = thumbnailsClasses.get(0).getImageName();
			for (int i = 0; i < thumbnailsClasses.size(); i++) {
				// A null aspectRatio throws and ends the loop, keeping the name found so far,
				// usually the first thumbnail's.
				if (thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")) {
					profileName = thumbnailsClasses.get(i).getImageName();
					break;
				}
			}
		} catch (Exception e) {
			Log.e("Exception ", e.toString());
			holder.mProgressbar.setVisibility(View.GONE);
		}

		// Thumbnail image

		holder.image.setImageBitmap(null);
		if (!bmpImages.containsKey(profileName)) {
			File cacheFileProfileImage;
			// The file goes in the app's external files directory when storage is mounted and that
			// directory exists; otherwise it goes in internal files storage.
			cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);

			String state = Environment.getExternalStorageState();
			// Check to see if the external storage is available and mounted
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if (context.getExternalFilesDir(null) == null) {
					cacheFileProfileImage = new File(context.getFilesDir(), profileName);
				}
			} else {
				cacheFileProfileImage = new File(context.getFilesDir(), profileName);
			}

			if (cacheFileProfileImage.exists()) {

				// Two-pass decode: the first pass reads only the image bounds, the sample size is
				// worked out from them against 800×800, and the second pass decodes the scaled
				// bitmap.
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

				bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 800, 800);
				bmOptions.inJustDecodeBounds = false;

				Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

				// Once cached, the next bind of this name takes the cache-hit branch below.
				bmpImages.put(profileName, decodedBitmap);

				/* Push update to next run of main thread */
				new Handler().post(new Runnable()
				{
					@Override
					public void run() {
						notifyItemChanged(position);
					}
				});

			} else {
				Log.e("Image   asd", profileName + "//  " + position);
				final String finaProfileImageName = profileName;
				final File finalCacheFileProfileImage = cacheFileProfileImage;
				// The listener captures the holder and the position at bind time. The bitmap is
				// cached only if the cache file now exists. If nothing was cached, the image is
				// cleared, but only when the holder still shows this position. Otherwise
				// notifyItemChanged rebinds the row from the cache.
				mPrivateImageProfileListener = new ImageDoneDownloadingListener()
				{
					@Override
					public void onImageDownloaded(int imgType, boolean success, Bitmap bitmapImage, String profileImageName) {
						if (finalCacheFileProfileImage.exists()) {
							bmpImages.put(finaProfileImageName, bitmapImage);
						}

						if (!bmpImages.containsKey(finaProfileImageName)) {
							if (holder.getAdapterPosition() == position) holder.image.setImageBitmap(null);
						} else {
							notifyItemChanged(position);
						}

					}
				};

				holder.image.setImageBitmap(null);

				GetXMLTask task = new GetXMLTask(context, mPrivateImageProfileListener, profileName, 800, true);
				// The field drops its reference once the task holds the listener.
				mPrivateImageProfileListener = null;

				// show the progress bar while downloading
				holder.mProgressbar.setVisibility(View.VISIBLE);
				try {
					// The URL is chosen by the same 16:9-first rule as the name, so both come from
					// the same thumbnail. If lookup fails, no download starts and the spinner is
					// hidden.
					ArrayList<ThumbnailsClass> thumbnailsClasses = data.path.overviewVideo.thumbnails;
					String mediaUrl = thumbnailsClasses.get(0).mediaUrl;
					for (int i = 0; i < thumbnailsClasses.size(); i++) {
						if (thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")) {
							mediaUrl = thumbnailsClasses.get(i).mediaUrl;
							break;
						}
					}
					task.execute(mediaUrl);
				} catch (Exception e) {
					holder.mProgressbar.setVisibility(View.GONE);
				}

			}
		} else {
			// Cache hit: the cached bitmap is shown directly and the spinner hidden.
			holder.image.setImageBitmap(bmpImages.get(profileName));
			holder.mProgressbar.setVisibility(View.GONE);
		}

		// Load more items when scrolled to end of the list
		if (position >= getItemCount() - 1) {
			// request server for more items
			Log.d("tag", pathSkillsModel.items.size() + "");
			loadMoreItemsInTheList.loadMore("last Item " + position);
		}

	}


    /**
     * Writes into the current model, which must already be set by setItems; a null model throws
     * here.
     */
    public void changeItems(ArrayList<PathSkillsItem> list2) {
        pathSkillsModel.items = list2;
        notifyDataSetChanged();
    }
	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {

		// A missing model or items list counts as 0 rows, so nothing is bound before setItems.
		int size = 0;
		try {
			size = pathSkillsModel.items.size();

		} catch (Exception e) {

		}
		return size;

	}
}

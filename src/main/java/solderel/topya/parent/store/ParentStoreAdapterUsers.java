/*
 * Binds a RecyclerView of the users tied to a product's purchases, each row showing the user's
 * full name, organization, a price text shared by every row, and an avatar. addItems supplies the
 * purchase list and the price together and refreshes the whole list. Avatars follow a three-step
 * path: an in-memory map keyed by file name, then a scaled decode of a file in app storage, then a
 * GetXMLTask download whose callback rereads that file and triggers a rebind. Price clicks are
 * reported with the row position to an optional OnItemClickListener.
 */
package solderel.topya.parent.store;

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

import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * This class is in charge of populating the list of users attached to a product's purchases
 */
public class ParentStoreAdapterUsers extends RecyclerView.Adapter<ParentStoreAdapterUsers.ViewHolder> {
    /**
     * Null until addItems is called, in which case getItemCount reports 0; each entry's user fills
     * one row.
     */
    private ArrayList<ProductsAvailableModelClass.PurchaseRef> productsModel;
    /**
     * One text shown on every row's price view, set together with the list.
     */
    private String price;
    /**
     * Decoded avatars keyed by file name, so a rebind or another row with the same avatar reuses
     * the bitmap without reading disk.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    /**
     * Used as both the target width and height when choosing the sample size for cached avatars.
     */
    private int maxImageHeigh = 100;
    private Context context;
    private MyGlobalFunctions myGlobalFunctions;

    // Private Listeners
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * May be null; the price click checks before calling it.
     */
    private OnItemClickListener listener;

    // Constructor
    public ParentStoreAdapterUsers(Context context) {
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }


    /**
     * Sets the listener notified when a row's price is clicked
     *
     * @param l - listener
     */

    public void setOnItemBuyClickListener(OnItemClickListener l) {
        listener = l;
    }

    /**
     * This method will be in charge of creating a View for the list
     */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parent_store_user_row, parent, false);

        return new ViewHolder(v);
    }

    /**
     * This method will do the core job of binding the data
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final User data = productsModel.get(position).user;

        try {
            // Concatenation turns a null first or last name into the text null rather than
            // throwing, so only a missing user reaches the catch.
            holder.txtTitle.setText(data.firstName + " " + data.lastName);
        } catch (Exception e) {
            holder.txtTitle.setText("");
        }


        holder.priceTextView.setText(price);

        try {
            holder.messageContainer.setText(data.primaryOrganization.name);
        } catch (Exception e) {
            holder.messageContainer.setText("");
        }

        holder.priceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the row was bound.
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });

        // Image Logic
        String profileName = " ";
        try {
            // The avatar's file name is the last path segment, so a URL ending in img/me.png gives
            // me.png; with no avatar URL the exception leaves profileName as a single space, used
            // as key and file name.
            String[] imgNames = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Cleared first because a recycled holder may still show another user's avatar.
        holder.profileImage.setImageBitmap(null);

        // If the image is not in the hashmap, load it from disk or download it
        if (!bmpImages.containsKey(profileName)) {
            // Pick the cache file location
            File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
            // External app storage is preferred; the internal files dir is used when storage isn't
            // mounted or getExternalFilesDir returns null.
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (context.getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }
            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }

            // If image is cached on disk
            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // First pass reads only the dimensions so the sample size can be picked; the
                // second pass decodes the scaled-down bitmap.
                bmOptions.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                bmOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                bmpImages.put(profileName, bitmap);

                // Posted rather than called directly because RecyclerView rejects change
                // notifications made during a bind; the rerun takes the map branch and shows the
                // avatar.
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
                holder.mProgressbar.setVisibility(View.GONE);

            } else {
                Log.e("Image   asd", profileName+"//  "+position);
                final String finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int downloadPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        // The bitmap passed in is ignored and the cache file is reread, so an
                        // avatar enters the map only if a file exists at that path.
                        if (finalCacheFileProfileImage.exists()) {
                            bitmap = null;
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            bitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                            bmOptions.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, bitmap);
                        }
                        // A recycled holder now shows another row, so its views are left alone.
                        boolean stillBound = holder.getAdapterPosition() == position;
                        if (stillBound) {
                            holder.mProgressbar.setVisibility(View.GONE);
                        }
                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            if (stillBound) {
                                holder.profileImage.setImageBitmap(null);
                            }
                        } else {
                            // Rebinds by the captured position whether or not this holder still
                            // shows it, so the row that owns the avatar picks it up from the map.
                            notifyItemChanged(position);
                        }
                    }
                };
                holder.profileImage.setImageBitmap(null);
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                // The field only carries the listener into the task; clearing it means the adapter
                // holds no listener between binds.
                mPrivateImageProfileListener = null;
                try {
                    // The spinner appears only when a download actually starts; a missing user
                    // throws here and is swallowed.
                    if (data.avatarURL != null) {
                        task.execute(data.avatarURL);
                        holder.mProgressbar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            holder.profileImage.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }
    }

    public void addItems(ArrayList<ProductsAvailableModelClass.PurchaseRef> finalItem, String price) {
        // Replaces the list and price together rather than merging with what was shown before.
        productsModel = finalItem;
        this.price = price;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return productsModel == null ? 0 : productsModel.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private OnItemClickListener mItemClickListener;
        public TextView txtTitle;
        public TextView messageContainer;
        public TextView priceTextView;
        public ImageView profileImage;
        public ProgressBar mProgressbar;


        public ViewHolder(View raw_card_recycler_view) {
            super(raw_card_recycler_view);

            txtTitle = (TextView) raw_card_recycler_view.findViewById(R.id.txtName);
            profileImage = (ImageView)raw_card_recycler_view.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar) raw_card_recycler_view.findViewById(R.id.progressBar);
            messageContainer = (TextView) raw_card_recycler_view.findViewById(R.id.info_text);
            priceTextView = (TextView) raw_card_recycler_view.findViewById(R.id.price_text_box);
        }
    }


}

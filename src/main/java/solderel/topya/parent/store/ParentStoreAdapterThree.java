/*
 * Shows ProductsModel items as rows with a name, a "provider | username" line and the provider's
 * logo. A logo is taken from an in-memory map keyed by the file name in its URL. If it is not
 * there, the adapter decodes a cached file at reduced size. Otherwise it starts a GetXMLTask
 * download whose listener decodes the saved file and redraws the row. Binding the last row asks
 * loadMoreItemsInTheList for more, and row clicks report the adapter position to the
 * OnItemClickListener.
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

import solderel.topya.Model.ProductsModel;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class ParentStoreAdapterThree extends RecyclerView.Adapter<ParentStoreAdapterThree.ViewHolder> {

    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Keys are logo file names, not positions, so rows with the same provider share one bitmap.
     * Entries are never removed here.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    private OnItemClickListener mItemClickListener;
    public ProductsModel productsModel;
    private LoadMoreItemsInTheList loadMoreItemsInTheList;
    private MyGlobalFunctions myGlobalFunctions;
    private Context context;
    public ParentStoreAdapterThree(Context context,LoadMoreItemsInTheList loadMoreItemsInTheList){
        this.context=context;
        this.loadMoreItemsInTheList=loadMoreItemsInTheList;
        myGlobalFunctions=new MyGlobalFunctions(context);
    }
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtTitle;
        public TextView messageContainer;
        public TextView priceTextView;
        public ImageView image;
        public ProgressBar mProgressbar;

        public ViewHolder(View v) {
            super(v);

            txtTitle = (TextView) v.findViewById(R.id.txtProductName);
            image = (ImageView) v.findViewById(R.id.product_picture);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            messageContainer = (TextView) v.findViewById(R.id.txtProductDescription);
            priceTextView = (TextView) v.findViewById(R.id.price_text_box);

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the row's current position, which is
                // RecyclerView.NO_POSITION (-1) while the item is being removed.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    /**
     * Replaces the whole model and redraws every row.
     */
    public void setItems(ProductsModel finalItem) {
        productsModel = finalItem;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parent_store_row, parent, false);

        return new ViewHolder(v);

    }

    /**
     * Has no bounds or null check; an out-of-range position or a missing model throws.
     */
    public ProductsModel.ProductsModelClass getItem(int position) {
        return productsModel.items.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        ProductsModel.ProductsModelClass data = null;
        // The price is hidden in every row of this adapter.
        holder.priceTextView.setVisibility(View.GONE);
        // If the item is missing, the title is cleared and data stays null, so the next block also
        // fails and clears the message line.
        try {
            data = productsModel.items.get(position);
            holder.txtTitle.setText(data.name);
        } catch (Exception e) {
            holder.txtTitle.setText("");
        }
        try {
            holder.messageContainer.setText(data.path.contentProvider.name +" | "+ data.player.username);
        } catch (Exception e) {
            holder.messageContainer.setText("");
        }

        String[] imgNames = null;
        String profileName = " ";

        // The cache key is the last path segment of the logo URL; for example, "a/b/logo.png"
        // gives "logo.png". If anything fails, the key stays a single space, so all rows without a
        // URL share that key.
        try {
            imgNames = data.path.contentProvider.brandedLogoUrl.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Clears any bitmap left in a recycled row before the new logo is found.
        holder.image.setImageBitmap(null);
        // Use the in-memory bitmap if present, otherwise the cached file, otherwise download the logo
        if (!bmpImages.containsKey(profileName)) {
            // Looks in the external files directory when storage is mounted and that directory
            // exists, and otherwise in internal storage.
            File cacheFileProfileImage = new File(this.context.getExternalFilesDir(null),
                    profileName);

            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (this.context.getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(this.context.getFilesDir(),
                            profileName);
                }
            } else {
                cacheFileProfileImage = new File(this.context.getFilesDir(),
                        profileName);
            }
            if (cacheFileProfileImage.exists()) {

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Decodes in two passes: the first reads only the image bounds, the second decodes
                // with the sample size calculateInSampleSize gives for a 100x100 target.
                bmOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions,100,100);
                bmOptions.inJustDecodeBounds = false;

                Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(),
                        bmOptions);
                bmpImages.put(profileName, decodedBitmap);

                final int finalPosition = position;
                // The redraw is posted instead of called at once, because RecyclerView does not
                // allow adapter change notifications while it is binding rows. The rebind then
                // finds the bitmap in bmpImages.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(finalPosition);
                    }
                });

            } else {
                Log.e("Image   asd", profileName + "//  " + position);

                final String finaProfileImageName = profileName;
                final int image_position = position;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                // Runs when the download finishes. It decodes and caches the saved file if it
                // exists, and then either redraws the row at the captured position or, if nothing
                // was cached, clears the image and hides the spinner.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int downloadedPosition, boolean isDownloaded, Bitmap bitmap, String imageName) {
                        if (finalCacheFileProfileImage.exists()) {

                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                            bmOptions.inJustDecodeBounds = false;

                            Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(),
                                    bmOptions);
                            bmpImages.put(finaProfileImageName, decodedBitmap);
                        }

                        if (!bmpImages.containsKey(finaProfileImageName)){
                            holder.image.setImageBitmap(null);
                            holder.mProgressbar.setVisibility(View.GONE);
                        }else {

                            notifyItemChanged(image_position);

                        }

                    }
                };
                holder.image.setImageBitmap(null);
                GetXMLTask task = new GetXMLTask(position, this.context, mPrivateImageProfileListener, profileName);
                // The field is cleared once the listener has been handed to the task.
                mPrivateImageProfileListener = null;
                try {
                    // Any exception here, including a null item or URL, is swallowed; the
                    // thumbnail count is only logged.
                    task.execute(data.path.contentProvider.brandedLogoUrl);

                    int listSize = data.path.overviewVideo.thumbnails.size();
                    Log.d("listSize Skills", listSize + "//" + (listSize / 2));
                } catch ( Exception e ) {
                }
                // The spinner stays visible until the download callback or a later rebind hides
                // it.
                holder.mProgressbar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.image.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }

        // Binding the last row asks for the next page; with 20 items, binding position 19 triggers
        // it. This fires again every time the last row is rebound.
        if (position >= getItemCount() - 1) {
            loadMoreItemsInTheList.loadMore("last Item " + position);
        }
    }

    /**
     * Appends straight into the model's item list without any notify call, so the caller must
     * notify. A null or empty list is ignored.
     */
    public void addItemsToAdapter(ArrayList<ProductsModel.ProductsModelClass> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                productsModel.items.add(list.get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the model or its item list is null.
        try {
            return productsModel.items.size();
        } catch (Exception e) {
            return 0;
        }
    }
}

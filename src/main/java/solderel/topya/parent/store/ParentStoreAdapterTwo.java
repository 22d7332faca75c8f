/*
 * Binds a RecyclerView list of store products, each row showing the product name, price, provider
 * name and the provider's logo, and asks for more items when the last row is bound. Data arrives
 * through addItems, which replaces the model, and addItemsToAdapter, which appends to it; both
 * refresh the whole list. Logos pass through three tiers keyed by the file name at the end of the
 * logo URL: the in-memory bmpImages map, a file in app storage decoded at reduced size, and a
 * GetXMLTask download whose callback rereads that file. Each time a bitmap enters the map the row
 * is rebound, so on the next pass the map branch sets the image.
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

import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.ProductBuyClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * This class is in charge of populating the list of products shown in the store
 */
public class ParentStoreAdapterTwo extends RecyclerView.Adapter<ParentStoreAdapterTwo.ViewHolder> {
    /**
     * Null until addItems is called; getItemCount reports 0 until then, and addItemsToAdapter
     * appends to its list, so it needs this set first.
     */
    private ProductsAvailableModel productsModel;
    /**
     * Decoded logos keyed by file name, so rows sharing a logo share one bitmap and a rebind finds
     * it without touching disk.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    /**
     * Used as both the target width and height when choosing the sample size for cached logos.
     */
    private int maxImageHeigh = 100;
    private Context context;
    private MyGlobalFunctions myGlobalFunctions;
    private LoadMoreItemsInTheList loadMoreItemsInTheList;

    // Private Listeners
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Not null-checked in the click handlers, so it must be set before any row or price is
     * clicked.
     */
    private ProductBuyClickListener productListener;

    // Constructor
    public ParentStoreAdapterTwo(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList) {
        this.context = context;
        this.loadMoreItemsInTheList = loadMoreItemsInTheList;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }

    /**
     * Sets the listener notified when a product row or its price is clicked
     *
     * @param product - listener
     */

    public void setOnItemBuyClickListener(ProductBuyClickListener product) {
        this.productListener = product;
    }

    /**
     * This method will be in charge of creating a View for the list
     */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parent_store_row, parent, false);

        return new ViewHolder(v);
    }

    /**
     * This method will do the core job of binding the data
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ProductsAvailableModelClass data = productsModel.items.get(position);

        // Row clicks pass true and price clicks pass false to setProduct, which is how the
        // listener tells the two apart.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productListener.setProduct(data, true);
            }
        });

        holder.priceTextView.setVisibility(View.VISIBLE);
        // Each text is set in its own try so a missing value blanks only that view instead of
        // failing the whole bind.
        try {
            holder.txtTitle.setText(data.name);
        } catch (Exception e) {
            holder.txtTitle.setText("");
        }

        try {
            // A price of exactly zero shows as Free, padded with spaces; any other value is shown
            // after a dollar sign.
            String customPrice = (data.price == 0) ? " Free " : "$" + data.price;
            holder.priceTextView.setText(customPrice);
        } catch (Exception e) {
            holder.priceTextView.setText("");
        }

        try {
            holder.messageContainer.setText(data.contentProvider.name);
        } catch (Exception e) {
            holder.messageContainer.setText("");
        }

        holder.priceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productListener.setProduct(data, false);
            }
        });

        // Image Logic
        String profileName = " ";
        try {
            // The logo's file name is the last path segment, so a URL ending in img/logo.png gives
            // logo.png; with no provider or URL the exception leaves profileName as a single
            // space, which is still used as the map key and file name.
            String[] imgNames = data.contentProvider.brandedLogoUrl.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Cleared first because a recycled holder may still show another row's logo.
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
                // First pass reads only the dimensions, with no pixels, so the sample size can be
                // picked; the second pass decodes the scaled-down bitmap.
                bmOptions.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                bmOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                bmpImages.put(profileName, bitmap);

                // The rebind is posted rather than called directly because RecyclerView rejects
                // change notifications made while it is binding; when it reruns, the map branch
                // sets the image.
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
                        // The bitmap handed to the callback is ignored and the cache file is
                        // reread, so a logo lands in the map only if a file exists at that path;
                        // otherwise the row's image stays cleared.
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
                        holder.mProgressbar.setVisibility(View.GONE);
                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            holder.profileImage.setImageBitmap(null);
                        } else {
                            // Uses the position captured at bind time, not downloadPosition.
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
                    // The spinner appears only when a download actually starts; a missing provider
                    // throws here and is swallowed.
                    if (data.contentProvider.brandedLogoUrl != null) {
                        task.execute(data.contentProvider.brandedLogoUrl);
                        holder.mProgressbar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            holder.profileImage.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }

        // If this view is the last one, then we request more items
        if (position >= getItemCount() - 1) {
            // Runs each time the last row is bound, including the rebind after its logo loads, so
            // the receiver may be called more than once for the same row.
            loadMoreItemsInTheList.loadMore("last Item " + position);
        }
    }

    public void addItems(ProductsAvailableModel finalItem) {
        // Replaces the model outright rather than merging with the current one.
        productsModel = finalItem;
        notifyDataSetChanged();
    }


    public void addItemsToAdapter(ArrayList<ProductsAvailableModelClass> list) {
        // A null or empty list adds nothing but still refreshes the list.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                productsModel.items.add(list.get(i));
            }
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        int size = 0;
        // Any exception, such as an unset model or list, yields 0 rows.
        try {
            size = productsModel.items.size();
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Looks up the row's views once per inflated layout so binding never has to search for them
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView messageContainer;
        public TextView priceTextView;
        public ImageView profileImage;
        public ProgressBar mProgressbar;


        public ViewHolder(View raw_card_recycler_view) {
            super(raw_card_recycler_view);
            txtTitle = (TextView) raw_card_recycler_view.findViewById(R.id.txtProductName);
            profileImage = (ImageView) raw_card_recycler_view.findViewById(R.id.product_picture);
            mProgressbar = (ProgressBar) raw_card_recycler_view.findViewById(R.id.progressBar);
            messageContainer = (TextView) raw_card_recycler_view.findViewById(R.id.txtProductDescription);
            priceTextView = (TextView) raw_card_recycler_view.findViewById(R.id.price_text_box);
        }
    }


}

/*
 * Flattens a model of sections, each holding a list of products, into one list and shows it in a
 * RecyclerView with sticky headers that group rows by section name.
 * setProductsFeaturedAvailableModel must fill that list before rows can bind, and it triggers a
 * full refresh. Each bound row gets its name, provider and price text, click handlers that pass
 * the product to the buy listener, and a brand logo. The logo comes from an in-memory map, else
 * from a file in app storage, else from a GetXMLTask download whose callback decodes that same
 * file. Binding the last row asks the load-more listener for more items.
 */
package solderel.topya.parent.store.stycky_recyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.ProductBuyClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class StickyTestAdapter extends RecyclerView.Adapter<StickyTestAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<StickyTestAdapter.HeaderHolder> {

    ArrayList<ProductsAvailableModelClass.ProductObject> productObjects = new ArrayList<>();
    /**
     * Decoded logos keyed by the last path segment of the logo URL, so rows of the same brand
     * share one decoded bitmap.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    private LayoutInflater mInflater;
    private ProductBuyClickListener onItemBuyClickListener;
    /**
     * Target width and height, in pixels, given to calculateInSampleSize for both the cached-file
     * decode and the post-download decode.
     */
    private int maxImageHeigh = 100;
    private Context context;
    private MyGlobalFunctions myGlobalFunctions;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;

    ArrayList<Long> arrayHeaderNumbers = new ArrayList<>();
    /**
     * Maps a trimmed section name to its header id, in order of first appearance; it is not
     * cleared when the model is replaced, so a section keeps its id across reloads.
     */
    private final HashMap<String, Long> headerIds = new HashMap<>();
    ArrayList<ProductsAvailableModelClass> arrayHeaderObjects = new ArrayList<>();
    ArrayList<ProductsAvailableModelClass.ProductObject> products = new ArrayList<>();
    Iterator iterator;
    ProductsAvailableModelClass productClassModel;
    ArrayList<ProductsAvailableModelClass> productObjectsItems;
    ProductsAvailableModel productsAvailableModel;
    LoadMoreItemsInTheList loadMoreItemsInTheList;

    /**
     * @param loadMoreItemsInTheList this listner is used as a load more function manager
     * @param context                context of the calling activity
     */
    public StickyTestAdapter(LoadMoreItemsInTheList loadMoreItemsInTheList, Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.loadMoreItemsInTheList = loadMoreItemsInTheList;
        productObjects = new ArrayList<>();
        arrayHeaderNumbers = new ArrayList<>();
        arrayHeaderObjects = new ArrayList<>();
    }

    /**
     * Rebuilds products by walking every section's products.items and copying the section's
     * contentProvider.name into each product's contentProvider.section, which getHeaderId and
     * onBindHeaderViewHolder read; e.g. section A with 2 products and B with 1 gives 3 rows tagged
     * A, A, B. The product objects are changed in place, and a null items list leaves products
     * empty.
     */
    public void setProductsFeaturedAvailableModel(ProductsAvailableModel productsAvailableModel) {
        products.clear();
        this.productsAvailableModel = productsAvailableModel;
        productObjectsItems = productsAvailableModel.items;

        if (productObjectsItems != null) {
            for (int i = 0; i < productObjectsItems.size(); i++)
                for (int j = 0; j < productObjectsItems.get(i).products.items.size(); j++) {
                    ProductsAvailableModelClass.ProductObject obj = productObjectsItems.get(i).products.items.get(j);
                    obj.contentProvider.section = productObjectsItems.get(i).contentProvider.name;
                    products.add(obj);
                }
        }


        // The whole list was replaced, so every row and header must be rebound.
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.parent_store_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // i indexes the flattened products list, not a section.
        final ProductsAvailableModelClass.ProductObject data = products.get(i);


        // The click handlers below hand on this morphed copy rather than the raw product object.
        final ProductsAvailableModelClass productTemp = new ProductsAvailableModelClass();
        productTemp.morphObject(data);
        // Now we can fill the data in the views

        // Fill Name
        try {
            viewHolder.item.setText(productTemp.name);
        } catch (Exception g) {
            viewHolder.item.setText("");
        }

        // Fill the Content Provider Name
        try {
            // A null contentProvider throws here and the catch shows empty text instead.
            viewHolder.messageContainer.setText(productTemp.contentProvider.name);
        } catch (Exception e) {
            viewHolder.messageContainer.setText("");
        }

        //Set the profile image for the product
        String profileImageName = " ";
        // The cache key is the last '/' segment of brandedLogoUrl, e.g. ".../logos/brand.png"
        // gives "brand.png"; if the provider or URL is null the key keeps its initial value.
        try {
            String imgNames[] = productTemp.contentProvider.brandedLogoUrl.split("/");
            profileImageName = imgNames[(imgNames.length) - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Fill Price
        try {
            // A price of exactly 0 shows " Free "; otherwise the float's string form follows "$",
            // e.g. 2.5f gives "$2.5".
            viewHolder.txtPrice.setText(productTemp.price == 0f ? " Free " : "$" + productTemp.price);
        } catch (Exception e) {
            viewHolder.txtPrice.setText("");
        }

        // A row click passes true and a price click passes false to setProduct;
        // setOnItemBuyClickListener must have been called before any click, since onClick
        // dereferences the listener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemBuyClickListener.setProduct(productTemp, true);
            }
        });

        viewHolder.txtPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemBuyClickListener.setProduct(productTemp, false);
            }
        });

        // Clears the logo left by the row this recycled holder showed before.
        viewHolder.profileImage.setImageBitmap(null);
        // The tag records which logo this holder now wants, so a late download callback can tell
        // whether the holder has since been rebound to another image.
        viewHolder.mProgressbar.setTag(profileImageName);
        if (!bmpImages.containsKey(profileImageName)) {
            File cacheFileProfileImage;
            // Uses the external app files directory when storage is mounted and that directory
            // exists, otherwise internal app storage; the download callback reads the file at this
            // same path.
            File externalFilesDir = context.getExternalFilesDir(null);
            cacheFileProfileImage = new File(externalFilesDir, "" + profileImageName);

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (externalFilesDir == null)
                    cacheFileProfileImage = new File(context.getFilesDir(), profileImageName);
            } else
                cacheFileProfileImage = new File(context.getFilesDir(), profileImageName);


            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // First pass reads only the image size, with no bitmap allocated, so the sample
                // size can be chosen before the real, downscaled decode.
                bmOptions.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                bmOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmpImages.put(profileImageName, bitmap);

            } else {
                Log.e("Image   asd", profileImageName + "//  " + i);
                final String finaProfileImageName = profileImageName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                // Runs when the download ends; it ignores the passed bitmap, decodes the file from
                // disk into bmpImages, and hides the progress bar only if the holder's tag still
                // names this image.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isDownloaded, Bitmap bitmap, String profileImageName) {
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            bitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                            bmOptions.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, bitmap);
                        }
                        if (finaProfileImageName.equals(viewHolder.mProgressbar.getTag()))
                            viewHolder.mProgressbar.setVisibility(View.GONE);
                        // If no file was decoded, the image view stays cleared.
                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            viewHolder.profileImage.setImageBitmap(null);              //Reset to null to reset the image
                        }


                    }
                };

                viewHolder.profileImage.setImageBitmap(null);              //Reset to null to reset the image
                // The task gets the row position, the listener and the cache name alongside the
                // URL passed to execute.
                GetXMLTask task = new GetXMLTask(i, context, mPrivateImageProfileListener, profileImageName);
                // Clearing the field does not affect the task, which already holds its own
                // reference to the listener.
                mPrivateImageProfileListener = null;
                // Failures to start are logged, and the progress bar is shown only for a started download.
                try {
                    task.execute(productTemp.contentProvider.brandedLogoUrl);
                    viewHolder.mProgressbar.setVisibility(View.VISIBLE);
                } catch (Exception g) {
                    Log.e("Exception ", g.toString());
                    viewHolder.mProgressbar.setVisibility(View.GONE);
                }
            }
        } else {

            // Cache hit: the logo shows at once and no download starts.
            viewHolder.profileImage.setImageBitmap(bmpImages.get(profileImageName));
            viewHolder.mProgressbar.setVisibility(View.GONE);
        }
        // Binding the final position, e.g. index 19 of 20 items, requests more items; this repeats
        // each time that row is rebound.
        if (i >= getItemCount() - 1) {
            loadMoreItemsInTheList.loadMore("last Item " + i);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public long getHeaderId(int i) {
        // Returns -1 when the section is empty after trimming or when anything throws, such as a
        // null provider or section. Otherwise a new section gets the current map size as its id,
        // so sections "Games", "Games", "Books" give 0, 0, 1, and rows with equal ids share one
        // header.
        long number = -1;
        try {
            String section = products.get(i).contentProvider.section.trim();
            if (section.isEmpty())
                return number;
            Long id = headerIds.get(section);
            if (id == null) {
                id = (long) headerIds.size();
                headerIds.put(section, id);
            }
            number = id;

        } catch (Exception e) {

        }
        return number;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.header_test, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        // The header text is the section of the item at this position, without trimming.
        viewholder.header.setText(products.get(position).contentProvider.section);
    }

    /**
     * Caches the parent_store_row views so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item;
        public TextView txtPrice;
        public TextView messageContainer;
        public ImageView profileImage;       //immagine del brand
        public ProgressBar mProgressbar;


        public ViewHolder(View itemView) {
            super(itemView);
            item = (TextView) itemView.findViewById(R.id.txtProductName);
            profileImage = (ImageView) itemView.findViewById(R.id.product_picture);
            messageContainer = (TextView) itemView.findViewById(R.id.txtProductDescription);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            txtPrice = (TextView) itemView.findViewById(R.id.price_text_box);
        }
    }

    /**
     * Holds the header_test views; onBindHeaderViewHolder writes the section name into header.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView header;
        public TextView headerMore;

        public HeaderHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.headertxt);
            headerMore = (TextView) itemView.findViewById(R.id.header_more);
        }
    }

    public void setOnItemBuyClickListener(ProductBuyClickListener onItemBuyClickListener) {
        this.onItemBuyClickListener = onItemBuyClickListener;
    }
}

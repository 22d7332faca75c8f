/*
 * Binds home banner items to full-width RecyclerView rows, each showing a description, a thumbnail
 * and an OK button that leads to the item's destination link. Thumbnails come from the middle
 * entry of each item's thumbnail list and are cached as files named after the URL's last path
 * segment. Decoded bitmaps are kept in bmpImages by position. When a file is missing, GetXMLTask
 * downloads it, and its callback decodes the file and calls notifyItemChanged, so the next bind
 * finds the bitmap in the map. The OK button opens web links or fetches a challenge and opens its
 * info screen.
 */
package solderel.topya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.HomeBannerModel;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.player.freestyle.FreeStyleChallengeFragmentOneInfoActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class GlobalHomeBannerAdapter extends RecyclerView.Adapter<GlobalHomeBannerAdapter.ViewHolder> {
    /**
     * Decoded thumbnails keyed by adapter position; a bind checks this map first, and a hit skips
     * all file and download work.
     */
    public HashMap<Integer, Bitmap> bmpImages = new HashMap<>();
    MyGlobalFunctions myGlobalFunctions;
    private RestApi api;
    /**
     * Target width and height in pixels passed to calculateInSampleSize when downsampling
     * thumbnails.
     */
    private int maxImageHeigh = 100;
    public HomeBannerModel homeBannerModel;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private Context context;
    /**
     * A click on the whole row goes to mItemClickListener with the current adapter position; the
     * OK button has its own listener, set in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView txtName;
        RelativeLayout container;
        ImageView imageHomeBanner;
        public Button btnOK;
        public ViewHolder(View v) {
            super(v);
            txtName = (TextView) v.findViewById(R.id.txtName);
            container = (RelativeLayout) v.findViewById(R.id.container);
            imageHomeBanner = (ImageView) v.findViewById(R.id.imageView);
            btnOK = (Button) v.findViewById(R.id.btn_ok);
            v.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
    OnItemClickListener mItemClickListener;

    /**
     * The context must be an Activity for challenge links to work, because the button handler
     * casts it to Activity for RestApi.
     */
    public GlobalHomeBannerAdapter(Context context, HomeBannerModel myDataset) {
        this.homeBannerModel = myDataset;
        this.context = context;
    }
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public GlobalHomeBannerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.global_home_banner, parent, false);
        // stretch the banner to the full screen width
        ViewHolder vh = new ViewHolder(v);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        (vh.container.getLayoutParams()).width = widthPixels;
        return vh;
    }
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A missing item or description leaves the text empty instead of failing the bind.
        try {
            holder.txtName.setText(homeBannerModel.items.get(position).description);
        }catch (Exception ex) {
            holder.txtName.setText("");
        }
        String pImageName = " ";
        try {
            // Picks the middle thumbnail at index size / 2, e.g. index 1 of 3 or index 2 of 4; an
            // empty list throws, the error is logged, and pImageName keeps its single-space
            // default.
            String pImageUrl = homeBannerModel.items.get(position).link.thumbnails.get((homeBannerModel.items.get(position).link.thumbnails.size() / 2)).mediaUrl;
            String[] parts = pImageUrl.split("/");
            // The file name is the last path segment, so a URL ending in a/b/c.jpg is cached as
            // c.jpg.
            pImageName = parts[parts.length - 1];
        }catch (Exception ex) {
            Log.e("Exception ", ex.toString());
        }

        // Clears any bitmap left from a recycled row so the old image does not show while this
        // position loads.
        holder.imageHomeBanner.setImageBitmap(null);
            if ((bmpImages.containsKey(position) == false)) {
                // Uses the app's external files directory when storage is mounted and that
                // directory exists, and the internal files directory otherwise.
                File cacheFileProfileImage = new File(context.getExternalFilesDir(null), pImageName);
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (context.getExternalFilesDir(null) == null) {
                        cacheFileProfileImage = new File(context.getFilesDir(), pImageName);
                    }
                } else {
                    cacheFileProfileImage = new File(context.getFilesDir(), pImageName);
                }

                if (cacheFileProfileImage.exists() == true) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // The first decode reads only the image dimensions, so calculateInSampleSize
                    // can choose a downsampling factor before the real decode allocates pixels.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                    bmOptions.inJustDecodeBounds = false;
                    final Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmpImages.put(position, decodedBitmap);
                    Handler handle1 = new Handler();
                    // notifyItemChanged is posted rather than called directly because RecyclerView
                    // rejects change notifications during a bind; the rebind then takes the
                    // cached-bitmap branch.
                    handle1.post(new Runnable() {

                        @Override
                        public void run() {
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    Log.e("Image   asd", pImageName + "//  " + position);
                    final File finalCacheFileProfileImage = cacheFileProfileImage;
                    mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                        @Override
                        public void onImageDownloaded(int downloadedPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                            // Decodes from the cache file expected for this item, not from the
                            // bitmap passed in, and only if that file now exists.
                            if (finalCacheFileProfileImage.exists() == true) {
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                                bmOptions.inJustDecodeBounds = false;
                                final Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                                bmpImages.put(position, decodedBitmap);
                            }
                            // With no bitmap, the image is cleared only if the holder still shows
                            // this position, since it may have been recycled for another row in
                            // the meantime.
                            if (!bmpImages.containsKey(position)) {
                                if (holder.getAdapterPosition() == position) holder.imageHomeBanner.setImageBitmap(null);
                            } else {
                                notifyItemChanged(position);
                            }
                        }
                    };
                    holder.imageHomeBanner.setImageBitmap(null);
                    GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, pImageName);
                    // The listener has already been handed to the task's constructor, so the field
                    // is cleared right after.
                    mPrivateImageProfileListener = null;
                    try {
                        // Repeats the middle-thumbnail lookup to get the URL; exceptions such as
                        // an empty thumbnail list are swallowed, and the row stays without an
                        // image.
                        task.execute(homeBannerModel.items.get(position).link.thumbnails.get((homeBannerModel.items.get(position).link.thumbnails.size() / 2)).mediaUrl);
                    } catch (Exception ex) {
                    }
                }
            } else {
                holder.imageHomeBanner.setImageBitmap(bmpImages.get(position));
            }
        try {
            // The button is shown only when a destination link exists; a missing item or link also
            // hides it.
            if(homeBannerModel.items.get(position).link.destinationHref==null){
                holder.btnOK.setVisibility(View.INVISIBLE);
            } else {
                holder.btnOK.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex) {
            holder.btnOK.setVisibility(View.INVISIBLE);
        }
            holder.btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the link at click time, using the position captured when the row was
                    // bound.
                    String startStr = homeBannerModel.items.get(position).link.destinationHref;
                    if (startStr!=null){
                        // Any link containing "http" opens in an external viewer; otherwise only
                        // links containing "Challenges" do anything, and other values are ignored.
                        if(startStr.contains("http")){
                            final Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(startStr));
                            context.startActivity(i);
                        }
                        else if (startStr.contains("Challenges")){
                            api = new RestApi((Activity)context);
                            // The fetch starts only from the internet check's callback, which
                            // hands BackgroundWorker the request in backgroundTask together with
                            // the result handlers onComplete and onError.
                            api.checkInternet(new Runnable() {
                                @Override
                                public void run() {

                                    BackgroundWorker.run(context, "Loading..", new BackgroundWorker.TaskHandler() {
                                        @Override
                                        public void onError(Exception ex) {
                                            try {
                                                ex.printStackTrace();
                                                Toast.makeText(context, "Something went wrong getting User Detail..", Toast.LENGTH_LONG).show();
                                                Log.d("comp", "err");
                                            } catch (Exception ex1) {
                                            }
                                        }
                                        @Override
                                        public void onComplete(Object result) {
                                            try {
                                                Response<Object> res = (Response<Object>) result;
                                                Gson gson = new com.google.gson.Gson();
                                                // The body arrives as a generic Object, so it is
                                                // serialized back to JSON and parsed as
                                                // ChallengeClass; a body that does not fit throws
                                                // and shows "invalid challenge".
                                                ChallengeClass challengePom = gson.fromJson((new com.google.gson.Gson()).toJson(res.body()), ChallengeClass.class);
                                                Intent intent = new Intent(context, FreeStyleChallengeFragmentOneInfoActivity.class);
                                                intent.putExtra("EXTRA_CHALLENGE", challengePom);
                                                context.startActivity(intent);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                Toast.makeText(context, "invalid challenge", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public Object backgroundTask() throws Exception {
                                            return api.getNextHref("v2/" + homeBannerModel.items.get(position).link.destinationHref.replaceAll("topyasoccer://", "")).execute();
                                        }
                                    });
                                }
                            });
                        }
                    }

                }
            });


    }
    /**
     * Posts a full refresh through a Handler with no delay, so it runs on a later pass of the
     * calling thread's message loop rather than at once; entries already in bmpImages are kept and
     * reused by position.
     */
    public void updateRecyclerView() {

        Handler handle1 = new Handler();
        handle1.postDelayed(new Runnable() {

            @Override
            public void run() {
                GlobalHomeBannerAdapter.this.notifyDataSetChanged();
            }
        }, 0);
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reports zero rows when the model or its item list is missing.
        try {
            return homeBannerModel.items.size();
        }catch (Exception ex) {
            return 0;
        }
    }
}

package solderel.topya.player.fans;

import android.app.Activity;
import android.app.Dialog;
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
import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.FansOfModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Lists users from a FansOfModel, one row each with a profile image, an organization name, a
 * username and an invite button that sends a fan request. Decoded profile images are kept in
 * bmpImages so rebinding a row reuses them instead of decoding again.
 */
public class FansAdapter3 extends RecyclerView.Adapter<FansAdapter3.ViewHolder> {
    private FansOfModel fansOfList;
    private Context context;
    private int mPreviousPosition = 0;
    /**
     * Keyed by the last path segment of the avatar URL, so users whose URLs end in the same file
     * name share one map entry and one file on disk.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    private User data;

    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private int maxImageHeigh = 100;
    private Dialog dialogCreate;
    
    private RestApi api;
    MyGlobalFunctions myGlobalFunctions;
    
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView txtHeader, txtUsername;
        public ImageView imageTeamImageProfile, buttonInvite;
        public ProgressBar mProgressbar;
        
        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            imageTeamImageProfile = (ImageView) v.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            txtUsername = (TextView) v.findViewById(R.id.txtUserName);
            buttonInvite = (ImageView) v.findViewById(R.id.buttonInvite);
            
            v.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
          // The listener is optional; without one, tapping a row does nothing.
          if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
          }
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    
    // Provide a suitable constructor (depends on the kind of dataset)
    public FansAdapter3(Context context, FansOfModel myDataset) {
       fansOfList = myDataset;
       this.context = context;
       myGlobalFunctions = new MyGlobalFunctions(context);
       this.api = new RestApi((Activity)context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_row2, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A recycled holder still shows the previous row's image until it is cleared here.
        holder.imageTeamImageProfile.setImageBitmap(null);
        
        // set element to its data
       data = fansOfList.items.get(position).user;
       // Stays a single space when avatarURL is null or splitting fails, so every such user maps
       // to the same key and file name. An avatar URL ending in /img/42.png gives 42.png.
       String profileName = " ";
       
       try {
       	String[] imgNames = data.avatarURL.split("/");
       	profileName = imgNames[imgNames.length - 1];
		} catch (Exception e) {
			Log.e("Exception ", e.toString());
		}
       
       /*
        * Profile image
        */
       
       holder.imageTeamImageProfile.setImageBitmap(null); //setting to null so we don't have the overlapping image over the new one
       // Only rows whose image is not yet in the map touch the disk or start a download.
       if(!(bmpImages.containsKey(profileName))) {
       	File imageFile = null;
       	
       	imageFile = new File(context.getExternalFilesDir(null), profileName);
       	
       	// Checks if external storage is available for read and write
       	String state = Environment.getExternalStorageState();
       	// When external storage is not mounted, the file is looked up in the internal files
       	// directory instead.
       	if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
       		if(context.getExternalFilesDir(null)==null) {
		        // fall back to the internal files directory
		       	imageFile = new File(context.getFilesDir(), profileName);
		    }
       	} else {
           // external storage can't be used, so use the internal files directory
       		imageFile = new File(context.getFilesDir(), profileName);
       	}
       	
       	if(imageFile.exists()){ //the image was already downloaded so decode it from disk and display it

			// The first decode reads only the dimensions, so inSampleSize can be chosen for a 100
			// by 100 target before the full bitmap is allocated.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
			bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
			bmOptions.inJustDecodeBounds = false;
			Bitmap bmpImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
			
			bmpImages.put(profileName, bmpImage);
			
			// The rebind is posted rather than called directly, because RecyclerView rejects
			// change notifications made while it is laying out. On the rebind the image is found
			// in the map and shown.
			Handler mHandler = new Handler();
			final int pos = position;
			mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                notifyItemChanged(pos);
	            }
	        });
		}
       	
       	// the final variables and values to put on the helper class instance
       	
       	Log.e("Image   asd", profileName);
       	// Final copies so the anonymous listener can capture them.
       	final String finaProfileImageName = profileName;
        final File finalCacheFileProfileImage = imageFile;
       	// A new listener is made on every bind, and each task keeps the one it was given. The
       	// field only holds the most recent one.
       	mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
			@Override
			public void onImageDownloaded(int index, boolean IsItDownloaded,
					Bitmap result, String imageName) {
				//after downloading we prepare it and save it in our map with the image name as key
				if(finalCacheFileProfileImage.exists()){ //the image was downloaded just now so decode it from disk for display
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
					bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
					bmOptions.inJustDecodeBounds = false;
					Bitmap bmpImage = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
					bmpImages.put(finaProfileImageName, bmpImage);
				}
				
				// check if thre is an image to be displayed if not default is null
				if (bmpImages.containsKey(finaProfileImageName)) {
					// Rebinds the bound position, which reads the image from the map, instead of
					// setting it on the captured holder.
					notifyItemChanged(position);
				} else {
					holder.imageTeamImageProfile.setImageBitmap(null);
					holder.mProgressbar.setVisibility(View.GONE);
				}
			}
		};
        	
		holder.imageTeamImageProfile.setImageBitmap(null);
        	GetXMLTask task = new GetXMLTask (context,mPrivateImageProfileListener,profileName);
			// Errors from starting the task are ignored, and the progress bar is shown either way.
			try{
				task.execute(new String [] {data.avatarURL});
			}
			catch(Exception ex){}
			
			holder.mProgressbar.setVisibility(View.VISIBLE);
        }
	 else {
			holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(profileName));
			holder.mProgressbar.setVisibility(View.GONE);
		}
        
        // Cleared when there is no organization, so a recycled row does not keep the previous
        // header.
        if(data.primaryOrganization!=null){
        	holder.txtHeader.setText(data.primaryOrganization.name);
        }else{
        	holder.txtHeader.setText("");
        }
        

        try{
        	holder.txtUsername.setText(data.username);
        }
        catch(NullPointerException e){}
        
        
        // The position is captured at bind time, and the user at that index is looked up when the
        // button is clicked. Any error is swallowed.
        holder.buttonInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
	                   addFan(fansOfList.items.get(position).user.getUserId());   
	                } catch (Exception e) {
	                }
			}
		});
        
        mPreviousPosition = position;
    }
    
    /**
     * Sends a fan request for userId. It runs only when checkInternet invokes the runnable, and
     * the call executes in the background through BackgroundWorker with a progress message. The
     * response is not inspected, and errors are only logged.
     */
    private void addFan(final String userId) {
		
		api.checkInternet(new Runnable() {
			
			@Override
			public void run() {
				
				BackgroundWorker.run(context, "Fan Request..", new BackgroundWorker.TaskHandler(){
			           
					@Override
					public void onError(Exception e) {
						try{
			            	e.printStackTrace();
			            	Log.d("comp", "err");
			              }catch(Exception error){
			              }
					}

					@Override
					public void onComplete(Object result) {
						try{
							Response response = (Response) result;
			              }catch(Exception e){
			            	  e.printStackTrace();
			              }
					}

					@Override
					public Object backgroundTask() throws Exception {
						return api.addFan(userId).execute();
					}
					
				});
			}
		});
	} 

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
    	// Zero when fansOfList or its items list is null, so an adapter built without data shows
    	// an empty list.
    	int size = 0;
    	try {
    		size = fansOfList.items.size();
		} catch (Exception e) { }
        return size;
    }

}

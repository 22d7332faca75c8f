/*
 * Shows one store product in a dialog-style activity, lists its user purchase references, and
 * records a purchase of the tapped reference with the server. The product arrives as a
 * serializable intent extra, and onCreate builds api and purchase before prepareHighFivesActivity
 * wires the views. A tap on a free product goes straight to completeProduct; a paid one goes
 * through Purchase, whose billing result returns in onActivityResult and whose outcome reaches
 * purchaseCompleted. purchaseRef is the shared state: the tap sets it and completeProduct's
 * background request reads it, so a tap must come before any completion.
 */
package solderel.topya.parent.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.Model.PurchaseItem;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.listeners.PurchaseDone;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.ReceiptType;

public class ParentStoreDialogActivity extends FragmentActivity implements OnItemClickListener, PurchaseDone {

    private RecyclerView mRecyclerView;
    private ParentStoreAdapterUsers mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
/**
 * onCreate reads product.name right away, so the "product" extra must be present.
 */
private ProductsAvailableModelClass product;
    /**
     * Set only in onItemClick and read by completeProduct's background task to build the request
     * URL.
     */
    private ProductsAvailableModelClass.PurchaseRef purchaseRef;
    private ProductsAvailableModelClass.ProductObject object;
private TextView txtProductName, txtProductDescription;
    private ImageView productPicture;
    private int position;
    private ProgressDialog progress;
    private Purchase purchase;
private RestApi api;
    /**
     * Created on the thread that builds the activity; drawableCallback posts drawable animation
     * frames through it.
     */
    private final Handler handler = new Handler();
    // Applies drawable updates to the action bar background
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        product = (ProductsAvailableModelClass) i.getSerializableExtra("product");

        api=new RestApi(this);

        // The activity is passed as both context and PurchaseDone listener, so purchase outcomes
        // return through purchaseCompleted.
        purchase = new Purchase(this,this);

        Log.d("PRODUCT DIALOG",product.name+"..");

        prepareHighFivesActivity(i);
    }

    public void prepareHighFivesActivity(Intent intent){

        setContentView(R.layout.parent_store_users);
        progress=new ProgressDialog(this);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        progress.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        progress.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user can't dismiss the spinner while a purchase or server request
        // is running.
        progress.setCancelable(false);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

     // The adapter gets this same list, and onItemClick indexes into it by adapter position, so
     // rows and positions line up.
     ArrayList<ProductsAvailableModelClass.PurchaseRef> items = product.forUsers.items;

        mAdapter = new ParentStoreAdapterUsers(this);
        mRecyclerView.setAdapter(mAdapter);
        // The price label is shared by all rows, for example 0f gives " Free " and 4.99f gives
        // "$4.99".
        mAdapter.addItems(items,product.price==0f?" Free ":"$"+product.price);
        mAdapter.setOnItemBuyClickListener(this);

        txtProductName = (TextView)findViewById(R.id.txtProductName);
        try {
            txtProductName.setText(product.name);
        }catch (Exception e){

           txtProductName.setText("");
        }

        txtProductDescription= (TextView)findViewById(R.id.txtProductDescription);
        try {
            // If contentProvider is null, the exception is caught and the description is left
            // empty.
            txtProductDescription.setText(product.contentProvider.name);
        }catch (Exception e){

            txtProductDescription.setText("");
        }


        productPicture = (ImageView)findViewById(R.id.product_picture);

        String profileName=" ";
        try {
            // Keeps the last path segment as a cache file name, for example ".../logos/brand.png"
            // gives "brand.png"; if this throws, profileName stays " ".
            String[] imgNames = product.contentProvider.brandedLogoUrl.split("/");
            profileName =  imgNames[imgNames.length-1];
        }catch (Exception e){
            Log.e("Exception ",""+e.toString());
        }
        // Uses app-specific external storage when it is mounted and available, otherwise falls
        // back to the internal files directory.
        File cacheFileProfileImage = new File(getExternalFilesDir(null), profileName);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (getExternalFilesDir(null) == null) {
                cacheFileProfileImage = new File(getFilesDir(), profileName);
            }
        } else {
            cacheFileProfileImage = new File(getFilesDir(), profileName);
        }
        // Only a logo already cached on disk is shown; nothing is downloaded here.
        if(cacheFileProfileImage.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath());
            productPicture.setImageBitmap(bitmap);
        }

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // 1001 is the request code for the billing flow, and the extras use the Google Play in-app
        // billing keys.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
               int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String jsonData = data.getStringExtra("INAPP_PURCHASE_DATA");
               String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                Gson gson=new Gson();
                PurchaseItem item=gson.fromJson(jsonData,PurchaseItem.class);
                if(item!=null){
                    // Google Play purchaseState values are 0 purchased, 1 canceled and 2 refunded;
                    // any other value does nothing.
                    if(item.purchaseState==0){
                        progress.show();
                        // The custom progress layout is set after show, replacing the dialog's
                        // default content.
                        progress.setContentView(R.layout.progress);
                        // The spinner stays up until purchaseCompleted hides it or
                        // completeProduct's callbacks do.
                        purchase.consumeProduct(item);
                    }
                    else if(item.purchaseState==1){
                        Toast.makeText(this,"Canceled",Toast.LENGTH_LONG).show();
                    }
                    else if(item.purchaseState==2){
                        Toast.makeText(this,"Refunded",Toast.LENGTH_LONG).show();
                    }

                }
                else{
                    Toast.makeText(this,"Something went wrong...",Toast.LENGTH_LONG).show();
                }
            }



            else if (resultCode == Activity.RESULT_CANCELED) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
            }
        }

        }


    public void completeProduct(){

        // backgroundTask runs the request, and its returned Response reaches onComplete as result,
        // which is why the cast there holds.
        BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {

            @Override
            public void onError(Exception e) {
                try {
                    if(progress!=null){
                        progress.hide();
                    }
                    e.printStackTrace();
                    Toast.makeText(ParentStoreDialogActivity.this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("comp","err");
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(Object result) {
                //check the code
                try{
                    if(progress!=null){
                        progress.hide();
                    }
                    Response<ResponseBody> res=(Response<ResponseBody>)result;

                    // A 400 response shows the server's JSON "message" when the error body has
                    // one, otherwise the generic error text.
                    if (res.code() == 400) {
                        JSONObject obj = new JSONObject(res.errorBody().string());
                        if(obj.has("message")){
                            Toast.makeText(ParentStoreDialogActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();;
                        }
                        else{
                            Toast.makeText(ParentStoreDialogActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }

                    }
                    else if (res.code() == 201||res.code()==204) {
                        setResult(Activity.RESULT_OK);
                        finish();

                    }
                    else{
                        Toast.makeText(ParentStoreDialogActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e ) {
                    Toast.makeText(ParentStoreDialogActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public Object backgroundTask() throws Exception {
              // The URL is the reference's purchaseHref with ReceiptType.GooglePlay appended;
              // execute blocks, so it belongs in backgroundTask.
              return api.postRequestMethod(purchaseRef.purchaseHref+ ReceiptType.GooglePlay).execute();
            }
        });


    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with creating purchase in onCreate, releasing it when the activity goes away.
        purchase.unBind();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter, which was filled from this same list in
        // prepareHighFivesActivity.
        purchaseRef =  product.forUsers.items.get(position);

        // A free product skips billing, and the spinner is shown only if it is not already
        // showing.
        if(product.price==0f){
            if(progress!=null && !progress.isShowing()) {
                progress.show();
                progress.setContentView(R.layout.progress);
            }
            completeProduct();
        }
        else {
            // A paid product goes to the billing flow, and its result comes back in
            // onActivityResult.
            purchase.buyProduct(product);
        }

    }

    @Override
    public void purchaseCompleted(boolean status) {
        // false only hides the spinner, and the dialog stays open for another try.
        if(status){
            completeProduct();
        }
        else{
            progress.hide();
        }
    }
}

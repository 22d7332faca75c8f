/*
 * Runs the store screen. It is a tabbed ViewPager of product lists whose buy and detail clicks
 * come back here through setProduct, which routes each product by the user's role and state. A
 * player with an active sponsor claims free items straight away through completeProduct, and paid
 * items go through the Purchase helper, whose result arrives in onActivityResult under request
 * 1001. Other roles open ParentStoreDialogActivity under request 1002. selectedProduct links a
 * click to the later server call, so setProduct must run before completeProduct. The setters add
 * each loaded page of products to the all* lists.
 */
package solderel.topya.parent.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.Model.ProductsModel;
import solderel.topya.Model.PurchaseItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ProductBuyClickListener;
import solderel.topya.listeners.PurchaseDone;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.parent.store.stycky_recyclerview.StickyHeaderFragment;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.ReceiptType;
import solderel.topya.views.PagerSlidingTabStrip;

/**
 * Acts both as the adapter's click target (ProductBuyClickListener) and as the Purchase helper's
 * completion target (PurchaseDone).
 */
public class ParentStoreActivity extends FragmentActivity implements ProductBuyClickListener,PurchaseDone {

    private ParentStoreTabPagerAdapter adapter;
    /**
     * Posts the Runnables that drawableCallback schedules, so drawable animation frames run on the
     * main thread.
     */
    private final Handler handler = new Handler();
    private User userMain;

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;

    public ProductsAvailableModel productsFuturedAvailableModel;


    public ProductsAvailableModel productsAvailableModel ;

    public ProductsModel productsModel;
    /**
     * Holds every page of ProductsModel items loaded so far; setProductsModel makes
     * productsModel.items point at this list.
     */
    public ArrayList<ProductsModel.ProductsModelClass> allproductsModels=new ArrayList<>();
    private AlertDialog alertDialog;

    public ArrayList<String> skuList=new ArrayList<>();
    public ArrayList<Integer> productIdList=new ArrayList<>();

    /**
     * Merges a new page into the running list. On the first call the list is empty, so the items
     * of the model already held are copied in first, then the new page's items are appended.
     * Example: the held model has 10 items and a page of 10 arrives, so the list grows to 10 and
     * then 20, and the new model's items become that 20-item list. A third page of 10 only
     * appends, giving 30. Any exception or OutOfMemoryError is printed and swallowed.
     */
    public void setProductsModel(ProductsModel productsModel) {
        try {
            if(allproductsModels.size()==0)
                allproductsModels.addAll(this.productsModel.items);
            this.productsModel = productsModel;
            allproductsModels.addAll(productsModel.items);
            this.productsModel.items = allproductsModels;
        } catch (Exception e){
            e.printStackTrace();
        } catch (OutOfMemoryError o){
            o.printStackTrace();
        }
    }

    /**
     * Replaces the current model reference but only ever appends its items to
     * allproductsAvailableModels, so that list grows page by page and is never cleared here. A
     * null model or item list is caught and printed.
     */
    public void setProductsAvailableModel(ProductsAvailableModel productsModel) {
        this.productsAvailableModel = productsModel;
        try {
            for (int i = 0; i < productsModel.items.size(); i++)
                allproductsAvailableModels.add(productsModel.items.get(i));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public ArrayList<ProductsAvailableModelClass> allproductsAvailableModels=new ArrayList<>();

    public ArrayList<ProductsAvailableModelClass> allproductsFuturedAvailableModels=new ArrayList<>();





    /**
     * Works like setProductsAvailableModel, but for featured products and
     * allproductsFuturedAvailableModels.
     */
    public void setProductsFuturedAvailableModel(ProductsAvailableModel productsModel) {
        this.productsFuturedAvailableModel = productsModel;
        try {
            for (int i = 0; i < productsModel.items.size(); i++)
                allproductsFuturedAvailableModels.add(productsModel.items.get(i));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private RestApi api;
    private String role;

    /**
     * Lets an animated drawable redraw the action bar background whenever it changes. Its frame
     * Runnables are scheduled on handler at the uptime-millisecond time the drawable gives.
     */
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
    private TextView numberOfNotifications;

    /**
     * Rereads the user from preferences so the unread count is current when the screen comes back
     * into view. If the user or unreadNotifications is null, the NullPointerException catch shows
     * "0".
     */
    @Override
    public void onResume() {
        super.onResume();

        userMain = PreferencesManager.getInstance(this).getUser();

        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
    }

    private Purchase purchase;
    private ProductsAvailableModelClass selectedProduct;
    private ProgressDialog progress;
    private Bundle querySkus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_view_pager);

        // The progress dialog has no title and a transparent background. Its content is swapped to
        // R.layout.progress each time after show().
        progress = new ProgressDialog(ParentStoreActivity.this);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        progress.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        progress.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Cannot be dismissed by the user. It is hidden only in completeProduct's callbacks or in
        // purchaseCompleted(false).
        progress.setCancelable(false);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_store).toUpperCase());

        userMain = PreferencesManager.getInstance(this).getUser();
        alertDialog = new AlertDialog.Builder(ParentStoreActivity.this).create();


        // setProduct compares this case-insensitively with "Player" to choose between buying
        // directly and opening the dialog activity.
        role = PreferencesManager.getInstance(this).getUserRole();

        api = new RestApi(ParentStoreActivity.this);

        // Gets this activity both as its context and as its PurchaseDone listener. It is unbound
        // in onDestroy.
        purchase = new Purchase(ParentStoreActivity.this, this);


        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ParentStoreActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ParentStoreTabPagerAdapter(getSupportFragmentManager());
        // Forwards every product click from the tabs to setProduct.
        adapter.setOnItemBuyClick(this);

        pager.setAdapter(adapter);

        // Converts 4dp to pixels for the current density; for example, a density of 2.0 gives 8px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));

        // If a non-empty PathHref extra is present, the screen opens on the second tab filtered to
        // that path. The 350 ms delay gives the pager time to create ParentStoreFragmentTwo before
        // its static instance is used.
        final String selectedPlayerHref = getIntent().getStringExtra("PathHref");

        if(selectedPlayerHref!=null && !selectedPlayerHref.equalsIgnoreCase("")){
            pager.setCurrentItem(1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParentStoreFragmentTwo.getInstance().putFilter("v2/Products/Available?filter.featured=false&filter.PathHref="+selectedPlayerHref);
                }
            }, 350);
        }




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
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the Purchase helper so its binding does not outlive the activity.
        purchase.unBind();
    }


    /**
     * Handles three independent request codes: 1001 for the purchase flow, 1002 for
     * ParentStoreDialogActivity and 1003 for ParentStoreItemInfoActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        PurchaseItem mPurchase;
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
                Gson gson = new Gson();
                // Gson turns the purchase JSON into a PurchaseItem. A null data string gives a
                // null object, which leads to the "Something went wrong..." toast.
                mPurchase  = gson.fromJson(purchaseData,PurchaseItem.class);
                if(mPurchase!=null) {
                    // Only state 0 leads to consuming the product. The progress dialog is shown
                    // first and stays up until completeProduct's callbacks or
                    // purchaseCompleted(false) hide it.
                    if (mPurchase.purchaseState == 0) {
                        progress.show();
                        progress.setContentView(R.layout.progress);
                        purchase.consumeProduct(mPurchase);

                    } else if (mPurchase.purchaseState == 1) {
                        Toast.makeText(ParentStoreActivity.this, "Canceled", Toast.LENGTH_LONG).show();
                    }
                    else if (mPurchase.purchaseState == 2) {
                        Toast.makeText(ParentStoreActivity.this, "Refunded", Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(ParentStoreActivity.this, "Something went wrong...", Toast.LENGTH_LONG).show();

                Log.d("ITEM", purchaseData + "  " + dataSignature);


            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                int responseCode = intent.getIntExtra("RESPONSE_CODE", 1);
            }


        }

        // Refreshes each list fragment whose static instance exists. A fragment for a tab that was
        // never created is null and is skipped.
        if(requestCode == 1002 && resultCode == Activity.RESULT_OK){

            if (ParentStoreFragmentTwo.getInstance() != null){
                ParentStoreFragmentTwo.getInstance().refreshRecyclerView("Loading...");
            }
            if (ParentStoreFragmentThree.getInstance() != null){
                ParentStoreFragmentThree.getInstance().refreshRecyclerView("Loading...");
            }
            if (StickyHeaderFragment.getInstance() != null){
                StickyHeaderFragment.getInstance().refreshRecyclerView("Loading...");
            }
        }

        // The info screen returned OK, so setProduct runs again on the same product with
        // details=false. The buy path then runs as if the row had been tapped directly.
        if(requestCode == 1003 && resultCode == Activity.RESULT_OK){
            setProduct(selectedProduct,false);
        }
        
    }

    /**
     * Claims selectedProduct on the server from a background task, then reports the result on the
     * callbacks. A 400 response shows the server's "message" field if present, 201 or 204 refresh
     * all list fragments, and any other code shows the generic error.
     */
    public void completeProduct(){

            BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {
                @Override
                public void onError(Exception e) {
                    // Hides the progress dialog and shows the exception's message; a failure while
                    // doing so is only printed.
                    try {
                        progress.hide();
                        e.printStackTrace();
                        Toast.makeText(ParentStoreActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }catch (Exception ex){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete(Object result) {
                    try {
                        if(progress!=null)
                        progress.hide();
                        // The cast is needed because backgroundTask returns Object.
                        Response<ResponseBody> res = (Response<ResponseBody>) result;
                        if(res.code() == 400){

                            // Reads the error body as JSON to pull out a server message. A body
                            // that is not JSON throws, and the outer catch shows the generic
                            // error.
                            JSONObject obj = new JSONObject(res.errorBody().string());
                            if(obj.has("message")){
                                Toast.makeText(ParentStoreActivity.this,obj.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(ParentStoreActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            if (res.code() == 201 || res.code() == 204) {

                                if (ParentStoreFragmentTwo.getInstance() != null){
                                    ParentStoreFragmentTwo.getInstance().refreshRecyclerView("Loading...");
                                }
                                if (ParentStoreFragmentThree.getInstance() != null){
                                    ParentStoreFragmentThree.getInstance().refreshRecyclerView("Loading...");
                                }
                                if (StickyHeaderFragment.getInstance() != null){
                                    StickyHeaderFragment.getInstance().refreshRecyclerView("Loading...");
                                }

                            } else {
                                Toast.makeText(ParentStoreActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){
                        Toast.makeText(ParentStoreActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public Object backgroundTask() throws Exception {
                    // Makes a synchronous Retrofit call, which is allowed here because it runs off
                    // the main thread. The URL is the first forUsers entry's purchaseHref with
                    // ReceiptType.GooglePlay appended. An empty forUsers list or a null
                    // selectedProduct throws, and the error goes to onError.
                    return api.postRequestMethod(selectedProduct.forUsers.items.get(0).purchaseHref+ ReceiptType.GooglePlay).execute();
                }
            });

    }

    /**
     * Stores the product as selectedProduct for completeProduct and the 1003 result. With
     * details=true it opens the info screen, and the buy path runs only when that screen returns
     * OK.
     */
    @Override
    public void setProduct(ProductsAvailableModelClass product,boolean details) {

        selectedProduct =product;
        if(details){

            Intent i = new Intent(ParentStoreActivity.this, ParentStoreItemInfoActivity.class);
            i.putExtra("EXTRA_PRODUCT",product);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(i,1003);

        }else {

            // Only a player with an active sponsor can buy; without a sponsor the player is sent
            // to invite one.
            if (role.equalsIgnoreCase("Player")) {

                if(userMain.playerDetail.isSponsorActive()) {
                    // A price of exactly 0.0f counts as free. The server claim runs directly, with
                    // no store payment, and the progress dialog is shown only if it is not already
                    // visible.
                    if (product.price == 0.0f) {
                        if (progress != null)
                            if (!progress.isShowing()) {
                                progress.show();
                                progress.setContentView(R.layout.progress);
                            }

                        completeProduct();
                    } else {

                        // Paid items also need canPurchaseSkills; otherwise the reused alertDialog
                        // explains that permission is off.
                        if (userMain.playerDetail.canPurchaseSkills) {
                            purchase.buyProduct(selectedProduct);
                        } else {
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage("Your parent has turned off permission for you to Purchase from the Store");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();

                            Log.d("PLAYER", "no");
                        }

                    }
                }
                else {
                    startActivity(new Intent(ParentStoreActivity.this, InviteSponsorActivity.class));
                }

            } else {
                // Every role other than Player buys through ParentStoreDialogActivity; its OK
                // result (1002) refreshes the lists.
                Intent dialog = new Intent(ParentStoreActivity.this, ParentStoreDialogActivity.class);
                dialog.putExtra("product", product);
                startActivityForResult(dialog, 1002);
            }
        }
    }

    /**
     * Called with the store purchase outcome. Success goes on to the server claim while the
     * progress dialog stays up; failure just hides the dialog.
     */
    @Override
    public void purchaseCompleted(boolean status) {
        if(status){
            completeProduct();
        }else{
            progress.hide();
        }
    }
}

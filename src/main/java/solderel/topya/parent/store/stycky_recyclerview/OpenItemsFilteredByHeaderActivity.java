/*
 * Shows the store products of one content provider, whose href and display name arrive as intent
 * extras, and lets the user buy them. The list is fetched with api.getproductsAvailable through
 * BackgroundWorker, both on first open and on pull-to-refresh, and is handed to
 * ParentStoreAdapterTwo. Item clicks come back through setProduct. That method either completes
 * free items at once, starts a paid purchase through Purchase, or opens a dialog or detail
 * activity. Their results return to onActivityResult under request codes 1001, 1002 and 1003.
 * After a purchase is registered, this list is reloaded, along with every store fragment whose
 * static instance exists.
 */
package solderel.topya.parent.store.stycky_recyclerview;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.Model.PurchaseItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.ProductBuyClickListener;
import solderel.topya.listeners.PurchaseDone;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.parent.store.ParentStoreAdapterTwo;
import solderel.topya.parent.store.ParentStoreDialogActivity;
import solderel.topya.parent.store.ParentStoreFragmentThree;
import solderel.topya.parent.store.ParentStoreFragmentTwo;
import solderel.topya.parent.store.ParentStoreItemInfoActivity;
import solderel.topya.parent.store.Purchase;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.ReceiptType;

/**
 * Acts as the adapter's buy-click listener and as the PurchaseDone callback, so every purchase
 * decision for this screen is made here.
 */
public class OpenItemsFilteredByHeaderActivity extends FragmentActivity
    implements LoadMoreItemsInTheList, ProductBuyClickListener, PurchaseDone {
  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private ParentStoreAdapterTwo mAdapter;
  /**
   * Latest fetched product page; if it is already set when onCreate runs, onCreate shows it
   * instead of fetching.
   */
  public ProductsAvailableModel productsAvailableModel;
  private Purchase purchase;
  private ProgressDialog progress;
  private RestApi api;
  private AlertDialog alertDialog;
  public String lastSkilsHref;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private String role;
  private AutoCompleteTextView filterTxt;
  private TextView mNoSkillsText;
  private String partnerHref = "";
  private String partnerName = "";
  private static ProductBuyClickListener productClick;
  private ProgressBar progressBar;
  private boolean thereIsRequestInBackgraund = false;
  /**
   * Product from the most recent setProduct call; completeProduct and the 1003 result both read
   * it, so a click must precede them.
   */
  private ProductsAvailableModelClass selectedProduct;
  /**
   * The first fetch's result is applied only while this is true; onComplete sets it back to true
   * afterwards.
   */
  boolean loadonCreate = true;
  /**
   * Collects items across setProductsAvailableModel calls; refreshRecyclerView swaps in a fresh
   * list first, so after a refresh it holds only that response's items.
   */
  public ArrayList<ProductsAvailableModelClass> allproductsAvailableModels = new ArrayList<>();
  private User userMain;

  /**
   * Stores the model and appends its items. If the model or its items list is null, the loop
   * throws inside the try, so the field is still assigned but nothing is added. Example: calls
   * with 3 and then 2 items leave 5 entries.
   */
  public void setProductsAvailableModel(ProductsAvailableModel productsModel) {
    this.productsAvailableModel = productsModel;
    try {
      for (int i = 0 ; i < productsModel.items.size() ; i++) {
        allproductsAvailableModels.add(productsModel.items.get(i));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.global_recycler_view_whit_toolbar);
    // Blocking spinner, not cancelable, with a transparent background; it is shown while a
    // purchase is consumed or a free item is registered.
    progress = new ProgressDialog(this);
    progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progress.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    progress.getWindow()
        .requestFeature(Window.FEATURE_PROGRESS);
    progress.getWindow()
        .requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    progress.getWindow()
        .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    progress.setCancelable(false);
    // getStringExtra returns null when the extra is absent, so partnerHref can end up null rather
    // than the empty default.
    try {
      partnerHref = getIntent().getStringExtra("ProductsAvailableModel");
    } catch (Exception e) {
    }
    try {
      partnerName = getIntent().getStringExtra("ProductsAvailableModelName");
    } catch (Exception e) {
    }
    //toolbar
    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
    mainTitle.setText(partnerName);
    //notification number
    final TextView numberOfNotifications =
        (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
    userMain = PreferencesManager.getInstance(this).getUser();
    // Falls back to 0 when no user is stored or it has no unread-notification data.
    try {
      numberOfNotifications.setText("" + userMain.unreadNotifications.count);
    } catch (NullPointerException e) {
      numberOfNotifications.setText("0");
    }
    numberOfNotifications.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(new Intent(OpenItemsFilteredByHeaderActivity.this.getApplication(),
            NotificationsActivity.class));
      }
    });
    numberOfNotifications.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(
            new Intent(OpenItemsFilteredByHeaderActivity.this, NotificationsActivity.class));
      }
    });
    //back arrow button
    ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });
    // One dialog instance, reused for the no-purchase-permission message in setProduct.
    alertDialog = new AlertDialog.Builder(OpenItemsFilteredByHeaderActivity.this).create();
    role = PreferencesManager.getInstance(this).getUserRole();
    // onDestroy calls unBind on this helper.
    purchase = new Purchase(OpenItemsFilteredByHeaderActivity.this, this);
    api = new RestApi(this);
    mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
    mRecyclerView.setHasFixedSize(true);
    filterTxt = (AutoCompleteTextView) findViewById(R.id.filterTxt);
    filterTxt.setVisibility(View.GONE);
    mNoSkillsText = (TextView) findViewById(R.id.txtNoSkills);
    mNoSkillsText.setText(getString(R.string.lbl_no_items).toUpperCase());

    final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

    // use a linear layout manager
    mLayoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(mLayoutManager);
    progressBar = (ProgressBar) findViewById(R.id.progressBarBottom);
    // The adapter is first given an empty model, so it has one before any data arrives.
    ProductsAvailableModel item = new ProductsAvailableModel();
    mAdapter = new ParentStoreAdapterTwo(this, this);
    mAdapter.addItems(item);
    mAdapter.setOnItemBuyClickListener(this);
    mRecyclerView.setAdapter(mAdapter);
    // This is non-null only if setProductsAvailableModel ran before onCreate; otherwise the list
    // is fetched and the spinner is shown until the result or an error arrives.
    if (productsAvailableModel != null) {
      item = productsAvailableModel;
      mAdapter.addItems(item);
      mProgressBar.setVisibility(View.GONE);
    } else {
      mProgressBar.setVisibility(View.VISIBLE);
      // The fetch is started from the Runnable passed to checkInternet.
      api.checkInternet(new Runnable() {
        @Override public void run() {
          BackgroundWorker.run(OpenItemsFilteredByHeaderActivity.this, "",
              new BackgroundWorker.TaskHandler() {
                @Override public void onError(Exception e) {
                  try {
                    e.printStackTrace();
                    Toast.makeText(OpenItemsFilteredByHeaderActivity.this, "" + e.getMessage(),
                        Toast.LENGTH_LONG).show();
                    Log.d("comp", "err");
                    mProgressBar.setVisibility(View.GONE);
                  } catch (Exception e1) {
                    e.printStackTrace();
                  }
                }

                @Override public void onComplete(Object result) {
                  try {
                    if (loadonCreate) {
                      @SuppressWarnings("unchecked") final Response<ProductsAvailableModel> res =
                          (Response<ProductsAvailableModel>) result;
                      productsAvailableModel = res.body();
                      ProductsAvailableModel finalItem = productsAvailableModel;
                      // A null body, or one with no items, shows the no-items label; the model is
                      // passed to addItems either way.
                      if (finalItem == null || finalItem.items.size() == 0) {
                        mNoSkillsText.setVisibility(View.VISIBLE);
                      } else {
                        mNoSkillsText.setVisibility(View.GONE);
                      }
                      mAdapter.addItems(finalItem);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  loadonCreate = true;
                  // The spinner is hidden whether or not the result could be applied.
                  mProgressBar.setVisibility(View.GONE);
                }

                @Override public Object backgroundTask() throws Exception {
                  // The Response returned here is what onComplete receives as result and casts
                  // back.
                  return api.getproductsAvailable(partnerHref).execute();
                }
              });
        }
      });
    }
    // Initialize SwipeRefreshLayout
    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    // A swipe reloads with an empty progress message; the swipe spinner is stopped in both
    // onComplete and onError.
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        refreshRecyclerView("");
      }
    });
  }

  @SuppressWarnings("deprecation") @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1001 carries an in-app billing result. purchaseState 0 means purchased, so the item is
    // consumed behind the progress dialog; 1 is canceled; 2 is refunded.
    if (requestCode == 1001) {
      if (resultCode == RESULT_OK) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Gson gson = new Gson();
        // A missing or unparsable INAPP_PURCHASE_DATA gives a null item and the generic error
        // toast.
        PurchaseItem item = gson.fromJson(purchaseData, PurchaseItem.class);
        if (item != null) {
          if (item.purchaseState == 0) {
            progress.show();
            progress.setContentView(R.layout.progress);
            purchase.consumeProduct(item);
          } else if (item.purchaseState == 1) {
            Toast.makeText(this, "Canceled", Toast.LENGTH_LONG).show();
          } else if (item.purchaseState == 2) {
            Toast.makeText(this, "Refunded", Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, "Something went wrong...", Toast.LENGTH_LONG).show();
        }
        Log.d("ITEM", purchaseData + "  " + dataSignature);
      } else if (resultCode == RESULT_CANCELED) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
      }
    }
    // 1002 comes from ParentStoreDialogActivity. On OK, every store list that currently has an
    // instance is reloaded, then this one.
    if (requestCode == 1002) {
      if (resultCode == RESULT_OK) {
        if (ParentStoreFragmentTwo.getInstance() != null) {
          ParentStoreFragmentTwo.getInstance().refreshRecyclerView("Loading...");
        }
        if (ParentStoreFragmentThree.getInstance() != null) {
          ParentStoreFragmentThree.getInstance().refreshRecyclerView("Loading...");
        }
        if (StickyHeaderFragment.getInstance() != null) {
          StickyHeaderFragment.getInstance().refreshRecyclerView("Loading...");
        }
        refreshRecyclerView("Loading...");
      }
    }
    // 1003 comes from ParentStoreItemInfoActivity. On OK, the same product goes back through
    // setProduct with details false, which is the buy path.
    if (requestCode == 1003) {
      if (resultCode == RESULT_OK) {
        setProduct(selectedProduct, false);
      }
    }
  }

  /**
   * Registers the selected product with the server as a Google Play receipt. A 400 shows the
   * server's "message" field, or a generic error if that field is absent. A 201 or 204 reloads the
   * store lists. Any other code, or any exception while reading the response, shows the generic
   * error.
   */
  public void completeProduct() {
    BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {
      @Override public void onError(Exception e) {
        try {
          progress.hide();
          e.printStackTrace();
          Toast.makeText(OpenItemsFilteredByHeaderActivity.this, "" + e.getMessage(),
              Toast.LENGTH_LONG).show();
          Log.d("comp", "err");
        } catch (Exception e1) {
          e.printStackTrace();
        }
      }

      @SuppressWarnings("unchecked") @Override public void onComplete(Object result) {
        try {
          final Response<ResponseBody> res = (Response<ResponseBody>) result;
          if (res.code() == 400) {
            // The error body is read once as a string and parsed as JSON; a non-JSON body throws
            // and lands in the catch below.
            final JSONObject obj = new JSONObject(res.errorBody().string());
            if (obj.has("message")) {
              Toast.makeText(OpenItemsFilteredByHeaderActivity.this, obj.getString("message"),
                  Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(OpenItemsFilteredByHeaderActivity.this,
                  getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            }
          } else if (res.code() == 201 || res.code() == 204) {
            if (ParentStoreFragmentTwo.getInstance() != null) {
              ParentStoreFragmentTwo.getInstance().refreshRecyclerView("Loading...");
            }
            if (ParentStoreFragmentThree.getInstance() != null) {
              ParentStoreFragmentThree.getInstance().refreshRecyclerView("Loading...");
            }
            if (StickyHeaderFragment.getInstance() != null) {
              StickyHeaderFragment.getInstance().refreshRecyclerView("Loading...");
            }
            // This refresh's onComplete is what hides the progress dialog after a successful
            // registration.
            refreshRecyclerView("");
          } else {
            Toast.makeText(OpenItemsFilteredByHeaderActivity.this, getString(R.string.error_message),
                Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          Toast.makeText(OpenItemsFilteredByHeaderActivity.this, getString(R.string.error_message),
              Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }
      }

      @Override public Object backgroundTask() throws Exception {
        // The purchase href comes from the first forUsers entry of selectedProduct, followed by
        // the GooglePlay receipt type; a product with an empty forUsers list throws here.
        return api.postRequestMethod(
            selectedProduct.forUsers.items.get(0).purchaseHref + ReceiptType.GooglePlay).execute();
      }
    });
  }

  /**
   * Reloads the whole list for partnerHref and replaces the adapter's data. message is passed to
   * BackgroundWorker: "Loading..." after a purchase or dialog result, and empty for a swipe.
   */
  public void refreshRecyclerView(final String message) {
    api.checkInternet(new Runnable() {
      @Override public void run() {
        BackgroundWorker.run(OpenItemsFilteredByHeaderActivity.this, message,
            new BackgroundWorker.TaskHandler() {
              @Override public void onError(Exception e) {
                if (progress != null) {
                  progress.hide();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                  e.printStackTrace();
                  Toast.makeText(OpenItemsFilteredByHeaderActivity.this, "" + e.getMessage(),
                      Toast.LENGTH_LONG).show();
                  Log.d("comp", "err");
                } catch (Exception e1) {
                  e.printStackTrace();
                }
              }

              @Override public void onComplete(Object result) {
                try {
                  @SuppressWarnings("unchecked") final Response<ProductsAvailableModel> res =
                      (Response<ProductsAvailableModel>) result;
                  // Both containers are reset before setProductsAvailableModel runs, so items from
                  // earlier loads are not kept. A null body leaves productsAvailableModel null,
                  // which shows the no-items label.
                  productsAvailableModel = new ProductsAvailableModel();
                  allproductsAvailableModels = new ArrayList<>();
                  setProductsAvailableModel(res.body());
                  ProductsAvailableModel finalItems = productsAvailableModel;
                  if (finalItems == null || finalItems.items.size() == 0) {
                    mNoSkillsText.setVisibility(View.VISIBLE);
                  } else {
                    mNoSkillsText.setVisibility(View.GONE);
                  }
                  mAdapter.addItems(finalItems);
                  if (progress != null) {
                    progress.hide();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
                // Runs after the try, so the swipe spinner stops even when applying the result
                // throws.
                mSwipeRefreshLayout.setRefreshing(false);
              }

              @Override public Object backgroundTask() throws Exception {
                return api.getproductsAvailable(partnerHref).execute();
              }
            });
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the Purchase helper created in onCreate.
    purchase.unBind();
  }

  /**
   * Routes a click. details true opens the item info screen. A role other than "Player" (compared
   * case-insensitively) opens the parent dialog. A player without an active sponsor is sent to
   * invite one. For a sponsored player, a price of exactly 0.0f registers the item directly; any
   * other price starts a store purchase if canPurchaseSkills is set, and otherwise shows the
   * permission alert.
   */
  @Override public void setProduct(final ProductsAvailableModelClass product, boolean details) {
    selectedProduct = product;
    if (!details) {
      if (role.equalsIgnoreCase("Player")) {
        if (userMain.playerDetail.isSponsorActive()) {
          if (product.price == 0.0f) {
            if (progress != null) {
              // The dialog is not shown a second time if a purchase is already in progress.
              if (!progress.isShowing()) {
                progress.show();
                progress.setContentView(R.layout.progress);
              }
            }
            completeProduct();
          } else {
            if (userMain.playerDetail.canPurchaseSkills) {
              purchase.buyProduct(selectedProduct);
            } else {
              alertDialog.setTitle("Error");
              alertDialog.setMessage(
                  "Your parent has turned off permission for you to Purchase from the Store");
              alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                  new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
              alertDialog.show();
              Log.d("PLAYER", "no");
            }
          }
        } else {
          startActivity(new Intent(this, InviteSponsorActivity.class));
        }
      } else {
        Intent dialog = new Intent(this, ParentStoreDialogActivity.class);
        dialog.putExtra("product", product);
        startActivityForResult(dialog, 1002);
      }
    } else {
      Intent intent = new Intent(this, ParentStoreItemInfoActivity.class);
      intent.putExtra("EXTRA_PRODUCT", product);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivityForResult(intent, 1003);
    }
  }

  /**
   * Does nothing; this screen loads only through onCreate and refreshRecyclerView.
   */
  @Override public void loadMore(String loadedUntil) {
  }

  /**
   * true registers the bought item with the server through completeProduct; false only hides the
   * progress dialog shown for the purchase.
   */
  @Override public void purchaseCompleted(boolean status) {
    if (status) {
      completeProduct();
    } else {
      progress.hide();
    }
  }
}

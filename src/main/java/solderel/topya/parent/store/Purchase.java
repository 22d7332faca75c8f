/*
 * Wraps the Google Play in-app billing service for one activity. The constructor binds to the Play
 * Store's billing service, and the shared static connection stores the interface in mService once
 * it connects. buyProduct asks the service for a buy intent and launches the Play purchase screen
 * through the activity with request code 1001. consumeProduct consumes an owned purchase by its
 * token and reports success through the PurchaseDone listener. Both calls use mService, so the
 * bind must have connected first.
 */
package solderel.topya.parent.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.Model.PurchaseItem;
import solderel.topya.listeners.PurchaseDone;
import solderel.topya.utils.BackgroundWorker;

public class Purchase {
    private Activity activity;
    /**
     * Static, so every Purchase shares one connected service; it stays null until
     * onServiceConnected runs, which happens asynchronously after bindService.
     */
    public static IInAppBillingService mService;
    private PurchaseDone listener;
    public Purchase(Activity activity, PurchaseDone listener) {
        this.activity=activity;
        this.listener=listener;
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package pins the bind intent to the Play Store app, because bindService needs an
        // explicit target on current Android releases.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    public void unBind(){
        if (mService != null) {
            activity.unbindService(mServiceConn);
        }
    }
    public void buyProduct(final ProductsAvailableModelClass product){
        Log.d("PRODDD",product.sku.toLowerCase()+"..");
        BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception e) {
                try {
                    if(listener!=null)
                        listener.purchaseCompleted(false);
                    e.printStackTrace();
                    Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("comp","err");
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(Object result) {
                Bundle buyIntentBundle = (Bundle) result;
                PendingIntent pendingIntent =
                        buyIntentBundle.getParcelable("BUY_INTENT");
                // Play omits BUY_INTENT when the purchase cannot start; this code treats every
                // such case as the item already being owned.
                if(pendingIntent!=null) {
                        try {
                            // Opens the Play purchase screen; its result comes back to the
                            // activity's onActivityResult with request code 1001. All extra flag
                            // values are zero.
                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                    Integer.valueOf(0));
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                }else{
                    Toast.makeText(activity,"You already have this item.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public Object backgroundTask() throws Exception {
                // Billing API version 3 with item type "inapp"; the SKU is lowercased to match
                // Play product IDs, which are lowercase.
                return mService.getBuyIntent(3, activity.getPackageName(),
                        product.sku.toLowerCase(), "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            }
        });
    }

    public void consumeProduct(final PurchaseItem item){
        BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception e) {
                try {
                    if(listener!=null)
                        listener.purchaseCompleted(false);
                    e.printStackTrace();
                    Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("comp","err");
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(Object result) {
                // consumePurchase returns a billing response code, where 0 means success; any
                // other code shows the already-owned message.
                int t= (Integer)result;
                if(t==0){
                    listener.purchaseCompleted(true);
                }else{
                    Toast.makeText(activity,"You already have this item.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public Object backgroundTask() throws Exception {
                // The purchase token names the owned purchase to consume, after which Play lets
                // the item be bought again.
                return mService.consumePurchase(3,activity.getPackageName(),item.purchaseToken);
            }
        });

    }
}

// Stand-in for Google Play's in-app billing service, which can't be had here: every purchase is answered unpaid.
package stand_in;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.HashSet;
import java.util.Set;

/**
 * The billing service that parent.store.Purchase binds ("com.android.vending.billing.InAppBillingService.BIND"
 * in package com.android.vending); AppHost registers it for every run. getBuyIntent answers with a
 * BUY_INTENT that opens the checkout, and the checkout answers with what {@link #checkout} gives: here
 * always unpaid (the order canceled, nothing owned), so consumePurchase finds no token to consume.
 */
public class BillingService extends IInAppBillingService.Stub {
    /** Billing response codes, as RESPONSE_CODE and consumePurchase give them. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0, BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
            BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    /** purchaseState in INAPP_PURCHASE_DATA. */
    public static final int PURCHASED = 0, CANCELED = 1;

    private final Context context;
    private int requests;
    /** Purchase tokens of items bought and not consumed yet. */
    protected final Set<String> owned = new HashSet<String>();

    public BillingService(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent answer = new Intent(context, Checkout.class).putExtras(checkout(packageName, sku, developerPayload));
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++requests, answer, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The checkout's answer (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE) for one item:
     * unpaid, so the order is canceled and no purchase token is given.
     */
    protected Bundle checkout(String packageName, String sku, String developerPayload) {
        return answer(BILLING_RESPONSE_RESULT_USER_CANCELED, packageName, sku, developerPayload, CANCELED, null);
    }

    protected static Bundle answer(int responseCode, String packageName, String sku, String developerPayload,
                                   int purchaseState, String purchaseToken) {
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("packageName", packageName);
        data.addProperty("productId", sku);
        data.addProperty("purchaseTime", String.valueOf(System.currentTimeMillis()));
        data.addProperty("purchaseState", purchaseState);
        data.addProperty("developerPayload", developerPayload);
        data.addProperty("purchaseToken", purchaseToken);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        answer.putString("INAPP_PURCHASE_DATA", data.toString());
        answer.putString("INAPP_DATA_SIGNATURE", "");
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    /** The checkout screen: finishes at once with the answer it was opened with as its result. */
    public static class Checkout extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
            finish();
        }
    }
}

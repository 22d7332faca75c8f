package solderel.topya.parent;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

import stand_in.BillingService;

/** The billing stand-in as a test makes it answer: every purchase paid, with a token to consume. */
class PaidBilling extends BillingService {

    PaidBilling(Context context) {
        super(context);
    }

    @Override
    protected Bundle checkout(String packageName, String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        owned.add(token);
        return answer(BILLING_RESPONSE_RESULT_OK, packageName, sku, developerPayload, PURCHASED, token);
    }
}

/*
 * Serializable record of one purchase: order and product ids, package, time, state, developer
 * payload and token.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class PurchaseItem implements Serializable {

    public String orderId;
    public String packageName;
    public String productId;
    public String purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
}

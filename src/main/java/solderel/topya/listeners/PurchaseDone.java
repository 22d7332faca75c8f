/*
 * Callback reporting whether a purchase finished successfully.
 */
package solderel.topya.listeners;

public interface PurchaseDone {
    void purchaseCompleted(boolean isPurchaseDone);
}

package solderel.topya.utils;

/**
 * The store a purchase receipt comes from.
 */
public enum ReceiptType {
    GooglePlay
}

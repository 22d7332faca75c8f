package solderel.topya.utils;

/**
 * State of a user account.
 */
public enum UserStatus {
    Active, Inactive
}

package solderel.topya.utils;

/**
 * The freestyle challenge filter, in the order of its dropdown.
 */
public enum FilterFreestyle {
    All, Active, Pending, Scored
}

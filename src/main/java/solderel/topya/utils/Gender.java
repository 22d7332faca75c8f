package solderel.topya.utils;

/**
 * Gender of a player or a team; the first constant is the unset one, so Boy is ordinal 1.
 */
public enum Gender {
    Unknown, Boy, Girl, CoEd
}

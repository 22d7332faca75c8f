package solderel.topya.utils;

/**
 * Kind of a notification.
 */
public enum NotificationType {
    General, Fan, Challenge, Skill, Team
}

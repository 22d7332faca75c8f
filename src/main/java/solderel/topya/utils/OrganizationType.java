package solderel.topya.utils;

/**
 * Kind of an organization.
 */
public enum OrganizationType {
    InformalClub, OrganizedClub, Partner
}

/*
 * Holds a sponsor's email and phone, and is not Serializable.
 */
package solderel.topya.Model;

public class SponsorInvite{
    public String sponsorEmail;
    public String sponsorPhone;
}

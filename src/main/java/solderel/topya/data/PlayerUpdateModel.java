/*
 * Serializable set of player profile fields, including credentials, flags, birth date,
 * organizations, message subscriptions and country. Field names start with capitals and match the
 * key casing of the data they represent. MessageSubscriptionsObject declares no fields.
 */
package solderel.topya.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import solderel.topya.Model.CountryData;
import solderel.topya.utils.Gender;

public class PlayerUpdateModel implements Serializable {
    public String VirtualCoachHref , userId;
    public Gender Gender;
    public String Email, InvitationCode, EmailAddress, FirstName, LastName, Username,
            CountryCode,NewPassword,Password;
    public boolean  Active;
    public boolean CanAddFans;
    public boolean CanPostVideos;
    public boolean CanPurchaseSkills;
    public Date DateOfBirth;

    public ArrayList<CountryData> Organizations;
    public ArrayList<MessageSubscriptionsObject> MessageSubscriptions;
    public CountryData country;
    public class MessageSubscriptionsObject implements Serializable {

    }
}

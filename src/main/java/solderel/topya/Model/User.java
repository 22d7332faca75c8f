/*
 * Holds a user's profile and account fields, roles, and details specific to sponsors, players and
 * coaches, plus fan and organization data. getUserId and getAvatarID take the last path segment of
 * href and avatarURL, and toString joins the first and last names. The nested classes are
 * non-static inner classes, so creating one needs an enclosing User.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.HighFiveData;

public class User implements Serializable {
    /**
     * Starts as "" rather than null, so getAvatarID returns "" until a URL is set.
     */
    public String avatarURL = "";
    public String firstName;
    public String lastName;
    public String name;
    public String emailAddress;
    public String dateOfBirth;
    public CountryData country;
    public ArrayList<RolesObject> roles;
    public String username;
    public String password;
    public String invitationCode;
    public String phoneNumber;
    public String messageSubscriptions;

    public Object dateCreated;
    public String userStatus;
    public UnreadNotificationsObject unreadNotifications;
    public String resendHref;

    public SponsorDetailsClass sponsorDetail;
    public PlayerDetailsClass playerDetail;
    public CoachDetailClass coachDetail;
    public String href;
    public FanOfObject fanOf;
    /**
     * Reuses the StatsByPeriod type nested in PlayerDetailsClass.
     */
    public PlayerDetailsClass.StatsByPeriod statsByPeriod;
    public primaryOrganizationClass primaryOrganization;

    public class RolesObject implements Serializable{
        public String roleName;
        public String href;
    }

    public class primaryOrganizationClass implements Serializable{
        public String name;
        public String href;
        public String type;
        public String brandedLogoUrl;
    }

    public class FanOfObject implements Serializable{
        public int count;
        public ArrayList<HighFiveData>items;
        public ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions;
    }
    /**
     * Returns the last '/'-separated segment of href, so ".../users/42" gives "42". A trailing
     * slash makes no difference because split drops trailing empty strings, and a null href gives
     * "".
     */
    public String getUserId() {
        String userID = "";
        if (this.href != null) {
            String[] imgName = this.href.split("/");
            userID = imgName[imgName.length - 1];
        }
        return userID;
    }
    /**
     * Applies the getUserId rule to avatarURL.
     */
    public String getAvatarID() {
        String imgNam = "";
        if (this.avatarURL != null) {
            String[] imgName = this.avatarURL.split("/");
            imgNam = imgName[imgName.length - 1];
        }
        return imgNam;
    }

    public class CoachDetailClass implements Serializable{
        public TeamClass teams;
        public OrganizationClass organisations;
        public class OrganizationClass implements Serializable{
            public int count;
            public ArrayList<Object>items;
        }
        public class TeamClass implements Serializable{
            public int count;
            public ArrayList<FreeStyleMyTeamItems> items;
        }
    }

    public class CountryObject implements Serializable{
        public String code;
        public String name;
        public String flagUrl;
    }

    public class SponsorDetailsClass implements Serializable{
        public SponsorDetailsObject players;
    }


    public class SponsorDetailsObject implements Serializable{
        public int count;
        public ArrayList<PlayerDetailsClass> items;
    }

    public class UnreadNotificationsObject implements Serializable{
        public int count;
    }

    /**
     * A null name prints as the text "null", so a user with no lastName shows as "<first> null".
     */
    @Override
    public String toString() {
        return firstName + " " + lastName;
    }

}

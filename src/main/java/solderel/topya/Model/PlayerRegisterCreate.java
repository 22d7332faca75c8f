/*
 * Registration input for a new player: credentials, birth date, gender, country, invitation code
 * and sponsor contacts, with field names capitalized as they stand.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.Date;

import solderel.topya.utils.Gender;

public class PlayerRegisterCreate implements Serializable{

    public String FirstName;
    public String LastName;
    public String Username;
    public String Password;
    public Date DateOfBirth;
    public String Email;
    public Gender Gender;
    public String CountryCode;
    public String InvitationCode;
    public String SponsorPhone;
    public String SponsorEmail;




    }

/*
 * Serializable contact record for a team member: names, email, phone, a type string, source
 * contact name, unique id and user href.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class TeamMemberModel implements Serializable{
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String whatType;
    public String originalContactName;
    public String uniqueId;
    public String userHref;
}

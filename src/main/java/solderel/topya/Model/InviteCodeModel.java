/*
 * Describes an invitation by type and description, and lists the roles it applies to, each with a
 * role name, an href and the registering user.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteCodeModel implements Serializable{

    public String invitationType;
    public String description;
    public ArrayList<RolesObject> forRoles;
    public  String href;

    public class RolesObject implements Serializable{

        public String roleName;
        public String href;
        public User registration;

    }
}

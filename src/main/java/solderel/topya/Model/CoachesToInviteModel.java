/*
 * One page of User entries, with a total count and the paging object for the next page.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class CoachesToInviteModel implements Serializable {

    public int count;
    public NextPageObject page;
    public ArrayList<User> items;

}

/*
 * One page of teams, with a total count and the paging object for fetching more.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class FreeStyleMyTeamModel implements Serializable {

    public NextPageObject page;
    public int count;
    public ArrayList<FreeStyleMyTeamItems> items;

}

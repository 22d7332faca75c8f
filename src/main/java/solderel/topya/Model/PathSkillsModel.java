/*
 * One page of path entries with their total count and the paging object.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class PathSkillsModel implements Serializable{

    public int count;
    public ArrayList<PathSkillsItem> items;
    public NextPageObject page;

}

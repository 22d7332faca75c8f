/*
 * One page of challenges with a total count and paging object, reusing ChallengeClass for each
 * entry.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class FreeStyleJoinModel implements Serializable{

    public NextPageObject page;
    public int count;
    public ArrayList<ChallengeClass> items;

}

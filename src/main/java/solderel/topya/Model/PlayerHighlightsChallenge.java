/*
 * One page of challenge highlights with its paging object and an isFromReel flag carried alongside
 * the page.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;
import solderel.topya.data.PlayerHighlightsChallengeData;

public class PlayerHighlightsChallenge implements Serializable{

    public NextPageObject page;
    public ArrayList<PlayerHighlightsChallengeData> items;
    public boolean isFromReel;



}

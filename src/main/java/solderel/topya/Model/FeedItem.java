/*
 * One page of feed entries, where each entry carries a date and may hold featured users, a skill
 * highlight or a challenge highlight.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.data.NextPageObject;
import solderel.topya.data.PlayerHighlightsChallengeData;

public class FeedItem implements Serializable {

    public NextPageObject page;
    public int count;
    public ArrayList<FeedItemData> items;


    /**
     * The three content fields are independent, and whichever parts the data leaves out stay null.
     */
    public class  FeedItemData implements Serializable{

         public String date;
        public FeaturedUsersClass featuredUsers;
        public HighLightsSkilsData skillHighlight;
        public PlayerHighlightsChallengeData challengeHighlight;
    }

    public class FeaturedUsersClass implements  Serializable{

        public int count;
        public ArrayList<User> items;

    }
}

/*
 * Vote summary with a total count and whether voting is allowed. Each item pairs a vote link, an
 * own-vote flag and a vote count with the PlayerSkillModel that was voted on.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class VoteModel implements Serializable {

    public int totalVotes;
    public boolean canVote;
    public int count;
    public ArrayList<VoteItem> items;

    public class VoteItem implements Serializable {
        public String voteHref;
        public boolean myVote;
        public VotesData votes;
        public PlayerSkillModel playerSkill;

        public class VotesData implements Serializable {
            public int count;
        }

    }

}

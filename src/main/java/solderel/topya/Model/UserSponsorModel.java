/*
 * Serializable wrapper for a sponsor's players: a count and a list of PlayerDetailsClass entries.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSponsorModel implements Serializable{
    public PlayersClass players;

    public class PlayersClass implements Serializable{
        public int count;
        public ArrayList<PlayerDetailsClass > items;
    }

}

/*
 * Leaderboard rows with their total count and no paging information.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerLeaderBoardItem implements Serializable {

    public int count;
    public ArrayList<PlayerLeaderBoardData> items;

}

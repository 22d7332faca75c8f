/*
 * One leaderboard row with a user, a badge count, skill points and a rank.
 */
package solderel.topya.Model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PlayerLeaderBoardData implements Serializable {

    public User user;
    public BadgesData badges;
    public int skillPoints;
    public int  rank;
    /**
     * The transient modifier leaves this bitmap out of Java serialization, and Gson skips it by
     * default.
     */
    public transient Bitmap tempBitmap;


    public class BadgesData implements Serializable {

        public int count;

    }
}

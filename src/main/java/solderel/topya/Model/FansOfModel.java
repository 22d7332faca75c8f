/*
 * One page of fan entries, each pairing a user with the actions available on that entry. The
 * actions reuse PlayerFansSearch's action type, so both responses share one shape.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class FansOfModel implements Serializable{

   public NextPageObject page;
    public int count;
   public ArrayList<FansOfMeItemObject> items;

    public class FansOfMeItemObject implements Serializable{
        public User user;
        public ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions;
    }
}

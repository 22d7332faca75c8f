/*
 * List of fan search results, each pairing a user with actions; each action names an href, a
 * request method and whether it is the default.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayerFansSearch implements Serializable {

 public ArrayList<PlayerFansSearchData> items;

    public class PlayerFansSearchData implements Serializable{

        public User user;
        public ArrayList<ActionsClass> actions;

        public class ActionsClass implements Serializable{

            public String name;
            public boolean isDefault;
            public String href;
            public String requestMethod;
        }
    }
}

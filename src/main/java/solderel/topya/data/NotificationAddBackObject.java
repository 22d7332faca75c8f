/*
 * Notification asking to add a user back, pairing that user with the list of actions offered for
 * them.
 */
package solderel.topya.data;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;

public class NotificationAddBackObject implements Serializable {
	  public User user;
	  public ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions;
}

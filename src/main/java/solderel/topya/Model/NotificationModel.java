/*
 * One page of notifications with their total count and the paging object.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class NotificationModel implements Serializable{

   public int count;
   public ArrayList<Notification> items;
   public NextPageObject page;

}

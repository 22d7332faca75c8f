/*
 * Serializable list of comment entries together with their count.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentsModel implements Serializable {

  public int count;
  public ArrayList<CommentItem> items;
}

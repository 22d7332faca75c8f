/*
 * One comment: its message, its entry date and the virtualCoach user attached to it.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class CommentItem implements Serializable {

    public String dateEntered;
    public User virtualCoach;
    public String message;

}

/*
 * One notification with its text, image, dates and its read and accepted flags held as strings,
 * plus its actions, each naming an href, a request method and whether it is the default.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.utils.NotificationType;

public class Notification implements Serializable {

    public String dateCreated;
    public String dateActionTaken;
    public  String hasBeenRead;
    public String message;
    public String title;
    public String imageURL;
    public NotificationType notificationType;
    public ArrayList<ActionObject> actions;
    public String wasAccepted;
    public String href;

    public class ActionObject implements Serializable {

        public String name;
        public String href;
        public String requestMethod;
        public boolean isDefault;
    }

    /**
     * Returns the last path segment of imageURL, or an empty string when it is null.
     */
    public String getImageUrlName(){

        String imgName = "";

        if(imageURL != null){

            String[] part = imageURL.split("/");
            imgName = part[part.length - 1];
        }


        return imgName;
    }
}

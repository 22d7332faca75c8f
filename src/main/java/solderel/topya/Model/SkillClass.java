/*
 * Describes a skill with its points, badge, type, creating admin and instructional video.
 * getImageName derives the badge file name from badgeUrl.
 */
package solderel.topya.Model;

import java.io.Serializable;

import solderel.topya.data.VideoClass;

public class SkillClass implements Serializable{
    public String href;
    public String name;
    public String description;
    public int points;
    public String badgeUrl;
    public String badgeName;
    public String skillType;


    public CreatedByAdmin createdBy;
    public VideoClass instructionalVideo;

    public class CreatedByAdmin implements Serializable{
        public String firstName;
        public String lastName;
        public String avatarURL;
    }


    /**
     * Returns the text after the last '/' in badgeUrl, so "a/b/c.png" gives "c.png". A URL with no
     * '/' is returned whole, and a null badgeUrl gives "".
     */
    public String getImageName(){
        String imgNam="";
        if (badgeUrl!=null){
            String []imgName=badgeUrl.split("/");
            imgNam=imgName[imgName.length-1];
        }
        return imgNam;
    }

}

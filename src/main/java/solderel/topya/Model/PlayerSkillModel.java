/*
 * One skill attempt with its video, skill, status, review message, comments and questions.
 */
package solderel.topya.Model;

import java.io.Serializable;

import solderel.topya.data.VideoClass;

public class PlayerSkillModel implements Serializable{

    public String href;
    public VideoClass video;
    public SkillClass skill;
    public String name;
    public String reviewMessage;
    public String availability;
    public String status;
    public CommentsModel comments;
    public QuestionModel questions;

    /**
     * Returns the last path segment of href, so "/skills/31" gives "31"; a null href gives an
     * empty string.
     */
    public String getSkillId(){

        String imgName = "";

        if(href != null ){

            String[] part = href.split("/");
            imgName = part[part.length - 1];
        }


        return imgName;
    }


}

/*
 * One path with its player, content provider, overview video, teams and skills list, where skills
 * carries per-status counts and PlayerSkillModel entries.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.VideoClass;

public class PathSkillsItem implements Serializable {

    public PathItem path;
    public String name;
    public String href;
    public SkilsObject skills;
    public User player;
    public String status;
    public String availability;
    public VideoClass overviewVideo;
    public primaryOrganizationClass contentProvider;
    public TeamsClass teams;


    /**
     * Splits href on '/' and returns the final part, so "/paths/9" gives "9"; a null href gives an
     * empty string.
     */
    public String getHrefId(){

        String imgName = "";

        if(href != null){

            String[] part = href.split("/");
            imgName = part[part.length - 1];
        }


        return imgName;
    }

    /**
     * The nested path repeats provider, name, href and video, and adds a tag list.
     */
    public class PathItem implements Serializable{

        public primaryOrganizationClass contentProvider;
        public String name;
        public String href;
        public VideoClass overviewVideo;
        public ArrayList<String> tags;
    }

    public class SkilsObject implements Serializable{

        public SkillsCountsObject counts;
        public ArrayList<PlayerSkillModel> items;
        public int count;
    }

    public class primaryOrganizationClass implements Serializable{

        public String type;
        public String href;
        public String name;
        public String brandedLogoUrl;
    }

    public class SkillsCountsObject implements Serializable{

        public int ready;
        public int approved;
        public int notStarted;
        public int inProgress;
        public int accomplished;
    }

    /**
     * Private, yet it is the element type of the public TeamsClass.items list, so code outside
     * this class can hold the list but cannot name its element type.
     */
    private class MyTeamItems implements Serializable {
        public String href;
        public String name;
    }
    public class TeamsClass implements Serializable{

        public int count;
        public ArrayList<MyTeamItems> items;
    }

}

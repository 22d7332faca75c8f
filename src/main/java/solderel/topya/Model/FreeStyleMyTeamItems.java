/*
 * Describes one team with its counts, members, coaches, country and nested statistics, plus two
 * helpers that cut the image URL and href down to their last path segment. The statistics nest as
 * statsByPeriod.stats, then thisWeek, thisMonth or allTime, and each period holds challenge stats
 * and skill stats split into coach and all.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.utils.Gender;

public class FreeStyleMyTeamItems implements Serializable {


    public String href;
    public String name;
    public String teamName;
    public String age;
    public StatsByPeriod statsByPeriod;
    public Gender gender;
    public String invitationCode;
    public CountClass wins;

    public CountClass losses;
    public CountClass draws;
    public MemberClass invitations;
    public CoachClass coaches;
    public MemberClass members;
    public CountryData country;
    public String teamImageUrl;
    public int teamSize;
    public String  organizedTeamHref;
    public CountryData parent;
    public String postalCode;
    /**
     * Starts false on each new instance.
     */
    public boolean isActiveInPath = false;


    /**
     * Returns the last '/'-separated part of teamImageUrl, so ".../img/team7.png" gives
     * "team7.png", or an empty string when the URL is null.
     */
    public String getImageName(){

        String imgName = "";

        if(teamImageUrl != null){

            String[] part = teamImageUrl.split("/");
            imgName = part[part.length - 1];
        }


        return imgName;
    }


    /**
     * Applies the same rule to href to give the trailing id segment, or an empty string for a null
     * href.
     */
    public String getHrefId(){

        String imgName = "";

        if(href != null ){

            String[] part = href.split("/");
            imgName = part[part.length - 1];
        }


        return imgName;
    }

    public class StatsByPeriod implements Serializable{
        public String href;
        public Stats stats;
    }

    public class Stats implements Serializable{
        public StatsObject thisWeek;
        public StatsObject thisMonth;
        public StatsObject allTime;
    }

    public class StatsObject implements Serializable{
        public ChallengeStatsObject challenges;
        public SkillsByAssignmentObject skillsByAssignment;
    }

    public class SkillsByAssignmentObject implements Serializable{

        public String href;
        public ChallengeStatsByPopulationObject stats;
    }

    public class ChallengeStatsByPopulationObject implements Serializable{

        public ChallengeStatsObject coach;
        public ChallengeStatsObject all;
    }

    public class ChallengeStatsObject implements Serializable{

        public int points;
        public int draw;
        public int loss;
        public int win;
        public int inProgress;
        public int count;

    }

    /**
     * Shared by wins, losses and draws, and by the nested counts of member lists.
     */
    public class CountClass implements Serializable{

        public int count;
        public int active;
    }


    public class MemberClass implements Serializable{

        public int count;
        public CountClass counts;
        public ArrayList<User> items;

    }

    /**
     * Unlike MemberClass, this class holds count as a String.
     */
    public class CoachClass implements Serializable{

        public String count;
        public ArrayList<User> items;

    }
}

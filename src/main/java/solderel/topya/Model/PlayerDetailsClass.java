/*
 * Holds a player's profile, permissions, teams, organizations, fans, sponsors and nested
 * statistics, with helpers that reduce href to an id and test the first sponsor's status. The
 * statistics nest as statsByPeriod.stats, then thisWeek, thisMonth or allTime. Each period holds a
 * skills summary, a badge count, an active flag and challenge stats split into all and
 * international.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.CoachObject;
import solderel.topya.utils.Gender;
import solderel.topya.utils.UserStatus;

public class PlayerDetailsClass implements Serializable {

    public OrganizationsObject primaryOrganization;
    public int skillPoints;
    public String age;
    public StatsByPeriod statsByPeriod;
    public String username;
    public String firstName;
    public String lastName;
    public String avatarURL;
    public String emailAddress;
    public ChallengeStatsObject challengeStats;
    public ChallengeStatsObject  worldChallengeStats;
    public int challengesRemaining;
    public TeamsObject teams;
    /**
     * Organizations reuse the team list shape: a count plus items that each hold an href and a
     * name.
     */
    public TeamsObject organizations;
    public BadgesObject badges;
    public String dateOfBirth;
    public String href;
    public Gender gender;
    public FansOfModelObject fans;
    public String userStatus;
    public CoachObject  virtualCoach;
    public boolean canAddFans;
    public boolean canPostVideos;
    public boolean canPurchaseSkills;
    public SponsorsObject sponsors;

    /**
     * Returns the last '/'-separated part of href, so "/users/abc" gives "abc", or an empty string
     * when href is null; getUserId always returns the same value.
     */
    public String getHrefId(){

        String imgName = "";

        if(href != null){

            String[] part = href.split("/");
            imgName = part[part.length - 1];
        }


        return imgName;
    }
    public String  getUserId(){

        String imgName = "";

        if(href != null){

            String[] part = href.split("/");
            imgName = part[part.length - 1];
        }


        return imgName;
    }

    /**
     * Checks only the first sponsor, so a first item with status Active gives true even when later
     * items differ, and a first item with any other status gives false. A null sponsors object, a
     * null list or an empty list also gives false.
     */
    public boolean isSponsorActive() {

        if (sponsors != null && sponsors.items != null && !sponsors.items.isEmpty()) {
            // Compares enum constants by identity, so a null status on the first item gives false.
            return sponsors.items.get(0).userStatus == UserStatus.Active;
        }
        return false;
    }

    public class SponsorsObject implements Serializable{
        public int count;
        public ArrayList<SponsorsItem> items;

        public class SponsorsItem implements Serializable{

            public UserStatus userStatus;
            public String username;
            public String href;

        }

    }

    public class OrganizationsObject implements Serializable {
        public String href;
        public String name;
        public String type;
        public String brandedLogoUrl;
        /**
         * Typed as Object, so callers must cast or inspect it before use.
         */
        public Object country;

    }

    public class TeamsObject implements Serializable {


        public int count;
        public ArrayList<TeamsItem> items;
        public class TeamsItem implements Serializable{
            public String href;
            public String name;

        }
    }

    public class BadgesObject implements Serializable {


        public int count;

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

        public StatsSummary skills;
        public boolean active;
        public BadgesObject badges;
        public ChallengeStatsByPopulationClass challengeStatsByPopulation;

    }

    public class ChallengeStatsByPopulationClass implements Serializable{

        public String href;
        public ChallengeStatsByPopulationObject stats;

    }

    public class ChallengeStatsByPopulationObject implements Serializable{

        public ChallengeStatsObject all;
        public ChallengeStatsObject international;

    }

    /**
     * Per-scope challenge tallies of points, wins, draws, losses, games in progress and total
     * count, also used for the top-level challengeStats and worldChallengeStats fields.
     */
    public class ChallengeStatsObject implements Serializable{

        public int points;
        public int draw;
        public int loss;
        public int win;
        public int inProgress;
        public int count;

    }

    public class StatsSummary implements Serializable{

        public int inProgress;
        public int points;
        public int count;

    }


    /**
     * Fan summary: a count plus actions that reuse PlayerFansSearch's action type.
     */
    public class FansOfModelObject implements Serializable{
        public int count;
        public ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions;
    }
}

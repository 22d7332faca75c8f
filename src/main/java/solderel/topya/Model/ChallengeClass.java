/*
 * Holds one challenge as a plain serializable record, with team sides typed from
 * PlayerHighlightsChallengeData and string fields for state and times. Its three helpers reduce an
 * href to its last path segment and return an empty string when that href is null.
 */
package solderel.topya.Model;

import java.io.Serializable;

import solderel.topya.data.PlayerHighlightsChallengeData;

public class ChallengeClass implements Serializable{

  public  String href;
  public String name;

    public  String turn;
    public  String status;
    public  String outcome;
    public  String grouping;
    public  String started;
    public  String deadline;
    public PlayerHighlightsChallengeData.HomeTeamClass homeTeam ;
    public  String description;
    public  String playerOnTeam;
    public  int totalVotes;
    public PlayerHighlightsChallengeData.AwayTeamClass awayTeam;
    public  String scored;
    public  String ended;
    public String playerChallengeHref;

    /**
     * Splits playerChallengeHref on '/' and returns the last part, so "/a/b/42" gives "42"; it
     * always returns the same value as getplayerChallengeHrefId.
     */
    public String getChallengeHrefId(){

        String imgName = "";

        if(playerChallengeHref != null) {

            String[] part = playerChallengeHref.split("/");
            imgName = part[part.length - 1];
        }
        return imgName;
    }
    /**
     * Applies the same last-segment rule to href instead.
     */
    public String getHrefId(){

        String imgName = "";

        if(href != null) {

            String[] part = href.split("/");
            imgName = part[part.length - 1];
        }
        return imgName;
    }


    public String getplayerChallengeHrefId(){

        String imgName = "";

        if(playerChallengeHref != null ) {
            String[] part = playerChallengeHref.split("/");
            imgName = part[part.length - 1];
        }
        return imgName;
    }

    public  ChallengeClass(){

    }


    /**
     * Sets only the name; every other field stays null or zero.
     */
    public ChallengeClass(String challengeName){

        name = challengeName;
    }



}

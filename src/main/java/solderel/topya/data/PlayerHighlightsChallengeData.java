/*
 * Challenge entry between an away team and a home team, with vote totals, high-five and view
 * counters and many status fields kept as strings. Several getters pull the trailing id out of an
 * href by taking its last path segment. AwayTeamClass and HomeTeamClass have identical fields and
 * logic, so changes to one usually need to be repeated in the other.
 */
package solderel.topya.data;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.Model.ChallengeClass;

public class PlayerHighlightsChallengeData implements Serializable {
	public boolean isViewableToFans;
	public String date;
	public String href;
	public AwayTeamClass awayTeam;
	public HomeTeamClass homeTeam;
	public HighFivesClass highFives;
	public ViewsClass views;
	public ChallengeClass challenge;
	public String name,playerOnTeam,description,grouping,outcome,deadline,turn,ended,status,started,scored,playerChallengeHref;
	public int totalVotes;
	public boolean haveHighFived=false;

	/**
	 * Returns the last segment of href after splitting on "/", or "" for a null href;
	 * "challenges/5/19" gives "19".
	 */
	public String getHrefId() {
		String hrefid = "";
		if (href != null) {
			String[] imgName = href.split("/");
			hrefid = imgName[imgName.length - 1];
		}
		return hrefid;
	}
	/**
	 * Same extraction applied to playerChallengeHref; it returns the same value as
	 * getplayerChallengeHrefId.
	 */
	public String getChallengeHrefId() {
		String hrefid = "";
		if (playerChallengeHref != null) {
			String[] imgName = playerChallengeHref.split("/");
			hrefid = imgName[imgName.length - 1];
		}
		return hrefid;
	}

	/**
	 * Away side of the challenge, with its own video, vote link, points and a vote count nested in
	 * VotesData.
	 */
	public class AwayTeamClass implements Serializable {
		public String teamImageUrl;
		public String href;
		public VideoClass video;
		public String voteHref;
		public int points;
		public boolean myVote;
		public VotesData votes;
		public int teamSize;
		public String teamName;
		public MemberClass members;

		public class VotesData implements Serializable {
			public int count;
		}

		/**
		 * Takes the file name after the last "/" in teamImageUrl; "img/teams/a.png" gives "a.png",
		 * and a null URL gives "".
		 */
		public String getImageName() {
			String imageName = "";
			if (teamImageUrl != null) {
				String[] imgName = teamImageUrl.split("/");
				imageName = imgName[imgName.length - 1];
			}
			return imageName;
		}
	}

	/**
	 * Home side, mirroring AwayTeamClass field for field.
	 */
	public class HomeTeamClass implements Serializable {

		public String teamImageUrl;
		public String href;
		public VideoClass video;
		public String voteHref;
		public int points;
		public boolean myVote;
		public VotesData votes;
		public int teamSize;
		public String teamName;
		public MemberClass members;

		public class VotesData implements Serializable {
			public int count;
		}

		public String getImageName() {
			String imageName = "";
			if (teamImageUrl != null) {
				String[] imgName = teamImageUrl.split("/");
				imageName = imgName[imgName.length - 1];
			}
			return imageName;
		}
	}

	/**
	 * Team roster with its count as a string and member entries in items.
	 */
	public class MemberClass implements Serializable {
		public String count;
		public ArrayList<ItemsClass> items;
	}

	/**
	 * One team member, identified by an href whose last segment is its id.
	 */
	public class ItemsClass  implements Serializable
	{
		public String href;
		public String username;
		/**
		 * Returns the last "/" segment of href, or "" when href is null.
		 */
		public String getHrefId(){
			String hrefid="";
			if (href!=null){
				String[] imgName = href.split("/");
				hrefid=imgName[imgName.length-1];
			}
			return hrefid;
		}
	}

	/**
	 * Returns the same result as getChallengeHrefId for the same playerChallengeHref.
	 */
	public String getplayerChallengeHrefId(){
		String hrefid="";
		if (playerChallengeHref!=null){
			String[] imgName = playerChallengeHref.split("/");
			hrefid=imgName[imgName.length-1];
		}
		return hrefid;
	}
}

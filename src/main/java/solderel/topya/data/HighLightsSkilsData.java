/*
 * Skill highlight entry linking a player skill, its optional challenge, high-five and view
 * counters, and a local flag for whether the user has high-fived it.
 */
package solderel.topya.data;

import java.io.Serializable;

import solderel.topya.Model.SkillClass;

public class HighLightsSkilsData implements Serializable {
	public boolean isViewableToFans;
	public String date;
	public String href;
	public HighFivesClass highFives;
	public ViewsClass views;
	public PlayerSkillClass playerSkill;
	public PlayerHighlightsChallengeData challenge;
	public boolean haveHighFived=false;

	/**
	 * Returns the last path segment of href, or "" when href is null. For example "skills/7/42"
	 * gives "42", and "skills/7/" gives "7", because split drops trailing empty strings.
	 */
	public String getHrefId() {
		String hrefid = "";
		if (href != null) {
			String[] imgName = href.split("/");
			hrefid = imgName[imgName.length - 1];
		}
		return hrefid;
	}


	public class PlayerSkillClass implements Serializable {
		public SkillClass skill;
		public String href;
		public String points;
		public String name;
		public String availability;
		public VideoClass video;
	}
}

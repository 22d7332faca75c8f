// Part of the stand-in for the app's REST backend: the records the store holds (read from seed.json by field name).
package stand_in;

import java.util.ArrayList;
import java.util.List;

/** Plain records; ids are ints, references to other records are their ids. */
public final class Data {
    private Data() {
    }

    public static class User {
        public int id;
        public String username, password, firstName, lastName, email, phone;
        /** yyyy-MM-dd */
        public String dateOfBirth;
        /** Boy, Girl or CoEd */
        public String gender;
        /** country code */
        public String country;
        /** Active or Inactive */
        public String status = "Active";
        public String avatarUrl, created;
        /** Player, Coach, Sponsor (the parent role), ClubAdmin */
        public List<String> roles = new ArrayList<String>();
        public Integer organization, virtualCoach;
        public boolean canAddFans, canPostVideos, canPurchaseSkills;
        public int challengesRemaining;
        /** for players: their sponsors (parents), the first decides whether the player may act */
        public List<SponsorLink> sponsors = new ArrayList<SponsorLink>();

        public boolean hasRole(String role) {
            for (String r : roles) if (r.equalsIgnoreCase(role)) return true;
            return false;
        }
    }

    public static class SponsorLink {
        /** the sponsor's user id; null while only invited by e-mail or phone */
        public Integer user;
        public String email, phone;
        /** Active or Inactive */
        public String status;
        /** the code a sponsor invited by e-mail or phone registers or redeems with; when it was sent */
        public String invitationCode, date;
    }

    public static class Country {
        public String code, name, flagUrl;
    }

    public static class Organization {
        public int id;
        /** OrganizedClub or Partner */
        public String name, type, country, logoUrl;
        /** a code that makes whoever redeems it a member of the organization, or null */
        public String invitationCode;
    }

    public static class VirtualCoach {
        public int id;
        public String name, avatarUrl;
    }

    /** An organization (club) team. */
    public static class Team {
        public int id;
        public String name, age, gender, country, postalCode, invitationCode, imageUrl;
        public Integer organization;
        public List<Integer> coaches = new ArrayList<Integer>();
        public List<Integer> members = new ArrayList<Integer>();
        /** people asked to join (by e-mail or phone), each with a code of their own */
        public List<ClubInvitation> invitations = new ArrayList<ClubInvitation>();
    }

    /** An invitation to join an organization team, pending until its code is used. */
    public static class ClubInvitation {
        public int id;
        public String code, email, phone, firstName, lastName, date;
        public int sent = 1;
    }

    /** A product bought for a user (the paths it holds are then the user's). */
    public static class Purchase {
        public int id, product, user, buyer;
        public String receiptType, date;
    }

    public static class Fan {
        public int fan, player;
        /** Active or Pending */
        public String status, date;
    }

    /** A video: renditions (playable URLs) and one thumbnail. */
    public static class Video {
        public String name, thumbnail;
        public List<String> files = new ArrayList<String>();
    }

    public static class Path {
        public int id;
        public String name, description, status;
        public Integer provider, createdBy;
        public List<String> tags = new ArrayList<String>();
        public Video overviewVideo;
        public List<Skill> skills = new ArrayList<Skill>();
        public List<Integer> teams = new ArrayList<Integer>();
    }

    public static class Skill {
        public int id;
        /** type: Video or Quiz; status (editing): Ready, PendingApproval, Approved, EditsRequested */
        public String name, description, type, status, badgeName, badgeUrl;
        public int points;
        public Integer createdBy;
        /** id of the skill a player must have accomplished before this one, or null */
        public Integer prerequisite;
        public Video video;
        public List<Question> questions = new ArrayList<Question>();
        /** what the review asked to change (status EditsRequested) */
        public String reviewMessage;
    }

    public static class Question {
        public int id;
        /** stem is HTML */
        public String stem, type;
        public List<Choice> choices = new ArrayList<Choice>();
        /** id of the right choice */
        public int answer;
    }

    public static class Choice {
        public int id;
        public String value;
    }

    public static class PlayerPath {
        public int id, user, path;
        public String started;
    }

    public static class PlayerSkill {
        public int id, user, skill;
        /** NotStarted, MakingProgress, Submitted, Accomplished; date of the last change */
        public String status, date;
        /** the player's submitted video and the reviewer's last word on it */
        public Video video;
        public String reviewMessage;
        public List<Comment> comments = new ArrayList<Comment>();
        /** quiz: the answers of the running attempt, and how many attempts were completed */
        public List<Answer> answers = new ArrayList<Answer>();
        public int attempts;
    }

    /** A (virtual) coach's comment on a player skill. */
    public static class Comment {
        public Integer virtualCoach;
        public String message, date;
    }

    public static class Answer {
        public int question, choice;
    }

    /** A player's highlight: a player skill with its video, or a challenge he took part in. */
    public static class Highlight {
        public int id, user;
        public Integer playerSkill, challenge;
        public String date;
        public boolean viewableToFans = true;
        public int views;
        public List<HighFive> highFives = new ArrayList<HighFive>();
    }

    public static class HighFive {
        public int user;
        public String date;
    }

    /** An upload slot (v2/Content/{token}): what it is for (kind, target href) and the bytes stored so far. */
    public static class Upload {
        public String token, kind, target, date;
        public int user;
        public long total = -1;
        public boolean attached;
        public byte[] data = new byte[0];
    }

    public static class Product {
        public int id;
        public String name, description, sku, type;
        public double price;
        public Integer provider;
        public boolean featured;
        public List<Integer> paths = new ArrayList<Integer>();
    }

    public static class Banner {
        public int id;
        public String description, itemType, linkName, destinationHref, image;
    }

    /** A video of the Vimeo player-config replacement. */
    public static class VimeoVideo {
        public String id, title, thumbnail;
        public List<VimeoFile> files = new ArrayList<VimeoFile>();
    }

    public static class VimeoFile {
        public String quality, url;
        public int width, height;
    }

    public static class Notification {
        public int id, user;
        public String title, message, date;
        public boolean read;
        /** NotificationType name (General, Fan, Challenge, Skill, Team); who caused it; the challenge team it invites to */
        public String type, actionDate;
        public Integer from, challengeTeam;
        /** null until an Accept/Decline action was taken */
        public Boolean accepted;
    }

    /** A freestyle challenge team of players; a solo team is a player's implicit team of one. */
    public static class ChallengeTeam {
        public int id;
        public String name, imageUrl, created;
        public boolean solo;
        public List<Integer> members = new ArrayList<Integer>();
        public List<TeamInvitation> invitations = new ArrayList<TeamInvitation>();
    }

    /** A pending invitation into a challenge team. */
    public static class TeamInvitation {
        public int id, user, invitedBy;
        public String date;
    }

    /**
     * A freestyle challenge between two challenge teams, with the players of each side as they were
     * when it was created or joined. homeVideo and awayVideo are the places an upload completion fills.
     * status: ReadyForChallenger, InProgress, OpenForVoting, Ended; outcome: HomeTeamWon, AwayTeamWon, Draw.
     */
    public static class Challenge {
        public int id, homeTeam;
        public Integer awayTeam;
        public String name, description, status, created, started, deadline, votingDeadline, ended, outcome;
        public List<Integer> homePlayers = new ArrayList<Integer>();
        public List<Integer> awayPlayers = new ArrayList<Integer>();
        public Video homeVideo, awayVideo;
        public int homePoints, awayPoints;
        public List<ChallengeVote> votes = new ArrayList<ChallengeVote>();
    }

    /** One user's vote on a challenge: Home or Away. */
    public static class ChallengeVote {
        public int user;
        public String side;
    }

    /** A player skill nominated for the community vote, with the users who voted for it. */
    public static class Nomination {
        public int id, playerSkill;
        public List<Integer> votes = new ArrayList<Integer>();
    }

    public static class Token {
        public String access, refresh;
        /** null for an anonymous (client-credentials) token */
        public Integer user;
        public long issued;
        public boolean revoked;
    }

    public static class ForgotRequest {
        public int user;
        /** the caller's user id when a signed-in user (a parent) asked, else null */
        public Integer requestedBy;
        public String emailOrUsername, resetToken, date;
    }
}

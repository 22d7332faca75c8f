// Part of the stand-in for the app's REST backend: builds the client's JSON shapes (Model/*, data/*) from store records.
package stand_in;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

/** Shapes shared by the endpoint groups. Hrefs are relative, without leading slash, and end with the id. */
public final class Render {
    private Render() {
    }

    /** A JSON object from key/value pairs; null values are left out. */
    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            JsonElement v = element(keyValues[i + 1]);
            if (v != null) o.add((String) keyValues[i], v);
        }
        return o;
    }

    public static JsonArray arr(Iterable<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(element(v));
        return a;
    }

    private static JsonElement element(Object v) {
        if (v == null) return null;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return Reply.GSON.toJsonTree(v);
    }

    /** VideoClass: {name, videoMedia:[{type, mediaUrl, contentType}], thumbnails:[{mediaUrl, aspectRatio, width, height, contentType}]}. */
    public static JsonObject video(Data.Video v) {
        if (v == null) return null;
        List<JsonObject> media = new ArrayList<JsonObject>();
        for (String f : v.files) media.add(obj("type", "mp4", "mediaUrl", f, "contentType", "video/mp4"));
        // The picture in three sizes, smallest first: the client picks by place (the last, the
        // middle, the one before the last).
        List<JsonObject> thumbs = new ArrayList<JsonObject>();
        if (v.thumbnail != null)
            for (int width : new int[]{320, 640, 1280})
                thumbs.add(obj("mediaUrl", v.thumbnail, "aspectRatio", "16:9", "width", String.valueOf(width),
                        "height", String.valueOf(width * 9 / 16),
                        "contentType", v.thumbnail.endsWith(".png") ? "image/png" : "image/jpeg"));
        return obj("name", v.name, "videoMedia", arr(media), "thumbnails", arr(thumbs));
    }

    public static String userHref(Data.User u) {
        return "v2/Users/" + u.id;
    }

    /** "yyyy-MM-dd" as the client parses it: "yyyy-MM-dd'T'HH:mm:ss". */
    public static String dateTime(String date) {
        return date == null || date.contains("T") ? date : date + "T00:00:00";
    }

    public static String age(String dateOfBirth) {
        if (dateOfBirth == null) return null;
        return String.valueOf(Period.between(LocalDate.parse(dateOfBirth.substring(0, 10)), LocalDate.now()).getYears());
    }

    /** CountryData: {href, code, name, flagUrl}. */
    public static JsonObject country(Store s, String code) {
        Data.Country c = s.country(code);
        return c == null ? null : obj("href", "v2/Countries/" + c.code, "code", c.code, "name", c.name, "flagUrl", c.flagUrl);
    }

    /** primaryOrganization: {name, href, type, brandedLogoUrl}. */
    public static JsonObject organization(Store s, Integer id) {
        Data.Organization o = s.organization(id);
        return o == null ? null : obj("name", o.name, "href", "v2/Organizations/" + o.id, "type", o.type, "brandedLogoUrl", o.logoUrl);
    }

    /** An organization in the CountryData shape (organization lists, a team's parent). */
    public static JsonObject organizationAsCountryData(Store s, Integer id) {
        Data.Organization o = s.organization(id);
        return o == null ? null : obj("href", "v2/Organizations/" + o.id, "name", o.name, "type", o.type);
    }

    /** A user as embedded in lists (team members, coaches, fans). */
    public static JsonObject userSummary(Store s, Data.User u) {
        return obj("href", userHref(u), "username", u.username, "firstName", u.firstName, "lastName", u.lastName,
                "name", u.firstName + " " + u.lastName, "avatarURL", u.avatarUrl, "emailAddress", u.email,
                "userStatus", u.status, "country", country(s, u.country), "primaryOrganization", organization(s, u.organization));
    }

    /** Model.User in full, as Users/{id}/Detail answers it; fan actions are relative to the caller. */
    public static JsonObject userDetail(Store s, Data.User u, Data.User caller) {
        List<JsonObject> roles = new ArrayList<JsonObject>();
        for (String r : u.roles) roles.add(obj("roleName", r));
        int unread = 0;
        for (Data.Notification n : s.notifications) if (n.user == u.id && !n.read) unread++;
        List<JsonObject> fanOfItems = new ArrayList<JsonObject>();
        for (Data.Fan f : s.fans)
            if (f.fan == u.id && "Active".equals(f.status) && s.user(f.player) != null)
                fanOfItems.add(obj("date", f.date, "user", userSummary(s, s.user(f.player))));

        JsonObject o = obj("href", userHref(u), "username", u.username, "firstName", u.firstName, "lastName", u.lastName,
                "name", u.firstName + " " + u.lastName, "emailAddress", u.email, "phoneNumber", u.phone,
                "dateOfBirth", dateTime(u.dateOfBirth), "avatarURL", u.avatarUrl, "country", country(s, u.country),
                "roles", arr(roles), "userStatus", u.status, "dateCreated", u.created,
                "unreadNotifications", obj("count", unread),
                "primaryOrganization", organization(s, u.organization),
                "fanOf", obj("count", fanOfItems.size(), "items", arr(fanOfItems), "actions", fanActions(s, caller, u)));
        if (u.hasRole("Player")) o.add("playerDetail", playerDetail(s, u, caller));
        if (u.hasRole("Coach") || u.hasRole("ClubAdmin")) o.add("coachDetail", coachDetail(s, u));
        if (u.hasRole("Sponsor")) {
            List<JsonObject> kids = new ArrayList<JsonObject>();
            for (Data.User kid : s.kids(u)) kids.add(playerDetail(s, kid, caller));
            o.add("sponsorDetail", obj("players", obj("count", kids.size(), "items", arr(kids))));
        }
        return o;
    }

    /** Model.PlayerDetailsClass. */
    public static JsonObject playerDetail(Store s, Data.User u, Data.User caller) {
        List<JsonObject> teams = new ArrayList<JsonObject>();
        List<Integer> orgIds = new ArrayList<Integer>();
        if (u.organization != null) orgIds.add(u.organization);
        for (Data.Team t : s.teams) {
            if (!t.members.contains(u.id)) continue;
            teams.add(obj("href", "v2/Organizations/Teams/" + t.id, "name", t.name));
            if (t.organization != null && !orgIds.contains(t.organization)) orgIds.add(t.organization);
        }
        List<JsonObject> orgs = new ArrayList<JsonObject>();
        for (Integer id : orgIds) orgs.add(obj("href", "v2/Organizations/" + id, "name", s.organization(id).name));

        LocalDate today = LocalDate.now();
        JsonObject allTime = periodStats(s, u, LocalDate.MIN);
        JsonObject primary = organization(s, u.organization);
        if (primary != null) primary.add("country", country(s, s.organization(u.organization).country));
        Data.VirtualCoach coach = s.virtualCoach(u.virtualCoach);

        JsonObject o = obj("href", userHref(u), "username", u.username, "firstName", u.firstName, "lastName", u.lastName,
                "avatarURL", u.avatarUrl, "emailAddress", u.email, "dateOfBirth", dateTime(u.dateOfBirth),
                "age", age(u.dateOfBirth), "gender", u.gender, "userStatus", u.status,
                "primaryOrganization", primary,
                "skillPoints", allTime.getAsJsonObject("skills").get("points"),
                "challengesRemaining", u.challengesRemaining,
                "canAddFans", u.canAddFans, "canPostVideos", u.canPostVideos, "canPurchaseSkills", u.canPurchaseSkills,
                "challengeStats", challengeStats(s, u, LocalDate.MIN, false),
                "worldChallengeStats", challengeStats(s, u, LocalDate.MIN, true),
                "teams", obj("count", teams.size(), "items", arr(teams)),
                "organizations", obj("count", orgs.size(), "items", arr(orgs)),
                "badges", allTime.get("badges"),
                "virtualCoach", coach == null ? null
                        : obj("href", "v2/VirtualCoaches/" + coach.id, "name", coach.name, "avatarURL", coach.avatarUrl),
                "statsByPeriod", obj("stats", obj(
                        "thisWeek", periodStats(s, u, today.with(DayOfWeek.MONDAY)),
                        "thisMonth", periodStats(s, u, today.withDayOfMonth(1)),
                        "allTime", allTime)));
        int count = 0;
        for (Data.Fan f : s.fans) if (f.player == u.id && "Active".equals(f.status)) count++;
        o.add("fans", obj("count", count, "actions", fanActions(s, caller, u)));
        JsonObject sponsors = sponsors(s, u);
        if (sponsors != null) o.add("sponsors", sponsors);
        return o;
    }

    /**
     * The client reads sponsors.items[0] whenever "sponsors" is present, so it is left out when
     * empty. A player of 13 or more with no sponsor sponsors himself (active).
     */
    static JsonObject sponsors(Store s, Data.User u) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.SponsorLink l : u.sponsors) {
            Data.User sponsor = l.user == null ? null : s.user(l.user);
            items.add(obj("userStatus", l.status, "username", sponsor == null ? null : sponsor.username,
                    "href", sponsor == null ? SponsorRoutes.invitationHref(u, l) : userHref(sponsor)));
        }
        // Only pending invitations (no active sponsor) leave a player of 13 or more his own sponsor.
        boolean active = false;
        for (Data.SponsorLink l : u.sponsors) active |= "Active".equals(l.status);
        if (!active && u.dateOfBirth != null && Integer.parseInt(age(u.dateOfBirth)) >= 13)
            items.add(0, obj("userStatus", "Active", "username", u.username, "href", userHref(u)));
        return items.isEmpty() ? null : obj("count", items.size(), "items", arr(items));
    }

    /** Skill figures of the player skills changed since the given day. */
    static JsonObject periodStats(Store s, Data.User u, LocalDate since) {
        int inProgress = 0, points = 0, count = 0, badges = 0;
        boolean active = false;
        for (Data.PlayerSkill ps : s.playerSkills) {
            if (ps.user != u.id || ps.date == null || LocalDate.parse(ps.date.substring(0, 10)).isBefore(since)) continue;
            active = true;
            Data.Skill skill = s.skill(ps.skill);
            if ("Accomplished".equals(ps.status)) {
                count++;
                points += skill == null ? 0 : skill.points;
                if (skill != null && skill.badgeUrl != null) badges++;
            } else if ("MakingProgress".equals(ps.status) || "Submitted".equals(ps.status)) {
                inProgress++;
            }
        }
        return obj("skills", obj("inProgress", inProgress, "points", points, "count", count), "active", active,
                "badges", obj("count", badges),
                "challengeStatsByPopulation", obj("stats", obj("all", challengeStats(s, u, since, false),
                        "international", challengeStats(s, u, since, true))));
    }

    /** ChallengeStats of the player's challenges since the given day (all, or only the international ones). */
    static JsonObject challengeStats(Store s, Data.User u, LocalDate since, boolean international) {
        return ChallengeRoutes.stats(s, u, since, international);
    }

    /**
     * Exactly one action on a player, relative to the caller: "Unfollow" when the caller is (or asked
     * to be) a fan, else "Request", with an href only when the caller is another player. Both client
     * screens read the action list unguarded, so it is never empty.
     */
    public static JsonArray fanActions(Store s, Data.User caller, Data.User target) {
        List<JsonObject> actions = new ArrayList<JsonObject>();
        boolean other = caller != null && caller.id != target.id;
        if (other && s.fan(caller.id, target.id) != null) {
            actions.add(obj("name", "Unfollow", "href", "v2/Fans/Player/" + target.id, "requestMethod", "DELETE", "isDefault", false));
        } else if (other && caller.hasRole("Player") && target.hasRole("Player")) {
            actions.add(obj("name", "Request", "href", "v2/Fans/Request/" + target.id, "requestMethod", "POST", "isDefault", true));
        } else {
            actions.add(obj("name", "Request", "isDefault", false));
        }
        return arr(actions);
    }

    /** coachDetail: teams coached (a ClubAdmin: every team of his organization) and their organizations. */
    static JsonObject coachDetail(Store s, Data.User u) {
        List<JsonObject> teams = new ArrayList<JsonObject>();
        List<Integer> orgIds = new ArrayList<Integer>();
        if (u.organization != null) orgIds.add(u.organization);
        for (Data.Team t : s.teams) {
            boolean admin = u.hasRole("ClubAdmin") && t.organization != null && t.organization.equals(u.organization);
            if (!t.coaches.contains(u.id) && !admin) continue;
            teams.add(team(s, t));
            if (t.organization != null && !orgIds.contains(t.organization)) orgIds.add(t.organization);
        }
        List<JsonObject> orgs = new ArrayList<JsonObject>();
        for (Integer id : orgIds) orgs.add(organization(s, id));
        return obj("teams", obj("count", teams.size(), "items", arr(teams)),
                "organisations", obj("count", orgs.size(), "items", arr(orgs)));
    }

    /** An organization team as Model.FreeStyleMyTeamItems. */
    public static JsonObject team(Store s, Data.Team t) {
        List<JsonObject> members = new ArrayList<JsonObject>();
        int active = 0;
        // Members active this week come first (the coach's roster splits after members.counts.active).
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (Integer id : t.members) {
            Data.User m = s.user(id);
            if (m == null) continue;
            if (periodStats(s, m, monday).get("active").getAsBoolean()) members.add(active++, userSummary(s, m));
            else members.add(userSummary(s, m));
        }
        List<JsonObject> coaches = new ArrayList<JsonObject>();
        for (Integer id : t.coaches) if (s.user(id) != null) coaches.add(userSummary(s, s.user(id)));
        return obj("href", "v2/Organizations/Teams/" + t.id, "name", t.name, "teamName", t.name, "age", t.age,
                "gender", t.gender, "invitationCode", t.invitationCode, "teamImageUrl", t.imageUrl,
                "teamSize", members.size(), "postalCode", t.postalCode, "country", country(s, t.country),
                "parent", organizationAsCountryData(s, t.organization),
                "members", obj("count", members.size(), "counts", obj("count", members.size(), "active", active),
                        "items", arr(members)),
                "invitations", TeamRoutes.invitations(s, t),
                "coaches", obj("count", String.valueOf(coaches.size()), "items", arr(coaches)));
    }
}

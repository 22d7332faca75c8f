// Part of the stand-in for the app's REST backend: the players' leaderboard (global and filtered), group Q.
package stand_in;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard: active players ranked by all-time skill points,
 * ties by challenge points. v2/Feeds/Leaderboard/Age is the one the app labels "Global" (every
 * player); v2/Feeds/Leaderboard narrows it with Filter.Age, Filter.Gender, Filter.TeamHref /
 * Filter.HomeTeamHref (club or challenge team), Filter.OrganizationHref and Filter.TeamAge.
 */
final class LeaderboardRoutes {
    private LeaderboardRoutes() {
    }

    static void register(Backend b) {
        b.route("GET", "v2/Feeds/Leaderboard/Age", c -> board(c));
        b.route("GET", "v2/Feeds/Leaderboard", c -> board(c));
    }

    static Reply board(Call c) {
        Data.User me = c.me();
        String age = ChallengeRoutes.emptyToNull(c.query("Filter.Age")), gender = ChallengeRoutes.emptyToNull(c.query("Filter.Gender"));
        String team = ChallengeRoutes.emptyToNull(c.query("Filter.TeamHref"));
        if (team == null) team = ChallengeRoutes.emptyToNull(c.query("Filter.HomeTeamHref"));
        String org = ChallengeRoutes.emptyToNull(c.query("Filter.OrganizationHref"));
        String teamAge = ChallengeRoutes.emptyToNull(c.query("Filter.TeamAge"));
        List<Integer> members = team == null ? null : teamMembers(c.store, team);
        List<Data.User> players = new ArrayList<Data.User>();
        for (Data.User u : c.store.users) {
            if (!u.hasRole("Player") || !"Active".equals(u.status)) continue;
            if (age != null && !age.equals(Render.age(u.dateOfBirth))) continue;
            if (gender != null && !gender.equalsIgnoreCase(u.gender)) continue;
            if (members != null && !members.contains(u.id)) continue;
            if (org != null && !inOrganization(c.store, u, last(org))) continue;
            if (teamAge != null && !inTeamOfAge(c.store, u, teamAge, me.organization)) continue;
            players.add(u);
        }
        List<int[]> scores = new ArrayList<int[]>();
        for (Data.User u : players) {
            JsonObject stats = Render.periodStats(c.store, u, LocalDate.MIN);
            scores.add(new int[]{u.id, stats.getAsJsonObject("skills").get("points").getAsInt(),
                    ChallengeRoutes.stats(c.store, u, LocalDate.MIN, false).get("points").getAsInt(),
                    stats.getAsJsonObject("badges").get("count").getAsInt()});
        }
        scores.sort((x, y) -> x[1] != y[1] ? y[1] - x[1] : x[2] != y[2] ? y[2] - x[2] : x[0] - y[0]);
        List<JsonObject> items = new ArrayList<JsonObject>();
        int rank = 0;
        for (int i = 0; i < scores.size(); i++) {
            int[] x = scores.get(i);
            if (i == 0 || x[1] != scores.get(i - 1)[1] || x[2] != scores.get(i - 1)[2]) rank = i + 1;
            items.add(Render.obj("user", Render.userSummary(c.store, c.store.user(x[0])), "rank", rank,
                    "skillPoints", x[1], "badges", Render.obj("count", x[3])));
        }
        return Reply.json(200, Render.obj("count", items.size(), "items", Render.arr(items)));
    }

    /** Members of a club team ("v2/Organizations/Teams/{id}") or a challenge team ("v2/Challenges/Teams/{id}"). */
    static List<Integer> teamMembers(Store s, String href) {
        Data.ChallengeTeam ct = ChallengeTeamRoutes.teamByHref(s, href);
        if (ct != null) return ct.members;
        for (Data.Team t : s.teams) if (href.matches("(.*/)?Organizations/Teams/" + t.id + "/?")) return t.members;
        return new ArrayList<Integer>();
    }

    static boolean inOrganization(Store s, Data.User u, String orgId) {
        if (String.valueOf(u.organization).equals(orgId)) return true;
        for (Data.Team t : s.teams) if (t.members.contains(u.id) && String.valueOf(t.organization).equals(orgId)) return true;
        return false;
    }

    /** In a club team of that age group (of the caller's club, when he has one). */
    static boolean inTeamOfAge(Store s, Data.User u, String age, Integer club) {
        for (Data.Team t : s.teams)
            if (t.members.contains(u.id) && age.equalsIgnoreCase(t.age) && (club == null || club.equals(t.organization))) return true;
        return false;
    }

    static String last(String href) {
        String[] parts = href.split("/");
        return parts[parts.length - 1];
    }
}

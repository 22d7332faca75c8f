// Part of the stand-in for the app's REST backend: freestyle challenge teams (list, ready teams, create, rename, logo, members, invitations), group I.
package stand_in;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Challenge teams of players and their invitations. Every player
 * has a solo team (created when first needed) so that a 1 vs 1 challenge always has a team; other
 * teams start with their creator and grow as invitees accept. A team is ready to compete when no
 * invitation is pending; its size is its members plus pending invitees.
 */
final class ChallengeTeamRoutes {
    private ChallengeTeamRoutes() {
    }

    static void register(Backend b) {
        // filter.TeamStatus=ReadyToCompete and filter.numberOfMembers.equal=n pick the teams a
        // challenge of n can be created or joined with; without filters, the teams the player made.
        b.route("GET", "v2/Users/Me/Player/Challenges/Teams", c -> {
            Data.User me = c.me();
            solo(c.store, me);
            boolean ready = "ReadyToCompete".equalsIgnoreCase(c.query("filter.TeamStatus"));
            Integer size = ChallengeRoutes.intQuery(c, "filter.numberOfMembers.equal");
            List<Data.ChallengeTeam> teams = new ArrayList<Data.ChallengeTeam>(c.store.challengeTeams);
            teams.sort((x, y) -> Boolean.compare(y.solo, x.solo));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.ChallengeTeam t : teams) {
                if (!t.members.contains(me.id)) continue;
                if (ready && !t.invitations.isEmpty()) continue;
                if (size != null && t.members.size() != size) continue;
                if (t.solo && !ready && size == null) continue;
                items.add(team(c.store, t));
            }
            return Reply.json(200, ChallengeRoutes.paged(c, items));
        });

        b.route("POST", "v2/Users/Me/Player/Challenges/Teams", c -> {
            Data.User me = c.me();
            String name = ChallengeRoutes.trim(c.form("TeamName"));
            if (name.isEmpty()) return Reply.message(400, "Enter a team name.");
            if (!me.hasRole("Player")) return Reply.message(400, "Only players can make challenge teams.");
            Data.ChallengeTeam t = new Data.ChallengeTeam();
            t.id = c.store.nextId(c.store.challengeTeams);
            t.name = name;
            t.imageUrl = "{base}img/cteam-" + t.id + ".png";
            t.created = Store.now();
            t.members.add(me.id);
            c.store.challengeTeams.add(t);
            return Reply.json(201, team(c.store, t));
        });

        b.route("GET", "v2/Challenges/Teams/{id}", c -> {
            c.me();
            return Reply.json(200, team(c.store, found(c)));
        });

        b.route("PUT", "v2/Challenges/Teams/{id}", c -> {
            Data.ChallengeTeam t = mine(c);
            String name = ChallengeRoutes.trim(c.form("TeamName"));
            if (name.isEmpty()) return Reply.message(400, "Enter a team name.");
            t.name = name;
            return Reply.json(200, team(c.store, t));
        });

        // Raw JPEG body; each logo gets a new file name, since the app caches images by name.
        b.route("POST", "v2/Challenges/Teams/{id}/Logo", c -> {
            Data.ChallengeTeam t = mine(c);
            if (c.body().length == 0) return Reply.message(400, "The logo is empty.");
            String name = "cteam-" + t.id + "-" + Store.randomText().substring(0, 8) + ".jpg";
            c.store.media.put(name, c.body());
            t.imageUrl = "{base}img/" + name;
            return Reply.json(200, team(c.store, t));
        });

        // Body [{"userHref": "v2/Users/{id}"}, ...]: each player not yet in the team is invited.
        b.route("POST", "v2/Challenges/Teams/{id}/Members", c -> {
            Data.User me = c.me();
            Data.ChallengeTeam t = mine(c);
            for (JsonElement e : c.json().getAsJsonArray()) {
                JsonElement href = e.isJsonObject() ? e.getAsJsonObject().get("userHref") : null;
                Data.User u = href == null || href.isJsonNull() ? null : userByHref(c.store, href.getAsString());
                if (u == null || !u.hasRole("Player") || t.members.contains(u.id) || invitation(t, u.id) != null) continue;
                Data.TeamInvitation i = new Data.TeamInvitation();
                i.id = nextInvitationId(c.store);
                i.user = u.id;
                i.invitedBy = me.id;
                i.date = Store.now();
                t.invitations.add(i);
                invite(c.store, t, i);
            }
            return Reply.json(200, team(c.store, t));
        });

        // Resending renews the invitee's notification (unread again, dated now).
        b.route("PUT", "v2/Challenges/Teams/{id}/Invitations/{invitation}/Resend", c -> {
            Data.ChallengeTeam t = mine(c);
            Data.TeamInvitation i = null;
            for (Data.TeamInvitation x : t.invitations) if (String.valueOf(x.id).equals(c.param("invitation"))) i = x;
            if (i == null) return Reply.message(400, "This invitation was already answered.");
            i.date = Store.now();
            invite(c.store, t, i);
            return Reply.message(200, "The invitation was sent again.");
        });
    }

    static String href(Data.ChallengeTeam t) {
        return "v2/Challenges/Teams/" + t.id;
    }

    /** The challenge team an href ("v2/Challenges/Teams/{id}") names, or null. */
    static Data.ChallengeTeam teamByHref(Store s, String href) {
        if (href == null || !href.trim().matches("(.*/)?Challenges/Teams/\\d+/?")) return null;
        String[] parts = href.trim().split("/");
        return s.challengeTeam(Integer.parseInt(parts[parts.length - 1]));
    }

    static Data.User userByHref(Store s, String href) {
        String[] parts = href.trim().split("/");
        try {
            return s.user(Integer.parseInt(parts[parts.length - 1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The player's solo team, made on first use. */
    static Data.ChallengeTeam solo(Store s, Data.User u) {
        for (Data.ChallengeTeam t : s.challengeTeams) if (t.solo && t.members.contains(u.id)) return t;
        if (!u.hasRole("Player")) return null;
        Data.ChallengeTeam t = new Data.ChallengeTeam();
        t.id = s.nextId(s.challengeTeams);
        t.name = u.username;
        t.imageUrl = u.avatarUrl;
        t.solo = true;
        t.created = Store.now();
        t.members.add(u.id);
        s.challengeTeams.add(t);
        return t;
    }

    static Data.ChallengeTeam found(Call c) {
        Data.ChallengeTeam t = null;
        try {
            t = c.store.challengeTeam(Integer.parseInt(c.param("id")));
        } catch (NumberFormatException ignored) {
        }
        if (t == null) throw Reply.fail(404, "Team not found.");
        return t;
    }

    /** A team the caller is a member of; others may not change it. */
    static Data.ChallengeTeam mine(Call c) {
        Data.User me = c.me();
        Data.ChallengeTeam t = found(c);
        if (!t.members.contains(me.id)) throw Reply.fail(403, "Only members can change this team.");
        return t;
    }

    static Data.TeamInvitation invitation(Data.ChallengeTeam t, int user) {
        for (Data.TeamInvitation i : t.invitations) if (i.user == user) return i;
        return null;
    }

    static int nextInvitationId(Store s) {
        int max = 0;
        for (Data.ChallengeTeam t : s.challengeTeams) for (Data.TeamInvitation i : t.invitations) max = Math.max(max, i.id);
        return max + 1;
    }

    /** The invitee's Team notification (accept/decline actions); a resend replaces the unanswered one. */
    static void invite(Store s, Data.ChallengeTeam t, Data.TeamInvitation i) {
        s.notifications.removeIf(n -> n.user == i.user && t.id == (n.challengeTeam == null ? -1 : n.challengeTeam) && n.accepted == null);
        Data.User by = s.user(i.invitedBy);
        NotificationRoutes.notify(s, i.user, "Team", "Team invitation",
                (by == null ? "A player" : by.username) + " invited you to join the team " + t.name + ".", i.invitedBy, t.id);
    }

    /** Accepting a Team notification: the invitee becomes a member. */
    static void answer(Store s, Data.Notification n, boolean accept) {
        Data.ChallengeTeam t = n.challengeTeam == null ? null : s.challengeTeam(n.challengeTeam);
        Data.TeamInvitation i = t == null ? null : invitation(t, n.user);
        if (i == null) throw Reply.fail(400, "This invitation is no longer open.");
        t.invitations.remove(i);
        if (accept && !t.members.contains(n.user)) t.members.add(n.user);
        Data.User u = s.user(n.user);
        NotificationRoutes.notify(s, i.invitedBy, "Team", accept ? "Invitation accepted" : "Invitation declined",
                (u == null ? "A player" : u.username) + (accept ? " joined " : " declined to join ") + t.name + ".", n.user, null);
    }

    /** Wins, losses and draws of a team over its ended challenges. */
    static JsonObject record(Store s, Data.ChallengeTeam t, String result) {
        int n = 0;
        for (Data.Challenge ch : s.challenges) {
            ChallengeRoutes.advance(s, ch);
            boolean home = ch.homeTeam == t.id, away = ch.awayTeam != null && ch.awayTeam == t.id;
            if (!"Ended".equals(ch.status) || !home && !away) continue;
            String mine = home ? "HomeTeamWon" : "AwayTeamWon";
            if (result.equals("draw") ? "Draw".equals(ch.outcome)
                    : result.equals("win") == mine.equals(ch.outcome) && !"Draw".equals(ch.outcome)) n++;
        }
        return Render.obj("count", n, "active", n);
    }

    /** Model.FreeStyleMyTeamItems of a challenge team; invitees carry the resendHref. */
    static JsonObject team(Store s, Data.ChallengeTeam t) {
        List<JsonObject> members = new ArrayList<JsonObject>();
        int active = 0;
        for (Integer id : t.members) {
            Data.User u = s.user(id);
            if (u == null) continue;
            members.add(Render.userSummary(s, u));
            if ("Active".equals(u.status)) active++;
        }
        List<JsonObject> invited = new ArrayList<JsonObject>();
        for (Data.TeamInvitation i : t.invitations) {
            Data.User u = s.user(i.user);
            if (u == null) continue;
            JsonObject o = Render.userSummary(s, u);
            o.addProperty("resendHref", href(t) + "/Invitations/" + i.id + "/Resend");
            invited.add(o);
        }
        return Render.obj("href", href(t), "name", t.name, "teamName", t.name, "teamImageUrl", t.imageUrl,
                "teamSize", members.size() + invited.size(),
                "wins", record(s, t, "win"), "losses", record(s, t, "loss"), "draws", record(s, t, "draw"),
                "members", Render.obj("count", members.size(), "counts", Render.obj("count", members.size(), "active", active),
                        "items", Render.arr(members)),
                "invitations", Render.obj("count", invited.size(), "counts", Render.obj("count", invited.size(), "active", 0),
                        "items", Render.arr(invited)));
    }
}

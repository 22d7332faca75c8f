// Part of the stand-in for the app's REST backend: fans (of me, of players, of a player, requests, search, follow/unfollow, fan feed), group R.
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fans. A player asks to become another player's fan; the
 * request stays Pending until that player accepts it from the Fan notification. The action on a
 * row of the caller's own fans removes that fan; elsewhere the actions follow Render.fanActions.
 */
final class FanRoutes {
    private FanRoutes() {
    }

    static void register(Backend b) {
        b.route("GET", "v2/Fans/Of/Me", c -> {
            Data.User me = c.me();
            List<Data.Fan> fans = new ArrayList<Data.Fan>();
            for (Data.Fan f : c.store.fans) if (f.player == me.id && "Active".equals(f.status)) fans.add(f);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Fan f : sorted(c, fans, true)) {
                Data.User u = c.store.user(f.fan);
                items.add(Render.obj("user", Render.userSummary(c.store, u), "actions", Render.arr(java.util.Collections.singletonList(
                        Render.obj("name", "Unfollow", "href", "v2/Fans/Of/Me/" + u.id, "requestMethod", "DELETE", "isDefault", false)))));
            }
            return Reply.json(200, ChallengeRoutes.paged(c, items));
        });

        b.route("GET", "v2/Fans/Of/Players", c -> {
            Data.User me = c.me();
            List<Data.Fan> fans = new ArrayList<Data.Fan>();
            for (Data.Fan f : c.store.fans) if (f.fan == me.id && "Active".equals(f.status)) fans.add(f);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Fan f : sorted(c, fans, false)) {
                Data.User u = c.store.user(f.player);
                items.add(Render.obj("user", Render.userSummary(c.store, u), "actions", Render.fanActions(c.store, me, u)));
            }
            return Reply.json(200, ChallengeRoutes.paged(c, items));
        });

        b.route("GET", "v2/Fans/Of/{id}", c -> {
            Data.User me = c.me();
            Data.User player = c.user("id");
            List<Data.Fan> fans = new ArrayList<Data.Fan>();
            for (Data.Fan f : c.store.fans) if (f.player == player.id && "Active".equals(f.status)) fans.add(f);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Fan f : sorted(c, fans, true)) {
                Data.User u = c.store.user(f.fan);
                items.add(Render.obj("user", Render.userSummary(c.store, u), "actions", Render.fanActions(c.store, me, u)));
            }
            return Reply.json(200, ChallengeRoutes.paged(c, items));
        });

        b.route("POST", "v2/Fans/Request/{id}", c -> {
            Data.User me = c.me();
            Data.User player = c.user("id");
            if (player.id == me.id) return Reply.message(400, "You can not be your own fan.");
            if (!player.hasRole("Player")) return Reply.message(400, "Only players have fans.");
            if (c.store.fan(me.id, player.id) != null) return Reply.message(200, "You already asked to be a fan.");
            Data.Fan f = new Data.Fan();
            f.fan = me.id;
            f.player = player.id;
            f.status = "Pending";
            f.date = Store.now();
            c.store.fans.add(f);
            NotificationRoutes.notify(c.store, player.id, "Fan", "Fan request", me.username + " wants to be your fan.", me.id, null);
            return Reply.message(200, "Your fan request was sent.");
        });

        // The caller stops being (or asking to be) the player's fan.
        b.route("DELETE", "v2/Fans/Player/{id}", c -> {
            Data.User me = c.me();
            Data.Fan f = c.store.fan(me.id, c.user("id").id);
            if (f != null) c.store.fans.remove(f);
            return Reply.message(200, "You are no longer a fan.");
        });

        // The caller removes one of his fans.
        b.route("DELETE", "v2/Fans/Of/Me/{id}", c -> {
            Data.User me = c.me();
            Data.Fan f = c.store.fan(c.user("id").id, me.id);
            if (f != null) c.store.fans.remove(f);
            return Reply.message(200, "The fan was removed.");
        });

        // Players whose username or name contains filter.name.contains and who play in a team
        // (club or challenge team) whose name contains filter.teamname.contains; empty = any.
        b.route("POST", "v2/Fans/Search/Players", c -> {
            Data.User me = c.me();
            String name = lower(c.form("filter.name.contains")), team = lower(c.form("filter.teamname.contains"));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.User u : c.store.users) {
                if (!u.hasRole("Player") || !"Active".equals(u.status)) continue;
                if (!name.isEmpty() && !(lower(u.username) + " " + lower(u.firstName) + " " + lower(u.lastName)).contains(name)) continue;
                if (!team.isEmpty() && !inTeamNamed(c.store, u, team)) continue;
                items.add(Render.obj("user", Render.userSummary(c.store, u), "actions", Render.fanActions(c.store, me, u)));
            }
            return Reply.json(200, Render.obj("count", items.size(), "items", Render.arr(items)));
        });
    }

    /** Answers a fan request from a notification: accepted makes the fan active, declined removes the request. */
    static void answer(Store s, int fan, int player, boolean accept) {
        Data.Fan f = s.fan(fan, player);
        if (f == null || !"Pending".equals(f.status)) throw Reply.fail(400, "This fan request is no longer open.");
        Data.User p = s.user(player);
        if (accept) {
            f.status = "Active";
            f.date = Store.now();
        } else {
            s.fans.remove(f);
        }
        NotificationRoutes.notify(s, fan, "Fan", accept ? "Fan request accepted" : "Fan request declined",
                p.username + (accept ? " accepted your fan request." : " declined your fan request."), null, null);
    }

    /** OrderBy=Name|-Name (username) or DateAdded|-DateAdded; newest first otherwise. */
    static List<Data.Fan> sorted(Call c, List<Data.Fan> fans, boolean byFan) {
        String order = String.valueOf(c.query("OrderBy"));
        Comparator<Data.Fan> cmp;
        if (order.replace("-", "").equalsIgnoreCase("Name")) {
            cmp = Comparator.comparing(f -> lower(c.store.user(byFan ? f.fan : f.player).username));
        } else {
            cmp = Comparator.comparing(f -> String.valueOf(f.date));
            if (!order.equalsIgnoreCase("DateAdded")) order = "-";
        }
        fans.sort(order.startsWith("-") ? cmp.reversed() : cmp);
        return fans;
    }

    static boolean inTeamNamed(Store s, Data.User u, String part) {
        for (Data.Team t : s.teams) if (t.members.contains(u.id) && lower(t.name).contains(part)) return true;
        for (Data.ChallengeTeam t : s.challengeTeams)
            if (!t.solo && t.members.contains(u.id) && lower(t.name).contains(part)) return true;
        return false;
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }
}

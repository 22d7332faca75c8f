// Part of the stand-in for the app's REST backend: the activity feeds (group X).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds of highlights (Model.FeedItem): v2/Feeds/Activity holds the caller's own, his kids', his
 * teammates' and team players', and those of the players he is a fan of; v2/Feeds/Fan/Of only
 * those of the players he is a fan of. Only highlights the caller may see are listed.
 */
final class FeedRoutes {
    private FeedRoutes() {
    }

    static void register(Backend b) {
        // Filters: filter.username (one player), Filter.UserHref (a kid), Filter.TeamHref (a team), Filter.ItemType.
        b.route("GET", "v2/Feeds/Activity", c -> {
            Data.User me = c.me();
            List<Integer> users = new ArrayList<Integer>();
            String username = blank(c.query("filter.username")), userHref = blank(c.query("Filter.UserHref")),
                    teamHref = blank(c.query("Filter.TeamHref"));
            if (username != null || userHref != null) {
                Data.User u = username != null ? c.store.userByLogin(username) : c.store.user(lastId(userHref));
                if (u != null) users.add(u.id);
            } else if (teamHref != null) {
                for (Data.Team t : c.store.teams) if (t.id == lastId(teamHref)) users.addAll(t.members);
            } else {
                users.add(me.id);
                for (Data.User kid : c.store.kids(me)) users.add(kid.id);
                for (Data.Team t : c.store.teams)
                    if (t.members.contains(me.id) || HighlightRoutes.coachesTeam(me, t)) users.addAll(t.members);
                users.addAll(idols(c.store, me));
            }
            return Reply.json(200, feed(c, me, users));
        });

        b.route("GET", "v2/Feeds/Fan/Of", c -> {
            Data.User me = c.me();
            return Reply.json(200, feed(c, me, idols(c.store, me)));
        });
    }

    /** The players the user is an (accepted) fan of. */
    static List<Integer> idols(Store s, Data.User u) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Data.Fan f : s.fans) if (f.fan == u.id && "Active".equals(f.status)) ids.add(f.player);
        return ids;
    }

    private static JsonObject feed(Call c, Data.User me, List<Integer> users) {
        Store s = c.store;
        ChallengeRoutes.advanceAll(s);
        String type = blank(c.query("Filter.ItemType"));
        List<Data.Highlight> list = new ArrayList<Data.Highlight>();
        for (Data.Highlight h : s.highlights) {
            if (!users.contains(h.user) || !HighlightRoutes.live(s, h) || !HighlightRoutes.visible(s, h, me)) continue;
            if (type != null && !type.equalsIgnoreCase(h.playerSkill != null ? "Skill" : "Challenge")) continue;
            list.add(h);
        }
        HighlightRoutes.order(c, list);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.Highlight h : list)
            items.add(Render.obj("date", h.date, h.playerSkill != null ? "skillHighlight" : "challengeHighlight",
                    HighlightRoutes.highlight(s, h, me)));
        return PathRoutes.paged(c, items);
    }

    private static String blank(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static int lastId(String href) {
        try {
            return Integer.parseInt(href.substring(href.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

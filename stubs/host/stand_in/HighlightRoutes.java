// Part of the stand-in for the app's REST backend: player highlights and their high-fives and views (group M).
package stand_in;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A highlight is a player's reviewed skill video (made when the upload completes) or a challenge
 * he took part in (made when it ends). Its href "v2/Users/{owner}/Player/Highlights/{id}" ends with
 * an id that is unique over all players: the app high-fives and views it under its own user id.
 * Others see a highlight when the owner made it viewable to fans, or when they are his parent or coach.
 */
final class HighlightRoutes {
    private HighlightRoutes() {
    }

    static final int HIGH_FIVES_PAGE = 10;

    static void register(Backend b) {
        b.route("GET", "v2/Users/{id}/Player/Highlights/Skills", c -> {
            Data.User caller = c.me();
            return Reply.json(200, skillsList(c, c.user("id"), caller, false));
        });

        b.route("GET", "v2/Users/{id}/Player/Highlights/Challenges", c -> {
            Data.User caller = c.me();
            Data.User owner = c.user("id");
            ChallengeRoutes.advanceAll(c.store);
            boolean international = "true".equalsIgnoreCase(c.query("Filter.International"));
            List<Data.Highlight> list = new ArrayList<Data.Highlight>();
            for (Data.Highlight h : c.store.highlights) {
                Data.Challenge ch = h.challenge == null ? null : c.store.challenge(h.challenge);
                if (h.user != owner.id || ch == null || !visible(c.store, h, caller)) continue;
                if (international && !ChallengeRoutes.international(c.store, ch)) continue;
                list.add(h);
            }
            order(c, list);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Highlight h : list) items.add(challengeHighlight(c.store, h, caller));
            return Reply.json(200, PathRoutes.paged(c, items));
        });

        // The owner shows or hides a highlight to his fans (form isViewableToFans=true|false).
        b.route("PUT", "v2/Users/{userId}/Player/Highlights/{id}", c -> {
            Data.Highlight h = found(c);
            if (h.user != c.me().id) return Reply.message(403, "Only the player himself can change this highlight.");
            String value = c.form("isViewableToFans");
            if (value == null) return Reply.message(400, "isViewableToFans is required.");
            h.viewableToFans = Boolean.parseBoolean(value.trim());
            return Reply.json(200, highlight(c.store, h, c.me()));
        });

        // {userId} is the one who high-fives (the caller), {id} any visible highlight; once per user.
        b.route("PUT", "v2/Users/{userId}/Player/Highlights/{id}/HighFive", c -> {
            Data.Highlight h = found(c);
            Data.User me = c.me();
            boolean given = false;
            for (Data.HighFive f : h.highFives) given |= f.user == me.id;
            if (!given) {
                Data.HighFive f = new Data.HighFive();
                f.user = me.id;
                f.date = Store.now();
                h.highFives.add(f);
            }
            return Reply.json(200, highlight(c.store, h, me));
        });

        b.route("PUT", "v2/Users/{userId}/Player/Highlights/{id}/View", c -> {
            Data.Highlight h = found(c);
            h.views++;
            return Reply.json(200, highlight(c.store, h, c.me()));
        });

        // The next pages of a highlight's high-fivers (HighFivesClass).
        b.route("GET", "v2/Highlights/{id}/HighFives", c -> {
            Data.User me = c.me();
            Data.Highlight h = byId(c.store, c.param("id"));
            if (h == null || !visible(c.store, h, me)) return Reply.message(404, "Highlight not found.");
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(c.query("page")));
            } catch (NumberFormatException ignored) {
            }
            return Reply.json(200, highFives(c.store, h, page));
        });
    }

    // ---- state ----

    static Data.Highlight ofPlayerSkill(Store s, int playerSkill) {
        for (Data.Highlight h : s.highlights) if (h.playerSkill != null && h.playerSkill == playerSkill) return h;
        return null;
    }

    static Data.Highlight byId(Store s, String id) {
        for (Data.Highlight h : s.highlights) if (String.valueOf(h.id).equals(id)) return h;
        return null;
    }

    /** The highlight {id}, for a caller who is the {userId} of the path and may see it. */
    private static Data.Highlight found(Call c) {
        Data.User me = c.me();
        if (c.user("userId").id != me.id) throw Reply.fail(403, "Use your own user id.");
        Data.Highlight h = byId(c.store, c.param("id"));
        if (h == null || !visible(c.store, h, me)) throw Reply.fail(404, "Highlight not found.");
        return h;
    }

    /** The owner, his parents and his team coaches (or their club admins) see all; others what is viewable to fans. */
    static boolean visible(Store s, Data.Highlight h, Data.User caller) {
        if (caller == null) return h.viewableToFans;
        if (h.user == caller.id || h.viewableToFans) return true;
        Data.User owner = s.user(h.user);
        if (owner == null) return false;
        if (s.kids(caller).contains(owner)) return true;
        return coaches(s, caller, owner);
    }

    static boolean coaches(Store s, Data.User coach, Data.User player) {
        for (Data.Team t : s.teams) if (t.members.contains(player.id) && coachesTeam(coach, t)) return true;
        return false;
    }

    /** The user coaches the team, or is a club admin of its organization. */
    static boolean coachesTeam(Data.User coach, Data.Team t) {
        return t.coaches.contains(coach.id)
                || coach.hasRole("ClubAdmin") && t.organization != null && t.organization.equals(coach.organization);
    }

    /** A skill highlight is shown while its player skill still has the video. */
    static boolean live(Store s, Data.Highlight h) {
        if (h.playerSkill != null) {
            for (Data.PlayerSkill ps : s.playerSkills) if (ps.id == h.playerSkill) return ps.video != null && s.skill(ps.skill) != null;
            return false;
        }
        return h.challenge != null && s.challenge(h.challenge) != null;
    }

    static Data.PlayerSkill playerSkill(Store s, Data.Highlight h) {
        for (Data.PlayerSkill ps : s.playerSkills) if (h.playerSkill != null && ps.id == h.playerSkill) return ps;
        return null;
    }

    /** The highlight's name (skill or challenge) and difficulty (skill points, challenge players). */
    private static String name(Store s, Data.Highlight h) {
        if (h.playerSkill != null) return s.skill(playerSkill(s, h).skill).name;
        return String.valueOf(s.challenge(h.challenge).name);
    }

    private static int difficulty(Store s, Data.Highlight h) {
        if (h.playerSkill != null) return s.skill(playerSkill(s, h).skill).points;
        return ChallengeRoutes.players(s.challenge(h.challenge)).size();
    }

    /** OrderBy Date, Name or Difficulty, "-" for descending; newest first otherwise. */
    static void order(Call c, List<Data.Highlight> list) {
        final Store s = c.store;
        String order = c.query("OrderBy");
        String key = order == null ? "" : order.replace("-", "");
        Comparator<Data.Highlight> cmp;
        if (key.equalsIgnoreCase("Name")) {
            cmp = new Comparator<Data.Highlight>() {
                public int compare(Data.Highlight a, Data.Highlight b) {
                    return name(s, a).compareToIgnoreCase(name(s, b));
                }
            };
        } else if (key.equalsIgnoreCase("Difficulty")) {
            cmp = new Comparator<Data.Highlight>() {
                public int compare(Data.Highlight a, Data.Highlight b) {
                    return Integer.compare(difficulty(s, a), difficulty(s, b));
                }
            };
        } else {
            cmp = new Comparator<Data.Highlight>() {
                public int compare(Data.Highlight a, Data.Highlight b) {
                    int d = String.valueOf(a.date).compareTo(String.valueOf(b.date));
                    return d != 0 ? d : Integer.compare(a.id, b.id);
                }
            };
            if (!key.equalsIgnoreCase("Date") || order.startsWith("-")) cmp = Collections.reverseOrder(cmp);
            Collections.sort(list, cmp);
            return;
        }
        Collections.sort(list, order.startsWith("-") ? Collections.reverseOrder(cmp) : cmp);
    }

    // ---- shapes ----

    /**
     * HighLightsSkils of one player: his skill highlights (with his challenge highlights too when
     * asked, as rows whose playerSkill is null), Filter.PathHref and OrderBy honoured, and the
     * paths of all of them under filters.values.path.
     */
    static JsonObject skillsList(Call c, Data.User owner, Data.User caller, boolean withChallenges) {
        Store s = c.store;
        if (withChallenges) ChallengeRoutes.advanceAll(s);
        String pathHref = c.query("Filter.PathHref");
        boolean onlyChallenges = "true".equalsIgnoreCase(c.query("Filter.Challenge"));
        List<Data.Highlight> list = new ArrayList<Data.Highlight>();
        List<JsonObject> paths = new ArrayList<JsonObject>();
        List<String> pathHrefs = new ArrayList<String>();
        for (Data.Highlight h : s.highlights) {
            if (h.user != owner.id || !live(s, h) || !visible(s, h, caller)) continue;
            if (h.playerSkill == null && !withChallenges) continue;
            String href = null;
            if (h.playerSkill != null) {
                Data.Path p = PathRoutes.pathOf(s, s.skill(playerSkill(s, h).skill));
                href = p == null ? null : "v2/Paths/" + p.id;
                if (href != null && !pathHrefs.contains(href)) {
                    pathHrefs.add(href);
                    paths.add(Render.obj("key", href, "value", p.name));
                }
            }
            if (pathHref != null && !pathHref.trim().isEmpty() && !pathHref.trim().equalsIgnoreCase(String.valueOf(href))) continue;
            if (onlyChallenges && h.playerSkill != null) continue;
            list.add(h);
        }
        order(c, list);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.Highlight h : list) items.add(h.playerSkill != null ? highlight(s, h, caller)
                : withSummary(s, h, Render.obj("challenge", challengeHighlight(s, h, caller))));
        JsonObject o = PathRoutes.paged(c, items);
        o.add("filters", Render.obj("values", Render.obj("path", Render.arr(paths))));
        return o;
    }

    /** The highlight as the lists read it: a skill highlight, or a challenge highlight. */
    static JsonObject highlight(Store s, Data.Highlight h, Data.User caller) {
        if (h.playerSkill == null) return challengeHighlight(s, h, caller);
        Data.PlayerSkill ps = playerSkill(s, h);
        Data.Skill k = s.skill(ps.skill);
        return withSummary(s, h, Render.obj("playerSkill", Render.obj("href", PathRoutes.playerSkillHref(ps), "name", k.name,
                "points", String.valueOf(k.points), "availability", "Available", "skill", PathRoutes.skill(s, k),
                "video", Render.video(ps.video))));
    }

    /**
     * PlayerHighlightsChallengeData: the challenge's own fields at the top (the skills list reads
     * them there) and again under "challenge", with the highlight's href, date, views and high-fives.
     */
    static JsonObject challengeHighlight(Store s, Data.Highlight h, Data.User caller) {
        Data.Challenge ch = s.challenge(h.challenge);
        JsonObject challenge = ChallengeRoutes.challenge(s, ch, s.user(h.user), caller);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : challenge.entrySet()) o.add(e.getKey(), e.getValue());
        o.add("challenge", challenge);
        return withSummary(s, h, o);
    }

    private static JsonObject withSummary(Store s, Data.Highlight h, JsonObject o) {
        o.addProperty("href", "v2/Users/" + h.user + "/Player/Highlights/" + h.id);
        o.addProperty("date", h.date);
        o.addProperty("isViewableToFans", h.viewableToFans);
        o.add("highFives", highFives(s, h, 1));
        o.add("views", Render.obj("count", String.valueOf(h.views)));
        return o;
    }

    /** HighFivesClass, newest first: {count, items:[{date, user}], page:{nextHref, count}}. */
    static JsonObject highFives(Store s, Data.Highlight h, int page) {
        List<Data.HighFive> all = new ArrayList<Data.HighFive>(h.highFives);
        Collections.reverse(all);
        int from = Math.min(all.size(), (page - 1) * HIGH_FIVES_PAGE), to = Math.min(all.size(), from + HIGH_FIVES_PAGE);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.HighFive f : all.subList(from, to)) {
            Data.User u = s.user(f.user);
            if (u != null) items.add(Render.obj("date", f.date, "user", Render.userSummary(s, u)));
        }
        return Render.obj("count", String.valueOf(all.size()), "items", Render.arr(items), "page",
                Render.obj("nextHref", to < all.size() ? "v2/Highlights/" + h.id + "/HighFives?page=" + (page + 1) : null,
                        "count", items.size()));
    }
}

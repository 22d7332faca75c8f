// Part of the stand-in for the app's REST backend: skill paths and player skills on the player side, with their comments (groups K and N).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A player owns a path through a player path (bought in the store, or given through one of his
 * teams) and has a player skill per skill of it. Hrefs: player path "v2/Users/{uid}/Player/Paths/{id}",
 * player skill "v2/Users/{uid}/Player/Skills/{id}", path "v2/Paths/{id}", skill "v2/Paths/{pid}/Skills/{sid}".
 * Comments are embedded in player skills; the virtual coach writes them when he reviews a video.
 */
final class PathRoutes {
    private PathRoutes() {
    }

    static final int PAGE = 10;

    static void register(Backend b) {
        b.route("GET", "v2/Users/{id}/Player/Paths/InProgress", c -> ownList(c, false));
        b.route("GET", "v2/Users/{id}/Player/Paths/Completed", c -> ownList(c, true));

        // Every path the store sells, featured products first; the ones not owned require a purchase.
        b.route("GET", "v2/Users/{id}/Player/Paths/Featured", c -> {
            Data.User caller = c.me();
            Data.User u = c.user("id");
            List<Data.PlayerPath> owned = playerPaths(c.store, u);
            List<Data.Path> offered = new ArrayList<Data.Path>();
            for (int pass = 0; pass < 2; pass++)
                for (Data.Product product : c.store.products)
                    if (product.featured == (pass == 0))
                        for (Integer id : product.paths)
                            if (path(c.store, id) != null && !offered.contains(path(c.store, id))) offered.add(path(c.store, id));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Path p : offered) {
                Data.PlayerPath mine = null;
                for (Data.PlayerPath pp : owned) if (pp.path == p.id) mine = pp;
                items.add(mine != null ? playerPath(c.store, mine, caller) : offer(c.store, p));
            }
            orderByName(c, items);
            return Reply.json(200, paged(c, items));
        });

        b.route("GET", "v2/Users/{id}/Player/Paths/{pathId}", c -> {
            Data.User caller = c.me();
            Data.User u = c.user("id");
            playerPaths(c.store, u);
            for (Data.PlayerPath pp : c.store.playerPaths)
                if (pp.user == u.id && String.valueOf(pp.id).equals(c.param("pathId")))
                    return Reply.json(200, playerPath(c.store, pp, caller));
            return Reply.message(404, "Player path not found.");
        });

        b.route("GET", "v2/Users/{id}/Player/Skills/{skillId}", c -> {
            c.me();
            Data.PlayerSkill ps = playerSkill(c, false);
            return Reply.json(200, playerSkill(c.store, ps));
        });

        // A video for a player skill: answers an upload slot; its completion attaches the video (UploadRoutes).
        b.route("POST", "v2/Users/{id}/Player/Skills/{skillId}", c -> {
            Data.PlayerSkill ps = playerSkill(c, true);
            Data.Skill skill = c.store.skill(ps.skill);
            if ("Quiz".equalsIgnoreCase(skill.type))
                return Reply.message(400, "This skill is passed by taking its quiz, not with a video.");
            if ("Accomplished".equals(ps.status)) return Reply.message(400, "This skill is already accomplished.");
            Data.Upload upload = UploadRoutes.slot(c.store, c.me(), "PlayerSkill", playerSkillHref(ps));
            return Reply.json(200, UploadRoutes.tokenModel(upload));
        });

        // The reviewed video: status Accomplished, the virtual coach's comment, a highlight of it.
        UploadRoutes.onComplete("PlayerSkill", (s, upload, video) -> {
            Data.PlayerSkill ps = null;
            for (Data.PlayerSkill x : s.playerSkills) if (playerSkillHref(x).equals(upload.target)) ps = x;
            if (ps == null) throw Reply.fail(400, "The player skill of this upload no longer exists.");
            Data.Skill skill = s.skill(ps.skill);
            video.name = skill.name;
            ps.video = video;
            ps.status = "Accomplished";
            ps.date = Store.now();
            ps.reviewMessage = "Well done, " + skill.name + " is accomplished!";
            Data.Comment comment = new Data.Comment();
            Data.User player = s.user(ps.user);
            comment.virtualCoach = virtualCoach(s, player) == null ? null : virtualCoach(s, player).id;
            comment.message = "I watched your " + skill.name + " video. " + ps.reviewMessage
                    + " You earned " + skill.points + " points" + (skill.badgeName == null ? "." : " and the " + skill.badgeName + " badge.");
            comment.date = ps.date;
            ps.comments.add(comment);
            Data.Highlight h = HighlightRoutes.ofPlayerSkill(s, ps.id);
            if (h == null) {
                h = new Data.Highlight();
                h.id = s.nextId(s.highlights);
                h.user = ps.user;
                h.playerSkill = ps.id;
                s.highlights.add(h);
            }
            h.date = ps.date;
        });
    }

    private static Reply ownList(Call c, boolean completed) {
        Data.User caller = c.me();
        Data.User u = c.user("id");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.PlayerPath pp : playerPaths(c.store, u))
            if ("Completed".equals(status(c.store, pp)) == completed) items.add(playerPath(c.store, pp, caller));
        orderByName(c, items);
        return Reply.json(200, paged(c, items));
    }

    /** The player skill named by {id} and {skillId}; the owner alone may change it. */
    static Data.PlayerSkill playerSkill(Call c, boolean owner) {
        Data.User u = c.user("id");
        if (owner && u.id != c.me().id) throw Reply.fail(403, "Only the player himself can do this.");
        playerPaths(c.store, u);
        for (Data.PlayerSkill ps : c.store.playerSkills)
            if (ps.user == u.id && String.valueOf(ps.id).equals(c.param("skillId"))) return ps;
        throw Reply.fail(404, "Player skill not found.");
    }

    // ---- state ----

    static Data.Path path(Store s, Integer id) {
        if (id != null) for (Data.Path p : s.paths) if (p.id == id) return p;
        return null;
    }

    static Data.Path pathOf(Store s, Data.Skill skill) {
        for (Data.Path p : s.paths) if (p.skills.contains(skill)) return p;
        return null;
    }

    /** Skills a player works on: all but the ones still being edited or reviewed by the coaches. */
    static List<Data.Skill> publishedSkills(Data.Path p) {
        List<Data.Skill> skills = new ArrayList<Data.Skill>();
        for (Data.Skill k : p.skills)
            if (!"PendingApproval".equals(k.status) && !"EditsRequested".equals(k.status)) skills.add(k);
        return skills;
    }

    /**
     * The player's paths; paths given to one of his teams become his on first sight, and each
     * skill of an owned path gets its player skill (NotStarted).
     */
    static List<Data.PlayerPath> playerPaths(Store s, Data.User u) {
        if (u.hasRole("Player"))
            for (Data.Path p : s.paths)
                for (Data.Team t : s.teams)
                    if (p.teams.contains(t.id) && t.members.contains(u.id) && ownedPath(s, u.id, p.id) == null) grant(s, u, p);
        List<Data.PlayerPath> mine = new ArrayList<Data.PlayerPath>();
        for (Data.PlayerPath pp : s.playerPaths) {
            if (pp.user != u.id || path(s, pp.path) == null) continue;
            mine.add(pp);
            for (Data.Skill k : path(s, pp.path).skills) playerSkillOf(s, u.id, k, pp.started);
        }
        return mine;
    }

    static Data.PlayerPath ownedPath(Store s, int user, int path) {
        for (Data.PlayerPath pp : s.playerPaths) if (pp.user == user && pp.path == path) return pp;
        return null;
    }

    /** Gives a path to a player (store purchase, team assignment); the existing player path if he has it. */
    static Data.PlayerPath grant(Store s, Data.User u, Data.Path p) {
        Data.PlayerPath pp = ownedPath(s, u.id, p.id);
        if (pp != null) return pp;
        pp = new Data.PlayerPath();
        pp.id = s.nextId(s.playerPaths);
        pp.user = u.id;
        pp.path = p.id;
        pp.started = Store.now();
        s.playerPaths.add(pp);
        for (Data.Skill k : p.skills) playerSkillOf(s, u.id, k, pp.started);
        return pp;
    }

    static Data.PlayerSkill playerSkillOf(Store s, int user, Data.Skill k, String since) {
        for (Data.PlayerSkill ps : s.playerSkills) if (ps.user == user && ps.skill == k.id) return ps;
        Data.PlayerSkill ps = new Data.PlayerSkill();
        ps.id = s.nextId(s.playerSkills);
        ps.user = user;
        ps.skill = k.id;
        ps.status = "NotStarted";
        ps.date = since != null ? since : Store.now();
        s.playerSkills.add(ps);
        return ps;
    }

    /** Completed when every skill is accomplished, InProgress once one has moved, else NotStarted. */
    static String status(Store s, Data.PlayerPath pp) {
        int accomplished = 0, moved = 0;
        List<Data.Skill> skills = publishedSkills(path(s, pp.path));
        for (Data.Skill k : skills) {
            String st = playerSkillOf(s, pp.user, k, pp.started).status;
            if ("Accomplished".equals(st)) accomplished++;
            if (!"NotStarted".equals(st)) moved++;
        }
        if (!skills.isEmpty() && accomplished == skills.size()) return "Completed";
        return moved > 0 ? "InProgress" : "NotStarted";
    }

    static Data.VirtualCoach virtualCoach(Store s, Data.User u) {
        Data.VirtualCoach vc = u == null ? null : s.virtualCoach(u.virtualCoach);
        return vc != null || s.virtualCoaches.isEmpty() ? vc : s.virtualCoaches.get(0);
    }

    // ---- shapes ----

    static String playerPathHref(Data.PlayerPath pp) {
        return "v2/Users/" + pp.user + "/Player/Paths/" + pp.id;
    }

    static String playerSkillHref(Data.PlayerSkill ps) {
        return "v2/Users/" + ps.user + "/Player/Skills/" + ps.id;
    }

    static String skillHref(Store s, Data.Skill k) {
        Data.Path p = pathOf(s, k);
        return "v2/Paths/" + (p == null ? 0 : p.id) + "/Skills/" + k.id;
    }

    /** PathItem.path: {href, name, tags, contentProvider, overviewVideo}. */
    static JsonObject pathSummary(Store s, Data.Path p) {
        return Render.obj("href", "v2/Paths/" + p.id, "name", p.name, "tags", Render.arr(p.tags),
                "contentProvider", Render.organization(s, p.provider), "overviewVideo", Render.video(p.overviewVideo));
    }

    /** A player path as PathSkillsItem, with its player skills. */
    static JsonObject playerPath(Store s, Data.PlayerPath pp, Data.User caller) {
        Data.Path p = path(s, pp.path);
        List<JsonObject> items = new ArrayList<JsonObject>();
        int notStarted = 0, inProgress = 0, accomplished = 0, ready = 0, approved = 0;
        for (Data.Skill k : publishedSkills(p)) {
            Data.PlayerSkill ps = playerSkillOf(s, pp.user, k, pp.started);
            items.add(playerSkill(s, ps));
            if ("Accomplished".equals(ps.status)) accomplished++;
            else if ("NotStarted".equals(ps.status)) notStarted++;
            else inProgress++;
            if ("Ready".equals(k.status)) ready++;
            if ("Approved".equals(k.status)) approved++;
        }
        Data.User player = s.user(pp.user);
        return Render.obj("href", playerPathHref(pp), "name", p.name, "status", status(s, pp), "availability", "Available",
                "path", pathSummary(s, p), "overviewVideo", Render.video(p.overviewVideo),
                "contentProvider", Render.organization(s, p.provider),
                "player", player == null ? null : Render.userSummary(s, player),
                "skills", Render.obj("count", items.size(), "counts", Render.obj("ready", ready, "approved", approved,
                        "notStarted", notStarted, "inProgress", inProgress, "accomplished", accomplished),
                        "items", Render.arr(items)));
    }

    /** A path the player does not own yet (Featured): tapping it opens the store on path.href. */
    static JsonObject offer(Store s, Data.Path p) {
        int count = publishedSkills(p).size();
        return Render.obj("href", "v2/Paths/" + p.id, "name", p.name, "status", "NotStarted", "availability", "RequiresPurchase",
                "path", pathSummary(s, p), "overviewVideo", Render.video(p.overviewVideo),
                "contentProvider", Render.organization(s, p.provider),
                "skills", Render.obj("count", count, "counts", Render.obj("ready", 0, "approved", 0,
                        "notStarted", count, "inProgress", 0, "accomplished", 0)));
    }

    /** Model.SkillClass. */
    static JsonObject skill(Store s, Data.Skill k) {
        Data.User author = k.createdBy == null ? null : s.user(k.createdBy);
        return Render.obj("href", skillHref(s, k), "name", k.name, "description", k.description, "points", k.points,
                "badgeUrl", k.badgeUrl, "badgeName", k.badgeName, "skillType", k.type,
                "createdBy", author == null ? null
                        : Render.obj("firstName", author.firstName, "lastName", author.lastName, "avatarURL", author.avatarUrl),
                "instructionalVideo", Render.video(k.video));
    }

    /** Model.PlayerSkillModel: status, the player's video, the coach comments and, for quizzes, the questions. */
    static JsonObject playerSkill(Store s, Data.PlayerSkill ps) {
        Data.Skill k = s.skill(ps.skill);
        List<JsonObject> comments = new ArrayList<JsonObject>();
        for (Data.Comment m : ps.comments) {
            Data.VirtualCoach vc = s.virtualCoach(m.virtualCoach);
            comments.add(Render.obj("dateEntered", m.date, "message", m.message, "virtualCoach", vc == null ? null
                    : Render.obj("href", "v2/VirtualCoaches/" + vc.id, "name", vc.name, "firstName", vc.name,
                    "username", vc.name, "avatarURL", vc.avatarUrl)));
        }
        JsonObject o = Render.obj("href", playerSkillHref(ps), "name", k.name, "status", ps.status,
                "availability", availability(s, ps), "reviewMessage", ps.reviewMessage, "skill", skill(s, k),
                "video", Render.video(ps.video), "comments", Render.obj("count", comments.size(), "items", Render.arr(comments)));
        if ("Quiz".equalsIgnoreCase(k.type)) o.add("questions", QuizRoutes.questions(ps, k));
        return o;
    }

    /** MissingDependency while the player hasn't accomplished the skill's prerequisite, else Available. */
    static String availability(Store s, Data.PlayerSkill ps) {
        Integer prerequisite = s.skill(ps.skill).prerequisite;
        if (prerequisite == null) return "Available";
        for (Data.PlayerSkill x : s.playerSkills)
            if (x.user == ps.user && x.skill == prerequisite && "Accomplished".equals(x.status)) return "Available";
        return "MissingDependency";
    }

    // ---- lists ----

    /** OrderBy=Name|-Name on the items' "name"; other keys keep the order. */
    static void orderByName(Call c, List<JsonObject> items) {
        String order = c.query("OrderBy");
        if (order == null || !order.replace("-", "").equalsIgnoreCase("Name")) return;
        Comparator<JsonObject> byName = new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return text(a, "name").compareToIgnoreCase(text(b, "name"));
            }
        };
        Collections.sort(items, order.startsWith("-") ? Collections.reverseOrder(byName) : byName);
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    static JsonObject paged(Call c, List<JsonObject> all) {
        return paged(c, all, PAGE);
    }

    /** A list model {count, items, page:{nextHref, count}}; nextHref repeats the request with page=N+1. */
    static JsonObject paged(Call c, List<JsonObject> all, int size) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(c.query("page")));
        } catch (NumberFormatException ignored) {
        }
        int from = (int) Math.min(all.size(), (long) (page - 1) * size), to = Math.min(all.size(), from + size);
        String next = null;
        if (to < all.size()) {
            StringBuilder href = new StringBuilder(c.path).append('?');
            for (Map.Entry<String, String> e : c.queryMap().entrySet())
                if (!e.getKey().equalsIgnoreCase("page")) href.append(e.getKey()).append('=').append(e.getValue()).append('&');
            next = href.append("page=").append(page + 1).toString();
        }
        return Render.obj("count", all.size(), "items", Render.arr(all.subList(from, to)),
                "page", Render.obj("nextHref", next, "count", to - from));
    }
}

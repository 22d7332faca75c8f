// Part of the stand-in for the app's REST backend: the coaches' skills academy (editable paths and skills), group L.
package stand_in;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths and skills as coaches edit them. A new path is "Pending" and a
 * new skill "Saved"; asking for approval has the skill reviewed at once ("Approved" when it has a
 * name, a description and an instructional video, else "EditsRequested" with what is missing);
 * publishing an approved skill makes it and its path "Ready". Hrefs as in PathRoutes.
 */
final class AcademyRoutes {
    private AcademyRoutes() {
    }

    static void register(Backend b) {
        // filter.status=Ready: published paths; Pending: the ones still being built.
        b.route("GET", "v2/Paths/Editable", c -> {
            Data.User me = c.me();
            String status = ProfileRoutes.blankToNull(c.query("filter.status"));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Path p : c.store.paths)
                if (editable(c.store, me, p) && (status == null || status.equalsIgnoreCase("Ready") == "Ready".equals(p.status)))
                    items.add(path(c.store, p));
            PathRoutes.orderByName(c, items);
            return Reply.json(200, ProfileRoutes.page(c, items));
        });

        // Form Name; 201 with the path (the screen then uploads its overview video to {href}/OverviewVideo).
        b.route("POST", "v2/Paths", c -> {
            Data.User me = coach(c);
            String name = ProfileRoutes.required(c.form("Name"), "The path needs a name.");
            Data.Path p = new Data.Path();
            p.id = c.store.nextId(c.store.paths);
            p.name = name;
            p.status = "Pending";
            p.provider = me.organization;
            p.createdBy = me.id;
            c.store.paths.add(p);
            return Reply.json(201, path(c.store, p));
        });

        b.route("GET", "v2/Paths/{id}", c -> {
            c.me();
            return Reply.json(200, path(c.store, found(c, "id")));
        });

        // SkillUpdate {name, description}: renames the path.
        b.route("PUT", "v2/Paths/{id}", c -> {
            Data.Path p = edited(c, "id");
            JsonObject body = ProfileRoutes.body(c);
            if (ProfileRoutes.str(body, "name") != null) p.name = ProfileRoutes.required(ProfileRoutes.str(body, "name"), "The path needs a name.");
            if (ProfileRoutes.str(body, "description") != null) p.description = ProfileRoutes.str(body, "description").trim();
            return Reply.json(200, path(c.store, p));
        });

        // Form Name, Description; 201 with the Skill (the screen needs its href for the video upload).
        b.route("POST", "v2/Paths/{pathId}/Skills", c -> {
            Data.Path p = edited(c, "pathId");
            Data.Skill k = new Data.Skill();
            k.id = 1;
            for (Data.Path x : c.store.paths) for (Data.Skill y : x.skills) k.id = Math.max(k.id, y.id + 1);
            k.name = ProfileRoutes.required(c.form("Name"), "The skill needs a name.");
            k.description = ProfileRoutes.blankToNull(c.form("Description"));
            k.type = "Video";
            k.status = "Saved";
            k.points = 10;
            k.createdBy = c.me().id;
            p.skills.add(k);
            return Reply.json(201, skill(c.store, k));
        });

        b.route("GET", "v2/Paths/{pathId}/Skills/{id}", c -> {
            c.me();
            return Reply.json(200, skill(c.store, skill(c, false)));
        });

        // SkillUpdate {name, description}; a changed skill that was reviewed has to be submitted again.
        b.route("PUT", "v2/Paths/{pathId}/Skills/{id}", c -> {
            Data.Skill k = skill(c, true);
            JsonObject body = ProfileRoutes.body(c);
            if (ProfileRoutes.str(body, "name") != null) k.name = ProfileRoutes.required(ProfileRoutes.str(body, "name"), "The skill needs a name.");
            if (ProfileRoutes.str(body, "description") != null) k.description = ProfileRoutes.blankToNull(ProfileRoutes.str(body, "description"));
            if (!"Ready".equals(k.status)) {
                k.status = "Saved";
                k.reviewMessage = null;
            }
            return Reply.json(200, skill(c.store, k));
        });

        b.route("POST", "v2/Paths/{pathId}/Skills/{id}/Approval", c -> {
            Data.Skill k = skill(c, true);
            if ("Ready".equals(k.status)) return Reply.message(400, "This skill is already published.");
            // The review runs at once: there is no reviewer to wait for.
            List<String> missing = new ArrayList<String>();
            if (k.name == null || k.name.trim().isEmpty()) missing.add("give the skill a name");
            if (k.description == null || k.description.trim().isEmpty()) missing.add("describe the skill");
            if (k.video == null || k.video.files.isEmpty()) missing.add("upload an instructional video");
            k.status = missing.isEmpty() ? "Approved" : "EditsRequested";
            k.reviewMessage = missing.isEmpty() ? null : "Please " + String.join(", ", missing) + ".";
            return Reply.json(200, Render.obj("href", PathRoutes.skillHref(c.store, k), "status", k.status,
                    "message", missing.isEmpty() ? "The skill is approved and ready to publish." : k.reviewMessage));
        });

        b.route("POST", "v2/Paths/{pathId}/Skills/{id}/Publication", c -> {
            Data.Skill k = skill(c, true);
            if (!"Approved".equals(k.status) && !"Ready".equals(k.status))
                return Reply.message(400, "Only an approved skill can be published.");
            k.status = "Ready";
            PathRoutes.pathOf(c.store, k).status = "Ready";
            return Reply.json(200, Render.obj("href", PathRoutes.skillHref(c.store, k), "status", k.status,
                    "message", k.name + " is published."));
        });

        b.route("GET", "v2/Paths/{id}/Teams", c -> {
            c.me();
            return Reply.json(200, ProfileRoutes.page(c, teams(c.store, found(c, "id"))));
        });

        // The whole new set of teams ([Team], each with organizedTeamHref); their players get the path.
        b.route("PUT", "v2/Paths/{id}/Teams", c -> {
            Data.Path p = edited(c, "id");
            Data.User me = c.me();
            List<Integer> ids = new ArrayList<Integer>();
            for (JsonElement e : ProfileRoutes.arrayBody(c)) {
                if (!e.isJsonObject()) return Reply.message(400, "Each team must be an object.");
                String href = ProfileRoutes.blankToNull(ProfileRoutes.str(e.getAsJsonObject(), "organizedTeamHref"));
                if (href == null) href = ProfileRoutes.str(e.getAsJsonObject(), "href");
                Data.Team t = TeamRoutes.team(c.store, ProfileRoutes.hrefId(href));
                if (t == null || !TeamRoutes.visible(me, t)) return Reply.message(400, "Unknown team " + href + ".");
                if (!ids.contains(t.id)) ids.add(t.id);
            }
            p.teams = ids;
            for (Integer id : ids)
                for (Integer member : TeamRoutes.team(c.store, id).members)
                    if (c.store.user(member) != null) PathRoutes.grant(c.store, c.store.user(member), p);
            return Reply.json(200, ProfileRoutes.page(c, teams(c.store, p)));
        });
    }

    /** Who may edit a path: its author, and club admins for the paths of their club's coaches. */
    static boolean editable(Store s, Data.User u, Data.Path p) {
        if (p.createdBy != null && p.createdBy == u.id) return true;
        Data.User author = p.createdBy == null ? null : s.user(p.createdBy);
        return u.hasRole("ClubAdmin") && u.organization != null
                && (author != null && u.organization.equals(author.organization) || u.organization.equals(p.provider));
    }

    private static Data.User coach(Call c) {
        Data.User me = c.me();
        if (!me.hasRole("Coach") && !me.hasRole("ClubAdmin")) throw Reply.fail(403, "Only coaches can build skill paths.");
        return me;
    }

    private static Data.Path found(Call c, String param) {
        Data.Path p = PathRoutes.path(c.store, ProfileRoutes.intParam(c, param));
        if (p == null) throw Reply.fail(404, "Path not found.");
        return p;
    }

    private static Data.Path edited(Call c, String param) {
        Data.User me = coach(c);
        Data.Path p = found(c, param);
        if (!editable(c.store, me, p)) throw Reply.fail(403, "Only the path's author can change it.");
        return p;
    }

    private static Data.Skill skill(Call c, boolean edit) {
        Data.Path p = edit ? edited(c, "pathId") : found(c, "pathId");
        for (Data.Skill k : p.skills) if (String.valueOf(k.id).equals(c.param("id"))) return k;
        throw Reply.fail(404, "Skill not found.");
    }

    /** An editable path as PathSkillsItem: skills as {href, name, status} with counts per editing state. */
    static JsonObject path(Store s, Data.Path p) {
        List<JsonObject> skills = new ArrayList<JsonObject>();
        int ready = 0, approved = 0, pending = 0;
        for (Data.Skill k : p.skills) {
            skills.add(Render.obj("href", PathRoutes.skillHref(s, k), "name", k.name, "status", k.status,
                    "reviewMessage", k.reviewMessage, "skill", skill(s, k)));
            if ("Ready".equals(k.status)) ready++;
            else if ("Approved".equals(k.status)) approved++;
            else pending++;
        }
        List<JsonObject> teams = new ArrayList<JsonObject>();
        for (Integer id : p.teams) {
            Data.Team t = TeamRoutes.team(s, id);
            if (t != null) teams.add(Render.obj("href", "v2/Organizations/Teams/" + t.id, "name", t.name));
        }
        return Render.obj("href", "v2/Paths/" + p.id, "name", p.name, "status", p.status,
                "overviewVideo", Render.video(p.overviewVideo), "path", PathRoutes.pathSummary(s, p),
                "contentProvider", Render.organization(s, p.provider),
                "skills", Render.obj("count", skills.size(), "counts", Render.obj("ready", ready, "approved", approved,
                        "notStarted", 0, "inProgress", pending, "accomplished", 0), "items", Render.arr(skills)),
                "teams", Render.obj("count", teams.size(), "items", Render.arr(teams)));
    }

    /** Model.SkillClass with its editing status. */
    static JsonObject skill(Store s, Data.Skill k) {
        JsonObject o = PathRoutes.skill(s, k);
        o.addProperty("status", k.status);
        if (k.reviewMessage != null) o.addProperty("reviewMessage", k.reviewMessage);
        return o;
    }

    /** The path's teams as a FreeStyleMyTeamModel page, each marked active in the path. */
    private static List<JsonObject> teams(Store s, Data.Path p) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Integer id : p.teams) {
            Data.Team t = TeamRoutes.team(s, id);
            if (t == null) continue;
            JsonObject o = Render.team(s, t);
            o.addProperty("isActiveInPath", true);
            o.addProperty("organizedTeamHref", o.get("href").getAsString());
            items.add(o);
        }
        return items;
    }
}

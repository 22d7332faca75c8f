// Part of the stand-in for the app's REST backend: parents (role Sponsor) and their kids, group D.
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A parent's players: the kids list with stats, adding a kid,
 * the kid's settings and status, and the kid's paths and highlights as the parent screens read them.
 */
final class KidRoutes {
    private KidRoutes() {
    }

    static void register(Backend b) {
        // Model.UserSponsorModel: {players: {count, items: [PlayerDetails]}}.
        b.route("GET", "v2/Users/{id}/Sponsor", c -> {
            Data.User caller = c.me(), u = c.user("id");
            if (u != caller) return Reply.message(403, "You may only list your own players.");
            List<JsonObject> kids = new ArrayList<JsonObject>();
            for (Data.User kid : c.store.kids(u)) kids.add(Render.playerDetail(c.store, kid, caller));
            return Reply.json(200, Render.obj("players", Render.obj("count", kids.size(), "items", Render.arr(kids))));
        });

        // A new player whose active sponsor is the parent; 201 (the sign-up screen takes 201 or 204 only).
        b.route("POST", "v2/Users/{id}/Sponsor/Players", c -> {
            Data.User parent = parent(c);
            JsonObject body = ProfileRoutes.body(c);
            String code = ProfileRoutes.blankToNull(ProfileRoutes.str(body, "InvitationCode"));
            InvitationRoutes.Code k = code == null ? null : InvitationRoutes.find(c.store, code);
            if (code != null && k == null) return Reply.message(400, "The invitation code " + code + " is not valid.");
            if (k != null) InvitationRoutes.checkRegistration(k, "Player");
            Data.User kid = RegisterRoutes.newUser(c.store, body, "Player");
            if (kid.country == null) kid.country = parent.country;
            Data.SponsorLink link = new Data.SponsorLink();
            link.user = parent.id;
            link.status = "Active";
            link.date = Store.now();
            kid.sponsors.add(link);
            if (k != null) InvitationRoutes.redeem(c.store, parent, kid, k);
            return Reply.json(201, Render.playerDetail(c.store, kid, parent));
        });

        b.route("PUT", "v2/Users/{id}/Sponsor/Profile", c -> ProfileRoutes.updateProfile(c));

        // The kid's settings; CanAddFans/CanPostVideos/CanPurchaseSkills count here ("Active" is the Status call's).
        // 200 only: the screen treats 204 as an error.
        b.route("PUT", "v2/Users/{id}/Sponsor/Players/{playerId}", c -> {
            Data.User parent = parent(c);
            Data.User kid = kid(c, parent, c.param("playerId"));
            JsonObject body = ProfileRoutes.body(c);
            ProfileRoutes.applyProfile(c.store, kid, body);
            Boolean fans = ProfileRoutes.bool(body, "CanAddFans"), videos = ProfileRoutes.bool(body, "CanPostVideos"),
                    buy = ProfileRoutes.bool(body, "CanPurchaseSkills");
            if (fans != null) kid.canAddFans = fans;
            if (videos != null) kid.canPostVideos = videos;
            if (buy != null) kid.canPurchaseSkills = buy;
            return Reply.json(200, Render.playerDetail(c.store, kid, parent));
        });

        // Form Status=Active|Inactive, sent by the kid's parent; an inactive player is signed out.
        b.route("PUT", "v2/Users/{id}/Status", c -> {
            Data.User caller = c.me();
            Data.User kid = kid(c, caller, c.param("id"));
            String status = ProfileRoutes.blankToNull(c.form("Status"));
            if (!"Active".equalsIgnoreCase(status) && !"Inactive".equalsIgnoreCase(status))
                return Reply.message(400, "The status must be Active or Inactive.");
            kid.status = "Active".equalsIgnoreCase(status) ? "Active" : "Inactive";
            if (kid.status.equals("Inactive"))
                for (Data.Token t : c.store.tokens.values()) if (t.user != null && t.user == kid.id) t.revoked = true;
            return Reply.json(200, Render.obj("href", Render.userHref(kid), "userStatus", kid.status,
                    "message", kid.username + " is now " + kid.status.toLowerCase() + "."));
        });

        // Every path of the kid, whatever its state (parent's kid screen).
        b.route("GET", "v2/Users/{id}/Player/Paths", c -> {
            Data.User caller = c.me(), u = c.user("id");
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.PlayerPath pp : PathRoutes.playerPaths(c.store, u)) items.add(PathRoutes.playerPath(c.store, pp, caller));
            PathRoutes.orderByName(c, items);
            return Reply.json(200, ProfileRoutes.page(c, items));
        });

        // Skill and challenge highlights of a kid together ("Highlights/" with a trailing slash, Filter.Challenge,
        // Filter.PathHref, OrderBy), with the kid's paths as filters.values.path.
        b.route("GET", "v2/Users/{id}/Player/Highlights", c -> {
            Data.User caller = c.me();
            return Reply.json(200, HighlightRoutes.skillsList(c, c.user("id"), caller, true));
        });
    }

    /** The caller, who must be the {id} of the path and a parent. */
    private static Data.User parent(Call c) {
        Data.User caller = c.me(), u = c.user("id");
        if (u != caller) throw Reply.fail(403, "You may only manage your own players.");
        if (!caller.hasRole("Sponsor")) throw Reply.fail(403, "Only parents have players.");
        return caller;
    }

    /** One of the parent's kids by id. */
    private static Data.User kid(Call c, Data.User parent, String id) {
        for (Data.User kid : c.store.kids(parent)) if (String.valueOf(kid.id).equals(id)) return kid;
        throw Reply.fail(403, "This player is not one of yours.");
    }
}

// Part of the stand-in for the app's REST backend: organization (club) teams, their coaches, members and invitations, group F.
package stand_in;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Organization teams, with the contacts invitation POST .../Members. */
final class TeamRoutes {
    private TeamRoutes() {
    }

    static void register(Backend b) {
        // filter.myteams=true: the caller's teams; else (Filter.Name.Contains=) every team he can see.
        b.route("GET", "v2/Organizations/Teams", c -> {
            Data.User me = c.me();
            boolean mine = "true".equalsIgnoreCase(c.query("filter.myteams"));
            String name = ProfileRoutes.blankToNull(c.query("filter.name.contains"));
            List<Data.Team> found = new ArrayList<Data.Team>();
            for (Data.Team t : c.store.teams)
                if ((mine ? manages(me, t) : visible(me, t)) && (name == null || ProfileRoutes.contains(t.name, name)))
                    found.add(t);
            boolean descending = "-Name".equalsIgnoreCase(c.query("OrderBy"));
            found.sort((x, y) -> descending ? y.name.compareToIgnoreCase(x.name) : x.name.compareToIgnoreCase(y.name));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Team t : found) items.add(Render.team(c.store, t));
            return Reply.json(200, ProfileRoutes.page(c, items));
        });

        // 201 with the team (its invitationCode is shown next); the caller becomes its coach.
        b.route("POST", "v2/Organizations/Teams", c -> {
            Data.User me = c.me();
            if (!me.hasRole("Coach") && !me.hasRole("ClubAdmin")) return Reply.message(403, "Only coaches can create teams.");
            JsonObject body = ProfileRoutes.body(c);
            String name = ProfileRoutes.blankToNull(ProfileRoutes.str(body, "name"));
            if (name == null) name = ProfileRoutes.required(ProfileRoutes.str(body, "teamName"), "The team name is required.");
            Data.Team t = new Data.Team();
            t.name = name;
            t.gender = "CoEd";
            t.country = me.country;
            apply(c.store, t, body);
            Data.Organization o = OrganizationRoutes.resolve(c.store, ProfileRoutes.field(body, "parent"), t.country);
            t.organization = o != null ? Integer.valueOf(o.id) : me.organization;
            t.id = c.store.nextId(c.store.teams);
            t.invitationCode = InvitationRoutes.newCode(c.store);
            t.imageUrl = "{base}img/team-" + t.id + ".png";
            t.coaches.add(me.id);
            c.store.teams.add(t);
            if (me.organization == null) me.organization = t.organization;
            return Reply.json(201, Render.team(c.store, t));
        });

        // The age groups on offer (strings: each is reused as a leaderboard filter value).
        b.route("GET", "v2/Organizations/Teams/Ages", c -> {
            c.me();
            List<String> ages = new ArrayList<String>(c.store.teamAges);
            for (Data.Team t : c.store.teams) if (t.age != null && !ages.contains(t.age)) ages.add(t.age);
            return Reply.json(200, ages);
        });

        b.route("GET", "v2/Organizations/Teams/{id}", c -> {
            c.me();
            return Reply.json(200, Render.team(c.store, team(c)));
        });

        // name, age, gender, country, postalCode; teamSize and isActiveInPath are always sent and mean nothing here.
        b.route("PUT", "v2/Organizations/Teams/{id}", c -> {
            Data.Team t = managed(c);
            JsonObject body = ProfileRoutes.body(c);
            String name = ProfileRoutes.str(body, "name") != null ? ProfileRoutes.str(body, "name") : ProfileRoutes.str(body, "teamName");
            if (name != null) t.name = ProfileRoutes.required(name, "The team name is required.");
            apply(c.store, t, body);
            return Reply.json(200, Render.team(c.store, t));
        });

        // The whole new coach list ([{userHref, firstName, lastName}]).
        b.route("PUT", "v2/Organizations/Teams/{id}/Coaches", c -> {
            Data.Team t = managed(c);
            List<Integer> coaches = new ArrayList<Integer>();
            for (JsonElement e : ProfileRoutes.arrayBody(c)) {
                Data.User u = userOf(c.store, e);
                if (u == null || !u.hasRole("Coach") && !u.hasRole("ClubAdmin"))
                    return Reply.message(400, "Only coaches can coach a team.");
                if (!coaches.contains(u.id)) coaches.add(u.id);
            }
            if (coaches.isEmpty()) return Reply.message(400, "A team needs at least one coach.");
            t.coaches = coaches;
            return Reply.json(200, Render.team(c.store, t));
        });

        // Players by userHref join at once; contacts (e-mail or phone) get an invitation with a code of their own.
        b.route("POST", "v2/Organizations/Teams/{id}/Members", c -> {
            Data.Team t = managed(c);
            JsonArray list = ProfileRoutes.arrayBody(c);
            if (list.size() == 0) return Reply.message(400, "Choose whom to invite.");
            for (JsonElement e : list) {
                if (!e.isJsonObject()) return Reply.message(400, "Each member must be an object.");
                JsonObject m = e.getAsJsonObject();
                if (ProfileRoutes.blankToNull(ProfileRoutes.str(m, "userHref")) != null) {
                    Data.User u = userOf(c.store, m);
                    if (u == null || !u.hasRole("Player")) return Reply.message(400, "Only players can be team members.");
                } else if (ProfileRoutes.blankToNull(ProfileRoutes.str(m, "emailAddress")) == null
                        && ProfileRoutes.blankToNull(ProfileRoutes.str(m, "phoneNumber")) == null) {
                    return Reply.message(400, "Each contact needs an e-mail address or a phone number.");
                }
            }
            for (JsonElement e : list) {
                JsonObject m = e.getAsJsonObject();
                Data.User u = userOf(c.store, m);
                if (u != null) {
                    if (!t.members.contains(u.id)) t.members.add(u.id);
                    continue;
                }
                String email = ProfileRoutes.blankToNull(ProfileRoutes.str(m, "emailAddress"));
                String phone = ProfileRoutes.blankToNull(ProfileRoutes.str(m, "phoneNumber"));
                Data.ClubInvitation i = null;
                for (Data.ClubInvitation old : t.invitations)
                    if (email != null && email.equalsIgnoreCase(old.email) || phone != null && phone.equals(old.phone)) i = old;
                if (i == null) {
                    i = new Data.ClubInvitation();
                    i.id = c.store.nextId(t.invitations);
                    i.code = InvitationRoutes.newCode(c.store);
                    t.invitations.add(i);
                } else {
                    i.sent++;
                }
                i.email = email != null ? email : i.email;
                i.phone = phone != null ? phone : i.phone;
                i.firstName = ProfileRoutes.blankToNull(ProfileRoutes.str(m, "firstName"));
                i.lastName = ProfileRoutes.blankToNull(ProfileRoutes.str(m, "lastName"));
                if (i.firstName == null) i.firstName = ProfileRoutes.blankToNull(ProfileRoutes.str(m, "originalContactName"));
                i.date = Store.now();
            }
            return Reply.json(200, Render.team(c.store, t));
        });

        // DELETE with a JSON body: [{"userHref": ...}].
        b.route("DELETE", "v2/Organizations/Teams/{id}/Members", c -> {
            Data.Team t = managed(c);
            int removed = 0;
            for (JsonElement e : ProfileRoutes.arrayBody(c)) {
                Data.User u = userOf(c.store, e);
                if (u != null && t.members.remove(Integer.valueOf(u.id))) removed++;
            }
            if (removed == 0) return Reply.message(400, "That player is not on the team " + t.name + ".");
            return Reply.json(200, Render.team(c.store, t));
        });

        // The resendHref of a team invitation: sends it again.
        b.route("PUT", "v2/Organizations/Teams/{id}/Invitations/{invitation}/Resend", c -> {
            Data.Team t = managed(c);
            for (Data.ClubInvitation i : t.invitations)
                if (String.valueOf(i.id).equals(c.param("invitation"))) {
                    i.sent++;
                    i.date = Store.now();
                    return Reply.message(200, "The invitation was sent again.");
                }
            return Reply.message(404, "No such invitation.");
        });
    }

    /** A team's pending invitations as Model.FreeStyleMyTeamItems.invitations: users with a resendHref. */
    static JsonObject invitations(Store s, Data.Team t) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.ClubInvitation i : t.invitations)
            items.add(Render.obj("firstName", i.firstName, "lastName", i.lastName,
                    "name", ((i.firstName == null ? "" : i.firstName) + " " + (i.lastName == null ? "" : i.lastName)).trim(),
                    "emailAddress", i.email, "phoneNumber", i.phone, "invitationCode", i.code,
                    "avatarURL", "{base}img/invitee-" + t.id + "-" + i.id + ".png", "userStatus", "Inactive",
                    "resendHref", "v2/Organizations/Teams/" + t.id + "/Invitations/" + i.id + "/Resend"));
        return Render.obj("count", items.size(), "counts", Render.obj("count", items.size(), "active", 0),
                "items", Render.arr(items));
    }

    /** Coaches manage the teams they coach, club admins every team of their organization. */
    static boolean manages(Data.User u, Data.Team t) {
        return t.coaches.contains(u.id)
                || u.hasRole("ClubAdmin") && t.organization != null && t.organization.equals(u.organization);
    }

    /** The teams of one's organization, and those one coaches or plays in. */
    static boolean visible(Data.User u, Data.Team t) {
        return manages(u, t) || t.members.contains(u.id) || t.organization != null && t.organization.equals(u.organization);
    }

    static Data.Team team(Store s, Integer id) {
        if (id != null) for (Data.Team t : s.teams) if (t.id == id) return t;
        return null;
    }

    private static Data.Team team(Call c) {
        Data.Team t = team(c.store, ProfileRoutes.intParam(c, "id"));
        if (t == null) throw Reply.fail(404, "No such team.");
        return t;
    }

    private static Data.Team managed(Call c) {
        Data.User me = c.me();
        Data.Team t = team(c);
        if (!manages(me, t)) throw Reply.fail(403, "Only the team's coaches can change it.");
        return t;
    }

    private static Data.User userOf(Store s, JsonElement e) {
        if (e == null || !e.isJsonObject()) return null;
        Integer id = ProfileRoutes.hrefId(ProfileRoutes.str(e.getAsJsonObject(), "userHref"));
        return id == null ? null : s.user(id);
    }

    /** age, gender, country (CountryData), postalCode when present. */
    private static void apply(Store s, Data.Team t, JsonObject body) {
        String age = ProfileRoutes.str(body, "age");
        if (age != null) t.age = ProfileRoutes.blankToNull(age);
        String gender = ProfileRoutes.str(body, "gender");
        if (gender != null) t.gender = ProfileRoutes.checkGender(gender);
        JsonElement country = ProfileRoutes.field(body, "country");
        if (country != null && country.isJsonObject()) {
            String code = ProfileRoutes.str(country.getAsJsonObject(), "code"), name = ProfileRoutes.str(country.getAsJsonObject(), "name");
            Data.Country found = code != null ? s.country(code) : null;
            if (found == null && name != null) for (Data.Country k : s.countries) if (k.name.equalsIgnoreCase(name.trim())) found = k;
            if (found == null && (code != null || name != null)) throw Reply.fail(400, "Unknown country.");
            if (found != null) t.country = found.code;
        }
        String postal = ProfileRoutes.str(body, "postalCode");
        if (postal != null) t.postalCode = ProfileRoutes.blankToNull(postal);
    }
}

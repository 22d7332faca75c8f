// Part of the stand-in for the app's REST backend: invitation codes, their lookup and their use (group J).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Invitation codes. A code is a team's own code, the code of one
 * person invited to a team, a player's invitation to a sponsor, or an organization's code.
 */
final class InvitationRoutes {
    private InvitationRoutes() {
    }

    static void register(Backend b) {
        // May be called with no token at all (a deep link during sign-up).
        b.route("GET", "v2/Account/Invitation/{code}", c -> {
            Code k = find(c.store, c.param("code"));
            if (k == null) return Reply.message(404, "The invitation code " + c.param("code") + " is not valid.");
            return Reply.json(200, describe(c.store, k));
        });

        // {user} is "Me" (players and coaches) or one of the caller's kids (parents).
        b.route("POST", "v2/Users/{user}/Invitation/{code}", c -> {
            Data.User caller = c.me(), subject = c.user("user");
            if (subject != caller && !c.store.kids(caller).contains(subject))
                return Reply.message(403, "You may only use codes for yourself or for your own players.");
            Code k = find(c.store, c.param("code"));
            if (k == null) return Reply.message(400, "The invitation code " + c.param("code") + " is not valid.");
            return Reply.message(200, redeem(c.store, caller, subject, k));
        });
    }

    /** What a code stands for; exactly one of team, link or org is set. */
    static final class Code {
        String code;
        Data.Team team;
        Data.ClubInvitation invitation;
        Data.User player;
        Data.SponsorLink link;
        Data.Organization org;
    }

    /** The code's meaning (case-insensitive), or null when nothing has that code. */
    static Code find(Store s, String code) {
        if (code == null || code.trim().isEmpty()) return null;
        String text = code.trim();
        Code k = new Code();
        for (Data.Team t : s.teams) {
            if (text.equalsIgnoreCase(t.invitationCode)) k.team = t;
            for (Data.ClubInvitation i : t.invitations)
                if (text.equalsIgnoreCase(i.code)) {
                    k.team = t;
                    k.invitation = i;
                }
        }
        for (Data.User u : s.users)
            for (Data.SponsorLink l : u.sponsors)
                if (l.user == null && text.equalsIgnoreCase(l.invitationCode)) {
                    k.player = u;
                    k.link = l;
                }
        for (Data.Organization o : s.organizations) if (text.equalsIgnoreCase(o.invitationCode)) k.org = o;
        if (k.team == null && k.link == null && k.org == null) return null;
        k.code = k.invitation != null ? k.invitation.code : k.team != null ? k.team.invitationCode
                : k.link != null ? k.link.invitationCode : k.org.invitationCode;
        return k;
    }

    /** A new code that nothing holds yet. */
    static String newCode(Store s) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            String random = Store.randomText();
            for (int i = 0; i < 7; i++) b.append(letters.charAt(Integer.parseInt(random.substring(2 * i, 2 * i + 2), 16) % letters.length()));
            if (find(s, b.toString()) == null) return b.toString();
        }
    }

    /** Model.InviteCodeModel: what the code does and, per role it serves, the registration to prefill. */
    static JsonObject describe(Store s, Code k) {
        List<JsonObject> roles = new ArrayList<JsonObject>();
        String type, description;
        if (k.link != null) {
            type = "Sponsor";
            description = k.player.firstName + " " + k.player.lastName + " (" + k.player.username
                    + ") asks you to be the sponsor of their TopYa! account.";
            roles.add(role("Sponsor", Render.obj("emailAddress", k.link.email, "phoneNumber", k.link.phone,
                    "invitationCode", k.code)));
        } else if (k.team != null) {
            type = "Team";
            Data.Organization o = s.organization(k.team.organization);
            String team = k.team.name + (o == null ? "" : " (" + o.name + ")");
            if (k.invitation != null) {
                Data.ClubInvitation i = k.invitation;
                description = (i.firstName == null ? "You are" : i.firstName + ", you are") + " invited to join the team " + team + ".";
                JsonObject registration = Render.obj("firstName", i.firstName, "lastName", i.lastName,
                        "emailAddress", i.email, "phoneNumber", i.phone, "invitationCode", k.code);
                roles.add(role("Player", registration));
                roles.add(role("Sponsor", Render.obj("emailAddress", i.email, "phoneNumber", i.phone, "invitationCode", k.code)));
            } else {
                description = "Join the team " + team + ".";
                roles.add(role("Player", Render.obj("invitationCode", k.code)));
                roles.add(role("Sponsor", Render.obj("invitationCode", k.code)));
                roles.add(role("Coach", Render.obj("invitationCode", k.code)));
            }
        } else {
            type = "Organization";
            description = "Join " + k.org.name + ".";
            for (String r : new String[]{"Player", "Sponsor", "Coach"}) roles.add(role(r, Render.obj("invitationCode", k.code)));
        }
        return Render.obj("href", "v2/Account/Invitation/" + k.code, "invitationType", type, "description", description,
                "forRoles", Render.arr(roles));
    }

    private static JsonObject role(String name, JsonObject registration) {
        return Render.obj("roleName", name, "registration", registration);
    }

    /** 400 unless a new user of this role may register with the code. */
    static void checkRegistration(Code k, String role) {
        if (k.link != null && !role.equals("Sponsor"))
            throw Reply.fail(400, "This code invites a sponsor: register as a parent to use it.");
        if (k.invitation != null && role.equals("Coach"))
            throw Reply.fail(400, "This code invites a player to a team.");
    }

    /**
     * Uses the code for the subject: a team code makes a player a member (a coach a coach), a sponsor
     * invitation makes the parent (the caller or the subject) the player's active sponsor, an
     * organization code sets the subject's organization. Gives the message to show.
     */
    static String redeem(Store s, Data.User caller, Data.User subject, Code k) {
        if (k.link != null) {
            Data.User sponsor = caller != null && caller.hasRole("Sponsor") ? caller : subject.hasRole("Sponsor") ? subject : null;
            if (sponsor == null) throw Reply.fail(400, "Only a parent (sponsor) account can accept this invitation.");
            if (sponsor == k.player) throw Reply.fail(400, "You cannot sponsor yourself.");
            for (Data.SponsorLink l : k.player.sponsors)
                if (l.user != null && l.user == sponsor.id && "Active".equals(l.status))
                    throw Reply.fail(400, "You already sponsor " + k.player.username + ".");
            k.link.user = sponsor.id;
            k.link.status = "Active";
            k.link.invitationCode = null;
            k.link.date = Store.now();
            // The first sponsor is the one the app checks.
            k.player.sponsors.remove(k.link);
            k.player.sponsors.add(0, k.link);
            return "You are now the sponsor of " + k.player.username + ".";
        }
        if (k.team != null) {
            Data.Team t = k.team;
            if (subject.hasRole("Player")) {
                if (t.members.contains(subject.id)) throw Reply.fail(400, subject.username + " is already on the team " + t.name + ".");
                t.members.add(subject.id);
                if (k.invitation != null) t.invitations.remove(k.invitation);
            } else if (subject.hasRole("Coach") || subject.hasRole("ClubAdmin")) {
                if (t.coaches.contains(subject.id)) throw Reply.fail(400, "You already coach the team " + t.name + ".");
                t.coaches.add(subject.id);
            }
            if (subject.organization == null) subject.organization = t.organization;
            return subject.hasRole("Player") || subject.hasRole("Coach") || subject.hasRole("ClubAdmin")
                    ? subject.username + " joined the team " + t.name + "." : "Use this code for your players to join " + t.name + ".";
        }
        subject.organization = k.org.id;
        return subject.username + " joined " + k.org.name + ".";
    }
}

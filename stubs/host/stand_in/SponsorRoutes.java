// Part of the stand-in for the app's REST backend: a player's invitations to a sponsor (parent), group E.
package stand_in;

import com.google.gson.JsonObject;

/**
 * Sponsor invitations sent by players. An invitation is a sponsor link
 * with no user yet, an e-mail address and/or phone number and a code; the parent registers or
 * redeems with the code to become the active sponsor.
 */
final class SponsorRoutes {
    private SponsorRoutes() {
    }

    static void register(Backend b) {
        b.route("PUT", "v2/Users/{id}/Player/Sponsor/Invitations", c -> {
            Data.User caller = c.me(), u = c.user("id");
            if (u != caller || !u.hasRole("Player")) return Reply.message(403, "Only the player himself can invite his sponsor.");
            JsonObject body = ProfileRoutes.body(c);
            Data.SponsorLink l = invite(c.store, u, ProfileRoutes.blankToNull(ProfileRoutes.str(body, "sponsorEmail")),
                    ProfileRoutes.blankToNull(ProfileRoutes.str(body, "sponsorPhone")));
            return Reply.json(200, invitation(u, l));
        });

        // The href a pending sponsor has in playerDetail.sponsors: the invited address, as a User.
        b.route("GET", "v2/Users/{id}/Player/Sponsor/Invitations/{code}", c -> {
            Data.User caller = c.me(), u = c.user("id");
            if (u != caller && !c.store.kids(caller).contains(u)) return Reply.message(403, "This is another player's invitation.");
            for (Data.SponsorLink l : u.sponsors)
                if (l.user == null && c.param("code").equalsIgnoreCase(l.invitationCode)) return Reply.json(200, invitation(u, l));
            return Reply.message(404, "There is no such invitation.");
        });
    }

    /** The href of a player's sponsor invitation that no registered user has taken up yet. */
    static String invitationHref(Data.User player, Data.SponsorLink link) {
        return link.invitationCode == null ? null
                : "v2/Users/" + player.id + "/Player/Sponsor/Invitations/" + link.invitationCode;
    }

    private static JsonObject invitation(Data.User player, Data.SponsorLink l) {
        return Render.obj("href", invitationHref(player, l), "emailAddress", l.email, "phoneNumber", l.phone,
                "userStatus", l.status, "invitationCode", l.invitationCode, "dateCreated", l.date);
    }

    /**
     * Replaces the player's pending invitation with one to this address. A registered parent with
     * that e-mail address also gets the code as a notification.
     */
    static Data.SponsorLink invite(Store s, Data.User player, String email, String phone) {
        if (email == null && phone == null) throw Reply.fail(400, "Enter your sponsor's e-mail address or phone number.");
        if (email != null) {
            email = ProfileRoutes.checkEmail(null, email, null);
            if (email.equalsIgnoreCase(player.email)) throw Reply.fail(400, "Your sponsor needs an e-mail address of his own.");
        }
        Data.User known = email == null ? null : s.userByLogin(email);
        for (Data.SponsorLink l : player.sponsors)
            if (known != null && l.user != null && l.user == known.id && "Active".equals(l.status))
                throw Reply.fail(400, known.username + " is already your sponsor.");
        player.sponsors.removeIf(l -> l.user == null);
        Data.SponsorLink l = new Data.SponsorLink();
        l.email = email;
        l.phone = phone;
        l.status = "Inactive";
        l.invitationCode = InvitationRoutes.newCode(s);
        l.date = Store.now();
        player.sponsors.add(l);
        if (known != null && known.hasRole("Sponsor")) {
            Data.Notification n = new Data.Notification();
            n.id = s.nextId(s.notifications);
            n.user = known.id;
            n.from = player.id;
            n.type = "General";
            n.title = "Sponsor request";
            n.message = player.firstName + " " + player.lastName + " (" + player.username
                    + ") asks you to be their sponsor. Use the invitation code " + l.invitationCode + ".";
            n.date = l.date;
            s.notifications.add(n);
        }
        return l;
    }
}

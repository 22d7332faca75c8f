// Part of the stand-in for the app's REST backend: registration of players, sponsors (parents) and coaches (group A).
package stand_in;

import com.google.gson.JsonObject;

/** v2/Account/{Player|Sponsor|Coach}/Register; all anonymous. */
final class RegisterRoutes {
    private RegisterRoutes() {
    }

    /** The avatar of a new coach; the coach sign-up asks for a picture while it is this one. */
    static final String COACH_AVATAR = "http://avatars.example/Coach.jpeg";

    static void register(Backend b) {
        b.route("POST", "v2/Account/Player/Register", c -> register(c, "Player"));
        b.route("POST", "v2/Account/Sponsor/Register", c -> register(c, "Sponsor"));
        b.route("POST", "v2/Account/Coach/Register", c -> register(c, "Coach"));
    }

    /** 200 (the player sign-up takes no other success code) with the new user's summary. */
    private static Reply register(Call c, String role) {
        JsonObject body = ProfileRoutes.body(c);
        String code = ProfileRoutes.blankToNull(ProfileRoutes.str(body, "InvitationCode"));
        InvitationRoutes.Code k = code == null ? null : InvitationRoutes.find(c.store, code);
        if (code != null && k == null) return Reply.message(400, "The invitation code " + code + " is not valid.");
        if (k != null) InvitationRoutes.checkRegistration(k, role);
        String sponsorEmail = ProfileRoutes.blankToNull(ProfileRoutes.str(body, "SponsorEmail"));
        String sponsorPhone = ProfileRoutes.blankToNull(ProfileRoutes.str(body, "SponsorPhone"));
        if (sponsorEmail != null) ProfileRoutes.checkEmail(null, sponsorEmail, null);

        Data.User u = newUser(c.store, body, role);
        if (role.equals("Player") && (sponsorEmail != null || sponsorPhone != null))
            SponsorRoutes.invite(c.store, u, sponsorEmail, sponsorPhone);
        if (k != null) InvitationRoutes.redeem(c.store, u, u, k);
        return Reply.json(200, Render.userSummary(c.store, u));
    }

    /**
     * Checks a registration (PlayerRegisterCreate or a kid's PlayerUpdateModel) and adds the user
     * with the one role. Nothing is stored when a check fails.
     */
    static Data.User newUser(Store s, JsonObject body, String role) {
        ProfileRoutes.required(ProfileRoutes.str(body, "FirstName"), "The first name is required.");
        ProfileRoutes.required(ProfileRoutes.str(body, "LastName"), "The last name is required.");
        ProfileRoutes.required(ProfileRoutes.str(body, "Username"), "The username is required.");
        ProfileRoutes.checkPassword(ProfileRoutes.str(body, "Password"));
        Data.User u = new Data.User();
        u.id = s.nextId(s.users);
        u.roles.add(role);
        u.status = "Active";
        u.created = Store.now();
        u.avatarUrl = role.equals("Coach") ? COACH_AVATAR : "{base}img/avatar-" + u.id + ".png";
        if (role.equals("Player")) {
            u.canAddFans = u.canPostVideos = u.canPurchaseSkills = true;
            u.challengesRemaining = 3;
            if (!s.virtualCoaches.isEmpty()) u.virtualCoach = s.virtualCoaches.get(0).id;
        }
        ProfileRoutes.applyProfile(s, u, body);
        s.users.add(u);
        return u;
    }
}

// Part of the stand-in for the app's REST backend: the Token endpoint (password, client-credentials and refresh grants) and v2/Account.
package stand_in;

import com.google.gson.JsonObject;

/** Auth and account endpoints. */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static final int EXPIRES_IN = 86400;

    static void register(Backend b) {
        // The Authorization header a client may send here (its anonymous token) is ignored.
        b.route("POST", "Token", c -> {
            String grant = String.valueOf(c.form("grant_type"));
            if (grant.equals("password")) {
                Data.User u = c.store.userByLogin(c.form("username"));
                if (u == null || u.password == null || !u.password.equals(c.form("password")))
                    return tokenError("invalid_grant", "The user name or password is incorrect.");
                if (!"Active".equals(u.status))
                    return tokenError("invalid_grant", "The user account is inactive.");
                return token(c.store.issueToken(u.id));
            }
            if (grant.equals("client_credentials")) return token(c.store.issueToken(null));
            if (grant.equals("refresh_token")) {
                // A lost or unknown refresh token gets a fresh anonymous token: a failed refresh
                // would lock the client out for good.
                Data.Token old = c.store.tokenByRefresh(c.form("refresh_token"));
                Data.User u = old == null || old.user == null ? null : c.store.user(old.user);
                if (old != null) old.refresh = null;
                return token(c.store.issueToken(u != null && "Active".equals(u.status) ? u.id : null));
            }
            return tokenError("unsupported_grant_type", "The grant type is not supported.");
        });

        b.route("POST", "v2/Account/Password/Forgot", c -> {
            String login = c.form("EmailOrUsername");
            Data.User u = login == null || login.trim().isEmpty() ? null : c.store.userByLogin(login);
            if (u == null) return Reply.message(400, "No user was found with that username or e-mail address.");
            Data.Token token = c.token();
            Data.ForgotRequest r = new Data.ForgotRequest();
            r.user = u.id;
            r.requestedBy = token == null ? null : token.user;
            r.emailOrUsername = login;
            r.resetToken = Store.randomText();
            r.date = Store.now();
            c.store.forgotRequests.add(r);
            return Reply.message(200, "Password reset instructions have been sent.");
        });

        b.route("POST", "v2/Account/Logout", c -> {
            Data.Token token = c.token();
            if (token == null) return Reply.message(401, "Authorization has been denied for this request.");
            token.revoked = true;
            return Reply.message(200, "Logged out.");
        });
    }

    /** Model.Token: expires_in in seconds, never a timestamp (the client keeps its own). */
    private static Reply token(Data.Token t) {
        JsonObject o = Render.obj("access_token", t.access, "token_type", "bearer", "expires_in", EXPIRES_IN,
                "refresh_token", t.refresh);
        return Reply.json(200, o);
    }

    private static Reply tokenError(String error, String description) {
        return Reply.json(400, Render.obj("error", error, "error_description", description));
    }
}

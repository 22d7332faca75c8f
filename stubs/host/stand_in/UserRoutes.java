// Part of the stand-in for the app's REST backend: the v2/Users endpoints.
package stand_in;

/** Users endpoints; "Me" in a path is the token's user. */
final class UserRoutes {
    private UserRoutes() {
    }

    static void register(Backend b) {
        b.route("GET", "v2/Users/{id}/Detail", c -> {
            Data.User caller = c.me();
            return Reply.json(200, Render.userDetail(c.store, c.user("id"), caller));
        });
    }
}

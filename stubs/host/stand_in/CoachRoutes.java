// Part of the stand-in for the app's REST backend: virtual coaches and the coach profile (group C).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Coaches. */
final class CoachRoutes {
    private CoachRoutes() {
    }

    static void register(Backend b) {
        // Model.CoachModel, unpaged: the virtual coaches a player may pick.
        b.route("GET", "v2/VirtualCoaches", c -> {
            c.me();
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.VirtualCoach v : c.store.virtualCoaches) items.add(virtualCoach(v));
            return Reply.json(200, Render.obj("count", items.size(), "items", Render.arr(items)));
        });

        b.route("GET", "v2/VirtualCoaches/{id}", c -> {
            c.me();
            Data.VirtualCoach v = c.store.virtualCoach(ProfileRoutes.intParam(c, "id"));
            return v == null ? Reply.message(404, "No such virtual coach.") : Reply.json(200, virtualCoach(v));
        });

        b.route("PUT", "v2/Users/{id}/Coach/Profile", c -> ProfileRoutes.updateProfile(c));
    }

    static JsonObject virtualCoach(Data.VirtualCoach v) {
        return Render.obj("href", "v2/VirtualCoaches/" + v.id, "name", v.name, "avatarURL", v.avatarUrl);
    }
}

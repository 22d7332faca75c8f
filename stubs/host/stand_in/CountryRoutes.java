// Part of the stand-in for the app's REST backend: the country list (group V).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** v2/Countries, also without a token (sign-up); top=N is the page size. */
final class CountryRoutes {
    private CountryRoutes() {
    }

    static void register(Backend b) {
        b.route("GET", "v2/Countries", c -> {
            int top = PathRoutes.PAGE;
            try {
                top = Math.max(1, Integer.parseInt(c.query("top")));
            } catch (NumberFormatException ignored) {
            }
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Country country : c.store.countries) items.add(Render.country(c.store, country.code));
            PathRoutes.orderByName(c, items);
            return Reply.json(200, PathRoutes.paged(c, items, top));
        });
    }
}

// Part of the stand-in for the app's REST backend: organizations (clubs and content partners), group G.
package stand_in;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Organization lists and search. Organizations are created where the
 * client names one it typed itself (an "InformalClub" without href) in a profile, kid or team.
 */
final class OrganizationRoutes {
    private OrganizationRoutes() {
    }

    static void register(Backend b) {
        // ?top=30 (club picker) and ?filter.name.contains= (club search); answered as a CountryModel.
        b.route("GET", "v2/Organizations", c -> {
            c.me();
            String name = ProfileRoutes.blankToNull(c.query("filter.name.contains"));
            String type = ProfileRoutes.blankToNull(c.query("filter.type"));
            List<Data.Organization> found = new ArrayList<Data.Organization>();
            for (Data.Organization o : c.store.organizations)
                if ((name == null || ProfileRoutes.contains(o.name, name)) && (type == null || type.equalsIgnoreCase(o.type)))
                    found.add(o);
            found.sort((x, y) -> x.name.compareToIgnoreCase(y.name));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Organization o : found) items.add(Render.organizationAsCountryData(c.store, o.id));
            return Reply.json(200, ProfileRoutes.page(c, items));
        });
    }

    /**
     * The organization a CountryData names: by href, else by name (an existing one of that name, or
     * a new one of the type given, "InformalClub" when none). Null when it names nothing.
     */
    static Data.Organization resolve(Store s, JsonElement data, String country) {
        if (data == null || !data.isJsonObject()) return null;
        JsonObject d = data.getAsJsonObject();
        String href = ProfileRoutes.blankToNull(ProfileRoutes.str(d, "href"));
        if (href != null) {
            Data.Organization o = s.organization(ProfileRoutes.hrefId(href));
            if (o == null) throw Reply.fail(400, "Unknown organization " + href + ".");
            return o;
        }
        String name = ProfileRoutes.blankToNull(ProfileRoutes.str(d, "name"));
        if (name == null) return null;
        for (Data.Organization o : s.organizations) if (o.name.equalsIgnoreCase(name)) return o;
        Data.Organization o = new Data.Organization();
        o.id = s.nextId(s.organizations);
        o.name = name;
        o.type = ProfileRoutes.blankToNull(ProfileRoutes.str(d, "type")) != null ? ProfileRoutes.str(d, "type").trim() : "InformalClub";
        o.country = country;
        o.logoUrl = "{base}img/org-" + o.id + ".png";
        s.organizations.add(o);
        return o;
    }
}

// Part of the stand-in for the app's REST backend: the store's products, purchases and their completion (group T).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Products and purchases. A product is offered "for" the users the
 * caller buys for (a player himself, a parent each kid) who do not have its paths yet; completing a
 * purchase records it for the user its href names and gives him the product's paths.
 */
final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register(Backend b) {
        // filter.featured (true: featured only), filter.PathHref, Filter.PartnerHref, OrderBy=Name|Price (- for descending).
        b.route("GET", "v2/Products/Available", c -> {
            Data.User me = c.me();
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Product p : offered(c, me)) items.add(product(c.store, p, me));
            return Reply.json(200, ProfileRoutes.page(c, items));
        });

        // Featured products grouped by content provider: items are providers with their products.
        b.route("GET", "v2/Products/ByProvider", c -> {
            Data.User me = c.me();
            List<Integer> providers = new ArrayList<Integer>();
            List<Data.Product> products = offered(c, me);
            for (Data.Product p : products) if (p.provider != null && !providers.contains(p.provider)) providers.add(p.provider);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Integer provider : providers) {
                List<JsonObject> own = new ArrayList<JsonObject>();
                for (Data.Product p : products) if (provider.equals(p.provider)) own.add(product(c.store, p, me));
                JsonObject cp = contentProvider(c.store, provider);
                items.add(Render.obj("href", cp.get("href"), "name", cp.get("name"), "contentProvider", cp,
                        "products", Render.obj("count", own.size(), "items", Render.arr(own))));
            }
            return Reply.json(200, ProfileRoutes.page(c, items));
        });

        // What was bought for the caller (a player) or for his kids (a parent), newest first; href = the player path.
        b.route("GET", "v2/Products/Purchased", c -> {
            Data.User me = c.me();
            List<Data.User> owners = buyers(c.store, me);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (int i = c.store.purchases.size() - 1; i >= 0; i--) {
                Data.Purchase bought = c.store.purchases.get(i);
                Data.User owner = c.store.user(bought.user);
                Data.Product product = product(c.store, bought.product);
                if (owner == null || product == null || !owners.contains(owner) && bought.buyer != me.id) continue;
                for (Integer pathId : product.paths) {
                    Data.Path path = PathRoutes.path(c.store, pathId);
                    Data.PlayerPath pp = path == null ? null : PathRoutes.ownedPath(c.store, owner.id, path.id);
                    if (pp == null) continue;
                    JsonObject summary = PathRoutes.pathSummary(c.store, path);
                    summary.add("contentProvider", contentProvider(c.store, path.provider));
                    items.add(Render.obj("href", PathRoutes.playerPathHref(pp), "name", path.name,
                            "status", PathRoutes.status(c.store, pp), "availability", "Available",
                            "purchaseStatus", "Completed", "player", Render.userSummary(c.store, owner), "path", summary,
                            "skill", Render.arr(java.util.Collections.singletonList(
                                    Render.obj("count", PathRoutes.publishedSkills(path).size())))));
                }
            }
            return Reply.json(200, ProfileRoutes.page(c, items));
        });

        // {purchaseHref}GooglePlay: 201 (the store screens take 201 or 204 only). No receipt is sent.
        b.route("POST", "v2/Orders/Purchase/{productId}/For/{userId}/From/{receiptType}", c -> {
            Data.User me = c.me();
            Data.Product product = product(c.store, ProfileRoutes.intParam(c, "productId"));
            if (product == null) return Reply.message(404, "No such product.");
            Data.User owner = c.store.user(ProfileRoutes.intParam(c, "userId"));
            if (owner == null || !buyers(c.store, me).contains(owner))
                return Reply.message(403, "You can only buy for yourself or for your own players.");
            if (!"GooglePlay".equalsIgnoreCase(c.param("receiptType"))) return Reply.message(400, "Unknown store " + c.param("receiptType") + ".");
            if (owner == me && product.price > 0 && !me.canPurchaseSkills)
                return Reply.message(400, "Your parent has not allowed you to buy skills.");
            if (owns(c.store, owner, product)) return Reply.message(400, owner.username + " already has " + product.name + ".");
            Data.Purchase bought = new Data.Purchase();
            bought.id = c.store.nextId(c.store.purchases);
            bought.product = product.id;
            bought.user = owner.id;
            bought.buyer = me.id;
            bought.receiptType = "GooglePlay";
            bought.date = Store.now();
            c.store.purchases.add(bought);
            for (Integer pathId : product.paths) {
                Data.Path path = PathRoutes.path(c.store, pathId);
                if (path != null) PathRoutes.grant(c.store, owner, path);
            }
            return Reply.json(201, Render.obj("href", "v2/Orders/" + bought.id, "product", product.name,
                    "user", Render.userSummary(c.store, owner), "date", bought.date));
        });
    }

    /** The users the caller buys for: himself as a player, his kids as a parent. */
    static List<Data.User> buyers(Store s, Data.User u) {
        List<Data.User> list = new ArrayList<Data.User>();
        if (u.hasRole("Player")) list.add(u);
        if (u.hasRole("Sponsor")) for (Data.User kid : s.kids(u)) if (!list.contains(kid)) list.add(kid);
        return list;
    }

    /** Whether the user has every path of the product (paths his teams were given count). */
    static boolean owns(Store s, Data.User u, Data.Product p) {
        if (p.paths.isEmpty()) return false;
        PathRoutes.playerPaths(s, u);
        for (Integer id : p.paths) if (PathRoutes.ownedPath(s, u.id, id) == null) return false;
        return true;
    }

    static Data.Product product(Store s, int id) {
        for (Data.Product p : s.products) if (p.id == id) return p;
        return null;
    }

    /**
     * The products the list filters keep, in the order asked; a product everyone the caller buys for
     * already has is left out (unless he buys for no one).
     */
    private static List<Data.Product> offered(Call c, Data.User me) {
        String featured = c.query("filter.featured");
        Integer path = ProfileRoutes.hrefId(ProfileRoutes.blankToNull(c.query("filter.PathHref")));
        Integer partner = ProfileRoutes.hrefId(ProfileRoutes.blankToNull(c.query("Filter.PartnerHref")));
        List<Data.User> buyers = buyers(c.store, me);
        List<Data.Product> list = new ArrayList<Data.Product>();
        for (Data.Product p : c.store.products) {
            if ("true".equalsIgnoreCase(featured) && !p.featured) continue;
            if (ProfileRoutes.blankToNull(c.query("filter.PathHref")) != null && !p.paths.contains(path)) continue;
            if (ProfileRoutes.blankToNull(c.query("Filter.PartnerHref")) != null && (partner == null || !partner.equals(p.provider))) continue;
            boolean wanted = buyers.isEmpty();
            for (Data.User u : buyers) wanted |= !owns(c.store, u, p);
            if (wanted) list.add(p);
        }
        String order = String.valueOf(c.query("OrderBy"));
        Comparator<Data.Product> by = order.replace("-", "").equalsIgnoreCase("Price")
                ? Comparator.comparingDouble((Data.Product p) -> p.price) : Comparator.comparing((Data.Product p) -> p.name.toLowerCase());
        list.sort(order.startsWith("-") ? by.reversed() : by);
        return list;
    }

    /** ContentProviderClass: {href, name, brandedLogoUrl}, never null (the client writes into it). */
    static JsonObject contentProvider(Store s, Integer org) {
        JsonObject o = Render.organization(s, org);
        return o != null ? o : Render.obj("href", "v2/Organizations/0", "name", "TopYa!", "brandedLogoUrl", "{base}img/org-0.png");
    }

    /**
     * ProductsAvailableModelClass: forUsers are the caller's users without the product, each with the
     * purchaseHref to complete it ("From/" + the store's name); products lists its paths.
     */
    static JsonObject product(Store s, Data.Product p, Data.User me) {
        List<JsonObject> forUsers = new ArrayList<JsonObject>();
        for (Data.User u : buyers(s, me))
            if (!owns(s, u, p))
                forUsers.add(Render.obj("purchaseHref", "v2/Orders/Purchase/" + p.id + "/For/" + u.id + "/From/",
                        "user", Render.userSummary(s, u)));
        JsonObject cp = contentProvider(s, p.provider);
        List<JsonObject> paths = new ArrayList<JsonObject>();
        for (Integer id : p.paths) {
            Data.Path path = PathRoutes.path(s, id);
            if (path != null)
                paths.add(Render.obj("name", path.name, "description", path.description, "price", p.price, "sku", p.sku,
                        "path", PathRoutes.offer(s, path), "contentProvider", cp));
        }
        return Render.obj("href", "v2/Products/" + p.id, "name", p.name, "description", p.description, "price", p.price,
                "sku", p.sku, "type", p.type, "contentProvider", cp, "forUsers", Render.obj("items", Render.arr(forUsers)),
                "path", paths.isEmpty() ? null : paths.get(0).get("path"),
                "products", Render.obj("count", paths.size(), "items", Render.arr(paths)));
    }
}

// Part of the stand-in for the app's REST backend: the promoted home banners (group W).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** v2/Feeds/Promoted/HomeBanner: every banner of the store, unpaged. */
final class BannerRoutes {
    private BannerRoutes() {
    }

    static void register(Backend b) {
        // destinationHref: "http..." opens the browser, "topyasoccer://Challenges/{id}" a challenge, null hides the button.
        b.route("GET", "v2/Feeds/Promoted/HomeBanner", c -> {
            c.me();
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Banner banner : c.store.banners) {
                Data.Video picture = new Data.Video();
                picture.name = banner.linkName;
                picture.thumbnail = banner.image;
                JsonObject thumbnails = Render.video(picture);
                items.add(Render.obj("description", banner.description, "itemType", banner.itemType,
                        "link", Render.obj("name", banner.linkName, "destinationHref", banner.destinationHref,
                                "thumbnails", thumbnails.get("thumbnails"))));
            }
            return Reply.json(200, Render.obj("count", items.size(), "items", Render.arr(items)));
        });
    }
}

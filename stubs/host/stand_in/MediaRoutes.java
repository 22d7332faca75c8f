// Part of the stand-in for the app's REST backend: images, video files and the Vimeo player-config replacement.
package stand_in;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Media the responses point at ("{base}img/...", "{base}video/...") and the Vimeo config the app
 * reads from "{vimeoBase}{id}/config" when its Vimeo base is set to "{base}vimeo/video/".
 */
final class MediaRoutes {
    private MediaRoutes() {
    }

    static void register(Backend b) {
        b.route("GET", "vimeo/video/{id}/config", c -> {
            Data.VimeoVideo v = c.store.vimeoVideo(c.param("id"));
            if (v == null) return Reply.message(404, "Video not found.");
            List<JsonObject> progressive = new ArrayList<JsonObject>();
            for (Data.VimeoFile f : v.files)
                progressive.add(Render.obj("url", f.url, "quality", f.quality, "width", f.width, "height", f.height,
                        "mime", "video/mp4"));
            return Reply.json(200, Render.obj(
                    "video", Render.obj("id", v.id, "title", v.title, "thumbs", Render.obj("base", v.thumbnail)),
                    "request", Render.obj("files", Render.obj("progressive", Render.arr(progressive)))));
        });

        // Uploaded images first, else a small solid placeholder whose colour follows the name.
        b.route("GET", "img/{name}", c -> {
            String name = c.param("name");
            boolean jpeg = name.toLowerCase().matches(".*\\.jpe?g");
            byte[] stored = c.store.media.get(name);
            if (stored != null) return Reply.bytes(200, jpeg ? "image/jpeg" : "image/png", stored);
            return Reply.bytes(200, jpeg ? "image/jpeg" : "image/png", placeholder(name, jpeg ? "jpg" : "png"));
        });

        // Any video file name answers a tiny MP4 header (an "ftyp" box) followed by the name.
        b.route("GET", "video/{name}", c -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            out.write(c.param("name").getBytes(StandardCharsets.UTF_8));
            return Reply.bytes(200, "video/mp4", out.toByteArray());
        });
    }

    static byte[] placeholder(String name, String format) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}

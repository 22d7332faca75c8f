// Part of the stand-in for the app's REST backend: video uploads through upload tokens (group U).
package stand_in;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An upload slot is handed out by the endpoint of what the video is for (a player skill, a path's
 * overview, a skill's instructional video, a challenge side) as UploadTokenModel. The app then PUTs
 * the file to v2/Content/{token}, whole or resumed with a Content-Range from the stored byte count
 * that GET v2/Content/{token} reports, and POSTs the completeEndpoint, which attaches the video
 * to its target through the hook registered for the slot's kind.
 */
final class UploadRoutes {
    private UploadRoutes() {
    }

    /** Attaches a completed upload's video to what the slot was made for. */
    interface Attach {
        void attach(Store s, Data.Upload upload, Data.Video video);
    }

    private static final Map<String, Attach> ATTACH = new HashMap<String, Attach>();
    private static final Pattern RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+)");

    static void onComplete(String kind, Attach attach) {
        ATTACH.put(kind, attach);
    }

    /** A new slot of the user for a target (an href) of the given kind. */
    static Data.Upload slot(Store s, Data.User u, String kind, String target) {
        Data.Upload up = new Data.Upload();
        up.token = Store.randomText();
        up.user = u.id;
        up.kind = kind;
        up.target = target;
        up.date = Store.now();
        s.uploads.put(up.token, up);
        return up;
    }

    /** Model.UploadTokenModel. */
    static JsonObject tokenModel(Data.Upload up) {
        return Render.obj("token", up.token, "uploadEndpoint", "v2/Content/" + up.token,
                "completeEndpoint", "v2/Content/" + up.token + "/Complete", "uploadType", "Video");
    }

    static void register(Backend b) {
        // Whole file, or the rest of it from the stored byte count with "Content-Range: bytes {from}-{last}/{size}".
        b.route("PUT", "v2/Content/{token}", c -> {
            Data.Upload up = upload(c);
            if (up.attached) return status(up);
            byte[] body = c.body();
            // The bytes sent; fewer arrive when the connection is cut, and those are kept.
            long sent = c.header("Content-Length") == null ? body.length : Long.parseLong(c.header("Content-Length"));
            String range = c.header("Content-Range");
            if (range == null) {
                if (sent == 0) return Reply.message(400, "The video is empty.");
                up.data = body;
                up.total = sent;
                return status(up);
            }
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches()) return Reply.message(400, "Content-Range must read \"bytes {first}-{last}/{size}\".");
            long first = Long.parseLong(m.group(1)), last = Long.parseLong(m.group(2)), size = Long.parseLong(m.group(3));
            if (last < first || last >= size || last - first + 1 != sent)
                return Reply.message(400, "Content-Range " + range + " does not match the " + sent + " bytes sent.");
            if (first > up.data.length)
                return Reply.message(400, "Only " + up.data.length + " bytes are stored; resume from there.");
            if (up.total >= 0 && size != up.total && up.data.length > 0)
                return Reply.message(400, "The upload was started with " + up.total + " bytes, not " + size + ".");
            byte[] data = new byte[(int) (first + body.length)];
            System.arraycopy(up.data, 0, data, 0, (int) first);
            System.arraycopy(body, 0, data, (int) first, body.length);
            up.data = data;
            up.total = size;
            return status(up);
        });

        b.route("GET", "v2/Content/{token}", c -> status(upload(c)));

        // Attaches the video once; posting again after that answers the same.
        b.route("POST", "v2/Content/{token}/Complete", c -> {
            Data.Upload up = upload(c);
            if (!completed(up))
                return Reply.message(400, "The upload is not complete: " + up.data.length + " of "
                        + Math.max(up.total, 0) + " bytes are stored.");
            if (!up.attached) {
                Attach attach = ATTACH.get(up.kind);
                if (attach == null) return Reply.message(400, "There is nothing to attach this video to.");
                attach.attach(c.store, up, video(up));
                up.attached = true;
            }
            return Reply.message(200, "The video was uploaded.");
        });

        // The stored bytes, under the names the attached video's renditions carry.
        b.route("GET", "video/uploads/{name}", c -> {
            String name = c.param("name");
            Data.Upload up = c.store.uploads.get(name.replaceAll("[-.].*$", ""));
            if (up == null || !completed(up)) return Reply.message(404, "Video not found.");
            return Reply.bytes(200, "video/mp4", up.data);
        });

        // Coach side: a path's overview video and a skill's instructional video.
        b.route("POST", "v2/Paths/{id}/OverviewVideo", c -> {
            Data.User me = coach(c);
            Data.Path p = PathRoutes.path(c.store, number(c.param("id")));
            if (p == null) return Reply.message(404, "Path not found.");
            return Reply.json(200, tokenModel(slot(c.store, me, "PathOverviewVideo", "v2/Paths/" + p.id)));
        });
        onComplete("PathOverviewVideo", (s, up, video) -> {
            Data.Path p = PathRoutes.path(s, number(up.target.substring(up.target.lastIndexOf('/') + 1)));
            if (p == null) throw Reply.fail(400, "The path of this upload no longer exists.");
            video.name = p.name + " overview";
            p.overviewVideo = video;
        });

        b.route("POST", "v2/Paths/{pathId}/Skills/{id}/InstructionalVideo", c -> {
            Data.User me = coach(c);
            Data.Skill k = c.store.skill(number(c.param("id")));
            if (k == null || PathRoutes.pathOf(c.store, k) == null
                    || !String.valueOf(PathRoutes.pathOf(c.store, k).id).equals(c.param("pathId")))
                return Reply.message(404, "Skill not found.");
            return Reply.json(200, tokenModel(slot(c.store, me, "SkillInstructionalVideo", PathRoutes.skillHref(c.store, k))));
        });
        onComplete("SkillInstructionalVideo", (s, up, video) -> {
            Data.Skill k = s.skill(number(up.target.substring(up.target.lastIndexOf('/') + 1)));
            if (k == null) throw Reply.fail(400, "The skill of this upload no longer exists.");
            video.name = k.name;
            k.video = video;
        });
    }

    private static Data.User coach(Call c) {
        Data.User me = c.me();
        if (!me.hasRole("Coach") && !me.hasRole("ClubAdmin")) throw Reply.fail(403, "Only coaches can upload this video.");
        return me;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The caller's slot named by {token}. */
    private static Data.Upload upload(Call c) {
        Data.User me = c.me();
        Data.Upload up = c.store.uploads.get(c.param("token"));
        if (up == null) throw Reply.fail(404, "Unknown upload token.");
        if (up.user != me.id) throw Reply.fail(403, "This upload belongs to another user.");
        return up;
    }

    private static boolean completed(Data.Upload up) {
        return up.total > 0 && up.data.length == up.total;
    }

    /** Model.UploadStatusModel: lastByte is the number of bytes stored, where a resumed upload starts. */
    private static Reply status(Data.Upload up) {
        String status = completed(up) ? "Completed" : up.data.length > 0 ? "InProgress" : "Pending";
        return Reply.json(200, Render.obj("uploadStatus", status, "lastByte", up.data.length));
    }

    /** The video an upload becomes: two renditions of the stored file and a thumbnail. */
    static Data.Video video(Data.Upload up) {
        Data.Video v = new Data.Video();
        v.name = up.kind;
        v.files.add("{base}video/uploads/" + up.token + "-360.mp4");
        v.files.add("{base}video/uploads/" + up.token + "-720.mp4");
        v.thumbnail = "{base}img/upload-" + up.token + ".jpg";
        return v;
    }
}

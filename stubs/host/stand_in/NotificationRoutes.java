// Part of the stand-in for the app's REST backend: notifications (unread list, read href, accept/decline actions), group S.
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Notifications. A fan request (type Fan, from the requester) and a
 * team invitation (type Team, naming the team) offer Accept and Decline while still open; the app
 * then PUTs the notification's href, which marks it read.
 */
final class NotificationRoutes {
    private NotificationRoutes() {
    }

    static void register(Backend b) {
        b.route("GET", "v2/Notifications/Unread", c -> {
            Data.User me = c.me();
            List<Data.Notification> mine = new ArrayList<Data.Notification>();
            for (Data.Notification n : c.store.notifications) if (n.user == me.id && !n.read) mine.add(n);
            mine.sort(Comparator.comparing((Data.Notification n) -> String.valueOf(n.date)).thenComparing(n -> n.id).reversed());
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Notification n : mine) items.add(notification(c.store, n));
            return Reply.json(200, ChallengeRoutes.paged(c, items));
        });

        b.route("PUT", "v2/Notifications/{id}", c -> {
            Data.Notification n = mine(c);
            n.read = true;
            return Reply.json(200, notification(c.store, n));
        });

        b.route("PUT", "v2/Notifications/{id}/Accept", c -> Reply.json(200, notification(c.store, answer(c, true))));
        b.route("PUT", "v2/Notifications/{id}/Decline", c -> Reply.json(200, notification(c.store, answer(c, false))));
    }

    /** Adds an unread notification for a user; from (who caused it) gives its image, team makes it an invitation. */
    static Data.Notification notify(Store s, int user, String type, String title, String message, Integer from, Integer team) {
        Data.Notification n = new Data.Notification();
        n.id = s.nextId(s.notifications);
        n.user = user;
        n.type = type;
        n.title = title;
        n.message = message;
        n.date = Store.now();
        n.from = from;
        n.challengeTeam = team;
        s.notifications.add(n);
        return n;
    }

    static Data.Notification mine(Call c) {
        Data.User me = c.me();
        Data.Notification n = null;
        for (Data.Notification x : c.store.notifications) if (String.valueOf(x.id).equals(c.param("id"))) n = x;
        if (n == null || n.user != me.id) throw Reply.fail(404, "Notification not found.");
        return n;
    }

    static Data.Notification answer(Call c, boolean accept) {
        Data.Notification n = mine(c);
        if (!open(c.store, n)) throw Reply.fail(400, "This request was already answered.");
        if (n.challengeTeam != null) ChallengeTeamRoutes.answer(c.store, n, accept);
        else FanRoutes.answer(c.store, n.from, n.user, accept);
        n.accepted = accept;
        n.actionDate = Store.now();
        return n;
    }

    /** Still waiting for an answer: an invitation into a team, or a fan request. */
    static boolean open(Store s, Data.Notification n) {
        if (n.accepted != null) return false;
        if (n.challengeTeam != null) {
            Data.ChallengeTeam t = s.challengeTeam(n.challengeTeam);
            return t != null && ChallengeTeamRoutes.invitation(t, n.user) != null;
        }
        if (!"Fan".equals(n.type) || n.from == null) return false;
        Data.Fan f = s.fan(n.from, n.user);
        return f != null && "Pending".equals(f.status);
    }

    /** Model.Notification. */
    static JsonObject notification(Store s, Data.Notification n) {
        String href = "v2/Notifications/" + n.id;
        List<JsonObject> actions = new ArrayList<JsonObject>();
        if (open(s, n)) {
            actions.add(Render.obj("name", "Accept", "href", href + "/Accept", "requestMethod", "PUT", "isDefault", false));
            actions.add(Render.obj("name", "Decline", "href", href + "/Decline", "requestMethod", "PUT", "isDefault", false));
        }
        Data.User from = n.from == null ? null : s.user(n.from);
        return Render.obj("href", href, "title", n.title, "message", n.message,
                "imageURL", from == null ? null : from.avatarUrl, "dateCreated", n.date, "dateActionTaken", n.actionDate,
                "hasBeenRead", String.valueOf(n.read), "wasAccepted", n.accepted == null ? null : String.valueOf(n.accepted),
                "notificationType", n.type == null ? "General" : n.type, "actions", Render.arr(actions));
    }
}

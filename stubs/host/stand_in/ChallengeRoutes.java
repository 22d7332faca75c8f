// Part of the stand-in for the app's REST backend: freestyle challenges (create, open, joined, join, respond, done, by id and href), group H.
package stand_in;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Freestyle challenges. Life cycle: created with the home team
 * (ReadyForChallenger; open once the home video is attached) → joined by an away team of the same
 * size (InProgress, away team's turn until the deadline) → the away side is done (OpenForVoting until
 * the voting deadline) → Ended with the outcome of the votes. Deadlines are applied lazily whenever
 * challenges are read.
 */
final class ChallengeRoutes {
    private ChallengeRoutes() {
    }

    static final int PAGE_SIZE = 10;
    static final int TURN_DAYS = 3, VOTING_DAYS = 3;
    static final int WIN_POINTS = 3, DRAW_POINTS = 1;

    static void register(Backend b) {
        UploadRoutes.onComplete("ChallengeHome", (s, up, video) -> {
            Data.Challenge ch = uploaded(s, up);
            video.name = ch.name;
            ch.homeVideo = video;
        });
        UploadRoutes.onComplete("ChallengeAway", (s, up, video) -> {
            Data.Challenge ch = uploaded(s, up);
            video.name = ch.name;
            ch.awayVideo = video;
        });

        b.route("GET", "v2/Users/Me/Player/Challenges/Open", c -> {
            Data.User me = c.me();
            advanceAll(c.store);
            Integer equal = intQuery(c, "Filter.TeamSize.Equal"), greater = intQuery(c, "Filter.TeamSize.GreaterThan");
            boolean international = "true".equalsIgnoreCase(c.query("Filter.International"));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Challenge ch : newestFirst(c.store)) {
                if (!isOpen(ch) || ch.homePlayers.contains(me.id)) continue;
                int size = ch.homePlayers.size();
                if (equal != null && size != equal || greater != null && size <= greater) continue;
                if (international && countries(c.store, ch.homePlayers).equals(Collections.singletonList(String.valueOf(me.country))))
                    continue;
                items.add(challenge(c.store, ch, me, me));
            }
            return Reply.json(200, paged(c, items));
        });

        b.route("GET", "v2/Users/Me/Player/Challenges/Joined", c -> {
            Data.User me = c.me();
            advanceAll(c.store);
            List<JsonObject> items = challengesOf(c.store, me, me);
            return Reply.json(200, withCounts(paged(c, items), items));
        });

        b.route("POST", "v2/Users/Me/Player/Challenges", c -> {
            Data.User me = c.me();
            String name = trim(c.form("Name")), description = trim(c.form("Description"));
            if (name.length() < 3) return Reply.message(400, "The challenge name needs at least 3 characters.");
            if (description.length() < 3) return Reply.message(400, "The description needs at least 3 characters.");
            Data.ChallengeTeam team = ChallengeTeamRoutes.teamByHref(c.store, c.form("HomeTeamHref"));
            if (team == null || !team.members.contains(me.id)) return Reply.message(400, "Pick one of your teams.");
            if (!team.invitations.isEmpty()) return Reply.message(400, "Not every member of " + team.name + " has accepted yet.");
            Data.Challenge ch = new Data.Challenge();
            ch.id = c.store.nextId(c.store.challenges);
            ch.name = name;
            ch.description = description;
            ch.homeTeam = team.id;
            ch.homePlayers.addAll(team.members);
            ch.status = "ReadyForChallenger";
            ch.created = Store.now();
            c.store.challenges.add(ch);
            return Reply.json(200, Render.obj("challenge", challenge(c.store, ch, me, me),
                    "homeTeamUploadToken", uploadToken(c.store, me, ch, true)));
        });

        b.route("GET", "v2/Users/Me/Player/Challenges/{id}", c -> {
            Data.User me = c.me();
            return Reply.json(200, challenge(c.store, found(c), me, me));
        });

        b.route("GET", "v2/Challenges/{id}", c -> {
            Data.User me = c.me();
            return Reply.json(200, challenge(c.store, found(c), me, me));
        });

        b.route("POST", "v2/Users/Me/Player/Challenges/{id}/Join", c -> {
            Data.User me = c.me();
            Data.Challenge ch = found(c);
            if (!isOpen(ch)) return Reply.message(400, "This challenge is not open any more.");
            if (ch.homePlayers.contains(me.id)) return Reply.message(400, "You can not join your own challenge.");
            Data.ChallengeTeam team = ChallengeTeamRoutes.teamByHref(c.store, c.form("AwayTeamHref"));
            if (team == null || !team.members.contains(me.id)) return Reply.message(400, "Pick one of your teams.");
            if (!team.invitations.isEmpty()) return Reply.message(400, "Not every member of " + team.name + " has accepted yet.");
            if (team.members.size() != ch.homePlayers.size())
                return Reply.message(400, "This challenge needs a team of " + ch.homePlayers.size() + ".");
            for (Integer id : team.members)
                if (ch.homePlayers.contains(id)) return Reply.message(400, "A member of your team is on the other side.");
            ch.awayTeam = team.id;
            ch.awayPlayers.clear();
            ch.awayPlayers.addAll(team.members);
            ch.status = "InProgress";
            ch.started = Store.now();
            ch.deadline = LocalDateTime.now().plusDays(TURN_DAYS).withNano(0).toString();
            for (Integer id : ch.homePlayers)
                NotificationRoutes.notify(c.store, id, "Challenge", "Challenge accepted",
                        team.name + " joined your challenge " + ch.name + ".", me.id, null);
            return Reply.json(200, challenge(c.store, ch, me, me));
        });

        // The caller's side gets a new upload slot (the away team while it is their turn, or a home
        // team whose first upload never completed).
        b.route("POST", "v2/Users/Me/Player/Challenges/{id}/Respond", c -> {
            Data.User me = c.me();
            Data.Challenge ch = found(c);
            if ("InProgress".equals(ch.status) && ch.awayPlayers.contains(me.id))
                return Reply.json(200, uploadToken(c.store, me, ch, false));
            if ("ReadyForChallenger".equals(ch.status) && ch.homeVideo == null && ch.homePlayers.contains(me.id))
                return Reply.json(200, uploadToken(c.store, me, ch, true));
            return Reply.message(400, "It is not your turn in this challenge.");
        });

        b.route("POST", "v2/Users/Me/Player/Challenges/{id}/Done", c -> {
            Data.User me = c.me();
            Data.Challenge ch = found(c);
            if (!"InProgress".equals(ch.status) || !ch.awayPlayers.contains(me.id))
                return Reply.message(400, "It is not your turn in this challenge.");
            if (ch.awayVideo == null) return Reply.message(400, "Upload your video first.");
            ch.status = "OpenForVoting";
            ch.votingDeadline = LocalDateTime.now().plusDays(VOTING_DAYS).withNano(0).toString();
            for (Integer id : players(ch))
                if (id != me.id) NotificationRoutes.notify(c.store, id, "Challenge", "Voting is open",
                        ch.name + " is open for voting.", me.id, null);
            return Reply.json(200, challenge(c.store, ch, me, me));
        });

        // The challenges of one player by username (other players' profiles) or, with
        // filter.myplayers, of the caller's kids (parents); filter.status narrows them.
        b.route("GET", "v2/Challenges", c -> {
            Data.User me = c.me();
            advanceAll(c.store);
            Data.User player = c.store.userByLogin(emptyToNull(c.query("filter.username")));
            boolean myPlayers = "true".equalsIgnoreCase(c.query("filter.myplayers"));
            String status = emptyToNull(c.query("filter.status"));
            List<Data.User> whose = new ArrayList<Data.User>();
            if (myPlayers) {
                for (Data.User kid : c.store.kids(me)) if (player == null || kid.id == player.id) whose.add(kid);
            } else if (player != null) {
                whose.add(player);
            } else if (c.query("filter.username") == null) {
                whose.add(me);
            }
            List<JsonObject> items = new ArrayList<JsonObject>();
            List<Integer> seen = new ArrayList<Integer>();
            for (Data.Challenge ch : newestFirst(c.store))
                for (Data.User u : whose) {
                    if (seen.contains(ch.id) || !players(ch).contains(u.id)) continue;
                    if (status != null && !status.equalsIgnoreCase(ch.status)) continue;
                    if ("ReadyForChallenger".equals(ch.status) && ch.homeVideo == null && u.id != me.id) continue;
                    seen.add(ch.id);
                    items.add(challenge(c.store, ch, u, me));
                }
            JsonObject list = paged(c, items);
            return Reply.json(200, myPlayers ? withCounts(list, items) : list);
        });
    }

    /** The challenge named by the path parameter "id"; 400 with a message when there is none. */
    static Data.Challenge found(Call c) {
        Data.Challenge ch = null;
        try {
            ch = c.store.challenge(Integer.parseInt(c.param("id")));
        } catch (NumberFormatException ignored) {
        }
        if (ch == null) throw Reply.fail(400, "Challenge not found.");
        advance(c.store, ch);
        return ch;
    }

    /** Open for a challenger: waiting, and the home video is there. */
    static boolean isOpen(Data.Challenge ch) {
        return "ReadyForChallenger".equals(ch.status) && ch.homeVideo != null;
    }

    static List<Integer> players(Data.Challenge ch) {
        List<Integer> all = new ArrayList<Integer>(ch.homePlayers);
        all.addAll(ch.awayPlayers);
        return all;
    }

    static List<String> countries(Store s, List<Integer> users) {
        List<String> codes = new ArrayList<String>();
        for (Integer id : users) {
            Data.User u = s.user(id);
            if (u != null && !codes.contains(String.valueOf(u.country))) codes.add(String.valueOf(u.country));
        }
        return codes;
    }

    /** Players from more than one country took part. */
    static boolean international(Store s, Data.Challenge ch) {
        return countries(s, players(ch)).size() > 1;
    }

    static List<Data.Challenge> newestFirst(Store s) {
        List<Data.Challenge> all = new ArrayList<Data.Challenge>(s.challenges);
        all.sort(Comparator.comparing((Data.Challenge ch) -> String.valueOf(ch.created)).thenComparing(ch -> ch.id).reversed());
        return all;
    }

    /** The challenges a player created or joined, seen from that player. */
    static List<JsonObject> challengesOf(Store s, Data.User player, Data.User caller) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.Challenge ch : newestFirst(s))
            if (players(ch).contains(player.id)) items.add(challenge(s, ch, player, caller));
        return items;
    }

    static void advanceAll(Store s) {
        for (Data.Challenge ch : s.challenges) advance(s, ch);
    }

    /**
     * Applies passed deadlines: an away side that did not respond in time loses; a vote that ran
     * out ends the challenge with the side that has more votes winning.
     */
    static void advance(Store s, Data.Challenge ch) {
        LocalDateTime now = LocalDateTime.now();
        if ("InProgress".equals(ch.status) && ch.deadline != null && now.isAfter(LocalDateTime.parse(ch.deadline))) {
            end(s, ch, "HomeTeamWon", ch.deadline);
        } else if ("OpenForVoting".equals(ch.status) && ch.votingDeadline != null
                && now.isAfter(LocalDateTime.parse(ch.votingDeadline))) {
            int home = votes(ch, "Home"), away = votes(ch, "Away");
            end(s, ch, home > away ? "HomeTeamWon" : away > home ? "AwayTeamWon" : "Draw", ch.votingDeadline);
        }
    }

    static void end(Store s, Data.Challenge ch, String outcome, String when) {
        ch.status = "Ended";
        ch.outcome = outcome;
        ch.ended = when;
        ch.homePoints = outcome.equals("HomeTeamWon") ? WIN_POINTS : outcome.equals("Draw") ? DRAW_POINTS : 0;
        ch.awayPoints = outcome.equals("AwayTeamWon") ? WIN_POINTS : outcome.equals("Draw") ? DRAW_POINTS : 0;
        for (Integer id : players(ch)) {
            boolean won = ch.homePlayers.contains(id) ? outcome.equals("HomeTeamWon") : outcome.equals("AwayTeamWon");
            NotificationRoutes.notify(s, id, "Challenge", "Challenge ended", ch.name + (outcome.equals("Draw")
                    ? " ended in a draw." : won ? ": your team won!" : ": the other team won."), null, null);
            boolean has = false;
            for (Data.Highlight h : s.highlights) has |= h.user == id && Integer.valueOf(ch.id).equals(h.challenge);
            if (!has) {
                Data.Highlight h = new Data.Highlight();
                h.id = s.nextId(s.highlights);
                h.user = id;
                h.challenge = ch.id;
                h.date = when;
                s.highlights.add(h);
            }
        }
    }

    static int votes(Data.Challenge ch, String side) {
        int n = 0;
        for (Data.ChallengeVote v : ch.votes) if (side.equals(v.side)) n++;
        return n;
    }

    /**
     * Model.ChallengeClass. playerOnTeam (and so the turn the screens show) is seen from the given
     * player; myVote from the caller.
     */
    static JsonObject challenge(Store s, Data.Challenge ch, Data.User player, Data.User caller) {
        advance(s, ch);
        String onTeam = player == null ? null
                : ch.homePlayers.contains(player.id) ? "Home" : ch.awayPlayers.contains(player.id) ? "Away" : null;
        String grouping = "InProgress".equals(ch.status) ? "Active" : "Ended".equals(ch.status) ? "Scored" : "Pending";
        String turn = "InProgress".equals(ch.status) ? "AwayTeam"
                : "ReadyForChallenger".equals(ch.status) && ch.homeVideo == null ? "HomeTeam" : null;
        String deadline = "InProgress".equals(ch.status) ? ch.deadline : "OpenForVoting".equals(ch.status) ? ch.votingDeadline : null;
        return Render.obj("href", "v2/Challenges/" + ch.id, "playerChallengeHref", "v2/Users/Me/Player/Challenges/" + ch.id,
                "name", ch.name, "description", ch.description, "status", ch.status, "grouping", grouping,
                "turn", turn, "outcome", ch.outcome, "playerOnTeam", onTeam,
                "deadline", deadline == null ? null : deadline + ".00",
                "started", ch.started, "ended", ch.ended, "scored", ch.ended, "totalVotes", ch.votes.size(),
                "homeTeam", side(s, ch, true, caller), "awayTeam", side(s, ch, false, caller));
    }

    /** One side (PlayerHighlightsChallengeData.HomeTeamClass/AwayTeamClass); null while nobody joined. */
    static JsonObject side(Store s, Data.Challenge ch, boolean home, Data.User caller) {
        Integer teamId = home ? Integer.valueOf(ch.homeTeam) : ch.awayTeam;
        Data.ChallengeTeam t = teamId == null ? null : s.challengeTeam(teamId);
        if (t == null) return null;
        String side = home ? "Home" : "Away";
        List<Integer> players = home ? ch.homePlayers : ch.awayPlayers;
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (Integer id : players) {
            Data.User u = s.user(id);
            if (u != null) members.add(Render.obj("href", Render.userHref(u), "username", u.username));
        }
        boolean myVote = false;
        for (Data.ChallengeVote v : ch.votes) myVote |= caller != null && v.user == caller.id && side.equals(v.side);
        return Render.obj("href", ChallengeTeamRoutes.href(t), "teamName", t.name, "teamImageUrl", t.imageUrl,
                "teamSize", players.size(), "points", home ? ch.homePoints : ch.awayPoints,
                "video", Render.video(home ? ch.homeVideo : ch.awayVideo),
                "voteHref", "v2/Challenges/" + ch.id + "/Votes/" + side, "myVote", myVote,
                "votes", Render.obj("count", votes(ch, side)),
                "members", Render.obj("count", String.valueOf(members.size()), "items", Render.arr(members)));
    }

    /** ChallengeStats of a player over the challenges started since the given day (all, or only the international ones). */
    static JsonObject stats(Store s, Data.User u, LocalDate since, boolean internationalOnly) {
        int points = 0, draw = 0, loss = 0, win = 0, inProgress = 0, count = 0;
        for (Data.Challenge ch : s.challenges) {
            advance(s, ch);
            boolean home = ch.homePlayers.contains(u.id);
            if (!home && !ch.awayPlayers.contains(u.id)) continue;
            String date = ch.started != null ? ch.started : ch.created;
            if (date != null && LocalDate.parse(date.substring(0, 10)).isBefore(since)) continue;
            if (internationalOnly && !international(s, ch)) continue;
            count++;
            if ("InProgress".equals(ch.status)) inProgress++;
            if (!"Ended".equals(ch.status)) continue;
            points += home ? ch.homePoints : ch.awayPoints;
            if ("Draw".equals(ch.outcome)) draw++;
            else if (ch.outcome.equals(home ? "HomeTeamWon" : "AwayTeamWon")) win++;
            else loss++;
        }
        return Render.obj("points", points, "draw", draw, "loss", loss, "win", win, "inProgress", inProgress, "count", count);
    }

    /** Adds ChallengeModel.counts of the whole list to one page of it: per status and per section ("group.*"). */
    static JsonObject withCounts(JsonObject list, List<JsonObject> all) {
        int ready = 0, referee = 0, inProgress = 0, ended = 0, unknown = 0, denied = 0, active = 0, pending = 0, scored = 0;
        for (JsonObject ch : all) {
            String status = ch.get("status").getAsString(), grouping = ch.get("grouping").getAsString();
            if (status.equals("ReadyToBeJudged")) ready++;
            if (status.equals("PendingRefereeApproval")) referee++;
            if (status.equals("InProgress")) inProgress++;
            if (status.equals("Ended")) ended++;
            if (status.equals("Unknown")) unknown++;
            if (status.equals("RefereeDenied")) denied++;
            if (grouping.equals("Active")) active++;
            else if (grouping.equals("Scored")) scored++;
            else pending++;
        }
        list.add("counts", Render.obj("readyToBeJudged", ready, "pendingRefereeApproval", referee, "inProgress", inProgress,
                "ended", ended, "unknown", unknown, "refereeDenied", denied,
                "group.Active", active, "group.Pending", String.valueOf(pending), "group.Scored", String.valueOf(scored)));
        return list;
    }

    /** An upload slot (UploadTokenModel) whose completion attaches the video to one side of the challenge. */
    static JsonObject uploadToken(Store s, Data.User u, Data.Challenge ch, boolean home) {
        return UploadRoutes.tokenModel(UploadRoutes.slot(s, u, home ? "ChallengeHome" : "ChallengeAway", "v2/Challenges/" + ch.id));
    }

    /** The challenge an upload slot targets. */
    static Data.Challenge uploaded(Store s, Data.Upload up) {
        Data.Challenge ch = s.challenge(Integer.parseInt(up.target.substring(up.target.lastIndexOf('/') + 1)));
        if (ch == null) throw Reply.fail(400, "The challenge of this upload no longer exists.");
        return ch;
    }

    /**
     * One page of a list as every paged client model reads it: {count, items, page:{nextHref, count}}.
     * nextHref repeats the request's path and query with the next "page" number.
     */
    static JsonObject paged(Call c, List<JsonObject> all) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(c.query("page")));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        String next = null;
        if (to < all.size()) {
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, String> e : c.queryMap().entrySet())
                if (!e.getKey().equalsIgnoreCase("page")) q.append(e.getKey()).append('=').append(e.getValue()).append('&');
            next = c.path + "?" + q + "page=" + (page + 1);
        }
        return Render.obj("count", all.size(), "items", Render.arr(all.subList(from, to)),
                "page", Render.obj("nextHref", next, "count", to - from));
    }

    static Integer intQuery(Call c, String key) {
        try {
            return Integer.valueOf(c.query(key).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String emptyToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }
}

// Part of the stand-in for the app's REST backend: votes on challenges open for voting and on nominated skills, group O.
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Votes. Every user has one vote per challenge open for voting (not on
 * his own) and one vote among the nominated skills; voting again moves the vote.
 */
final class VoteRoutes {
    private VoteRoutes() {
    }

    static void register(Backend b) {
        // OrderBy: Name, -Name, -VotingDeadline / -Ended (voting closes a fixed time after the
        // challenge was played, so both follow the voting deadline); Filter.International=True.
        b.route("GET", "v2/Challenges/Vote", c -> {
            Data.User me = c.me();
            ChallengeRoutes.advanceAll(c.store);
            boolean international = "true".equalsIgnoreCase(c.query("Filter.International"));
            List<Data.Challenge> open = new ArrayList<Data.Challenge>();
            for (Data.Challenge ch : ChallengeRoutes.newestFirst(c.store))
                if ("OpenForVoting".equals(ch.status) && !ChallengeRoutes.players(ch).contains(me.id)
                        && (!international || ChallengeRoutes.international(c.store, ch))) open.add(ch);
            String order = String.valueOf(c.query("OrderBy"));
            Comparator<Data.Challenge> cmp = null;
            if (order.replace("-", "").equalsIgnoreCase("Name")) cmp = Comparator.comparing(ch -> ch.name.toLowerCase());
            else if (order.replace("-", "").matches("(?i)VotingDeadline|Ended")) cmp = Comparator.comparing(ch -> ch.votingDeadline);
            if (cmp != null) open.sort(order.startsWith("-") ? cmp.reversed() : cmp);
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Challenge ch : open) items.add(forVoter(c.store, ch, me));
            return Reply.json(200, ChallengeRoutes.paged(c, items));
        });

        // Answers the challenge as it is now, which replaces the row in the app.
        b.route("PUT", "v2/Challenges/{id}/Votes/{side}", c -> {
            Data.User me = c.me();
            Data.Challenge ch = ChallengeRoutes.found(c);
            String side = c.param("side").equalsIgnoreCase("Home") ? "Home" : c.param("side").equalsIgnoreCase("Away") ? "Away" : null;
            if (side == null) return Reply.message(404, "Vote for Home or Away.");
            if (!"OpenForVoting".equals(ch.status)) return Reply.message(400, "Voting on this challenge is closed.");
            if (ChallengeRoutes.players(ch).contains(me.id)) return Reply.message(400, "You can not vote on your own challenge.");
            ch.votes.removeIf(v -> v.user == me.id);
            Data.ChallengeVote v = new Data.ChallengeVote();
            v.user = me.id;
            v.side = side;
            ch.votes.add(v);
            return Reply.json(200, forVoter(c.store, ch, me));
        });

        b.route("GET", "v2/Paths/Skills/Nominated", c -> {
            Data.User me = c.me();
            int total = 0;
            boolean voted = false;
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.Nomination n : c.store.nominations) {
                Data.PlayerSkill ps = null;
                for (Data.PlayerSkill x : c.store.playerSkills) if (x.id == n.playerSkill) ps = x;
                if (ps == null) continue;
                total += n.votes.size();
                voted |= n.votes.contains(me.id);
                items.add(Render.obj("voteHref", "v2/Paths/Skills/Nominated/" + n.id + "/Vote", "myVote", n.votes.contains(me.id),
                        "votes", Render.obj("count", n.votes.size()), "playerSkill", PathRoutes.playerSkill(c.store, ps)));
            }
            return Reply.json(200, Render.obj("totalVotes", total, "canVote", !voted, "count", items.size(), "items", Render.arr(items)));
        });

        b.route("PUT", "v2/Paths/Skills/Nominated/{id}/Vote", c -> {
            Data.User me = c.me();
            Data.Nomination chosen = null;
            for (Data.Nomination n : c.store.nominations) if (String.valueOf(n.id).equals(c.param("id"))) chosen = n;
            if (chosen == null) return Reply.message(404, "This skill is not nominated.");
            for (Data.Nomination n : c.store.nominations) n.votes.remove(Integer.valueOf(me.id));
            chosen.votes.add(me.id);
            return Reply.message(200, "Your vote was counted.");
        });
    }

    /** The challenge with its tally (totalVotes) once the user has voted on it, 0 before: the app offers the vote while it is 0. */
    static JsonObject forVoter(Store s, Data.Challenge ch, Data.User me) {
        JsonObject o = ChallengeRoutes.challenge(s, ch, me, me);
        boolean voted = false;
        for (Data.ChallengeVote v : ch.votes) voted |= v.user == me.id;
        if (!voted) o.addProperty("totalVotes", 0);
        return o;
    }
}

// Part of the stand-in for the app's REST backend: quizzes, the player skills whose skill type is Quiz (group P).
package stand_in;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app posts the chosen choice of each question ({playerSkill}/Questions/{q}/Choices/{c}),
 * then {playerSkill}/Complete, which grades the attempt: Pass makes the skill Accomplished, Fail
 * leaves it MakingProgress ("try again"). atempts counts the completed attempts.
 */
final class QuizRoutes {
    private QuizRoutes() {
    }

    /** Share of right answers needed to pass, in percent. */
    static final int PASS_MARK = 80;

    static void register(Backend b) {
        b.route("POST", "v2/Users/{id}/Player/Skills/{skillId}/Questions/{question}/Choices/{choice}", c -> {
            Data.PlayerSkill ps = PathRoutes.playerSkill(c, true);
            Data.Skill k = quiz(c, ps);
            for (Data.Question q : k.questions) {
                if (!String.valueOf(q.id).equals(c.param("question"))) continue;
                for (Data.Choice ch : q.choices) {
                    if (!String.valueOf(ch.id).equals(c.param("choice"))) continue;
                    Data.Answer answer = answer(ps, q.id);
                    if (answer == null) {
                        answer = new Data.Answer();
                        answer.question = q.id;
                        ps.answers.add(answer);
                    }
                    answer.choice = ch.id;
                    return Reply.json(200, choice(ps, q, ch, q.choices.indexOf(ch)));
                }
            }
            return Reply.message(404, "No such question or choice in this quiz.");
        });

        b.route("POST", "v2/Users/{id}/Player/Skills/{skillId}/Complete", c -> {
            Data.PlayerSkill ps = PathRoutes.playerSkill(c, true);
            Data.Skill k = quiz(c, ps);
            int right = 0;
            for (Data.Question q : k.questions) {
                Data.Answer answer = answer(ps, q.id);
                if (answer != null && answer.choice == q.answer) right++;
            }
            int total = k.questions.size();
            boolean pass = "Accomplished".equals(ps.status) || (total > 0 && right * 100 >= total * PASS_MARK);
            ps.attempts++;
            ps.answers.clear();
            if (!"Accomplished".equals(ps.status)) {
                ps.status = pass ? "Accomplished" : "MakingProgress";
                ps.date = Store.now();
                ps.reviewMessage = right + " of " + total + " answers were right"
                        + (pass ? "." : "; watch the video and try again.");
            }
            return Reply.json(200, Render.obj("result", pass ? "Pass" : "Fail", "atempts", ps.attempts,
                    "correct", right, "total", total));
        });
    }

    private static Data.Skill quiz(Call c, Data.PlayerSkill ps) {
        Data.Skill k = c.store.skill(ps.skill);
        if (!"Quiz".equalsIgnoreCase(k.type)) throw Reply.fail(400, "This skill has no quiz.");
        return k;
    }

    private static Data.Answer answer(Data.PlayerSkill ps, int question) {
        for (Data.Answer a : ps.answers) if (a.question == question) return a;
        return null;
    }

    /** ChoiceData; the href holds "Questions", which the app cuts at to build ".../Complete". */
    private static JsonObject choice(Data.PlayerSkill ps, Data.Question q, Data.Choice ch, int index) {
        Data.Answer answer = answer(ps, q.id);
        return Render.obj("href", PathRoutes.playerSkillHref(ps) + "/Questions/" + q.id + "/Choices/" + ch.id,
                "value", ch.value, "label", String.valueOf(index), "selected", answer != null && answer.choice == ch.id);
    }

    /** QuestionModel {items:[QuestionData {stem, questionType, choices}]}. */
    static JsonObject questions(Data.PlayerSkill ps, Data.Skill k) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Data.Question q : k.questions) {
            List<JsonObject> choices = new ArrayList<JsonObject>();
            for (int i = 0; i < q.choices.size(); i++) choices.add(choice(ps, q, q.choices.get(i), i));
            items.add(Render.obj("stem", q.stem, "questionType", q.type, "choices", Render.arr(choices)));
        }
        return Render.obj("items", Render.arr(items));
    }
}

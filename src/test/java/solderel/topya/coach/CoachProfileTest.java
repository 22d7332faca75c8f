package solderel.topya.coach;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;

import solderel.topya.R;
import solderel.topya.coach.leaderboard.CoachInfoActivity;
import solderel.topya.coach.leaderboard.CoachInfoFragmentOne;
import solderel.topya.coach.leaderboard.CoachLeaderBoardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CoachProfileTest extends CoachTest {

    @Test
    public void leaderboardFiltersByTeamAndOpensAPlayer() {
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        click(home.findViewById(R.id.row4_coach));
        CoachLeaderBoardActivity board = waitFor(CoachLeaderBoardActivity.class);
        RecyclerView list = (RecyclerView) board.findViewById(R.id.my_recycler_view);
        row(list, "Pat Kicker");
        pick((AutoCompleteTextView) board.findViewById(R.id.filterTxt), "Riverside U12");
        waitUntil("the team's players only", () -> list.getAdapter().getItemCount() == 2);
        click(row(list, "Kim Parker"));
        CoachInfoActivity player = waitFor(CoachInfoActivity.class);
        assertEquals("kid1", text(player.findViewById(R.id.mainTitle)));
        View header = row((RecyclerView) page(player, CoachInfoFragmentOne.class).findViewById(R.id.my_recycler_view), "Kim Parker");
        // Not opened from a team: nothing to remove the player from.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.settings_btn).getVisibility());
    }
}

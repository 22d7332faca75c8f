package solderel.topya.freestyle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.annotation.Config;

import solderel.topya.AppTest;
import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.player.freestyle.FreeStyleActivity;
import solderel.topya.player.freestyle.FreeStyleCreateChallengeActivity;
import solderel.topya.player.freestyle.FreeStyleCreateTeamChallengeActivity;
import solderel.topya.player.freestyle.FreeStyleFragmentTwo;
import solderel.topya.player.freestyle.FreeStyleJoinChallengeActivity;
import stand_in.Data;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ways through the freestyle screens that the freestyle tests share. The device is a tall one, so
 * that the lists show all their rows without scrolling.
 */
@Config(qualifiers = "h1600dp")
abstract class FreeStyleScreens extends AppTest {

    /** Signs in as the player and opens Freestyle from the home. */
    FreeStyleActivity openFreestyle(String username, String password) {
        MainActivity home = startAs(username, password, MainActivity.class);
        click(withText(home, "Freestyle"));
        return waitFor(FreeStyleActivity.class);
    }

    /** Opens a tab of the freestyle screen and returns its list once the page is there. */
    <V extends View> V openTab(FreeStyleActivity freestyle, String title, final Supplier<Fragment> page, int listId) {
        click(withText(freestyle, title));
        waitUntil(title + " page", () -> page.get() != null && page.get().getActivity() == freestyle
                && page.get().getView() != null && page.get().getView().isShown());
        return (V) page.get().getView().findViewById(listId);
    }

    /** The first shown view with exactly this text on the screen. */
    static View withText(Activity screen, String text) {
        return withText(screen.getWindow().getDecorView(), text);
    }

    /** The first shown view with exactly this text under root. */
    static View withText(View root, String text) {
        List<View> found = new ArrayList<View>();
        find(root, text, found);
        if (found.isEmpty()) throw new AssertionError("no view shows " + text);
        return found.get(0);
    }

    private static void find(View v, String text, List<View> found) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** Waits for the list to show the given number of rows. */
    /** From the CREATE tab: a team challenge with the given team, name and description, and a picked video. */
    void createTeamChallenge(FreeStyleActivity freestyle, String team, String name, String description) throws IOException {
        click(openTab(freestyle, "CREATE", FreeStyleFragmentTwo::getInstance, R.id.button_create_team));
        click(waitFor(FreeStyleCreateTeamChallengeActivity.class).findViewById(R.id.select_team_btn));
        RecyclerView teams = rows((RecyclerView) waitFor(FreeStyleJoinChallengeActivity.class).findViewById(R.id.my_recycler_view), 1);
        click(row(teams, team).findViewById(R.id.select_team_btn));
        FreeStyleCreateChallengeActivity create = waitFor(FreeStyleCreateChallengeActivity.class);
        type(create, R.id.challengeName, name);
        type(create, R.id.challengeDescription, description);
        click(create.findViewById(R.id.upload_video_button));
        pickVideo(create);
    }

    RecyclerView rows(final RecyclerView list, final int count) {
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /** The row (the list item view) that shows the text. */
    static View row(View list, String text) {
        View v = withText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Answers the chooser the screen opened last with a small file, as the gallery or camera would. */
    void pick(Activity screen, String fileName, byte[] content) throws IOException {
        waitUntil("chooser opened", () -> !host.external.isEmpty());
        Intent chooser = host.external.remove(host.external.size() - 1);
        File file = new File(screen.getCacheDir(), fileName);
        Files.write(file.toPath(), content);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    void pickVideo(Activity screen) throws IOException {
        pick(screen, "clip.mp4", "a short clip of keepy-uppies".getBytes());
    }

    Data.Challenge challenge(String name) {
        synchronized (host.backend.store()) {
            for (Data.Challenge ch : host.backend.store().challenges) if (ch.name.equals(name)) return ch;
        }
        return null;
    }

    Data.ChallengeTeam team(String name) {
        synchronized (host.backend.store()) {
            for (Data.ChallengeTeam t : host.backend.store().challengeTeams) if (t.name.equals(name)) return t;
        }
        return null;
    }

    /** Gives the player an active sponsor (the parent of the seed). */
    void sponsor(int userId) {
        synchronized (host.backend.store()) {
            Data.SponsorLink link = new Data.SponsorLink();
            link.user = 3;
            link.status = "Active";
            host.backend.store().user(userId).sponsors.add(link);
        }
    }
}

/*
 * A menu screen for starting a team challenge. The toolbar shows the title and the user's unread
 * notification count, which opens the notifications screen when tapped. Selecting a team opens
 * FreeStyleJoinChallengeActivity tagged with WHERE_FROM "createTeamChallenge" and closes this
 * screen. Creating a team opens FreeStyleCreateTeamActivity and keeps this screen on the stack.
 * Cancel and the back arrow both close it. The count is read from the stored user in onCreate and
 * again in onResume, so returning from another screen refreshes it.
 */
package solderel.topya.player.freestyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;

public class FreeStyleCreateTeamChallengeActivity extends FragmentActivity {
    private TextView numberOfNotifications;
    private User userMain;

    @Override
    protected void onResume() {
        super.onResume();



        // onResume runs after onCreate, so the badge view is already found. The count is read
        // again so that notifications read on another screen are reflected here.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            // A missing stored user or unread-notification object throws NullPointerException, and
            // the badge falls back to "0".
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        }catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freestyle_create_team_challenge);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_create_team_challenge).toUpperCase());
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        }catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(FreeStyleCreateTeamChallengeActivity.this, NotificationsActivity.class);
                startActivity(myIntent);
            }
        });
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final Button selectTeamBtn = (Button)findViewById(R.id.select_team_btn);
        selectTeamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FreeStyleCreateTeamChallengeActivity.this,FreeStyleJoinChallengeActivity.class);
                i.putExtra("WHERE_FROM","createTeamChallenge");
                startActivity(i);
                // Closing this screen after starting the join screen means pressing back there
                // skips past this menu.
                finish();
            }
        });
        final Button createTeamBtn = (Button)findViewById(R.id.create_team_btn);
        createTeamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FreeStyleCreateTeamChallengeActivity.this,FreeStyleCreateTeamActivity.class);
                // No finish here, so pressing back on the team-creation screen returns to this
                // menu.
                startActivity(i);
            }
        });
        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}

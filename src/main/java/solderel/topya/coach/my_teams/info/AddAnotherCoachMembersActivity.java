/*
 * Lets a coach pick other coaches and add them to a team in one request. onCreate works out the
 * organization href that scopes the candidate list, sets up the adapter and starts getCoaches,
 * whose result fills the adapter and preselects the team's current coaches in the adapter's
 * myMembersToInvite map, keyed by user id. The send button turns that map into a TeamMemberModel
 * list and passes it to addMember; with no team in the intent it first runs chooseTeam, which sets
 * myTeam and clicks the button again. Each network call is wrapped in api.checkInternet and
 * BackgroundWorker, with the request in backgroundTask and the screen updates in onComplete.
 */
package solderel.topya.coach.my_teams.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CoachesToInviteModel;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.Model.TeamMemberModel;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

/**
 * Screen for choosing coaches to add to the team passed in the "MyTeam" extra, or, from the club
 * admin's dashboard, to one of the club's teams chosen on sending. Coaches already on the team
 * start selected. The list that gets submitted always begins with the signed-in user.
 */
public class AddAnotherCoachMembersActivity extends FragmentActivity {

    Button buttonCreateTeam;
    /**
     * Team being edited. It stays null until chooseTeam sets it when the intent has no "MyTeam"
     * extra, and the send button branches on that null.
     */
    FreeStyleMyTeamItems myTeam;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private InviteCoachMembersAdapter mAdapter;
    private TextView numberOfNotifications;
    private User userMain;
    private RestApi api;
    /**
     * Organization href sent with the candidate request. It stays empty if the team has no coach
     * to read it from, because the fallback below only runs when myTeam is null.
     */
    String teamhref = "";
    boolean hasCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freestyle_invite_team_member);

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = ((TextView) mToolbar.findViewById(R.id.mainTitle));
        mainTitle.setText(R.string.lbl_invite_coach);


        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();
        buttonCreateTeam = (Button) findViewById(R.id.create_a_team);

        try {
            // Concatenating with an empty string turns the int count into text. A missing user or
            // unread block throws, and the badge shows 0 instead.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e1) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddAnotherCoachMembersActivity.this, NotificationsActivity.class));

            }
        });
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        myTeam = (FreeStyleMyTeamItems) getIntent().getSerializableExtra("MyTeam");
        try {
            // Reads the organization from the team's first coach. Any gap in that chain (null
            // team, no coach list, empty list, no organization) lands in the catch below.
            teamhref = myTeam.coaches.items.get(0).primaryOrganization.href;

        } catch (Exception e) {
            try {
                // From the club admin's dashboard no team comes: the admin's own club scopes it.
                if (myTeam == null) teamhref = userMain.primaryOrganization.href;
            } catch (Exception e1) {
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        CoachesToInviteModel list = new CoachesToInviteModel();
        api = new RestApi(this);

        // The adapter starts on an empty model and is filled in place by getCoaches, so the list
        // stays empty until that call returns.
        mAdapter = new InviteCoachMembersAdapter(AddAnotherCoachMembersActivity.this, list);
        mRecyclerView.setAdapter(mAdapter);

        if (hasCreate == true) {

            buttonCreateTeam.setText(R.string.lbl_create_team);
        } else {

            buttonCreateTeam.setText(R.string.lbl_invite_members);
        }
        buttonCreateTeam.setOnClickListener(new View.OnClickListener()

                                            {
                                                @Override
                                                public void onClick(View v) {
                                                    // On the dashboard path, chooseTeam sets myTeam and
                                                    // calls performClick. That re-enters this listener
                                                    // with a team, so the second pass goes on to the
                                                    // send below.
                                                    if (myTeam == null) {
                                                        chooseTeam();
                                                        return;
                                                    }

                                                    // This is the adapter's live map, so it holds both
                                                    // the user's picks and the current coaches
                                                    // preselected by getCoaches.
                                                    HashMap<String, User> hashMap = mAdapter.myMembersToInvite;

                                                    ArrayList<TeamMemberModel> userHref = new ArrayList<TeamMemberModel>();
                                                    // The signed-in coach is always the first entry. The
                                                    // rest follow in HashMap order, which need not match
                                                    // the order on screen. For example, two picks give a
                                                    // list of three with the user first.
                                                    TeamMemberModel temp = new TeamMemberModel();
                                                    temp.userHref = userMain.href;
                                                    temp.firstName = userMain.firstName;
                                                    temp.lastName = userMain.lastName;
                                                    userHref.add(temp);

                                                    for (Map.Entry<String, User> entry : hashMap.entrySet()) {
                                                        try {
                                                            TeamMemberModel temp1 = new TeamMemberModel();
                                                            temp1.userHref = entry.getValue().href;
                                                            temp1.firstName = entry.getValue().firstName;
                                                            temp1.lastName = entry.getValue().lastName;
                                                            userHref.add(temp1);
                                                        } catch (Exception e) {
                                                            e.getLocalizedMessage();
                                                        }
                                                    }

                                                    // The team's getHrefId() identifies the team in the
                                                    // add request.
                                                    addMember(myTeam.getHrefId(), userHref);

                                                }

                                            }

        );
        getCoaches();
    }


    private void getCoaches() {
        // api.checkInternet wraps the request, and BackgroundWorker runs backgroundTask and passes
        // its return value to onComplete. An exception in the request goes to onError, which only
        // prints it to the log.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(AddAnotherCoachMembersActivity.this, "Loading Coaches...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onComplete(Object resultObject) {
                        try {
                            Response<CoachesToInviteModel> res = (Response<CoachesToInviteModel>) resultObject;

                            if (res.code() == 200) {
                                CoachesToInviteModel myCoaches = res.body();
                                // A body with null items leaves the adapter's previous model in
                                // place, though updateRecyclerView still runs.
                                if (myCoaches.items != null)
                                    mAdapter.fansSearched = myCoaches;
                                try {
                                    // Marks every candidate whose user id matches one of the
                                    // team's coaches, ignoring case, so they start selected. The
                                    // key is the candidate's id, so a coach matched twice is
                                    // stored once. For example, team coaches a1 and b2 with
                                    // candidates B2 and c3 preselect only B2 under key B2. With no
                                    // team, the loop throws on myTeam and is skipped, so nothing
                                    // starts selected.
                                    for (int i = 0; i < myTeam.coaches.items.size(); i++) {
                                        for (int j = 0; j < myCoaches.items.size(); j++) {
                                            if (myTeam.coaches.items.get(i).getUserId().equalsIgnoreCase(myCoaches.items.get(j).getUserId()))
                                                mAdapter.myMembersToInvite.put(myCoaches.items.get(j).getUserId(), myCoaches.items.get(j));
                                        }

                                    }
                                } catch (Exception e) {

                                }
                                mAdapter.updateRecyclerView();


                            } else if (res.code() != 200) {
                                // The error body is read as JSON. A server "message" is shown in a
                                // dialog; anything else, including a body that is not JSON, ends
                                // in the generic toast.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(AddAnotherCoachMembersActivity.this);
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK", null);
                                    builder1.show();

                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Asks for users of role "Coach" within teamhref, which is passed exactly
                        // as onCreate left it and may be empty.
                        return api.coachesToInviteModelCall("Coach", teamhref).execute();

                    }
                });
            }
        });
    }


    /**
     * Without a team (the club admin's dashboard), asks which of the club's teams the chosen
     * coaches join; that team's own coaches stay selected, then the list is sent as for a team
     * passed in.
     */
    private void chooseTeam() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(AddAnotherCoachMembersActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onComplete(Object resultObject) {
                        try {
                            // A non-success Retrofit response has a null body. That case, and a
                            // body without items, throws here and shows the generic toast instead
                            // of the team dialog.
                            final ArrayList<FreeStyleMyTeamItems> teams = ((Response<FreeStyleMyTeamModel>) resultObject).body().items;
                            String[] names = new String[teams.size()];
                            // Dialog labels follow the team list order, so the tapped index maps
                            // straight back. Tapping the second name gives which = 1 and
                            // teams.get(1).
                            for (int i = 0; i < names.length; i++) names[i] = teams.get(i).name;
                            new AlertDialog.Builder(AddAnotherCoachMembersActivity.this).setTitle(R.string.lbl_select_team)
                                    .setItems(names, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            myTeam = teams.get(which);
                                            try {
                                                // Adds the chosen team's own coaches to whatever is
                                                // already selected, so they are sent along with the
                                                // user's picks. A team with no coach list skips this
                                                // step.
                                                for (User coach : myTeam.coaches.items)
                                                    mAdapter.myMembersToInvite.put(coach.getUserId(), coach);
                                            } catch (Exception e) {
                                            }
                                            // Re-enters the send listener, which now has a team
                                            // and builds and sends the list.
                                            buttonCreateTeam.performClick();
                                        }
                                    }).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getCoachMyTeams().execute();
                    }
                });
            }
        });
    }

    private void addMember(final String teamId, final ArrayList<TeamMemberModel> href) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(AddAnotherCoachMembersActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onComplete(Object resultObject) {
                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) resultObject;
                            Log.d("resCode() -> ", res.code() + "");
                            // Both 200 and 204 count as success: the caller gets RESULT_OK and the
                            // screen closes.
                            if (res.code() == 200 || res.code() == 204) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(AddAnotherCoachMembersActivity.this);
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK", null);
                                    builder1.show();

                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // teamId and href are final values captured at the click, so the list sent
                        // is the one built at that moment.
                        return api.addCoachToTeam(teamId, href).execute();

                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the user on each resume so the badge shows a count stored while another screen
        // was open, such as after returning from NotificationsActivity.
        userMain = PreferencesManager.getInstance(this).getUser();

        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

    }
}

/*
 * Lets a player search for other players, pick some to invite, and then either create a new
 * freestyle team with them or invite them to an existing team. Intent extras choose the mode. With
 * "create" present, the button runs createTeam, then updateLogo when image bytes were passed, then
 * addMember; otherwise it calls addMember directly with the passed teamId. Every network call goes
 * through api.checkInternet and BackgroundWorker.run, where backgroundTask executes a Retrofit
 * call synchronously and onComplete or onError handles the outcome. Typing in the search box
 * replaces the adapter's search results, and the adapter's myMembersToInvite map holds the chosen
 * invitees.
 */
package solderel.topya.player.freestyle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.Model.TeamMemberModel;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

public class FreeStyleInviteTeamMembersActivity extends FragmentActivity {
    private RecyclerView mRecyclerView;
    private InviteMembersAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RestApi api;
    private User userMain;
    private TextView numberOfNotifications;
    Button buttonCreateTeam;
    /**
     * Name sent to the create-team request; read from the "teamName" extra.
     */
    String teamName = "";
    String teamId = "";
    /**
     * Logo image bytes from the "byteArray" extra; when non-null after creation, they are uploaded
     * as a JPEG body before members are added.
     */
    byte[] byteArray;
    /**
     * True when the launching intent carries a "create" extra, whatever its value; it selects the
     * button label and the action on click.
     */
    boolean hasCreate = false;
    int freeSpaceForInvite = 0;
    private EditText txtSearch;

    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            // A missing stored user or unreadNotifications object throws NullPointerException
            // here, and the catch shows "0" instead.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freestyle_invite_team_member);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        // The title is upper-cased in code, so the string resource can stay in normal case.
        mainTitle.setText(getString(R.string.lbl_create_new_team).toUpperCase());

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();

        buttonCreateTeam = (Button) findViewById(R.id.create_a_team);

        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the badge opens the notifications list; onResume then refreshes the
                // count when the user comes back.
                startActivity(new Intent(FreeStyleInviteTeamMembersActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();
        teamName = i.getStringExtra("teamName");
        byteArray = (byte[]) i.getSerializableExtra("byteArray");
        teamId = i.getStringExtra("teamId");
        // Only the key's presence matters, so putting "create" with any value, even false, enables
        // create mode.
        hasCreate = i.hasExtra("create");
        freeSpaceForInvite = i.getIntExtra("freeSpaceForInvite", 0);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);



        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);



        // The adapter starts with an empty search result until the first text change triggers a
        // search.
        PlayerFansSearch list = new PlayerFansSearch();

        api = new RestApi(this);


        txtSearch = (EditText)findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                mProgressBar.setVisibility(View.VISIBLE);

                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar shown above is hidden in both onError and onComplete,
                        // so it never stays visible after a request ends.
                        BackgroundWorker.run(FreeStyleInviteTeamMembersActivity.this, "" , new BackgroundWorker.TaskHandler() {

                            @Override
                            public void onError(Exception err) {
                                mProgressBar.setVisibility(View.GONE);
                                err.printStackTrace();
                                Toast.makeText(FreeStyleInviteTeamMembersActivity.this, "Something went wrong Fans Search..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            }

                            @Override
                            public void onComplete(Object obj) {
                                mProgressBar.setVisibility(View.GONE);
                                Response<PlayerFansSearch> res = (Response<PlayerFansSearch>) obj;
                                try {
                                    // The whole response body replaces the adapter's results. Any
                                    // exception here is ignored, which leaves the previous list on
                                    // screen.
                                    mAdapter.fansSearched = res.body();
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                catch (Exception e){

                                }

                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // Reads the box's text when the background task runs, not when the
                                // edit happened, so it searches the latest text.
                                return api.getSearchedFans(txtSearch.getText().toString(),"").execute();

                            }
                        });
                    }});
            }
        });


        // The adapter is created after the listener is registered. The listener only touches
        // mAdapter once text changes, and by then this line has run.
        mAdapter = new InviteMembersAdapter(FreeStyleInviteTeamMembersActivity.this, list);
        mRecyclerView.setAdapter(mAdapter);

        if (hasCreate) {
            buttonCreateTeam.setText(R.string.lbl_create_team);
        }
        else {
            buttonCreateTeam.setText(R.string.lbl_invite_members);
        }






            // The mode is checked at click time through hasCreate, which is set only once in
            // onCreate.
            buttonCreateTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hasCreate) {
                        createTeam(teamName);
                    }
                    else {

                        // Only the map's values are used. Each selected User contributes its href
                        // wrapped in a TeamMemberModel.
                        HashMap<String, User> hashMap = mAdapter.myMembersToInvite;
                        ArrayList<TeamMemberModel> userHref = new ArrayList<TeamMemberModel>();

                        for (Map.Entry<String, User> entry : hashMap.entrySet()) {
                            try {
                                TeamMemberModel temp = new TeamMemberModel();
                                // A null User value throws here and the catch skips that entry, so
                                // the list can be shorter than the map.
                                temp.userHref = entry.getValue().href;
                                userHref.add(temp);
                            }
                            catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                        }


                        // Sent even when nothing is selected, in which case the request carries an
                        // empty list.
                        addMember(teamId, userHref);
                    }

                }
            });




        }


    /**
     * Creates a team named teamName and, on a 2xx reply, chains on to logo upload or member
     * invitation for the new team.
     */
    private void createTeam(final String teamName) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleInviteTeamMembersActivity.this, "Creating Team...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(FreeStyleInviteTeamMembersActivity.this, "Something went wrong...", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete(Object obj) {

                        try {
                            Response<FreeStyleMyTeamItems> res = (Response<FreeStyleMyTeamItems>) obj;
                            // A 400 reply carries a JSON error body. Its "message" is shown when
                            // present, otherwise a generic error string.
                            if (res.code() == 400) {
                                JSONObject obj2 = new JSONObject(res.errorBody().string());
                                if (obj2.has("message")) {
                                    Toast.makeText(getApplicationContext(), obj2.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                }
                            else if (res.code() == 200 || res.code() == 201 || res.code() == 204) {

                                // The invitee list is built the same way as in the click handler,
                                // from the adapter's current selection.
                                HashMap<String, User> hashMap = mAdapter.myMembersToInvite;
                                ArrayList<TeamMemberModel> userHref = new ArrayList<TeamMemberModel>();

                                for (Map.Entry<String, User> entry : hashMap.entrySet()) {
                                    try {
                                    TeamMemberModel temp = new TeamMemberModel();
                                    temp.userHref = entry.getValue().href;
                                    userHref.add(temp);
                                    }
                                    catch (Exception e) {
                                        e.getLocalizedMessage();
                                    }
                                }

                                // the new team's id is the last segment of its href
                                if (byteArray != null) {
                                    final RequestBody file =
                                            RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                                    // For an href like "teams/42", split("/") gives ["teams",
                                    // "42"] and the last element, "42", is the id; with a trailing
                                    // "/" split drops the empty tail, so "teams/42/" also yields
                                    // "42".
                                    String[] separated = res.body().href.split("/");
                                    // With a logo, the success toast and refresh happen in
                                    // updateLogo, and addMember runs only after the upload
                                    // completes.
                                    updateLogo(userHref, separated[separated.length - 1], file);
                                }
                                else {
                                    String[] separated = res.body().href.split("/");
                                    addMember(separated[separated.length - 1], userHref);

                                    // Without a logo, the toast shows as soon as addMember has
                                    // been started, before the member request finishes.
                                    Toast.makeText(getApplicationContext(), "Team successfully created.", Toast.LENGTH_SHORT).show();
                                    // The team list exists only once MY TEAMS was shown; the team challenge screen also comes here.
                                    if (FreeStyleFragmentFour.getInstance() != null)
                                    FreeStyleFragmentFour.getInstance().refreshRecyclerView();
                                }

                            }

                        } catch (Exception ex) {
                            // Also catches a null body or unreadable error JSON, so any parsing
                            // failure ends in the generic error toast.
                            Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.playerFreestyleCreateTeam(teamName).execute();
                    }
                });
            }
        });
    }

    /**
     * Uploads the logo for the new team, then closes the create screen, refreshes the team list
     * and invites members. The teamId parameter is the new team's id and hides the field of the
     * same name.
     */
    private void updateLogo(final ArrayList<TeamMemberModel> userHref, final String teamId, final RequestBody image) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleInviteTeamMembersActivity.this, "Creating Team...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(FreeStyleInviteTeamMembersActivity.this, "Something went wrong...", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete(Object obj) {

                        // onComplete does not inspect the upload's response code, so this toast
                        // appears for any reply that arrives without an exception.
                        Toast.makeText(getApplicationContext(), "Team successfully created.", Toast.LENGTH_SHORT).show();
                        try {
                            // Closes the create-team screen through its static activity reference.
                            // Any exception, such as a null reference when that screen is gone, is
                            // ignored.
                            FreeStyleCreateTeamActivity.mContext.finish();

                        }
                        catch (Exception e) {

                        }

                        try {
                            // The catch covers a null instance when the team list fragment has not
                            // been created.
                            FreeStyleFragmentFour.getInstance().refreshRecyclerView();
                        }
                        catch (Exception e) {

                        }

                        try {
                            // If starting the invite throws, this screen closes without inviting
                            // anyone.
                            addMember(teamId, userHref);
                        }
                        catch (Exception e) {
                            finish();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.playerFreestyleCreateTeamLogo(teamId, image).execute();
                    }
                });
            }
        });
    }

    /**
     * Sends the invitee list for teamId. Both outcomes refresh the team list when it exists,
     * report RESULT_OK and close the screen.
     */
    private void addMember(final String teamId, final ArrayList<TeamMemberModel> href) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // "Loading..." is the message passed to BackgroundWorker for this request, as the
                // other calls pass their own text.
                BackgroundWorker.run(FreeStyleInviteTeamMembersActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        ex.printStackTrace();
                        if (FreeStyleFragmentFour.getInstance() != null)
                        FreeStyleFragmentFour.getInstance().refreshRecyclerView();
                        // The caller sees success on the error path too.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onComplete(Object obj) {

                        try {
                        Response<ResponseBody> res = (Response<ResponseBody>) obj;
                        // The status code is only logged. Any reply, including an error status,
                        // takes the same success path below.
                        Log.d("Code ", res.code() + " ");

                        if (FreeStyleFragmentFour.getInstance() != null)
                        FreeStyleFragmentFour.getInstance().refreshRecyclerView();
                        setResult(RESULT_OK);
                        // If the cast above throws, the empty catch skips setResult and finish,
                        // and the screen stays open.
                        finish();
                    } catch (Exception e) {

                    }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Runs on the background thread. An exception here, such as a network
                        // failure, goes to onError.
                        return api.playerFreestyleCreateTeamMember(teamId, href).execute();
                    }
                });
            }
        });
    }

}

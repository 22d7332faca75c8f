/*
 * Lets a coach choose which teams belong to the skills path passed in the "EXTRA_PATH" extra, and
 * saves that choice. onCreate fetches the coach's teams into the adapter. teamsFromPath then
 * fetches the path's current teams, and initiateActive flags the matching names, so the team list
 * must load first. Typing in the search box replaces the list with a name-filtered query, and the
 * adapter's last-row bind calls loadMore to append the next page. The add button gathers the
 * flagged items from the adapter and sends them with updatePathTeams, and the isActiveInPath flags
 * on the shared model items are the state all these paths read and write.
 */
package solderel.topya.coach.skils_academy.add_challenge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

/**
 * Implements LoadMoreItemsInTheList so the adapter can ask it for the next page when the last row
 * binds.
 */
public class CoachSkillsAddTeamsChallengeActivity extends FragmentActivity implements LoadMoreItemsInTheList{

    private RecyclerView mRecyclerView;
    private FreeStyleMyTeamModel freeStyleMyTeamModel;
    private CoachSkillsAddTeamsChallengeAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RestApi api;
    /**
     * Static, so it refers to the bar found by the most recently created instance;
     * showHideProgressBar toggles it while a page loads.
     */
    public static ProgressBar progressBar;
    private User userMain;
    private TextView numberOfNotifications;
    private Button buttonAddTeams;
    public EditText editSearchActivity;


    /**
     * Replaces only the activity's model; the adapter keeps its own reference until setVoteHeaders
     * or addItemsToAdapter is called, so callers do that themselves.
     */
    public void setMyTeams(FreeStyleMyTeamModel myTeams) { this.freeStyleMyTeamModel = myTeams; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coach_skills_add_new_teams_challenge);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_assign_teams).toUpperCase());

        userMain = PreferencesManager.getInstance(this).getUser();
        //numberOfNotifications
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        // A missing stored user or notification block throws NullPointerException, and the badge
        // then shows 0 instead.
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count+"");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachSkillsAddTeamsChallengeActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The path whose teams are edited; its href id is used both to read its teams
        // (getPathTeams) and to save them (updatePathTeams).
        pathSkillsItem = (PathSkillsItem) getIntent().getSerializableExtra("EXTRA_PATH");

        progressBar = (ProgressBar) findViewById(R.id.progressBarBottom);


        editSearchActivity = (EditText) findViewById(R.id.editSearchActivity);
        editSearchActivity.setCursorVisible(true);
        editSearchActivity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit starts a new request with the text at that moment; query is final so
                // onComplete can compare it with the box later.
                final String query = editSearchActivity.getText().toString();
                api = new RestApi(CoachSkillsAddTeamsChallengeActivity.this);
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(CoachSkillsAddTeamsChallengeActivity.this,"", new BackgroundWorker.TaskHandler() {
                            @Override
                            public Object backgroundTask() throws Exception {
                                Response<Object> response = null;
                                // The name filter is URL-encoded, so a query such as "a&b" stays
                                // one parameter value.
                                response = api.getNextHref("v2/Organizations/Teams?Filter.Name.Contains="+Uri.encode(query)).execute();
                                return response;
                            }
                            @Override
                            public void onComplete(Object result)  {
                                try {
                                    // Responses can arrive out of order, so a result whose query
                                    // no longer matches the box is dropped; results for "a" cannot
                                    // overwrite a later "ab" search.
                                    if (!query.equals(editSearchActivity.getText().toString()))
                                        return;
                                    Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                                    // The body is typed as Object, so a Gson round trip (to JSON
                                    // and back) converts it into FreeStyleMyTeamModel.
                                    setMyTeams(new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamModel.class));
                                    mAdapter.setVoteHeaders(freeStyleMyTeamModel);
                                    mRecyclerView.setAdapter(mAdapter);
                                    // Re-applies path membership by name because the fresh result
                                    // objects carry no flags; toggles made on the previous list
                                    // are not carried over.
                                    initiateActive();

                                    // Posted to the current thread's looper, so the refresh runs
                                    // after this callback returns.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError(Exception e) {
                                try {
                                    e.printStackTrace();
                                    Log.d("comp", "err");
                                } catch (Exception ex) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });


        buttonAddTeams = (Button) findViewById(R.id.button_add_teams);
        buttonAddTeams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds udatedTeams from the flags in the list shown right now, so only teams in
                // the current (possibly filtered) list can be sent.
                createUpdated();
                Log.d("loop3","dededed"+udatedTeams.items.size());
                api = new RestApi(CoachSkillsAddTeamsChallengeActivity.this);
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(CoachSkillsAddTeamsChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                            @Override
                            public Object backgroundTask() throws Exception {
                                // Sends every flagged item as one list, so a team left unflagged
                                // is simply absent from the request.
                                return api.updatePathTeams(pathSkillsItem.getHrefId(),udatedTeams.items).execute();
                            }

                            @Override
                            public void onComplete(Object result)  {
                                try {
                                    Response<Object> res = (Response<Object>) result;
                                    // A rejected save shows a toast and keeps the screen and its
                                    // selections open for another try.
                                    if (!res.isSuccess()) {
                                        Toast.makeText(CoachSkillsAddTeamsChallengeActivity.this, "An error has occurred.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } catch (Exception e) { e.printStackTrace(); }

                                // The activity closes unless the server rejected the save.
                                finish();
                            }

                            @Override
                            public void onError(Exception e) {
                                try {
                                    // A transport failure also closes the screen, with no message
                                    // to the user.
                                    finish();
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        FreeStyleMyTeamModel data = new FreeStyleMyTeamModel();

        // Only a model already held skips the network; otherwise the bar shows while
        // getCoachMyTeams runs.
        if (freeStyleMyTeamModel != null) {
            data = freeStyleMyTeamModel;
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The empty model captured for the callback, used when the response body is null.
            FreeStyleMyTeamModel finalData1 = data;
            api = new RestApi(this);
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(CoachSkillsAddTeamsChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onComplete(Object result) {
                            try {
                                Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                                setMyTeams(res.body());
                                FreeStyleMyTeamModel dt = finalData1;
                                if (freeStyleMyTeamModel != null)
                                    dt = freeStyleMyTeamModel;
                                // The new adapter replaces the placeholder set further down once
                                // the teams arrive.
                                mAdapter = new CoachSkillsAddTeamsChallengeAdapter(CoachSkillsAddTeamsChallengeActivity.this, CoachSkillsAddTeamsChallengeActivity.this, dt );
                                mRecyclerView.setAdapter(mAdapter);
                                progressBar.setVisibility(View.GONE);
                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Called outside the try so the path teams are fetched even if
                            // building the list failed; initiateActive needs the team list loaded
                            // before this runs.
                            teamsFromPath();
                        }

                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(CoachSkillsAddTeamsChallengeActivity.this,""+e.getMessage(),Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception ex) {
                                e.printStackTrace();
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
        // Placeholder adapter over an empty model, so the RecyclerView has an adapter at once;
        // getItemCount reports 0 until the fetch replaces it.
        mAdapter = new CoachSkillsAddTeamsChallengeAdapter(this, this, data);
        mRecyclerView.setAdapter(mAdapter);
        // Set CustomAdapter as the adapter for RecyclerView.


        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });


}

    /**
     * Flags each loaded team by exact name match against teamsActiveInPath: a mismatch sets false,
     * the first match sets true and stops. Example: teams [A, B], path [B]: A compares with B and
     * becomes false; B matches at j=0 and becomes true. An empty path list leaves existing flags
     * untouched, and a null one skips the step.
     */
    private void initiateActive(){

        if(teamsActiveInPath!=null) {
            for (int i = 0; i < freeStyleMyTeamModel.items.size(); i++) {
                for (int j = 0; j < teamsActiveInPath.items.size(); j++) {
                    if (teamsActiveInPath.items.get(j).name.equals(freeStyleMyTeamModel.items.get(i).name)) {
                        freeStyleMyTeamModel.items.get(i).isActiveInPath = true;
                        break;
                    } else {
                        freeStyleMyTeamModel.items.get(i).isActiveInPath = false;
                    }
                }
            }
        }
    }

    private PathSkillsItem pathSkillsItem;

    /**
     * Rebuilt by createUpdated on every save.
     */
    private FreeStyleMyTeamModel udatedTeams;
    /**
     * Teams already on the path, from getPathTeams; null until that call succeeds, which makes
     * initiateActive do nothing.
     */
    private FreeStyleMyTeamModel teamsActiveInPath;

    /**
     * Collects the flagged items from the adapter's current list and copies each href into
     * organizedTeamHref on those same shared objects; with no adapter data the list is empty, not
     * null.
     */
    private void createUpdated(){
        udatedTeams = new FreeStyleMyTeamModel();
        udatedTeams.items = new ArrayList<>();
        if(mAdapter.voteHeaders!=null){
            for(int i=0;i<mAdapter.voteHeaders.items.size();i++){
                if(mAdapter.voteHeaders.items.get(i).isActiveInPath){
                    Log.d("loop",mAdapter.voteHeaders.items.get(i).name);
                    mAdapter.voteHeaders.items.get(i).organizedTeamHref = mAdapter.voteHeaders.items.get(i).href;
                    udatedTeams.items.add(mAdapter.voteHeaders.items.get(i));
                }else{
                    Log.d("loop2",mAdapter.voteHeaders.items.get(i).name);
                }
            }
        }

    }

    /**
     * Shows a blocking dialog while fetching the path's teams, then flags the loaded list and
     * rebinds it. The dialog is cancelled on success, on any exception in the handler (for example
     * a team list that never loaded) and on error.
     */
    private void teamsFromPath(){

        final ProgressDialog progress = new ProgressDialog(this, R.style.myDialog);
        progress.show();

        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachSkillsAddTeamsChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            teamsActiveInPath = new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamModel.class);
                            initiateActive();
                            mAdapter.setVoteHeaders(freeStyleMyTeamModel);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                            progress.cancel();
                        } catch (Exception e) {
                            progress.cancel();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsAddTeamsChallengeActivity.this,"Something went wrong.. "+e.getMessage(),Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            progress.cancel();
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPathTeams(pathSkillsItem.getHrefId()).execute();
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Lets only one page request run at a time; repeated binds of the last row would otherwise
     * start duplicate loads.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * nextHref of the page last requested; compared with the model's current nextHref so the same
     * page is not requested twice.
     */
    public String lastSkilsHref;


    /**
     * The argument is not used; the next page comes from freeStyleMyTeamModel.page.nextHref.
     * Example: the first call, with lastSkilsHref null, requests href X and stores it. A bind
     * before X returns is stopped by the flag. After success the model is page X, whose nextHref Y
     * differs, so the next call goes ahead.
     */
    @Override
    public void loadMore(String loadedUntil) {
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(freeStyleMyTeamModel.page.nextHref))
                thereIsRequestInBackgraund = false;
            else {
                // Kept so a failed request can roll lastSkilsHref back, letting the same page be
                // retried.
                final String oldHrefPom = lastSkilsHref;
                lastSkilsHref = freeStyleMyTeamModel.page.nextHref;
                showHideProgressBar(true);
                BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        Response<Object> response = null;
                        // Exceptions are swallowed and yield null, which onComplete treats as a
                        // failure.
                        try {
                            response = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception r) {
                        }
                        return response;
                    }

                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {
                            try {
                                Response<Object> res = (Response<Object>) result;
                                if (res.code() == 200) {
                                    // The model becomes the new page alone while its items are
                                    // appended to the adapter's list, so initiateActive flags the
                                    // same objects the adapter shows.
                                    setMyTeams(new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamModel.class));
                                    ((CoachSkillsAddTeamsChallengeAdapter) mRecyclerView.getAdapter()).addItemsToAdapter(freeStyleMyTeamModel.items);
                                    initiateActive();
                                } else {
                                    lastSkilsHref = oldHrefPom;
                                    // The error body is parsed as JSON, and its "message" field is
                                    // shown when present.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message"))
                                        Toast.makeText(CoachSkillsAddTeamsChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(CoachSkillsAddTeamsChallengeActivity.this, "An error has occurred.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            lastSkilsHref = oldHrefPom;
                        }
                        // Cleared on every completed path so a later scroll to the end can load
                        // again.
                        thereIsRequestInBackgraund = false;
                        showHideProgressBar(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsAddTeamsChallengeActivity.this,"Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception ex) {
                        }
                    }

                });
            }
        }
    }

    /**
     * Exceptions, such as a null bar, are printed rather than thrown.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored user on every resume so the badge matches the current unread count.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count+"");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

    }
}

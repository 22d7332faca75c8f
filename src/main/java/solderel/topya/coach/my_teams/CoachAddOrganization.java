/*
 * Lets a coach pick a club or organization and hands the choice back to the calling screen as a
 * result. On start it requests the organization list with an empty query, then again whenever the
 * search field holds at least two characters. Each request goes through api.checkInternet and
 * BackgroundWorker, and a 200 response is filtered to OrganizedClub entries shown in a ListView.
 * Tapping a row returns that entry, while pressing Enter or Done returns a new InformalClub entry
 * named after the typed text. Both paths put a CountryModel holding one item under the "team"
 * extra, set RESULT_OK and finish.
 */
package solderel.topya.coach.my_teams;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.utils.BackgroundWorker;

public class CoachAddOrganization extends AppCompatActivity {

    private TextView mainTitle;
    private EditText userTeamName;
    private RestApi api;
    private ListView list;
    /**
     * Built only in the editor-action handler, to hold the typed informal entry that goes into the
     * result.
     */
    private CountryData countryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_add_team);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        RelativeLayout relativeNotificationArea = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);

        mainTitle.setText(getString(R.string.lbl_club_org).toUpperCase());
        mainTitle.setAllCaps(true);
        // The notification area of the shared toolbar layout has no use on this picker screen, so
        // it is removed from layout.
        relativeNotificationArea.setVisibility(View.GONE);

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userTeamName = (EditText) findViewById(R.id.txtTeamName);
        list = (ListView) findViewById(R.id.listTeams);
        api = new RestApi(this);
        // An empty query fills the list before the user types; typed text later goes to
        // getOrganization unchanged.
        findTeam("");

        userTeamName.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Searches whenever the whole text is at least two characters long,
                        // whatever position the edit began at.
                        if (s.length() >= 2) {
                            // Each qualifying change starts its own request, and each successful
                            // response replaces the adapter, so the list shows whichever response
                            // completed last. Shortening the text below two characters starts no
                            // request, so the list keeps its last results.
                            findTeam(s.toString());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });


        userTeamName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires for a non-null Enter key event, or for
                // the Done action whatever the event is.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("DONE", "Enter pressed");

                    Intent resultIntent = new Intent();
                    CountryModel newTeam = new CountryModel();
                    countryData = new CountryData();

                    // The text is not checked, so an empty field still returns an entry with an
                    // empty name.
                    countryData.name = userTeamName.getText().toString();
                    countryData.type = "InformalClub";
                    newTeam.items.add(countryData);
                    resultIntent.putExtra("team", newTeam);
                    setResult(Activity.RESULT_OK, resultIntent);

                    finish();
                }
                return false;    // pass on to other listeners.
            }
        });


    }


    /**
     * Fetches organizations matching name and rebuilds the list from the answer. The network call
     * runs in backgroundTask, whose returned Response is handled in onComplete; any exception
     * thrown while handling it ends in the generic error toast.
     */
    private void findTeam(final String name) {

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachAddOrganization.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        try {
                            ex.printStackTrace();
                            Toast.makeText(CoachAddOrganization.this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // Unchecked cast: a result that is not a Response throws
                            // ClassCastException, which the catch below turns into the generic
                            // toast.
                            Response<CountryModel> res = (Response<CountryModel>) result;
                            if (res.code() == 400) {
                                // A 400 body is read as JSON; a body that is not JSON throws
                                // JSONException and also ends in the generic toast.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(CoachAddOrganization.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CoachAddOrganization.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 200) {
                                final CountryModel teams = res.body();

                                CountryModel  modelTemp = new CountryModel();
                                ArrayList<CountryData>  items = new ArrayList<>();

                                // Keeps only entries whose type equals OrganizedClub ignoring
                                // case: for types [OrganizedClub, InformalClub, organizedclub],
                                // rows one and three remain. An entry with a null type throws, so
                                // the list is not updated at all.
                                for (int i = 0; i < teams.items.size(); i++) {

                                    CountryData data = teams.items.get(i);

                                    if (data.type.equalsIgnoreCase("OrganizedClub")) {

                                        items.add(data);
                                    }
                                }
                                modelTemp.items = items;

                                // With simple_list_item_1, each row shows its CountryData's
                                // toString().
                                final ArrayAdapter<CountryData> adapt = new ArrayAdapter<CountryData>(CoachAddOrganization.this, android.R.layout.simple_list_item_1, modelTemp.items);
                                list.setAdapter(adapt);
                                // Replaced on every successful search; it reads from adapt of the
                                // same response, so a clicked position matches the row on screen.
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        Intent resultIntent = new Intent();
                                        CountryModel newTeam = new CountryModel();
                                        newTeam.items.add(adapt.getItem(i));
                                        resultIntent.putExtra("team", newTeam);
                                        setResult(Activity.RESULT_OK, resultIntent);
                                        finish();

                                    }
                                });
                            } else {
                                Toast.makeText(CoachAddOrganization.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(CoachAddOrganization.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() runs the request synchronously on the worker, so the call
                        // blocks until the response arrives.
                        return api.getOrganization(name).execute();
                    }
                });
            }
        });

    }

}

/*
 * A form screen for creating a team: the user enters a name, age group, gender and country, and
 * picks a club on another screen. onCreate wires the widgets, fills the country dropdown from the
 * PreferencesManager cache, and then calls loadCountries and loadAges, which fetch server data
 * through api.checkInternet and BackgroundWorker and cache it. The club comes back through
 * onActivityResult into selectedTeam. The next button checks the fields, builds a
 * FreeStyleMyTeamItems and passes it to createTeam, whose 201 response either goes back to the
 * caller or refreshes the team list before the screen closes. A search list inside the same layout
 * is swapped in and out by initList and initLayoutNewTeam.
 */
package solderel.topya.coach.my_teams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.Gender;

public class CoachMyTeamsAddNewTeam extends FragmentActivity {

    /**
     * The country picked in the dropdown, found by name in the item click listeners. The next
     * button requires it to be non-null, and onResume shows its name again.
     */
    private CountryData countryData;
    private AutoCompleteTextView userCountry, userGender, userAgeGroup;
    private EditText userTeamName, userZipCode;
    /**
     * Assigned only in onActivityResult from the club screen's result; the first entry of its
     * items becomes the new team's parent.
     */
    private CountryModel selectedTeam;

    Button nextButton;
    LinearLayout layoutList;
    ScrollView layoutNewTeam;
    TextView mainTitle, textAddClub;
    ListView listView;
    EditText editText;
    /**
     * listItems backs the list adapter and is what searchItem removes entries from, while items is
     * the full set that searchItem filters against.
     */
    ArrayList<String> listItems;
    ArrayAdapter<String> adapter;
    String[] items;
    private RestApi api;

    /**
     * Decides how createTeam ends after a 201: hand the created team back to the caller, or
     * refresh the team list fragment.
     */
    private boolean fromSignUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_signup_fragment_two_listview);
        toolbar();

        // hideSoftKeyboard throws when no view has focus, which is likely this early, so the
        // exception is swallowed.
        try {
            hideSoftKeyboard(this);
        } catch (Exception ex) {

        }

        userTeamName = (EditText) findViewById(R.id.txtTeamName);

        userAgeGroup = (AutoCompleteTextView) findViewById(R.id.txtAgeGroup);
        // Making the field non-focusable sends a tap to the click listener below, which opens the
        // dropdown instead of the keyboard, so the value is picked from the list.
        userAgeGroup.setFocusable(false);
        userAgeGroup.setFocusableInTouchMode(false);
        userAgeGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userAgeGroup.showDropDown();
            }
        });
        // On the keyboard's Next action, the name field moves the user straight to the age
        // dropdown, because the age field cannot take focus to receive the usual Next step.
        userTeamName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    userAgeGroup.showDropDown();
                    // Toggling focusability takes focus off the name field while leaving it
                    // editable by touch, so the keyboard can then be hidden for the focused view.
                    userTeamName.setFocusable(false);
                    userTeamName.setFocusableInTouchMode(true);

                    View view = CoachMyTeamsAddNewTeam.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) CoachMyTeamsAddNewTeam.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        userGender = (AutoCompleteTextView) findViewById(R.id.txtGender);
        // Same Next handling as the name field, but moving on to the gender dropdown.
        userAgeGroup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    userGender.showDropDown();

                    View view = CoachMyTeamsAddNewTeam.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) CoachMyTeamsAddNewTeam.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        userCountry = (AutoCompleteTextView) findViewById(R.id.txtCountry);
        userZipCode = (EditText) findViewById(R.id.txtZipCode);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.container);
        // A touch on the background container hides the keyboard. Returning false leaves the touch
        // unconsumed so other handling still runs.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    hideSoftKeyboard(CoachMyTeamsAddNewTeam.this);
                } catch (Exception e) {
                    //disregard not having softkeyboard
                }
                return false;
            }
        });

        // Only whether the extra is present matters; its value is never read.
        fromSignUp = getIntent().hasExtra("signup_coach");

        api = new RestApi(this);

        // Both lists start empty, so the adapter below has a list even if reading the cache
        // throws. Otherwise both names refer to the same cached list object.
        ArrayList<CountryData> allCountries = new ArrayList<>();
        ArrayList<CountryData> countries = new ArrayList<>();
        try {
            CountryModel countryModelPom = PreferencesManager.getInstance(this).getCountries();
            countries = countryModelPom.items;
            allCountries = countryModelPom.items;
        } catch (Exception e) {
            //disregard
        }
        userCountry.setVisibility(View.VISIBLE);
        // The adapter shows each CountryData through its toString, so the text the item click
        // listener compares against comes from that.
        ArrayAdapter<CountryData> adapterCountry = new ArrayAdapter<CountryData>(CoachMyTeamsAddNewTeam.this, android.R.layout.simple_list_item_1, countries);
        userCountry.setAdapter(adapterCountry);

        // Shows the dropdown on any touch, even with no text typed. Returning false still lets the
        // view handle the touch for typing.
        userCountry.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                userCountry.showDropDown();
                userCountry.requestFocus();

                return false;
            }
        });
        // An effectively final reference so the anonymous listener below can capture the list.
        ArrayList<CountryData> finalCountries = countries;
        userCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen country is found by comparing the field's text with each name,
                // ignoring case, not by the clicked position. The first match wins, and if none
                // matches, countryData keeps its previous value.
                for (int i = 0; i < finalCountries.size(); i++) {
                    if (finalCountries.get(i).name.equalsIgnoreCase(userCountry.getText().toString())) {
                        countryData = finalCountries.get(i);
                        break;
                    }
                }
            }
        });
        userGender.setFocusable(false);
        userGender.setFocusableInTouchMode(false);
        Gender[] values = {Gender.Boy, Gender.Girl, Gender.CoEd};

        // These labels are shown in the dropdown and turned back into Gender values when the next
        // button is pressed.
        String[] stringValues = {"Male", "Female", "CoEd"};
        final ArrayAdapter<String> adapterOne = new ArrayAdapter<String>(CoachMyTeamsAddNewTeam.this,
                android.R.layout.simple_list_item_1, stringValues);

        userGender.setAdapter(adapterOne);
        userGender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userGender.showDropDown();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        editText = (EditText) findViewById(R.id.txtsearch);
        layoutNewTeam = (ScrollView) findViewById(R.id.layoutNewTeam);
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        textAddClub = (TextView) findViewById(R.id.textAddClub);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Name and gender must be longer than two characters and age non-empty, and a
                // country and a club must be chosen. For example, the name "U12" passes but "AB"
                // shows the toast.
                if (userTeamName.getText().length() > 2 && userAgeGroup.getText().length() > 0 && userGender.getText().length() > 2 && countryData != null && selectedTeam != null) {
                    FreeStyleMyTeamItems team = new FreeStyleMyTeamItems();
                    try {
                        team.age = userAgeGroup.getText().toString();
                        team.name = userTeamName.getText().toString();
                        team.country = countryData;
                        team.isActiveInPath = true;

                        // Gender defaults to Boy, so "Male" or any text other than "Female" or
                        // "CoEd" (ignoring case) ends up as Boy.
                        Gender g = Gender.Boy;
                        if (userGender.getText().toString().equalsIgnoreCase("Female")) {
                            g = Gender.Girl;
                        } else if (userGender.getText().toString().equalsIgnoreCase("CoEd")) {
                            g = Gender.CoEd;
                        }
                        team.gender = g;
                        // The club screen returns a CountryModel, and its first item is used as
                        // the team's parent.
                        team.parent = selectedTeam.items.get(0);
                    } catch (Exception e) {
                        //disregard
                    }
                    createTeam(team);
                } else {
                    Toast.makeText(CoachMyTeamsAddNewTeam.this, "You have to fill all the fields!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This must come after toolbar(), because initLayoutNewTeam writes to mainTitle, which
        // toolbar() assigns.
        initLayoutNewTeam();
        loadCountries();
        loadAges();
    }

    /**
     * Hides the keyboard using the window token of the focused view. getCurrentFocus can return
     * null, so callers wrap this in try/catch.
     */
    public static void hideSoftKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }

    private void loadCountries() {
        // Fetches only when no countries are cached, or the cached list is null or empty.
        // Otherwise onCreate has already filled the dropdown from the cache.
        if (!PreferencesManager.getInstance(this).hasCountruies() || PreferencesManager.getInstance(this).getCountries().items == null || PreferencesManager.getInstance(this).getCountries().items.size() == 0) {
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    // backgroundTask makes the blocking request, and onComplete receives the
                    // Response it returns.
                    BackgroundWorker.run(CoachMyTeamsAddNewTeam.this, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(CoachMyTeamsAddNewTeam.this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e1) {
                                //disregard
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                // This cast matches what backgroundTask returns, a Retrofit
                                // Response carrying a CountryModel body.
                                Response<CountryModel> res = (Response<CountryModel>) result;
                                if (!res.isSuccess() || res.body() == null) {
                                    Toast.makeText(CoachMyTeamsAddNewTeam.this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The result is stored first and then read back, so the dropdown
                                // shows the cached copy, just as onCreate does on the next launch.
                                PreferencesManager.getInstance(CoachMyTeamsAddNewTeam.this).addCountries(res.body());
                                CountryModel countryModelPom = PreferencesManager.getInstance(CoachMyTeamsAddNewTeam.this).getCountries();

                                ArrayList<CountryData> countries = new ArrayList<>();
                                try {
                                    countries = countryModelPom.items;
                                } catch (Exception e) {
                                    //disregard
                                }

                                // Replaces the empty adapter set in onCreate and attaches new
                                // listeners, so the name lookup runs against the freshly fetched
                                // list rather than the old empty one.
                                userCountry.setVisibility(View.VISIBLE);
                                ArrayAdapter<CountryData> adapter = new ArrayAdapter<CountryData>(CoachMyTeamsAddNewTeam.this,
                                        android.R.layout.simple_list_item_1, countries);

                                userCountry.setAdapter(adapter);
                                userCountry.setOnTouchListener(new View.OnTouchListener() {
                                    @SuppressLint("ClickableViewAccessibility")
                                    @Override
                                    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                                        userCountry.showDropDown();
                                        userCountry.requestFocus();

                                        return false;
                                    }
                                });
                                ArrayList<CountryData> finalCountries = countries;
                                userCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        for (int i = 0; i < finalCountries.size(); i++) {
                                            if (finalCountries.get(i).name.equalsIgnoreCase(userCountry.getText().toString())) {
                                                countryData = finalCountries.get(i);
                                                break;
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                //disregard
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // execute() is Retrofit's synchronous call, which is why it runs
                            // inside backgroundTask.
                            return api.getCountries().execute();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restores the chosen country's name on each resume. With no country chosen yet,
            // countryData is null, the access throws, and the field is cleared instead.
            userCountry.setText(countryData.name);
        } catch (Exception e) {
            userCountry.setText("");
        }
    }

    /**
     * Shows the form and hides the club list, resetting the title. The club label opens
     * CoachAddOrganization with request code 100, which onActivityResult answers.
     */
    private void initLayoutNewTeam() {
        textAddClub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request code 100 must match the check in onActivityResult.
                Intent intent = new Intent(CoachMyTeamsAddNewTeam.this, CoachAddOrganization.class);
                startActivityForResult(intent, 100);

            }
        });
        mainTitle.setText(R.string.lbl_new_team);
        mainTitle.setAllCaps(true);
        layoutNewTeam.setVisibility(View.VISIBLE);
        layoutList.setVisibility(View.GONE);

    }

    public void searchItem(String textToSearch) {
        // Removes from listItems each entry of items whose text does not contain the search text,
        // ignoring case, and never adds entries back. For example, with items {"Lions", "Tigers"}
        // and text "li", only "Tigers" is removed.
        for (String item : items) {
            if (!item.toLowerCase().contains(textToSearch.toLowerCase())) {
                listItems.remove(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the club screen's request code and only RESULT_OK, so a cancelled club
        // screen leaves selectedTeam unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // The club screen returns its choice as a serialized CountryModel under "team",
                // and its first item's name is shown on the label.
                selectedTeam = (CountryModel) data.getExtras().getSerializable("team");
                textAddClub.setText(selectedTeam.items.get(0).name);
            }
        }
    }

    /**
     * Switches the screen to the club search list. Each call creates a fresh empty listItems and
     * adapter, and adds another TextWatcher to editText.
     */
    public void initList() {
        mainTitle.setText(getString(R.string.lbl_club_org).toUpperCase());

        layoutNewTeam.setVisibility(View.GONE);
        layoutList.setVisibility(View.VISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty search text rebuilds the list through initList, and any other text filters
                // it through searchItem.
                if (s.toString().equals("")) {
                    initList();
                } else {
                    searchItem(s.toString());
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

        listItems = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, R.layout.coach_signup_fragment_two_listview_row, R.id.txtitem, listItems);
        listView.setAdapter(adapter);
        // Copies the tapped row's text onto the club label with a " >" suffix and returns to the
        // form. This changes only the label; selectedTeam, which the next button needs, is set
        // only through onActivityResult.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            TextView label = (TextView) view.findViewById(R.id.txtitem);
            String clubName = label.getText().toString();
            if (clubName != null && !clubName.equals("")) {
                textAddClub.setText(label.getText().toString() + " >");
            }
            initLayoutNewTeam();
        });
    }

    @Override
    public void onBackPressed() {
        // While the club list is showing, Back returns to the form instead of closing the screen.
        if (layoutList.getVisibility() == View.VISIBLE) {
            initLayoutNewTeam();
        } else {
            super.onBackPressed();
        }
    }

    public void createTeam(FreeStyleMyTeamItems freeStyleMyTeamItems) {
        // Sends the team to the server in the background. onError only logs, so a failed request
        // shows the user no message.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachMyTeamsAddNewTeam.this, "Creating Team...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<FreeStyleMyTeamItems> res = (Response<FreeStyleMyTeamItems>) result;
                            // A 400 carries a JSON error body. Its "message" is shown when
                            // present, and the generic error text otherwise.
                            if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string().toString());
                                if (obj.has("message")) {
                                    Toast.makeText(CoachMyTeamsAddNewTeam.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CoachMyTeamsAddNewTeam.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 201) {
                                if (fromSignUp) {
                                    FreeStyleMyTeamItems item = res.body();
                                    Intent resultIntent = new Intent();
                                    // The created team from the response body is returned to the
                                    // caller as the "team" extra with RESULT_OK.
                                    resultIntent.putExtra("team", item);
                                    setResult(Activity.RESULT_OK, resultIntent);
                                } else {
                                    // Outside signup, the team list is refreshed through the
                                    // fragment's static instance so the new team shows up.
                                    CoachMyTeamsFragment1.getInstance().refreshRecyclerView();
                                }
                                finish();
                            } else {
                                Toast.makeText(CoachMyTeamsAddNewTeam.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Covers failures such as a 400 body that is not valid JSON, falling
                            // back to the generic error text.
                            e.printStackTrace();
                            Toast.makeText(CoachMyTeamsAddNewTeam.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.createteamForCoachOrAdmin(freeStyleMyTeamItems).execute();
                    }
                });
            }
        });
    }

    /**
     * Sets up the toolbar and assigns mainTitle, which initLayoutNewTeam and initList later write
     * to.
     */
    private void toolbar() {

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        RelativeLayout relativeNotificationArea = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);
        mainTitle.setText(R.string.lbl_new_team);
        mainTitle.setAllCaps(true);
        relativeNotificationArea.setVisibility(View.INVISIBLE);

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);

        // The back arrow calls finish directly, bypassing onBackPressed, so it closes the screen
        // even while the club list is showing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setAges(String[] ages) {
        // The argument is ignored: the dropdown always shows the ages cached in
        // PreferencesManager. That is why loadAges stores the fetched ages before calling this.
        String[] ageValues = PreferencesManager.getInstance(this).getAges();

        ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(CoachMyTeamsAddNewTeam.this, android.R.layout.simple_list_item_1, ageValues);
        userAgeGroup.setAdapter(adapterCountry);
    }

    public void loadAges() {
        // Shows the cached ages right away. Unlike countries, the ages are fetched again on every
        // call.
        setAges(null);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachMyTeamsAddNewTeam.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                            setAges(null);
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;
                            if (res.code() == 200) {
                                // The response body can be read only once. Each array element is
                                // turned into text with toString, so the values ["U10", 12] become
                                // {"U10", "12"}.
                                JSONArray arr = new JSONArray(res.body().string());
                                String[] ageStings = new String[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    ageStings[i] = arr.get(i).toString();
                                }
                                PreferencesManager.getInstance(CoachMyTeamsAddNewTeam.this).addAges(ageStings);
                                setAges(ageStings);
                            } else {
                                // On a non-200 code, or on an error below, the dropdown stays on
                                // the cached ages.
                                setAges(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setAges(null);
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getTeamAges().execute();
                    }
                });
            }
        });
    }
}

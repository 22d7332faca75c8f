/*
 * Shows and edits a coach's team settings: name, age group, gender, country, postal code and the
 * list of coaches. onCreate takes the team from the intent, fetches the current copy from the
 * server and fills the form from it. It then loads the age options and the country list, which
 * comes from the preferences cache or from the server when nothing is cached. A text watcher
 * enables the save button when a watched field differs from the loaded team; saving builds a new
 * team object from the form, uploads it, and on completion closes the screen and asks the team
 * fragment to refresh. Returning from the add-coach screen with an OK result reloads only the
 * coach list, and the static countryData holds the country that will be sent.
 */
package solderel.topya.coach.my_teams.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Response;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.CustomCountryAutoCompleteAdapter;
import solderel.topya.utils.Gender;

public class CoachMyTeamsInfoProfileSettings extends AppCompatActivity {

    /**
     * Starts disabled; the text watcher toggles its enabled state and background together, and a
     * save click greys and disables it again before the upload runs.
     */
    public Button saveBtn;
    private RestApi api;
    /**
     * Read from preferences only for the unread-notification count, and read again in onResume.
     */
    private User userMain;
    /**
     * Begins as the team from the intent extra, whose href id drives the first fetch; it is then
     * replaced by the server copy, which the watcher compares against and whose href id the update
     * uses. refreshCoach replaces it again.
     */
    FreeStyleMyTeamItems currentTeam;
    private TextView numberOfNotifications;
    private AutoCompleteTextView teamAge;
    /**
     * Filled from currentTeam.coaches by the team load in onCreate and cleared and refilled by
     * refreshCoach.
     */
    public LinearLayout teamCoachesList;
    /**
     * Static, so it is shared by every instance and outlives this screen. It is set from the
     * loaded team, overwritten when a country is picked from the dropdown, and resolved from the
     * typed text when saving.
     */
    public static CountryData countryData;
    /**
     * Wires the toolbar, form fields and listeners at once, then starts the team fetch; all field
     * filling and the save click listener are set up in that fetch's completion callback, so the
     * form stays empty and saving does nothing until the team has loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_my_team_info_profile_settings);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        RelativeLayout layout = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);
        mainTitle.setText(getString(R.string.lbl_settings).toUpperCase());
        userMain= PreferencesManager.getInstance(this).getUser();
        currentTeam = (FreeStyleMyTeamItems)getIntent().getSerializableExtra("EXTRA_TEAM");
        numberOfNotifications=(TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        // The user or its unreadNotifications may be null; the NullPointerException is caught and
        // the badge shows 0.
        try{
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        }catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }

        // Tapping the count opens the notifications screen; onResume refreshes the count when this
        // screen comes back.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachMyTeamsInfoProfileSettings.this, NotificationsActivity.class));
            }
        });
        ImageView backButton=(ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        final TextView txtTeamName = (TextView)findViewById(R.id.team_name);
        final TextView txtTeamCode = (TextView)findViewById(R.id.teamCode);
        final TextView txtTeamAge = (TextView)findViewById(R.id.txt_subName);
        final EditText teamName = (EditText) findViewById(R.id.team_name_edit);
        teamAge=(AutoCompleteTextView) findViewById(R.id.team_age_edit);
        final Spinner teamGender=(Spinner)findViewById(R.id.team_gender_edit);
        final AutoCompleteTextView teamCountry=(AutoCompleteTextView) findViewById(R.id.team_country_edit);
        final EditText teamZipCode = (EditText) findViewById(R.id.team_zipCode_edit);
        teamCoachesList=(LinearLayout) findViewById(R.id.coaches_list_layout);
        RelativeLayout addAnotherCoach=(RelativeLayout) findViewById(R.id.layoutAddAnotherCoach);
        // Opens the add-coach screen with request code 150, the code onActivityResult checks
        // before reloading coaches. The extra is currentTeam at click time: the intent copy before
        // the fetch completes, the server copy after.
        addAnotherCoach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(CoachMyTeamsInfoProfileSettings.this, AddAnotherCoachMembersActivity.class);
                try{
                    i.putExtra("MyTeam",currentTeam);
                }catch (Exception e){}
                startActivityForResult(i,150);
            }
        });
        // Each watcher reacts only to its own field, so the button reflects the field changed most
        // recently; editing the name and then setting the postal code back to its loaded value
        // disables the button again.
        teamName.addTextChangedListener(new GenericTextWatcher(teamName));
        teamAge.addTextChangedListener(new GenericTextWatcher(teamAge));
        // With focus turned off the field takes no typing; the age is picked from the dropdown
        // filled by loadAges, and the picked value's text change still fires the watcher.
        teamAge.setFocusable(false);
        teamAge.setFocusableInTouchMode(false);
        teamAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamAge.showDropDown();
            }
        });
        teamCountry.addTextChangedListener(new GenericTextWatcher(teamCountry));
        teamZipCode.addTextChangedListener(new GenericTextWatcher(teamZipCode));
        saveBtn=(Button) findViewById(R.id.button_save);
        saveBtn.setEnabled(false);
        api =new RestApi(this);
        // The fetch runs inside checkInternet's callback through BackgroundWorker; backgroundTask
        // loads the team by the intent team's href id, and onComplete or onError then receive its
        // result or exception.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachMyTeamsInfoProfileSettings.this, "Getting Team...", new BackgroundWorker.TaskHandler() {


                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachMyTeamsInfoProfileSettings.this,"Something went wrong ..",Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                        }catch (Exception er){

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The body is serialized back to JSON with Gson and parsed as the team
                            // model. Each field below is set in its own try, so a failure blanks
                            // only that view. These setText calls fire the watchers against the
                            // new currentTeam; when the loaded value is non-null the texts match
                            // and the button stays disabled.
                            final Response<ResponseBody> res = (Response<ResponseBody>)result;
                            currentTeam=new Gson().fromJson(new Gson().toJson(res.body()),FreeStyleMyTeamItems.class);
                            try{
                                txtTeamName.setText(currentTeam.name);
                            }catch (Exception e){
                                txtTeamName.setText("");
                            }
                            try{
                                txtTeamCode.setText(currentTeam.invitationCode);
                            }catch (Exception e){
                                txtTeamCode.setText("");
                            }
                            try{
                                // Formats the team name and age into the lbl_team_view_footer
                                // string resource for the header line.
                                txtTeamAge.setText(String.format(getString(R.string.lbl_team_view_footer), currentTeam.name, currentTeam.age));
                            }catch (Exception e){
                                txtTeamAge.setText("");
                            }
                            try{
                                teamName.setText(currentTeam.name);
                            }catch (Exception e){
                                teamName.setText("");
                            }
                            try{
                                teamAge.setText(currentTeam.age);
                            }catch (Exception e){
                                teamAge.setText("");
                            }
                            // Starts the age fetch; it only fills the dropdown and never changes
                            // the age text set just above.
                            loadAges();
                            try{
                                // A team without a country assigns null here before the name
                                // lookup throws, so a country left in the static field by an
                                // earlier screen is cleared and the country field stays empty.
                                countryData=currentTeam.country;
                                teamCountry.setText(countryData.name);
                            }catch (Exception e){
                            }
                            // Spinner labels; the save handler maps position i to views[i], so
                            // both arrays must keep the same order.
                            String[] genders = new String[] {
                                    "Male",
                                    "Female",
                                    "CoEd",

                            };

                            final ArrayAdapter<String> adapterOne = new ArrayAdapter<>(CoachMyTeamsInfoProfileSettings.this, android.R.layout.simple_list_item_1,
                                    genders);

                            final Gender views[] = new Gender[] {
                                    Gender.Boy,
                                    Gender.Girl,
                                    Gender.CoEd,

                            };

                            final ArrayAdapter<Gender> adapterTwo = new ArrayAdapter<>(CoachMyTeamsInfoProfileSettings.this, android.R.layout.simple_list_item_1,
                                    views);

                            teamGender.setAdapter(adapterOne);

                            try{
                                // The spinner position is the gender's ordinal minus one, so an
                                // ordinal of 1 selects position 0 (Male). A null gender throws,
                                // the exception is swallowed, and the spinner stays on its default
                                // item.
                                teamGender.setSelection(currentTeam.gender.ordinal()-1);
                            }catch (Exception e){
                            }

                            // Replaces the api field; later calls through the field, such as the
                            // save upload, use whichever instance was assigned last, and
                            // refreshCoach also replaces it.
                            api =new RestApi(CoachMyTeamsInfoProfileSettings.this);
                            // Countries are fetched only when preferences hold none. The code
                            // below this block runs in either case.
                            if(!PreferencesManager.getInstance(CoachMyTeamsInfoProfileSettings.this).hasCountruies()) {
                                api.checkInternet(new Runnable() {
                                    @Override
                                    public void run() {
                                        BackgroundWorker.run(CoachMyTeamsInfoProfileSettings.this, "Loading Countries..", new BackgroundWorker.TaskHandler() {


                                            @Override
                                            public void onError(Exception e) {
                                                try {
                                                    e.printStackTrace();
                                                    Toast.makeText(CoachMyTeamsInfoProfileSettings.this, "Something went wrong ..", Toast.LENGTH_LONG).show();
                                                    Log.d("comp", "err");
                                                } catch (Exception er) {

                                                }
                                            }

                                            @Override
                                            public void onComplete(Object result) {
                                                try {
                                                    final Response<CountryModel> res = (Response<CountryModel>) result;
                                                    // The fetched model is stored in preferences first
                                                    // and read back, so the adapter is built from the
                                                    // cached copy.
                                                    PreferencesManager.getInstance(CoachMyTeamsInfoProfileSettings.this).addCountries(res.body());
                                                    CountryModel countryModelPom = PreferencesManager.getInstance(CoachMyTeamsInfoProfileSettings.this).getCountries();
                                                    ArrayList<CountryData> countries;
                                                    try {
                                                        // A null model or a null items list falls back to an
                                                        // empty list, which leaves the dropdown empty.
                                                        countries = countryModelPom.items;
                                                    } catch (Exception e) {
                                                        countries = new ArrayList<>();
                                                    }

                                                    // Simple array adapter to add life to AutoCompleteTextView
                                                    CustomCountryAutoCompleteAdapter adapter = new CustomCountryAutoCompleteAdapter(CoachMyTeamsInfoProfileSettings.this, android.R.layout.simple_list_item_1, countries);
                                                    teamCountry.setAdapter(adapter);
                                                    // Touching the field opens the dropdown; returning
                                                    // false lets the view still handle the touch itself,
                                                    // such as placing the cursor.
                                                    teamCountry.setOnTouchListener(new View.OnTouchListener() {
                                                        @SuppressLint("ClickableViewAccessibility")
                                                        @Override
                                                        public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                                                            teamCountry.showDropDown();
                                                            teamCountry.requestFocus();
                                                            return false;
                                                        }
                                                    });
                                                    final ArrayList<CountryData> finalCountries = countries;
                                                    // Finds the picked country by the field's text, not
                                                    // by the clicked position; the first
                                                    // case-insensitive name match wins, and no match
                                                    // leaves countryData as it was.
                                                    teamCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                                            for (int i = 0; i < finalCountries.size(); i++) {
                                                                if (finalCountries.get(i).name.equalsIgnoreCase(teamCountry.getText().toString())) {
                                                                    countryData = finalCountries.get(i);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    });
                                                } catch (Exception er) {

                                                }
                                            }

                                            @Override
                                            public Object backgroundTask() throws Exception {
                                                return api.getCountries().execute();
                                            }
                                        });
                                    }
                                });
                            }
                            // Runs straight away, whether or not the fetch above has finished;
                            // with nothing cached yet it attaches an empty list, and that fetch's
                            // completion later sets a new adapter and new listeners in its place.
                            CountryModel countries1 = PreferencesManager.getInstance(CoachMyTeamsInfoProfileSettings.this).getCountries();
                            ArrayList<CountryData> countries;
                            try{
                                countries=countries1.items;
                            }catch (Exception e){
                                countries=new ArrayList<>();
                            }

                            // Simple array adapter to add life to AutoCompleteTextView
                            CustomCountryAutoCompleteAdapter adapter = new CustomCountryAutoCompleteAdapter(CoachMyTeamsInfoProfileSettings.this, android.R.layout.simple_list_item_1, countries);
                            teamCountry.setAdapter(adapter);
                            teamCountry.setOnTouchListener(new View.OnTouchListener() {
                                @SuppressLint("ClickableViewAccessibility")
                                @Override
                                public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                                    teamCountry.showDropDown();
                                    teamCountry.requestFocus();
                                    return false;
                                }
                            });
                            final ArrayList<CountryData> finalCountries1 = countries;
                            teamCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    for (int i = 0; i < finalCountries1.size(); i++) {
                                        if (finalCountries1.get(i).name.equalsIgnoreCase(teamCountry.getText().toString())) {
                                            countryData = finalCountries1.get(i);
                                            break;
                                        }
                                    }
                                }
                            });




                            try {
                                teamZipCode.setText(currentTeam.postalCode);
                            }catch (Exception e){
                                teamZipCode.setText("");
                            }

                            try {
                                // N coaches produce N text views and N-1 one-pixel dividers; three
                                // coaches give coach, divider, coach, divider, coach. Each label
                                // is the coach's toString(). A null coaches object throws and is
                                // swallowed, leaving the list empty.
                                for (int i=0;i<currentTeam.coaches.items.size();i++){
                                    TextView coach=new TextView(CoachMyTeamsInfoProfileSettings.this);
                                    coach.setPadding(10,10,10,10);
                                    coach.setTextColor(getResources().getColor(R.color.black));
                                    teamCoachesList.addView(coach);
                                    coach.setText(currentTeam.coaches.items.get(i).toString());

                                    if(i!=currentTeam.coaches.items.size()-1){
                                        View divider =new View(CoachMyTeamsInfoProfileSettings.this);
                                        divider.setPadding(10,10,10,10);
                                        divider.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                                        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                        teamCoachesList.addView(divider);
                                    }
                                }
                            }catch (Exception e){

                            }

                            // Attached only once the team has loaded, so a click before that does
                            // nothing even if a watcher has already enabled the button.
                            saveBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String typedCountry = teamCountry.getText().toString();
                                    // The typed country is resolved only when the text is
                                    // non-empty and differs, ignoring case, from countryData's
                                    // name. With countryData France, typing "germany" finds the
                                    // cached Germany entry; typing "Germ" matches nothing, shows a
                                    // toast and stops the save. Empty text skips this and sends
                                    // countryData as it is.
                                    if (!typedCountry.isEmpty() && (countryData == null || !typedCountry.equalsIgnoreCase(countryData.name))) {
                                        CountryData typed = findCountry(typedCountry);
                                        if (typed == null) {
                                            Toast.makeText(CoachMyTeamsInfoProfileSettings.this, "Please pick a country from the list", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        countryData = typed;
                                    }
                                    // A new object carrying only the form's fields; other team
                                    // properties, such as the coaches and invitation code, are not
                                    // set on it.
                                    FreeStyleMyTeamItems teamToUpdate = new FreeStyleMyTeamItems();
                                    teamToUpdate.name=teamName.getText().toString();
                                    teamToUpdate.age=teamAge.getText().toString();

                                    // The labels (Male, Female, CoEd) line up with views by
                                    // position; Gender.Boy when nothing is selected.
                                    Gender g = Gender.Boy;
                                    for (int i=0;i<views.length;i++){
                                        if(teamGender.getSelectedItemPosition()==i){
                                            g=views[i];
                                        }
                                    }
                                    teamToUpdate.gender=g;
                                    try {
                                        // Sends whatever countryData holds at click time: the
                                        // loaded country, the last picked one, or the one
                                        // matching the typed name.
                                        teamToUpdate.country=countryData;

                                    }catch (Exception e){

                                    }
                                    teamToUpdate.postalCode=teamZipCode.getText().toString();
                                    // Greying and disabling right after the upload starts blocks a
                                    // second tap from sending the same update; on success the
                                    // screen closes, and after an error the button stays disabled
                                    // until a watched field changes.
                                    updateTeamDetails(teamToUpdate);
                                    saveBtn.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                                    saveBtn.setEnabled(false);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() performs the request synchronously, and its Response becomes
                        // the result that onComplete casts.
                        return api.getCoachesTeam(currentTeam.getHrefId()).execute();
                    }
                });
            }
        });

    }

    /**
     * Fetches the team again after a coach was added, using currentTeam's href id from before the
     * replacement. It then replaces currentTeam with the server copy and rebuilds only the coach
     * list, with the same layout as onCreate; the form fields and countryData are left as they
     * are.
     */
    private void refreshCoach() {
        api =new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachMyTeamsInfoProfileSettings.this, "Getting Team...", new BackgroundWorker.TaskHandler() {


                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachMyTeamsInfoProfileSettings.this,"Something went wrong ..",Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                        }catch (Exception er){

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try{
                            final Response<ResponseBody> res = (Response<ResponseBody>)result;
                            currentTeam=new Gson().fromJson(new Gson().toJson(res.body()),FreeStyleMyTeamItems.class);
                            teamCoachesList.removeAllViews();

                            try {
                                for (int i=0;i<currentTeam.coaches.items.size();i++){
                                    TextView coach=new TextView(CoachMyTeamsInfoProfileSettings.this);
                                    coach.setPadding(10,10,10,10);
                                    coach.setTextColor(getResources().getColor(R.color.black));
                                    teamCoachesList.addView(coach);
                                    coach.setText(currentTeam.coaches.items.get(i).toString());

                                    if(i!=currentTeam.coaches.items.size()-1){
                                        View divider =new View(CoachMyTeamsInfoProfileSettings.this);
                                        divider.setPadding(10,10,10,10);
                                        divider.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                                        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                        teamCoachesList.addView(divider);
                                    }
                                }
                            }catch (Exception e){

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getCoachesTeam(currentTeam.getHrefId()).execute();

                    }
                });
            }
        });
    }

    /**
     * Only an OK result with request code 150, from the add-coach screen, triggers the reload;
     * every request code is logged, and any other result is ignored.
     */
    @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("log on finish",requestCode+"");
        if ( resultCode ==Activity.RESULT_OK && requestCode == 150) {
            refreshCoach();
        }
    }

    /**
     * Uploads the form's team under currentTeam's href id. On completion it closes the screen and
     * calls refreshRecyclerView on the fragment's shared instance without looking at the response,
     * so any call that completes takes this path. On error a toast is shown and the screen stays
     * open.
     */
    private void updateTeamDetails(final FreeStyleMyTeamItems item) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachMyTeamsInfoProfileSettings.this, "Uploading..", new BackgroundWorker.TaskHandler() {


                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachMyTeamsInfoProfileSettings.this,"Something went wrong ..",Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                        }catch (Exception er){

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try{
                            final Response res=(Response)result;
                            finish();
                            CoachMyTeamsInfoFragmentOne.getInstance().refreshRecyclerView();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.updateCoachesTeam(currentTeam.getHrefId(),item).execute();

                    }
                });
            }
        });
    }
    /**
     * Keeps the field it watches; after each change it compares that field's text with the
     * matching currentTeam value. A difference enables the save button with the blue background
     * and equality disables it with the grey one. The cast to EditText also covers the
     * AutoCompleteTextView fields, since that class extends EditText.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = ((EditText)view).getText().toString();
            // Fields are told apart by view id; the gender spinner has no watcher, so the button's
            // state follows only these four fields.
            switch(view.getId()){
                case R.id.team_name_edit:
                    if(!text.equals(currentTeam.name)){
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        saveBtn.setEnabled(true);
                    }else{
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                       saveBtn.setEnabled(false);                    }
                    break;
                case R.id.team_age_edit:
                    if(!text.equals(currentTeam.age)){
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        saveBtn.setEnabled(true);
                    }else{
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        saveBtn.setEnabled(false);
                    }
                    break;
                case R.id.team_country_edit:
                    // A team with no country counts any text as a change, the empty text included.
                    if(currentTeam.country==null || !text.equals(currentTeam.country.name)){
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        saveBtn.setEnabled(true);
                    }else{
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        saveBtn.setEnabled(false);
                    }
                    break;
                case R.id.team_zipCode_edit:
                    if(!text.equals(currentTeam.postalCode)){
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        saveBtn.setEnabled(true);
                    }else{
                        saveBtn.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        saveBtn.setEnabled(false);
                    }
                    break;
            }

        }
    }

    /**
     * Searches the cached country list, ignoring case, and returns the first entry whose name
     * matches. A missing cache or list throws inside the try and gives null, the same result as no
     * match, which the save handler treats as an invalid country.
     */
    private CountryData findCountry(String name) {
        try {
            for (CountryData c : PreferencesManager.getInstance(this).getCountries().items) {
                if (name.equalsIgnoreCase(c.name)) return c;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A null argument means the ages cached in preferences are used, which is the fallback after a
     * failed or non-200 fetch; either array becomes the age dropdown's adapter.
     */
    private void setAges(String[] ages) {

        if(ages==null){
            ages=PreferencesManager.getInstance(this).getAges();
        }

        ArrayAdapter<String> adapterCountry = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                ages);
        teamAge.setAdapter(adapterCountry);
    }
    /**
     * Fetches the age options. For a 200 response the body is parsed as a JSON array and each
     * element is turned into a string in order; the result fills the dropdown and is then cached,
     * so a two-element array gives a two-item dropdown. Any other status, a parse failure or a
     * request error falls back to the cached list.
     */
    public void loadAges() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachMyTeamsInfoProfileSettings.this, "", new BackgroundWorker.TaskHandler() {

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
                            final Response<ResponseBody> res = (Response<ResponseBody>) result;
                            if (res.code() == 200){

                                // string() consumes the body, so it is read once here and parsed
                                // from that string.
                                JSONArray arr = new JSONArray(res.body().string());
                                String[] ages = new String[arr.length()];
                                for(int i=0;i<arr.length();i++){
                                    ages[i]=arr.get(i).toString();
                                }
                                setAges(ages);
                                PreferencesManager.getInstance(CoachMyTeamsInfoProfileSettings.this).addAges(ages);
                            }else{
                                setAges(null);
                            }
                        }catch (Exception e){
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

    /**
     * Only the default state is saved and restored; onCreate fetches the team again each time the
     * activity is created.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reads the user from preferences again so the unread count is current whenever the screen
     * returns to the front; a null user or count shows 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userMain= PreferencesManager.getInstance(this).getUser();

        try{
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        }catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
    }
}

/*
 * Collects a coach's new team (name, age group, gender, country) and sends it to the server.
 * onCreate wires the form and its checks; the Next button builds a FreeStyleMyTeamItems and hands
 * it to createTeam, which goes through RestApi.checkInternet and BackgroundWorker and closes the
 * activity on success. Club and country are held in the static clubData and countryData fields,
 * which onResume reads each time the activity returns to the front, such as after the country or
 * organisation dialog it opens is closed. One layout holds both the form and a searchable club
 * list, and initLayoutNewTeam and initList switch which of them is visible.
 */
package solderel.topya.coach.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

import solderel.topya.Model.CountryData;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.player.profile.ProfileCountriesDialogActivity;
import solderel.topya.player.profile.ProfileOrganisationsDialogActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.Gender;

public class CoachSignUpFragmentTwoActivity extends AppCompatActivity {
    TextView mainTitle;
    ListView listView;
    EditText editText;
    LinearLayout layoutList;
    ScrollView layoutNewTeam;
    String[] items;
    Button nextButton;
    TextView textAddClub;

    ArrayList<String> listItems;
    ArrayAdapter<String> adapter;

    /**
     * Static, so values outlive any one instance and are read on each resume; null means nothing
     * chosen, which shows the default label and, for countryData, keeps Next from submitting.
     */
    public static CountryData clubData ;
    public static CountryData countryData ;

    private TextView userCountry;

    private EditText userTeamName;
    private EditText userAgeGroup;
    private AutoCompleteTextView userGender;
    private EditText userZipCode;

    private RestApi api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_signup_fragment_two_listview);

        // The shared toolbar is reused: its title becomes the new-team label and the notification
        // area is made INVISIBLE, so it still takes up its space.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mainTitle = (TextView)mToolbar.findViewById(R.id.mainTitle);
        RelativeLayout relativeNotificationArea = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);
        mainTitle.setText(R.string.lbl_new_team);
        relativeNotificationArea.setVisibility(View.INVISIBLE);

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);

        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        userTeamName = (EditText) findViewById(R.id.txtTeamName);
        userAgeGroup = (EditText) findViewById(R.id.txtAgeGroup);
        userGender = (AutoCompleteTextView) findViewById(R.id.txtGender);
        userCountry = (TextView) findViewById(R.id.txtCountry);
        userZipCode = (EditText) findViewById(R.id.txtZipCode);

        userCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CoachSignUpFragmentTwoActivity.this, ProfileCountriesDialogActivity.class);
                startActivity(i);
            }
        });

        // With focus off no keyboard opens, so gender can only come from tapping the field and
        // picking from the drop-down opened by the click listener below.
        userGender.setFocusable(false);
        userGender.setFocusableInTouchMode(false);

        Gender[] genders ={Gender.Boy, Gender.Girl, Gender.CoEd} ;

        // These are the labels the Next handler matches, ignoring case, to pick Gender.Boy,
        // Gender.Girl or Gender.CoEd.
        final String[] items = new String[] { "Male", "Female","CoEd" };


        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        userGender.setAdapter(adapter);

        userGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userGender.showDropDown();
            }
        });

        // These views make up the club-list screen; initLayoutNewTeam at the end of onCreate hides
        // them so the form shows first.
        listView = (ListView) findViewById(R.id.listview);
        editText = (EditText) findViewById(R.id.txtsearch);
        layoutNewTeam = (ScrollView) findViewById(R.id.layoutNewTeam);
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        textAddClub = (TextView) findViewById(R.id.textAddClub);

        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The team name needs at least 3 characters, the age group at least 1, the gender
                // at least 3 (each drop-down label has that many), and a country must be chosen; a
                // name such as "U9" fails and shows the toast.
                if((userTeamName.getText().length() > 2) &&
                        userAgeGroup.getText().length() > 0 &&
                        userGender.getText().length() > 2
                        && countryData!=null
                        ) {

                    FreeStyleMyTeamItems team = new FreeStyleMyTeamItems();
                    try {

                        team.age = userAgeGroup.getText().toString();
                        team.teamName = userTeamName.getText().toString();
                        team.name = userTeamName.getText().toString();
                        team.country = countryData;
                        // Any gender text other than the three labels falls back to Gender.Boy.
                        if (userGender.getText().toString().equalsIgnoreCase("Male")) {

                            team.gender = Gender.Boy;

                        } else if (userGender.getText().toString().equalsIgnoreCase("Female")) {

                            team.gender = Gender.Girl;
                        } else if (userGender.getText().toString().equalsIgnoreCase("CoEd")) {

                            team.gender = Gender.CoEd;
                        } else {
                            team.gender = Gender.Boy;
                        }

                    }catch (Exception e){

                    }
                     createTeam(team);

                }else{

                    Toast.makeText(CoachSignUpFragmentTwoActivity.this,"You have to fill all the fields!",Toast.LENGTH_SHORT).show();
                }


            }
        });
        initLayoutNewTeam();


    }

    @Override
    public void onResume() {
        super.onResume();

        // A null clubData makes clubData.name throw, and the catch then shows the default prompt;
        // countryData below is handled the same way.
        try{
            textAddClub.setText(clubData.name);

        }catch(Exception e){

            textAddClub.setText(R.string.lbl_add_club_or_organization);
        }

        try{
            userCountry.setText(countryData.name);

        }catch(Exception e){

            userCountry.setText(R.string.lbl_country);
        }

    }

    /**
     * Shows the form, hides the club list and restores the form title; it runs at start, after a
     * club is picked and on Back from the list. The club label opens the organisation dialog.
     */
    private void initLayoutNewTeam() {
        textAddClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CoachSignUpFragmentTwoActivity.this,ProfileOrganisationsDialogActivity.class);
                startActivity(intent);




            }
        });

        mainTitle.setText(R.string.lbl_new_team);
        layoutNewTeam.setVisibility(View.VISIBLE);
        layoutList.setVisibility(View.GONE);
    }

    /**
     * Filters listItems in place, removing each entry of items whose lowercase text lacks the
     * lowercase search text, then refreshes the adapter. For example, "united" removes "City FC"
     * but keeps "Leeds United". Removals build up, so more letters narrow further; entries return
     * only when the box is cleared and initList rebuilds the list.
     */
    public void searchItem(String textToSearch){
        for(String item : items){
            if(!item.toLowerCase().contains(textToSearch.toLowerCase())){
                listItems.remove(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Switches to the club list with an upper-case title, watches the search box and binds a new
     * empty listItems to a new adapter on the list.
     */
    public void initList(){
        mainTitle.setText(getString(R.string.lbl_club_org).toUpperCase());
        layoutNewTeam.setVisibility(View.GONE);
        layoutList.setVisibility(View.VISIBLE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty search box rebuilds the list instead of filtering by an empty string.
                if(s.toString().equals("")){
                    initList();
                }else{
                    searchItem(s.toString()); //This is the method which will do the search
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listItems=new ArrayList<>();
        adapter=new ArrayAdapter<>(this, R.layout.coach_signup_fragment_two_listview_row, R.id.txtitem, listItems);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's text, with " >" added, becomes the club label, and the form is
                // shown again; an empty row text leaves the label as it was.
                TextView label = (TextView) view.findViewById(R.id.txtitem);
                String clubName = label.getText().toString();
                if(clubName != null && !clubName.equals("")) {
                    textAddClub.setText(label.getText().toString()+" >");
                }
                initLayoutNewTeam();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the club list for the form; only from the form does it close the
        // activity.
        if(layoutList.getVisibility() == View.VISIBLE){
            initLayoutNewTeam();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * On completion this activity finishes. On error the failure is logged, a message is shown and
     * the form stays open.
     */
    public void createTeam(final FreeStyleMyTeamItems freeStyleMyTeamItems) {

        // A new RestApi is made for each request and kept in the field, where backgroundTask reads
        // it.
        this.api = new RestApi(this);



        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // The handler's backgroundTask runs the create-team call for the given team and
                // returns what execute() gives back; onError logs and shows a toast, while
                // onComplete closes the activity.
                BackgroundWorker.run(CoachSignUpFragmentTwoActivity.this, "Creating Team...", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Log.d("comp", "err");
                                Toast.makeText(CoachSignUpFragmentTwoActivity.this,"Could not create the team!",Toast.LENGTH_SHORT).show();

                            }catch (Exception ee) {

                                e.printStackTrace();

                            }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try{
                              finish();

                        }
                        catch (Exception e){
                            e.printStackTrace();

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


}

/*
 * Collects a new child player's details on one form and submits them for the signed-in parent.
 * Text fields, a date picker that writes "MMM d, yyyy" text, a three-label gender drop-down and a
 * club chosen in a separate activity all feed a single reused PlayerUpdateModel. The Add button
 * validates the fields in a fixed order before filling that model and passing it to addAKid.
 * addAKid sends it through RestApi inside a BackgroundWorker task. On success it flags
 * ParentMyKidsActivity for refresh and closes. The club choice arrives through onActivityResult
 * into selectedTeam, which the Add handler reads later, so the two share that field.
 */
package solderel.topya.parent.my_kids;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.my_teams.CoachAddOrganization;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.Gender;
import solderel.topya.utils.MyGlobalFunctions;

public class ParentMyKidsAddKidActivity extends FragmentActivity{

    private LinearLayoutManager mLayoutManager;
    private LinearLayout layInvite;
    /**
     * Bound to their views in onCreate; the Add handler reads their text each time it is tapped.
     */
    private EditText playerFirstName, playerLastName, playerUsername, playerPassword, playerSoccerClub, playerInviteCode, playerEMail;
    private AutoCompleteTextView playerGender;
    private TextView playerBirthday;
    private Button addBtn, finishBtn;
    private String emailPattern = MyGlobalFunctions.emailPattern;
    /**
     * Filled in onCreate with the display size in pixels from the window's default display.
     */
    int widthPixels;
    int heightPixels;
    private User userMain;
    /**
     * Created once in onCreate and overwritten field by field on every Add tap, so a value is
     * replaced only when a later tap assigns it again; Organizations, for instance, keeps its
     * earlier value when selectedTeam is still null.
     */
    PlayerUpdateModel kidCreate;
    /**
     * Stays null until the club picker returns RESULT_OK with request code 100; the Add handler
     * copies its items into the request.
     */
    private CountryModel selectedTeam;
    private RestApi api;
    /**
     * Replaced on every birthday tap; the date-set listener reads this field when it hides the
     * dialog, so it acts on the most recently created dialog.
     */
    private DatePickerDialog dialog = null;
    /**
     * Same pattern that formatDate writes, so a chosen birthday such as "Mar 5, 2010" can be
     * parsed back when the picker reopens; default locale is used for month names.
     */
    SimpleDateFormat dateformat3 = new SimpleDateFormat("MMM d, yyyy");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_parent_2_screen_second);

        // The stored user's id is later passed to parentAddPlayer together with the new kid's
        // data.
        userMain = PreferencesManager.getInstance(this).getUser();

        mLayoutManager = new LinearLayoutManager(this);

        layInvite = (LinearLayout) findViewById(R.id.layInvite);
        // The invite section of the layout is hidden on this screen, yet the invite code field is
        // still read at submit.
        layInvite.setVisibility(View.GONE);

        playerFirstName = (EditText) findViewById(R.id.textViewFirstName);
        playerLastName = (EditText) findViewById(R.id.textViewLastName);
        playerEMail = (EditText) findViewById(R.id.textViewEmail);
        playerUsername = (EditText) findViewById(R.id.textViewUsername);
        playerPassword = (EditText) findViewById(R.id.textViewPassword);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;


        playerSoccerClub = (EditText)findViewById(R.id.textViewSoccerCluub);
        playerSoccerClub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ParentMyKidsAddKidActivity.this, CoachAddOrganization.class);
                // Request code 100 must match the check in onActivityResult, or the chosen club is
                // ignored.
                startActivityForResult(intent, 100);

            }
        });
        playerBirthday = (TextView) findViewById(R.id.textViewBirthday);
        playerInviteCode = (EditText) findViewById(R.id.textViewInviteCode);
        playerBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cal supplies today's date to the dialog constructor; c is a separate instance
                // that receives the date the user picks.
                Calendar cal = Calendar.getInstance();
                final Calendar c = Calendar.getInstance();

                cal.setTimeInMillis(System.currentTimeMillis());


                dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        view.updateDate(year, monthOfYear, dayOfMonth);
                        c.set(year, monthOfYear, dayOfMonth);

                        Date dateOfBirthDate = c.getTime();
                        // formatDate turns the picked day into text such as "Jan 1, 1999", the
                        // exact form that dateformat3 parses here and at submit.
                        playerBirthday.setText(formatDate(dateOfBirthDate.getTime()));

                        dialog.hide();

                    }

                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current moment, so no future birthday can be chosen.
                dialog.getDatePicker().setMaxDate(new Date().getTime());

                try {

                    Calendar currentDate = Calendar.getInstance();

                    // Reopens the picker at the date already shown; init overrides the
                    // constructor's today date.
                    currentDate.setTime(dateformat3.parse(playerBirthday.getText().toString()));
                    dialog.getDatePicker().init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), null);
                } catch (Exception z) {

                    // Reached when the text is empty or unparsable, e.g. on first open; Calendar
                    // month 0 is January, so the picker starts at Jan 1, 1999.
                    dialog.getDatePicker().init(1999, 0, 1, null);
                }

                dialog.show();

            }

        });


        playerGender = (AutoCompleteTextView) findViewById(R.id.textViewGender);

        // With focus disabled no keyboard opens, so the text comes from the drop-down selection
        // shown by the click listener.
        playerGender.setFocusable(false);
        playerGender.setFocusableInTouchMode(false);

        Gender[] genders = {Gender.Boy,Gender.Girl};
        // These labels are matched case-insensitively at submit: "Female" gives Girl, "CoEd" gives
        // CoEd, anything else Boy.
        String[] genders1 = {"Male","Female","CoEd"};


        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,genders1);

        playerGender.setAdapter(adapter);

        playerGender.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {

                playerGender.showDropDown();
            }

        });
        addBtn = (Button) findViewById(R.id.button2);
        finishBtn = (Button) findViewById(R.id.buttonFinish);
        kidCreate = new PlayerUpdateModel();

        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes the screen without submitting whatever is typed.
                ParentMyKidsAddKidActivity.this.finish();

            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Checks run in a fixed order: first name, last name, username, password present,
                // password length, birthday, gender. Only the first one that fails shows a toast.
                // Names must not be empty; the username's "> 2" means at least 3 characters.
                if (playerFirstName.getText().length() > 0) {

                    if (playerLastName.getText().length() > 0) {
                        if (playerUsername.getText().length() > 2) {

                            if (!playerPassword.getText().toString().isEmpty()) {

                                // "> 5" means the password needs at least 6 characters.
                                if (playerPassword.getText().length() > 5) {

                                    if( !playerBirthday.getText().toString().isEmpty())
                                    {
                                        // Every label is longer than two characters ("Male" 4,
                                        // "Female" 6, "CoEd" 4), so this passes once any option is
                                        // picked and fails while the field is empty.
                                        if(playerGender.getText().length() > 2)
                                        {
                                            kidCreate.FirstName = playerFirstName.getText().toString();
                                            kidCreate.LastName = playerLastName.getText().toString();
                                            // An empty optional email is sent as null rather than
                                            // as an empty string; the invite code below is handled
                                            // the same way.
                                            if(!playerEMail.getText().toString().isEmpty()) {
                                                kidCreate.Email = playerEMail.getText().toString();
                                            } else {
                                                kidCreate.Email = null;
                                            }
                                            kidCreate.Username = playerUsername.getText().toString();
                                            kidCreate.Password = playerPassword.getText().toString();
                                            if(!playerInviteCode.getText().toString().isEmpty()) {
                                                kidCreate.InvitationCode = playerInviteCode.getText().toString();
                                            } else {
                                                kidCreate.InvitationCode = null;
                                            }
                                            // With no club chosen, selectedTeam is null and the
                                            // NullPointerException is swallowed, leaving
                                            // Organizations at its prior value.
                                            try {
                                                kidCreate.Organizations = selectedTeam.items;
                                            } catch (Exception q)
                                            {

                                            }

                                            // Local copy shadows the field with the same pattern,
                                            // so parsing matches the text formatDate produced.
                                            SimpleDateFormat dateformat3 = new SimpleDateFormat("MMM d, yyyy");

                                            try {
                                                kidCreate.DateOfBirth = dateformat3.parse(playerBirthday.getText().toString());
                                            }
                                            catch (ParseException e)
                                            {
                                                // If the birthday text cannot be parsed, the current
                                                // date is sent instead.
                                                kidCreate.DateOfBirth = new Date();
                                            }

                                            try {
                                                // Starts as Boy, so "Male" needs no branch of its
                                                // own.
                                                Gender g = Gender.Boy;

                                                if(playerGender.getText().toString().equalsIgnoreCase("Female"))
                                                {
                                                    g=Gender.Girl;
                                                } else if(playerGender.getText().toString().equalsIgnoreCase("CoEd")) {
                                                    g = Gender.CoEd;
                                                }

                                                kidCreate.Gender = g;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            addAKid(kidCreate);


                                        } else {


                                            Toast.makeText(ParentMyKidsAddKidActivity.this, "Gender is missing",Toast.LENGTH_SHORT).show();

                                        }

                                    } else {

                                        Toast.makeText(ParentMyKidsAddKidActivity.this, "Select a valid birthday", Toast.LENGTH_SHORT).show();

                                    }


                                } else {

                                    Toast.makeText(ParentMyKidsAddKidActivity.this, "Password must be a minimum of 6 characters", Toast.LENGTH_SHORT).show();

                                }

                            } else {

                                Toast.makeText(ParentMyKidsAddKidActivity.this, "Password is missing", Toast.LENGTH_SHORT).show();

                            }

                        } else {

                            Toast.makeText(ParentMyKidsAddKidActivity.this, "Username is missing", Toast.LENGTH_SHORT).show();

                        }

                    } else {

                        Toast.makeText(ParentMyKidsAddKidActivity.this, "Last name is missing", Toast.LENGTH_SHORT).show();
                    }

                } else{
                    Toast.makeText( ParentMyKidsAddKidActivity.this, "First name is missing", Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

    /**
     * Builds a new formatter per call using the default locale and time zone; the result is what
     * the birthday field shows and what dateformat3 parses.
     */
    private String formatDate(long milis)
    {
        DateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);

        return formatter.format(calendar.getTime());
    }

    /**
     * Stores a fresh RestApi in the api field so the background task below can use it; the request
     * body is the same kidCreate instance the Add handler filled.
     */
    public void addAKid(final PlayerUpdateModel kidCreate) {

        api = new RestApi(this);

        // The upload is handed to checkInternet as a Runnable, and BackgroundWorker is started
        // from inside it.
        api.checkInternet(new Runnable() {

            @Override
            public void run() {

                // backgroundTask makes the network call, and its returned Response is what
                // onComplete receives and casts; the text is the progress message shown meanwhile.
                BackgroundWorker.run(ParentMyKidsAddKidActivity.this, "Adding a kid...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            // Concatenating with "" turns a null exception message into the text
                            // "null" instead of passing null to the toast.
                            Toast.makeText(ParentMyKidsAddKidActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object obj) {
                        try {
                            // Unchecked cast; backgroundTask returns the Retrofit Response, so
                            // this holds as long as that method's return value does not change.
                            Response<Object> res = (Response<Object>) obj;

                            // Any unsuccessful status is read as a rejection, and its error body is
                            // parsed as JSON for a "message" key. Only a successful status takes the
                            // success path.
                            if (!res.isSuccess()) {

                                // The error body is read once as a string; if it is not valid JSON
                                // the exception falls to the catch below and the generic message
                                // is shown.
                                JSONObject obj1 = new JSONObject(res.errorBody().string());

                                if (obj1.has("message")) {

                                    Toast.makeText(ParentMyKidsAddKidActivity.this, obj1.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ParentMyKidsAddKidActivity.this, "Something went wrong...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ParentMyKidsAddKidActivity.this, "Player Created.", Toast.LENGTH_SHORT).show();
                                // Static flag the list screen can read so that it reloads and
                                // shows the new kid after this activity finishes.
                                ParentMyKidsActivity.shouldRefresh = true;
                                ParentMyKidsAddKidActivity.this.finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ParentMyKidsAddKidActivity.this, "Something went wrong...", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Retrofit's execute is synchronous, which is why it runs in
                        // backgroundTask rather than on the UI thread.
                        return api.parentAddPlayer(userMain.getUserId(), kidCreate).execute();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: a cancelled pick returns a result code other than RESULT_OK, and
        // any other request code is not the club picker.
        if(requestCode == 100 && resultCode == RESULT_OK)
        {
            selectedTeam = (CountryModel) data.getExtras().getSerializable("team");
            // Only the first item's name is shown, while the whole items list is what gets sent as
            // Organizations.
            playerSoccerClub.setText(selectedTeam.items.get(0).name);

        }
    }
    /**
     * Only calls through to the superclass; none of this activity's own fields, such as
     * selectedTeam or kidCreate, are put into the bundle.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);



    }

    /**
     * Likewise defers entirely to the superclass, so restoration is limited to whatever the
     * framework itself saved.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);


    }

}

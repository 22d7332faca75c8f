/*
 * Builds the signup page where a parent enters one or more children as players and registers each
 * one with the server. onCreateView wires the form: a club picker opened for a result, a date
 * dialog that writes a formatted birthday, a gender dropdown that cannot be typed into, and two
 * buttons. Both buttons call populateModelAndRegisterPlayer, which checks the fields in a fixed
 * order, fills the shared kidCreate model and passes it to addAKid. The finish button passes
 * close=true, and if the names, username, password and email are all blank and no club is chosen,
 * it skips registration and goes straight to the splash screen. addAKid sends the model on a
 * background worker; on a 201 or 204 reply it clears the form for the next child, or closes the
 * signup flow when asked.
 */
package solderel.topya.signup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryModel;
import solderel.topya.Model.PlayerRegisterCreate;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.my_teams.CoachAddOrganization;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.Gender;
import solderel.topya.utils.MyGlobalFunctions;

public class SignUpScreenViewPagerparentTwo extends Fragment {

    private Button addBtn;
    private RestApi api;
    private Button butonFinish;
    private LinearLayoutManager mLayoutManager;
    private EditText playerFirstName, playerLastName, playerEMail,
        playerUsername, playerPassword, playerSoccerClub, playerInviteCode;
    private TextView playerBirthday;
    private AutoCompleteTextView playerGender;
    private PlayerRegisterCreate userParent;
    /**
     * The club chosen in the organization picker. It is null until a result arrives and is set
     * back to null by resetFields after each successful add.
     */
    private CountryModel selectedTeam;
    /**
     * One model object is reused for every child, so each submit reassigns its fields before
     * sending.
     */
    PlayerUpdateModel kidCreate;
    /**
     * Kept as a field so the date listener can hide it. A new dialog replaces it on every tap of
     * the birthday field.
     */
    private DatePickerDialog dialog = null;
    private String emailPattern = MyGlobalFunctions.emailPattern;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.signup_parent_2_screen, container, false);
        mLayoutManager = new LinearLayoutManager(getActivity());

        playerFirstName = (EditText) rootView.findViewById(R.id.textViewFirstName);
        playerLastName = (EditText) rootView.findViewById(R.id.textViewLastName);
        playerEMail = (EditText) rootView.findViewById(R.id.textViewEmail);
        playerUsername = (EditText) rootView.findViewById(R.id.textViewUsername);
        playerPassword = (EditText) rootView.findViewById(R.id.textViewPassword);
        addBtn = (Button) rootView.findViewById(R.id.button2);
        butonFinish = (Button) rootView.findViewById(R.id.buttonFinish);
        playerSoccerClub = (EditText) rootView.findViewById(R.id.textViewSoccerCluub);
        playerSoccerClub.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CoachAddOrganization.class);
                // onActivityResult matches request code 100 to read the picked club back.
                startActivityForResult(intent, 100);
            }
        });
        playerBirthday = (TextView) rootView.findViewById(R.id.textViewBirthday);
        playerInviteCode = (EditText) rootView.findViewById(R.id.textViewInviteCode);
        playerBirthday.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(final View v) {
                Calendar calendar = Calendar.getInstance();
                final Calendar calendarContact = Calendar.getInstance();
                // These values of today only seed the constructor; the init call below moves the
                // picker away from them.
                calendar.setTimeInMillis(System.currentTimeMillis());
                dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        view.updateDate(year,monthOfYear,dayOfMonth);

                        calendarContact.set(year, monthOfYear, dayOfMonth);
                        Date dateOfBirthDate = calendarContact.getTime();
                        // Stored as text such as "Mar 5 2010" with the pattern MMM d yyyy.
                        // populateModelAndRegisterPlayer parses it back with the same pattern.
                        playerBirthday.setText(formatDate(dateOfBirthDate.getTime()));
                        dialog.hide();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Future dates cannot be picked.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                // Opens the picker on 1 January 1999, since months are zero-based and 0 is
                // January. This overrides today's date passed to the constructor, and no change
                // listener is attached.
                dialog.getDatePicker().init(1999, 0, 1, null);
                dialog.show();
            }
        });
        playerGender = (AutoCompleteTextView) rootView.findViewById(R.id.textViewGender);
        // Because the field cannot take focus, tapping it never opens the keyboard; its value
        // comes from the dropdown shown on click.
        playerGender.setFocusable(false);
        playerGender.setFocusableInTouchMode(false);
        final Gender[] genders = new Gender[] {Gender.Boy, Gender.Girl};
        String[] genderLabels = new String[] {"Male", "Female", "CoEd"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, genderLabels);

        playerGender.setAdapter(adapter);
        playerGender.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                playerGender.showDropDown();
            }
        });

        kidCreate = new PlayerUpdateModel();
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With close=false, a successful add clears the form and leaves the page open for
                // the next child.
                populateModelAndRegisterPlayer(false);
            }
        });
        RelativeLayout rContainer = (RelativeLayout) rootView.findViewById(R.id.container);
        rContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    // Any failure is ignored here, for example when hideSoftKeyboard finds no
                    // focused view and its getWindowToken call throws.
                    SignUpScreenViewPagerparentTwo.hideSoftKeyboard(getActivity());
                } catch(Exception e) {

                }
                // Returning false leaves the touch event unconsumed, so other handlers still
                // receive it.
                return false;
            }
        });

        butonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Birthday, gender and invite code are not part of this test. A form holding only
                // a birthday still takes this branch and leaves without registering.
                if(playerPassword.getText().toString().isEmpty() && playerUsername.getText().toString().isEmpty() && selectedTeam == null
                        && playerEMail.getText().toString().isEmpty() && playerFirstName.getText().toString().isEmpty() && playerLastName.getText().toString().isEmpty()) {
                    // Go to splash page.
                    Intent intent = new Intent(getActivity(), SplashScreen.class);
                    startActivity(intent);
                    // Close the sign in activity.
                    if (SignInActivity.fa != null)
                        SignInActivity.fa.finish();
                    // Close the current activity.
                    getActivity().finish();
                } else {
                    // A filled or partly filled form is validated and sent, and the page closes
                    // only after a successful reply.
                    populateModelAndRegisterPlayer(true);
                }
            }
        });
        return rootView;
    }

    //Hide keyboard
    public static void hideSoftKeyboard(Activity context) {
        // Uses the window token of the activity's focused view; with no focused view the call
        // throws, which the touch listener catches.
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                context.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled picker, leaves the current club unchanged.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            selectedTeam = (CountryModel) data.getExtras().getSerializable("team");
            // The field shows only the first organization's name, while all items in the list are
            // later sent as Organizations.
            playerSoccerClub.setText(selectedTeam.items.get(0).name);
        }
    }

    /**
     * Runs only after a successful add. It clears every input and the chosen club so the next
     * child starts from an empty form.
     */
    private void resetFields() {
        playerFirstName.setText("");
        playerLastName.setText("");
        playerUsername.setText("");
        playerPassword.setText("");
        playerEMail.setText("");
        playerBirthday.setText("");
        selectedTeam = null;
        playerSoccerClub.setText("");
        playerGender.setText("");
        playerInviteCode.setText("");
        // Once a child is added, the add button's label changes to the add-another-player text
        // resource.
        addBtn.setText(R.string.lbl_add_another_player);
    }

    private void populateModelAndRegisterPlayer(boolean close) {
        // Checks run in this order and only the first failure is shown. First and last name must
        // not be empty; the username needs at least 3 characters.
        if (playerFirstName.getText().length() > 0) {
            if (playerLastName.getText().length() > 0) {
                if (playerUsername.getText().length() > 2) {
                    // The password is checked twice: an empty one gives the missing message, and
                    // one of 1 to 5 characters gives the length message, so 6 is the minimum.
                    if (!playerPassword.getText().toString().isEmpty()) {
                        if (playerPassword.getText().length() > 5) {
                            if (!playerBirthday.getText().toString().isEmpty()) {
                                // A length above 2 accepts all three dropdown labels, since the
                                // shortest, "Male", has 4 characters.
                                if (playerGender.getText().length() > 2) {
                                    kidCreate.FirstName = playerFirstName.getText().toString();
                                    kidCreate.LastName = playerLastName.getText().toString();
                                    // Blank email and invite code are sent as null, not as empty
                                    // strings.
                                    if (!playerEMail.getText().toString().isEmpty()) {
                                        kidCreate.Email = playerEMail.getText().toString();
                                    } else {
                                        kidCreate.Email = null;
                                    }
                                    kidCreate.Username = playerUsername.getText().toString();
                                    kidCreate.Password = playerPassword.getText().toString();
                                    if (!playerInviteCode.getText().toString().isEmpty()) {
                                        kidCreate.InvitationCode = playerInviteCode.getText().toString();
                                    } else {
                                        kidCreate.InvitationCode = null;
                                    }
                                    // selectedTeam stays null until a club is picked, and then no
                                    // club is sent (not the one of the kid added before).
                                    try {
                                        kidCreate.Organizations = selectedTeam.items;
                                    } catch(Exception ex){
                                        kidCreate.Organizations = null;
                                    }
                                    // Same pattern as formatDate uses for the birthday field.
                                    SimpleDateFormat dateformat3 = new SimpleDateFormat("MMM d yyyy");
                                    try {
                                        // Parses text written by formatDate, so "Jan 1 1999"
                                        // becomes midnight on that day in the default time zone.
                                        kidCreate.DateOfBirth = dateformat3.parse(playerBirthday.getText().toString());
                                    } catch (ParseException ex) {

                                        // If the text cannot be parsed, the current date and time
                                        // are sent as the birth date.
                                        kidCreate.DateOfBirth = new Date();
                                    }
                                    try {
                                        // Maps the dropdown label to the enum, ignoring case.
                                        // "Female" gives Girl and "CoEd" gives CoEd; any other
                                        // text, including "Male", stays Boy.
                                        Gender g = Gender.Boy;
                                        if (playerGender.getText().toString().equalsIgnoreCase("Female")) {
                                            g = Gender.Girl;
                                        }
                                        else if(playerGender.getText().toString().equalsIgnoreCase("CoEd")) {
                                            g = Gender.CoEd;
                                        }
                                        kidCreate.Gender = g;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Reached only after all seven checks pass.
                                    addAKid(kidCreate, close);
                                } else {
                                    Toast.makeText(getActivity(), "Gender is missing", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Select a valid birthday", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Password must be a minimum of 6 characters", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Password is missing", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Username is missing", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Last name is missing", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "First name is missing", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns epoch milliseconds into display text, for example 5 March 2010 gives "Mar 5 2010".
     * Month names follow the default locale, as the parser does.
     */
    private String formatDate(long date) {
        DateFormat formatter = new SimpleDateFormat("MMM d yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return formatter.format(calendar.getTime());
    }

    /**
     * Creates a new RestApi on each call and passes the upload to checkInternet as a Runnable. The
     * request itself runs in backgroundTask, and its reply is handled in onComplete.
     */
    public void addAKid(final PlayerUpdateModel kidCreate, final boolean closeWhenFinish) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // The given text is what BackgroundWorker receives while the request runs.
                BackgroundWorker.run(getActivity(), "Adding a player...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            // Concatenating with "" means an exception with no message shows the
                            // text "null" instead of throwing.
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception es) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object task) {
                        try {
                            // backgroundTask returns the raw Retrofit Response, so the cast
                            // matches what it returns.
                            Response<ResponseBody> res = (Response<ResponseBody>) task;

                            if (res.code() == 400) {
                                // A 400 reply carries a JSON error body. Its "message" field is
                                // shown when present, and the generic error string otherwise.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 201 || res.code() == 204) {
                                // Both 201 and 204 count as success, so success does not depend on
                                // any response body.
                                Toast.makeText(getActivity(), "Player successfully added! ", Toast.LENGTH_LONG).show();
                                resetFields();


                                // Only the finish button passes true here. The add button stays on
                                // this page with cleared fields.
                                if (closeWhenFinish) {
                                    // Go to splash page.
                                    Intent intent = new Intent(getActivity(), SplashScreen.class);
                                    startActivity(intent);
                                    // Close the sign in activity.
                                    if (SignInActivity.fa != null)
                                        SignInActivity.fa.finish();
                                    // Close the current activity.
                                    getActivity().finish();
                                }
                            } else {
                                // Any status other than 400, 201 or 204 shows the generic error.
                                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A failure to read or parse the error body is also reported as the
                            // generic error.
                            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();


                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        // Runs the call synchronously on the worker thread, using the id of the
                        // user stored in PreferencesManager. The kidCreate parameter is the same
                        // object as the fragment field.
                        return api.parentAddPlayer(PreferencesManager.getInstance(getActivity()).getUser().getUserId(), kidCreate).execute();
                    }
                });
            }
        });
    }

    /**
     * True only when username, birthday and gender are non-empty and the password has at least 6
     * characters. Unlike the register step, it does not check the first and last names.
     */
    public boolean isBtnEnabled() {
        return !playerUsername.getText().toString().isEmpty() && !(playerBirthday.getText().toString().isEmpty())
                && !(playerGender.getText().toString().isEmpty()) && playerPassword.getText().toString().length() >= 6;

    }
}

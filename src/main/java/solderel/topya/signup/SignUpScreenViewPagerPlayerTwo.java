/*
 * Builds the player sign-up form in two steps on one screen: the first click checks the account
 * fields and swaps to the profile layout, and the second click checks the profile fields and
 * either registers the player or moves the pager on. The shared PlayerRegisterCreate is filled
 * from the views on each click and handed to the host SignUpScreenViewPagerActivity through its
 * player and parent fields. Countries come from PreferencesManager, and are fetched once from
 * RestApi when none are stored. The state of the form rests on the button label: while it reads
 * SIGN UP the first step runs, and after that the second step runs. onResume prefills the fields
 * from the activity's invite code data.
 */
package solderel.topya.signup;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.InviteCodeModel;
import solderel.topya.Model.PlayerRegisterCreate;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.CustomCountryAutoCompleteAdapter;
import solderel.topya.utils.Gender;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Must be hosted by SignUpScreenViewPagerActivity: the button handler and onResume cast
 * getActivity() to that type and write to or read from its fields.
 */
public class SignUpScreenViewPagerPlayerTwo extends Fragment {

    /**
     * One instance is reused by both steps, so values set in the first step, such as
     * InvitationCode or CountryCode, stay in place unless a later step overwrites them.
     */
    PlayerRegisterCreate player = new PlayerRegisterCreate();
    private LinearLayout layoutFirst;
    private LinearLayout layoutSecond;
    private TextView textGreetsUserName;
    /**
     * Set only by the country drop-down item listeners. It stays null until a country whose name
     * matches the typed text is picked.
     */
    private CountryData countryData;
    private EditText userFirstName, userLastName, userEMail, userName, userPassword, userInviteCode;
    private TextView userBirthday;
    private AutoCompleteTextView userGender;
    private AutoCompleteTextView countryCode;
    /**
     * Kept as a field so that the date-set callback, created inside the click listener, can hide
     * the dialog that opened it.
     */
    private DatePickerDialog dialog = null;
    /**
     * The pattern "MMM d yyyy" matches the text that formatDate writes into the birthday view, for
     * example "Jan 1 1999", so that text can be parsed back into a Date.
     */
    SimpleDateFormat dateformat3 = new SimpleDateFormat("MMM d yyyy");
    private RestApi api;

    /**
     * Applied only when the email field is not empty; an empty email is allowed and sent as null.
     */
    private String emailPattern = MyGlobalFunctions.emailPattern;

    /**
     * Binds the views and wires every listener: the gender and birthday pickers, the country list
     * (cached or fetched), and the two-step sign-up button. It returns the inflated root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.signup_player_2_screen, container, false);

        layoutFirst = rootView.findViewById(R.id.layoutFirst);
        layoutSecond = rootView.findViewById(R.id.layoutSecond);
        textGreetsUserName = rootView.findViewById(R.id.textGreetsUserName);
        userFirstName = (EditText) rootView.findViewById(R.id.textViewFirstName);
        userLastName = (EditText) rootView.findViewById(R.id.textViewLastName);
        userEMail = (EditText) rootView.findViewById(R.id.textViewEmail);
        userName = (EditText) rootView.findViewById(R.id.textViewUsername);
        userPassword = (EditText) rootView.findViewById(R.id.textViewPassword);
        userBirthday = (TextView) rootView.findViewById(R.id.textViewBirthday);
        userGender = rootView.findViewById(R.id.textViewAutoCompleteGender);
        // With focus turned off the gender field cannot be typed into, so its value can only come
        // from the Male/Female drop-down that the click listener opens.
        userGender.setFocusable(false);
        userGender.setFocusableInTouchMode(false);
        countryCode = (AutoCompleteTextView) rootView.findViewById(R.id.textViewCountry);
        userInviteCode = (EditText) rootView.findViewById(R.id.textViewInviteCode);

        RelativeLayout rContainer = rootView.findViewById(R.id.container);

        ScrollView view1 = rootView.findViewById(R.id.scrollView);

        // Touching the background container hides the soft keyboard. Any failure, such as a host
        // activity of another type, is ignored.
        rContainer.setOnTouchListener(new View.OnTouchListener(){
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            try {
                                SignUpScreenViewPagerActivity activity = (SignUpScreenViewPagerActivity) getActivity();
                                SignUpScreenViewPagerActivity.hideSoftKeyboard(getActivity());
                            }
                            catch (Exception ignored){
                            }
                            // Returning false leaves the touch unconsumed, so child views still
                            // get their normal touch handling.
                            return false;
                        }
                    });

        Gender[] genders = new Gender[]{Gender.Boy, Gender.Girl};
        String[] genders1 = {"Male", "Female"};

        // Both the adapter items and the second-step check use the English texts; any text other
        // than "Female" (ignoring case) is later mapped to Gender.Boy.
        final ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, genders1);

        userGender.setAdapter(adapter);

        // Opens the list on a plain click, because the field takes no focus and so never shows
        // suggestions by itself.
        userGender.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              userGender.showDropDown();
                                          }
                                      }
        );

        // Opens a date picker that is capped at today and starts on the birthday already entered.
        // If that text does not parse, the picker starts on 1 Jan 1999.
        userBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                final Calendar calendarContact = Calendar.getInstance();
                // The picker's first date comes from this calendar set to now, but the init call
                // further down replaces it before the dialog is shown.
                calendar.setTimeInMillis(System.currentTimeMillis());

                dialog = new DatePickerDialog(v.getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                 // The chosen date goes into calendarContact, which is captured as
                                 // final so the callback can use it. It is then shown through
                                 // formatDate, for example 2010-03-05 becomes "Mar 5 2010".
                                 view.updateDate(year, monthOfYear, dayOfMonth);

                                calendarContact.set(year, monthOfYear, dayOfMonth);
                                Date dateOfBirthDate = calendarContact.getTime();
                                userBirthday.setText(formatDate(dateOfBirthDate.getTime()));

                                // Hides the dialog through the field that points at it, and not
                                // through the view argument.
                                dialog.hide();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // Today is the latest date that can be chosen, so a future birthday is never
                // picked.
                dialog.getDatePicker().setMaxDate(new Date().getTime());

                // Parses the shown birthday back with dateformat3 so that reopening the picker
                // starts on the current value. Empty or unparsable text throws and falls to the
                // catch.
                try {
                    Calendar calendarPom = Calendar.getInstance();
                    calendarPom.setTime(dateformat3.parse(userBirthday.getText().toString()));

                    dialog.getDatePicker().init(calendarPom.get(Calendar.YEAR), calendarPom.get(Calendar.MONTH),
                            calendarPom.get(Calendar.DAY_OF_MONTH), null);
                }
                catch (Exception er) {
                    // Calendar months are zero-based, so month 0 here is January and the default
                    // date is 1 Jan 1999.
                    dialog.getDatePicker().init(1999, 0, 1, null);
                }

                dialog.show();

            }
        });

        userGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });



        // This api instance serves the country fetch; registerPlayer sets up a new one each time
        // it runs.
        api = new RestApi(getActivity());

        // Fetches countries only when none are cached: either the preference is missing, or the
        // stored list is null or empty. Otherwise the cached list bound below is all that is used.
        if (PreferencesManager.getInstance(getActivity()).hasCountruies()==false ||
                PreferencesManager.getInstance(getActivity()).getCountries().items == null
                || PreferencesManager.getInstance(getActivity()).getCountries().items.size()==0){
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    // backgroundTask runs the blocking execute() call, and its return value
                    // arrives in onComplete as an Object, which is why it is cast back to a
                    // Response there.
                    BackgroundWorker.run(getActivity(), "Loading Countries..", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            }
                            catch (Exception ignored){
                            }
                        }

                        @Override
                        public void onComplete(Object o) {
                            try {
                                // The body is stored in preferences first and then read back, so
                                // the adapter below uses the same list as the cached copy.
                                retrofit2.Response<CountryModel> res = (retrofit2.Response<CountryModel>) o;
                                // Caches the result, so later visits take the branch below without
                                // a network call.
                                PreferencesManager.getInstance(getActivity()).addCountries(res.body());

                                CountryModel countryModelPom = PreferencesManager.getInstance(getActivity()).getCountries();
                                ArrayList<CountryData> countries;
                                try {
                                    countries = countryModelPom.items;
                                }
                                catch (Exception ex){
                                    // Any failure while reading the stored items falls back to an
                                    // empty list, and the adapter is still bound.
                                    countries = new ArrayList<CountryData>();
                                }
                                countryCode.setVisibility(View.VISIBLE);

                                CustomCountryAutoCompleteAdapter adapter = new CustomCountryAutoCompleteAdapter(getActivity(),
                                        android.R.layout.simple_list_item_1, countries);

                                countryCode.setAdapter(adapter);
                                // Replaces the adapter and listeners that were bound earlier from
                                // the cache, so the fetched list takes over once it arrives.
                                countryCode.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    @SuppressLint("ClickableViewAccessibility")
                                    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                                        countryCode.showDropDown();
                                        countryCode.requestFocus();
                                        // Returning false lets the field handle the touch as usual
                                        // (cursor, typing) after the drop-down has been opened.
                                        return false;
                                    }
                                });

                                // A final copy is needed so the anonymous listener can capture the
                                // list.
                                final ArrayList<CountryData> finalCountries = countries;
                                countryCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        // Finds the picked country by comparing names, ignoring
                                        // case, with the text the drop-down put in the field. The
                                        // first match wins, and if nothing matches, the previous
                                        // countryData is kept.
                                        for (int i=0;i<finalCountries.size();i++) {
                                            if (finalCountries.get(i).name.equalsIgnoreCase(countryCode.getText().toString())) {
                                                countryData = finalCountries.get(i);
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                            catch (Exception ignored){
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // Runs on the worker thread, as execute() is a blocking Retrofit call.
                            return api.getCountries().execute();
                        }
                    });
                }
            });
        }

        // Binds whatever is cached right away. When the fetch above is still running this list may
        // be empty, and its result replaces this adapter later.
        ArrayList<CountryData> countries = new ArrayList<CountryData>();
        try {
            CountryModel countryModel = PreferencesManager.getInstance(getActivity()).getCountries();
            countries = countryModel.items;
        }
        catch (Exception ignored)
        {

        }
        // The same setup as in the fetch callback, applied to the cached countries so the field
        // works without waiting for the network.
        countryCode.setVisibility(View.VISIBLE);
        CustomCountryAutoCompleteAdapter adapterCountry = new CustomCountryAutoCompleteAdapter(
                getActivity(), android.R.layout.simple_list_item_1, countries);
        countryCode.setAdapter(adapterCountry);
        countryCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                countryCode.showDropDown();
                countryCode.requestFocus();
                return false;
            }
        });

        final ArrayList<CountryData> finalCountries = countries;
        // Same name match as in the fetch path. It sets countryData, which the sign-up button and
        // onResume read.
        countryCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                for (int i=0;i<finalCountries.size();i++) {
                    if (finalCountries.get(i).name.equalsIgnoreCase(countryCode.getText().toString())) {
                        countryData = finalCountries.get(i);
                        break;
                    }
                }
            }
        });

        // Its label tells the two steps apart: the first click runs while it reads SIGN UP
        // (compared in upper case), and the label is then changed to lbl_complete_profile so that
        // the next click takes the else branch, as long as that label's text differs from SIGN UP.
        final Button butonSignUp = (Button) rootView
                .findViewById(R.id.buttonSignUp);

        butonSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    SignUpScreenViewPagerActivity activity = (SignUpScreenViewPagerActivity) getActivity();
                    SignUpScreenViewPagerActivity.hideSoftKeyboard(getActivity());
                }
                catch (Exception ignored){
                }
                // First step collects the account data, the second one completes the profile and registers
                if (butonSignUp.getText().toString().toUpperCase().equals("SIGN UP")){
                    // Checks are ordered and only the first failure is shown. A username must be
                    // at least 3 characters ("ab" is reported as missing) and a password at least
                    // 6.
                    if(userFirstName.getText().length()==0)
                        Toast.makeText(getActivity(), "First name is missing", Toast.LENGTH_SHORT).show();
                    else if(userLastName.getText().length()==0)
                        Toast.makeText(getActivity(), "Last name is missing", Toast.LENGTH_SHORT).show();
                    else if(userName.getText().length()<=2)
                        Toast.makeText(getActivity(), "Username is missing", Toast.LENGTH_SHORT).show();
                    else if(userPassword.getText().length()<6)
                        Toast.makeText(getActivity(), "Password must be a minimum of 6 characters", Toast.LENGTH_SHORT).show();
                    else if(userEMail.getText().toString().isEmpty())
                        Toast.makeText(getActivity(), "Email is missing", Toast.LENGTH_SHORT).show();
                    else {
                        // A birthday that is empty or unparsable becomes today's date, which puts
                        // the player on the under-13 side in the age checks.
                        try {
                            player.DateOfBirth = dateformat3.parse(userBirthday.getText().toString());
                        } catch (ParseException e) {
                            player.DateOfBirth = new Date();
                        }
                        player.FirstName = userFirstName.getText().toString();

                        player.LastName = userLastName.getText().toString();

                        // An empty email is stored as null and not as an empty string.
                        if (!userEMail.getText().toString().isEmpty())
                            player.Email = userEMail.getText().toString();
                        else
                            player.Email = null;
                        player.Username = userName.getText().toString();
                        player.Password = userPassword.getText().toString();
                        // An empty field leaves InvitationCode unchanged, so a code set from the
                        // invite data in onResume is kept.
                        if (!userInviteCode.getText().toString().isEmpty())
                            player.InvitationCode = userInviteCode.getText().toString();
                        // When no country was picked, countryData is null, the dereference throws,
                        // and both the country code and the activity's parent assignment are
                        // skipped. The player is still passed to the activity on the next
                        // statement.
                        try {
                            player.CountryCode = countryData.code;
                            ((SignUpScreenViewPagerActivity) getActivity()).parent = player;
                        }
                        catch (Exception ignored){

                        }

                        ((SignUpScreenViewPagerActivity) getActivity()).player = player;

                        // The first step compares calendar years only: born in 2012 and checked in
                        // 2025 gives 13, even before that year's birthday.
                        Date today = new Date(System.currentTimeMillis());

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(today);
                        int currentYear = cal.get(Calendar.YEAR);

                        cal.setTime(player.DateOfBirth);
                        int playerBirthYear = cal.get(Calendar.YEAR);

                        // Both branches go on in the same way, with an email format check and then
                        // the switch to the second layout. The result of the age test changes
                        // nothing in this step.
                        if (currentYear - playerBirthYear >= 13) {
                            if (((SignUpScreenViewPagerActivity) getActivity()).player != null) {
                                if (!userEMail.getText().toString().isEmpty() && !userEMail.getText().toString().matches(emailPattern)) {
                                    Toast.makeText(getActivity(), getString(R.string.err_invalid_email_format), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Changing the label moves the form to its second step for the
                                    // next click, and the account section is swapped for the
                                    // profile section.
                                    butonSignUp.setText(R.string.lbl_complete_profile);
                                    layoutFirst.setVisibility(View.GONE);
                                    layoutSecond.setVisibility(View.VISIBLE);
                                    try {
                                        if (player.Username != null) {
                                            textGreetsUserName.setText(String.format(getString(R.string.lbl_greet_user), player.Username));
                                        } else {
                                            textGreetsUserName.setText(R.string.lbl_hi);
                                        }
                                    } catch (Exception e) {
                                        textGreetsUserName.setText(R.string.lbl_hi);
                                    }
                                }
                            }
                        } else {
                            // For players found to be under 13 in the first step, the email format
                            // is checked in the same way before the second layout is shown.
                            if (!userEMail.getText().toString().isEmpty() && !userEMail.getText().toString().matches(emailPattern)) {
                                Toast.makeText(getActivity(), getString(R.string.err_invalid_email_format), Toast.LENGTH_SHORT).show();
                            } else {
                                butonSignUp.setText(R.string.lbl_complete_profile);
                                layoutFirst.setVisibility(View.GONE);
                                layoutSecond.setVisibility(View.VISIBLE);
                                try {
                                    if (player.Username != null) {
                                        textGreetsUserName.setText(String.format(getString(R.string.lbl_greet_user), player.Username));
                                    } else {
                                        textGreetsUserName.setText(R.string.lbl_hi);
                                    }
                                } catch (Exception e) {
                                    textGreetsUserName.setText(R.string.lbl_hi);
                                }
                            }
                        }

                    }
                }
                else{
                    // The second step repeats the account checks and adds two more: the birthday
                    // must not be empty and the gender text must be longer than 2 characters,
                    // which both "Male" and "Female" are.
                    if(userFirstName.getText().length()==0)
                        Toast.makeText(getActivity(), "First name is missing", Toast.LENGTH_SHORT).show();
                    else if(userLastName.getText().length()==0)
                        Toast.makeText(getActivity(), "Last name is missing", Toast.LENGTH_SHORT).show();
                    else if(userName.getText().length()<=2)
                        Toast.makeText(getActivity(), "Username is missing", Toast.LENGTH_SHORT).show();
                    else if(userPassword.getText().length()<6)
                        Toast.makeText(getActivity(), "Password must be a minimum of 6 characters", Toast.LENGTH_SHORT).show();
                    else if(userBirthday.getText().toString().isEmpty())
                        Toast.makeText(getActivity(), "Select a valid birthday", Toast.LENGTH_SHORT).show();
                    else if(userGender.getText().length()<=2)
                        Toast.makeText(getActivity(), "Gender is missing", Toast.LENGTH_SHORT).show();
                    else {
                        try {
                            player.DateOfBirth = dateformat3.parse(userBirthday.getText().toString());
                        } catch (ParseException e) {
                            player.DateOfBirth = new Date();
                        }
                        player.FirstName = userFirstName.getText().toString();

                        player.LastName = userLastName.getText().toString();

                        if (!userEMail.getText().toString().isEmpty())
                            player.Email = userEMail.getText().toString();
                        else
                            player.Email = null;
                        player.Username = userName.getText().toString();
                        player.Password = userPassword.getText().toString();
                        // Defaults to Boy; only the text "Female", ignoring case, selects Girl.
                        Gender g = Gender.Boy;

                        if (userGender.getText().toString().equalsIgnoreCase("Female"))
                            g = Gender.Girl;
                        player.Gender = g;

                        if (!userInviteCode.getText().toString().isEmpty())
                            player.InvitationCode = userInviteCode.getText().toString();

                        // The same null-country handling as in the first step: with no country
                        // picked, the code and the parent assignment are skipped.
                        try {
                            player.CountryCode = countryData.code;
                            ((SignUpScreenViewPagerActivity) getActivity()).parent = player;
                        }
                        catch (Exception ignored){

                        }

                        ((SignUpScreenViewPagerActivity) getActivity()).player = player;

                        Date today = new Date(System.currentTimeMillis());

                        // Exact age check: the birthday plus 13 years must not be after today. For
                        // example, born 10 Jun 2012 and checked 1 Mar 2025 gives 10 Jun 2025,
                        // which is after today, so the under-13 branch runs.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(player.DateOfBirth);
                        cal.add(Calendar.YEAR, 13);
                        // Players of 13 and over register straight away with the player object
                        // stored on the activity.
                        if (!cal.getTime().after(today)) {
                            if (((SignUpScreenViewPagerActivity) getActivity()).player != null) {
                                if (!userEMail.getText().toString().isEmpty() && !userEMail.getText().toString().matches(emailPattern)) {
                                    Toast.makeText(getActivity(), "Invalid Email Format", Toast.LENGTH_SHORT).show();
                                } else {
                                    // This reads back the same instance that was just assigned to
                                    // the activity a few lines above.
                                    PlayerRegisterCreate pomPlayer = ((SignUpScreenViewPagerActivity) getActivity()).player;

                                    registerPlayer(pomPlayer);
                                }
                            }
                        } else {
                            // Under-13 players are not registered here. Once the email passes, the
                            // pager is moved to page 3.
                            if (!userEMail.getText().toString().isEmpty() && !userEMail.getText().toString().matches(emailPattern)) {
                                Toast.makeText(getActivity(), "Invalid Email Format", Toast.LENGTH_SHORT).show();
                            } else {
                                ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(3);
                            }
                        }

                    }

                }



            }
        });

        return rootView;
    }

    /**
     * Formats epoch milliseconds into the "MMM d yyyy" text that dateformat3 parses back. For
     * example, a millisecond value on 5 Mar 2010 gives "Mar 5 2010".
     */
    private String formatDate(final long dateTimerInMillis) {

        DateFormat formatter = new SimpleDateFormat("MMM d yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimerInMillis);
        return formatter.format(calendar.getTime());
    }

    /**
     * Prefills the form from the activity's invite code data whenever the fragment resumes, and
     * shows the name of the chosen country. Any failure is ignored.
     */
    @Override
    public void onResume(){
        super.onResume();
        try {
            // Runs only when an invite code model with a role list is present on the host
            // activity.
            if (((SignUpScreenViewPagerActivity) getActivity()).inviteCodeModel != null && ((SignUpScreenViewPagerActivity) getActivity()).inviteCodeModel.forRoles != null) {
                try {
                    InviteCodeModel inviteCodeModelPom = ((SignUpScreenViewPagerActivity) getActivity()).inviteCodeModel;
                    User registrationPom = new User();
                    // Takes the registration of the first role named "Player" (ignoring case).
                    // With no such role, the new empty User is used.
                    for (int i=0;i<inviteCodeModelPom.forRoles.size();i++){
                        if (inviteCodeModelPom.forRoles.get(i).roleName.equalsIgnoreCase("Player")) {
                            registrationPom = inviteCodeModelPom.forRoles.get(i).registration;
                            break;
                        }
                    }

                    // Each field is set in its own try block, so one failure does not stop the
                    // fields after it from being filled.
                    try {
                        userFirstName.setText(registrationPom.firstName);
                    }
                    catch (Exception ignore){
                    }
                    try {
                        userLastName.setText(registrationPom.lastName);
                    }
                    catch (Exception ignore){
                    }
                    try {
                        userEMail.setText(registrationPom.emailAddress);
                    }
                    catch (Exception ignore){
                    }
                    try {
                        userName.setText(registrationPom.username);
                    }
                    catch (Exception ignore){
                    }
                    // Writes the invite code straight to the player object and not to the invite
                    // code view, so it is sent even while that view stays empty.
                    try {
                        player.InvitationCode = registrationPom.invitationCode;
                    }
                    catch (Exception ignore){
                    }
                    try {
                        String dateString = registrationPom.dateOfBirth;
                        // Invite dates arrive as "yyyy-MM-dd'T'HH:mm:ss", for example
                        // "2005-04-20T00:00:00", and are shown as "Apr 20 2005". A parse failure
                        // leaves the birthday text unchanged.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = new Date();
                        try {
                            Date convertedDate = dateFormat.parse(dateString);
                            userBirthday.setText(formatDate(convertedDate.getTime()));
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception ex){
                        try {
                            ex.printStackTrace();
                        }
                        catch (Exception ignore){
                        }
                    }


                } catch (Exception ex) {

                }
            }

            // With no country picked yet countryData is null, and the exception is swallowed by
            // the outer catch.
            countryCode.setText(countryData.name);
        }
        catch (Exception ignore){

        }
    }

    /**
     * Sends the registration on a background worker. On success it saves the new credentials and
     * restarts the app at the splash screen; on failure it shows the server's message or a generic
     * error.
     */
    public void registerPlayer(final PlayerRegisterCreate playerRegisterCreate) {
        // Sets up a new RestApi for this activity and replaces the field's instance, which
        // backgroundTask then uses.
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Registering Player...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }
                        catch (Exception ex){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object o) {
                        try {
                            retrofit2.Response<ResponseBody> res = (retrofit2.Response<ResponseBody>) o;
                            // 200, 201 and 204 count as success; any other code is handled as an
                            // error response.
                            if (res.code()==200 || res.code()==201 || res.code()==204) {
                                PreferencesManager.getInstance(getActivity()).removeUser();
                                PreferencesManager.getInstance(getActivity()).removeToken();
                                // The old session is cleared first and then the new username and
                                // password are stored, so the splash screen started next works
                                // from these credentials.
                                PreferencesManager.getInstance(getActivity()).setUsername(playerRegisterCreate.Username);
                                PreferencesManager.getInstance(getActivity()).setUserPassword(playerRegisterCreate.Password);

                                Intent intent = new Intent(getActivity(), SplashScreen.class);
                                startActivity(intent);
                                getActivity().finish();
                                // Also finishes the sign-in screen through the static fa reference
                                // when it is set, so back navigation does not return to it.
                                if (SignInActivity.fa != null){
                                    SignInActivity.fa.finish();
                                }
                            }
                            else {
                                // Expects a JSON error body and shows its "message" entry when
                                // there is one. A missing or non-JSON body throws and falls to the
                                // generic error toast in the catch.
                                JSONObject obj = new JSONObject(res.errorBody().string());

                                if (obj.has("message"))
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.registerPlayer(playerRegisterCreate).execute();
                    }
                });
            }
        });
    }
}

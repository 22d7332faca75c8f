/*
 * Collects a parent's sign-up details, offers a country picker and, on Next, registers the parent
 * through RestApi. A successful registration is followed by a token request and then a user-detail
 * request, and the user-detail step moves the host SignUpScreenViewPagerActivity to page 6. The
 * fragment shares state with that activity: it reads and writes its countryData, assigns its
 * parent and reads its inviteCodeModel to prefill the form. Each network step runs through
 * api.checkInternet and BackgroundWorker.run. backgroundTask does the blocking call, and
 * onComplete or onError handles the result.
 */
package solderel.topya.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.InviteCodeModel;
import solderel.topya.Model.PlayerRegisterCreate;
import solderel.topya.Model.Token;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.MyGlobalFunctions;

public class SignUpScreenViewPagerParentOne extends Fragment {
    private RestApi api;
    /**
     * The single registration object for this fragment, filled by the Next button and by the
     * sponsor prefill; each Next click overwrites its fields rather than creating a new one.
     */
    PlayerRegisterCreate player = new PlayerRegisterCreate();
    private EditText userInviteCode;
    private EditText userFirstName;
    private EditText userLastName;
    private EditText userEMail;
    private EditText userName;
    private EditText userPassword;
    private EditText userConfirmPassword;
    /**
     * Country autocomplete field; onResume rewrites its text from the activity's countryData, so
     * the shown name follows the shared selection when the page is revisited.
     */
    public AutoCompleteTextView  countryCode;

    // Pattern for email id validation
    String emailPattern = MyGlobalFunctions.emailPattern;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.signup_parent_1_screen, container, false);

        userFirstName = (EditText) rootView.findViewById(R.id.textViewFirstName);
        userLastName = (EditText) rootView.findViewById(R.id.textViewLastName);
        userEMail = (EditText) rootView.findViewById(R.id.textViewEmail);
        userName = (EditText) rootView.findViewById(R.id.textViewUsername);
        userPassword = (EditText) rootView.findViewById(R.id.textViewPassword);
        userConfirmPassword = (EditText) rootView.findViewById(R.id.textViewConfirmPassword);
        countryCode = (AutoCompleteTextView) rootView.findViewById(R.id.textViewCountry);
        userInviteCode = (EditText) rootView.findViewById(R.id.textViewInviteCode);
        final RelativeLayout rContainer = (RelativeLayout) rootView.findViewById(R.id.container);
        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Touching the background hides the soft keyboard; returning false leaves the touch
        // unconsumed so child views still receive normal handling.
        rContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // hideSoftKeyboard throws when the activity has no focused view, so the
                    // exception is swallowed here instead of crashing the touch.
                    hideSoftKeyboard(getActivity());
                } catch (Exception e) {

                }
                return false;
            }
        });


        api = new RestApi(getActivity());
// Countries are fetched only when none are cached or the cached list is null or empty; the fetch
// is asynchronous, so the setup below this block still runs at once with whatever cache exists.
if(!PreferencesManager.getInstance(getActivity()).hasCountruies() ||PreferencesManager.getInstance(getActivity()).getCountries().items==null ||PreferencesManager.getInstance(getActivity()).getCountries().items.size()==0)
{

    api.checkInternet(new Runnable() {
        @Override
        public void run() {
            //Loading Data
            BackgroundWorker.run(getActivity(), "Loading Countries..", new BackgroundWorker.TaskHandler() {

                @Override
                public void onError(Exception e) {
                    try {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    } catch (Exception e1) {
                    }

                }

                @Override
                public void onComplete(Object result) {
                    try {
                        // backgroundTask returns the Retrofit Response from getCountries, so this
                        // unchecked cast matches it; a wrong type would throw and reach the catch
                        // below.
                        Response<CountryModel> res = (Response<CountryModel>) result;
                        // The fetched body is saved first and then read back, so the adapter uses
                        // the same list the preferences now hold.
                        PreferencesManager.getInstance(getActivity()).addCountries(res.body());

                        //Counries
                        ArrayList<CountryData> countries;
                        CountryModel savedCountries = PreferencesManager.getInstance(getActivity()).getCountries();
                        // If getCountries returns null, reading items throws and an empty list is
                        // used, leaving an empty dropdown instead of a crash.
                        try {
                            countries = savedCountries.items;
                        } catch (Exception e) {
                            countries = new ArrayList<>();
                        }
                        countryCode.setVisibility(View.VISIBLE);
                        // Replaces the adapter set up from the cache below once the network list
                        // arrives; ArrayAdapter shows each CountryData using its toString.
                        ArrayAdapter<CountryData> city_adapter = new ArrayAdapter<CountryData>(SignUpScreenViewPagerParentOne.this.getActivity(), android.R.layout.simple_list_item_1, countries);
                        countryCode.setAdapter(city_adapter);
                        // Opening the dropdown on every touch shows the whole list without typing;
                        // returning false lets the field still take focus and cursor placement.
                        countryCode.setOnTouchListener(new View.OnTouchListener(){

                            @Override
                            @SuppressLint("ClickableViewAccessibility")
                            public boolean onTouch(View v,  MotionEvent event) {
                                countryCode.showDropDown();
                                countryCode.requestFocus();
                                return false;
                            }
                        });
                        // A final copy is needed because the anonymous listener can only capture
                        // effectively final locals.
                        final ArrayList<CountryData> finalCountries = countries;
                        countryCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                               @Override
                                                               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                   // The chosen country is found by comparing the field
                                                                   // text with each name, ignoring case, instead of
                                                                   // using position, which indexes the filtered
                                                                   // dropdown rather than finalCountries; the first
                                                                   // match is stored on the activity.
                                                                   for(int i=0;i< finalCountries.size();i++) {
                                                                       if (finalCountries.get(i).name.equalsIgnoreCase(countryCode.getText().toString())) {
                                                                           ((SignUpScreenViewPagerActivity) getActivity()).countryData =finalCountries.get(i);
                                                                           break;
                                                                       }
                                                                   }
                                                               }
                                                           }

                        );
                        //End Country

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
                    }




                }

                @Override
                public Object backgroundTask() throws Exception {
                    return api.getCountries().execute();
                }
            });


        }
    });}



// Runs on every view creation with the cached list. With an empty cache this builds an empty
// dropdown that the fetch's onComplete later replaces.
ArrayList<CountryData> countries;
        try {
                CountryModel countryModel = PreferencesManager.getInstance(getActivity()).getCountries();
        countries = countryModel.items;
        } catch (Exception e) {
        countries = new ArrayList<>();
        }
        countryCode.setVisibility(View.VISIBLE);
        ArrayAdapter<CountryData> city_adapter = new ArrayAdapter<CountryData>(SignUpScreenViewPagerParentOne.this.getActivity(), android.R.layout.simple_list_item_1, countries);
        countryCode.setAdapter(city_adapter);

        countryCode.setOnTouchListener(new View.OnTouchListener(){

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v,  MotionEvent event) {
        countryCode.showDropDown();
        countryCode.requestFocus();
        return false;
        }
        });
        final ArrayList<CountryData> finalCountries = countries;
        countryCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for(int i=0;i< finalCountries.size();i++) {
        if (finalCountries.get(i).name.equalsIgnoreCase(countryCode.getText().toString())) {
        ((SignUpScreenViewPagerActivity) getActivity()).countryData =finalCountries.get(i);
        break;
        }
        }
        }
        }

        );



        // Validation is nested, so checks run in order and only the first failing one shows its
        // toast; registration starts only after every check passes and a country code is set.
        Button butonNext = (Button) rootView.findViewById(R.id.buttonNext);
        butonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check user first name

                if (((userFirstName.getText().length()) > 0)) {

                    //check user last name
                    if (((userLastName.getText().length()) > 0)) {

                        // check user e-mail
                        if (userEMail.getText().toString().length() > 0) {

                            // A non-empty email that fails the pattern, such as one without an @
                            // part, stops here with the invalid address message.
                            if (userEMail.getText().toString().matches(emailPattern)) {

                                //check user name
                                if (((userName.getText().length()) > 2)) {

                                    //check the password

                                    Boolean passwordStateLogin = !userPassword.getText().toString().isEmpty();
                                    if (passwordStateLogin) {

                                        // check if the password is at least 6 chars
                                        Boolean passwordLength = (userPassword.getText().length()) > 5;
                                        // Length above 5 means at least six characters: "abcde" is
                                        // rejected, "abcdef" passes.
                                        if (passwordLength) {

                                            //check if the password is matching
                                            String passWord = userConfirmPassword.getText().toString();
                                            // The confirm field must equal the password exactly,
                                            // including case and spaces.
                                            if (passWord.equals(userPassword.getText().toString())) {
                                                player.FirstName = userFirstName.getText().toString();
                                                player.LastName = userLastName.getText().toString();
                                                player.Email = userEMail.getText().toString();
                                                player.Username = userName.getText().toString();
                                                player.Password = userPassword.getText().toString();

                                                // An empty invite field is sent as null rather than
                                                // an empty string, so a prefilled code only survives
                                                // if the field still shows it.
                                                if (!userInviteCode.getText().toString().isEmpty()) {
                                                    player.InvitationCode = userInviteCode.getText().toString();
                                                } else {
                                                    player.InvitationCode = null;
                                                }
                                                // With no country picked, countryData is null,
                                                // reading code throws and the toast is shown, and
                                                // the activity's parent is not assigned in that
                                                // case.
                                                try {
                                                    player.CountryCode = ((SignUpScreenViewPagerActivity) getActivity()).countryData.code;
                                                    ((SignUpScreenViewPagerActivity) getActivity()).parent = player;
                                                }
                                                catch (Exception e)
                                                {
                                                    Toast.makeText(getActivity(),"Country is not valid",Toast.LENGTH_SHORT).show();
                                                }
                                                // Registration uses the activity's parent, which the
                                                // try block above set to this same player object.
                                                if(player.CountryCode!=null)
                                                {
                                                    PlayerRegisterCreate parent = ((SignUpScreenViewPagerActivity) getActivity()).parent;
                                                    registerPlayer(parent);
                                                }

                                            } else {

                                                String message = "Passwords do not match";
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                            }


                                        } else {

                                            String message = "Password must be a minimum of 6 characters";
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                        }


                                    } else {

                                        String message = "Password is missing";
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                    }

                                } else {

                                    String message = "Username is missing";
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                }

                            } else {

                                String message = "The Email field is not a valid email address";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            String message = "Email is Missing";
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        }


                    } else {

                        String message = "Last name is missing";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    }

                } else {

                    String message = "First name is missing";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Prefill the form from the sponsor registration of the invite code
        if (((SignUpScreenViewPagerActivity) getActivity()).inviteCodeModel != null) {
            // Prefill runs only when the activity holds an invite model with a role list;
            // otherwise the form starts empty.
            if (((SignUpScreenViewPagerActivity) getActivity()).inviteCodeModel.forRoles != null) {
                User sponsor;
                try {
                    //get the current object
                    InviteCodeModel inviteCodeModel = ((SignUpScreenViewPagerActivity) getActivity()).inviteCodeModel;
                    sponsor = new User();


                    //find the registration of the sponsor role
                    for (int i=0; i < inviteCodeModel.forRoles.size(); i++) {
                        // The first role named Sponsor, ignoring case, supplies the data; if none
                        // matches, sponsor stays a freshly built User. A null roleName throws, and
                        // the catch returns the view without prefilling.
                        if (inviteCodeModel.forRoles.get(i).roleName.equalsIgnoreCase("Sponsor")) {
                            sponsor = inviteCodeModel.forRoles.get(i).registration;
                            break;
                        }
                    }
                } catch (Exception e) {
                    return rootView;
                }

                // Each field is set in its own try, so one failing read, such as a null
                // registration, does not skip the rest.
                try {
                    userFirstName.setText(sponsor.firstName);
                }catch (Exception e){}
                try {
                    userLastName.setText(sponsor.lastName);
                }catch (Exception e){}
                try {
                    userEMail.setText(sponsor.emailAddress);
                }catch (Exception e){}
                try {
                    userName.setText(sponsor.username);
                }catch (Exception e){}

                try {
                    // The code goes both into player and into the field; Next reads the field
                    // again, so clearing it there sends null.
                    player.InvitationCode = sponsor.invitationCode;
                    userInviteCode.setText(sponsor.invitationCode);
                }catch (Exception e){}
            }
        }

        return rootView;
    }

    /**
     * Hides the keyboard for whichever view has focus; getCurrentFocus returns null when nothing
     * is focused, which makes this throw, so callers must catch.
     */
    public static void hideSoftKeyboard(Activity activity) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If the activity has no countryData yet, reading name throws and the field is left
            // unchanged.
            countryCode.setText(((SignUpScreenViewPagerActivity) getActivity()).countryData.name);
        }
        catch (Exception e){}
    }

    /**
     * Sends the registration. On status 200, 201 or 204 it saves the credentials, clears the
     * stored user and token, then starts getToken. Any other status shows the server's message or
     * a generic error.
     */
    public void registerPlayer(final PlayerRegisterCreate parentRegisterCreate) {
        // Replaces the RestApi created in onCreateView; getToken and getUserDetail later use this
        // new instance through the api field.
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                //Loading Data
                BackgroundWorker.run(getActivity(), "Registering Parent...", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage()+"", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception i) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;
                            // Only these three codes count as success; any other status, including
                            // other 2xx codes, takes the error branch.
                            if (res.code() == 200 || res.code() == 201 || res.code() == 204) {
                                PreferencesManager.getInstance(getActivity()).setUsername(parentRegisterCreate.Username);
                                PreferencesManager.getInstance(getActivity()).setUserPassword(parentRegisterCreate.Password);
                                // The old user and token are removed so that only the ones stored
                                // by getToken and getUserDetail remain for the new account.
                                PreferencesManager.getInstance(getActivity()).removeUser();
                                PreferencesManager.getInstance(getActivity()).removeToken();

                                getToken(parentRegisterCreate.Username, parentRegisterCreate.Password);
                                // getToken runs asynchronously, so this toast appears before the
                                // token has been received.
                                Toast.makeText(getActivity(), "Parent successfully created!", Toast.LENGTH_SHORT).show();


                            } else {

                                // The error body is parsed as JSON; a body that is not JSON throws
                                // and lands in the catch, which shows the generic error.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e1) {

                            e1.printStackTrace();

                                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();

                        }


                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.registerParent(parentRegisterCreate).execute();
                    }
                });


            }
        });
    }

    /**
     * The last step of the chain, called by getToken after the token is saved; it stores the
     * returned user and moves the pager to page 6.
     */
    public void getUserDetail() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
//Loading Data
                BackgroundWorker.run(getActivity(), "Getting User Details", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");

                    }

                    @Override
                    public void onComplete(Object result) {
                        Response<User> res = (Response<User>) result;
                        // The body is passed on without a null check, and the page change runs
                        // whatever the body held.
                        PreferencesManager.getInstance(getActivity()).addUser(res.body());
                        ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(6);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getUserDetail().execute();

                    }
                });


            }
        });
    }

    /**
     * Requests an access token with the given credentials; a non-null body counts as success, so
     * the credentials and token are saved before getUserDetail runs.
     */
    public void getToken(final String username, final String password) {


        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                //Loading Data
                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {

                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Cant get Access Token..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");

                    }

                    @Override
                    public void onComplete(Object result) {

                        Response<Token> res = (Response<Token>) result;
                        Token token = res.body();
                        // Retrofit gives a null body for unsuccessful responses, so any failed
                        // status is reported here as wrong credentials.
                        if (token != null) {
                            PreferencesManager.getInstance(getActivity()).setUsername(username);
                            PreferencesManager.getInstance(getActivity()).setUserPassword(password);
                            Log.d("comp", "token received..");
                            PreferencesManager.getInstance(getActivity()).addToken(token);
                            getUserDetail();
                        } else {
                            Toast.makeText(getActivity(), "Error Username or Password", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getToken(username, password).execute();

                    }
                });


            }
        });

    }

}

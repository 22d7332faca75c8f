/*
 * Collects coach account details and checks them in a fixed order, showing a toast for the first
 * failing check and stopping there. Valid input is submitted through RestApi. Whenever the step
 * becomes the current page or resumes, it prefills the fields from the host activity's
 * inviteCodeModel, using the registration of the first role named Coach. On a success response it
 * replaces stored credentials in PreferencesManager, sets a coach-signup flag, opens SplashScreen
 * and finishes the wizard. The fragment must be hosted by SignUpScreenViewPagerActivity, because
 * it casts getActivity() to that type.
 */
package solderel.topya.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.InviteCodeModel;
import solderel.topya.Model.PlayerRegisterCreate;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.signin.SplashScreen;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.MyGlobalFunctions;

public class SignUpScreenViewPagerCoachOne extends Fragment {

    /**
     * One object per fragment, reused across submit attempts. Its InvitationCode can come from
     * prefill or from the typed field.
     */
    PlayerRegisterCreate player = new PlayerRegisterCreate();

    private EditText userFirstName;
    private EditText userLastName;

    private EditText userEMail;

    private EditText userName;
    private EditText userPassword;
    private EditText userConfirmPassword;
    private EditText userInviteCode;

    private RestApi api;

    /**
     * Used with String.matches, which requires the whole email text to match the pattern.
     */
    String emailPattern = MyGlobalFunctions.emailPattern;


    /**
     * Throws a NullPointerException when no view has focus; the caller here catches it.
     */
    public static void hideSoftKeyboard(Activity context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;

        // attachToRoot is false because the pager adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.signup_coach_1_screen, container, false);


        userFirstName = (EditText) rootView.findViewById(R.id.textViewFirstName);
        userLastName = (EditText) rootView.findViewById(R.id.textViewLastName);
        userEMail = (EditText) rootView.findViewById(R.id.textViewEmail);
        userName = (EditText) rootView.findViewById(R.id.textViewUsername);
        userPassword = (EditText) rootView.findViewById(R.id.textViewPassword);
        userConfirmPassword = (EditText) rootView.findViewById(R.id.textViewConfirmPassword);
        userInviteCode = (EditText) rootView.findViewById(R.id.textViewInviteCode);


        RelativeLayout rContainer = (RelativeLayout) rootView.findViewById(R.id.container);
        // Touching the form background hides the keyboard. Returning false leaves the event
        // unconsumed.
        rContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    hideSoftKeyboard(getActivity());
                } catch(Exception e) {

                }
                return false;
            }
        });

        Button butonSignUp = (Button) rootView.findViewById(R.id.buttonSignUp);
        butonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in this order: first name, last name, username length, password
                // present, password length, confirmation match, email present, email format. Only
                // the first failure is reported.
                if (userFirstName.getText().length() > 0)
                {



                    if (userLastName.getText().length() > 0)
                    {

                        // Requires at least 3 characters. A 1- or 2-character username such as
                        // "ab" still shows "Username is missing".
                        if (userName.getText().length() > 2)
                        {

                            if (!userPassword.getText().toString().isEmpty())
                            {
                                // Requires at least 6 characters; for example, a 5-character
                                // password gets the minimum-length toast.
                                if (userPassword.getText().length() > 5)
                                {
                                    // Exact, case-sensitive comparison of the two password fields.
                                    if (userConfirmPassword.getText().toString().equals(userPassword.getText().toString()) ) {

                                        if (userEMail.getText().toString().length() > 0 ) {

                                            if(!userEMail.getText().toString().matches(emailPattern)){
                                                Toast.makeText(getActivity(), "Invalid email address", Toast.LENGTH_SHORT).show();

                                            } else {
                                                // Values are copied as typed, without trimming.
                                                player.FirstName = userFirstName.getText().toString();
                                                player.LastName = userLastName.getText().toString();
                                                player.Email = userEMail.getText().toString();
                                                player.Username = userName.getText().toString();
                                                player.Password = userPassword.getText().toString();
                                                // A typed invite code replaces a prefilled one. An
                                                // empty field keeps the code set during prefill.
                                                if (!userInviteCode.getText().toString().isEmpty())
                                                    player.InvitationCode = userInviteCode.getText().toString();

                                                registerCoach(player);
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), "Email is Missing", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_SHORT).show();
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
        });

        return rootView;
    }



    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Prefill the form from the invitation code data, if any
            User registrationPom;
            try {

                // If the fragment is detached, getActivity() is null and this field access throws.
                // The catch below then returns without prefilling.
                InviteCodeModel inviteCodeModelPom = ((SignUpScreenViewPagerActivity)getActivity()).inviteCodeModel;

                if (inviteCodeModelPom == null || inviteCodeModelPom.forRoles == null) {
                    return;
                }

                final InviteCodeModel inviteCodeModel = ((SignUpScreenViewPagerActivity)getActivity()).inviteCodeModel;

                // A fresh User is the fallback when no role is named Coach, so the field updates
                // below still run.
                registrationPom = new User();

                // The role name match ignores case, and the first matching role wins.
                for (int i = 0; i < inviteCodeModelPom.forRoles.size(); i++) {
                    if (inviteCodeModelPom.forRoles.get(i).roleName.equalsIgnoreCase("Coach")) {
                        registrationPom = inviteCodeModelPom.forRoles.get(i).registration;
                        break;
                    }
                }

            } catch (Exception e) {
                return;
            }

            // Each field is set in its own try so that one failure does not skip the rest. A
            // failure can come from views not yet inflated or from a null registration.
            try {
                userFirstName.setText(registrationPom.firstName);
            } catch(Exception e) {

            }

            try {
                userLastName.setText(registrationPom.lastName);
            } catch(Exception e) {

            }

            try {
                userEMail.setText(registrationPom.emailAddress);

            } catch(Exception e) {

            }

            try {
                userName.setText(registrationPom.username);
            } catch(Exception e) {

            }

            try {
                // Keeps the invited code on player so that submission carries it even when the
                // invite field is left empty.
                player.InvitationCode = registrationPom.invitationCode;
            } catch(Exception e) {

            }

        }
    }



    @Override
    public void onResume() {

        // This check is outside any try, so a host other than SignUpScreenViewPagerActivity makes
        // the cast throw here.
        if(((SignUpScreenViewPagerActivity)getActivity()).inviteCodeModel == null || ((SignUpScreenViewPagerActivity)getActivity()).inviteCodeModel.forRoles == null) {
            super.onResume();
            return;
        }

        User registrationPom;
        try {
            InviteCodeModel inviteCodeModelPom = ((SignUpScreenViewPagerActivity)getActivity()).inviteCodeModel;
            registrationPom = new User();

            // Same first-Coach-role search as in setMenuVisibility.
            for (int i = 0; i < inviteCodeModelPom.forRoles.size(); i++) {
                if (inviteCodeModelPom.forRoles.get(i).roleName.equalsIgnoreCase("Coach")) {
                    registrationPom = inviteCodeModelPom.forRoles.get(i).registration;
                    break;
                }
            }
        } catch(Exception e) {
            super.onResume();
            return;
        }

        try {
            userFirstName.setText(registrationPom.firstName);
        } catch(Exception e) {

        }

        try {
            userLastName.setText(registrationPom.lastName);
        } catch(Exception e) {

        }

        try {
            userEMail.setText(registrationPom.emailAddress);

        } catch(Exception e) {

        }

        try {
            userName.setText(registrationPom.username);
        } catch(Exception e) {

        }

        try {
            player.InvitationCode = registrationPom.invitationCode;
        } catch(Exception e) {

        }


        super.onResume();
    }



    /**
     * Follows the same checkInternet and BackgroundWorker flow as the activity's invite-code
     * lookup, submitting the given object synchronously in backgroundTask.
     */
    public void registerCoach(final PlayerRegisterCreate parentRegisterCreate) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Registering Coach...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(final Exception e) {
                        // Wrapped because Toast.makeText throws if the fragment is detached and
                        // getActivity() returns null.
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch(Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(final Object result) {

                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;
                            // Success is 200, 201 or 204. Any other status shows the JSON message
                            // when one is present, or the generic error otherwise.
                            if(res.code() != 200 && res.code() != 201 && res.code() != 204) {
                                // Problem
                                final JSONObject obj;
                                // A non-JSON error body throws here and ends in the generic toast
                                // from the outer catch.
                                obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                // Removes any stored user and token from an earlier session before
                                // saving the new username, password and coach-signup flag.
                                PreferencesManager.getInstance(getActivity()).removeUser();
                                PreferencesManager.getInstance(getActivity()).removeToken();
                                PreferencesManager.getInstance(getActivity()).setUsername(parentRegisterCreate.Username);
                                PreferencesManager.getInstance(getActivity()).setUserPassword(parentRegisterCreate.Password);
                                PreferencesManager.getInstance(getActivity()).setCoachSignup(true);
                                Toast.makeText(getActivity(), "Coach successfully created!", Toast.LENGTH_SHORT).show();

                                // Finishing the host activity after starting SplashScreen removes
                                // the wizard from the back stack.
                                Intent intent = new Intent(getActivity(), SplashScreen.class);
                                startActivity(intent);
                                getActivity().finish();

                            }

                        } catch(Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.registerCoach(parentRegisterCreate).execute();
                    }
                });
            }
        });
    }
}

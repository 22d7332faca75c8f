/*
 * Drives the sign-in screen: it checks the username and password fields, requests an access token,
 * stores the credentials and token through PreferencesManager, and then opens SplashScreen. At
 * startup it also asks for a token without credentials and stores any token returned. A
 * forgot-password dialog sends a reset request and then shows an info-only dialog. Each network
 * action passes a Runnable to RestApi.checkInternet, which hands a TaskHandler to
 * BackgroundWorker.run. In that handler, backgroundTask makes the Retrofit call with execute(),
 * and onComplete casts the result back to a Response. The username and password fields connect the
 * click handler to getToken's request and its success path.
 */
package solderel.topya.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.Token;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.signup.SignUpScreenViewPagerActivity;
import solderel.topya.utils.BackgroundWorker;

public class SignInActivity extends AppCompatActivity {

    /**
     * The view fields are bound once in onCreate, and every listener below depends on them being
     * set.
     */
    EditText txtUserName, txtPassword;
    Button signinButton;
    TextView btnForgotPassword;
    /**
     * Static handle to the current instance, set in onCreate and cleared in onDestroy only while
     * it still points at that instance.
     */
    public static Activity fa;
    private RestApi api;
    /**
     * Copied from the text fields on each sign-in click, then read by getToken both to build the
     * request and to persist the credentials on success.
     */
    String password = "", username = "";

    /**
     * Returns true for null, for "" and for whitespace-only text. For example, "  " is not empty
     * to TextUtils.isEmpty, but its trimmed length is 0, so the result is true.
     */
    public static boolean isNullOrEmpty(String inputText) {

        return TextUtils.isEmpty(inputText) || inputText.trim().length() == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_start_screen);

        txtUserName = (EditText) findViewById(R.id.txt_username);
        txtPassword = (EditText) findViewById(R.id.txt_password);
        fa = this;

        api = new RestApi(SignInActivity.this);
        signinButton = (Button) findViewById(R.id.signin_button);

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are read into the fields before getToken runs, because its background task
                // and success branch use the fields rather than the views.
                username = txtUserName.getText().toString();
                password = txtPassword.getText().toString();
                // Only the length is tested, so a value of a single space passes and is sent to
                // the server as typed.
                if (username.length() > 0 && password.length() > 0) {
                    getToken();
                } else {
                    Toast.makeText(SignInActivity.this, "Username or Password is incorrect.", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnForgotPassword = (TextView) findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog();
            }
        });
        // Starts the credential-free token request at the end of onCreate, after api has been
        // created.
        clientToken();

    }

    private void show_dialog() {

        // A new dialog is built on every tap, so each one starts with an empty field.
        final Dialog dialogReset = new Dialog(this);

        dialogReset.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReset.setContentView(R.layout.forgot_password_dialog);

        final EditText txtEmailOrUserName = (EditText) dialogReset.findViewById(R.id.txtEmailOrUserName);

        Button btnReset = (Button) dialogReset.findViewById(R.id.btn_Reset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String txtEmailOrUserNameString = txtEmailOrUserName.getText().toString();
                // Uses isEmpty without trimming, so whitespace-only input is accepted and sent.
                if (txtEmailOrUserNameString.isEmpty()) {
                    Toast.makeText(SignInActivity.this, "You must enter email or username", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is passed along so that forgotPassword can dismiss it only after
                    // the request succeeds.
                    forgotPassword(txtEmailOrUserNameString, dialogReset);
                    Log.e("dialog", "reset");
                }
            }
        });

        Button btnCancel = (Button) dialogReset.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReset.dismiss();
                Log.e("dialog", "cancel");
            }
        });

        // Copies the window's current attributes and changes only the width, so that the other
        // window settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogReset.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogReset.show();
        // Applied after show(), so the full-width setting is set on the window as it is displayed.
        dialogReset.getWindow().setAttributes(lp);

        dialogReset.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dialog", "onDismiss");
            }
        });
    }

    /**
     * Has the signature Android requires for a click method named in a layout; nothing in this
     * class calls it.
     */
    public void create_account(View view) {
        Intent i = new Intent(SignInActivity.this, SignUpScreenViewPagerActivity.class);

        startActivity(i);
    }

    public void clientToken() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(SignInActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignInActivity.this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The unchecked cast holds only because backgroundTask below returns a
                            // Response from the token call.
                            Response<Token> res = (Response<Token>) result;
                            Token token = res.body();
                            switch (res.code()) {
                                case 200:
                                // Retrofit gives a null body for 204, so a token is stored only on
                                // a 200 that has a body.
                                case 204:// for empty response
                                    if (token != null) {
                                        Log.d("comp client", "token received");
                                        PreferencesManager.getInstance(SignInActivity.this).addToken(token);
                                    }
                                    break;
                                case 400:
                                    // errorBody() can be read only once, and any failure while
                                    // parsing it falls into the empty catch, so this request never
                                    // shows an error.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("error_description")) {
                                    }
                                    break;

                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.clientToken().execute();
                    }
                });
            }

        });
    }

    /**
     * The caller must set username and password first; the sign-in click does this before calling.
     */
    public void getToken() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                // Unlike clientToken, this passes a loading text to BackgroundWorker.run.
                BackgroundWorker.run(SignInActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignInActivity.this, "Cant get Access Token..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Token> res = (Response<Token>) result;
                            Token token = res.body();

                            // Example: a 200 with a token body saves the username, password and
                            // token, then opens SplashScreen. A 204 yields a null body and shows
                            // the error toast instead.
                            switch (res.code()) {
                                case 200:
                                case 204:// for empty response
                                    if (token != null) {
                                        PreferencesManager.getInstance(SignInActivity.this).setUsername(username);
                                        PreferencesManager.getInstance(SignInActivity.this).setUserPassword(password);
                                        Log.d("comp", "token received");
                                        // The credentials are saved before the token, and all
                                        // three are saved before SplashScreen starts.
                                        PreferencesManager.getInstance(SignInActivity.this).addToken(token);
                                        Intent intent = new Intent(SignInActivity.this, SplashScreen.class);
                                        startActivity(intent);
                                        // finish() removes this screen from the back stack once
                                        // sign-in succeeds.
                                        finish();
                                    } else {
                                        Toast.makeText(SignInActivity.this, "Error Username or Password", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                case 400:
                                    // Shows the server's error_description if the 400 body has
                                    // one; otherwise nothing is shown.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("error_description")) {
                                        Toast.makeText(SignInActivity.this, obj.getString("error_description"), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SignInActivity.this, "Cant get Access Token..", Toast.LENGTH_LONG).show();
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance being destroyed from clearing the reference
        // that a newer instance has set.
        if (fa == this) {
            fa = null;
        }
        super.onDestroy();
    }

    /**
     * The Dialog parameter is the input dialog, which stays open unless the request completes
     * without an exception.
     */
    public void forgotPassword(final String emailOrUserName, final Dialog dialogReset) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(SignInActivity.this, "Sending..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignInActivity.this, "Cant get Access..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        Response<ResponseBody> response = (Response<ResponseBody>) result;

                        try {
                            // For a non-2xx response, body() is null, so string() throws. The
                            // catch then shows a toast, and the input dialog stays open.
                            ResponseBody data = response.body();
                            Log.d("reset Password response", data.string());
                            // The info dialog opens before the input dialog is dismissed.
                            show_dialog_alert();
                            dialogReset.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SignInActivity.this, "Cant get Access..", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.forgotPassword(emailOrUserName).execute();
                    }
                });
            }
        });
    }

    // Reuses the reset dialog layout to show only the info text after a reset request
    private void show_dialog_alert() {
        final Dialog dialogReset = new Dialog(this);
        dialogReset.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReset.setContentView(R.layout.forgot_password_dialog);
        final EditText txtEmailOrUserName = (EditText) dialogReset.findViewById(R.id.txtEmailOrUserName);
        // The email field is hidden so that the shared layout shows only the info text.
        txtEmailOrUserName.setVisibility(View.GONE);

        TextView txt_info = (TextView) dialogReset.findViewById(R.id.txt_info);
        txt_info.setVisibility(View.VISIBLE);
        LinearLayout linearBottom = (LinearLayout) dialogReset.findViewById(R.id.bottomView);
        // Hides the bottomView container as well, leaving txt_info as the only visible content.
        linearBottom.setVisibility(View.GONE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogReset.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogReset.show();
        // As in show_dialog, the full width is applied only after the dialog is shown.
        dialogReset.getWindow().setAttributes(lp);

        dialogReset.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dialog", "onDismiss");
            }
        });
    }

}

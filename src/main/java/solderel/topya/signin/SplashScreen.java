/*
 * Startup screen that decides which screen the app opens next. onCreate reads the stored username
 * and password, and onStart opens a Branch session whose callback may pull an invite code out of
 * the link data and then routes the user. With a saved token it calls getUserDetail; otherwise
 * getToken logs in with the stored credentials and, on success, saves the token and calls
 * getUserDetail. getUserDetail stores the returned user, picks a role (asking through a dialog
 * when there are several) and starts that role's main activity, while a 401 reply drops the token
 * and goes back through getToken. The fields username, userPassword, branchInviteCode, roleName
 * and intent are shared by these callbacks.
 */
package solderel.topya.signin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.MainActivity;
import solderel.topya.Model.InviteCodeBranchModel;
import solderel.topya.Model.Token;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.coach.signup.CoachViewPagerSignUpActivity;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.signup.SignUpScreenViewPagerActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

public class SplashScreen  extends AppCompatActivity {



    /**
     * REST client created in onCreate; both network methods pass their work to its checkInternet
     * before making the blocking call on a background worker.
     */
    private RestApi api;
    /**
     * Reused by every branch that picks the next screen; each branch overwrites it just before
     * startActivity.
     */
    Intent intent;
    /**
     * Starts as the user's first role and is replaced by the dialog choice when the user has more
     * than one.
     */
    String roleName;
    /**
     * Invite code from the Branch link data; stays null when the link carried none or an empty
     * one. It is passed on as the CODE_FROM_BRANCH_IO extra.
     */
    private String branchInviteCode = null;
    ImageView brandImage;
    TextView sponsoredByText;
    /**
     * Both stay null if reading preferences fails in onCreate; the isEmpty() checks that use them
     * sit inside try blocks whose catch branches then supply the fallback route.
     */
    String username = null;
    String userPassword = null;
    private ImageDoneDownloadingListener mBrandImageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topya_splash_screen);
        // Sets up the Branch SDK here so that Branch.getInstance() in onStart returns a ready
        // instance.
        Branch.getAutoInstance(getApplicationContext());
        brandImage = (ImageView) findViewById(R.id.imageView2);
        sponsoredByText = (TextView) findViewById(R.id.textView3);
        ///brand
        brandImage.setVisibility(View.INVISIBLE);
        // The sponsor logo and caption stay hidden unless getUserDetail finds an organization logo
        // URL.
        sponsoredByText.setVisibility(View.INVISIBLE);
        ///brand
        api = new RestApi(this);
        // Any error while reading the stored credentials is swallowed, leaving both values null.
        try {
            username = PreferencesManager.getInstance(this).getUsername();
            userPassword = PreferencesManager.getInstance(this).getUserPassword();
        }catch(Exception ex) {
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();
        // The link data of the launching intent is passed in, and all routing happens in this
        // callback, so nothing moves on until Branch reports back.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    Log.d("BranchConfigTest", "deep link data: " + referringParams.toString());
                    try {
                        // Gson maps the link parameters onto InviteCodeBranchModel; a value such
                        // as {"InviteCode":"ABC"} sets branchInviteCode to "ABC", while a missing
                        // or empty code leaves it unchanged.
                        InviteCodeBranchModel inviteCodeBranchModel = new Gson().fromJson(referringParams.toString(), InviteCodeBranchModel.class);
                        String inviteCodePom = inviteCodeBranchModel.InviteCode;
                        if (!(inviteCodePom == null) && !(inviteCodePom.equalsIgnoreCase(""))) {
                            Log.d("BranchConfigTest", "deep link data: inviteCode ->  " + inviteCodePom);
                            branchInviteCode = inviteCodePom;
                        }
                    }catch(Exception ignored) {
                        ignored.printStackTrace();
                    }
                } else {
                    // A Branch error is only logged; routing below still runs, just without an
                    // invite code.
                    Log.i("BranchConfigTest Error", error.getMessage());
                }

                // A saved token skips the login step and goes straight to loading the user.
                Token token = PreferencesManager.getInstance(SplashScreen.this).getToken();
                if(token != null) getUserDetail();
                else {
                    try{
                        // Stored credentials come first and log in silently. Failing that, an
                        // invite code opens sign-up with role extra 1. Otherwise getToken is still
                        // called with whatever credentials exist. A null username or password
                        // throws here and the catch also falls back to getToken.
                        if (!username.isEmpty() && !userPassword.isEmpty()) {
                            getToken();
                        } else if (!(branchInviteCode == null) && !(branchInviteCode.equalsIgnoreCase(""))) {
                            startActivity(new Intent(SplashScreen.this, SignUpScreenViewPagerActivity.class).putExtra("ROLE_FROM_BRANCH_IO", 1).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode));
                            finish();
                        } else {
                            getToken();
                        }
                    }catch (Exception ignored) {
                        getToken();
                    }
                }
            }



        }, this.getIntent().getData(), this);

    }



    /**
     * Common fallback for every failure path: opens the sign-in screen and closes this one.
     */
    public void backToSignInActivity() {
        intent = new Intent(SplashScreen.this, SignInActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the one caused by starting the next screen, finishes this activity,
        // so it never remains in the back stack.
        finish();
    }


    public void getUserDetail() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
        BackgroundWorker.run(SplashScreen.this, "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception ex)
            {
                ex.printStackTrace();

                // Any exception from the request, a timeout among them, lands here and sends the
                // user to sign-in.
                Toast.makeText(SplashScreen.this, "System timeout", Toast.LENGTH_LONG).show();
                Log.d("comp", "err");
                backToSignInActivity();
            }

            @Override
            public Object backgroundTask() throws Exception {

                // execute() blocks on the background thread and returns the whole Retrofit
                // Response, so onComplete can inspect the status code before using the body.
                return api.getUserDetail().execute();
            }

            @Override
            public void onComplete(Object result) {

                // Unchecked cast; it matches what backgroundTask returns.
                Response<User> res = (Response<User>) result;

                // An unauthorized reply means the saved token has expired: drop it and request a
                // new one with the stored credentials.
                if (res.code() == 401) {
                    PreferencesManager.getInstance(SplashScreen.this).removeToken();
                    getToken();
                    return;
                }

                ///Adding user

                PreferencesManager.getInstance(SplashScreen.this).addUser(res.body());
                // The user is read back from preferences after being saved, and both routing and
                // the brand logo use this stored copy.
                final User u = PreferencesManager.getInstance(SplashScreen.this).getUser();

                // Routing needs at least one role; with none, or no user, the else branch sends
                // the user to sign-in.
                if(u != null && u.roles != null && u.roles.size() > 0)
                {

                    roleName = u.roles.get(0).roleName;
                    final ArrayList<String> arrayroles = new ArrayList<String>();
                    for (int i = 0; i < u.roles.size(); i++) {
                        arrayroles.add(u.roles.get(i).roleName);
                    }

                    // With several roles the user chooses one; the list order is the same as
                    // u.roles, so the clicked index maps straight back to a role name.
                    if (u.roles.size() > 1) {
                        CharSequence[] charSequenceArray = arrayroles.toArray(new CharSequence[arrayroles.size()]);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                        builder.setTitle("Choose role");

                        builder.setItems(charSequenceArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Role names are compared ignoring case: Player opens
                                // MainActivity, Sponsor opens ParentMainActivity, ClubAdmin opens
                                // CoachMainActivity, and any unknown name goes to sign-in. Only
                                // Player, ClubAdmin and Coach-main carry the invite code.
                                roleName = arrayroles.get(which);
                                Log.d("roleName ", roleName + "..");
                                PreferencesManager.getInstance(SplashScreen.this).setUserRole(roleName);

                                if (roleName.equalsIgnoreCase("Player")){
                                    intent = new Intent(SplashScreen.this, MainActivity.class).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode);
                                } else if (roleName.equalsIgnoreCase("Sponsor")) {
                                    intent = new Intent(SplashScreen.this, ParentMainActivity.class);
                                } else if (roleName.equalsIgnoreCase("ClubAdmin")) {
                                    intent = new Intent(SplashScreen.this, CoachMainActivity.class).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode);
                                } else if(roleName.equalsIgnoreCase("Coach")) {
                                    // In this dialog path a coach goes to coach sign-up when there
                                    // are no coach details, no teams, or an empty team list;
                                    // otherwise to the coach main screen.
                                    if(u.coachDetail == null || u.coachDetail.teams == null || u.coachDetail.teams.items.size() == 0) {
                                        intent = new Intent(SplashScreen.this, CoachViewPagerSignUpActivity.class);
                                    } else {
                                        intent = new Intent(SplashScreen.this, CoachMainActivity.class).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode);
                                    }
                                } else {
                                    Log.e("Error roleName", "no correct roleName");
                                    intent = new Intent(SplashScreen.this, SignInActivity.class);
                                }
                                startActivity(intent);
                                finish();
                            }
                        });
                        // Dismissing the chooser without picking a role returns to sign-in.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                intent =new Intent(SplashScreen.this, SignInActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                                // If the dialog cannot be shown, the activity just finishes
                                // without opening another screen.
                                try {
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }catch (Exception ex) {

                                    finish();
                                }

                        } else {
                        // Single-role path: roleName still holds u.roles.get(0) and is saved as
                        // the current role before routing with the same mapping as the dialog.
                        Log.d("roleName ", roleName + "..");
                        PreferencesManager.getInstance(SplashScreen.this).setUserRole(roleName);

                        if (roleName.equalsIgnoreCase("Player")){
                        intent = new Intent(SplashScreen.this, MainActivity.class).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode);
                        } else if (roleName.equalsIgnoreCase("Sponsor")) {
                            intent = new Intent(SplashScreen.this, ParentMainActivity.class);
                        } else if (roleName.equalsIgnoreCase("ClubAdmin")) {
                            intent = new Intent(SplashScreen.this, CoachMainActivity.class).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode);
                        } else if(roleName.equalsIgnoreCase("Coach")) {
                            // Unlike the dialog path, this branch relies on the stored
                            // coach-signup flag and clears it once it is used, so the sign-up
                            // pager opens only once.
                            if (PreferencesManager.getInstance(SplashScreen.this).isCoachSignup()) {
                                intent = new Intent(SplashScreen.this, CoachViewPagerSignUpActivity.class);
                                PreferencesManager.getInstance(SplashScreen.this).setCoachSignup(false);
                            } else
                                intent = new Intent(SplashScreen.this, CoachMainActivity.class).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode);
                        } else {
                            Log.e("Error roleName", "no correct roleName");
                            intent = new Intent(SplashScreen.this, SignInActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Reached when the user is null or has no roles.
                    intent =new Intent(SplashScreen.this, SignInActivity.class);
                    Log.e("Error roleName", "no specified roleName");
                    startActivity(intent);
                    finish();
                }
                ///brand
                if(u != null && u.primaryOrganization != null && u.primaryOrganization.brandedLogoUrl != null)
                {
                    brandImage.setVisibility(View.VISIBLE);
                    sponsoredByText.setVisibility(View.VISIBLE);
                    brandImage.setImageBitmap(null);
                    mBrandImageListener = new ImageDoneDownloadingListener() {

                        @Override
                        public void onImageDownloaded(int position,
                                                      boolean isItDownloaded, Bitmap bitmap, String imgName) {
                            brandImage.setImageBitmap(bitmap);

                        }
                    };

                    // GetXMLTask downloads the logo and reports the bitmap through the listener,
                    // which puts it into brandImage.
                    GetXMLTask task1 = new GetXMLTask(SplashScreen.this,
                            mBrandImageListener,
                            u.primaryOrganization.brandedLogoUrl, 100,
                            true);
                    // The task keeps its own reference to the listener, so clearing the field does
                    // not stop the callback.
                    mBrandImageListener = null;
                    try{
                    // Errors from starting the download are ignored; the logo is optional.
                    task1.execute(new String[] { u.primaryOrganization.brandedLogoUrl });
                    }
                    catch(Exception ex) { }
                }
                else
                {
                    brandImage.setVisibility(View.INVISIBLE);
                    sponsoredByText.setVisibility(View.INVISIBLE);
                }

            }
        });
            }
        });
    }
    //Get Token
    public void getToken() {
        // Logs in with the stored username and password; a token goes on to getUserDetail, and any
        // failure ends on sign-in or, with an invite code and no credentials, on sign-up.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
        BackgroundWorker.run(SplashScreen.this, "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception ex)
            {
                ex.printStackTrace();

                // The saved token is removed so the next launch does not reuse it.
                Toast.makeText(SplashScreen.this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                Log.d("comp", "err");
                PreferencesManager.getInstance(SplashScreen.this).removeToken();
                try{
                    // Same precedence as onStart: credentials send the user to sign-in, otherwise
                    // an invite code opens sign-up, and a null value throws into the catch, which
                    // also goes to sign-in.
                    if (!username.isEmpty() && !userPassword.isEmpty()) {
                        backToSignInActivity();
                    } else if (!(branchInviteCode == null) && !(branchInviteCode.equalsIgnoreCase(""))) {
                        startActivity(new Intent(SplashScreen.this, SignUpScreenViewPagerActivity.class).putExtra("ROLE_FROM_BRANCH_IO", 1).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode));
                        finish();
                    } else {
                        backToSignInActivity();
                    }
                }catch (Exception ignored) {
                    backToSignInActivity();
                }
            }

            @Override
            public void onComplete(Object result) {
                try {
                    Response<Token> res = (Response<Token>) result;
                    Token token = res.body();
                    // Both 200 and 204 count as success, but only a non-null body holds a token;
                    // without one the same fallback as onError applies.
                    if(res.code() == 200 ||
                            res.code() == 204){
                        if(token != null) {
                            Log.d("comp", "token received");
                            PreferencesManager.getInstance(SplashScreen.this).addToken(token);
                            // The new token is stored before getUserDetail runs, because that
                            // request relies on the saved token.
                            getUserDetail();
                        }
                        else {
                            try{
                                if (!username.isEmpty() && !userPassword.isEmpty()) {
                                    backToSignInActivity();
                                } else if (!(branchInviteCode == null) && !(branchInviteCode.equalsIgnoreCase(""))) {
                                    startActivity(new Intent(SplashScreen.this, SignUpScreenViewPagerActivity.class).putExtra("ROLE_FROM_BRANCH_IO", 1).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode));
                                    finish();
                                } else {
                                    backToSignInActivity();
                                }
                            }catch (Exception ignored) {
                                backToSignInActivity();
                            }
                        }
                    }else if(res.code() == 400){ // bad request
                        // The server message is shown only when at least one credential is
                        // non-empty; a null credential throws here, and the outer catch turns that
                        // into the generic error and sign-in.
                        if (!username.isEmpty() || !userPassword.isEmpty()) {
                        // error_description is shown when the error body has it; otherwise the
                        // generic error string is shown.
                        JSONObject obj = new JSONObject(res.errorBody().string());

                        if (obj.has("error_description"))
                            Toast.makeText(SplashScreen.this, obj.getString("error_description"), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(SplashScreen.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                        try{
                            // After the message, routing follows the same
                            // credential-then-invite-code order as the other failure paths.
                            if (!username.isEmpty() && !userPassword.isEmpty()) {
                                backToSignInActivity();
                            } else if (!(branchInviteCode == null) && !(branchInviteCode.equalsIgnoreCase(""))) {
                                startActivity(new Intent(SplashScreen.this, SignUpScreenViewPagerActivity.class).putExtra("ROLE_FROM_BRANCH_IO", 1).putExtra("CODE_FROM_BRANCH_IO", branchInviteCode));
                                finish();
                            } else {
                                backToSignInActivity();
                            }
                        }catch (Exception ignored) {
                            backToSignInActivity();
                        }
                    } else {
                        // Any other status code gets the generic error and sign-in.
                        Toast.makeText(SplashScreen.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        backToSignInActivity();
                    }

                } catch (Exception ex) {
                    // Covers a failed cast, unreadable error JSON and null credentials alike:
                    // generic error, then sign-in.
                    Toast.makeText(SplashScreen.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    backToSignInActivity();
                }

            }

            @Override
            public Object backgroundTask() throws Exception {
                    // Runs on the background worker with the credentials read in onCreate, which
                    // may be null or empty.
                    return api.getToken(username, userPassword).execute();
            }
        });
            }
        });
    }

}

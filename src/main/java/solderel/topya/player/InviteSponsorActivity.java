/*
 * Screen where the player invites a sponsor by email or phone. On create it reads the stored user,
 * wires the buttons, and fetches the first listed sponsor's details to prefill both fields.
 * Sending needs at least one non-empty field, and an entered email must match emailPattern, while
 * the phone is not checked. Both network calls go through checkInternet and then BackgroundWorker,
 * with the request in backgroundTask and the result handled in onComplete or onError. A 200 or 204
 * reply to the invite closes the screen.
 */
package solderel.topya.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Response;

import solderel.topya.Model.SponsorInvite;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.MyGlobalFunctions;

public class InviteSponsorActivity extends AppCompatActivity {
    private SponsorInvite sponsor;
    private User userMain, userSponsor;
    private int position;
    private RestApi api;
    private Button buttonSend, buttonSkip;

    private EditText sponsorEmail, sponsorPhone;

    /**
     * The whole email text must match this pattern, since String.matches tests the full string.
     */
    private String emailPattern = MyGlobalFunctions.emailPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_sponsor);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        RelativeLayout relativeNotificationArea = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);
        relativeNotificationArea.setVisibility(View.INVISIBLE);
        mainTitle.setText(R.string.lbl_complete_profile);
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        api = new RestApi(this);

        // Both requests read this user; the prefill dereferences
        // playerDetail.sponsors.items.get(0), so it needs a user with at least one sponsor.
        userMain = PreferencesManager.getInstance(this).getUser();


        buttonSend = (Button) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both empty shows a toast; a non-empty email must match or gets a field error; an
                // empty email with a phone such as "555" sends without checking the phone.
                if (sponsorEmail.getText().toString().isEmpty() && sponsorPhone.getText().toString().isEmpty()) {
                    Toast.makeText(InviteSponsorActivity.this, "Please insert Email or Phone number.", Toast.LENGTH_LONG).show();
                } else {
                    if (!sponsorEmail.getText().toString().isEmpty()) {
                        if (sponsorEmail.getText().toString().matches(emailPattern))
                            callInvite();
                        else
                            sponsorEmail.setError("Invalid Email");
                    } else {
                        callInvite();
                    }
                }
            }
        });

        buttonSkip = (Button) findViewById(R.id.buttonSkip);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // These lookups can follow the listener setup because the listeners read the fields only
        // when clicked.
        this.sponsorEmail = (EditText) findViewById(R.id.textViewEmail);
        this.sponsorPhone = (EditText) findViewById(R.id.textViewUsername);


        // Runs after the fields are assigned, because onComplete writes into them.
        getSponsorInfo();

    }

    private void callInvite() {

        // Both values are copied even when empty, so an unused field is sent as an empty string.
        sponsor = new SponsorInvite();
        sponsor.sponsorEmail = this.sponsorEmail.getText().toString();
        sponsor.sponsorPhone = this.sponsorPhone.getText().toString();

        invite(sponsor);
    }

    public void getSponsorInfo() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(InviteSponsorActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete(Object o) {
                        Response<Object> res = (Response<Object>) o;
                        // Writing the body back to JSON and parsing it as User converts whatever
                        // object the body was into a User; a null body becomes "null", which
                        // parses to null and ends the method.
                        userSponsor = new Gson().fromJson(new Gson().toJson(res.body()), User.class);
                        if (userSponsor == null) {
                            return;
                        }
                        // Only values the server returned overwrite what the fields hold.
                        if(userSponsor.emailAddress != null) {
                            sponsorEmail.setText(userSponsor.emailAddress);
                        }
                        if(userSponsor.phoneNumber != null) {
                            sponsorPhone.setText(userSponsor.phoneNumber);
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(userMain.playerDetail.sponsors.items.get(0).href).execute();
                    }
                });
            }
        });
    }

    /**
     * Method to invite a sponsor
     *
     * @param sponsor SponsorInvite
     */
    public void invite(final SponsorInvite sponsor) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(InviteSponsorActivity.this, "Please Wait...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(InviteSponsorActivity.this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete(Object o) {
                        Response<ResponseBody> res = (Response<ResponseBody>) o;
                        // Both 200 and 204 count as success; any other code, e.g. 400, shows the
                        // error and keeps the screen open for another try.
                        if (res.code() == 200 || res.code() == 204) {
                            Toast.makeText(InviteSponsorActivity.this, "Invite sent!", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(InviteSponsorActivity.this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The invite is posted under the logged-in user's id with the entered
                        // email and phone.
                        return api.inviteSponsor(userMain.getUserId(), sponsor).execute();
                    }
                });
            }
        });
    }

}

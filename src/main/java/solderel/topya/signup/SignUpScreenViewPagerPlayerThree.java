/*
 * Finishes player sign-up by sending the PlayerRegisterCreate kept on the host activity, then
 * signs the new player in. Send copies the sponsor email and phone fields onto that shared object
 * before registering, while Skip registers it as it stands. registerPlayer posts the player, and
 * on 200 or 204 stores the credentials, clears any saved token and calls getToken. getToken reuses
 * the api that registerPlayer created, so it must run after registerPlayer. On a token it saves
 * it, opens SplashScreen and finishes both this activity and SignInActivity.fa when that is set.
 */
package solderel.topya.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PlayerRegisterCreate;
import solderel.topya.Model.Token;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import solderel.topya.utils.BackgroundWorker;

public class SignUpScreenViewPagerPlayerThree extends Fragment {

    private EditText sponsorEmail;
    private EditText sponsorPhone;
    private TextView textGreetsUserName;
    private RestApi api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.signup_player_3_screen, container, false);
        Button butonSend = (Button) rootView.findViewById(R.id.buttonSend);
        Button butonSkip = (Button) rootView.findViewById(R.id.buttonSkip);
        sponsorEmail = (EditText) rootView.findViewById(R.id.textViewEmail);
        // The sponsor phone is read from the view whose id is textViewUsername.
        sponsorPhone = (EditText) rootView.findViewById(R.id.textViewUsername);
        textGreetsUserName = (TextView) rootView.findViewById(R.id.textGreetsUserName);
        // player can be null here. The try below catches the resulting exception on
        // player.Username, so the greeting falls back to lbl_hi.
        PlayerRegisterCreate player = ((SignUpScreenViewPagerActivity) getActivity()).player;


        try {
            if (player.Username != null) {
                // For a username of "sam", lbl_greet_user is formatted with "sam" as its argument.
                textGreetsUserName.setText(String.format(getString(R.string.lbl_greet_user), player.Username));
            } else {
                textGreetsUserName.setText(R.string.lbl_hi);

            }
        } catch (Exception e) {
            textGreetsUserName.setText(R.string.lbl_hi);
        }

        butonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the activity has no player yet, the tap does nothing.
                if (((SignUpScreenViewPagerActivity) getActivity()).player != null) {
                    PlayerRegisterCreate pomPlayer = ((SignUpScreenViewPagerActivity) getActivity()).player;
                    // This writes into the activity's own object, so the sponsor values stay there
                    // even if registration fails and the user tries again.
                    pomPlayer.SponsorEmail = sponsorEmail.getText().toString();
                    pomPlayer.SponsorPhone = sponsorPhone.getText().toString();
                    registerPlayer(pomPlayer);
                }
            }
        });

        butonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((SignUpScreenViewPagerActivity) getActivity()).player != null) {
                    PlayerRegisterCreate pomPlayer = ((SignUpScreenViewPagerActivity) getActivity()).player;
                    // Whatever sponsor values the player already carries, such as ones from an
                    // earlier Send, go out unchanged.
                    registerPlayer(pomPlayer);

                }
            }
        });

        return rootView;
    }

    public void registerPlayer(final PlayerRegisterCreate playerRegisterCreate) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Registering Player...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            // The concatenation turns a null exception message into the text
                            // "null" rather than passing null to the toast.
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception er) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;
                            // A 400 shows the server's "message" if the JSON has one. 200 and 204
                            // mean success, and every other status, or a body that cannot be
                            // parsed, gives the generic error toast.
                            if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 200 || res.code() == 204) {
                                // The credentials are saved before the token request so they stay
                                // stored even if that request fails.
                                PreferencesManager.getInstance(getActivity()).setUsername(playerRegisterCreate.Username);
                                PreferencesManager.getInstance(getActivity()).setUserPassword(playerRegisterCreate.Password);
                                // Removing the old token means no token from an earlier account
                                // remains while the new one is fetched.
                                PreferencesManager.getInstance(getActivity()).removeToken();
                                // getToken depends on the api field that was just set above.
                                getToken(playerRegisterCreate.Username, playerRegisterCreate.Password);

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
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

    public void getToken(final String username, final String password) {
        // api is only assigned in registerPlayer, so calling this first would hit a null api.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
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
                        // Retrofit gives a null body for an unsuccessful status, so a rejected
                        // login ends in the "Error Username or Password" toast.
                        Token token = res.body();
                        if (token != null) {
                            PreferencesManager.getInstance(getActivity()).setUsername(username);
                            PreferencesManager.getInstance(getActivity()).setUserPassword(password);
                            Log.d("comp", "token received..");
                            PreferencesManager.getInstance(getActivity()).addToken(token);
                            Intent intent = new Intent(getActivity(), SplashScreen.class);
                            startActivity(intent);
                            // fa is a static reference to the sign-in screen. Finishing it
                            // together with this activity leaves SplashScreen as the only screen
                            // of the flow.
                            if (SignInActivity.fa != null)
                                SignInActivity.fa.finish();
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), "Error Username or Password", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The same blocking execute() pattern as registration, which keeps the
                        // network call off the main thread.
                        return api.getToken(username, password).execute();
                    }
                });
            }
        });
    }
}

/*
 * Shows the optional invite-code step of the sign-up pager, where a user can skip or look up a
 * code before moving on. Skipping and a successful lookup both send the pager to a page chosen
 * from the host activity's roleToRegisterAtTheMoment: role 1 goes to page 2, role 2 to page 7, and
 * any other value to page 5. A lookup first passes through RestApi.checkInternet, then
 * BackgroundWorker runs the request and hands the result to onComplete or the exception to
 * onError. The host must be SignUpScreenViewPagerActivity, because every handler casts
 * getActivity() to it and writes the looked-up InviteCodeModel onto it.
 */
package solderel.topya.signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.InviteCodeModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.utils.BackgroundWorker;

public class SignUpScreenViewPagerPlayerOneInviteCode extends Fragment {

    private ImageView infoButton;
    /**
     * Set anew on each lookup and read later by backgroundTask, so it belongs to the most recent
     * request.
     */
    private RestApi api;
    private EditText textViewInviteCode;
    private InviteCodeModel inviteCodeModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.signup_player_invite_code, container, false);
        textViewInviteCode = (EditText) rootView.findViewById(R.id.textViewInviteCode);
        Button buttonSkip = (Button) rootView.findViewById(R.id.buttonSkip);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user registering with role 2 who skips lands on page 7, the same page a
                // successful lookup leads to.
                int rolePom = ((SignUpScreenViewPagerActivity)getActivity()).roleToRegisterAtTheMoment;

                if(rolePom  == 1){
                    ((SignUpScreenViewPagerActivity)getActivity()).setCurrentPage(2);
                } else if (rolePom == 2){
                    ((SignUpScreenViewPagerActivity)getActivity()).setCurrentPage(7);
                } else {
                    ((SignUpScreenViewPagerActivity)getActivity()).setCurrentPage(5);
                }
            }
        });

        Button buttonEnterCode = (Button) rootView.findViewById(R.id.buttonEnterCode);
        buttonEnterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so a code made only of spaces passes this check and is
                // sent to the server.
                if (!textViewInviteCode.getText().toString().isEmpty()) {
                    getInfoFromCode(textViewInviteCode.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "Please enter Invite Code", Toast.LENGTH_SHORT).show();
                }
            }
        });


        infoButton = (ImageView) rootView.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
                myDialog.setTitle("TopYa");
                myDialog.setMessage("You may have received an invite code so that you can join your team, club or special programs and promotions. You can always enter invite codes later though in settings.");
                myDialog.setPositiveButton("OK", null);
                myDialog.show();
            }
        });

        return rootView;
    }


    public void getInfoFromCode(final String code) {
        // A fresh RestApi is built from the current activity on each lookup, not once per
        // fragment.
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // The "Loading..." label goes to BackgroundWorker along with the handler whose
                // three callbacks split the request from its outcome.
                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Cant get Access..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        // This unchecked cast holds only because backgroundTask returns the
                        // Retrofit Response from execute().
                        Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;
                        try {
                            Log.d("Code ", res.code() + " ");
                            // Both 200 and 201 count as success, and the decoded body is stored on
                            // the activity so that later pages can use it.
                            if (res.code() == 200 || res.code() == 201) {
                                ((SignUpScreenViewPagerActivity) getActivity()).inviteCodeModel = res.body();
                                int rolePom = ((SignUpScreenViewPagerActivity) getActivity()).roleToRegisterAtTheMoment;
                                if (rolePom == 1) {
                                    ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(2);
                                } else if (rolePom == 2) {
                                    ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(7);
                                } else {
                                    ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(5);
                                }
                            } else {
                                // Any other status is read as a JSON error body, and its "message"
                                // is shown in a dialog when present. A body that is not JSON, or a
                                // missing error body, throws and falls through to the generic
                                // toast below.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                    builder1.setTitle("TopYa!");
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK", null);
                                    builder1.show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() blocks until the server answers, which is why the call sits in
                        // the background task and not in a click handler.
                        return api.getInfoFromCode(code).execute();
                    }
                });
            }
        });
    }

}

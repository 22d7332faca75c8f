/*
 * Lets the user type an invite code, looks it up through RestApi inside BackgroundWorker, shows
 * the returned description and only then enables the save button. The lookup result is kept in
 * inviteCodeModel, and the save button reads it to find the "Player" role and send that role's
 * registration code. A successful or failed save resets the model and the form, so each save needs
 * a fresh lookup. When the host CoachProfileSettingsTabActivity carries a codeFromBranchIO value,
 * the lookup starts as soon as the view is built.
 */
package solderel.topya.coach.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.InviteCodeModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.utils.BackgroundWorker;

public class CoachProfileSettingsFragment2 extends Fragment {

    private EditText txtCode;
    private TextView txtCodeDescription;
    private Button buttonSave;
    /**
     * Starts empty and is replaced by the body of a successful lookup; the save click reads
     * forRoles from it, and a finished save replaces it with a new empty model again.
     */
    private InviteCodeModel inviteCodeModel = new InviteCodeModel();
    private static final String ARG_POSITION = "position";
    private int position;

    private RestApi api;

    private Dialog dialogCreate;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Passes position through the arguments Bundle, so onCreate can read it back even when the
     * fragment is recreated by the system.
     */
    public static CoachProfileSettingsFragment2 newInstance(int position) {
        CoachProfileSettingsFragment2 f = new CoachProfileSettingsFragment2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment was made through newInstance.
        position = getArguments().getInt(ARG_POSITION);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.profile_settings_invite_code_layout, container, false);
        txtCodeDescription = (TextView) rootView.findViewById(R.id.codeDescription);
        buttonSave = (Button) rootView.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InviteCodeModel.RolesObject data;
                    // Takes the first role whose roleName matches "Player" in any letter case and
                    // stops; if no role matches, no request is sent.
                    for (int i = 0; i < inviteCodeModel.forRoles.size(); i++) {
                        data = inviteCodeModel.forRoles.get(i);
                        if (data.roleName.equalsIgnoreCase("Player")) {
                            // The value sent is the role's registration.invitationCode from the
                            // server response, not the text typed into txtCode.
                            saveInvitation(data.registration.invitationCode);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
        // Stays disabled until getInfoFromCode gets a 200 or 201 response, so a save cannot run
        // against the empty model.
        buttonSave.setEnabled(false);
        txtCode = (EditText) rootView.findViewById(R.id.txtcode);

        txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // && binds tighter than ||, so this reads as (a non-null Enter key event) or the
                // Done IME action; returning false leaves the default editor handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {

                    getInfoFromCode(txtCode.getText().toString());

                }
                return false;
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        try {
            // The cast needs this exact host activity; any other host throws here and the catch
            // below skips the automatic lookup.
            String codeFromBranchIO = ((CoachProfileSettingsTabActivity) getActivity()).codeFromBranchIO;
            if(codeFromBranchIO != null && !codeFromBranchIO.equalsIgnoreCase("")) {
                getInfoFromCode(codeFromBranchIO);
                // The code is shown in the field so the user sees what is being looked up.
                txtCode.setText(codeFromBranchIO);
                ((CoachProfileSettingsTabActivity) getActivity()).codeFromBranchIO = null;
            }
        } catch (Exception e){

        }


        return rootView;
    }


    /**
     * Builds a new RestApi for each call and stores it in the shared api field, which
     * backgroundTask reads; checkInternet runs the given Runnable, and inside it BackgroundWorker
     * shows "Loading..." while the request runs.
     */
    public void getInfoFromCode(final String code) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {

                        e.printStackTrace();
                        Toast.makeText(getActivity(),
                                "Cant get Access..",
                                Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {

                        Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;
                        try {
                            Log.d("Code ", res.code() + " ");
                            // Both 200 and 201 count as success; the description is shown and
                            // saving becomes possible.
                            if (res.code() == 200 || res.code() == 201) {
                                inviteCodeModel = res.body();
                                txtCodeDescription.setText(inviteCodeModel.description);
                                buttonSave.setEnabled(true);

                            } else {
                                // For other status codes the error body is parsed as JSON; if it
                                // has a "message" field, e.g. {"message":"Invalid code"}, that
                                // text is shown in a dialog, otherwise a generic error toast
                                // appears. A body that is not JSON lands in the catch below.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                    builder1.setTitle("TopYa!");
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK", null);
                                    builder1.show();
                                } else {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.error_message),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.error_message),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() blocks until the server answers, and onComplete casts its
                        // Object result back to this Response.
                        return api.getInfoFromCode(code).execute();
                    }

                });

            }
        });
    }


    /**
     * Follows the same checkInternet and BackgroundWorker steps as getInfoFromCode, but posts the
     * chosen code with saveInvitation.
     */
    public void saveInvitation(final String code) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),
                                "Cant get Access..",
                                Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {

                        Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;
                        try {
                            // The form is reset before the status is checked, so it is cleared
                            // whether the invitation was accepted or rejected.
                            inviteCodeModel = new InviteCodeModel();
                            txtCode.setText("");
                            txtCodeDescription.setText("");
                            buttonSave.setEnabled(false);

                            Log.d("Code ", res.code() + " ");
                            // Unlike the lookup, 204 is also accepted here, since a save response
                            // may carry no body.
                            if (res.code() == 200 || res.code() == 201 || res.code() == 204) {

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                builder1.setTitle("TopYa!");
                                builder1.setMessage("Invitation Accepted");
                                builder1.setNeutralButton("OK", null);
                                builder1.show();

                            } else {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                    builder1.setTitle("TopYa!");
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK", null);
                                    builder1.show();
                                } else {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.error_message),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.error_message),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The blocking call runs in backgroundTask, with "Me" as the first
                        // argument and the code picked by the save click.
                        return api.saveInvitation("Me",code).execute();
                    }

                });

            }
        });
    }



}

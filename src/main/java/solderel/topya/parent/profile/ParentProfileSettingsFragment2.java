/*
 * Lets a parent look up an invite code on the server and accept it for a chosen user, while
 * listing the sponsor's players in a RecyclerView. onCreateView builds the list, installs an empty
 * adapter and starts a background load of sponsor details that swaps in a filled adapter. Pressing
 * Enter or Done in the code field calls getInfoFromCode, which keeps the result in inviteCodeModel
 * and marks a choice on the adapter. The fragment passes itself to the adapter as the
 * OnSaveInviteCodeListener, and setOnSaveInviteCodeListener reads that stored model to call
 * saveInvitation, which then resets the model, the inputs and the adapter state. A lookup
 * therefore has to succeed before a save can find a role to submit.
 */
package solderel.topya.parent.profile;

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

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.InviteCodeModel;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.UserSponsorModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.OnSaveInviteCodeListener;
import solderel.topya.utils.BackgroundWorker;

public class ParentProfileSettingsFragment2 extends Fragment implements OnSaveInviteCodeListener {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";

    private int position;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private InviteCodesKidsAdapter mAdapter;
    private Dialog dialogCreate;

    private Button buttonSave;
    private EditText txtCode;
    private TextView txtCodeDescription;
    private RestApi api;
    /**
     * Starts as an empty model so setOnSaveInviteCodeListener has an object to read before any
     * lookup; getInfoFromCode replaces it with the server's result and saveInvitation resets it to
     * a new empty one.
     */
    private InviteCodeModel inviteCodeModel=new InviteCodeModel();

    /**
     * Stores position in the arguments bundle that onCreate reads, so instances need to be made
     * here rather than with the bare constructor.
     */
    public static ParentProfileSettingsFragment2 newInstance(int position) {
        ParentProfileSettingsFragment2 f = new ParentProfileSettingsFragment2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }
    /**
     * Retrieving this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for a fragment created without newInstance, and this call
        // would then throw.
        position = getArguments().getInt(ARG_POSITION);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.profile_settings_invite_code_layout, container, false);


        txtCodeDescription=rootView.findViewById(R.id.codeDescription);


        buttonSave = rootView.findViewById(R.id.buttonSave);
        // Hidden: the lookup starts from the code field's keyboard action below, and saving goes
        // through the adapter's listener call.
        buttonSave.setVisibility(View.GONE);


        txtCode = rootView.findViewById(R.id.txtcode);
        txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Triggers on a hardware Enter key event or the soft keyboard's Done action; for
                // an IME action the event can be null, hence the null check before reading its key
                // code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    getInfoFromCode(txtCode.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });



        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setVisibility(View.VISIBLE);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        api = new RestApi(getActivity());
        // The sponsor load is handed to checkInternet as a Runnable; the request runs in
        // backgroundTask, and its Response reaches onComplete or onError as an untyped Object.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage() + "", Toast.LENGTH_LONG).show();

                            Log.d("comp", "err");
                        } catch (Exception E) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // Cast matches what backgroundTask returns from
                            // getUserSponsorDetail().execute().
                            Response<UserSponsorModel> res = (Response<UserSponsorModel>) result;


                            ArrayList<PlayerDetailsClass> items=res.body().players.items;



                            // Replaces the empty adapter with one holding the sponsor's players; a
                            // null body or players field throws into the catch below, which shows
                            // the generic error toast.
                            mAdapter = new InviteCodesKidsAdapter(getActivity(), ParentProfileSettingsFragment2.this, res.body().players.items);
                            mRecyclerView.setAdapter(mAdapter);


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getUserSponsorDetail().execute();
                    }

                });
            }
        });





        // Empty-list adapter so mRecyclerView has an adapter and mAdapter is set when the view is
        // returned; getInfoFromCode and setOnSaveInviteCodeListener both write to mAdapter.
        mAdapter = new InviteCodesKidsAdapter(getActivity(),ParentProfileSettingsFragment2.this,new ArrayList<PlayerDetailsClass>());
        mRecyclerView.setAdapter(mAdapter);


        return rootView;

    }





    /**
     * On success the result is kept in inviteCodeModel for a later save, its description is shown
     * and the adapter is set to userChoosen "Me" with thereIsTeamChoosen true, then redrawn. A
     * network failure or any other status clears the description.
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
                        Toast.makeText(getActivity(), "Cant get Access..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                        txtCodeDescription.setText("");
                    }

                    @Override
                    public void onComplete(Object result) {
                        Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;


                        try {

                            Log.d("Code ", res.code() + " ");
                            // Only 200 and 201 count as success here, while saveInvitation also
                            // accepts 204.
                            if ((res.code() == 200 || res.code() == 201)) {

                                inviteCodeModel=res.body();

                                txtCodeDescription.setText(inviteCodeModel.description);

                                mAdapter.userChoosen="Me";
                                mAdapter.thereIsTeamChoosen=true;
                                mAdapter.refreshAdapter();



                            }
                            else
                            {

                                // Clears the description so text from an earlier successful lookup
                                // does not remain after a failed one.
                                txtCodeDescription.setText("");

                                // Error body is read as JSON: a 404 with {"message":"Code
                                // expired"} shows that text in a dialog, a JSON body without
                                // "message" shows the generic toast, and a non-JSON body throws
                                // JSONException into the catch, which also shows the toast.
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
                        return api.getInfoFromCode(code).execute();
                    }

                });
            }
        });

    }





    /**
     * Sends the chosen user and invitation code to the server. Whatever the status, the stored
     * model, both text fields and the adapter's team choice are reset before the result is
     * reported, so another save needs a fresh lookup.
     */
    public void saveInvitation(final String user,final String code) {

        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Cant get Access..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;


                        try {
                            inviteCodeModel = new InviteCodeModel();
                            txtCode.setText("");
                            txtCodeDescription.setText("");

                            mAdapter.thereIsTeamChoosen=false;
                            mAdapter.refreshAdapter();


                            Log.d("Code ", res.code() + " ");
                            // 200, 201 and 204 all count as accepted; only the status is read, so
                            // a 204 with no body works too.
                            if ((res.code() == 200 || res.code() == 201) || res.code() == 204) {

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                builder1.setTitle("TopYa!");
                                builder1.setMessage("Invitation Accepted");
                                builder1.setNeutralButton("OK", null);
                                builder1.show();



                            }
                            else
                            {

                                // Same error handling as getInfoFromCode: a server "message" goes
                                // in a dialog, anything else ends in the generic toast.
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
                        return api.saveInvitation(user,code).execute();
                    }

                });
            }
        });

    }






    /**
     * Called through the OnSaveInviteCodeListener interface the adapter was given. Scans the
     * stored model's forRoles for the first role whose name is "Sponsor", ignoring case, and saves
     * that role's registration invitation code for mAdapter.userChoosen. With no such role nothing
     * is sent; if forRoles, a roleName or a registration is null, the exception lands in the catch
     * and shows the generic error toast.
     */
    @Override
    public void setOnSaveInviteCodeListener(String userId) {

        try {

            for(int i=0;i<inviteCodeModel.forRoles.size();i++) {
                InviteCodeModel.RolesObject data=inviteCodeModel.forRoles.get(i);

                if(data.roleName.equalsIgnoreCase("Sponsor"))
                {

                    saveInvitation(mAdapter.userChoosen,data.registration.invitationCode);
                    // Stops at the first match so only one save request is sent.
                    break;

                }


            }



        }
        catch (Exception e){
            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        }


    }



}

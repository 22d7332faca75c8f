/*
 * Lets the player enter an invitation code, look up what it grants, and accept it. Pressing Enter
 * or Done in the code field, or opening with a code left on ProfileSettingsActivity, calls
 * getInfoFromCode, which stores the returned InviteCodeModel, shows its description and enables
 * the save button. Save picks the first role named "Player" from that model and sends its
 * invitation code through saveInvitation, which then resets the model, the field and the button
 * whatever the response.
 */
package solderel.topya.player.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import solderel.topya.MainActivity;
import solderel.topya.Model.InviteCodeModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.utils.BackgroundWorker;

public class ProfileSettingsFragment3 extends Fragment  {
	private static final String ARG_POSITION = "position";
	private int position;
	private EditText txtCode;
	private Button buttonSave;
	private TextView txtCodeDescription;
	/**
	 * Shared between the lookup, which replaces it on success, and the save button, which reads
	 * its roles; saveInvitation swaps in a new empty model.
	 */
	private InviteCodeModel inviteCodeModel = new InviteCodeModel();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
	private Dialog dialogCreate;
	private RestApi api;
	public static ProfileSettingsFragment3 newInstance(int position) {
		ProfileSettingsFragment3 f = new ProfileSettingsFragment3();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.profile_settings_invite_code_layout,
				container, false);
		txtCodeDescription = (TextView)rootView.findViewById(R.id.codeDescription);
		buttonSave = (Button)rootView.findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
					for(int i=0; i<inviteCodeModel.forRoles.size(); i++){
						InviteCodeModel.RolesObject data = inviteCodeModel.forRoles.get(i);
						if(data.roleName.equalsIgnoreCase("Player")){
							saveInvitation(data.registration.invitationCode);
							break;
						}
					}
					// Set even when no Player role matched, and before the save request has
					// finished.
					MainActivity.shouldRefresh = true;
				}catch(Exception e){
					
				}
			}

		});
		// The button stays disabled and grey until a lookup succeeds.
		buttonSave.setEnabled(false);
		buttonSave.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selected_gray));
		txtCode = (EditText)  rootView.findViewById(R.id.txtcode);
		txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	        {
	            // Because && binds tighter than ||, IME_ACTION_DONE triggers a lookup even when
	            // event is null, while Enter counts only with a non-null event.
	            if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)||(actionId == EditorInfo.IME_ACTION_DONE))
	            {
	            	getInfoFromCode(txtCode.getText().toString());
	            }
	            // Returning false leaves the default editor action handling in place.
	            return false;
	        }
	    });
		
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mRecyclerView.setVisibility(View.VISIBLE);
		mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		
		try{
			String codeFromBranchIO = ((ProfileSettingsActivity) getActivity()).codeFromBranchIO;
			// A non-empty code stored on the activity is looked up at once and copied into the
			// field.
			if(codeFromBranchIO != null && !codeFromBranchIO.equalsIgnoreCase("")){
				getInfoFromCode(codeFromBranchIO);
				
				txtCode.setText(codeFromBranchIO);
				((ProfileSettingsActivity) getActivity()).codeFromBranchIO = null;
			}
		}catch(Exception e){
			
		}
		return rootView;
	}
	
	
	public void getInfoFromCode(final String code){
		// A new client is stored in the shared api field, which backgroundTask reads when it runs.
		api = new RestApi(getActivity());
		api.checkInternet(new Runnable() {
		
			@Override
			public void run() {
				BackgroundWorker.run(getActivity(), "Loading...",
	    				new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Cant get Access..", Toast.LENGTH_LONG).show();
						Log.d("comp", "err");
					}
	
					@Override
					public void onComplete(Object result) {
						Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;
						try{
							Log.d("Code ", res.code()+" ");
							// Both 200 and 201 count as a successful lookup.
							if(res.code() == 200 || res.code() == 201){
								inviteCodeModel = res.body();
								txtCodeDescription.setText(inviteCodeModel.description);
								buttonSave.setEnabled(true);
								buttonSave.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.blue_btn_selector));
							}else{
								JSONObject obj;
								// Error bodies are read as JSON; a "message" field is shown in a
								// dialog, otherwise a generic toast appears, and a body that is
								// not JSON also ends in that toast.
								obj = new JSONObject(res.errorBody().string());
								if(obj.has("message")){
									AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		                	        builder1.setTitle("TopYa!");
		                	        builder1.setMessage(obj.getString("message"));
		                	        builder1.setNeutralButton("OK",null);
		                	        builder1.show();
								}else{
									Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
								}
							}
						}catch(Exception e){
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
	
	public void saveInvitation(final String code){
		api = new RestApi(getActivity());
		api.checkInternet(new Runnable() {
		
			@Override
			public void run() {
				BackgroundWorker.run(getActivity(), "Loading...",
	    				new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Cant get Access..", Toast.LENGTH_LONG).show();
						Log.d("comp", "err");
					}
	
					@Override
					public void onComplete(Object result) {
						Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;
						try{
							// The reset happens before the status check, so after a failed save
							// the user must look the code up again before the button is enabled.
							inviteCodeModel = new InviteCodeModel();
							txtCode.setText("");
							txtCodeDescription.setText("");
							buttonSave.setEnabled(false);
							buttonSave.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selected_gray));
							Log.d("Code ", res.code()+" ");
							// The save also accepts 204, a success with no body.
							if(res.code() == 200 || res.code() == 201 || res.code() == 204){
								AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
	                	        builder1.setTitle("TopYa!");
	                	        builder1.setMessage("Invitation Accepted");
	                	        builder1.setNeutralButton("OK",null);
	                	        builder1.show();
							}else{
								JSONObject obj;
									obj = new JSONObject(res.errorBody().string());
									if(obj.has("message")){
										AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
			                	        builder1.setTitle("TopYa!");
			                	        builder1.setMessage(obj.getString("message"));
			                	        builder1.setNeutralButton("OK",null);
			                	        builder1.show();
									}else{
										Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
									}
							}
						}catch(Exception e){
							Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
						}
					}
	
					@Override
					public Object backgroundTask() throws Exception {
						return api.saveInvitation("Me", code).execute();
					}
				});
			}
		});		
	}
}

/*
 * Offers two buttons, for a one-on-one challenge and a team challenge. Each opens its creation
 * screen when the stored user has an active sponsor, and InviteSponsorActivity otherwise. The user
 * is held in a static field set by newInstance through setUser, so it is shared by all instances.
 */
package solderel.topya.player.freestyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.player.InviteSponsorActivity;

public class FreeStyleFragmentTwo extends Fragment {

	private static final String ARG_POSITION = "position";
	/**
	 * Static and shared by all instances; while it is null, both buttons open the sponsor invite
	 * screen.
	 */
	private static User userMain;
	
	private int position;
	private static FreeStyleFragmentTwo f;

	public static FreeStyleFragmentTwo newInstance(int position,User user){
		f =  new FreeStyleFragmentTwo();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        setUser(user);
        return f;
	}
	public static FreeStyleFragmentTwo getInstance(){
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments Bundle that newInstance sets; getArguments returns null on a
		// fragment built without it.
		position = getArguments().getInt(ARG_POSITION);	
	}

	public static void setUser(User user){
		userMain = user;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.freestyle_fragment2, container, false);

		Button create1vs1Challenge= (Button)rootView.findViewById(R.id.button_create_1vs1);
		create1vs1Challenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The null check comes first, so playerDetail is read only when a user has been
				// set.
				if(userMain != null && userMain.playerDetail.isSponsorActive()){
					Intent i=new Intent(getActivity(), FreeStyleCreateChallengeActivity.class);
					startActivity(i);
				} else {
					startActivity(new Intent(getActivity(), InviteSponsorActivity.class));
				}
			}
		});

		Button createTeamChallenge= (Button)rootView.findViewById(R.id.button_create_team);
		createTeamChallenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(userMain != null && userMain.playerDetail.isSponsorActive()){
					Intent i=new Intent(getActivity(), FreeStyleCreateTeamChallengeActivity.class);
					startActivity(i);
				} else {
					startActivity(new Intent(getActivity(), InviteSponsorActivity.class));
				}
			}
		});

		return rootView;
	}
}

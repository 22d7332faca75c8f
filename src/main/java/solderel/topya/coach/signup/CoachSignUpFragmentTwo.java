/*
 * Runs the create-your-first-team sign-up page. Next opens the team creation screen for a result.
 * When a team comes back, the page shows a team-created message and rebinds next to open the
 * invite-players screen for that team. A static field f exposes the live instance through
 * getInstance, so other code can call showFinish, which moves the host pager with
 * CREATEYOURFIRSTTEAM (2), the same value skip uses.
 */
package solderel.topya.coach.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.R;
import solderel.topya.coach.my_teams.CoachMyTeamsAddNewTeam;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoInvitePlayerActivity;
import solderel.topya.views.CircleImageView;

public class CoachSignUpFragmentTwo  extends Fragment{

    private static final String ARG_POSITION = "position";
    /**
     * Holds the most recent newInstance result, or the fragment whose view was created last (one
     * the system restored, too). getInstance returns null until then, and again once that fragment
     * has been destroyed.
     */
    private static CoachSignUpFragmentTwo f;

    TextView textViewHeader;
    TextView textViewFooter;
    CircleImageView profileImage;
    Button buttonSkip;
    Button buttonNext;
    Context context;
    ImageView iconGreenPublish;
    private FreeStyleMyTeamItems selectedTeam;

    public CoachSignUpFragmentTwo() {

    }

    /**
     * Stores position in the arguments bundle and records the new fragment in f before it is
     * attached.
     */
    public static CoachSignUpFragmentTwo newInstance(int position) {
        f = new CoachSignUpFragmentTwo();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }
    /**
     * Callers must handle null, since f is cleared in onDestroy and is unset before the first
     * newInstance or view creation.
     */
    public static CoachSignUpFragmentTwo getInstance() {
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears f only if it still points at this fragment, so destroying an older instance does
        // not drop a newer one.
        if (f == this) {
            f = null;
        }
    }
    public class CurrentViewClass {
        public static final int WELCOME = 1, CREATEYOURFIRSTTEAM = 2, PROFILEADDED = 3;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.coach_signup_main_screen, container, false);
        // Captured here because nextPressed's listener and showFinish use context instead of
        // calling getActivity().
        context = getActivity();
        f = this;
        textViewHeader = (TextView) rootView.findViewById(R.id.textViewHeader);
        textViewFooter = (TextView) rootView.findViewById(R.id.textViewFooter);
        profileImage = (CircleImageView) rootView.findViewById(R.id.imageViewProfile);
        buttonSkip = (Button)rootView.findViewById(R.id.buttonSkip);
        buttonNext = (Button)rootView.findViewById(R.id.buttonNext);
        iconGreenPublish = (ImageView)rootView.findViewById(R.id.iconGreenPublish);
        textViewHeader.setText(R.string.lbl_create_first_team);
        profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(),R.drawable.icon_create_team));
        textViewFooter.setText(R.string.lbl_create_first_team_footer);
        buttonNext.setVisibility(View.VISIBLE);
        buttonNext.setText(R.string.lbl_create_team);
        buttonSkip.setText(R.string.lbl_skip);
        iconGreenPublish.setVisibility(View.INVISIBLE);

        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CoachViewPagerSignUpActivity)getActivity()).setCurrentPage(CurrentViewClass.CREATEYOURFIRSTTEAM);
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CoachMyTeamsAddNewTeam.class);
                intent.putExtra("signup_coach", true);
                // Request code 1000 is the one onActivityResult checks; the signup_coach flag is
                // passed along to the team screen.
                startActivityForResult(intent, 1000);
            }
        });

        return rootView;
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1000 is handled, and the team must be in the extras under
        // "team" as a FreeStyleMyTeamItems.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {

                selectedTeam = (FreeStyleMyTeamItems) data.getExtras().getSerializable("team");
                nextPressed(selectedTeam);
            }
        }

    }

    /**
     * Switches the page to the team-created state. The footer is filled from the team's name, its
     * age and the enum name of its gender, so gender must be non-null.
     */
    public void nextPressed(final FreeStyleMyTeamItems selectedTeam)
    {
        textViewHeader.setText(R.string.lbl_first_team_created);
        textViewFooter.setText(String.format(getString(R.string.lbl_team_created_invite_players),selectedTeam.name,selectedTeam.age,selectedTeam.gender.name()));
        buttonNext.setVisibility(View.VISIBLE);
        buttonNext.setText(R.string.lbl_next);
        buttonSkip.setVisibility(View.INVISIBLE);
        iconGreenPublish.setVisibility(View.VISIBLE);

        // Replaces the create-team listener, so from now on next only opens the invite screen. It
        // is started without a result, so nothing comes back here.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CoachMyTeamsInfoInvitePlayerActivity.class);
                i.putExtra("EXTRA_INFO", selectedTeam);
                i.putExtra("skip", true);
                context.startActivity(i);
            }
        });

    }
    /**
     * Needs onCreateView to have run, since context is only set there, and the host must be a
     * CoachViewPagerSignUpActivity.
     */
    public void showFinish()
    {
        ((CoachViewPagerSignUpActivity)context).setCurrentPage(CurrentViewClass.CREATEYOURFIRSTTEAM);
    }
}

/*
 * Configures a shared sign-up layout as the final coach sign-up page. It swaps in an invite icon
 * and footer text, hides the header, the team-code and invite buttons and the area under the
 * image, shows the green check icon, and turns the skip button into a finish button. Pressing that
 * button opens SplashScreen, then closes the sign-in and sign-up activities held in static fields,
 * and finally the host activity.
 */
package solderel.topya.coach.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import solderel.topya.R;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import solderel.topya.signup.SignUpScreenViewPagerActivity;

public class CoachSignUpFragmentFour extends Fragment{
    private Button buttonUseTeamCode;
    TextView textViewHeader;
    TextView textViewFooter;
    ImageView profileImage;
    Button buttonSkip;
    Button buttoninviteViaEmail;
    private ImageView iconGreenPublish;
    LinearLayout layoutBellowImage;



    public class CurrentViewClass {
        public static final int WELCOME = 1, CREATEYOURFIRSTTEAM = 2, PROFILEADDED = 3;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.coach_signup_main_screen2, container, false);
        textViewHeader = (TextView) rootView.findViewById(R.id.textViewHeader);
        textViewFooter = (TextView) rootView.findViewById(R.id.textViewFooter);
        profileImage = (ImageView) rootView.findViewById(R.id.imageViewProfile);
        buttonSkip=(Button)rootView.findViewById(R.id.buttonSkip);
        buttonUseTeamCode=(Button)rootView.findViewById(R.id.buttonUseTeamCode);
        buttoninviteViaEmail=(Button)rootView.findViewById(R.id.buttonMiddleInviteViaEmail);
        iconGreenPublish=(ImageView)rootView.findViewById(R.id.iconGreenPublish);
        layoutBellowImage = (LinearLayout)rootView.findViewById(R.id.linearUnderImage);

        textViewHeader.setVisibility(View.GONE);
        profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(),R.drawable.icon_invite_member));
        textViewFooter.setText(R.string.lbl_invite_more_as_needed);
        textViewFooter.setTextColor(getResources().getColor(R.color.white));
        buttonUseTeamCode.setVisibility(View.INVISIBLE);
        buttoninviteViaEmail.setVisibility(View.INVISIBLE);
        buttonSkip.setText(R.string.lbl_finish);
        iconGreenPublish.setVisibility(View.VISIBLE);
        layoutBellowImage.setVisibility(View.INVISIBLE);

        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The splash screen is started first, so the finish calls below close the sign-in
                // and sign-up screens behind it.
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                startActivity(intent);
                // Either static reference may be null, and the catch absorbs the
                // NullPointerException. Because both calls share one try block, a null
                // SignInActivity.fa also skips the second finish call.
                try {
                    SignInActivity.fa.finish();
                    SignUpScreenViewPagerActivity.fa.finish();
                }
                catch(NullPointerException e) {
                    //do nothing
                }
                // Finishing the host activity last closes this page's own activity whatever
                // happened in the try block above.
                getActivity().finish();
            }
        });


        return rootView;
    }



}

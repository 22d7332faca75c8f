/*
 * Shows the third step of coach sign-up, binding a header, footer, profile image and two buttons
 * from the coach_signup_main_screen2 layout. The Skip button leaves the whole sign-up flow. It
 * opens the splash screen, then closes the sign-in and sign-up activities through their static fa
 * references, and finally closes this fragment's own activity.
 */
package solderel.topya.coach.vote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import solderel.topya.R;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import solderel.topya.signup.SignUpScreenViewPagerActivity;

public class CoachSignUpFragmentThree extends Fragment {

    Button buttonSkip;
    ImageView profileImage;
    Button buttonNext;
    int currentView;
    TextView textViewHeader;
    TextView textViewFooter;

    /**
     * Inflates with attachToRoot false, because the fragment framework attaches the returned view
     * to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.coach_signup_main_screen2, container, false);

        // Each lookup must match an id in the inflated layout; a missing id gives null and fails
        // at the first setOnClickListener call.
        textViewHeader = (TextView) rootView.findViewById(R.id.textViewHeader);
        textViewFooter = (TextView) rootView.findViewById(R.id.textViewFooter);
        profileImage = (ImageView) rootView.findViewById(R.id.imageViewProfile);
        buttonSkip = (Button) rootView.findViewById(R.id.buttonSkip);
        buttonNext = (Button) rootView.findViewById(R.id.buttonNext);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the sign-in and sign-up activities after starting the splash screen
                // removes them from the back stack, so Back cannot return to them. The null checks
                // cover the case where either activity was never created or has already been
                // cleared.
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                startActivity(intent);
                if (SignInActivity.fa != null)
                    SignInActivity.fa.finish();
                if (SignUpScreenViewPagerActivity.fa != null)
                    SignUpScreenViewPagerActivity.fa.finish();
                getActivity().finish();
            }
        });
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rootView;
    }

    /**
     * Integer codes 1, 2 and 3 for named screen states, kept as compile-time constants inside this
     * fragment.
     */
    public class CurrentViewClass {
        public static final int WELCOME = 1;
        public static final int CREATEYOURFIRSTTEAM = 2;
        public static final int PROFILEADDED = 3;
    }
}

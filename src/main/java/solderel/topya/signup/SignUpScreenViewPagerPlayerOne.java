/*
 * Shows the first player sign-up page, and its Yes button moves the host
 * SignUpScreenViewPagerActivity to page 2.
 */
package solderel.topya.signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import solderel.topya.R;

public class SignUpScreenViewPagerPlayerOne extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.signup_player_1_screen, container, false);

        //This button is for going to the next page
        Button butonYes = (Button) rootView.findViewById(R.id.buttonYes);
        // Moving forward goes through the activity's setCurrentPage, so this fragment depends on
        // being hosted by SignUpScreenViewPagerActivity; any other host makes the cast throw.
        butonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(2);
            }
        });

        return rootView;
    }


}

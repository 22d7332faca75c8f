/*
 * Lets the user pick one of three account roles and then opens a sign-up dialog activity. The
 * three checkable image views act as a radio group, with Player checked by default, and each click
 * rewrites the bold role word in the hint text. The sign-up button starts
 * SignUpWebViewDialogActivity with request code 1. When that activity returns OK with the
 * "continue" extra set, the chosen role is written into the host activity and the pager moves to a
 * page that depends on the role and on the Branch.io flag. The host activity must be a
 * SignUpScreenViewPagerActivity, because it is cast to that type without a check.
 */
package solderel.topya.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import solderel.topya.R;
import solderel.topya.views.CheckableImageView;

public class SignUpScreenViewPagerOne extends Fragment implements View.OnClickListener {

    TextView roleHint;
    CheckableImageView buttonPlayer, buttonCoach, buttonParent;
    private Button buttonSignUpForFree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.signup_1_screen, container, false);

        roleHint = (TextView)rootView.findViewById(R.id.role_account_hint);
        // The hint starts as Student so that it matches Player, which is checked by default
        // further down.
        roleHint.setText(Html.fromHtml("Get Your TopYa! <b>Student</b> Account!"));

        buttonPlayer = (CheckableImageView)rootView.findViewById(R.id.buttonPlayer);
        buttonCoach = (CheckableImageView)rootView.findViewById(R.id.buttonCoach);
        buttonParent = (CheckableImageView)rootView.findViewById(R.id.buttonParent);

        buttonSignUpForFree = (Button)rootView.findViewById(R.id.buttonSignUpForFree);

        buttonSignUpForFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignUpWebViewDialogActivity.class);
                // Request code 1 is the value that onActivityResult tests for.
                startActivityForResult(intent,1);
            }
        });

        // hide 'parent' button when called from Branch.io
        if(((SignUpScreenViewPagerActivity)getActivity()).isCalledFromBranchIO()){
            buttonParent.setEnabled(false);
            buttonParent.setVisibility(View.GONE);

        }


        buttonPlayer.setOnClickListener(this);
        buttonCoach.setOnClickListener(this);
        buttonParent.setOnClickListener(this);

        // Player starts checked, so exactly one role is selected before any click.
        buttonPlayer.setChecked(true);
        buttonParent.setChecked(false);
        buttonCoach.setChecked(false);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is ignored, and the user stays on this page.
        if (requestCode == 1) {
            /// 1 is the request code given when calling startActivityForResult()
            if (resultCode == Activity.RESULT_OK) {
                /// resultCode given as first param to setResult() from the second activity
                boolean continueRegistration = data.getBooleanExtra("continue", false);
                if (continueRegistration) {
                    // The role number is 1 for Player, 2 for Coach and 3 for Parent. In the
                    // Branch.io flow the target page is 2, 7 or 5 respectively; otherwise every
                    // role goes to page 8.
                    if (buttonPlayer.isChecked()) {
                        ((SignUpScreenViewPagerActivity) getActivity()).roleToRegisterAtTheMoment = 1;


                        if (((SignUpScreenViewPagerActivity) getActivity()).isCalledFromBranchIO()) {
                            ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(2);
                        } else {
                            ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(8);
                        }

                    } else if(buttonCoach.isChecked()) {
                        ((SignUpScreenViewPagerActivity) getActivity()).roleToRegisterAtTheMoment = 2;

                        if (((SignUpScreenViewPagerActivity) getActivity()).isCalledFromBranchIO()) {
                            ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(7);
                        } else {
                            ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(8);
                        }
                    }else {
                        ((SignUpScreenViewPagerActivity)getActivity()).roleToRegisterAtTheMoment = 3;

                        if (((SignUpScreenViewPagerActivity) getActivity()).isCalledFromBranchIO()) {
                            ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(5);
                        } else {
                            ((SignUpScreenViewPagerActivity) getActivity()).setCurrentPage(8);
                        }
                    }

                    }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // All three views are cleared first, so after the click only the tapped view is checked.
        buttonPlayer.setChecked(false);
        buttonParent.setChecked(false);
        buttonCoach.setChecked(false);

        // Since v has just been unchecked, this test always passes. For example, tapping Coach
        // leaves only Coach checked and shows "Trainer" in the hint.
        if(!((CheckableImageView)v).isChecked()){
            ((CheckableImageView)v).setChecked(true);

            if(buttonPlayer.isChecked()) {
                roleHint.setText(Html.fromHtml("Get Your TopYa! <b>Student</b> Account!"));
            } else if(buttonCoach.isChecked()){
                roleHint.setText(Html.fromHtml("Get Your TopYa! <b>Trainer</b> Account!"));
            }else{
                roleHint.setText(Html.fromHtml("Get Your TopYa! <b>Parent</b> Account!"));
            }
        }
    }
}

/*
 * Sets up the shared second sign-up layout as the team-code page. The green check icon is hidden,
 * and skip passes PROFILEADDED (3) to the host pager. The team-code button opens a dialog showing
 * a fixed message; the dialog is rebuilt on each press and its button only closes it.
 */
package solderel.topya.coach.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import solderel.topya.R;

public class CoachSignUpFragmentThree extends Fragment{
    Button buttonUseTeamCode;
    TextView textViewHeader;
    TextView textViewFooter;

    ImageView profileImage;
    Button buttonSkip;
    int currentView;
    /**
     * Holds the most recently built dialog so the button listener can dismiss it; each show_dialog
     * call replaces it.
     */
    private Dialog dialogCreate;
    private ImageView iconGreenPublish;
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
        iconGreenPublish=(ImageView)rootView.findViewById(R.id.iconGreenPublish);
        iconGreenPublish.setVisibility(View.INVISIBLE);


        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CoachViewPagerSignUpActivity)getActivity()).setCurrentPage(CurrentViewClass.PROFILEADDED);
            }
        });

        buttonUseTeamCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog("You can easily invite your team by sharing your team code");
            }
        });


        return rootView;
    }



    /**
     * Builds a new title-less dialog from coach_use_team_code_dialog, puts msginfo in its info
     * text, and shows it.
     */
    private void show_dialog(String msginfo){

        dialogCreate = new Dialog(getActivity());
        dialogCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCreate.setContentView(R.layout.coach_use_team_code_dialog);


        TextView tv = (TextView)dialogCreate.findViewById(R.id.txt_info);
        // String concatenation turns a null message into the text "null" rather than failing.
        tv.setText(""+msginfo);

        // Despite its id, this button only dismisses the dialog and logs; nothing is copied here.
        Button btnOK = (Button) dialogCreate.findViewById(R.id.btnCopyCodeLink);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCreate.dismiss();
                Log.e("dialog","ok");
            }
        });


        dialogCreate.show();
        // The dismiss listener is attached after show(). It still fires on the later dismissal,
        // whether that comes from the button or from the user backing out.
        dialogCreate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                 Log.e("dialog","onDismiss");
            }
        });

    }


}

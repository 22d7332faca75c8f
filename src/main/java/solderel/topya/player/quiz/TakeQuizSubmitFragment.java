package solderel.topya.player.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solderel.topya.R;

/**
 * Last page of the quiz, shown after the last question: it tells how many questions were answered
 * and asks for Submit, which the activity's next button sends.
 */
public class TakeQuizSubmitFragment extends Fragment {
    // Argument key for the fragment position.
    private static final String ARG_POSITION = "position";

    public static TakeQuizSubmitFragment newInstance(int position) {
        TakeQuizSubmitFragment f = new TakeQuizSubmitFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.take_quiz_submit_fragment, container, false);

        // The hosting activity must be a TakeTheQuizActivity, which holds the answers.
        TakeTheQuizActivity quiz = (TakeTheQuizActivity) getActivity();
        TextView txtSkillName = (TextView) rootView.findViewById(R.id.txtSkillName);
        TextView txtSubmitInfo = (TextView) rootView.findViewById(R.id.txtSubmitInfo);
        txtSkillName.setText(quiz.skillName);
        txtSubmitInfo.setText(String.format(getString(R.string.lbl_quiz_answered_submit),
                quiz.selectedAnswers.size(), quiz.questionsSize));

        return rootView;
    }
}

package solderel.topya.player.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solderel.topya.R;
import solderel.topya.data.QuestionData;

/**
 * Shows one quiz question as a list, with the header above its choices.
 */
public class TakeQuizFragment extends Fragment {
    // Argument key for the fragment position.
    private static final String ARG_POSITION = "position";
    // Argument keys for the question model and its number.
    private static final String ARG_QUESTION = "question";
    private static final String ARG_QUESTION_NUMBER = "questionNumber";

    /**
     * Holds the fragment from the most recent newInstance call, which getInstance returns.
     */
    private static TakeQuizFragment instance = null;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;


    private QuestionData questionModelAtTheFragment;
    private int questionNumberAtTheFragment;

    /**
     * The model and question number go into the arguments, which onCreate reads, so a fragment
     * that the system recreates keeps its own question.
     */
    public static TakeQuizFragment newInstance(int position, QuestionData _questionModel, int _fragmentAtTheMoment) {
        instance = new TakeQuizFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putSerializable(ARG_QUESTION, _questionModel);
        args.putInt(ARG_QUESTION_NUMBER, _fragmentAtTheMoment);
        instance.setArguments(args);
        return instance;
    }
    public static TakeQuizFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionModelAtTheFragment = (QuestionData) getArguments().getSerializable(ARG_QUESTION);
        questionNumberAtTheFragment = getArguments().getInt(ARG_QUESTION_NUMBER);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.take_quiz_fragment_layout, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        // The hosting activity must be a TakeTheQuizActivity, since the adapter casts it.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mRecyclerView.setAdapter(new QuizQuestionAdapter((TakeTheQuizActivity) getActivity(), getActivity(),questionModelAtTheFragment, questionNumberAtTheFragment));


        return rootView;
    }
}

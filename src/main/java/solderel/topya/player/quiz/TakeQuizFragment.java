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

    /**
     * Holds the fragment from the most recent newInstance call, which getInstance returns.
     */
    private static TakeQuizFragment instance = null;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;


    private QuestionData questionModelAtTheFragment;
    private int questionNumberAtTheFragment;

    static QuestionData questionModel;
    static int fragmentAtTheMoment;
    /**
     * The model and question number go through static fields, which onCreate reads. Each
     * newInstance call must therefore come before that fragment's onCreate, and a later call
     * overwrites the values for any fragment not yet created.
     */
    public static TakeQuizFragment newInstance(int position, QuestionData _questionModel, int _fragmentAtTheMoment) {
        instance = new TakeQuizFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);
        questionModel = _questionModel;
        fragmentAtTheMoment = _fragmentAtTheMoment;
        return instance;
    }
    public static TakeQuizFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are copied into fields so that later newInstance calls don't change this
        // fragment's question.
        questionModelAtTheFragment = questionModel;
        questionNumberAtTheFragment = fragmentAtTheMoment;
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

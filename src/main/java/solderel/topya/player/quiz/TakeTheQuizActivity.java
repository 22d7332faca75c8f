/*
 * Runs a quiz that shows one question fragment at a time, keeps the chosen answer href for each
 * question index in selectedAnswers, and posts each answer to the server as the user moves
 * forward. The questions come from the serializable "quizData" extra, or are fetched from
 * "quizHref" when that extra has no item list. fragmentAtTheMoment is shared by the Next listener,
 * onBackPressed and the fetch path, and it must stay in step with the fragment back stack. After
 * the last question the button becomes Submit. Submit posts to a completion href built from the
 * last answer href, then swaps in a pass or fail result layout.
 */
package solderel.topya.player.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.PlayerSkillModel;
import solderel.topya.Model.QuizRespounceModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

/**
 * Main Activity for the Take the Quiz screen
 */
public class TakeTheQuizActivity extends AppCompatActivity {

    /**
     * Index of the question on screen, used as the key into selectedAnswers. It equals the item
     * count once the submit fragment is showing.
     */
    public int fragmentAtTheMoment = 0;

    private Button nextButton;

    /**
     * Static, so it is shared by every instance of this activity. It is set from the intent in
     * onCreate or replaced by the parsed response in getQuestions.
     */
    static PlayerSkillModel skillModel;

    /**
     * Answer hrefs keyed by question index. Next posts the value for the current index, and Submit
     * reads the entry at index minus one to build the completion href.
     */
    public HashMap<Integer, String> selectedAnswers = new HashMap<>();

    private RestApi api;

    private TextView numberOfNotifications;

    private User userMain;

    public String skillName = "";

    /**
     * Used only when the intent's model has no question list, as the address getQuestions fetches
     * from.
     */
    private String quizHref;

    /**
     * Set only when the questions came from the intent; on the fetch path it stays 0.
     */
    public int questionsSize = 0;

    /**
     * Set to null once a result layout is shown, so onBackPressed finishes instead of popping
     * fragments.
     */
    private FragmentManager fm;

    private LinearLayout bottomCommands;
    private ImageView backButtonToolbar;

    /**
     * The method that enables the next button based if the user selected an answer or not.
     *
     * @param questionNumber The current number of the question
     */
    public void buttonNextEnable(int questionNumber) {
        // This loop is the same as a containsKey check: the button is enabled only when an answer
        // has been recorded for this index.
        boolean found = false;
        for (int key : selectedAnswers.keySet()) {
            if (key == questionNumber) {
                found = true;
                break;
            }
        }

        if (found) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        // On the first question the bottom back/exit bar is hidden and the toolbar back arrow is
        // shown. On every later question these two swap.
        if (questionNumber==0){
            bottomCommands.setVisibility(View.INVISIBLE);
            backButtonToolbar.setVisibility(View.VISIBLE);
        }
        else{
            bottomCommands.setVisibility(View.VISIBLE);
            backButtonToolbar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Draw the layout
        setContentView(R.layout.take_quiz_activity);

        //Find all the views
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        bottomCommands = (LinearLayout) findViewById(R.id.bottomCommands);

        //Set the number of unread notifications to the text view
        userMain = PreferencesManager.getInstance(this).getUser();
        // A missing user or a missing unreadNotifications object throws here, and the catch shows
        // 0 instead.
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });
        //The Click listener of the NumberofNotification textview
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TakeTheQuizActivity.this, NotificationsActivity.class));
            }
        });
        //Back arrow click listener
        backButtonToolbar = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButtonToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fm = getSupportFragmentManager();
        //Get the passed data
        skillModel = (PlayerSkillModel) getIntent().getSerializableExtra("quizData");
        skillName = getIntent().getStringExtra("name");
        quizHref = getIntent().getStringExtra("quizHref");

        mainTitle.setText(skillName);

        // A model without a question list triggers an asynchronous fetch from quizHref. Without an
        // href the activity finishes. Either way, setup continues below because finish does not
        // return from onCreate.
        if (skillModel == null || skillModel.questions == null || skillModel.questions.items == null){
                if (quizHref != null) {
                    getQuestions(quizHref);
                }
                else {
                    if (skillModel==null)
                        skillModel = new PlayerSkillModel();
                    finish();
            }
        } else {
            //Save the questions
            questionsSize = skillModel.questions.items.size();

            //Check if there are questions
            if (skillModel.questions.items.size() > 0) {
                // The first question is not added to the back stack, so the stack starts empty and
                // pressing back on question one finishes the activity.
                FragmentTransaction transaction = fm.beginTransaction();
                TakeQuizFragment fragment = new TakeQuizFragment();

                //Take the first fragment of the questions
                transaction.replace(R.id.container, fragment.newInstance(fragmentAtTheMoment,
                        skillModel.questions.items.get(fragmentAtTheMoment), fragmentAtTheMoment)).commit();
            } else {
                //Display a toast when no questions are found
                Toast.makeText(TakeTheQuizActivity.this, "Sorry, there are no questions for this quiz.", Toast.LENGTH_SHORT).show();

                finish();
            }
        }
        //Initialise the next button and add Click listener
        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 questions, clicks at index 0 and 1 post those answers and show questions
                // 1 and 2. The click at index 2 posts the third answer, moves the index to 3 and
                // shows the submit fragment. The next click finds 3 not greater than 3 and takes
                // the completion branch.
                if (skillModel.questions.items.size() > fragmentAtTheMoment) {
                    postAnswer(selectedAnswers.get(fragmentAtTheMoment),false);
                    fragmentAtTheMoment++;

                    if (skillModel.questions.items.size() > fragmentAtTheMoment){
                        FragmentTransaction transaction = fm.beginTransaction();
                        TakeQuizFragment fragment = new TakeQuizFragment();
                        transaction.replace(R.id.container, fragment.newInstance(fragmentAtTheMoment,
                                skillModel.questions.items.get(fragmentAtTheMoment), fragmentAtTheMoment)).addToBackStack(null).commit();
                    }else {
                        FragmentTransaction transaction = fm.beginTransaction();
                        TakeQuizSubmitFragment fragment = new TakeQuizSubmitFragment();
                        transaction.replace(R.id.container, fragment.newInstance(fragmentAtTheMoment)).addToBackStack(null).commit();

                        // The submit fragment needs no answer, so the button is enabled right away
                        // and relabelled.
                        nextButton.setEnabled(true);

                        nextButton.setText("Submit");
                    }
                } else {

                    //Build the completion href from the href of the last answer
                    String myHref = selectedAnswers.get(fragmentAtTheMoment - 1);
                    // The href is cut one character before "Question" (the separator) and
                    // "/Complete" is appended. For example, ".../Quiz/7/Question/3/Answer/2"
                    // becomes ".../Quiz/7/Complete". The href must contain "Question" for the cut
                    // to land inside the string.
                    int indexOf = myHref.indexOf("Question")-1;
                    String hrefComplete = myHref.substring(0, indexOf )+ "/Complete";

                    postAnswer(hrefComplete,true);
                }
            }
        });
        // The button starts disabled until buttonNextEnable finds an answer for the shown index.
        nextButton.setEnabled(false);

        //Set the listeners to the buttons back & exit
        TextView backButton = (TextView) findViewById(R.id.backButton);

        // The bottom back button goes through the same path as the system back key, so the index
        // and the back stack stay in step.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView exitButton = (TextView) findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //If there are other quizzes show the previous
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            nextButton.setEnabled(false);
            nextButton.setText("Next");
            fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), 1 /* POP_BACK_STACK_INCLUSIVE */);
            // The index falls by one to match the popped fragment and is clamped so it never goes
            // below 0.
            fragmentAtTheMoment--;
            if (fragmentAtTheMoment < 0) {
                fragmentAtTheMoment = 0;
            }
        } else {
            // This is reached with an empty stack (first question) or after a result is shown,
            // when fm is null.
            finish();
        }
    }

    /**
     * The method loads the quiz questions and shows the first one
     *
     * @param href The href of the quiz questions
     */
    public void getQuestions(final String href) {
        // The request runs through BackgroundWorker. backgroundTask executes the Retrofit call
        // synchronously, then onComplete or onError handles the outcome with a "Loading..."
        // message passed in.
        api = new RestApi(TakeTheQuizActivity.this);

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(TakeTheQuizActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        // A failed load shows a toast and closes the screen, since there is no
                        // question to show.
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                            Toast.makeText(TakeTheQuizActivity.this, "Sorry, the quiz questions could not be loaded.", Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;

                            // The body is typed only as Object, so it is serialized back to JSON
                            // and parsed into PlayerSkillModel.
                            skillModel = new Gson().fromJson(new Gson().toJson(res.body()), PlayerSkillModel.class);
                            if (skillModel == null)
                                skillModel = new PlayerSkillModel();

                            //Check if there are questions
                            if (skillModel.questions != null && skillModel.questions.items != null && skillModel.questions.items.size() > 0) {

                                // fragmentAtTheMoment is still 0 here, so the first question is
                                // shown without a back stack entry, as in onCreate. questionsSize
                                // is not updated on this path.
                                FragmentTransaction transaction = fm.beginTransaction();
                                TakeQuizFragment fragment = new TakeQuizFragment();
                                //Take the first fragment of the questions
                                transaction.replace(R.id.container, fragment.newInstance(fragmentAtTheMoment,
                                        skillModel.questions.items.get(fragmentAtTheMoment), fragmentAtTheMoment)).commit();
                            } else {
                                //Display a toast when no questions are found
                                Toast.makeText(TakeTheQuizActivity.this, "Sorry, there are no questions for this quiz.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                    }
                });
            }
        });
    }


    /**
     * The method posts the User's selected answer to the back end service
     *
     * @param href The href to post to
     * @param complete Whether this post completes the quiz
     */
    public void postAnswer(final String href, boolean complete) {

        // Copied into a final local because the anonymous handlers below cannot read the non-final
        // parameter.
        final boolean finalfinish = complete;

        api = new RestApi(TakeTheQuizActivity.this);

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // Only the completion post shows a progress message; ordinary answer posts pass an
                // empty string.
                BackgroundWorker.run(TakeTheQuizActivity.this, finalfinish ? "Completing..." : "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            // The same timeout toast is shown whether an answer post or the
                            // completion post fails, and the screen stays where it was.
                            Toast.makeText(TakeTheQuizActivity.this, "Your submission timed out. You can try to submit your answers again.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            Log.d("comp", "err");
                        }
                        catch (Exception ex) {

                        }
                    }
                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;

                            QuizRespounceModel quizRespounceModel = null;
                            // Only the completion response is parsed. Responses to ordinary answer
                            // posts are not read.
                            if (finalfinish) {
                                try {
                                    quizRespounceModel = new Gson().fromJson(new Gson().toJson(res.body()), QuizRespounceModel.class);

                                    // A result of "Fail", in any case, shows the fail layout. More
                                    // than one attempt picks the second-time message and stores a
                                    // flag in preferences for this skill's id.
                                    if (quizRespounceModel != null && quizRespounceModel.result !=null && quizRespounceModel.result.equalsIgnoreCase("Fail")) {
                                        setContentView(R.layout.take_quiz_activity_score_result_fail);
                                        TextView textAbove = (TextView) TakeTheQuizActivity.this.findViewById(R.id.textAbove);
                                        try {
                                            if (quizRespounceModel.atempts > 1) {
                                                textAbove.setText(getString(R.string.we_re_sorry_you_didn_t_pass_the_exam_second_time));
                                                PreferencesManager.getInstance(TakeTheQuizActivity.this).setQuizSeccondRetakeFail(skillModel.getSkillId(),true);
                                            }
                                            else {
                                                textAbove.setText(getString(R.string.we_re_sorry_you_didn_t_pass_the_exam_this_time));
                                            }
                                        }
                                        catch (Exception e){
                                             // If anything in the attempt check throws, the
                                             // first-time message is shown instead.
                                             e.getMessage();
                                            textAbove.setText(getString(R.string.we_re_sorry_you_didn_t_pass_the_exam_this_time));
                                        }
                                    }
                                    else if(quizRespounceModel != null && quizRespounceModel.result !=null){
                                        setContentView(R.layout.take_quiz_activity_score_result_pass);
                                    } else {
                                        setContentView(R.layout.take_quiz_activity_score_result_fail);
                                    }
                                } catch (Exception e) {
                                    setContentView(R.layout.take_quiz_activity_score_result_fail);
                                }

                                // setContentView replaced the whole view tree, so the toolbar
                                // views are looked up and wired again. The earlier field values
                                // point at views that are no longer on screen.
                                final Toolbar mToolbar = (Toolbar) TakeTheQuizActivity.this.findViewById(R.id.toolbar_actionbar);
                                TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
                                mainTitle.setText(skillName);

                                numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
                                try {
                                    numberOfNotifications.setText("" + userMain.unreadNotifications.count);
                                } catch (NullPointerException e) {
                                    numberOfNotifications.setText("0");
                                }
                                numberOfNotifications.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(getApplication(), NotificationsActivity.class));
                                    }
                                });
                                numberOfNotifications.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(TakeTheQuizActivity.this, NotificationsActivity.class));
                                    }
                                });
                                ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
                                // The result screen offers no back arrow; leaving goes through the
                                // button below or the back key.
                                backButton.setVisibility(View.INVISIBLE);

                                Button buttonTakeChallengeAgain = (Button) findViewById(R.id.buttonTakeChallengeAgain);

                                // With fm cleared, onBackPressed finishes the activity instead of
                                // popping quiz fragments from the replaced layout.
                                fm = null;

                                final QuizRespounceModel finalQuizRespounceModel = quizRespounceModel;
                                buttonTakeChallengeAgain.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // RESULT_OK is set only when the result equals "pass"
                                        // ignoring case. Every other outcome finishes with the
                                        // default result, even though the pass layout is shown for
                                        // any non-"Fail" result.
                                        if (finalQuizRespounceModel != null && finalQuizRespounceModel.result != null
                                                && finalQuizRespounceModel.result.equalsIgnoreCase("pass"))
                                            TakeTheQuizActivity.this.setResult(RESULT_OK);
                                        finish(); // close this activity and return to the previous activity
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.postMethod(href).execute();
                    }
                });
            }
        });
    }
}

/*
 * Runs a nine-step sign-up wizard inside a pager whose pages change only through calls such as
 * setCurrentPage and onBackPressed. Step fragments share state through public fields: player,
 * inviteCodeModel, roleToRegisterAtTheMoment and the static fa reference. onCreate wires the
 * toolbar, the pager, its adapter and per-page titles. It then reads the role and code extras from
 * the launching intent. When the code is non-empty, it fetches invite-code data in the background
 * and stores it in inviteCodeModel, where steps such as the coach form read it to prefill their
 * fields.
 */
package solderel.topya.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.InviteCodeModel;
import solderel.topya.Model.NonSwipeableViewPager;
import solderel.topya.Model.PlayerRegisterCreate;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.utils.BackgroundWorker;

public class SignUpScreenViewPagerActivity extends AppCompatActivity {

    /**
     * The number of pages (wizard steps).
     */
    private static final int NUM_PAGES = 9;

    /**
     * Driven by setCurrentItem calls from this activity and from setCurrentPage, not by user
     * drags.
     */
    public NonSwipeableViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    public PagerAdapter mPagerAdapter;

    /**
     * Points to the live wizard instance. It is set in onCreate and cleared in onDestroy only
     * while it still points to that same instance, so destroying an older instance never clears a
     * newer one's reference.
     */
    public static Activity fa;

    public static CountryData countryData;

    /**
     * Stays 1 unless the launching intent carries the ROLE_FROM_BRANCH_IO extra, which onCreate
     * reads with 1 as the default.
     */
    public int roleToRegisterAtTheMoment = 1;


    /**
     * onCreate replaces this with getStringExtra, which returns null when the extra is absent, so
     * code must handle both null and empty.
     */
    private String codeFromBranchIO = "";


    public PlayerRegisterCreate player;

    public PlayerRegisterCreate parent;


    private RestApi api;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_main_view_pager);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);



        // Touching the toolbar hides the keyboard. Returning false leaves the event unconsumed, so
        // the toolbar's own views still get it. The catch is needed because hideSoftKeyboard
        // throws when no view has focus.
        mToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    hideSoftKeyboard(SignUpScreenViewPagerActivity.this);
                } catch(Exception e) {

                }
                return false;
            }
        });


        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);


        RelativeLayout relativeNotificationArea = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);
        // Clears the title until the first onPageSelected sets one. INVISIBLE hides the
        // notification area and back arrow but keeps their layout space.
        mainTitle.setText("");
        mainTitle.setAllCaps(false);
        relativeNotificationArea.setVisibility(View.INVISIBLE);
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setVisibility(View.INVISIBLE);



        // Finishing returns the user to whatever screen launched the wizard.
        TextView haveAccountButton = (TextView) findViewById(R.id.have_account_btn);
        haveAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });





        RelativeLayout layout = (RelativeLayout) findViewById(R.id.container);

        // Set before any fragment is created so steps can reach this activity through the static
        // field.
        fa = this;

        // Fresh registration object for each wizard instance, filled in by the step fragments.
        player = new PlayerRegisterCreate();


        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (NonSwipeableViewPager) findViewById(R.id.pager);
        // FragmentStatePagerAdapter builds fragments through getItem and may destroy off-screen
        // ones, so steps must not assume their views survive between visits.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Returning true consumes touches that reach the pager itself, so its own drag handling
        // never runs and steps change only programmatically. The keyboard is hidden on each such
        // touch.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    hideSoftKeyboard(SignUpScreenViewPagerActivity.this);
                } catch(Exception e) {

                }
                return true;
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Positions 1–3 are player steps, 5 is parent, 6 is add-a-player and 7 is coach. 0, 4
            // and 8 fall to the generic title; for example, selecting page 8 shows
            // lbl_create_account.
            @Override
            public void onPageSelected(int position) {
                // triggered everytime view pager page changes

                if(position == 1 || position == 2 || position == 3) {
                    mainTitle.setText(R.string.lbl_player_account);
                } else if(position == 6) {
                    mainTitle.setText(R.string.lbl_add_a_player);
                } else if(position == 5) {
                    mainTitle.setText(R.string.lbl_parent_account);
                } else if(position == 7) {
                    mainTitle.setText(R.string.lbl_coach_account);
                } else {
                    mainTitle.setText(R.string.lbl_create_account);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        roleToRegisterAtTheMoment = getIntent().getIntExtra("ROLE_FROM_BRANCH_IO", 1);

        codeFromBranchIO = getIntent().getStringExtra("CODE_FROM_BRANCH_IO");

        // The invite-code lookup runs only for a non-null, non-empty code. Otherwise
        // inviteCodeModel stays null and steps skip prefilling.
        if(isCalledFromBranchIO() == true) {
             getInfoFromCode(codeFromBranchIO);
        }

    }




    /**
     * True only when the intent supplied a non-null, non-empty code.
     */
    public boolean isCalledFromBranchIO() {
        if(codeFromBranchIO != null && !codeFromBranchIO.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * getCurrentFocus() returns null when nothing has focus, which makes this throw a
     * NullPointerException. Every caller in this document wraps it in try/catch.
     */
    public static void hideSoftKeyboard(Activity context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }




    /**
     * Null until a 200 or 201 invite-code response arrives, and it stays null on any error. Steps
     * read it to prefill forms.
     */
    public InviteCodeModel inviteCodeModel;


    /**
     * checkInternet receives a Runnable that starts a BackgroundWorker task. backgroundTask makes
     * a synchronous Retrofit call, and its Response is delivered to onComplete, while a thrown
     * exception goes to onError.
     */
    public void getInfoFromCode(final String code) {
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(SignUpScreenViewPagerActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(final Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SignUpScreenViewPagerActivity.this, "Cant get Access..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(final Object result) {
                        // Unchecked cast of the Response returned by backgroundTask below.
                        final Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;
                        try {

                            Log.d("Code ", res.code()+" ");

                            // Only 200 and 201 count as success. For example, a 404 with body
                            // {"message":"..."} shows that message in a dialog, and a 404 without
                            // a message key shows the generic toast.
                            if(res.code() != 200 && res.code() != 201) {

                                final JSONObject obj;
                                // A non-JSON error body makes this throw, and the outer catch then
                                // shows the generic error toast.
                                obj = new JSONObject(res.errorBody().string());

                                if (obj.has("message")) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SignUpScreenViewPagerActivity.this);
                                    builder1.setTitle("TopYa!");
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton(
                                            "OK",
                                            null);
                                    builder1.show();

                                } else {
                                    Toast.makeText(SignUpScreenViewPagerActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }



                            } else {
                                inviteCodeModel = res.body();
                            }

                        } catch (Exception e) {
                            Toast.makeText(SignUpScreenViewPagerActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getInfoFromCode(code).execute();
                    }
                });
            }
        });
    }




    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's fa from being cleared by an older instance
        // being destroyed.
        if (fa == this) {
            fa = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only step 3 steps back, to step 2, without animation. On every other step, the default
        // handling closes the wizard.
        if (mPager.getCurrentItem() == 3) {
            // On this step, go back to the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, false);
        } else {
            // Otherwise, let the system handle the Back button.
            super.onBackPressed();
        }
    }






    /**
     * A pager adapter that provides the sign-up step fragments in sequence.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a new fragment for a position. getCount limits positions to 0–8, so the
         * default branch is reached only for values outside that range.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new SignUpScreenViewPagerOne();
                case 1:
                    return new SignUpScreenViewPagerPlayerOne();
                case 2:
                    return new SignUpScreenViewPagerPlayerTwo();
                case 3:
                    return new SignUpScreenViewPagerPlayerThree();
                case 4:
                    return new SignUpScreenViewPagerFive();
                case 5:
                    return new SignUpScreenViewPagerParentOne();
                case 6:
                    return new SignUpScreenViewPagerparentTwo();
                case 7:
                    return new SignUpScreenViewPagerCoachOne();
                case 8:
                    return new SignUpScreenViewPagerPlayerOneInviteCode();
                default:
                    return new SignUpScreenViewPagerOne();

            }
        }

        @Override
        public int getCount() {
            // Fixes the page range at 0 to NUM_PAGES − 1, that is 0–8.
            return NUM_PAGES;
        }
    }

    public static void setTitle(String title) {

    }



    /**
     * Ignores numbers of 9 or more; for example, setCurrentPage(9) does nothing, while
     * setCurrentPage(7) jumps straight to the coach step without a scroll animation.
     */
    public void setCurrentPage(int pageNumber) {
        if(pageNumber < NUM_PAGES) {
            mPager.setCurrentItem(pageNumber, false);
        }
    }
}

/*
 * Runs the four-step coach sign-up as a ViewPager whose pages come from ScreenSlidePagerAdapter.
 * Swiping is turned off, so the page changes only through setCurrentPage, which is public like
 * mPager, and through Back, which steps one page left. On start it loads the saved user from
 * PreferencesManager and may jump straight to the second page.
 */
package solderel.topya.coach.signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;

public class CoachViewPagerSignUpActivity extends AppCompatActivity {
    /**
     * Bounds both getCount and setCurrentPage, so a page added to getItem needs this raised too.
     */
    private static final int NUM_PAGES = 4;
    public ViewPager mPager;
    public PagerAdapter mPagerAdapter;

    private User mainUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coach_signup_main_screen_view_pager);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView)mToolbar.findViewById(R.id.mainTitle);
        RelativeLayout relativeNotificationArea = (RelativeLayout) mToolbar.findViewById(R.id.relativeNotificationView);
        mainTitle.setText(R.string.lbl_coach_signup);
        relativeNotificationArea.setVisibility(View.INVISIBLE);

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);

        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new CoachViewPagerSignUpActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mainUser = PreferencesManager.getInstance(this).getUser();

        // Skip the first page when the user already has a non-default avatar
        if(!mainUser.avatarURL.equals("http://avatars.example/Coach.jpeg")){
            setCurrentPage(1);
        }

        // Returning true consumes every touch on the pager, so the user cannot swipe between
        // steps.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back on step 0 leaves the activity; on any later step it moves back one, e.g. from step
        // 3 to step 2.
        if(mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Pages of NUM_PAGES or more are ignored: 4 does nothing, while 3 opens the last step.
     */
    public void setCurrentPage(int pageNumber){
        if(pageNumber < NUM_PAGES)
            mPager.setCurrentItem(pageNumber);

    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Positions do not follow class-name order: page 2 shows CoachSignUpFragmentFour and
            // page 3 CoachSignUpFragmentThree, and page 1 is built through newInstance(1). Any
            // other position falls back to the first fragment.
            switch(position){
                case 0:  fragment = new CoachSignUpFragmentOne(); break;
                case 1:
                    new CoachSignUpFragmentTwo();
                    fragment = CoachSignUpFragmentTwo.newInstance(1); break;
                case 2:  fragment = new CoachSignUpFragmentFour(); break;
                case 3:  fragment = new CoachSignUpFragmentThree(); break;
                default: fragment = new CoachSignUpFragmentOne(); break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}

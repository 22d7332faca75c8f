/*
 * Backs a one-tab pager for the coach's teams: the single title fixes the page count, and each
 * page the pager asks for is a CoachMyTeamsFragment1 built with its position.
 */
package solderel.topya.coach.my_teams;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CoachMyTeamsTabPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = { "MY TEAMS" };

    public CoachMyTeamsTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only position 0 has a title; any other index throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The coach's teams are the only page.
        return CoachMyTeamsFragment1.newInstance(position);
    }
}

/*
 * Supplies the two pages of a team's info tabs. getCount and getPageTitle read the title array,
 * and getItem creates each page's fragment from its position. FragmentPagerAdapter calls getItem
 * only for pages whose fragment the manager does not already hold.
 */
package solderel.topya.coach.my_teams.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CoachMyTeamsInfoTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match the cases in getItem, and getCount comes from this array's length.
     */
    private final String[] TITLES = { "ACTIVITY", "PLAYERS" };

    public CoachMyTeamsInfoTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position throws here, although getItem falls back to the first page for
        // it.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = CoachMyTeamsInfoFragmentOne.newInstance(position);
                break;
            case 1:
                fragment = CoachMyTeamsInfoFragmentTwo.newInstance(position);
                break;
            // Out-of-range positions fall back to the first page.
            default:
                fragment = CoachMyTeamsInfoFragmentOne.newInstance(position);
                break;
        }

        return fragment;
    }
}

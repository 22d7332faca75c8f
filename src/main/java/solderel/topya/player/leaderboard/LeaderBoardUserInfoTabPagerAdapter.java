/*
 * Serves the leaderboard's user info pager with three tabs: FANS, CHALLENGES and ENDED. The
 * FragmentPagerAdapter base asks getCount and getPageTitle, both backed by TITLES, and getItem
 * turns positions 0 to 2 into the matching fragment.
 */
package solderel.topya.player.leaderboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class LeaderBoardUserInfoTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match the cases in getItem, and getCount comes from this array's length.
     */
    private final String[] TITLES = { "FANS", "CHALLENGES", "ENDED" };

    public LeaderBoardUserInfoTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Trusts the caller's position; any value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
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
                // Fragments are created lazily by the base, one per position, and kept afterwards.
                // The position is passed on so each fragment receives its own index.
                fragment = LeaderBoardUserInfoFragment1.newInstance(position);
                break;
            case 1:
                fragment = LeaderBoardUserInfoFragment2.newInstance(position);
                break;
            case 2:
                fragment = LeaderBoardUserInfoFragment3.newInstance(position);
                break;
            // Out-of-range positions fall back to the first page.
            default:
                fragment = LeaderBoardUserInfoFragment1.newInstance(position);
                break;
        }

        return fragment;
    }
}

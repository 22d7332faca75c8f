/*
 * Supplies the four fixed tabs of the freestyle screen, with TITLES giving both the tab count and
 * each tab's label by index. getItem builds the fragment for a tab and passes userMain to tabs 1
 * and 3. setUser must therefore be called before those fragments are created, or they receive
 * null.
 */
package solderel.topya.player.freestyle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import solderel.topya.Model.User;

public  class FreeStyleTabPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = { "JOIN", "CREATE","MY FREESTYLE","MY TEAMS"};
    private User userMain;

    public FreeStyleTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setUser(User user){this.userMain=user;}

    @Override
    public CharSequence getPageTitle(int position) {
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
                fragment = FreeStyleFragmentOne.newInstance(position);
                break;
            case 1:
                fragment = FreeStyleFragmentTwo.newInstance(position,userMain);
                break;
            case 2:
                fragment = FreeStyleFragmentThree.newInstance(position);
                break;
            case 3:
                fragment = FreeStyleFragmentFour.newInstance(position,userMain);
                break;
            // Positions outside 0 to 3 fall back to the first fragment type, though getCount does
            // not produce them.
            default:
                fragment = FreeStyleFragmentOne.newInstance(position);
                break;
        }

        return fragment;
    }
}

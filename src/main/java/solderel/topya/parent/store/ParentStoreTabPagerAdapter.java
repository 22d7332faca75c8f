/*
 * Provides the parent store's three pager tabs, featured, all available and purchased, taking each
 * tab's title from TITLES and building its fragment in getItem. The buy-click listener is handed
 * to the first two tabs when they are created.
 */
package solderel.topya.parent.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import solderel.topya.listeners.ProductBuyClickListener;
import solderel.topya.parent.store.stycky_recyclerview.StickyHeaderFragment;

public class ParentStoreTabPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = { "FEATURED", "ALL AVAILABLE", "PURCHASED" };

    private ProductBuyClickListener productClick;
    private Runnable runnable;

    /**
     * Set this before the pager requests its fragments, because getItem reads productClick at
     * creation time and fragments that already exist keep the listener they got.
     */
    public void setOnItemBuyClick(ProductBuyClickListener listener){
        productClick = listener;
    }

    public void setRunnable(Runnable r) {
        runnable = r;
    }

    public ParentStoreTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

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
                fragment = StickyHeaderFragment.newInstance(position, productClick);

                break;
            case 1:
                fragment = ParentStoreFragmentTwo.newInstance(position, productClick);
                break;
            case 2:
                // The purchased tab is built without a buy listener.
                fragment = ParentStoreFragmentThree.newInstance(position);
                break;
            // getCount is 3, so positions run 0 to 2; any other position falls back to the
            // featured tab.
            default:
                fragment = StickyHeaderFragment.newInstance(position, productClick);
                break;
        }

        return fragment;
    }
}

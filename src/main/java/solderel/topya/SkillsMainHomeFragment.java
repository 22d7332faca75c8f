/*
 * Inflates the home layout, fills its pager with the skill path tabs and binds the tab strip to
 * that pager. newInstance is the factory; it stores the section number in the fragment's
 * arguments.
 */
package solderel.topya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solderel.topya.player.skills.SkillsTabPagerAdapter;
import solderel.topya.views.PagerSlidingTabStrip;

/**
 * The player's home in MainActivity: the buttons to the player's screens over the skill path
 * tabs, whose fragments read their data from MainActivity.
 */
public class SkillsMainHomeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Putting the number in the arguments bundle, rather than in a field, keeps it when the system
     * re-creates the fragment.
     */
    public static SkillsMainHomeFragment newInstance(int sectionNumber) {
        SkillsMainHomeFragment fragment = new SkillsMainHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.skills_main_home_fragment, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment, so their lifecycle follows this fragment rather than the activity.
        pager.setAdapter(new SkillsTabPagerAdapter(getChildFragmentManager()));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        // The strip builds its tabs from the pager's adapter, so the adapter is set before this
        // call.
        tabs.setViewPager(pager);
        tabs.setTextColor(getResources().getColor(R.color.white));
        return rootView;
    }
}

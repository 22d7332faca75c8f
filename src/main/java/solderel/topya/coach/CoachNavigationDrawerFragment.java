package solderel.topya.coach;

import solderel.topya.R;
import solderel.topya.navigationdrawer.NavigationDrawerFragment;

/**
 * The side menu of the coach's home.
 */
public class CoachNavigationDrawerFragment extends NavigationDrawerFragment {

    @Override
    protected int menuItems() {
        return R.array.drawer_items_coach;
    }
}

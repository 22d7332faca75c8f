package solderel.topya.parent;

import solderel.topya.R;
import solderel.topya.navigationdrawer.NavigationDrawerFragment;

/**
 * The side menu of the parent's home.
 */
public class ParentNavigationDrawerFragment extends NavigationDrawerFragment {

    @Override
    protected int menuItems() {
        return R.array.drawer_items_parent;
    }
}

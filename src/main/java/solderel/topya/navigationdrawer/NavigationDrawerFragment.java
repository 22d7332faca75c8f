package solderel.topya.navigationdrawer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.views.CircleImageView;

/**
 * The side menu of the player's home: the user's avatar and name over the menu items. A tap on
 * an item closes the drawer and hands the item's position to the activity's
 * NavigationDrawerCallbacks. The coach and parent drawers differ only in their items.
 */
public class NavigationDrawerFragment extends Fragment {

    public CircleImageView imageUserProfile;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private TextView txtUserName;
    private ArrayAdapter<String> mAdapter;

    /** The menu items, in the order of the positions the activity switches on. */
    protected int menuItems() {
        return R.array.drawer_items_player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        imageUserProfile = (CircleImageView) view.findViewById(R.id.imageUserProfile);
        txtUserName = (TextView) view.findViewById(R.id.txtDrawerUserName);
        ListView list = (ListView) view.findViewById(R.id.drawerList);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                closeDrawer();
                ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
            }
        });
        refreshAdapter();
        return view;
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    /** Redraws the items and the header from the stored user, with the unread count on the first item. */
    public void refreshAdapter() {
        User user = PreferencesManager.getInstance(getActivity()).getUser();
        String[] items = getResources().getStringArray(menuItems());
        if (user != null && user.unreadNotifications != null) {
            items[0] = items[0] + " (" + user.unreadNotifications.count + ")";
        }
        mAdapter.clear();
        mAdapter.addAll(items);
        txtUserName.setText(user == null ? "" : user.username);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}

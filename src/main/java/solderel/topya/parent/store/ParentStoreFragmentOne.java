/*
 * Fills a store tab with a sectioned list of fifteen generated challenge rows.
 * ParentStoreAdapterOne renders the rows, and ParentSimpleSectionedListAdapter wraps it to insert
 * header rows at the item positions in mHeaderPositions, named by mHeaderNames. Sections are built
 * once per fragment instance, while rows are rebuilt on every onCreateView. Pull to refresh only
 * stops the refresh spinner.
 */
package solderel.topya.parent.store;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.R;

public class ParentStoreFragmentOne extends Fragment {

    /**
     * Parallel to mHeaderPositions: the header at index i is named here and placed before item
     * mHeaderPositions[i], so both arrays must keep the same length.
     */
    private String[] mHeaderNames = {"Beast Mode Skills", "Storm Skills"};
    private Integer[] mHeaderPositions = {0, 5};

    ArrayList<ChallengeClass> challengesArray = new ArrayList<ChallengeClass>();
    private ListView list;
    private ParentStoreAdapterOne mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Dialog dialogCreate;

    private ArrayList<ParentSimpleSectionedListAdapter.Section> sections = new ArrayList<>();
    /**
     * Guards the sections list so it is filled once, even when onCreateView runs again and would
     * otherwise add duplicate headers.
     */
    private boolean sectionsNotSet = true;

    private static final String ARG_POSITION = "position";

    public static ParentStoreFragmentOne newInstance(int position) {
        ParentStoreFragmentOne f = new ParentStoreFragmentOne();
        Bundle b = new Bundle();
        // The position is kept in the arguments bundle, which the framework restores when it
        // recreates the fragment.
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.freestyle_fragment3, container, false);

        // Cleared first so a recreated view still has exactly 15 rows instead of adding another
        // 15.
        challengesArray.clear();
        for (int i = 0; i < 15; i++) {
            challengesArray.add(new ChallengeClass("Some Great Challenge " + (i + 1)));
        }

        list = (ListView) rootView.findViewById(R.id.list);
        mAdapter = new ParentStoreAdapterOne(getActivity(), challengesArray, mHeaderPositions);

        if (sectionsNotSet) {
            for (int i = 0; i < mHeaderPositions.length; i++) {
                sections.add(new ParentSimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
            }
            sectionsNotSet = false;
        }

        // The wrapper also gets the header positions and the item count (15) so it can map list
        // positions around the inserted headers.
        ParentSimpleSectionedListAdapter simpleSectionedGridAdapter = new ParentSimpleSectionedListAdapter(getActivity(),
                mAdapter, R.layout.freestyle_row3_header, R.id.headerText, R.id.headerNumber, mHeaderPositions, challengesArray.size());
        simpleSectionedGridAdapter.setSections(sections.toArray(new ParentSimpleSectionedListAdapter.Section[0]));
        list.setAdapter(simpleSectionedGridAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecyclerView();
            }
        });

        return rootView;
    }

    /**
     * No data is reloaded; this only clears the spinner the swipe started.
     */
    private void refreshRecyclerView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

}

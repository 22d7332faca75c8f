/*
 * Shows a challenge list split into three sections with headers ACTIVE, SCORED and PENDING, using
 * a SimpleSectionedListAdapter that wraps a FreeStyleAdapterThree built on a new ChallengeModel.
 * onCreate sets the header positions to 0, 1 and 2, and fills eight placeholder challenge names,
 * whose count is passed to the sectioned adapter. Tapping any row opens
 * FreeStyleChallengeInfoActivity with no extras. Pull-to-refresh only stops the refresh indicator,
 * and loadMore does nothing. The scroll listener logs once when the end of the list is reached
 * after a fling.
 */
package solderel.topya.parent.my_kids;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import solderel.topya.Model.ChallengeModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.player.freestyle.FreeStyleAdapterThree;
import solderel.topya.player.freestyle.FreeStyleChallengeInfoActivity;
import solderel.topya.views.SimpleSectionedListAdapter;

public class ParentMyKidsInfoFragmentTwo extends Fragment implements LoadMoreItemsInTheList,
        AbsListView.OnScrollListener {

    private ListView list;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Dialog dialogCreate;
    private ProgressBar progressBar;
    private ProgressBar mProgressBar;
    private RestApi api;
    private int preLast;

    private FreeStyleAdapterThree mAdapter;

    private static final String ARG_POSITION = "position";
    private String[] mHeaderNames = {"ACTIVE", "SCORED", "PENDING"};
    /**
     * One slot per header name, filled in onCreate as 0, 1, 2.
     */
    private Integer[] mHeaderPositions = new Integer[mHeaderNames.length];

    ArrayList<String> challengesArray = new ArrayList<String>();
    private ArrayList<SimpleSectionedListAdapter.Section> sections = new ArrayList<SimpleSectionedListAdapter.Section>();
    /**
     * The sections list is a field and outlives view recreation; this guard adds the three
     * sections only once, so later onCreateView calls do not append copies.
     */
    private boolean sectionsNotSet = true;
    private  boolean thereIsRequestInBackgraund=false;
    public String lastSkilsHref;
    /**
     * Set on a fling and cleared when the end is logged, so one fling gives at most one log entry.
     */
    boolean flag;

    public static ParentMyKidsInfoFragmentTwo newInstance(int position) {
        ParentMyKidsInfoFragmentTwo f = new ParentMyKidsInfoFragmentTwo();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < mHeaderPositions.length; i++) {
            mHeaderPositions[i] = i;
        }

        // Eight placeholder names; in this class only their count, 8, is used, passed to the
        // sectioned adapter.
        for (int i = 0; i < 8; i++) {
            challengesArray.add("Challenge " + i + ".. ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.freestyle_fragment3, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        TextView subTitleTxt = (TextView) rootView.findViewById(R.id.subTitleTxt);
        subTitleTxt.setText(R.string.lbl_filter_challenges);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBarBottom);
        list = (ListView) rootView.findViewById(R.id.list);
        list.setOnScrollListener(this);
        mProgressBar.setVisibility(View.VISIBLE);
        mAdapter = new FreeStyleAdapterThree(getActivity(), new ChallengeModel(), mHeaderPositions);
        if (sectionsNotSet) {
            for (int i = 0; i < mHeaderPositions.length; i++) {
                sections.add(new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
            }
            sectionsNotSet = false;
        }

        // Passes this fragment as the listener, the header row layout and its two view ids, the
        // header positions, the item count and the wrapped adapter's counts.
        SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(),this,
                mAdapter, R.layout.freestyle_row3_header, R.id.headerText, R.id.headerNumber, mHeaderPositions,challengesArray.size(),mAdapter.challengesArray.counts);
        simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));

        list.setAdapter(simpleSectionedGridAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The intent carries no extras, so every row opens the same screen.
                Intent intent = new Intent(getActivity(),FreeStyleChallengeInfoActivity.class);
                startActivity(intent);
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
     * No data is reloaded; the refresh indicator is simply stopped at once.
     */
    private void refreshRecyclerView() {
        mSwipeRefreshLayout.setRefreshing(false);
    }
    public void showHideProgressBar(boolean show){
        try{
            if(show){
                progressBar.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            flag = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // True when the last item is on screen. For example, with 20 items, first visible 15 and 5
        // visible, 5 equals 20 - 15.
        if (visibleItemCount == totalItemCount - firstVisibleItem) {
            if(flag) {
                flag = false;
                Log.i("Scroll", "Ended");
            }
        }
    }

    @Override
    public void loadMore(String loadedUntil) {
    }
}

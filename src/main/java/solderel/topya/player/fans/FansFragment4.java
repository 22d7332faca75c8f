/*
 * Searches fans by username and team and lists the matches in a RecyclerView. The search button
 * and the keyboard's search action both show the spinner, hide the keyboard and call search, which
 * runs the request on a background worker once the connectivity check passes and then installs a
 * new FansAdapter4 with a click listener. A tapped result opens the user's own profile settings
 * when the IDs match, and otherwise that fan's info screen in search mode.
 */
package solderel.topya.player.fans;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.profile.ProfileSettingsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.KeyBoard;

public class FansFragment4 extends Fragment {

    private static final String ARG_POSITION = "position";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FansAdapter4 mAdapter;
    private int position;
    private RestApi api;
    private Dialog dialogCreate;
    private EditText txtUserName, txtTeam;
    private ProgressBar mProgressBar;
    /**
     * Set by each call to newInstance and returned by getInstance; it holds the most recently
     * created instance and is never cleared here.
     */
    private static FansFragment4 f;

    /**
     * Must be used to create the fragment, since onCreate reads position from these arguments.
     */
    public static FansFragment4 newInstance(int position) {
        f = new FansFragment4();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    public static FansFragment4 getInstance() {
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fans_fragment4, container, false);
        Button btnSearch = (Button) rootView.findViewById(R.id.btnSearch);

        txtUserName = (EditText) rootView.findViewById(R.id.txtUsername);
        txtTeam = (EditText) rootView.findViewById(R.id.txtTeam);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Empty model so the list has an adapter before the first search.
        PlayerFansSearch list = new PlayerFansSearch();

        // Created only here, so search needs onCreateView to have run first.
        api = new RestApi(getActivity());

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansFragment4.this.mProgressBar.setVisibility(View.VISIBLE);
                KeyBoard.hide(getActivity());
                search();
            }
        });

        // One listener serves both fields; only the IME search action is handled, and returning
        // false for other actions leaves them to the default handling.
        TextView.OnEditorActionListener searchAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FansFragment4.this.mProgressBar.setVisibility(View.VISIBLE);
                    KeyBoard.hide(getActivity());
                    search();
                    handled = true;
                }

                return handled;
            }
        };
        txtUserName.setOnEditorActionListener(searchAction);
        txtTeam.setOnEditorActionListener(searchAction);

        mAdapter = new FansAdapter4(getActivity(), list);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Both field values are read inside backgroundTask, so the query uses the text present when
     * the task runs.
     */
    public void search(){
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getSearchedFans(txtUserName.getText().toString(), txtTeam.getText().toString()).execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        // Hidden before the success check, so the spinner goes away on failed
                        // responses too.
                        FansFragment4.this.mProgressBar.setVisibility(View.GONE);
                        Response<PlayerFansSearch> res = (Response<PlayerFansSearch>) result;
                        // An unsuccessful HTTP response ends here with a toast and leaves the
                        // previous results on screen.
                        if (!res.isSuccess()) {
                            Toast.makeText(getActivity(), "Something went wrong Fans Search..", Toast.LENGTH_LONG).show();
                            return;
                        }

                        try {
                            PlayerFansSearch list2 = res.body();

                            PlayerFansSearch finalList2 = list2;

                            // Each search replaces the adapter, so the listener below is bound to
                            // this result set and its positions.
                            mAdapter = new FansAdapter4(getActivity(), finalList2);
                            mRecyclerView.setAdapter(mAdapter);
                            final PlayerFansSearch finalList1 = finalList2;
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    User selectedFan = finalList1.items.get(position).user;

                                    // Compares the stored current user's ID with the fan's,
                                    // ignoring case; a match opens ProfileSettingsActivity instead
                                    // of a fan page.
                                    if (!PreferencesManager.getInstance(getActivity()).getUser().getUserId().equalsIgnoreCase(selectedFan.getUserId())) {
                                        Intent intent = new Intent(getActivity(), FansUserInfoActivity.class);
                                        intent.putExtra("userid", selectedFan.getUserId());
                                        intent.putExtra("username", selectedFan.username);
                                        intent.putExtra("EXTRA_MODE", "search");

                                        startActivity(intent);
                                    } else {
                                        Intent i = new Intent(getActivity(), ProfileSettingsActivity.class);
                                        startActivity(i);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong Fans Search..", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // The spinner is hidden here too, since onComplete is not reached when the
                        // request fails.
                        FansFragment4.this.mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong Fans Search..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }
                });
            }
        });
    }
}

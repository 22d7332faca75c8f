/*
 * Country picker screen that reports the chosen country back through static countryData fields on
 * three other screens. It first shows countries stored in PreferencesManager. When none are
 * stored, it shows an empty list, checks connectivity, and fetches the first page in the
 * background. It then stores that page and swaps in a new adapter. The list's last row is a
 * load-more entry: tapping it calls loadMore, which requests page.nextHref and appends the result.
 * Any other row writes the selection and finishes. lastSkilsHref tracks the page already requested
 * so the same page is not fetched twice at once.
 */
package solderel.topya.player.profile;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.signup.CoachSignUpFragmentTwoActivity;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.signup.SignUpScreenViewPagerActivity;
import solderel.topya.utils.BackgroundWorker;

public class ProfileCountriesDialogActivity extends FragmentActivity implements LoadMoreItemsInTheList {

    private final Handler handler = new Handler();
    private RecyclerView mRecyclerView;
    private ProfileCountriesAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Source of page.nextHref for loadMore; set from the stored or fetched first page and later
     * re-pointed at the adapter's growing list.
     */
    private CountryModel mainCountryModel;
    private RestApi api;
    /**
     * Href of the page last requested; loadMore does nothing while it equals the current nextHref.
     */
    public String lastSkilsHref;
    /**
     * Bottom spinner for load-more requests, separate from the centre spinner used for the first
     * fetch.
     */
    private ProgressBar progressBar;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareCountriesActivity();
    }

    public void prepareCountriesActivity() {

        setContentView(R.layout.highlights_high_fives);

        TextView txtCustomTitle = (TextView) findViewById(R.id.textTitle);

        txtCustomTitle.setText(R.string.lbl_choose_country);

        TextView txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);

        txtSubTitle.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBarBottom);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Stays an empty model when nothing is stored, so the adapter built below shows only the
        // load-more row until the network reply replaces it.
        CountryModel list = new CountryModel();

        api = new RestApi(this);

        if (!PreferencesManager.getInstance(this).hasCountruies()) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The countries request starts only from inside the runnable given to checkInternet.
            api.checkInternet(new Runnable() {

                @Override
                public void run() {
                    BackgroundWorker.run(ProfileCountriesDialogActivity.this, "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(ProfileCountriesDialogActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception ee) {
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                // An unexpected result type or empty body throws here and lands in
                                // the catch below, which hides the spinner and shows a toast.
                                Response<CountryModel> res = (Response<CountryModel>) result;
                                mainCountryModel = res.body();

                                // Stored so the next opening of this screen takes the cached
                                // branch instead of the network.
                                PreferencesManager.getInstance(ProfileCountriesDialogActivity.this).addCountries(mainCountryModel);

                                // A new adapter replaces the placeholder, so the click listener
                                // must be attached again; the one set below belongs to the old
                                // adapter.
                                mAdapter = new ProfileCountriesAdapter(ProfileCountriesDialogActivity.this, ProfileCountriesDialogActivity.this, mainCountryModel);
                                mRecyclerView.setAdapter(mAdapter);
                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(View v, int position) {
                                        // The last index is items.size() because getItemCount adds
                                        // one row; with 20 countries the count is 21, rows 0 to 19
                                        // pick a country and row 20 loads more.
                                        if (position != mAdapter.getItemCount() - 1) {
                                            try {
                                                // Each static field is set in its own try, so a
                                                // failure on one screen's field does not skip the
                                                // others.
                                                ProfileSettingsActivity.countryData = mAdapter.countryHeaders.items.get(position);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                SignUpScreenViewPagerActivity.countryData = mAdapter.countryHeaders.items.get(position);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                CoachSignUpFragmentTwoActivity.countryData = mAdapter.countryHeaders.items.get(position);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The calling screen then reads the country from its
                                            // static field.
                                            finish();
                                        } else {
                                            loadMore("load more");
                                        }
                                    }
                                });
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                Toast.makeText(ProfileCountriesDialogActivity.this, "Something went wrong..", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getCountries().execute();
                        }
                    });
                }
            });
        } else {
            // mainCountryModel points at the same stored object, so loadMore reads its
            // page.nextHref.
            list = PreferencesManager.getInstance(this).getCountries();
            mainCountryModel = list;
        }

        // Built in both branches; in the network branch it is the empty placeholder until
        // onComplete replaces it.
        mAdapter = new ProfileCountriesAdapter(ProfileCountriesDialogActivity.this, ProfileCountriesDialogActivity.this, list);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                if (position != mAdapter.getItemCount() - 1) {
                    try {
                        ProfileSettingsActivity.countryData = mAdapter.countryHeaders.items.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        SignUpScreenViewPagerActivity.countryData = mAdapter.countryHeaders.items.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        CoachSignUpFragmentTwoActivity.countryData = mAdapter.countryHeaders.items.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    loadMore("load more");
                }
            }
        });

    }

    public void showHideProgressBar(boolean isToShow) {
        try {
            if (isToShow) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedUntil) {
        try {
            // Runs on the first call or when nextHref has changed since the last request; a null
            // model or page throws and is swallowed by the outer catch.
            if (lastSkilsHref == null || !lastSkilsHref.equalsIgnoreCase(mainCountryModel.page.nextHref)) {
                // Kept so a non-200 response or a failed request can restore it and the same
                // page can be requested again.
                final String oldHref = lastSkilsHref;
                // Recorded before the request, so a second tap before the reply sees an equal href
                // and is ignored.
                lastSkilsHref = mainCountryModel.page.nextHref;

                showHideProgressBar(true);

                BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(ProfileCountriesDialogActivity.this, "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {
                            try {
                                Response<Object> res = (Response<Object>) result;
                                if (res.code() == 200) {
                                    // The body arrives untyped, so it is serialised back to JSON
                                    // and parsed as a CountryModel.
                                    CountryModel newCountryModel = new Gson().fromJson(new Gson().toJson(res.body()), CountryModel.class);
                                    if (newCountryModel != null) {
                                        ((ProfileCountriesAdapter) mRecyclerView.getAdapter()).addItemsToAdapter(newCountryModel);
                                    }

                                    // The adapter's countryHeaders is the list that was just
                                    // appended to; copying the new page's nextHref onto it lets
                                    // the next tap request the following page.
                                    mainCountryModel = ((ProfileCountriesAdapter) mRecyclerView.getAdapter()).countryHeaders;

                                    mainCountryModel.page.nextHref = newCountryModel.page.nextHref;
                                } else {
                                    lastSkilsHref = oldHref;
                                    // Non-200 replies are read as a JSON error body, and its
                                    // message field is shown when present.
                                    JSONObject obj = new JSONObject(res.errorBody().string());

                                    if (obj.has("message")) {
                                        Toast.makeText(ProfileCountriesDialogActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ProfileCountriesDialogActivity.this, "An error has occurred.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            lastSkilsHref = oldHref;
                        }

                        // Reached on success, on a non-200 reply, on a null result, and after a
                        // caught parse error, so the bottom spinner is hidden in each case.
                        showHideProgressBar(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // A failed call returns null, so onComplete skips parsing, restores the
                        // href and hides the progress bar.
                        try {
                            return api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception e) {
                            return null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

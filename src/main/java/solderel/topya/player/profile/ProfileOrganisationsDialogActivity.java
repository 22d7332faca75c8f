/*
 * Shows a list of clubs or partners fetched from the server, filtered by item type, and passes the
 * tapped entry back through static fields on two other activities before closing.
 * prepareCountriesActivity builds the view and, from the callback given to checkInternet, fetches
 * the first page in the background. That response becomes mainCountryModel and backs a new
 * ProfileCountriesAdapter. Tapping the last row calls loadMore, which requests the page at
 * mainCountryModel.page.nextHref, filters it the same way and appends it to the adapter. The
 * background callbacks share lastSkilsHref and mainCountryModel, which together stop the same page
 * from being requested twice.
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

import solderel.topya.Model.CountryModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.signup.CoachSignUpFragmentTwoActivity;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

public class ProfileOrganisationsDialogActivity extends FragmentActivity
        implements LoadMoreItemsInTheList {
    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    private ProfileCountriesAdapter mAdapter;
    /**
     * Model behind the list. After each extra page it is re-pointed at the adapter's combined
     * model, and its page.nextHref names the next page to fetch.
     */
    private CountryModel mainCountryModel;
    private final Handler handler = new Handler();
    /**
     * Href of the most recently requested page. loadMore sends nothing while this equals the
     * current nextHref, so repeated taps during a request don't send it again.
     */
    public String lastSkilsHref;
    private RestApi api;
    private int position;
    /**
     * Bottom spinner used only while loadMore runs, separate from the progressBar view shown
     * during the first load.
     */
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareCountriesActivity();

    }

    public void prepareCountriesActivity() {
        setContentView(R.layout.highlights_high_fives);

        ((TextView) findViewById(R.id.textTitle)).setText(R.string.lbl_choose_club);
        ((TextView) findViewById(R.id.txtSubTitle)).setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar = (ProgressBar) findViewById(R.id.progressBarBottom);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        final CountryModel list = new CountryModel();

        mProgressBar.setVisibility(View.VISIBLE);
        api = new RestApi(this);
        // The first fetch starts only from inside the checkInternet callback, never directly from
        // here.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ProfileOrganisationsDialogActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getOrganizations().execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The unchecked cast relies on backgroundTask returning the Retrofit
                            // response. If the body is null, filterByType's own catch absorbs the
                            // failure.
                            retrofit2.Response<CountryModel> res = (retrofit2.Response<CountryModel>) result;
                            mainCountryModel = res.body();
                            filterByType(mainCountryModel);

                            mAdapter = new ProfileCountriesAdapter(ProfileOrganisationsDialogActivity.this, ProfileOrganisationsDialogActivity.this, mainCountryModel);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // The adapter's last row acts as the load-more row. With 5
                                    // rows, positions 0 to 3 pick an item and position 4 requests
                                    // another page.
                                    if (position != mAdapter.getItemCount() - 1) {
                                        try {
                                            // Each static write has its own try, so a failure in
                                            // one still lets the other be set.
                                            ProfileSettingsActivity.clubData = mAdapter.countryHeaders.items.get(position);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {

                                            CoachSignUpFragmentTwoActivity.clubData = mAdapter.countryHeaders.items.get(position);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The choice is handed over only through the static
                                        // clubData fields; nothing is passed back with setResult.
                                        ProfileOrganisationsDialogActivity.this.finish();
                                    } else {
                                        loadMore("load more");
                                    }


                                }
                            });
                            // Reached only when no step above threw. The empty catch below skips
                            // this line, and the first-load spinner then stays visible.
                            mProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();

                            Toast.makeText(ProfileOrganisationsDialogActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        });
        // The list gets an adapter over an empty model right away. onComplete later swaps in a new
        // adapter over the fetched data.
        mAdapter = new ProfileCountriesAdapter(this, this, list);
        mRecyclerView.setAdapter(mAdapter);
    }





    /**
     * Drives only the bottom spinner, so the first-load indicator is unaffected by paging.
     */
    public void showHideProgressBar(boolean showProgressBar) {
        try {
            if (showProgressBar) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without EXTRA_CLUB (only its presence matters) only "OrganizedClub" items are kept; with it
     * only "Partner" items, compared case-insensitively. After a removal c is stepped back because
     * the next item shifts into index c. If items is null or an item's type is null, the exception
     * stops filtering and the remaining items stay unfiltered.
     */
    private void filterByType(CountryModel model) {
        String keep = getIntent().getStringExtra("EXTRA_CLUB") == null ? "OrganizedClub" : "Partner";
        try {
            for (int c = 0; c < model.items.size(); c++) {
                if (!model.items.get(c).type.equalsIgnoreCase(keep)) {
                    model.items.remove(c);
                    c--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedUntil) {
        try {
            // Example: on the first call lastSkilsHref is null and nextHref is "X", so "X" is
            // requested. A second tap before the reply finds lastSkilsHref equal to "X" and does
            // nothing.
            if ((lastSkilsHref == null || !lastSkilsHref.equalsIgnoreCase(mainCountryModel.page.nextHref))) {
                // Restored on a non-200 response or a failed request so the same page can be requested again.
                final String oldHrefPom = lastSkilsHref;
                lastSkilsHref = mainCountryModel.page.nextHref;

                showHideProgressBar(true);

                BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        retrofit2.Response<Object> response = null;

                        try {
                            // A thrown exception yields a null result. onComplete then hides
                            // the spinner and restores the previous href.
                            response = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        return response;

                    }

                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {

                            try {
                                retrofit2.Response<Object> res = (retrofit2.Response<Object>) result;
                                if (res.code() == 200) {
                                    // The body arrives typed as Object, so it is written back to
                                    // JSON and parsed again as CountryModel.
                                    CountryModel mainCountryModelpom = new Gson().fromJson(new Gson().toJson(res.body()), CountryModel.class);

                                    if (mainCountryModelpom != null) {
                                        // The same type filter as the first page, so appended
                                        // items match what is already shown.
                                        filterByType(mainCountryModelpom);
                                        ((ProfileCountriesAdapter) mRecyclerView.getAdapter()).addItemsToAdapter(mainCountryModelpom);
                                    }

                                    // The next loadMore then reads the merged model from the
                                    // adapter. That model gets the fetched page's nextHref, so
                                    // paging moves forward one page per success.
                                    mainCountryModel = ((ProfileCountriesAdapter) mRecyclerView.getAdapter()).countryHeaders;
                                    mainCountryModel.page.nextHref = mainCountryModelpom.page.nextHref;
                                } else {
                                    lastSkilsHref = oldHrefPom;

                                    // A non-JSON error body throws here and is caught below. A
                                    // JSON body without "message" gets the generic text.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message"))
                                        Toast.makeText(ProfileOrganisationsDialogActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(ProfileOrganisationsDialogActivity.this, "An error has occurred.", Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A null result means the request threw in backgroundTask. Restoring
                            // the href lets the same page be requested again.
                            lastSkilsHref = oldHrefPom;
                        }
                        // Runs on every onComplete path, because the catch above does not return.
                        showHideProgressBar(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(ProfileOrganisationsDialogActivity.this, "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);

                        } catch (Exception ex) {

                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Before the first response arrives, mainCountryModel or its page is null. The
            // NullPointerException ends up here, and no request is sent.
            ex.printStackTrace();
        }
    }
}

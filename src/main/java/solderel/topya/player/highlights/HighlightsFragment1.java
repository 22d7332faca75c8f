/*
 * Shows the player's skill highlights in a list and keeps the loaded items in the hosting
 * HighlightsActivity, so the data outlives this fragment's view. On view creation it reuses the
 * activity's cached page or, when there is none, fetches the first page. Pull-to-refresh and the
 * sort drop-down each fetch a fresh first page, replace the activity's item list and rebuild the
 * adapter, while loadMore follows the last page's next link and appends. The host must be a
 * HighlightsActivity, and onCreateView must run before onResume because the filter setup uses a
 * view found there.
 */
package solderel.topya.player.highlights;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.HighLightsSkils;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;

public class HighlightsFragment1 extends Fragment implements LoadMoreItemsInTheList {

	private static final String ARG_POSITION = "position";
	private HighlightsAdapter1 mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private int position;

	private TextView mNoSkillsText;

	private RestApi api;
	AutoCompleteTextView filterTxt;
	private boolean thereIsRequestInBackgraund = false;
	private ProgressBar progressBar;
	public String lastSkilsHref;

	private RecyclerView mRecyclerView;


	/**
	 * Puts the position in the arguments bundle, which the fragment framework keeps across
	 * recreation; onCreate reads it back, so a fragment created any other way has null arguments.
	 */
	public static HighlightsFragment1 newInstance(int position) {
		HighlightsFragment1 f = new HighlightsFragment1();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public void onResume() {
		super.onResume();
		setFilterAutocompleteTextView();
	}

	private void setFilterAutocompleteTextView() {
		filterTxt.setVisibility(View.VISIBLE);
		// Not focusable, so a tap cannot start typing; the click listener below opens the
		// suggestions list as a plain picker.
		filterTxt.setFocusable(false);
		filterTxt.setFocusableInTouchMode(false);

		// Entry order must match the switch cases below. The clicked index selects the OrderBy
		// value, and a leading minus gives the reverse order: index 1 "Newest" maps to -Date and
		// index 2 "Oldest" to Date.
		String[] fltr = new String[] {"ALL","Newest", "Oldest","A-Z","Z-A","Easiest","Most Difficult"};
		ArrayAdapter<String> adapterLst = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, fltr);
		filterTxt.setAdapter(adapterLst);

		filterTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				filterTxt.showDropDown();
			}
		});

		filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The user id is read at selection time. The position parameter here is the
				// clicked entry and hides the fragment's own position field.
				String userId= PreferencesManager.getInstance(getActivity()).getUser().getUserId();
				switch (position){
					case 0:
						String  href="v2/Users/"+userId+"/Player/Highlights/Skills";
						putFilter(href);
						break;
					case 1:
						href="v2/Users/"+userId+"/Player/Highlights/Skills?OrderBy=-Date";
						putFilter(href);
						break;
					case 2:
						href="v2/Users/"+userId+"/Player/Highlights/Skills?OrderBy=Date";
						putFilter(href);
						break;
					case 3:
						href="v2/Users/"+userId+"/Player/Highlights/Skills?OrderBy=Name";
						putFilter(href);
						break;
					case 4:
						href="v2/Users/"+userId+"/Player/Highlights/Skills?OrderBy=-Name";
						putFilter(href);
						break;
					case 5:
						href="v2/Users/"+userId+"/Player/Highlights/Skills?OrderBy=Difficulty";
						putFilter(href);
						break;
					case 6:
						href="v2/Users/"+userId+"/Player/Highlights/Skills?OrderBy=-Difficulty";
						putFilter(href);
						break;
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_spinner_and_recycleview, container, false);

		filterTxt= (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		mRecyclerView.setHasFixedSize(true);

		final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
		mNoSkillsText.setText(R.string.lbl_no_skills_to_display);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		ArrayList<HighLightsSkilsData> list = new ArrayList<HighLightsSkilsData>();
		// A non-null page in the activity means an earlier load already filled
		// allhighLightsSkilsitems, so that list is shown without a request; the no-skills text
		// appears only when it is empty.
		if(((HighlightsActivity)getActivity()).highLightsSkils != null) {
			list = ((HighlightsActivity)getActivity()).allhighLightsSkilsitems;
			if(list.size() == 0)
				mNoSkillsText.setVisibility(View.VISIBLE);
			else
				mNoSkillsText.setVisibility(View.GONE);

			mProgressBar.setVisibility(View.GONE);
		}else {
			mProgressBar.setVisibility(View.VISIBLE);
			api = new RestApi(getActivity());

			// The empty starting list, captured so the callback can fall back to it when no page
			// was stored.
			final ArrayList<HighLightsSkilsData> finalList = list;
			api.checkInternet(new Runnable() {
				@Override
				public void run() {

					BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

						@Override
						public void onError(Exception e) {
							mProgressBar.setVisibility(View.GONE);

							try {

								e.printStackTrace();
								Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
								Log.d("comp", "err");
							} catch (Exception ee) {

							}

						}

						@Override
						public void onComplete(Object result) {

							try {

								// In Retrofit res.body() is null for an error status, so
								// setHighLightsSkils then stores null and the empty fallback list
								// is shown.
								Response<HighLightsSkils> res = (Response<HighLightsSkils>) result;

								((HighlightsActivity)getActivity()).setHighLightsSkils(res.body());

								ArrayList<HighLightsSkilsData> finalList2 = finalList;
								if(((HighlightsActivity)getActivity()).highLightsSkils != null)
									finalList2 = ((HighlightsActivity)getActivity()).allhighLightsSkilsitems;

								if(finalList2 == null || finalList2.size() == 0)
									mNoSkillsText.setVisibility(View.VISIBLE);
								else
									mNoSkillsText.setVisibility(View.GONE);
								// A new adapter is built over the activity's list and replaces the
								// one set at the end of onCreateView.
								mAdapter = new HighlightsAdapter1(getActivity(), HighlightsFragment1.this, finalList2);
								mRecyclerView.setAdapter(mAdapter);

								mProgressBar.setVisibility(View.GONE);

							} catch (Exception e) {

							}
						}

						@Override
						public Object backgroundTask() throws Exception {
							// execute() runs the Retrofit call synchronously and returns its
							// Response.
							return api.getPlayerHighLights(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
						}
					});
				}
			});
		}
		// Set right away in both branches: with the cached list, or with the empty list until the
		// fetch callback swaps in a new adapter.
		mAdapter = new HighlightsAdapter1(getActivity(), this, list);
		mRecyclerView.setAdapter(mAdapter);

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
	 * Reloads the first page from the same endpoint as the initial fetch, and stops the refresh
	 * spinner on error as well as on completion.
	 */
	private void refreshRecyclerView() {
		api = new RestApi(getActivity());
		api.checkInternet(new Runnable() {
			@Override
			public void run() {

				BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

					@Override
					public void onError(Exception e) {
						mSwipeRefreshLayout.setRefreshing(false);
						try {

							e.printStackTrace();
							Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
							Log.d("comp", "err");
						} catch (Exception ee) {

						}

					}

					@Override
					public void onComplete(Object result) {

						try {

							// The activity list is replaced with an empty one because
							// setHighLightsSkils appends; without that, the refreshed page would
							// land after the old items. Clearing lastSkilsHref lets loadMore
							// request the new page's next link even if it equals the one last
							// fetched.
							Response<HighLightsSkils> res = (Response<HighLightsSkils>) result;
							((HighlightsActivity) getActivity()).allhighLightsSkilsitems = new ArrayList<HighLightsSkilsData>();
							lastSkilsHref = null;
							((HighlightsActivity)getActivity()).setHighLightsSkils(res.body());
							ArrayList<HighLightsSkilsData> finalList2 =  new ArrayList<HighLightsSkilsData>();
							if(((HighlightsActivity)getActivity()).highLightsSkils != null)
								finalList2 = ((HighlightsActivity)getActivity()).allhighLightsSkilsitems;

							if(finalList2 == null || finalList2.size() == 0)
								mNoSkillsText.setVisibility(View.VISIBLE);
							else
								mNoSkillsText.setVisibility(View.GONE);
							mAdapter = new HighlightsAdapter1(getActivity(), HighlightsFragment1.this, finalList2);
							mRecyclerView.setAdapter(mAdapter);

						} catch (Exception e) {

						}

						mSwipeRefreshLayout.setRefreshing(false);

					}

					@Override
					public Object backgroundTask() throws Exception {
						return api.getPlayerHighLights(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
					}
				});
			}
		});
	}

	/**
	 * Loads the page at the given relative href for the sort drop-down and replaces the shown list
	 * with it.
	 */
	public void putFilter(final String href) {
		api = new RestApi(getActivity());
		api.checkInternet(new Runnable() {
			@Override
			public void run() {

				BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {

					@Override
					public void onError(Exception e) {

						try {

							e.printStackTrace();
							Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
							Log.d("comp", "err");
						} catch (Exception ee) {

						}

					}

					@Override
					public void onComplete(Object result) {

						try {

							// The body arrives untyped, so Gson writes it back to JSON and parses
							// it as HighLightsSkils. The activity list is emptied first so the
							// filtered page replaces the old items rather than extending them.
							Response<Object> res = (Response<Object>) result;
							((HighlightsActivity) getActivity()).allhighLightsSkilsitems = new ArrayList<HighLightsSkilsData>();
							((HighlightsActivity)getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));

							ArrayList<HighLightsSkilsData> finalList2 =  new ArrayList<HighLightsSkilsData>();
							if(((HighlightsActivity)getActivity()).highLightsSkils != null)
								finalList2 = ((HighlightsActivity)getActivity()).allhighLightsSkilsitems;

							if(finalList2 == null || finalList2.size() == 0)
								mNoSkillsText.setVisibility(View.VISIBLE);
							else
								mNoSkillsText.setVisibility(View.GONE);
							mAdapter = new HighlightsAdapter1(getActivity(), HighlightsFragment1.this, finalList2);
							mRecyclerView.setAdapter(mAdapter);

						} catch (Exception e) {

						}
					}

					@Override
					public Object backgroundTask() throws Exception {
						return api.getNextHref(href).execute();
					}
				});
			}
		});
	}

	//SETTING FOR PROGRESS BAR
	public void showHideProgressBar(boolean show) {
		// Controls the bottom bar used while paging, separate from the centre bar of the first
		// load; if the view is missing, as before onCreateView, the exception is only printed.
		try {
			if (show)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the next page once per distinct next link. The busy flag blocks overlapping calls,
	 * and a call is skipped when lastSkilsHref already equals the current page's nextHref, because
	 * that link was already requested and no newer page has arrived.
	 */
	@Override
	public void loadMore(String loadedUntil) {



		if (!thereIsRequestInBackgraund) {
			thereIsRequestInBackgraund = true;
			// Example: on the first call lastSkilsHref is null, so page 2's link is requested and
			// remembered. Once it loads, the stored nextHref points to page 3, the links differ
			// and the next call proceeds; a repeat call before then sees equal links and only
			// clears the flag.
			if (!(lastSkilsHref != null && (((HighlightsActivity) getActivity()).highLightsSkils != null) && lastSkilsHref.equalsIgnoreCase(((HighlightsActivity) getActivity()).highLightsSkils.page.nextHref))) {
				// Kept so the remembered link can be rolled back when the request fails, letting
				// the same page be retried.
				final String oldHrefPom = lastSkilsHref;
				lastSkilsHref = ((HighlightsActivity) getActivity()).highLightsSkils.page.nextHref;
				showHideProgressBar(true);
				BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
					@Override
					public void onError(Exception e) {
						thereIsRequestInBackgraund = false;
						try {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
							Log.d("comp", "err");
							showHideProgressBar(false);
						} catch (Exception ee) {

						}

					}

					@Override
					public void onComplete(Object result) {
						if (result != null) {
							try {
								Response<Object> res = (Response<Object>) result;
								Log.d("RSS", res.code() + ".." + res.isSuccess());

								// Only 200 counts as success: the new page's items are appended to
								// the activity list, and that grown list is passed to the current
								// adapter.
								if (res.code() == 200) {
									((HighlightsActivity) getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));
									((HighlightsAdapter1) mRecyclerView.getAdapter()).changeItems(((HighlightsActivity) getActivity()).allhighLightsSkilsitems);
								} else {
									lastSkilsHref = oldHrefPom;
									// On a failed status, the toast shows the "message" field of
									// the JSON error body if present, otherwise a generic text.
									JSONObject obj = new JSONObject(res.errorBody().string());
									if (obj.has("message"))
										Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else
							lastSkilsHref = oldHrefPom;
						// Both paths end by hiding the bottom bar and freeing the flag for the
						// next loadMore.
						showHideProgressBar(false);
						thereIsRequestInBackgraund = false;
					}

					@Override
					public Object backgroundTask() throws Exception {
						// A failed call is caught here and null is returned instead of an
						// exception; onComplete answers a null result by restoring the previous
						// link.
						Response<Object> response = null;
						try {
							response = api.getNextHref(lastSkilsHref).execute();
						} catch (Exception e) {
							thereIsRequestInBackgraund = false;
						}
						return response;
					}
				});
			} else
				thereIsRequestInBackgraund = false;
		}
	}
}

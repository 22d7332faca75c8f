/*
 * Shows the user's freestyle challenges in a list split into ACTIVE, PENDING and SCORED sections,
 * with a drop-down filter, swipe refresh and page-by-page loading while scrolling. onCreateView
 * and refreshRecyclerView fetch the first page in the background and store it on the host
 * FreeStyleActivity, which every callback casts getActivity() to. The adapters are then rebuilt
 * from that activity's challengeModel using the current filterFreestyle. A fling that reaches the
 * bottom calls loadMore, which requests the model's next href, appends the items through the
 * activity and rebuilds the list near its end. The thereIsRequestInBackgraund and lastSkilsHref
 * fields keep page requests from overlapping or repeating.
 */
package solderel.topya.player.freestyle;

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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.ChallengeModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.FilterFreestyle;
import solderel.topya.views.SimpleSectionedListAdapter;

public class FreeStyleFragmentThree extends Fragment  implements LoadMoreItemsInTheList,AbsListView.OnScrollListener {

	/**
	 * Key under which newInstance stores the position argument.
	 */
	private static final String ARG_POSITION = "position";

	private RestApi api;
	private AutoCompleteTextView filterTxt;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ProgressBar mProgressBar;
	private ProgressBar progressBar;

	private FreeStyleAdapterThree mAdapter;

	/**
	 * Static, so it holds the most recent instance made by newInstance; getInstance returns it.
	 */
	private static FreeStyleFragmentThree f;

	/**
	 * Insert positions of the section headers, as returned by getSectionedArrayItems for the
	 * current filter; entry i is paired with mHeaderNames[i].
	 */
	private Integer[] mHeaderPositions;
	/**
	 * Header labels, in the order they are paired with mHeaderPositions.
	 */
	private String[] mHeaderNames = { "ACTIVE", "PENDING","SCORED" };

	private ListView list;
	private Dialog dialogCreate;
	ArrayList<ChallengeClass> challengesArray = new ArrayList<>();

	/**
	 * Sections handed to the sectioned adapter; sectionsNotSet true means they must be rebuilt
	 * from mHeaderPositions before the next adapter is attached.
	 */
	private ArrayList<SimpleSectionedListAdapter.Section> sections=new ArrayList<SimpleSectionedListAdapter.Section>();
	private boolean sectionsNotSet=true;
	
	
	/**
	 * Selected filter as a FilterFreestyle ordinal; it is passed to getSectionedArrayItems on
	 * every rebuild.
	 */
	public int filterFreestyle = FilterFreestyle.All.ordinal();

	/**
	 * Runs on every resume, so the label shows the "all" text while that filter is selected and
	 * the adapter and listeners are attached again each time.
	 */
	private void setFilterAutocompleteTextView() {
		if (filterFreestyle == FilterFreestyle.All.ordinal())
			filterTxt.setText(R.string.lbl_all);

		filterTxt.setVisibility(View.VISIBLE);
		// With focus disabled, taps reach the click listener below and open the drop-down instead
		// of starting text input.
		filterTxt.setFocusable(false);
		filterTxt.setFocusableInTouchMode(false);

		String[] filterItems = this.getResources().getStringArray(R.array.free_style_fragment_filters);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_list_item_1, filterItems);
		filterTxt.setAdapter(adapter);
		filterTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filterTxt.showDropDown();
			}
		});

		filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				PreferencesManager.getInstance(FreeStyleFragmentThree.this.getActivity()).getUser()
						.getUserId();
				// The drop-down row index maps to a filter (0 All, 1 Active, 2 Pending, 3 Scored),
				// so this relies on free_style_fragment_filters listing them in that order. Any
				// other index keeps the current filter and skips the rebuild.
				switch (arg2) {
				case 0:
					filterFreestyle = FilterFreestyle.All.ordinal();
					putFilter();
					break;

				case 1:
					filterFreestyle = FilterFreestyle.Active.ordinal();
					putFilter();
					break;

				case 2:
					filterFreestyle = FilterFreestyle.Pending.ordinal();
					putFilter();
					break;
				case 3:
					filterFreestyle = FilterFreestyle.Scored.ordinal();
					putFilter();
					break;
				default:
					break;
				}
			}
		});
	}

	public static FreeStyleFragmentThree newInstance(int position) {
		f = new FreeStyleFragmentThree();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		return f;
	}
	@Override
	public void onResume(){
		super.onResume();
		setFilterAutocompleteTextView();
	}

	public static FreeStyleFragmentThree getInstance() {
		return f;
	}
	/**
	 * Counts read back from the activity's model after each fetch and passed to
	 * SimpleSectionedListAdapter with the header positions.
	 */
	public ChallengeModel.CountsClass counts;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.freestyle_fragment3, container, false);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);

		filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
		list = (ListView) rootView.findViewById(R.id.list);
		// Registers this fragment as the scroll listener, so onScrollStateChanged and onScroll can
		// start loadMore.
		list.setOnScrollListener(this);
		mProgressBar.setVisibility(View.VISIBLE);

		api = new RestApi(getActivity());
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
					@Override
					public Object backgroundTask() throws Exception {
						return api.getFreeStyleMyFreestyleObject().execute();
					}

					public void onError(Exception e) {
						mProgressBar.setVisibility(View.GONE);
						try {
							e.printStackTrace();

							Toast.makeText(FreeStyleFragmentThree.this.getActivity(), "Something went wrong FreeStyle..",
									Toast.LENGTH_LONG).show();
							Log.d("comp", "err");
						} catch (Exception ex) {

						}
					}

					public void onComplete(Object result) {

						mProgressBar.setVisibility(View.GONE);
						try {
							// The result is the Retrofit Response from backgroundTask. Its body is
							// stored on the activity first, and counts and the model are then read
							// back from there.
							Response<ChallengeModel> res = (Response<ChallengeModel>)result;
							((FreeStyleActivity) (getActivity())).setFreestyleMyFreestyle(res.body());
							counts=((FreeStyleActivity) (getActivity())).challengeModel.counts;
							ChallengeModel finalList2 = ((FreeStyleActivity) (getActivity())).challengeModel;
							mHeaderPositions = finalList2.getSectionedArrayItems(filterFreestyle);

							mAdapter = new FreeStyleAdapterThree(getActivity(), finalList2, mHeaderPositions);

							// sectionsNotSet starts true, so this first load builds the sections
							// once. Filter changes and refreshes rebuild them through putFilter.
							if(sectionsNotSet){
								// Pairs each position with a label; for example, a returned array
								// {0, 4, 7} yields ACTIVE at 0, PENDING at 4 and SCORED at 7.
								for (int i = 0; i < mHeaderPositions.length; i++) {
									sections.add(i, new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
								}
								sectionsNotSet=false;
							}
							SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(),FreeStyleFragmentThree.this,
									mAdapter, R.layout.freestyle_row3_header, R.id.headerText,R.id.headerNumber,mHeaderPositions,finalList2.items.size(),counts);
							simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));

							list.setAdapter(simpleSectionedGridAdapter);

							mProgressBar.setVisibility(View.GONE);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Passes an empty message for the BackgroundWorker call.
				refreshRecyclerView("");
			}
		});

		return rootView;
	}

	/**
	 * Refetches the first page, replaces the activity's model and rebuilds the list through
	 * putFilter with the current filter.
	 */
	public void refreshRecyclerView(final String message) {

		api = new RestApi(getActivity());
		api.checkInternet(new Runnable() {
			@Override
			public void run() {
				BackgroundWorker.run(getActivity(), message, new BackgroundWorker.TaskHandler() {
					@Override
					public Object backgroundTask() throws Exception {
						return api.getFreeStyleMyFreestyleObject().execute();
					}

					public void onError(Exception e) {
						mSwipeRefreshLayout.setRefreshing(false);
						try {
							e.printStackTrace();

							Toast.makeText(FreeStyleFragmentThree.this.getActivity(), "Something went wrong FreeStyle..",
									Toast.LENGTH_LONG).show();
							Log.d("comp", "err");
						} catch (Exception ex) {

						}
					}

					public void onComplete(Object result) {

						try {
							Response<ChallengeModel> res = (Response<ChallengeModel>)result;
							((FreeStyleActivity) (getActivity())).setFreestyleMyFreestyle(res.body());
							counts=((FreeStyleActivity) (getActivity())).challengeModel.counts;
							// putFilter also clears lastSkilsHref, so paging restarts from the new
							// model's next href.
							putFilter();
							mProgressBar.setVisibility(View.GONE);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Sits outside the try, so the refresh spinner stops even when the cast or
						// the rebuild throws.
						mSwipeRefreshLayout.setRefreshing(false);

					}
				});
			}
		});
	}

	/**
	 * Rebuilds the list for the current filter from a new ChallengeModel filled by morphObject
	 * from the activity's model. Sections are reset first because the header positions depend on
	 * the filter. If the activity has no model yet, mHeaderPositions keeps its previous value.
	 */
	public void putFilter() {
		sections=new ArrayList<SimpleSectionedListAdapter.Section>();
		sectionsNotSet = true;
		
		ChallengeModel finalList2 = new ChallengeModel();

		if (((FreeStyleActivity) (getActivity())).challengeModel != null) {
			finalList2.morphObject((((FreeStyleActivity) (getActivity())).challengeModel));
			mHeaderPositions = finalList2.getSectionedArrayItems(filterFreestyle);
		}
		
		mAdapter = new FreeStyleAdapterThree(getActivity(), finalList2, mHeaderPositions);
		
		// Always true here, because sectionsNotSet was set just above.
		if(sectionsNotSet){
			for (int i = 0; i < mHeaderPositions.length; i++) {
				sections.add(i, new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
			}
			sectionsNotSet=false;
		}
		// Clearing this lets loadMore request the model's next href again after a rebuild.
		lastSkilsHref=null;
		SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(),this,
				mAdapter, R.layout.freestyle_row3_header, R.id.headerText,R.id.headerNumber,mHeaderPositions,finalList2.items.size(),counts);
		simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));

		list.setAdapter(simpleSectionedGridAdapter);

		// Every row tap opens FreeStyleChallengeInfoActivity without extras.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getActivity(),FreeStyleChallengeInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Toggles the bottom progress bar used during page loads. Exceptions are printed rather than
	 * thrown, for example if this is called before onCreateView has set progressBar.
	 */
	public void showHideProgressBar(boolean show) {
		try {
			if(show)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Href of the page most recently requested. loadMore returns early when it equals the model's
	 * nextHref, ignoring case, so the same page is not fetched twice.
	 */
	public String lastSkilsHref;
	/**
	 * Set by a fling and cleared by onScroll, so each fling that reaches the end starts at most
	 * one load.
	 */
	boolean flag;

	@Override
	public void loadMore(String loadedUntil) {
		// True while a page request runs. It is cleared on every exit: the early return, an
		// exception in backgroundTask, onError and the end of onComplete.
		if(!thereIsRequestInBackgraund){
			thereIsRequestInBackgraund=true;
		if(lastSkilsHref!=null)
			if(lastSkilsHref.equalsIgnoreCase((((FreeStyleActivity) (getActivity())).challengeModel).page.nextHref)){
				thereIsRequestInBackgraund=false;
				return;
			}
			
			// Keeps the previous href so that a failed request restores it and the same page can
			// be tried again.
			final String oldHrefPom = lastSkilsHref;
			lastSkilsHref = (((FreeStyleActivity) (getActivity())).challengeModel).page.nextHref;
			
			showHideProgressBar(true);
			BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

				@Override
				public Object backgroundTask() throws Exception {
					try {
						// The catch returns null, so onComplete only hides the bar and clears the
						// request flag.
						return api.getNextHref(lastSkilsHref).execute();
					} catch (Exception ex) {
						lastSkilsHref = oldHrefPom;
						thereIsRequestInBackgraund=false;
						return null;
					}
				}

				@Override
				public void onError(Exception e) {
					thereIsRequestInBackgraund=false;
					try {
						e.printStackTrace();

						Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
						Log.d("comp", "err");
						showHideProgressBar(false);
					} catch (Exception ex) {

					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(Object result) {
					int lastPositionOfTheList = 0;
					if(result!=null){
						try {
							// The header positions shift once items are appended, so the sections
							// are rebuilt from scratch.
							sections=new ArrayList<>();
							sectionsNotSet=true;
							Response<Object> res = (Response<Object>) result;
							if (res.code() == 200) {
								Gson gson = new Gson();
								// The body is typed as Object, so it is serialized back to JSON
								// and parsed as a ChallengeModel.
								ChallengeModel myChallengeMode = gson.fromJson(gson.toJson(res.body()),
										ChallengeModel.class);
								((FreeStyleActivity) (getActivity())).addItemsToFreestyleMyFreestyle(myChallengeMode);
								
								ChallengeModel finalList2 = new ChallengeModel();

								if (((FreeStyleActivity) (getActivity())).challengeModel != null) {
									// Unlike putFilter, this uses the activity's model directly
									// instead of a morphed copy.
									finalList2 = ((FreeStyleActivity) (getActivity())).challengeModel;
									try {
										// Index of the last item after the append; with 20 items
										// it is 19. setSelection then keeps the view near the end
										// instead of the top of the new adapter.
										lastPositionOfTheList=finalList2.items.size()-1;
									} catch (Exception e) {
									}
									mHeaderPositions = finalList2.getSectionedArrayItems(filterFreestyle);
									
								}
								
								
								
								mAdapter = new FreeStyleAdapterThree(getActivity(), finalList2, mHeaderPositions);
								
								if(sectionsNotSet){
									for (int i = 0; i < mHeaderPositions.length; i++) {
										sections.add(i, new SimpleSectionedListAdapter.Section(mHeaderPositions[i], mHeaderNames[i]));
									}
									sectionsNotSet=false;
								}
								SimpleSectionedListAdapter simpleSectionedGridAdapter = new SimpleSectionedListAdapter(getActivity(),FreeStyleFragmentThree.this,
										mAdapter, R.layout.freestyle_row3_header, R.id.headerText,R.id.headerNumber,mHeaderPositions,finalList2.items.size(),counts);
								simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));

								list.setAdapter(simpleSectionedGridAdapter);
								try{
									list.setSelection(lastPositionOfTheList);
									Log.d("listScroll",""+((lastPositionOfTheList==0)?0:lastPositionOfTheList-3));
								}catch(Exception ex){
									ex.printStackTrace();
								}
								

								
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
										Intent intent = new Intent(getActivity(),FreeStyleChallengeInfoActivity.class);
										startActivity(intent);
									}
								});
							} else {
								// On a non-200 code, the old href is restored for a retry. The
								// error body's "message" field is shown when it is present.
								lastSkilsHref = oldHrefPom;

								JSONObject obj = new JSONObject(res.errorBody().string());
								if (obj.has("message")) {
									Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
								} else
									Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Also runs for a null result, so the bar and the request flag are reset on
					// every completion.
					showHideProgressBar(false);
					thereIsRequestInBackgraund=false;

				}
			});
		}
	}
	private boolean thereIsRequestInBackgraund=false;
	private int preLast;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling sets the flag, so slow drags to the bottom do not load more.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
		{
			flag = true;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True when the visible rows reach the last item; for example, 30 total with 25 first
		// visible and 5 visible gives 5 == 30 - 25. The flag is cleared before loading so later
		// scroll events do not repeat the call.
		if(visibleItemCount == totalItemCount - firstVisibleItem && flag ){
			flag = false;
			loadMore("");
			Log.i("Scroll", "Ended");
		}
		
	}

}

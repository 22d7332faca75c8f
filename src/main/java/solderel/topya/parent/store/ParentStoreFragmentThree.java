/*
 * Shows the parent's purchased store products in a swipe-to-refresh list, using the hosting
 * ParentStoreActivity's productsModel as a cache shared with the activity. When the view is
 * created, a cached model is shown at once; otherwise the purchased products are fetched in the
 * background and stored on the activity. A swipe reloads the first page and replaces the cache.
 * The adapter calls loadMore through LoadMoreItemsInTheList to fetch the page at page.nextHref,
 * which is passed to the activity's setProductsModel. Every method casts getActivity() to
 * ParentStoreActivity, so the fragment must be hosted by that activity.
 */
package solderel.topya.parent.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.ProductsModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsSaveNewPathActivity;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.skills.SkillsInfoActivity;
import solderel.topya.utils.BackgroundWorker;

public class ParentStoreFragmentThree extends Fragment implements LoadMoreItemsInTheList{

    private static final String ARG_POSITION = "position";

    /**
     * Holds the instance most recently built by newInstance; getInstance returns it, so it is null
     * before the first newInstance call and is replaced on each later call.
     */
    private static ParentStoreFragmentThree fragment;
    private RestApi api;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ParentStoreAdapterThree mAdapter;
    private TextView mNoSkillsText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;
    /**
     * The href of the page loadMore last requested. It is reset to null after a refresh and
     * compared with the model's nextHref so the same page is not requested twice in a row.
     */
    public String lastSkilsHref;
    private User userMain;
    /**
     * Set while a loadMore request is in flight so that scroll callbacks arriving meanwhile return
     * at once. It is cleared in onError, at the end of onComplete, and when the request throws
     * inside backgroundTask.
     */
    private boolean thereIsRequestInBackgraund=false;

    /**
     * Stores the position in the arguments bundle under ARG_POSITION and records the new fragment
     * in the static field read by getInstance.
     */
    public static ParentStoreFragmentThree newInstance(int position) {
        fragment = new ParentStoreFragmentThree();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
    public static ParentStoreFragmentThree getInstance() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.global_recyclerview_simple,container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_puchases);

        // Two progress bars are in use: this centred one covers only the first load and is final
        // so the callbacks below can hide it, while the bottom bar in the field is used for paging
        // and for refreshes given a message.
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar=(ProgressBar) rootView.findViewById(R.id.progressBarBottom);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        userMain= PreferencesManager.getInstance(getActivity()).getUser();
        // Starts as an empty model so the adapter always receives an object, even while the first
        // fetch is still running.
        ProductsModel item = new ProductsModel();
        if(((ParentStoreActivity)getActivity()).productsModel!=null){
            item=((ParentStoreActivity)getActivity()).productsModel;
            mProgressBar.setVisibility(View.GONE);
        }
        else {
            mProgressBar.setVisibility(View.VISIBLE);
            // The api is created here only when a fetch is needed; the other request methods
            // create it themselves if it is still null.
            api=new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "",
                            new BackgroundWorker.TaskHandler() {
                                @Override
                                public void onError(final Exception e) {
                                    try{
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(),""+e.getMessage(),Toast.LENGTH_LONG).show();
                                        Log.d("comp","err");
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                    catch (Exception ee){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete(final Object result) {
                                    try {
                                        // Stores the response body on the activity so that
                                        // loadMore and later view recreations read the same model.
                                        // The body can be null for an unsuccessful response, and
                                        // the null check below then shows the empty-list text.
                                        final Response<ProductsModel> res = (Response<ProductsModel>) result;
                                        ((ParentStoreActivity) getActivity()).productsModel = res.body();

                                        ProductsModel finalItem = ((ParentStoreActivity) getActivity()).productsModel;

                                        if(finalItem==null || finalItem.items.size()==0){
                                            mNoSkillsText.setVisibility(View.VISIBLE);
                                        }
                                        else mNoSkillsText.setVisibility(View.GONE);
                                        // This uses mAdapter, which is assigned further down in
                                        // onCreateView, so it depends on the callback arriving
                                        // after onCreateView has run; any exception here is caught
                                        // and only printed.
                                        mAdapter.setItems(finalItem);
                                        mProgressBar.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public Object backgroundTask() throws Exception {
                                    return api.getproductsPurchased().execute();
                                }
                            });
                        }
            });
        }

        // The adapter is given this fragment as its LoadMoreItemsInTheList, which is how scrolling
        // reaches loadMore.
        mAdapter = new ParentStoreAdapterThree(getActivity(),this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItems(item);
        mAdapter.SetOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(final View v, int position) {
                try{
                    // Only the name and href are copied into the PathSkillsItem. The name copy has
                    // its own try so that a failure there still lets href be set; any other
                    // failure, including a null user, is swallowed and the tap does nothing.
                    ProductsModel.ProductsModelClass product = mAdapter.getItem(position);

                    PathSkillsItem myPath=new PathSkillsItem();
                    try {myPath.name=product.name;}catch(Exception ee){}
                    myPath.href=product.href;

                    Intent i = new Intent(getActivity(), SkillsInfoActivity.class);
                    i.putExtra("EXTRA_SKILL", myPath);
                    // info is always 1, and the store flag is added only when the signed-in user
                    // has no playerDetail.
                    i.putExtra("info",1);
                    if(userMain.playerDetail == null){
                        i.putExtra("store",true);
                    }
                    getActivity().startActivity(i);

                }
                catch (Exception e)
                {}
            }
        });

        mSwipeRefreshLayout=(SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty message keeps the bottom progress bar hidden, so only the swipe spinner
                // shows during the reload.
                refreshRecyclerView("");
            }
        });

        return rootView;
    }
    /**
     * Fetches the resource at href and opens CoachSkillsSaveNewPathActivity with it. The body
     * arrives as an untyped Object, so it is serialised back to JSON with Gson and parsed as a
     * PathSkillsItem. Failures are only logged, and the user gets no feedback.
     */
    public void getSkillPath(final String href){
        api=new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(),"Loading Path..",new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try{
                            e.printStackTrace();
                            Log.d("comp","err");
                        }
                        catch (Exception ee){}
                    }

                    @Override
                    public void onComplete(Object result) {
                        try{
                            Response<Object> res = (Response<Object>)result;
                            PathSkillsItem myPath=new Gson().fromJson(new Gson().toJson(res.body()),PathSkillsItem.class);
                            Intent i = new Intent(getActivity(), CoachSkillsSaveNewPathActivity.class);
                            i.putExtra("EXTRA_SKILL", myPath);
                            i.putExtra("info",1);
                            getActivity().startActivity(i);;

                        }catch (Exception e){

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
    /**
     * A non-empty message only switches the bottom progress bar on and off; the text itself is
     * never shown.
     */
    public void refreshRecyclerView(final String message){
        if(!message.isEmpty()) showHideProgressBar(true);
        if(api==null) api=new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "",
                        new BackgroundWorker.TaskHandler() {
                            @Override
                            public void onError(final Exception e) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                if(!message.isEmpty())showHideProgressBar(false);
                                try{
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(),""+e.getMessage(),Toast.LENGTH_LONG).show();
                                    Log.d("comp","err");
                                }
                                catch (Exception ee){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete(final Object result) {
                                try {
                                    final Response<ProductsModel> res = (Response<ProductsModel>) result;
                                    // The old item list is cleared in place before the reference
                                    // is replaced, so anything still holding that list sees it
                                    // empty.
                                    if (((ParentStoreActivity) getActivity()).productsModel != null)
                                        ((ParentStoreActivity) getActivity()).productsModel.items.clear();
                                    ((ParentStoreActivity) getActivity()).productsModel = res.body();
                                    // Resetting this lets the next loadMore request the new
                                    // model's nextHref even if it equals the href requested before
                                    // the refresh.
                                    lastSkilsHref=null;
                                    ProductsModel finalItem = ((ParentStoreActivity) getActivity()).productsModel;

                                    if(finalItem==null || finalItem.items.size()==0){
                                        mNoSkillsText.setVisibility(View.VISIBLE);
                                    }
                                    else mNoSkillsText.setVisibility(View.GONE);
                                    mAdapter.setItems(finalItem);
                                    if(!message.isEmpty())showHideProgressBar(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // This sits outside the try so the swipe spinner stops even when
                                // handling the response throws.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                return api.getproductsPurchased().execute();
                            }
                        });
            }
        });

    }
    /**
     * The try covers calls made before onCreateView has assigned progressBar.
     */
    public void showHideProgressBar(boolean show){
        try {
            if(show)progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void loadMore(String loadedUntil) {
        if(!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund=true;
            // The next page was already requested
            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(((ParentStoreActivity) getActivity()).productsModel.page.nextHref)) {
                thereIsRequestInBackgraund = false;
                return;
            }
            // The previous href is kept so each failure path can restore it, which lets a later
            // scroll retry the same page.
            final String oldHrefPom = lastSkilsHref;
            lastSkilsHref = ((ParentStoreActivity) getActivity()).productsModel.page.nextHref;
            Log.d("NEXT", lastSkilsHref + "...");

            showHideProgressBar(true);
            if (api == null) api = new RestApi(getActivity());

            // Unlike the other requests, this one is started without the checkInternet wrapper.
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
                    // result is null when backgroundTask caught an exception; the request then
                    // ends silently apart from hiding the bar and clearing the flag.
                    if (result != null) {
                        try {
                            final Response<Object> res = (Response<Object>) result;
                            if (res.code() == 200) {
                                // The untyped body is round-tripped through Gson to get a typed
                                // ProductsModel.
                                ProductsModel model = new Gson().fromJson(new Gson().toJson(res.body()), ProductsModel.class);
                                Log.d("sizz", model.items.size() + "..");
                                // The page is handed to the activity's setProductsModel, and the
                                // adapter is then reset from whatever productsModel the activity
                                // holds afterwards.
                                if (!((ParentStoreActivity) getActivity()).productsModel.items.contains(model.items))
                                    ((ParentStoreActivity) getActivity()).setProductsModel(model);
                                ProductsModel finalList2 = new ProductsModel();
                                if (((ParentStoreActivity) getActivity()).productsModel != null)
                                    finalList2 = ((ParentStoreActivity) getActivity()).productsModel;
                                Log.d("sizz2", finalList2.items.size() + "..");
                                mAdapter.setItems(finalList2);
                            } else {
                                // On a non-200 status the href is restored and the message field
                                // from the JSON error body is shown, or a generic text if it has
                                // none.
                                lastSkilsHref = oldHrefPom;
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message"))
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every outcome that reaches onComplete, including a null result, so
                    // the bar is hidden and later scrolls can page again.
                    showHideProgressBar(false);
                    thereIsRequestInBackgraund=false;
                }

                @Override
                public Object backgroundTask() throws Exception {
                    // Request exceptions are caught here rather than reaching onError, and null is
                    // returned so onComplete takes its null path.
                    Response<Object> response = null;
                    try{
                        response = api.getNextHref(lastSkilsHref).execute();
                    } catch (Exception ee){
                        lastSkilsHref = oldHrefPom;
                        thereIsRequestInBackgraund=false;
                        response=null;
                    }
                    return response;
                }
            });
        }
    }
}

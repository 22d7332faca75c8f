/*
 * Shows the vote model in a RecyclerView through VoteAdapter2. It reuses the VoteModel the hosting
 * VoteActivity holds in voteModel, and fetches one through RestApi in a BackgroundWorker task only
 * when that field is null. Both the first fetch and a swipe refresh write the response body back
 * to the activity's voteModel and then replace the adapter. The adapter gets this fragment twice,
 * as its LoadMoreItemsInTheList and as its ImageDoneDownloadingListener, and each finished image
 * download runs the same full refresh as a swipe.
 */
package solderel.topya.player.vote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import solderel.topya.Model.VoteModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

public class VoteFragment2 extends Fragment implements LoadMoreItemsInTheList, ImageDoneDownloadingListener {


    /**
     * Bundle key used by newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";

    private VoteAdapter2 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Dialog dialogCreate;
    private int position;

    private RestApi api;


    /**
     * Keeps the position in the arguments so the framework restores it when it recreates the
     * fragment.
     */
    public static VoteFragment2 newInstance(int position) {
        VoteFragment2 f = new VoteFragment2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without newInstance, since getArguments() is then
        // null.
        position = getArguments().getInt(ARG_POSITION);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.vote_fragment, container, false);

        TextView txtTitle = (TextView) rootView.findViewById(R.id.titleTxt);
        TextView txtSubTitle = (TextView) rootView.findViewById(R.id.subTitleTxt);
        txtTitle.setText(R.string.lbl_top_skill);
        txtSubTitle.setText(R.string.lbl_choose_skill_cast_vote);

        // Local and final so the callbacks below can hide it.
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // RecyclerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Empty placeholder, replaced by the activity's cached model when one exists.
        VoteModel item = (new VoteModel());

        // reuse the model already loaded by the activity, otherwise fetch it
        if (((VoteActivity) getActivity()).voteModel != null){
            item = ((VoteActivity) getActivity()).voteModel;
            mProgressBar.setVisibility(View.GONE);
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());

            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public Object backgroundTask() throws Exception {
                            // Runs synchronously inside the background task.
                            return api.getPlayerVoteTopSkill().execute();
                        }

                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                // Concatenating with "" shows the text "null" when the exception
                                // has no message.
                                Toast.makeText(getActivity(),  "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                e.printStackTrace();
                            }
                        }

                        public void onComplete(Object result) {
                            try {
                                Response<VoteModel> res = (Response<VoteModel>) result;
                                ((VoteActivity) getActivity()).voteModel = res.body();
                                // Read back from the activity so the adapter gets the same object
                                // other users of voteModel now see.
                                VoteModel finalItem = ((VoteActivity) getActivity()).voteModel;

                                mAdapter = new VoteAdapter2(getActivity(), VoteFragment2.this, finalItem, VoteFragment2.this);
                                mRecyclerView.setAdapter(mAdapter);

                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                    }
                                });

                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    });
                }
            });

        }

        // With a cached model the list shows at once; otherwise it shows the empty placeholder
        // until onComplete swaps in the fetched model.
        mAdapter = new VoteAdapter2(getActivity(), VoteFragment2.this, item, VoteFragment2.this);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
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
     * Always fetches from the network, even when the activity already holds a model, overwrites
     * voteModel on success and replaces the adapter.
     */
    private void refreshRecyclerView()
    {

        api = new RestApi(getActivity());

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerVoteTopSkill().execute();
                    }

                    public void onError(Exception e) {
                        // Stops the swipe spinner on failure; the success path stops it after its
                        // try.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), ""+e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }

                    public void onComplete(Object result) {
                        try {
                            Response<VoteModel> res = (Response<VoteModel>) result;

                            ((VoteActivity) getActivity()).voteModel = res.body();
                            VoteModel finalItem = ((VoteActivity) getActivity()).voteModel;

                            mAdapter = new VoteAdapter2(getActivity(), VoteFragment2.this, finalItem, VoteFragment2.this);
                            mRecyclerView.setAdapter(mAdapter);

                            mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                }
                            });


                        } catch (Exception e) { e.printStackTrace(); }
                        // Outside the try, so the spinner stops even if handling the response
                        // throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Shows a titleless dialog with the given text; OK dismisses it.
     */
    private void show_dialog(String text)  {
        dialogCreate = new Dialog(getActivity());
        dialogCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogCreate.setContentView(R.layout.vote_dialog);
        TextView tv = (TextView) dialogCreate.findViewById(R.id.txt_info);
        tv.setText("" + text);

        Button btnOK = (Button) dialogCreate.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCreate.dismiss();
                Log.e("dialog", "ok");
            }
        });

        dialogCreate.show();

        dialogCreate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dialog", "onDismiss");
            }
        });
    }


    @Override
    public void loadMore(String loadedUntil) {

    }

    @Override
    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
        refreshRecyclerView();
    }


}

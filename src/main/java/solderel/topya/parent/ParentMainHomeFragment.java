/*
 * Builds the parent dashboard inside the coach home layout. It hides the skills and leaderboard
 * rows, shows the store row, and wires each remaining row to an activity or a video. It reads the
 * kid count from the host ParentMainActivity's userMain and the logo data from the user in
 * PreferencesManager, so it must be hosted by ParentMainActivity with a stored user. The banner
 * strip shows an empty HomeBannerModel at once and is replaced by the server's model when the
 * background request completes. The branded footer logo downloads separately through GetXMLTask.
 */
package solderel.topya.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import solderel.topya.GlobalHomeBannerAdapter;
import solderel.topya.Model.HomeBannerModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.parent.my_kids.ParentMyKidsActivity;
import solderel.topya.parent.store.ParentStoreActivity;
import solderel.topya.player.activityfeed.ActivityFeedActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class ParentMainHomeFragment extends Fragment {

    /**
     * Key under which newInstance stores the section number in the fragment arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private RestApi api;
    private GlobalHomeBannerAdapter mAdapterBanner;

    ImageView brandImageInFooter;

    private ImageDoneDownloadingListener mBrandImageListener;

    private RecyclerView mRecyclerViewBanner;
    private RecyclerView.LayoutManager mLayoutManagerBanner;
    private ProgressBar progressBarBanner;
    private User userMain;

    /**
     * Puts the section number in arguments rather than a field, so it survives when the fragment
     * manager recreates the fragment.
     */
    public static ParentMainHomeFragment newInstance(int sectionNumber) {
        ParentMainHomeFragment fragment = new ParentMainHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The coach dashboard layout is reused here, and its rows are reconfigured below for the
        // parent role.
        View rootView = inflater.inflate(R.layout.coach_main_home_fragment, container, false);


        final LinearLayout row1MyTeams = (LinearLayout) rootView.findViewById(R.id.row1_coach);
        final LinearLayout row2ActivityFeed = (LinearLayout) rootView.findViewById(R.id.row2_coach);
        final LinearLayout row3SkillsPath = (LinearLayout) rootView.findViewById(R.id.row3_coach);
        final LinearLayout row4Leaderboards = (LinearLayout) rootView.findViewById(R.id.row4_coach);
        final LinearLayout row5HowToPlay = (LinearLayout) rootView.findViewById(R.id.row5_coach);
        final LinearLayout row6Store = (LinearLayout) rootView.findViewById(R.id.row6_parent);
        // Row 6 exists only for parents, and rows 3 and 4 are coach-only, so visibility is set
        // before the labels are filled.
        row6Store.setVisibility(View.VISIBLE);

        row3SkillsPath.setVisibility(View.GONE);
        row4Leaderboards.setVisibility(View.GONE);


        final ImageView imageView1 = (ImageView) row1MyTeams.findViewById(R.id.imageViewRow);
        final ImageView imageView2 = (ImageView) row2ActivityFeed.findViewById(R.id.imageViewRow);
        final ImageView imageView5 = (ImageView) row5HowToPlay.findViewById(R.id.imageViewRow);
        final ImageView imageView6 = (ImageView) row6Store.findViewById(R.id.imageViewRow);


        // Icons are set only for visible rows; the hidden rows 3 and 4 are left unconfigured.
        imageView1.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_men));
        imageView2.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_runner));
        imageView5.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_info));
        imageView6.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_cart));


        //Reads the views in order to assign texts
        final TextView textViewMain1 = (TextView) row1MyTeams.findViewById(R.id.coachTextViewMain);
        final TextView textViewMain2 = (TextView) row2ActivityFeed.findViewById(R.id.coachTextViewMain);

        final TextView textViewMain5 = (TextView) row5HowToPlay.findViewById(R.id.coachTextViewMain);
        final TextView textViewMain6 = (TextView) row6Store.findViewById(R.id.coachTextViewMain);

        final TextView textViewSubText1 = (TextView) row1MyTeams.findViewById(R.id.coachTextViewSubText);
        final TextView textViewSubText2 = (TextView) row2ActivityFeed.findViewById(R.id.coachTextViewSubText);

        final TextView textViewSubText5 = (TextView) row5HowToPlay.findViewById(R.id.coachTextViewSubText);
        final TextView textViewSubText6 = (TextView) row6Store.findViewById(R.id.coachTextViewSubText);


        final TextView textMyTeams = (TextView) rootView.findViewById(R.id.myTeamsTxtView);
        textMyTeams.setVisibility(View.VISIBLE);



        textViewMain1.setText(R.string.lbl_my_kids);
        textViewMain2.setText(R.string.lbl_activity_feed);
        textViewMain5.setText(R.string.lbl_how_to_play);
        textViewMain6.setText(R.string.lbl_store);


        // The cast and chained fields require the host to be ParentMainActivity with a user that
        // has sponsorDetail. Any null in the chain throws here and aborts onCreateView. The count
        // fills the placeholder in lbl_active_kids_count.
        textViewSubText1.setText(String.format(getString(R.string.lbl_active_kids_count), ((ParentMainActivity) getActivity()).userMain.sponsorDetail.players.count));

        textViewSubText2.setText(R.string.lbl_see_latest_activity);
        textViewSubText5.setText(R.string.lbl_learn_to_use_topya);
        textViewSubText6.setText(R.string.lbl_view_items_purchases);

        //----------------------My Kids--------------------------------------------
        row1MyTeams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ParentMyKidsActivity.class));
            }
        });
//------------------------Activity Feed-----------------------------------------
        row2ActivityFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityFeedActivity.class));
            }
        });
        //----------------------------Store-------------------------------------
        row6Store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ParentStoreActivity.class));
            }
        });
        row5HowToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same video as the drawer's How to play entry.
                MyGlobalFunctions.playVimeoVideo(getActivity(), "147336763");
            }
        });

//-----------------------Add the GlobalHomeBannerAdapter------------------------------------
        mRecyclerViewBanner = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_banner);
        progressBarBanner = (ProgressBar) rootView.findViewById(R.id.progressBarBanner);
        // Sets up a horizontal banner strip. Fixed size lets RecyclerView skip relayout when the
        // banner content changes.
        mRecyclerViewBanner.setHasFixedSize(true);
        mLayoutManagerBanner = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewBanner.setLayoutManager(mLayoutManagerBanner);
        HomeBannerModel itemBanner = new HomeBannerModel();

        // Read from preferences rather than from the host, and used at the logo check below
        // without a null test.
        userMain = PreferencesManager.getInstance(getActivity()).getUser();

        brandImageInFooter = (ImageView) rootView.findViewById(R.id.branded_logo);
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        // The progress bar is hidden on both error and completion, so it does not
                        // stay visible after the request ends.
                        ParentMainHomeFragment.this.progressBarBanner.setVisibility(View.GONE);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        try {
                            // The server body replaces the placeholder adapter. A failed cast or a
                            // null body is caught, and the placeholder stays.
                            Response<HomeBannerModel> res = (Response) response;
                            HomeBannerModel finalItem =res.body();
                            mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), finalItem);
                            mRecyclerViewBanner.setAdapter(mAdapterBanner);
                            mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ParentMainHomeFragment.this.progressBarBanner.setVisibility(View.GONE);


                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getHomeBannerModel().execute();
                    }
                });
            }

        });


        // Placeholder adapter with an empty model, so the strip has an adapter until onComplete
        // swaps in the real one.
        mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), itemBanner);
        mRecyclerViewBanner.setAdapter(mAdapterBanner);
        mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });


        //get branded logo from URL and set it in imageView brandImageInFooter
        if(userMain.primaryOrganization!=null &&userMain.primaryOrganization.brandedLogoUrl!=null) {
            brandImageInFooter.setImageBitmap(null);

            mBrandImageListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                    brandImageInFooter.setImageBitmap(bitmap);
                }
            };

            // The URL doubles as the image name, and 100 is passed as the size argument. The
            // listener just sets whatever bitmap arrives.
            GetXMLTask task1 = new GetXMLTask(getActivity(), mBrandImageListener, userMain.primaryOrganization.brandedLogoUrl, 100, true);

            mBrandImageListener = null;
            try {

                task1.execute(userMain.primaryOrganization.brandedLogoUrl);

            } catch (Exception e) {
            }
        }else{
            brandImageInFooter.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


}

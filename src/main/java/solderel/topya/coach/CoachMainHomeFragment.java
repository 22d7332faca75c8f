/*
 * Builds the coach dashboard: five clickable rows that share one row layout, four of them shown
 * and each starting its own activity, a horizontal banner list, and an optional organization logo
 * in the footer. The banner list first gets an adapter over an empty HomeBannerModel, and a
 * background request for the real banners replaces that adapter when it completes. The first row's
 * team count is read from the host activity's public userMain, while the footer logo uses the
 * fragment's own copy of the user from PreferencesManager.
 */
package solderel.topya.coach;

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
import solderel.topya.coach.leaderboard.CoachLeaderBoardActivity;
import solderel.topya.coach.my_teams.CoachMyTeamsActivity;
import solderel.topya.coach.skils_academy.CoachSkillsActivity;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.activityfeed.ActivityFeedActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

/**
 * A fragment containing a simple view.
 */
public class CoachMainHomeFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number in the fragment's argument bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    private RecyclerView mRecyclerViewBanner;
    private RecyclerView.LayoutManager mLayoutManagerBanner;
    private GlobalHomeBannerAdapter mAdapterBanner;
    /**
     * Listener handed to the footer logo download; the field is cleared right after the task is
     * built.
     */
    private ImageDoneDownloadingListener mBrandImageListener;
    private RestApi api;


    private solderel.topya.Model.User userMain;

    /**
     * Puts the number in the arguments bundle rather than a constructor parameter, so the platform
     * restores it when it recreates the fragment.
     */
    public static CoachMainHomeFragment newInstance(int sectionNumber) {
        CoachMainHomeFragment fragment = new CoachMainHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    ImageView brandImageInFooter;

    /**
     * Visible while the banner request runs; hidden on error, and after the completion handler
     * whether or not the response could be shown.
     */
    private ProgressBar progressBarBanner;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.coach_main_home_fragment, container, false);

        // All five dashboard rows share one row layout, so each child is looked up inside its own
        // row. Row 5 is hidden below; row 4 opens the coach leaderboard.
        LinearLayout row1MyTeams = (LinearLayout) rootView.findViewById(R.id.row1_coach);
        LinearLayout row2ActivityFeed = (LinearLayout) rootView.findViewById(R.id.row2_coach);
        LinearLayout row3SkillsPath = (LinearLayout) rootView.findViewById(R.id.row3_coach);
        LinearLayout row4Leaderboards = (LinearLayout) rootView.findViewById(R.id.row4_coach);
        LinearLayout row5HowToPlay = (LinearLayout) rootView.findViewById(R.id.row5_coach);

        ImageView imageView1 = (ImageView) row1MyTeams.findViewById(R.id.imageViewRow);
        ImageView imageView2 = (ImageView) row2ActivityFeed.findViewById(R.id.imageViewRow);
        ImageView imageView3 = (ImageView) row3SkillsPath.findViewById(R.id.imageViewRow);
        ImageView imageView4 = (ImageView) row4Leaderboards.findViewById(R.id.imageViewRow);
        ImageView imageView5 = (ImageView) row5HowToPlay.findViewById(R.id.imageViewRow);

        // Each row gets its own icon; the application context is enough to load a drawable.
        imageView1.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_men));
        imageView2.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_runner));
        imageView3.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_medal));
        imageView4.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_tryphy));
        imageView5.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.coach_dashboard_info));
        imageView5.setVisibility(View.GONE);
        TextView textViewMain1 = (TextView) row1MyTeams.findViewById(R.id.coachTextViewMain);
        TextView textViewMain2 = (TextView) row2ActivityFeed.findViewById(R.id.coachTextViewMain);
        TextView textViewMain3 = (TextView) row3SkillsPath.findViewById(R.id.coachTextViewMain);
        TextView textViewMain4 = (TextView) row4Leaderboards.findViewById(R.id.coachTextViewMain);
        TextView textViewMain5 = (TextView) row5HowToPlay.findViewById(R.id.coachTextViewMain);
        textViewMain5.setVisibility(View.GONE);


        TextView textViewSubText1 = (TextView) row1MyTeams.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText2 = (TextView) row2ActivityFeed.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText3 = (TextView) row3SkillsPath.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText4 = (TextView) row4Leaderboards.findViewById(R.id.coachTextViewSubText);
        TextView textViewSubText5 = (TextView) row5HowToPlay.findViewById(R.id.coachTextViewSubText);
        textViewSubText5.setVisibility(View.GONE);

        // Rows 1 to 3 use fixed English text, while row 4 and the team count use string resources.
        textViewMain1.setText("My Teams");
        textViewMain2.setText("Activity Feed");
        textViewMain3.setText("Skills Academy");
        textViewMain4.setText(R.string.lbl_leaderboards);

        try {
            // The count comes through a cast to CoachMainActivity, so any other host, or a null
            // link anywhere from userMain down to teams.count, lands in the catch and formats 0
            // instead.
            textViewSubText1.setText(String.format(getString(R.string.lbl_active_teams_count), ((CoachMainActivity) getActivity()).userMain.coachDetail.teams.count));
        } catch (Exception e) {
            textViewSubText1.setText(String.format(getString(R.string.lbl_active_teams_count), 0));
        }


        textViewSubText2.setText("See the latest activity");
        textViewSubText3.setText("Create a skill path");
        textViewSubText4.setText(R.string.lbl_check_leaderboard);

        row1MyTeams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CoachMyTeamsActivity.class));
            }
        });
        row2ActivityFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), ActivityFeedActivity.class));
            }
        });
        row3SkillsPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CoachSkillsActivity.class));
            }
        });

        row4Leaderboards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CoachLeaderBoardActivity.class));
            }
        });

        // Row 5 stays out of the layout entirely; its contents are set but never visible.

        row5HowToPlay.setVisibility(View.GONE);


        mRecyclerViewBanner = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_banner);
        progressBarBanner = (ProgressBar) rootView.findViewById(R.id.progressBarBanner);
        // Declares that the list's own size doesn't depend on its contents, so the RecyclerView
        // need not re-measure itself when the adapter changes.
        mRecyclerViewBanner.setHasFixedSize(true);
        // Horizontal and not reversed, so banners scroll sideways in adapter order.
        mLayoutManagerBanner = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewBanner.setLayoutManager(mLayoutManagerBanner);
        // Empty model backing the placeholder adapter set up after the request is started.
        HomeBannerModel itemBanner = new HomeBannerModel();
        // The fragment's own copy of the stored user, used only for the footer logo below; that
        // check reads primaryOrganization directly, so the stored user has to be present.
        userMain = PreferencesManager.getInstance(getActivity()).getUser();

        brandImageInFooter = (ImageView) rootView.findViewById(R.id.branded_logo);
        api = new RestApi(getActivity());
        // The request is started before the placeholder adapter is set further down; when it
        // completes, onComplete builds a new adapter from the response body and installs it in
        // place of the placeholder.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {

                        // Hidden first, so the spinner stops even if showing the toast fails.
                        progressBarBanner.setVisibility(View.GONE);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // A failed cast or any exception while building the adapter is logged
                            // and leaves the placeholder adapter in place; the spinner is hidden
                            // after the try either way.
                            Response<HomeBannerModel> res = (Response<HomeBannerModel>) result;


                            HomeBannerModel finalItem = res.body();
                            mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), finalItem);
                            mRecyclerViewBanner.setAdapter(mAdapterBanner);
                            mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressBarBanner.setVisibility(View.GONE);


                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // A synchronous Retrofit execute, run as the worker's background task; its
                        // Response is what onComplete casts.
                        return api.getHomeBannerModel().execute();
                    }
                });
            }
        });

        // empty adapter shown until the banners arrive
        mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), itemBanner);
        mRecyclerViewBanner.setAdapter(mAdapterBanner);

        mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });


        // Both the organization and its logo URL must be present; otherwise the footer image is
        // made INVISIBLE, which, unlike GONE, keeps its space in the layout.
        if (userMain.primaryOrganization != null && userMain.primaryOrganization.brandedLogoUrl != null) {
            // Cleared so no old bitmap shows while the logo downloads.
            brandImageInFooter.setImageBitmap(null);
            mBrandImageListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap downloadedImage, String imageID) {
                    brandImageInFooter.setImageBitmap(downloadedImage);
                }
            };
            // The logo URL is passed both to the constructor and, below, to execute.
            GetXMLTask task1 = new GetXMLTask(getActivity(), mBrandImageListener, userMain.primaryOrganization.brandedLogoUrl, 100, true);
            // The task already holds the listener reference, so clearing the field here doesn't
            // stop the callback from setting the logo bitmap.
            mBrandImageListener = null;
            // A failure to start the download is swallowed and the footer stays empty.
            try {
                task1.execute(userMain.primaryOrganization.brandedLogoUrl);
            } catch (Exception e) {

            }
        } else {
            brandImageInFooter.setVisibility(View.INVISIBLE);
        }





        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}

/*
 * Shows a horizontal banner list and, in the footer, an optional organization logo. onCreateView
 * binds the list to an empty HomeBannerModel at once and asks the API for the banner model in the
 * background. On success, an adapter built from the response body replaces the empty one. The
 * progress bar is hidden whether the request succeeds or fails. The footer logo is downloaded only
 * when the stored user's primary organization has a branded logo URL.
 */
package solderel.topya;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import retrofit2.Response;

import solderel.topya.Model.HomeBannerModel;
import solderel.topya.Model.User;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

public class MainHomeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private RecyclerView mRecyclerViewBanner;
    private GlobalHomeBannerAdapter mAdapterBanner;
    private RecyclerView.LayoutManager mLayoutManagerBanner;
    private User userMain;
    private RestApi api;
    private ProgressBar progressBarBanner;
    private ImageDoneDownloadingListener mBrandImageListener;
    ImageView brandImageInFooter;

    /**
     * The section number travels in the arguments bundle, so it survives re-creation by the
     * framework; this class never reads it back.
     */
    public static MainHomeFragment newInstance(int sectionNumber) {
        MainHomeFragment fragment = new MainHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public MainHomeFragment() {
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.main_home_fragment, container, false);

        mRecyclerViewBanner = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_banner);

        progressBarBanner = (ProgressBar)rootView.findViewById(R.id.progressBarBanner);
        mRecyclerViewBanner.setHasFixedSize(true);

        // Horizontal, non-reversed layout, so banners scroll sideways.
        mLayoutManagerBanner = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewBanner.setLayoutManager(mLayoutManagerBanner);

        HomeBannerModel itemBanner = new HomeBannerModel();

        userMain = PreferencesManager.getInstance(getActivity()).getUser();


        brandImageInFooter = (ImageView)rootView.findViewById(R.id.branded_logo);

        api = new RestApi(getActivity());

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(),"", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getHomeBannerModel().execute();

                    }

                    @Override
                    public void onError(Exception e) {
                        // Hides the spinner and shows the exception message as a long toast; the
                        // empty banner list stays bound.
                        progressBarBanner.setVisibility(View.GONE);


                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage()+"", Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try{
                            // Unchecked cast of the Retrofit Response returned by the background
                            // task. A failed cast or adapter build is caught and printed, and the
                            // spinner is still hidden after the catch.
                            Response<HomeBannerModel> res = (Response<HomeBannerModel>) result;
                            HomeBannerModel finalItem = res.body();


                            mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), finalItem);


                            mRecyclerViewBanner.setAdapter(mAdapterBanner);

                            mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(View v, int position) {
                                }
                            });

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        progressBarBanner.setVisibility(View.GONE);
                    }

                });
            }
        });




        // Bound immediately so the list has an adapter without waiting for the request.
        mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), itemBanner);

        mRecyclerViewBanner.setAdapter(mAdapterBanner);

        mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
            }
        });

        // Both the organization and its logo URL must be set. Otherwise the footer image becomes
        // INVISIBLE, which keeps its space in the layout.
        if(userMain.primaryOrganization!=null && userMain.primaryOrganization.brandedLogoUrl!=null){
            brandImageInFooter.setImageBitmap(null);

            mBrandImageListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                    brandImageInFooter.setImageBitmap(bitmap);
                }
            };

            // The logo URL also serves as the image name handed to GetXMLTask.
            GetXMLTask taskTopin1 = new GetXMLTask(getActivity(), mBrandImageListener, userMain.primaryOrganization.brandedLogoUrl,100, true);
            // Nulling the field does not affect the listener reference already passed to the
            // constructor.
            mBrandImageListener = null;



            try {
                taskTopin1.execute(userMain.primaryOrganization.brandedLogoUrl);
            }catch (Exception e){


            }
        }
        else{
            brandImageInFooter.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



}

/*
 * Shows and edits a player's profile inside ProfileSettingsActivity. onCreateView fills the form
 * from the activity's userMain and ties every input to one Save button, which starts grey and
 * disabled and is enabled when an edit differs from the stored value. It also loads a horizontal
 * coach list and the country list from RestApi through BackgroundWorker. Save builds a
 * PlayerUpdateModel from the fields, the static ProfileSettingsActivity.countryData, the club
 * picked in CoachAddOrganization and the adapter's coachPosition, sends it, and on success calls
 * getUserDetail to refetch the user and refresh the activity. Camera and gallery photos return
 * through onActivityResult, are shown at once and uploaded as JPEG, which also ends in
 * getUserDetail.
 */
package solderel.topya.player.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import solderel.topya.Model.CoachModel;
import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.my_teams.CoachAddOrganization;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.CustomCountryAutoCompleteAdapter;
import solderel.topya.utils.Gender;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class ProfileSettingsFragment2 extends Fragment implements View.OnClickListener
{

    /**
     * Profile photo view, filled first by the avatar download in onCreateView and later by any
     * picture returned in onActivityResult.
     */
    ImageView imageProfile;
    /**
     * Scroll hints for the coach list; the scroll listener in onCreateView hides each one when its
     * end of the list is reached.
     */
    ImageView leftArrowVirtualCoach;
    ImageView rightArrowVirtualCoach;
    AutoCompleteTextView teamCountry;
    MyGlobalFunctions myGlobalFunctions;
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Position handed to newInstance, restored from the arguments Bundle in onCreate.
     */
    private int position;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; the
     * club picker uses the literal 1000 instead.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;

    /**
     * The framework recreates fragments through a public no-argument constructor, so per-instance
     * values travel in the arguments Bundle set by newInstance.
     */
    public ProfileSettingsFragment2()
    {
    }

    private RecyclerView mRecyclerView;
    /**
     * Replaced more than once: onCreateView installs one built on an empty CoachModel, and the
     * coach fetch's onComplete installs one built on the server response; the scroll listener
     * writes into whichever instance the field holds at that moment.
     */
    private ProfileCoachAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Stores the position in the arguments Bundle so that it survives recreation through the
     * no-argument constructor.
     */
    public static ProfileSettingsFragment2 newInstance(int position)
    {

        ProfileSettingsFragment2 f = new ProfileSettingsFragment2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);

        f.setArguments(b);

        return f;
    }

    /**
     * getArguments() is only non-null when the fragment was built by newInstance; creating it any
     * other way makes this line throw a NullPointerException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }

    /**
     * Screen size measured in onCreateView; heightPixels sizes the coach list container to half
     * the screen.
     */
    int heightPixels;
    int widthPixels;

    /**
     * Image source dialog built and shown by show_dialog, then dismissed by whichever of its
     * buttons is pressed.
     */
    private Dialog dialogChoose;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    Button chooseProfileImageBtn;

    /**
     * Form fields; the text inputs each get a GenericTextWatcher, while gender, country and club
     * change the Save state through their own listeners.
     */
    public EditText userFirstName;
    public EditText userLastName;
    public EditText userName;
    public EditText userPassword;
    public EditText userEMail;
    public Spinner userGender;
    public EditText userClub;
    public Button buttonSave;
    private RelativeLayout mRecyclerViewContainer;

    /**
     * User taken from the hosting activity; the watchers compare edits against its fields, and
     * Save reads its id and primaryOrganization.
     */
    public User mainUser;
    /**
     * Coach index the adapter reports when it is created; coach clicks enable Save only while the
     * selection differs from this value.
     */
    private int currentPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Builds the form, fills it, attaches the change listeners, starts the coach and country
        // fetches and wires Save. Every listener is attached after its field's initial setText, so
        // filling the form does not enable Save.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.profile_settings2, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;

        imageProfile = (ImageView) rootView.findViewById(R.id.profile_image);
        chooseProfileImageBtn = (Button) rootView.findViewById(R.id.buttonChooseProfileImage);
        chooseProfileImageBtn.setOnClickListener(this);

        userFirstName = (EditText) rootView.findViewById(R.id.first_name);
        userLastName = (EditText) rootView.findViewById(R.id.last_name);
        userName = (EditText) rootView.findViewById(R.id.user_name);
        userPassword = (EditText) rootView.findViewById(R.id.txt_password);

        // The password box is prefilled from PreferencesManager, but its watcher compares against
        // mainUser.password.
        userPassword.setText(PreferencesManager.getInstance(getActivity()).getUserPassword());
        userEMail = (EditText) rootView.findViewById(R.id.email_address);
        userGender = (Spinner) rootView.findViewById(R.id.txt_gender);

        leftArrowVirtualCoach = (ImageView) rootView.findViewById(R.id.left_arrow);
        rightArrowVirtualCoach = (ImageView) rootView.findViewById(R.id.right_arrow);
        teamCountry = (AutoCompleteTextView) rootView.findViewById(R.id.txt_country);
        userClub = (EditText) rootView.findViewById(R.id.txt_club);

        buttonSave = (Button) rootView.findViewById(R.id.buttonSave);
        // Save starts grey and disabled; only a user edit or a returned club pick turns it blue
        // and enabled.
        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
        buttonSave.setEnabled(false);


        // The host must be a ProfileSettingsActivity whose userMain is already set, or this cast
        // or the following setText calls throw.
        mainUser = ((ProfileSettingsActivity)getActivity()).userMain;

        userFirstName.setText(mainUser.firstName);
        userLastName.setText(mainUser.lastName);
        userName.setText(mainUser.username);

        // A failure while setting the e-mail leaves the field empty instead of aborting view
        // creation.
        try
        {
            userEMail.setText(mainUser.emailAddress);
        } catch (Exception e)
        {
            userEMail.setText("");
        }

        userFirstName.addTextChangedListener(new GenericTextWatcher(userFirstName));
        userLastName.addTextChangedListener(new GenericTextWatcher(userLastName));
        userName.addTextChangedListener(new GenericTextWatcher(userName));
        userPassword.addTextChangedListener(new GenericTextWatcher(userPassword));
        userEMail.addTextChangedListener(new GenericTextWatcher(userEMail));
        // The country and club watchers fall to the default case in afterTextChanged, so typing
        // there never changes Save. Country changes count only through the dropdown item click.
        teamCountry.addTextChangedListener(new GenericTextWatcher(teamCountry));
        userClub.addTextChangedListener(new GenericTextWatcher(userClub));
        // Tapping the club field opens CoachAddOrganization with request code 1000; the chosen
        // team comes back in onActivityResult.
        userClub.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(getActivity(), CoachAddOrganization.class);
                startActivityForResult(i, 1000);
            }
        });

        final Gender[] gener = new Gender[]{Gender.Boy, Gender.Girl};

        // Labels are matched by text on save: "Female" maps to Gender.Girl and anything else to
        // Gender.Boy, so renaming a label changes what is sent.
        String[] genderString = new String[]{"Male", "Female"};

        final ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, genderString);
        userGender.setAdapter(adapterGender);

        // The spinner index is the stored gender's ordinal minus one; if playerDetail or gender is
        // missing, the exception is swallowed and the spinner keeps its first item.
        try
        {
            userGender.setSelection(mainUser.playerDetail.gender.ordinal() - 1);
        } catch (Exception e)
        {
        }

        userGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Only ever enables Save, never disables it. The stored index defaults to 0 when no
            // gender is stored; for example, with a stored ordinal of 2 the stored index is 1, so
            // picking index 0 ("Male") enables Save and picking index 1 leaves it unchanged.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {

                int storedGenderPosition = 0;
                if (mainUser.playerDetail != null && mainUser.playerDetail.gender != null)
                    storedGenderPosition = mainUser.playerDetail.gender.ordinal() - 1;
                if (userGender.getSelectedItemPosition() != storedGenderPosition)
                {
                    buttonSave.setBackgroundResource(R.drawable.blue_btn_selector);
                    buttonSave.setEnabled(true);
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        if (mainUser.primaryOrganization != null)
        {
            userClub.setText(mainUser.primaryOrganization.name);
        }

        // Defaults to a single space when avatarURL is missing. Otherwise it is the last path
        // segment, for example "pic.jpg" from "a/b/pic.jpg".
        String profileName = " ";

        try
        {
            String[] temporaryProfileNameArray = mainUser.avatarURL.split("/");
            profileName = temporaryProfileNameArray[temporaryProfileNameArray.length - 1];
        } catch (Exception e)
        {
            Log.e("Exception ", e.toString());
        }

        // Passes the image name, maxImageHeigh (100, set by its field initializer before this
        // runs) and true; the listener shows the downloaded bitmap.
        GetXMLTask task = new GetXMLTask(getActivity(), new ImageDoneDownloadingListener()
        {
            @Override
            public void onImageDownloaded(int position, boolean isImage, final Bitmap image, String imagePath)
            {
                imageProfile.setImageBitmap(image);
            }
        }, profileName, maxImageHeigh, true);

        try
        {
            // A missing avatar URL or a failed start is ignored, which leaves the placeholder
            // image in place.
            task.execute(mainUser.avatarURL);
        } catch (Exception e)
        {
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerViewContainer = (RelativeLayout) rootView.findViewById(R.id.recycler_container);

        // Container is half the screen tall and full width; on a 1080x1920 screen that is 1080 by
        // 960.
        mRecyclerViewContainer.getLayoutParams().height = heightPixels / 2;
        mRecyclerViewContainer.getLayoutParams().width = widthPixels;

        mRecyclerView.setHasFixedSize(true);


        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // Same manager as mLayoutManager, kept final so the scroll listener below can use it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Copies the list counters into the adapter so that its visibleThreshold check can
                // use them. The first branch covers reaching the end: with 10 items and a
                // threshold of 2, it applies once lastVisibleItem reaches 7, because 9 <= 7 + 2.
                mAdapter.totalItemCount = linearLayoutManager.getItemCount();
                mAdapter.lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                mAdapter.firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                Log.d("logiram da vidam", mAdapter.firstVisibleItem + " " + mAdapter.lastVisibleItem);
                if (mAdapter.totalItemCount - 1 <= mAdapter.lastVisibleItem + mAdapter.visibleThreshold)
                {
                    rightArrowVirtualCoach.setVisibility(View.INVISIBLE);
                    // At the end of the list the right arrow hides, and the left arrow shows only
                    // if the list is also scrolled away from item 0.
                    leftArrowVirtualCoach.setVisibility(mAdapter.firstVisibleItem == 0 ? View.INVISIBLE : View.VISIBLE);
                } else if (mAdapter.firstVisibleItem == 0)
                {
                    leftArrowVirtualCoach.setVisibility(View.INVISIBLE);
                    rightArrowVirtualCoach.setVisibility(View.VISIBLE);
                } else
                {
                    rightArrowVirtualCoach.setVisibility(View.VISIBLE);
                    leftArrowVirtualCoach.setVisibility(View.VISIBLE);
                }
            }
        });

        try
        {
            // Copies the user's country into the static ProfileSettingsActivity.countryData, which
            // onResume, the country picker and Save all read. A null country throws here and the
            // field stays blank.
            final ProfileSettingsActivity activity1 = (ProfileSettingsActivity) getActivity();
            ProfileSettingsActivity.countryData = mainUser.country;

            teamCountry.setText(ProfileSettingsActivity.countryData.name);
        } catch (Exception e1) {
        }

        // Empty CoachModel for the adapter installed near the end of onCreateView, before any
        // server data exists.
        CoachModel item = new CoachModel();

        // The api field is reused by getUserDetail; Save and uploadImage replace it with a fresh
        // RestApi before their own calls.
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // Coach fetch: backgroundTask runs the Retrofit call synchronously, and onComplete
                // receives its Response, or onError receives its exception.
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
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
                            Response<CoachModel> res = (Response<CoachModel>) result;
                            final CoachModel finalItem = res.body();
                            // The fetched list replaces whatever adapter is set, and
                            // currentPosition is reset to the coach index the adapter starts with.
                            mAdapter = new ProfileCoachAdapter(getActivity(), finalItem);

                            currentPosition = mAdapter.coachPosition;

                            mRecyclerView.setAdapter(mAdapter);

                            // Clicking a coach stores its index in the adapter and redraws.
                            // Returning to the starting coach greys out Save even if other fields
                            // were edited.
                            mAdapter.SetOnItemClickListener(new OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(View v, int position)
                                {
                                    ((ProfileCoachAdapter) mRecyclerView.getAdapter()).coachPosition = position;
                                    ((ProfileCoachAdapter) mRecyclerView.getAdapter()).updateRecyclerView();

                                    if (currentPosition != ((ProfileCoachAdapter) mRecyclerView.getAdapter()).coachPosition)
                                    {
                                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                                        buttonSave.setEnabled(true);
                                    } else
                                    {
                                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                                        buttonSave.setEnabled(false);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If building the adapter fails, the method returns before scrolling
                            // to a coach that may not exist.
                            return;
                        }
                        try {
                            // Brings the preselected coach into view; an out-of-range index is
                            // ignored.
                            mRecyclerView.scrollToPosition(mAdapter.coachPosition);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Call<CoachModel> call = api.getplayerCoachModel();
                        return call.execute();
                    }
                });
            }

        });
        // Fetches countries only when PreferencesManager has none cached. The result is stored,
        // read back and used to rebuild the adapter and both listeners, replacing the ones set
        // from the cache below.
        if (!PreferencesManager.getInstance(getActivity()).hasCountruies()) {
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "Loading Countries..", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong ..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e1) {

                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                // The countries are stored first and then read back, so the
                                // adapter shows exactly what the cache holds.
                                PreferencesManager.getInstance(getActivity()).addCountries(((Response<CountryModel>) result).body());

                                final CountryModel countryModelPom = PreferencesManager.getInstance(getActivity()).getCountries();
                                ArrayList<CountryData> countries;

                                // A null cached model throws here and yields an empty list, so the
                                // adapter is still created.
                                try {
                                    countries = countryModelPom.items;
                                } catch (Exception e) {
                                    countries = new ArrayList<>();
                                }
                                CustomCountryAutoCompleteAdapter adapter = new CustomCountryAutoCompleteAdapter(getActivity(),
                                        android.R.layout.simple_list_item_1, countries);
                                teamCountry.setAdapter(adapter);

                                final ArrayList<CountryData> finalCountries = countries;


                                // Opens the dropdown on any touch; returning false lets the view
                                // still handle the touch normally, for focus and the cursor.
                                teamCountry.setOnTouchListener(new View.OnTouchListener() {
                                    @SuppressLint("ClickableViewAccessibility")
                                    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                                        teamCountry.showDropDown();
                                        teamCountry.requestFocus();
                                        return false;
                                    }
                                });

                                // This replacement listener records the matched country and
                                // enables the Save button.
                                teamCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                                            // Matches the text the dropdown wrote into the field
                                            // against country names, ignoring case. The first
                                            // match becomes the shared countryData and enables
                                            // Save; if nothing matches, both stay unchanged.
                                            for (int i = 0; i < finalCountries.size(); i++) {
                                                if (finalCountries.get(i).name.equalsIgnoreCase(teamCountry.getText().toString())) {
                                                    if (!buttonSave.isEnabled()) {
                                                        buttonSave.setBackgroundResource(R.drawable.blue_btn_selector);
                                                        buttonSave.setEnabled(true);
                                                    }
                                                    final ProfileSettingsActivity activity = (ProfileSettingsActivity) getActivity();
                                                    ProfileSettingsActivity.countryData = finalCountries.get(i);

                                                    break;
                                                }
                                            }}
                                });

                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            Call<CountryModel> call = api.getCountries();
                            return call.execute();
                        }
                    });
                }

            });
        }

        // Uses whatever is cached right now; with an empty cache the dropdown stays empty until
        // the fetch above completes and replaces this adapter.
        CountryModel countryModel = PreferencesManager.getInstance(getActivity()).getCountries();
        ArrayList<CountryData> countries;

        try {
            countries = countryModel.items;
        } catch (Exception e) {
            countries = new ArrayList<>();
        }
        CustomCountryAutoCompleteAdapter adapter = new CustomCountryAutoCompleteAdapter(getActivity(),
                android.R.layout.simple_list_item_1, countries);
        teamCountry.setAdapter(adapter);

        final ArrayList<CountryData> finalCountries = countries;

        teamCountry.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                teamCountry.showDropDown();
                teamCountry.requestFocus();
                return false;
            }
        });

        // Same matching rule as the listener set after a fresh fetch: a case-insensitive name
        // match stores the country in the static field and enables Save.
        teamCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                for (int i = 0; i < finalCountries.size(); i++) {
                    if (finalCountries.get(i).name.equalsIgnoreCase(teamCountry.getText().toString())) {

                        if (!buttonSave.isEnabled()) {
                            buttonSave.setBackgroundResource(R.drawable.blue_btn_selector);
                            buttonSave.setEnabled(true);
                        }
                        final ProfileSettingsActivity activity = (ProfileSettingsActivity) getActivity();
                        ProfileSettingsActivity.countryData = finalCountries.get(i);

                        break;
                    }
                }
            }
        });

        // Installs an adapter over the empty CoachModel. The click handler and Save read the
        // current adapter through mRecyclerView.getAdapter(), so they follow whichever one was set
        // last.
        mAdapter = new ProfileCoachAdapter(getActivity(), item);

        currentPosition = mAdapter.coachPosition;

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                ((ProfileCoachAdapter) mRecyclerView.getAdapter()).coachPosition = position;
                ((ProfileCoachAdapter) mRecyclerView.getAdapter()).updateRecyclerView();

                // Compares the clicked index with the index recorded when this adapter was made;
                // equal indexes grey out Save.
                if (currentPosition != ((ProfileCoachAdapter) mRecyclerView.getAdapter()).coachPosition)
                {
                    buttonSave.setBackgroundResource(R.drawable.blue_btn_selector);
                    buttonSave.setEnabled(true);
                } else
                {
                    buttonSave.setBackgroundResource(R.drawable.selected_gray);
                    buttonSave.setEnabled(false);
                }
            }
        });
        // Builds a PlayerUpdateModel from the form and sends it. Each optional part sits in its
        // own try block, so a missing piece leaves that model field unset instead of stopping the
        // save.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerUpdateModel model = new PlayerUpdateModel();

                model.userId = mainUser.getUserId();
                model.FirstName = userFirstName.getText().toString();

                try {
                    final ProfileSettingsActivity profileSettingsActivity = (ProfileSettingsActivity) getActivity();
                    // countryData is static, so reading it through the activity instance gives the
                    // same value as ProfileSettingsActivity.countryData. If no country was ever
                    // set, the exception leaves both country fields unset.
                    model.country = profileSettingsActivity.countryData;
                    model.CountryCode = ((ProfileSettingsActivity) getActivity()).countryData.code;
                }
                catch (Exception e1) {
                }
                // A club picked through CoachAddOrganization wins. Otherwise the catch builds a
                // one-item list from primaryOrganization's name, type and href, or sends null when
                // the user has none.
                try {
                    model.Organizations = selectedTeam.items;
                } catch (Exception e1) {
                    CountryModel teams = new CountryModel();
                    CountryData data = new CountryData();
                    if (mainUser.primaryOrganization != null) {
                        data.name = mainUser.primaryOrganization.name;
                        data.type = mainUser.primaryOrganization.type;
                        data.href = mainUser.primaryOrganization.href;
                        teams.items.add(data);
                        model.Organizations = teams.items;
                    }
                    else
                        model.Organizations = null;

                }

                model.EmailAddress = userEMail.getText().toString();
                if (userGender.getSelectedItem().toString().equalsIgnoreCase("Female"))
                    model.Gender = Gender.Girl;
                else
                    model.Gender = Gender.Boy;

                model.LastName = userLastName.getText().toString();
                model.MessageSubscriptions = new ArrayList<>();
                // An empty password box leaves NewPassword unset, so the password is only sent
                // when the field has text.
                if (!userPassword.getText().toString().isEmpty())
                    model.NewPassword = userPassword.getText().toString();
                model.Username = userName.getText().toString();

                try {
                    // Reads the href of the coach at coachPosition from the current adapter's
                    // model; with the empty placeholder model, or an index outside its items, the
                    // exception leaves VirtualCoachHref unset.
                    model.VirtualCoachHref = ((ProfileCoachAdapter) mRecyclerView.getAdapter()).coachModel.items.get(((ProfileCoachAdapter) mRecyclerView.getAdapter()).coachPosition).href;
                } catch (Exception ex) {

                }
                api = new RestApi(getActivity());
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {
                            @Override
                            public void onError(Exception e) {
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
                                    Response<ResponseBody> res = (Response<ResponseBody>) result;
                                    // Both 200 and 204 count as success and trigger a fresh user
                                    // fetch. Any other code reads errorBody as JSON and shows its
                                    // "message" or the generic error string. Unparsable bodies end
                                    // in the catch block, with nothing shown.
                                    if (res.code() == 200 || res.code() == 204) {

                                        getUserDetail();

                                    } else {

                                        JSONObject obj = new JSONObject(res.errorBody().string());
                                        if (obj.has("message")) {
                                            Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(),getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                        }


                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // model is effectively final, so the background task sends exactly
                                // the object built above.
                                Call<ResponseBody> call = api.getUpdatePlayerMethod(model);

                                return call.execute();
                            }
                        });
                    }

                });

                // Save is greyed out as soon as the request is handed to checkInternet, without
                // waiting for its outcome.
                buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                buttonSave.setEnabled(false);
            }
        });
        return rootView;

    }

    /**
     * Shared RestApi; getUserDetail uses whichever instance was assigned last, so onCreateView
     * must have set it before any save or upload.
     */
    private RestApi api;

    @Override
    public void onResume()
    {
        // Re-reads the static countryData on every resume so the field shows the last stored
        // country; a null value throws and the text is left as it is.
        super.onResume();

        try
        {
            final ProfileSettingsActivity activity = (ProfileSettingsActivity) getActivity();
            teamCountry.setText(ProfileSettingsActivity.countryData.name);

        } catch (Exception e1)
        {
        }

    }

    /**
     * Only chooseProfileImageBtn registers this fragment as its click listener, so any click here
     * opens the photo source chooser.
     */
    @Override
    public void onClick(View v)
    {
        selectImage();
    }

    /**
     * Height limit handed to GetXMLTask for the avatar download.
     */
    private int maxImageHeigh = 100;

    /**
     * Refetches the current user after a save or an upload, stores it through
     * PreferencesManager.addUser and asks the activity to refresh its adapter.
     */
    public void getUserDetail()
    {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        Response<User> res = (Response<User>) result;
                        PreferencesManager.getInstance(getActivity()).addUser(res.body());

                        ProfileSettingsActivity activity = (ProfileSettingsActivity) getActivity();
                        // getActivity() is null once the fragment is detached, which skips the
                        // refresh.
                        if (activity != null)
                            ((ProfileSettingsActivity) getActivity()).refreshAdapter();
                    }
                    @Override
                    public Object backgroundTask() throws Exception {
                        Call<User> Call = api.getUserDetail();
                        return Call.execute();
                    }
                });
            }
        });
    }

    /**
     * Image source dialog built from a layout: the camera button starts ACTION_IMAGE_CAPTURE and
     * the gallery button starts ACTION_PICK through a chooser. Each button closes the dialog after
     * starting its activity, and both results go to onActivityResult.
     */
    private void show_dialog()
    {
        dialogChoose = new Dialog(getActivity());
        dialogChoose.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChoose.setContentView(R.layout.profile_choose_image_dialog);
        dialogChoose.show();
        Button btnCamera = (Button) dialogChoose.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);

                dialogChoose.dismiss();
            }
        });
        Button btnGallery = (Button) dialogChoose.findViewById(R.id.btn_gallery);

        btnGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), GALLERY_REQUEST);

                dialogChoose.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored. The request code selects between camera,
        // gallery and the club picker.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == CAMERA_REQUEST)
            {

                // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small bitmap under the
                // "data" extra. It is written to a temporary JPEG at quality 90 so that
                // rotateImageIfRequired has a file path to read.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                File destination = null;
                String state = Environment.getExternalStorageState();
                // Prefers the app's external files directory when storage is mounted, and falls
                // back to internal files when that directory is null or storage is unavailable.
                if (Environment.MEDIA_MOUNTED.equals(state))
                {
                    destination = getActivity().getExternalFilesDir(null);
                    if (destination == null)
                    {
                        destination = getActivity().getFilesDir();
                    }
                } else
                {
                    destination = getActivity().getFilesDir();
                }

                // Named from currentTimeMillis plus ".jpg", so two captures in different
                // milliseconds never share a file.
                destination = new File(destination, System.currentTimeMillis() + ".jpg");

                try
                {
                    destination.createNewFile();
                    FileOutputStream fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {

                    e.printStackTrace();
                }

                // The rotated bitmap is shown, and the temporary file is deleted right after
                // rotateImageIfRequired has used it.
                Bitmap bm = GetXMLTask.rotateImageIfRequired(thumbnail, destination.getAbsolutePath());
                imageProfile.setImageBitmap(bm);
                destination.delete();

                // Recompressed at quality 100 and sent as an image/jpeg body to uploadImage.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                uploadImage(fbody);

            } else if (requestCode == GALLERY_REQUEST)
            {

                // Resolves the picked URI to a file path, because BitmapFactory.decodeFile needs
                // one.
                Uri selectedImageUri = data.getData();
                String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri, getActivity());

                BitmapFactory.Options options = new BitmapFactory.Options();

                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
                // returns null, so no pixels are loaded.
                options.inJustDecodeBounds = true;

                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);

                // Doubles the sample size while both halved dimensions stay at least 200. For
                // 4000x3000 the size grows 1, 2, 4, 8 and stops there because 3000/8/2 = 187,
                // giving a 500x375 bitmap.
                int inSampleSize = 1;
                while (options.outWidth / inSampleSize / 2 >= 200 && options.outHeight / inSampleSize / 2 >= 200)
                    inSampleSize *= 2;

                options.inSampleSize = inSampleSize;

                //Now we need to set this flag to false so we can load scaled bitmap
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(selectedImagePath, options);

                // Rotated using the file at selectedImagePath before it is shown and uploaded at
                // JPEG quality 100.
                bitmap = GetXMLTask.rotateImageIfRequired(bitmap, selectedImagePath);

                imageProfile.setImageBitmap(bitmap);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                uploadImage(fbody);
            } else if (requestCode == 1000)
            {
                if (!buttonSave.isEnabled()) {
                    buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                    buttonSave.setEnabled(true);
                }
                Bundle extra = data.getExtras();
                selectedTeam = (CountryModel) extra.getSerializable("team");
                userClub.setText(selectedTeam.items.get(0).name);
            }
        }
    }

    /**
     * Null until a club is picked; Save then falls back to the user's primaryOrganization.
     */
    private CountryModel selectedTeam;

    /**
     * Uploads the JPEG body for mainUser's id with a fresh RestApi. onComplete does not check the
     * response code and always refetches the user; only an exception reaches onError.
     */
    public void uploadImage(final RequestBody file) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Uploading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;


                            getUserDetail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Call<ResponseBody> Call = api.uploadFile(mainUser.getUserId(), file);
                        return Call.execute();
                    }
                });
            }

        });


    }

    /**
     * Three-item chooser matched by label text: "Take Photo" and "Choose from Library" start the
     * camera and gallery requests handled in onActivityResult, and "Cancel" only closes the
     * dialog.
     */
    private void selectImage() {

        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, CAMERA_REQUEST);
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            GALLERY_REQUEST);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Watches one field and, after every edit, compares its full text with the matching mainUser
     * value. Each call sets Save from this field alone, so undoing one field's edit greys Save out
     * even if another field still differs.
     */
    private class GenericTextWatcher implements TextWatcher
    {
        private View view;

        private GenericTextWatcher(View view)
        {
            this.view = view;
        }


        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        public void afterTextChanged(Editable editable)
        {
            // Every view passed in is an EditText or a subclass such as AutoCompleteTextView, so
            // this cast holds. Views without a case below, country and club, change nothing.
            String text = ((EditText) view).getText().toString();
            switch (view.getId())
            {
                case R.id.user_name:
                    if (!text.equals(mainUser.username))
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.first_name:
                    if (!text.equals(mainUser.firstName))
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.last_name:
                    if (!text.equals(mainUser.lastName))
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.email_address:
                    if (!text.equals(mainUser.emailAddress))
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                // Compares with mainUser.password, while the box was prefilled from
                // PreferencesManager; if the two differ, the untouched box leaves Save enabled
                // after any edit to it.
                case R.id.txt_password:
                    if (!text.equals(mainUser.password))
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else
                    {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;

                default:
                    break;
            }
        }
    }


}

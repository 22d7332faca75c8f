/*
 * Shows and edits the signed-in coach's own profile. The stored user from PreferencesManager fills
 * five text fields, and the avatar comes from a local file or is fetched through GetXMLTask. Save
 * is enabled only while a field differs from the stored values. Save sends a PlayerUpdateModel
 * through RestApi on a BackgroundWorker, then reloads the user and stores it. A camera or gallery
 * photo is decoded, rotated, shown and uploaded as JPEG bytes, and a successful upload also
 * reloads the user. getUserDetail reuses the api field, which only the Save handler and
 * uploadImage assign, so it must run after one of them. The nested CoachProfileSettingsFragment2
 * looks up a typed invite code, shows its description, and on Save accepts the invitation code of
 * the lookup's "Player" role.
 */
package solderel.topya.coach.profile;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.InviteCodeModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.KeyBoard;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Acts as the click listener for the choose-image button. mainUser is the baseline that
 * hasUnsavedChanges compares the fields against, and it supplies the user id for both the update
 * and the upload.
 */
public class CoachProfileSettingsFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the position argument.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Replaced by a new RestApi on each Save click and each upload. getUserDetail has no instance
     * of its own and uses whichever one was assigned last.
     */
    private RestApi api;
    public Button buttonSave;
    public EditText userName, userPassword,userFirstName, userLastName, userEMail;
    MyGlobalFunctions myGlobalFunctions;
    int heightPixels, widthPixels;
    public User mainUser;
    ImageView imageProfile;
    /**
     * Request codes passed to startActivityForResult in selectImage. onActivityResult uses them to
     * tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;
    Button chooseProfileImageBtn;
    User userMain;
    /**
     * Passed as both the required width and the required height to calculateInSampleSize when the
     * cached avatar is decoded.
     */
    private int maxImageHeigh = 100;
    /**
     * Static, so every instance shares one value. Each onCreateView overwrites it with the user's
     * country, and the Save handler reads it.
     */
    public static CountryData countryData;
    /**
     * Holds the download listener only until it is passed to GetXMLTask in onCreateView.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Most recent instance made by newInstance. onDestroy clears it only when it still points at
     * the fragment being destroyed.
     */
    public static CoachProfileSettingsFragment1 f;

    /**
     * Each call replaces the static f, so getInstance returns the most recently created fragment.
     * It returns null if newInstance has never been called or that fragment has been destroyed. The position argument is stored but
     * not read in this class.
     */
    public static CoachProfileSettingsFragment1 newInstance(int position) {
        f = new CoachProfileSettingsFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns the static f as it stands, so callers must handle null.
     */
    public static CoachProfileSettingsFragment1 getInstance()
    {
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older fragment's destruction from clearing the reference to
        // a newer one.
        if (f == this) {
            f = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.parent_profile_settings, container, false);

        // Both userMain and mainUser are read from the same preferences store while the view is
        // built.
        userMain = PreferencesManager.getInstance(getActivity()).getUser();
        KeyBoard.hide(getActivity());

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
        // The password comes from the separately stored password, not from the User.
        // hasUnsavedChanges compares against that same source, so the prefilled value does not
        // count as a change.
        userPassword.setText(PreferencesManager.getInstance(getActivity()).getUserPassword());
        userEMail = (EditText) rootView.findViewById(R.id.email_address);
        buttonSave = (Button) rootView.findViewById(R.id.buttonSave);
        // Save starts disabled. The fields are filled before their watchers are attached below, so
        // the initial fill never runs afterTextChanged or enables Save.
        buttonSave.setEnabled(false);

        mainUser = PreferencesManager.getInstance(getActivity()).getUser();
        userFirstName.setText(mainUser.firstName);
        userLastName.setText(mainUser.lastName);
        userName.setText(mainUser.username);
        userEMail.setText(mainUser.emailAddress);
        // This screen has no country field, so the profile keeps the user's own country.
        countryData = mainUser.country;

        userFirstName.addTextChangedListener(new GenericTextWatcher(userFirstName));
        userLastName.addTextChangedListener(new GenericTextWatcher(userLastName));
        userName.addTextChangedListener(new GenericTextWatcher(userName));
        userPassword.addTextChangedListener(new GenericTextWatcher(userPassword));
        userEMail.addTextChangedListener(new GenericTextWatcher(userEMail));

        // The avatar file name is the last path segment of avatarURL, for example "a/b/c.jpg"
        // gives "c.jpg". If avatarURL is null, the exception is caught and the single-space
        // default stays.
        String profileName = " ";
        try {
            String[] img = mainUser.avatarURL.split("/");
            profileName = img[img.length - 1];
        } catch (Exception ex) {
            Log.e("Exception ", ex.toString());

        }

        imageProfile.setImageBitmap(null);
        // Looks in the app's external files directory when storage is mounted and that directory
        // exists. Otherwise it uses internal app storage. onActivityResult chooses its camera
        // directory by the same rule.
        File cacheFileProfileImage = new File(getActivity().getExternalFilesDir(null), profileName);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Get it from external storage
            if (getActivity().getExternalFilesDir(null) == null) {
                cacheFileProfileImage = new File(getActivity().getFilesDir(), profileName);
            }
        } else {
            // External storage not available.  Get it from internal storage.
            cacheFileProfileImage = new File(getActivity().getFilesDir(), profileName);
        }

        if (cacheFileProfileImage.exists()) {
            // Two-pass decode. The first pass with inJustDecodeBounds reads only the dimensions,
            // those dimensions set inSampleSize, and the second pass decodes the scaled bitmap.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(),
                    bmOptions);
            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
            bmOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(),
                    bmOptions);
            imageProfile.setImageBitmap(bitmap);
        } else {
            Log.e("Image   asd", profileName + "//  ");


            // Final copy so the anonymous listener can capture the resolved file.
            final File finalCacheFileProfileImage = cacheFileProfileImage;
            // The listener ignores its flag, success, bitmap and fileName arguments and re-reads
            // finalCacheFileProfileImage instead. If no file exists there when it is called, the
            // image stays blank.
            mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int flag, boolean successful, Bitmap bitmap, String fileName) {
                    if (finalCacheFileProfileImage.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(),
                                bmOptions);
                        bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap bitmapf = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(),
                                bmOptions);
                        imageProfile.setImageBitmap(bitmapf);
                    }
                }
            };

            // Clears any bitmap so nothing is shown while the download runs.
            imageProfile.setImageBitmap(null);
            GetXMLTask task = new GetXMLTask(1, getActivity(), mPrivateImageProfileListener, profileName);
            // Clearing the field does not affect the reference already passed to the GetXMLTask
            // constructor.
            mPrivateImageProfileListener = null;
            // Any exception from starting the task is swallowed, which leaves the avatar blank.
            try {
                task.execute(mainUser.avatarURL);
            } catch (Exception e) {
            }
        }


        // Builds the update from the current field values and sends it in the background. The
        // button is disabled once the request is scheduled.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PlayerUpdateModel playerUpdateModel = new PlayerUpdateModel();
                // The user id comes from mainUser, not from a field, so editing the fields cannot
                // change which account is updated.
                playerUpdateModel.userId = mainUser.getUserId();
                playerUpdateModel.FirstName = userFirstName.getText().toString();
                // countryData is the user's country, set when the view is built. While it is
                // null, the country code is sent as an empty string.
                try {
                    playerUpdateModel.CountryCode = countryData.code;
                } catch (Exception e) {
                    playerUpdateModel.CountryCode = "";
                }
                playerUpdateModel.EmailAddress = userEMail.getText().toString();
                playerUpdateModel.LastName = userLastName.getText().toString();
                // Subscriptions are always sent as an empty list, because this screen has no
                // controls for them.
                playerUpdateModel.MessageSubscriptions = new ArrayList<>();
                // NewPassword is set only for a non-empty field. An empty password field leaves it
                // at PlayerUpdateModel's default.
                if (!userPassword.getText().toString().isEmpty()) {
                    playerUpdateModel.NewPassword = userPassword.getText().toString();
                }
                playerUpdateModel.Username = userName.getText().toString();

                // Assigns the shared api field, which getUserDetail later uses after a successful
                // update.
                api = new RestApi(getActivity());
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        // All request work runs inside the Runnable given to checkInternet. The
                        // worker calls backgroundTask, then onComplete with its result or onError
                        // with its exception.
                        BackgroundWorker.run(getActivity(), "Loading..", new BackgroundWorker.TaskHandler() {
                            @Override
                            public void onError(Exception e) {
                                // Shows the exception message as a toast. The try keeps a failure
                                // while toasting from escaping the callback. This path does not
                                // re-enable Save.
                                try {
                                    e.printStackTrace();

                                    Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception ex) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete(Object result) {
                                // Only a successful call refreshes the stored user from the
                                // server. Otherwise an error is shown and Save is enabled again.
                                try {
                                    // The result is the Retrofit Response returned by
                                    // backgroundTask below.
                                    Response response = (Response) result;
                                    if (response.isSuccess()) {
                                        getUserDetail();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                                        buttonSave.setEnabled(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // Runs the update call synchronously inside the worker and returns
                                // the Response for onComplete.
                                return api.getUpdateSponsorMethod(playerUpdateModel).execute();
                            }
                        });
                    }
                });
                // Greys out and disables Save right after scheduling the request, so it cannot be
                // pressed again while the request runs. Only a non-success response re-enables it.
                buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                buttonSave.setEnabled(false);
            }
        });


        return rootView;
    }

    /**
     * Only chooseProfileImageBtn is given this listener in the shown code, so any click here opens
     * the photo dialog.
     */
    @Override
    public void onClick(View view) {
        selectImage();
    }

    /**
     * Fetches the current user with the api field and stores it through addUser when the status is
     * exactly 200. mainUser is not replaced, so hasUnsavedChanges keeps comparing against the
     * values loaded when the view was built.
     */
    public void getUserDetail() {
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
                        try {
                            Response<User> res = (Response<User>) result;
                            // Only 200 counts as success. Any other code takes the error branch,
                            // which reads errorBody as JSON.
                            if (res.code() == 200) {
                                PreferencesManager.getInstance(getActivity()).addUser(res.body());

                            } else {
                                // Shows the server's "message" text when the error JSON has one.
                                // Any exception, such as a missing or non-JSON error body, ends in
                                // the generic error toast below.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getUserDetail().execute();
                    }
                });
            }
        });
    }

    private void refreshActivity() {
    }

    /**
     * Returns true as soon as any of the five fields differs from its stored value. For example, a
     * stored first name "Ann" with the field reading "Anne" gives true. A null stored value never
     * equals the field text, so it always counts as a change.
     */
    private boolean hasUnsavedChanges() {
        return !userFirstName.getText().toString().equals(mainUser.firstName)
                || !userLastName.getText().toString().equals(mainUser.lastName)
                || !userEMail.getText().toString().equals(mainUser.emailAddress)
                || !userName.getText().toString().equals(mainUser.username)
                || !userPassword.getText().toString().equals(PreferencesManager.getInstance(getActivity()).getUserPassword());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera intent is started without an output file, so the photo arrives as the
                // "data" extra bitmap.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The thumbnail is written to a temporary JPEG so rotateImageIfRequired can be
                // given a file path along with the bitmap.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                File cacheDirProfile;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // Get it from external storage
                    cacheDirProfile = getActivity().getExternalFilesDir(null);
                    if (cacheDirProfile == null) {
                        // Don't have permission to use it
                        cacheDirProfile = getActivity().getFilesDir();
                    }
                } else {
                    // External storage not available.  Get it from internal storage.
                    cacheDirProfile = getActivity().getFilesDir();
                }

                // The temporary file is named by the current time in milliseconds.
                File destination = new File(cacheDirProfile, System.currentTimeMillis() + ".jpg");

                // Write errors are only printed. Rotation and upload still go ahead with the
                // in-memory thumbnail.
                FileOutputStream fo;
                try {
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bm = GetXMLTask.rotateImageIfRequired(thumbnail, destination.getAbsolutePath());

                imageProfile.setImageBitmap(bm);
                // The temporary file is deleted once the rotated bitmap is on screen. The upload
                // uses the bytes compressed from bm just below.
                destination.delete();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // The rotated bitmap is re-encoded at JPEG quality 100 and sent as an image/jpeg
                // body.
                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                uploadImage(fbody);
            } else if (requestCode == GALLERY_REQUEST) {
                Uri selectedImageUri = data.getData();
                // The gallery URI is turned into a file path so it can be decoded and rotated in
                // the same way as the camera file.
                String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri, getActivity());

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                // inSampleSize doubles while halving the image again would keep both sides at
                // least REQUIRED_SIZE. For a 1600x1200 image, scale 1 gives 800x600 and scale 2
                // gives 400x300, so the loop continues. At scale 4 the halved height is 150, below
                // 200, so the loop stops and the image decodes at about 400x300.
                final int REQUIRED_SIZE = 200;
                int scale = 1;
                while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                        && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                    scale *= 2;
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                // The decoded bitmap and its path are passed to rotateImageIfRequired, and the
                // returned bitmap is displayed and uploaded.
                Bitmap bm = GetXMLTask.rotateImageIfRequired(BitmapFactory.decodeFile(selectedImagePath, options), selectedImagePath);
                imageProfile.setImageBitmap(bm);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                uploadImage(fbody);
            }
        }

    }

    /**
     * Each upload creates a fresh RestApi. On success the stored user is refreshed so the new
     * avatar URL is picked up; a rejected upload shows the error.
     */
    public void uploadImage(final RequestBody file) {
        // Assigns the shared api field, which getUserDetail reuses after a successful upload.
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
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response response = (Response) result;
                            if (response.isSuccess())
                                getUserDetail();
                            else
                                onError(new IOException("Upload returned " + response.code()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Sends the JPEG body for mainUser's id synchronously inside the worker.
                        return api.uploadFile(mainUser.getUserId(), file).execute();
                    }
                });
            }
        });
    }

    /**
     * Shows a three-item dialog and dispatches on the tapped label's text. Renaming an entry in
     * items means changing the matching comparison too.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with CAMERA_REQUEST.
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The pick intent is wrapped in a chooser, and its result returns to this
                    // fragment with GALLERY_REQUEST.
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
     * One watcher is attached per field. It keeps its own view so afterTextChanged can switch on
     * the view's id.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View v) {
            view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Save stays enabled while any field still differs from the stored user, and is disabled
         * once all fields match it.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String text;
            // The first-name, last-name, email and username cases all make the same
            // hasUnsavedChanges check and set Save's colour and enabled state from it.
            switch (view.getId()) {

                case R.id.first_name:
                    text = ((EditText) view).getText().toString();
                    if (hasUnsavedChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.last_name:
                    text = ((EditText) view).getText().toString();
                    if (hasUnsavedChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.email_address:
                    text = ((EditText) view).getText().toString();
                    if (hasUnsavedChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.user_name:
                    text = ((EditText) view).getText().toString();
                    if (hasUnsavedChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.txt_password:
                    text = ((EditText) view).getText().toString();
                    // For the password field, Save is enabled when the text differs from
                    // mainUser.password or when hasUnsavedChanges is true.
                    if (!text.equals(mainUser.password) || hasUnsavedChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
            }
        }
    }

    /**
     * Accepts an invitation. The user types a code and presses Enter or Done, getInfoFromCode
     * fetches the code's details, shows the description and enables Save. Save then accepts the
     * invitation code of the first "Player" role in those details.
     */
    public static class CoachProfileSettingsFragment2 extends Fragment {
        private static final String ARG_POSITION = "position";
        private TextView txtCodeDescription;
        private Button buttonSave;
        /**
         * Read from the arguments in onCreate. The fragment must be created through newInstance,
         * or getArguments returns null there.
         */
        private int position;
        private Dialog dialogCreate;
        private EditText txtCode;
        private RestApi api;
        /**
         * Starts as an empty model. A successful lookup replaces it, and it is reset after every
         * save attempt.
         */
        private InviteCodeModel inviteCodeModel = new InviteCodeModel();

        public static CoachProfileSettingsFragment2 newInstance(int position) {
            CoachProfileSettingsFragment2 f = new CoachProfileSettingsFragment2();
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
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.profile_settings_invite_code_layout, container, false);
            txtCodeDescription = (TextView) rootView.findViewById(R.id.codeDescription);
            buttonSave = (Button) rootView.findViewById(R.id.buttonSave);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Sends only the first role whose name matches "Player", ignoring case. If
                        // no role matches, nothing is sent. Any exception from a missing list or
                        // registration is swallowed silently.
                        for(int i = 0; i < inviteCodeModel.forRoles.size(); i++)
                        {
                            InviteCodeModel.RolesObject data = inviteCodeModel.forRoles.get(i);
                            if(data.roleName.equalsIgnoreCase("Player"))
                            {
                                saveInvitation(data.registration.invitationCode);
                                break;
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            // Disabled until a lookup succeeds, so Save cannot run before inviteCodeModel has been
            // filled.
            buttonSave.setEnabled(false);
            txtCode = (EditText) rootView.findViewById(R.id.txtcode);
            txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Starts a lookup on the Enter key or the IME Done action. It returns false
                    // either way, so the event is not consumed and the editor's default handling
                    // still runs.
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        getInfoFromCode(txtCode.getText().toString());
                        return false;
                    }
                    return false;
                }
            });
            return rootView;
        }

        /**
         * Looks up the typed code. Status 200 or 201 stores the model, shows its description and
         * enables Save. Other codes show the server's "message" in a dialog when there is one, and
         * a generic toast otherwise.
         */
        public void getInfoFromCode(final String code) {
            api = new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Cant get Access..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }

                        @Override
                        public void onComplete(Object result) {
                            Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;

                            try {
                                Log.d("Code ", res.code() + " ");

                                if (res.code() == 200 || res.code() == 201) {
                                    inviteCodeModel = res.body();
                                    txtCodeDescription.setText(inviteCodeModel.description);
                                    buttonSave.setEnabled(true);
                                } else {

                                    // The error body is parsed as JSON. A missing or non-JSON body
                                    // throws, which leads to the generic toast in the catch below.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());
                                        builder1.setTitle("TopYa!");
                                        builder1.setMessage(obj.getString("message"));
                                        builder1.setNeutralButton("OK", null);
                                        builder1.show();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }

                                }

                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getInfoFromCode(code).execute();
                        }
                    });
                }
            });
        }

        /**
         * Accepts the invitation with the given code. Status 200, 201 or 204 counts as accepted,
         * and other codes go through the same error-body handling as the lookup.
         */
        public void saveInvitation(final String code) {
            api = new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "Loading...", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Cant get Access..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }

                        @Override
                        public void onComplete(Object result) {
                            Response<InviteCodeModel> res = (Response<InviteCodeModel>) result;

                            try {
                                // The model, code field, description and Save button are reset
                                // before the status is checked. So after success or failure, a new
                                // code must be looked up before Save can be used again.
                                inviteCodeModel = new InviteCodeModel();
                                txtCode.setText("");
                                txtCodeDescription.setText("");
                                buttonSave.setEnabled(false);
                                Log.d("Code ", res.code() + " ");

                                if (res.code() == 200 || res.code() == 201 || res.code() == 204) {
                                    android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());
                                    builder1.setTitle("TopYa!");
                                    builder1.setMessage("Invitation Accepted");
                                    builder1.setNeutralButton("OK", null);
                                    builder1.show();
                                } else {

                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());
                                        builder1.setTitle("TopYa!");
                                        builder1.setMessage(obj.getString("message"));
                                        builder1.setNeutralButton("OK", null);
                                        builder1.show();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // The call is run synchronously in the worker with the literal "Me"
                            // and the invitation code.
                            return api.saveInvitation("Me", code).execute();
                        }
                    });
                }
            });
        }
    }
}

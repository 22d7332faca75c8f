/*
 * Lets a parent edit their profile. The stored user from PreferencesManager fills the name,
 * username, email and password fields, and the avatar comes from a local file named after the last
 * segment of the avatar URL, or is downloaded by GetXMLTask when that file is missing. Text
 * watchers enable Save only while a field differs from the stored values. Save sends a
 * PlayerUpdateModel, and uploadImage sends a camera or gallery image; both run through
 * RestApi.checkInternet and BackgroundWorker. On success both call getUserDetail, which reuses the
 * api field they set, stores the returned user and finishes the activity.
 */
package solderel.topya.parent.profile;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * The fragment is itself the click listener only for the choose-image button; Save gets its own
 * anonymous listener in onCreateView.
 */
public class ParentProfileSettingsFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Holds the instance most recently built by newInstance, which getInstance returns; it is null
     * until newInstance has run.
     */
    public static ParentProfileSettingsFragment1 f = null;
    private static final String ARG_POSITION = "position";
    public Button buttonSave;
    public EditText userFirstName;
    public EditText userLastName;
    public EditText userEMail;
    public EditText userName;
    public EditText userPassword;
    public User mainUser;
    int heightPixels;
    int widthPixels;

    /**
     * Request codes passed to startActivityForResult in selectImage and matched in
     * onActivityResult, to tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;
    private RestApi api;
    ImageView imageProfile;

    public static CountryData countryData;
    Button chooseProfileImageBtn;
    MyGlobalFunctions myGlobalFunctions;
    User userMain;
    /**
     * Passed as both the required width and the required height when the sample size for the
     * cached avatar is computed, so a large file is decoded at reduced resolution.
     */
    private int maxImageHeigh = 100;
    /**
     * An image listener to update imageview after downloading
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public ParentProfileSettingsFragment1() {
    }

    /**
     * @return A new instance of fragment ParentProfileSettingsFragment1.
     */
    public static ParentProfileSettingsFragment1 newInstance(int position) {
        // The new instance is stored in the static f before it is returned, so getInstance yields
        // it afterwards.
        f = new ParentProfileSettingsFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);
        return f;
    }

    public static ParentProfileSettingsFragment1 getInstance() {
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.parent_profile_settings, container, false);
        userMain = PreferencesManager.getInstance(getActivity()).getUser();

        KeyBoard.hide(getActivity());//hide keyboard when view changes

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
        userPassword.setText(PreferencesManager.getInstance(getActivity()).getUserPassword());
        userEMail = (EditText) rootView.findViewById(R.id.email_address);
        buttonSave = (Button) rootView.findViewById(R.id.buttonSave);
        // Save starts disabled because every field still holds its stored value.
        buttonSave.setEnabled(false);
        mainUser = PreferencesManager.getInstance(getActivity()).getUser();
        userFirstName.setText(mainUser.firstName);
        userLastName.setText(mainUser.lastName);
        userName.setText(mainUser.username);
        userEMail.setText(mainUser.emailAddress);
        // This screen has no country field, so the profile keeps the user's own country.
        countryData = mainUser.country;


        // The watchers are attached only after all fields hold the stored text, so the initial
        // setText calls above never toggle Save.
        userFirstName.addTextChangedListener(new GenericTextWatcher(userFirstName));
        userLastName.addTextChangedListener(new GenericTextWatcher(userLastName));
        userName.addTextChangedListener(new GenericTextWatcher(userName));
        userPassword.addTextChangedListener(new GenericTextWatcher(userPassword));
        userEMail.addTextChangedListener(new GenericTextWatcher(userEMail));

        // pn defaults to a single space. If avatarURL is null the split throws and that default
        // names the cache file. Otherwise the last path segment is used; for example, a URL ending
        // in /avatars/42.jpg gives 42.jpg.
        String pn = " ";
        try {
            String[] newString = mainUser.avatarURL.split("/");
            pn = newString[newString.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }
        imageProfile.setImageBitmap(null);
        // The file starts in the app's external files directory and falls back to internal storage
        // when external storage isn't mounted or getExternalFilesDir returns null.
        File cacheFileProfileImage = new File(getActivity().getExternalFilesDir(null), pn);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (getActivity().getExternalFilesDir(null) == null) {
                cacheFileProfileImage = new File(getActivity().getFilesDir(), pn);
            }
        } else {
            cacheFileProfileImage = new File(getActivity().getFilesDir(), pn);
        }

        if (cacheFileProfileImage.exists()) {
            // First pass: with inJustDecodeBounds set, only the dimensions are read into
            // bmOptions. calculateInSampleSize uses them to pick inSampleSize for the second, real
            // decode.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Decode to only fit the smallest dimension
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
            // Now we are ready to load in the scaled image
            bmOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

            imageProfile.setImageBitmap(bitmap);
        } else {
            Log.e("Image   asd", pn + "//  ");

            // A final copy is needed because cacheFileProfileImage is reassigned above, and the
            // anonymous listener can only capture an effectively final variable.
            final File finalCacheFileProfileImage1 = cacheFileProfileImage;
            mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int viewPosit, boolean isItDownloaded, Bitmap image, String url) {
                    // The callback ignores its image and url arguments and re-reads the same cache
                    // file, so nothing is shown unless a file exists at this path by then.
                    if (finalCacheFileProfileImage1.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // Decode to only fit the smallest dimension
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalCacheFileProfileImage1.getAbsolutePath(), bmOptions);
                        bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                        // Now we are ready to load in the scaled image
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage1.getAbsolutePath(), bmOptions);

                        imageProfile.setImageBitmap(bitmap);
                    }
                }
            };
            imageProfile.setImageBitmap(null);
            // The task gets id 1, the listener and the same file name pn, and is executed with the
            // full avatar URL.
            GetXMLTask task = new GetXMLTask(1, getActivity(), mPrivateImageProfileListener, pn);
            // Clearing the field only drops the fragment's own reference; the listener object was
            // already passed to the task's constructor.
            mPrivateImageProfileListener = null;
            // If execute throws, the exception is ignored and the image stays cleared.
            try {
                task.execute(mainUser.avatarURL);
            } catch (Exception e) {

            }
        }
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the update from the current field text; MessageSubscriptions is always
                // sent as an empty list.
                PlayerUpdateModel model = new PlayerUpdateModel();
                model.userId = mainUser.getUserId();
                model.FirstName = userFirstName.getText().toString();
                // countryData is the user's country, set when the view is built. While it is
                // null, the dereference throws and an empty country code is sent.
                try {
                    model.CountryCode = countryData.code;
                } catch (Exception e) {
                    model.CountryCode = "";
                }
                model.EmailAddress = userEMail.getText().toString();
                model.LastName = userLastName.getText().toString();
                model.MessageSubscriptions = new ArrayList<>();
                // NewPassword is set only when the password field isn't empty; an empty field
                // leaves it unset.
                if (!userPassword.getText().toString().isEmpty()) {
                    model.NewPassword = userPassword.getText().toString();
                }
                model.Username = userName.getText().toString();

                // A new RestApi is created for each save and kept in the api field, which
                // getUserDetail later relies on.
                api = new RestApi(getActivity());
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(getActivity(), "Loading..", new BackgroundWorker.TaskHandler() {
                            @Override
                            public void onError(Exception e) {
                                // The toast is wrapped in a try, so a failure while showing it
                                // (for example with no attached activity) only prints the original
                                // exception.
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
                                try {
                                    Response res = (Response) result;
                                    // The user detail is refetched only after a successful
                                    // update. A 200 reply there stores the user and closes the
                                    // activity.
                                    if (res.isSuccess()) {
                                        ParentProfileSettingsFragment1.this.getUserDetail();
                                    } else {
                                        // After a failed update Save stays disabled, because only
                                        // the watchers re-enable it when a field changes again.
                                        Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // The Response from this execute() call is what onComplete casts
                                // back and inspects.
                                return api.getUpdateSponsorMethod(model).execute();
                            }
                        });
                    }
                });
                // Save is grayed and disabled as soon as the request is handed off, so a second
                // tap cannot resend it. Editing a field re-enables it through the watchers.
                buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                buttonSave.setEnabled(false);
            }
        });

        return rootView;
    }


    /**
     * Only chooseProfileImageBtn registers this fragment as its listener, so any click that
     * reaches here opens the photo source dialog.
     */
    @Override
    public void onClick(View v) {
        selectImage();
    }

    /**
     * Uses the api field without creating one, so it must follow a save or an uploadImage that set
     * it; both call it only after a successful response.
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
                            Response res = (Response) result;
                            // Only code 200 counts as success here: the returned User replaces the
                            // stored one and the hosting activity finishes, closing this screen.
                            // Any other code has its error body read as JSON.
                            if (res.code() == 200) {
                                User user = (User) res.body();
                                PreferencesManager.getInstance(
                                        ParentProfileSettingsFragment1.this.getActivity()).addUser(user);
                                ParentProfileSettingsFragment1.this.getActivity().finish();

                            } else {
                                // If the error body has a message field, its text is shown;
                                // otherwise the generic error appears. A body that isn't JSON
                                // throws and reaches the catch below, which also shows the generic
                                // error.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Exception ", e.toString());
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

    /**
     * Tracks one EditText and toggles the Save button by comparing all the fields with the
     * stored values.
     */
    private class GenericTextWatcher implements TextWatcher {
        /**
         * The EditText this watcher was created for; its id picks the case in afterTextChanged.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Only this callback acts; the other two are empty.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String text = ((EditText) view).getText().toString();
            // Each watcher compares all the fields with the stored user, so Save stays enabled
            // while any field differs.
            switch (view.getId()) {
                case R.id.txt_password:
                    // The password case is also enabled when the text differs from
                    // mainUser.password. hasChanges compares the password with the one held by
                    // PreferencesManager instead.
                    if (!text.equals(mainUser.password) || hasChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.user_name:
                    if (hasChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                // Example: changing first name from Ann to Anna enables Save; typing Ann again
                // disables it, unless another field still differs.
                case R.id.first_name:
                    if (hasChanges()) {

                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.last_name:
                    if (hasChanges()) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;

                case R.id.email_address:
                    if (hasChanges()) {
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
     * True when any field differs from the stored user under exact, case-sensitive String.equals,
     * so changing only the letter case of an email counts. If a stored value is null, equals
     * returns false, and that field always counts as changed.
     */
    private boolean hasChanges() {
        return !userFirstName.getText().toString().equals(mainUser.firstName)
                || !userLastName.getText().toString().equals(mainUser.lastName)
                || !userName.getText().toString().equals(mainUser.username)
                || !userEMail.getText().toString().equals(mainUser.emailAddress)
                || !userPassword.getText().toString().equals(
                        PreferencesManager.getInstance(getActivity()).getUserPassword());
    }

    private void refreshActivity() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored and the current
        // image stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // With no output URI on the capture intent, the camera returns only a small
                // thumbnail Bitmap in the data extra.
                Bitmap thumbnail = (Bitmap) intent.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                File cacheDir;

                // Same storage choice as for the cached avatar: the external files directory when
                // mounted and available, otherwise the internal files directory.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    cacheDir = getActivity().getExternalFilesDir(null);

                    if (cacheDir == null)
                        cacheDir = getActivity().getFilesDir();
                } else
                    cacheDir = getActivity().getFilesDir();


                // The thumbnail is written to a JPEG named by the current time because
                // rotateImageIfRequired takes a file path; the file is deleted once the rotated
                // bitmap exists. If the write fails, the stack trace is printed and rotation still
                // runs with that path.
                File destination = new File(cacheDir, System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fo = new FileOutputStream(destination)) {
                    fo.write(bytes.toByteArray());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                Bitmap bm = GetXMLTask.rotateImageIfRequired(thumbnail, destination.getAbsolutePath());
                imageProfile.setImageBitmap(bm);
                destination.delete();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The rotated bitmap is recompressed at quality 100 and sent as an image/jpeg
                // request body.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                uploadImage(fbody);
            } else if (requestCode == GALLERY_REQUEST) {
                Uri selectedImageUri = intent.getData();
                // The picked content URI is turned into a file path, which both decodes and the
                // rotation read.
                String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri, getActivity());

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                final int REQUIRED_SIZE = 200;
                int scale = 1;
                // Doubles the sample size while both dimensions, halved once more, still reach 200
                // px. For example, a 1600x1200 image goes 1, 2, 4 and stops at 4 because 1200/4/2
                // = 150 is below 200, so it decodes at about 400x300.
                while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                        && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                    scale *= 2;
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
                bm = GetXMLTask.rotateImageIfRequired(bm, selectedImagePath);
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
     * Creates its own RestApi, which getUserDetail later reuses; the body is sent under the stored
     * user's id.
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
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response res = (Response) result;
                            // As after a profile save, the user detail is refetched only when the
                            // upload succeeded.
                            if (res.isSuccess()) {
                                ParentProfileSettingsFragment1.this.getUserDetail();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.uploadFile(mainUser.getUserId(), file).execute();
                    }
                });
            }
        });
    }

    /**
     * Taps are dispatched by comparing the label text, so renaming an item here changes which
     * branch runs.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The result arrives in onActivityResult under CAMERA_REQUEST.
                    startActivityForResult(intent, CAMERA_REQUEST);
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The pick is wrapped in a chooser; its result comes back under
                    // GALLERY_REQUEST.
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
}

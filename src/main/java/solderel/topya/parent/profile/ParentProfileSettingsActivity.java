/*
 * Lets the user edit the stored user's first name, last name, username, password and email, and
 * change the profile picture. onCreate fills the fields from the user held by PreferencesManager
 * and shows the avatar from a local file, downloading it first when the file is absent. Text
 * watchers enable Save when an edited field differs from the stored value. Save and a picked photo
 * each send a request through RestApi inside BackgroundWorker, then getUserDetail fetches the user
 * again, stores it and closes the screen. The api field is shared, so the save handler or
 * uploadImage must assign it before getUserDetail runs.
 */
package solderel.topya.parent.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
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
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.KeyBoard;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Serves as its own click listener for the choose-image button; every other view gets an anonymous
 * listener.
 */
public class ParentProfileSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;

    /**
     * Created anew in the save handler and in uploadImage; getUserDetail reuses whichever instance
     * was assigned last.
     */
    private RestApi api;
    private TextView numberOfNotifications;


    /**
     * Stored user that fills the form and that the text watchers compare against; it is read once
     * in onCreate and not reloaded in onResume, unlike userMain.
     */
    public User mainUser;
    Button chooseProfileImageBtn;
    ImageView imageProfile;

    /**
     * Read by the save handler for the country code; when it is null the code is sent as an empty
     * string.
     */
    public static CountryData countryData;

    /**
     * Screen size in pixels, read from the default display's metrics in onCreate.
     */
    int heightPixels;
    int widthPixels;

    /**
     * Reloaded in onResume so the unread notification count can be refreshed.
     */
    User userMain;

    public Button buttonSave;

    /**
     * Target size in pixels, used for both width and height when choosing the sample size of the
     * cached avatar.
     */
    private int maxImageHeigh = 100;

    MyGlobalFunctions myGlobalFunctions;

    public EditText userFirstName;
    public EditText userLastName;
    public EditText userName;
    public EditText userPassword;
    public EditText userEMail;


    /// used for downloading the user's profile picture
    private ImageDoneDownloadingListener mPrivateImageProfileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_profile_settings);

        userMain = PreferencesManager.getInstance(this).getUser();
        KeyBoard.hide(this);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);

        // Any failure here, such as no stored user, falls back to the unknown label.
        try{
            mainTitle.setText(userMain.username);
        }catch (Exception e){
            mainTitle.setText(R.string.lbl_unknown);
        }

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // A missing user or missing unreadNotifications shows a count of 0 instead of failing.
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(),NotificationsActivity.class));
            }
        });


        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParentProfileSettingsActivity.this,NotificationsActivity.class));
            }
        });


        ImageView backButton = (ImageView)mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;

        imageProfile = (ImageView)findViewById(R.id.profile_image);
        chooseProfileImageBtn = (Button)findViewById(R.id.buttonChooseProfileImage);
        chooseProfileImageBtn.setOnClickListener(this);

        userFirstName = (EditText)findViewById(R.id.first_name);
        userLastName = (EditText)findViewById(R.id.last_name);
        userName = (EditText)findViewById(R.id.user_name);
        userPassword = (EditText)findViewById(R.id.txt_password);
        userPassword.setText(PreferencesManager.getInstance(this).getUserPassword());
        userEMail = (EditText)findViewById(R.id.email_address);

        buttonSave = (Button)findViewById(R.id.buttonSave);
        // Save starts disabled; only the text watchers enable it.
        buttonSave.setEnabled(false);

        mainUser = PreferencesManager.getInstance(this).getUser();

        userFirstName.setText(mainUser.firstName);
        userLastName.setText(mainUser.lastName);
        userName.setText(mainUser.username);
        userEMail.setText(mainUser.emailAddress);

        // Watchers are attached only after every field has been prefilled, so the initial setText
        // calls do not run afterTextChanged and Save stays disabled until the user edits
        // something.
        userFirstName.addTextChangedListener(new ParentProfileSettingsActivity.GenericTextWatcher(userFirstName));
        userLastName.addTextChangedListener(new ParentProfileSettingsActivity.GenericTextWatcher(userLastName));
        userName.addTextChangedListener(new ParentProfileSettingsActivity.GenericTextWatcher(userName));
        userPassword.addTextChangedListener(new ParentProfileSettingsActivity.GenericTextWatcher(userPassword));
        userEMail.addTextChangedListener(new ParentProfileSettingsActivity.GenericTextWatcher(userEMail));

        // The local cache name is the last path segment of avatarURL, so a/b/c.jpg gives c.jpg. If
        // avatarURL is null, the exception is logged and the name stays a single space.
        String profileName = " ";
        try {
            String[] imgNames = mainUser.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        }catch (Exception e){
            Log.e("Exception ", e.toString());
        }

        imageProfile.setImageBitmap(null);
        File cacheFileProfileImage = new File(getExternalFilesDir(null),profileName);

        // Prefers the app's external files directory and falls back to the internal files
        // directory when external storage is not mounted or getExternalFilesDir returns null.
        // onActivityResult makes the same choice for the camera image.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (getExternalFilesDir(null) == null) {
                cacheFileProfileImage = new File(getFilesDir(), profileName);
            }
        } else {
            cacheFileProfileImage = new File(getFilesDir(), profileName);
        }

        // Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and
        // outHeight, which calculateInSampleSize uses to pick a downsampling factor for a 100 by
        // 100 target. The second pass decodes the reduced bitmap.
        if(cacheFileProfileImage.exists()){
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

            // Determine how much to scale down the image
            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            Bitmap profileBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

            imageProfile.setImageBitmap(profileBitmap);
        }else {
            Log.e("Image   asd", profileName + "//  ");

            // not cached yet, so download the image and show it once it is stored

            final File finalCacheFileProfileImage = cacheFileProfileImage;

            // Runs when the download finishes. It ignores the bitmap argument and decodes from the
            // cache file instead, so nothing is shown if the file is not there at that point.
            mPrivateImageProfileListener = new ImageDoneDownloadingListener() {

                @Override
                public void onImageDownloaded(int userId, boolean isItDownloadedLocally, Bitmap decodedBitmap, String localFileName) {

                    if(finalCacheFileProfileImage.exists()){
                        // Get the dimensions of the bitmap
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                        // Determine how much to scale down the image
                        bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);

                        // Decode the image file into a Bitmap sized to fill the view
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap profileBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                        imageProfile.setImageBitmap(profileBitmap);
                    }
                }
            };
            imageProfile.setImageBitmap(null);

            GetXMLTask task = new GetXMLTask(1, this, mPrivateImageProfileListener, profileName);
            // The task keeps the reference it was given, so clearing the field does not cancel the
            // callback; it only drops the activity's own reference.
            mPrivateImageProfileListener = null;
            try {
                task.execute(mainUser.avatarURL);

            }catch (Exception e){
            }
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the update from the current text of every field, whether or not it was
                // edited.
                final PlayerUpdateModel model = new PlayerUpdateModel();
                model.userId = mainUser.getUserId();
                model.FirstName = userFirstName.getText().toString();
                try{
                    model.CountryCode = countryData.code;
                }catch (Exception e){
                    model.CountryCode = "";
                }
                model.EmailAddress = userEMail.getText().toString();
                model.LastName = userLastName.getText().toString();
                model.MessageSubscriptions = new ArrayList<>();
                // An empty password field leaves NewPassword unset, so a new password is only sent
                // when the field has text.
                if(!userPassword.getText().toString().isEmpty()){
                    model.NewPassword = userPassword.getText().toString();
                }
                model.Username = userName.getText().toString();

                api = new RestApi(ParentProfileSettingsActivity.this);
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        // backgroundTask executes the update call synchronously and returns its
                        // Response, which onComplete receives as result and casts back.
                        BackgroundWorker.run(ParentProfileSettingsActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
                            @Override
                            public void onError(Exception e) {
                                try {
                                    e.printStackTrace();

                                    // The empty-string prefix turns a null exception message into
                                    // the text null instead of throwing.
                                    Toast.makeText(ParentProfileSettingsActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception ex) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete(Object result) {
                                try {
                                    Response res = (Response) result;

                                    // On success the user is fetched again, so the stored copy
                                    // matches the server before the screen closes.
                                    if (res.isSuccess()) {
                                        getUserDetail();
                                    } else {
                                        Toast.makeText(ParentProfileSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                return api.getUpdateSponsorMethod(model).execute();
                            }
                        });

                    }
                });

                // Runs right after the request is handed to checkInternet, not when it finishes,
                // so Save is greyed out while the update is pending; editing a field can enable it
                // again.
                buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                buttonSave.setEnabled(false);
            }
        });
    }

    /**
     * Reloads the stored user each time the screen comes to the front, so the notification badge
     * reflects changes made elsewhere; a missing count shows 0.
     */
    public void onResume(){
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }


    /**
     * Only chooseProfileImageBtn is registered with this listener, so any click here opens the
     * photo source dialog.
     */
    @Override
    public void onClick(View v) {
        selectImage();
    }

    /**
     * Requires api to have been assigned by the save handler or uploadImage. On HTTP 200 the
     * returned user replaces the stored one and the activity finishes. Otherwise the error body is
     * parsed as JSON, and its message field is shown when present, else the generic error text.
     * Any exception while handling the response, including an error body that is not JSON, also
     * shows the generic error.
     */
    public void getUserDetail() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ParentProfileSettingsActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ParentProfileSettingsActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<User> res = (Response) result;

                            if (res.code() == 200) {
                                PreferencesManager.getInstance(ParentProfileSettingsActivity.this).addUser(res.body());
                                finish();
                            } else {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message"))
                                    Toast.makeText(ParentProfileSettingsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(ParentProfileSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ParentProfileSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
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
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return a result code other than RESULT_OK and are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // Without EXTRA_OUTPUT on the capture intent, the camera app returns only a small
                // preview bitmap in the data extra, so the uploaded photo is at that size.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);


                String state = Environment.getExternalStorageState();
                File cacheDir = null;
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    cacheDir = this.getExternalFilesDir(null);
                    if (cacheDir == null)
                        cacheDir = this.getFilesDir();
                } else {
                    cacheDir = this.getFilesDir();
                }

                // The thumbnail is written to a temporary file named by the current time in
                // milliseconds so that rotateImageIfRequired can be given a file path. The file is
                // deleted right after that call.
                File destination = new File(cacheDir, System.currentTimeMillis() + ".jpg");

                try (FileOutputStream outputStream = new FileOutputStream(destination)) {
                    outputStream.write(bytes.toByteArray());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bm = GetXMLTask.rotateImageIfRequired(thumbnail, destination.getAbsolutePath());
                imageProfile.setImageBitmap(bm);
                destination.delete();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encoded at quality 100 for the upload, separately from the quality-90
                // temporary file.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);


                uploadImage(fbody);
            } else if (requestCode == GALLERY_REQUEST) {
                Uri selectedImageUri = data.getData();
                // Resolves the content URI to a file path so BitmapFactory can decode the file
                // directly.
                String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri, this);

                /*** DECODE IMAGE ***/
                //create a new option for our image.
                BitmapFactory.Options options = new BitmapFactory.Options();

                // down sizing image as it throws OutOfMemory Exception
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                int scale = 1;
                // Doubles the sample size while one more halving would keep both sides at 200
                // pixels or more. For a 1600 by 1200 image, scale 1 tests 800 and 600, scale 2
                // tests 400 and 300, and scale 4 tests 200 and 150, which fails. The scale is
                // therefore 4 and the bitmap decodes at 400 by 300.
                while (options.outWidth / scale / 2 >= 200 && options.outHeight / scale / 2 >= 200) {
                    scale *= 2;
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
                // Applied after downsampling, so any rotation works on the smaller bitmap.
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
     * Sends the JPEG bytes for the stored user's id through a fresh RestApi. onComplete calls
     * getUserDetail whatever the response status, so after any response the user is fetched again
     * and, on a 200, the screen closes. Exceptions from the call show a toast instead.
     */
    public void uploadImage(final RequestBody file) {
        api = new RestApi(ParentProfileSettingsActivity.this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ParentProfileSettingsActivity.this, "Uploading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();

                            Toast.makeText(ParentProfileSettingsActivity.this, "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response res = (Response) result;

                            getUserDetail();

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
     * The chosen row is identified by comparing its label with the strings in items, so the labels
     * in the array and in the comparisons must stay identical.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // The chooser wraps the pick intent; the result still arrives under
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

    /**
     * Compares the edited field's text with the matching field of mainUser and enables Save with
     * the blue style when they differ, or disables it with the grey style when they match. Each
     * call decides from the one field that changed. For example, editing the email and then typing
     * the first name back to its stored value leaves Save disabled, although the email still
     * differs.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            String text = ((EditText) view).getText().toString();

            // Dispatches on the id of the view given to the constructor; an id not listed leaves
            // the button as it is.
            switch (view.getId()) {

                case R.id.txt_password:
                    // Compared with the password held on mainUser, not with the PreferencesManager
                    // value the field was prefilled from.
                    if (!text.equals(mainUser.password)
                            ) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.user_name:
                    if (!text.equals(mainUser.username)
                            ) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.first_name:
                    if (!text.equals(mainUser.firstName)
                            ) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.last_name:
                    if (!text.equals(mainUser.lastName)
                            ) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                // As the last case, it needs no break.
                case R.id.email_address:
                    if (!text.equals(mainUser.emailAddress)
                            ) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
            }
        }
    }
}

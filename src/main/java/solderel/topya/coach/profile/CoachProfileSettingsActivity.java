/*
 * Lets a coach edit name, username, email and password and replace the profile photo. onCreate
 * fills the fields from the User stored by PreferencesManager and only then attaches text watchers
 * that turn the Save button on or off. Save builds a PlayerUpdateModel and sends it through
 * RestApi inside BackgroundWorker; on success, getUserDetail refetches the user, stores it and
 * rewrites the fields via refreshActivity. A photo comes from selectImage, then onActivityResult,
 * where it is decoded, rotated, shown and JPEG-encoded for uploadImage, which also ends in
 * getUserDetail. The api and mainUser fields are shared across these steps: getUserDetail relies
 * on api having been assigned by the save handler or by uploadImage before it runs.
 */
package solderel.topya.coach.profile;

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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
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
import solderel.topya.utils.MyGlobalFunctions;

/**
 * The activity also serves as the click listener for the choose-image button, so its onClick
 * handles only that button.
 */
public class CoachProfileSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick; both
     * values must stay distinct.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;
    Button chooseProfileImageBtn;
    ImageView imageProfile;
    int heightPixels;
    int widthPixels;

    private TextView numberOfNotifications;

    private ImageDoneDownloadingListener mPrivateImageProfileListener;

    public EditText userFirstName, userLastName, userEMail, userName, userPassword;
    /**
     * Static, so it is shared by every instance of this activity; the save handler reads it, and
     * when it is null the catch there leaves CountryCode as an empty string.
     */
    public static CountryData countryData;
    public Button buttonSave;

    /**
     * Assigned in the save handler and in uploadImage, and reused by getUserDetail, which never
     * creates its own instance.
     */
    private RestApi api;
    /**
     * Cached copy of the stored user, reloaded in onResume and refreshActivity; the text watchers
     * compare field contents against it.
     */
    public User mainUser;

    MyGlobalFunctions myGlobalFunctions;
    private int maxImageHeigh = 100;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parent_profile_settings);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        heightPixels = metrics.heightPixels;
        widthPixels = metrics.widthPixels;

        imageProfile = (ImageView) findViewById(R.id.profile_image);
        chooseProfileImageBtn = (Button) findViewById(R.id.buttonChooseProfileImage);

        chooseProfileImageBtn.setOnClickListener(this);

        userFirstName = (EditText) findViewById(R.id.first_name);
        userLastName = (EditText) findViewById(R.id.last_name);
        userName = (EditText) findViewById(R.id.user_name);
        userPassword = (EditText) findViewById(R.id.txt_password);
        // The password field is prefilled from preferences, so it starts non-empty and is sent as
        // NewPassword on Save unless the user clears it.
        userPassword.setText(PreferencesManager.getInstance(this).getUserPassword());
        userEMail = (EditText) findViewById(R.id.email_address);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        // Save stays disabled until a watcher sees a field that differs from mainUser.
        buttonSave.setEnabled(false);

        mainUser = PreferencesManager.getInstance(CoachProfileSettingsActivity.this).getUser();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        // If mainUser is null, the dereference throws and the title falls back to the unknown
        // label.
        try {
            mainTitle.setText(mainUser.username);
        } catch (Exception E) {
            mainTitle.setText(R.string.lbl_unknown);
        }
        mainTitle.setAllCaps(true);

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        // A null mainUser or a null unreadNotifications raises the NullPointerException, which
        // shows a badge of 0.
        try {
            numberOfNotifications.setText("" + mainUser.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CoachProfileSettingsActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fields are filled before the watchers are attached, so this initial setText does not
        // enable Save.
        if (mainUser != null) {
            userFirstName.setText(mainUser.firstName);
            userLastName.setText(mainUser.lastName);
            userName.setText(mainUser.username);
            userEMail.setText(mainUser.emailAddress);
        }

        userFirstName.addTextChangedListener(new GenericTextWatcher(userFirstName));
        userLastName.addTextChangedListener(new GenericTextWatcher(userLastName));
        userName.addTextChangedListener(new GenericTextWatcher(userName));
        userPassword.addTextChangedListener(new GenericTextWatcher(userPassword));
        userEMail.addTextChangedListener(new GenericTextWatcher(userEMail));


        // Image name is the last path segment of avatarURL, e.g. ".../avatars/abc.jpg" gives
        // "abc.jpg"; a null URL throws, is logged, and leaves the single-space default.
        String profileName = " ";
        try {
            String[] imgNames = mainUser.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];

        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // The download callback only puts the bitmap into the profile ImageView; position, flag
        // and name are ignored.
        GetXMLTask task = new GetXMLTask(CoachProfileSettingsActivity.this, new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap imageBitmap, String imgName) {
                imageProfile.setImageBitmap(imageBitmap);
            }
        }, profileName, 100, true);

        // A null mainUser makes this throw; the exception is dropped and the layout's default
        // image stays.
        try {
            task.execute(mainUser.avatarURL);
        } catch (Exception E) {

        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is built from the current text of the fields at click time, not from
                // mainUser.
                final PlayerUpdateModel model = new PlayerUpdateModel();

                model.userId = mainUser.getUserId();
                model.FirstName = userFirstName.getText().toString();

                try {
                    model.CountryCode = countryData.code;
                } catch (Exception E) {
                    model.CountryCode = "";
                }

                model.country = countryData;

                model.EmailAddress = userEMail.getText().toString();
                model.LastName = userLastName.getText().toString();

                model.MessageSubscriptions = new ArrayList<>();

                // An empty password field leaves NewPassword unset, so the request carries no
                // password change.
                if (!userPassword.getText().toString().isEmpty()) {
                    model.NewPassword = userPassword.getText().toString();
                }

                model.Username = userName.getText().toString();

                // A fresh RestApi is stored in the field so that getUserDetail, called from
                // onComplete, can reuse it.
                api = new RestApi(CoachProfileSettingsActivity.this);
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(CoachProfileSettingsActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                            @Override
                            public void onError(Exception exception) {
                                try {
                                    exception.printStackTrace();
                                    Toast.makeText(CoachProfileSettingsActivity.this, "" + exception.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception e) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete(Object result) {
                                try {
                                    // The unchecked cast matches the Response returned by
                                    // backgroundTask's execute() call.
                                    Response<User> res = (Response<User>) result;
                                    // Retrofit's execute() returns a Response for non-2xx codes
                                    // too, so the refetch runs only when the server accepts the
                                    // update. A rejection keeps the edits and shows an error.
                                    if (res.isSuccess()) {
                                        getUserDetail();
                                    } else {
                                        Toast.makeText(CoachProfileSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                return api.getUpdateCoachMethod(model).execute();
                            }
                        });
                    }
                });
                // Runs right after the request is handed to checkInternet, not when it finishes,
                // so Save greys out whether or not the update later succeeds; a further edit
                // re-enables it through the watchers.
                buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                buttonSave.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Any click reaching this listener opens the photo source dialog.
        selectImage();
    }

    /**
     * Refetches the current user and, on HTTP 200 exactly, stores it and rewrites the fields; any
     * other code shows the server's "message" or a generic error.
     */
    public void getUserDetail() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachProfileSettingsActivity.this, "Loading...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();

                        Toast.makeText(CoachProfileSettingsActivity.this, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<User> res = (Response) result;

                            // Only 200 counts as success here; a 201 or 204 falls into the error
                            // branch.
                            if (res.code() == 200) {
                                PreferencesManager.getInstance(CoachProfileSettingsActivity.this).addUser(res.body());
                                refreshActivity();
                            } else {
                                // The error body is parsed as JSON, e.g. {"message":"..."} shows
                                // that text; unparsable or missing bodies throw into the empty
                                // catch and show nothing.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(CoachProfileSettingsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CoachProfileSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {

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
     * Each setText fires a watcher, but mainUser is reloaded first, so every field matches and
     * Save ends disabled; the password field is not rewritten.
     */
    private void refreshActivity() {
        mainUser = PreferencesManager.getInstance(CoachProfileSettingsActivity.this).getUser();

        userFirstName.setText(mainUser.firstName);
        userLastName.setText(mainUser.lastName);
        userName.setText(mainUser.username);
        userEMail.setText(mainUser.emailAddress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks return another result code and are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {            // KUCAJ SE DUGME U DIALOGU SA FOTO APARATOM

                // With no EXTRA_OUTPUT on the capture intent, the camera returns only a small
                // thumbnail bitmap in the "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The thumbnail is written to a temporary JPEG because rotateImageIfRequired takes
                // a file path alongside the bitmap.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                // App-specific external storage is used when mounted and available; otherwise the
                // internal files directory is the fallback.
                String state = Environment.getExternalStorageState();
                File folder = null;
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    folder = getExternalFilesDir(null);
                    if (folder == null)
                        folder = getFilesDir();
                } else {
                    folder = getFilesDir();
                }

                // Named by current epoch milliseconds, so successive captures do not collide.
                File destination = new File(folder, System.currentTimeMillis() + ".jpg");
                // Write failures are only printed; execution continues with the path, whatever its
                // contents.
                try {
                    destination.createNewFile();
                    FileOutputStream fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String filePath = destination.getAbsolutePath();
                Bitmap bm = GetXMLTask.rotateImageIfRequired(photo, filePath);

                imageProfile.setImageBitmap(bm);
                // The temporary file exists only for the rotation step and is removed afterwards.
                destination.delete();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The rotated bitmap is re-encoded at quality 100 for upload, separately from the
                // quality-90 temporary copy.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);

                uploadImage(fbody);
            } else if (requestCode == GALLERY_REQUEST) {
                // The content URI is turned into a file path because BitmapFactory.decodeFile and
                // rotateImageIfRequired both take paths.
                Uri selectedImageUri = data.getData();
                String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri, CoachProfileSettingsActivity.this);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                // Doubles the sample size while halving again keeps both sides at least 200 px.
                // For 3000x2000: 1500x1000 gives 2, 750x500 gives 4, 375x250 gives 8, then 187 <
                // 200 stops, so it decodes at about 375x250. Images under 400 px on either side
                // keep scale 1.
                int scale = 1;
                while (true) {
                    if (options.outWidth / scale / 2 >= 200 && options.outHeight / scale / 2 >= 200) {
                        scale *= 2;
                    } else {
                        break;
                    }
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;

                // Second decode uses the computed inSampleSize to load the reduced bitmap.
                Bitmap origBitmap = BitmapFactory.decodeFile(selectedImagePath, options);
                Bitmap bm = GetXMLTask.rotateImageIfRequired(origBitmap, selectedImagePath);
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
     * Uploads the JPEG body for mainUser's id; onComplete does not inspect the response and always
     * calls getUserDetail, which reloads the stored user and fields.
     */
    public void uploadImage(final RequestBody file) {
        // Assigns the shared api field that getUserDetail reuses after the upload completes.
        api = new RestApi(CoachProfileSettingsActivity.this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachProfileSettingsActivity.this, "Uploading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception exception) {
                        try {
                            exception.printStackTrace();
                            Toast.makeText(CoachProfileSettingsActivity.this, "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response res = (Response) result;
                            getUserDetail();
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
     * Shows a three-item dialog; the choice is matched by label text against the same array, so
     * changing a label in items also requires changing the matching equals check.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera result returns through onActivityResult with CAMERA_REQUEST.
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else if (items[item].equals("Choose from Library")) {
                    // Picks from external media images; the chooser result returns with
                    // GALLERY_REQUEST.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_REQUEST);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the stored user on every resume, so the badge and the watchers' comparisons
        // reflect changes made elsewhere, such as after returning from NotificationsActivity.
        mainUser = PreferencesManager.getInstance(CoachProfileSettingsActivity.this).getUser();

        try {
            numberOfNotifications.setText("" + mainUser.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    /**
     * One watcher per field; it keeps the field view so afterTextChanged can switch on its id.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable inputText) {

            // Text is read from the watched view rather than from inputText; both hold the field's
            // current content.
            String text = ((EditText) view).getText().toString();

            // enable saving only when the edited field differs from the stored user
            switch (view.getId()) {
                // Compared against mainUser.password while the field was filled from
                // getUserPassword; equal values keep Save disabled. Each branch looks only at its
                // own field, so the button reflects the most recent edit alone.
                case R.id.txt_password:
                    if (!text.equals(mainUser.password)) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                // Username, first name, last name and email follow the same rule: differ from
                // mainUser to enable and show the blue background, match to disable and grey out.
                case R.id.user_name:
                    if (!text.equals(mainUser.username)) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.first_name:
                    if (!text.equals(mainUser.firstName)) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.last_name:
                    if (!text.equals(mainUser.lastName)) {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                        buttonSave.setEnabled(true);
                    } else {
                        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                        buttonSave.setEnabled(false);
                    }
                    break;
                case R.id.email_address:
                    if (!text.equals(mainUser.emailAddress)) {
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
}

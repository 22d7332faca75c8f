/*
 * Shows a parent one child's account, received as a serialized PlayerDetailsClass under the intent
 * extra "EXTRA_KID". The parent can unlock the form and edit the child's details, toggle the
 * account's active status, or ask for a password reset. Each network action follows one pattern: a
 * new RestApi is stored in the api field, checkInternet runs a Runnable, and BackgroundWorker.run
 * performs the Retrofit call in backgroundTask, with onComplete handling the returned Response and
 * onError handling exceptions. The form starts read-only, the profile image arrives later through
 * onImageDownloaded, and the toolbar badge shows the unread count of the user cached in
 * PreferencesManager.
 */
package solderel.topya.parent.my_kids;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.PlayerUpdateModel;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.Gender;
import solderel.topya.utils.GetXMLTask;

/**
 * Passed to GetXMLTask as context and listener, so the downloaded avatar comes back here through
 * onImageDownloaded.
 */
public class ParentMyKidsSettingsActivity extends FragmentActivity implements ImageDoneDownloadingListener {

    /**
     * Found in onCreate and cleared there; it receives a bitmap only once the download finishes.
     */
    public ImageView profileImage;

    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    /**
     * Kept in a field so the OnDateSetListener created in the same click can hide it; each tap on
     * the birthday replaces it with a new dialog.
     */
    private DatePickerDialog dialog = null;
    /**
     * Same pattern as formatDate, so the birthday text it shows can be parsed back, e.g. "May 1,
     * 2001" becomes 1 May 2001 at local midnight. It uses the default locale.
     */
    SimpleDateFormat dateformat3 = new SimpleDateFormat("MMM d, yyyy");
    /**
     * Replaced by every network action, and the backgroundTask bodies read this field rather than
     * a local, so they use the RestApi created most recently.
     */
    private RestApi api;
    /**
     * The child being edited. The status toggle changes its userStatus in place, so the next press
     * requests the opposite state.
     */
    private PlayerDetailsClass currentKid;
    private AlertDialog alertDialog;
    /**
     * Loaded from preferences in onCreate and again in onResume; its user id is the first argument
     * of the update call.
     */
    private User userMain = null;
    private TextView numberOfNotifications;

    /**
     * Reloads the cached user each time the screen returns to the foreground, for example after
     * NotificationsActivity, so the badge shows the current count.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            // A null user or null unreadNotifications throws NullPointerException, which is caught
            // and shown as "0". The concatenation turns the int count into text.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parent_my_kids_setings_layout);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);

        Intent i = getIntent();
        // Null when the extra is missing. The try/catch blocks around the text fields below fall
        // back to empty or default text in that case.
        currentKid = (PlayerDetailsClass) i.getSerializableExtra("EXTRA_KID");
        try {
            mainTitle.setText(currentKid.username);
        } catch (Exception e) {
            // Reached when currentKid is null, so the title shows the generic settings label
            // instead of a username.
            mainTitle.setText(R.string.lbl_settings);
        }

        userMain = PreferencesManager.getInstance(this).getUser();

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        try {
            // Same lookup as onResume, with the same "0" fallback when the user or its
            // notification data is null.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParentMyKidsSettingsActivity.this, NotificationsActivity.class));
            }
        });

        ImageView back_button = (ImageView) mToolbar.findViewById(R.id.backArrow);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        profileImage = (ImageView) findViewById(R.id.profile_picture);
        // Cleared so no stale bitmap is shown while the avatar downloads.
        profileImage.setImageBitmap(null);

        // Starts the asynchronous avatar download. A failure to start is only logged, and the
        // image stays empty.
        GetXMLTask task = new GetXMLTask(this, this, "KidProfileImage");
        try {
            //set the url to be downloaded in the MyAsyncTask
            task.execute(currentKid.avatarURL);
        } catch (Exception e) {
            //something is wrong with the URL maybe it cant be resolved?
            e.printStackTrace();
        }


        Switch switchAddFriends = (Switch) findViewById(R.id.switchAddFriends);
        // Switches start from the child's current permissions and stay disabled until edit mode.
        switchAddFriends.setChecked(currentKid.canAddFans);

        Switch switchPostVideos = (Switch) findViewById(R.id.switchPostVideos);
        switchPostVideos.setChecked(currentKid.canPostVideos);

        Switch switchPurchSkills = (Switch) findViewById(R.id.switchPurchSkills);
        switchPurchSkills.setChecked(currentKid.canPurchaseSkills);


        final TextView kidFullname = (TextView) findViewById(R.id.fullname);
        try {
            // The catch fires when currentKid is null, which leaves the header name blank.
            kidFullname.setText(currentKid.firstName + " " + currentKid.lastName);
        } catch (Exception e) {
            kidFullname.setText("");
        }

        final TextView kidUsername = (TextView) findViewById(R.id.username);
        // The username appears twice: as the header label kidUsername and as the editable field
        // kidUserName. Only the EditText is read on save.
        final EditText kidUserName = (EditText) findViewById(R.id.kid_username);
        try {
            kidUsername.setText(currentKid.username);
            kidUserName.setText(currentKid.username);
        } catch (Exception e) {
            kidUsername.setText("");
            kidUserName.setText("");
        }

        final EditText kidFirstName = (EditText) findViewById(R.id.kid_firstname);
        try {
            kidFirstName.setText(currentKid.firstName);
        } catch (Exception e) {
            kidFirstName.setText("");
        }

        final EditText kidLastName = (EditText) findViewById(R.id.kid_lastname);
        try {
            kidLastName.setText(currentKid.lastName);
        } catch (Exception e) {
            kidLastName.setText("");
        }

        final EditText kidEmail = (EditText) findViewById(R.id.kid_email);
        try {
            // The empty catch leaves the email field blank when the child data is missing.
            kidEmail.setText(currentKid.emailAddress);
        } catch (Exception e) {
        }

        final EditText kidPassword = (EditText) findViewById(R.id.kid_password);
        // The password is never prefilled. Leaving it empty means save puts no password on the
        // model.
        kidPassword.setText("");

        // 2001-05-01T00:00:00
        SimpleDateFormat dateformat4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final TextView kidBirthday = (TextView) findViewById(R.id.kid_birthday);
        try {
            // The server value goes through dateformat4 and then formatDate, so
            // "2001-05-01T00:00:00" is shown as "May 1, 2001". A null value or another format
            // throws, and the field is left blank.
            kidBirthday.setText(formatDate(dateformat4.parse(currentKid.dateOfBirth).getTime()));
        } catch (Exception e) {
            kidBirthday.setText("");
        }
        kidBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calendar holds today and gives the dialog its first date, which init below then
                // overrides. calendarContact receives the picked date; it keeps the current time
                // of day, but formatDate drops the time.
                final Calendar calendar = Calendar.getInstance();
                final Calendar calendarContact = Calendar.getInstance();

                calendar.setTimeInMillis(System.currentTimeMillis());

                dialog = new DatePickerDialog(
                        v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear, int dayOfMonth) {

                        view.updateDate(year, monthOfYear, dayOfMonth);
                        // Months are zero-based, so picking 1 May 2001 arrives as (2001, 4, 1) and
                        // is shown as "May 1, 2001".
                        calendarContact.set(year, monthOfYear, dayOfMonth);
                        Date dateOfBirthDate = calendarContact.getTime();
                        kidBirthday.setText(formatDate(dateOfBirthDate.getTime()));

                        dialog.hide();
                    }
                }, // end listener
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));


                // The upper limit is now, so a birthday in the future cannot be picked.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                // try to use old dated to set
                try {
                    Calendar calendarPom = Calendar.getInstance();
                    // Reparses the displayed text to open the picker on the current birthday.
                    // Blank text throws ParseException, and the picker falls back to (1999, 0, 1),
                    // which is 1 January 1999.
                    calendarPom.setTime(dateformat3.parse(kidBirthday.getText().toString()));
                    dialog.getDatePicker().init(calendarPom.get(Calendar.YEAR), calendarPom.get(Calendar.MONTH), calendarPom.get(Calendar.DAY_OF_MONTH), null);

                } catch (Exception e) {
                    dialog.getDatePicker().init(1999, 0, 1, null);
                }

                dialog.show();

            }
        });

        final AutoCompleteTextView kidGender = (AutoCompleteTextView) findViewById(R.id.kid_gender);
        Gender[] gender = {Gender.Boy, Gender.Girl};
        String[] genders = new String[3];
        genders[0] = "Male";
        genders[1] = "Female";
        genders[2] = "CoEd";
        // The dropdown lists all three labels, including CoEd, and save maps them back to Gender
        // values by text.
        ArrayAdapter<String> adapterG = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, genders);
        // Shown with the dropdown's own labels (Boy shows Male, Girl shows Female), which save
        // reads back.
        kidGender.setText(genders[currentKid.gender.ordinal() - 1]);
        kidGender.setAdapter(adapterG);

        // A disabled view gets no clicks, so this dropdown opens only after the edit press enables
        // the field.
        kidGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kidGender.showDropDown();
            }
        });

        // The form starts read-only: text fields cannot take focus, and the birthday, gender and
        // switches are disabled. Birthday and gender are also made unfocusable, so in edit mode a
        // tap reaches their click listeners instead of placing a text cursor.
        kidUserName.setFocusableInTouchMode(false);
        kidFirstName.setFocusableInTouchMode(false);
        kidLastName.setFocusableInTouchMode(false);
        kidEmail.setFocusableInTouchMode(false);
        kidPassword.setFocusableInTouchMode(false);
        kidBirthday.setFocusableInTouchMode(false);
        kidBirthday.setFocusable(false);
        kidGender.setFocusableInTouchMode(false);
        kidGender.setFocusable(false);
        kidBirthday.setEnabled(false);
        kidGender.setEnabled(false);
        switchAddFriends.setEnabled(false);
        switchPostVideos.setEnabled(false);
        switchPurchSkills.setEnabled(false);

        // One button serves two roles: its first press enables editing, and a later press submits.
        final Button editButton = (Button) findViewById(R.id.buttonEdit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save branch runs only when the button text equals the literal "Save
                // Account". Any other text takes the unlock branch below, which relabels the
                // button with R.string.lbl_save_account.
                if (editButton.getText().equals("Save Account")) {

                    final PlayerUpdateModel model = new PlayerUpdateModel();

                    // Values are sent exactly as typed, without trimming.
                    model.FirstName = kidFirstName.getText().toString();
                    model.LastName = kidLastName.getText().toString();
                    model.Username = kidUserName.getText().toString();

                    // Email goes on the model only when the field has text; otherwise model.Email
                    // is left unset.
                    if (!kidEmail.getText().toString().isEmpty() && kidEmail.getText().toString() != "")
                        model.Email = kidEmail.getText().toString();

                    final String newpassword = kidPassword.getText().toString();
                    // Same rule for the password: an empty field leaves model.Password unset.
                    if (!newpassword.isEmpty() && newpassword != "")
                        model.Password = kidPassword.getText().toString();

                    // A local formatter with the field's pattern. "May 1, 2001" parses to 1 May
                    // 2001 at local midnight, while a blank or unparseable field sends today's
                    // date instead.
                    SimpleDateFormat dateformat3 = new SimpleDateFormat("MMM d, yyyy");
                    try {
                        model.DateOfBirth = dateformat3.parse(kidBirthday.getText().toString());
                    } catch (ParseException pe) {
                        model.DateOfBirth = new Date();
                    }

                    try {
                        // Any text other than Female or CoEd is sent as Boy.
                        Gender g = Gender.Boy;
                        if (kidGender.getText().toString().equalsIgnoreCase("Female"))
                            g = Gender.Girl;
                        else if (kidGender.getText().toString().equalsIgnoreCase("CoEd"))
                            g = Gender.CoEd;

                        model.Gender = g;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The update always marks the account active, whatever userStatus currently
                    // holds.
                    model.Active = true;
                    model.CanAddFans = switchAddFriends.isChecked();
                    model.CanPostVideos = switchPostVideos.isChecked();
                    model.CanPurchaseSkills = switchPurchSkills.isChecked();

                    // The child's primary organization is copied into a one-item list. If
                    // primaryOrganization is null, the NullPointerException is swallowed and
                    // model.Organizations stays unset.
                    CountryModel team = new CountryModel();
                    CountryData data = new CountryData();
                    try {
                        data.name = currentKid.primaryOrganization.name;
                        data.href = currentKid.primaryOrganization.href;
                        data.type = currentKid.primaryOrganization.type;
                        team.items.add(data);
                        model.Organizations = team.items;
                    } catch (Exception e) {

                    }

                    // Stored in the field because backgroundTask reads api when it runs.
                    api = new RestApi(ParentMyKidsSettingsActivity.this);
                    api.checkInternet(new Runnable() {
                        @Override
                        public void run() {
                            BackgroundWorker.run(ParentMyKidsSettingsActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {

                                @Override
                                public void onError(Exception ex) {

                                    try {
                                        ex.printStackTrace();
                                        // The "" prefix lets a null exception message appear as
                                        // the text "null" instead of failing.
                                        Toast.makeText(ParentMyKidsSettingsActivity.this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                        Log.d("comp", "err");
                                    } catch (Exception em) {
                                        ex.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete(Object o) {
                                    try {
                                        // onComplete treats its argument as the Response returned
                                        // by backgroundTask.
                                        Response<ResponseBody> res = (Response<ResponseBody>) o;
                                        // A 400 shows the server's JSON "message" if there is one.
                                        // A 200 returns RESULT_OK to a caller that used
                                        // startActivityForResult and closes the screen. Any other
                                        // code, including other 2xx codes, shows the generic
                                        // error.
                                        if (res.code() == 400) {
                                            JSONObject obj = new JSONObject(res.errorBody().string());
                                            if (obj.has("message")) {
                                                Toast.makeText(ParentMyKidsSettingsActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(ParentMyKidsSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (res.code() == 200) {
                                            ParentMyKidsSettingsActivity.this.setResult(RESULT_OK);
                                            finish();

                                        } else {
                                            Toast.makeText(ParentMyKidsSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        // Also covers an error body that is not valid JSON, which
                                        // ends in the generic error toast.
                                        ex.printStackTrace();
                                        Toast.makeText(ParentMyKidsSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public Object backgroundTask() throws Exception {

                                    // Uses the parent's user id and the child's href id, and sends
                                    // the model built above.
                                    return api.getUpdateKidMethod(userMain.getUserId(), currentKid.getHrefId(), model).execute();
                                }
                            });
                        }
                    });


                } else {
                    // Unlock branch: fields become editable and the controls are enabled. Text
                    // turns black to show they can be edited; the gender field stays unfocusable,
                    // so its click listener still opens the dropdown.
                    editButton.setText(R.string.lbl_save_account);

                    kidUserName.setFocusableInTouchMode(true);
                    kidFirstName.setFocusableInTouchMode(true);
                    kidLastName.setFocusableInTouchMode(true);
                    kidEmail.setFocusableInTouchMode(true);
                    kidPassword.setFocusableInTouchMode(true);
                    kidBirthday.setFocusableInTouchMode(true);
                    kidBirthday.setEnabled(true);
                    kidGender.setEnabled(true);
                    switchAddFriends.setEnabled(true);
                    switchPostVideos.setEnabled(true);
                    switchPurchSkills.setEnabled(true);

                    kidUserName.setTextColor(getResources().getColor(R.color.black));
                    kidFirstName.setTextColor(getResources().getColor(R.color.black));
                    kidLastName.setTextColor(getResources().getColor(R.color.black));
                    kidEmail.setTextColor(getResources().getColor(R.color.black));
                    kidPassword.setTextColor(getResources().getColor(R.color.black));
                    kidBirthday.setTextColor(getResources().getColor(R.color.black));
                    kidGender.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        final Button forgotpassButton = (Button) findViewById(R.id.buttonForgotpass);
        forgotpassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the child's username as loaded, not whatever is typed in the username
                // field.
                forgotPassword(currentKid.username);
            }
        });

        final Button deactivateButton = (Button) findViewById(R.id.buttonDeactivate);

        // Any status other than exactly "Active" shows the activate label.
        if (currentKid.userStatus.equals("Active"))
            deactivateButton.setText(R.string.lbl_deactivate_acct);
        else
            deactivateButton.setText(R.string.lbl_activate_account);

        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same RestApi, checkInternet and BackgroundWorker sequence as save, here with the
                // "Sending.." label.
                api = new RestApi(ParentMyKidsSettingsActivity.this);
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(ParentMyKidsSettingsActivity.this, "Sending..", new BackgroundWorker.TaskHandler() {

                            @Override
                            public void onError(Exception ex) {

                                ex.printStackTrace();
                                Toast.makeText(ParentMyKidsSettingsActivity.this, "Cant get Access..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");

                            }

                            @Override
                            public void onComplete(Object o) {

                                Response<ResponseBody> res = (Response<ResponseBody>) o;
                                try {
                                    // isSuccess covers any 2xx code. On failure the label and
                                    // userStatus are left as they were, so the next press repeats
                                    // the same request.
                                    if (!res.isSuccess()) {
                                        Toast.makeText(ParentMyKidsSettingsActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The label is flipped by comparing its text with the literal
                                    // "Activate Account", while userStatus is flipped separately
                                    // below.
                                    if (deactivateButton.getText().toString().equals("Activate Account")) {
                                        deactivateButton.setText(R.string.lbl_deactivate_acct);
                                    } else {
                                        deactivateButton.setText(R.string.lbl_activate_account);
                                    }
                                    // The next press asks for the opposite of the status now set.
                                    currentKid.userStatus = currentKid.userStatus.equals("Active") ? "Inactive" : "Active";
                                    // Reading the body can throw. The empty catch drops that error
                                    // after the label and status have already been toggled.
                                    Log.d("de/activate response", res.body().string());

                                } catch (Exception e) {

                                }


                            }

                            @Override
                            public Object backgroundTask() throws Exception {

                                // The requested status is the opposite of the kid's current
                                // userStatus: Active sends "Inactive", anything else sends
                                // "Active".
                                return (currentKid.userStatus.equals("Active")) ? api.playerStatusChange(currentKid.getHrefId(), "Inactive").execute() : api.playerStatusChange(currentKid.getHrefId(), "Active").execute();
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Only the bitmap is used; position, wasAlreadyDownloaded and imgName are ignored. A null
     * bitmap leaves the view empty, and other exceptions are logged.
     */
    @Override
    public void onImageDownloaded(int position, boolean wasAlreadyDownloaded, Bitmap bitmap, String imgName) {

        try {
            profileImage.setImageBitmap(bitmap);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Formats epoch milliseconds as "MMM d, yyyy" in the default locale and time zone, so 1 May
     * 2001 at local midnight becomes "May 1, 2001". A new formatter is made on every call.
     */
    private String formatDate(long date) {
        DateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return formatter.format(calendar.getTime());
    }

    /**
     * Requests a reset for the given username through the same RestApi, checkInternet and
     * BackgroundWorker sequence, showing "Sending.." while it runs.
     */
    public void forgotPassword(final String username) {
        api = new RestApi(ParentMyKidsSettingsActivity.this);

        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(ParentMyKidsSettingsActivity.this, "Sending..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception ex) {

                        ex.printStackTrace();
                        Toast.makeText(ParentMyKidsSettingsActivity.this, "Cant get Access..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");

                    }

                    @Override
                    public void onComplete(Object o) {

                        Response<ResponseBody> res = (Response<ResponseBody>) o;
                        try {
                            Log.d("Code ", res.code() + " ");
                            // A 200 or 201 opens the confirmation dialog. A 400 shows the server's
                            // "message" in an AlertDialog, or a generic toast if there is none.
                            // Any other code shows nothing; it is only logged above.
                            if (res.code() == 200 || res.code() == 201) {
                                Log.d("reset Password response", res.body().string());
                                show_dialog_alert();

                            } else if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {

                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ParentMyKidsSettingsActivity.this);
                                    builder1.setMessage(obj.getString("message"));

                                    // With a null listener, the OK button just closes the dialog.
                                    builder1.setNeutralButton(
                                            "OK",
                                            null);

                                    builder1.show();

                                } else {
                                    // The toast uses the application context rather than the
                                    // activity.
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        // Runs the reset request synchronously through Retrofit's execute() and
                        // returns the Response to onComplete.
                        return api.forgotPassword(username).execute();
                    }
                });
            }
        });
    }

    /**
     * Reuses the forgot-password layout as a confirmation: it hides the input field and bottom
     * controls, shows an info line naming the child, and shows the OK button.
     */
    private void show_dialog_alert() {

        final Dialog dialogReset = new Dialog(this);

        dialogReset.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReset.setContentView(R.layout.forgot_password_dialog);

        android.widget.TextView textViewTitle1 = (android.widget.TextView) dialogReset.findViewById(R.id.dialog_title);
        textViewTitle1.setText(R.string.lbl_reset_pwd);

        EditText txtEmailOrUserName = (EditText) dialogReset.findViewById(R.id.txtEmailOrUserName);
        txtEmailOrUserName.setVisibility(View.GONE);

        TextView txtInfo = (TextView) dialogReset.findViewById(R.id.txt_info);
        txtInfo.setVisibility(View.VISIBLE);
        // The format string receives the child's first name and then the last name, in that order.
        txtInfo.setText(String.format(getString(R.string.lbl_reset_pwd_msg_with_name), currentKid.firstName, currentKid.lastName));

        LinearLayout linearBottom = (LinearLayout) dialogReset.findViewById(R.id.bottomView);
        linearBottom.setVisibility(View.GONE);

        // Copies the dialog window's current attributes and changes only the width to full screen.
        // The copy is applied to the window after show(), once the dialog is displayed.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogReset.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogReset.show();
        dialogReset.getWindow().setAttributes(lp);

        Button btnOk = (Button) dialogReset.findViewById(R.id.btnOk);
        btnOk.setVisibility(View.VISIBLE);
        // The OK button only dismisses the dialog, and the dismiss listener below only logs.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogReset.dismiss();
                Log.e("dialog", "ok");
            }
        });

        dialogReset.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                Log.e("dialog", "onDismiss");
            }
        });
    }
}

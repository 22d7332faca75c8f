/*
 * Shows one freestyle team, read from the launching intent's "EXTRA_TEAM" extra, with its name in
 * the toolbar and header, its size, its image and its members in a list backed by
 * FreeStyleMyTeamInfoAdapter. An edit menu lets the user rename the team, replace its logo from
 * the camera or gallery, or open the invite screen. A chosen image is decoded, rotated and
 * re-encoded as JPEG in onActivityResult, then passed to updateLogo. Both updateLogo and
 * updateTeamName wrap a blocking Retrofit execute() in BackgroundWorker's backgroundTask and
 * update the screen in onComplete. selectedTeam is shared state: the rename handler writes the new
 * name into it, and later dialogs and requests read its href id and counts from it.
 */
package solderel.topya.player.freestyle;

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
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;

public class FreeStyleMyTeamInfoActivity extends FragmentActivity {

    private final static String ARG_POSITION = "position";

    /**
     * Request codes matched in onActivityResult; GALLERY_REQUEST is also passed to GetXMLTask as
     * the id for the team image download, and 150 is used for the invite screen.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;
    TextView mainTitle;
    /**
     * Holds the JPEG bytes of the most recently chosen logo; each camera or gallery pick
     * overwrites it before the upload.
     */
    byte[] byteArray;
    private TextView numberOfNotifications;
    ImageView teamImg;
    private RecyclerView mRecyclerView;
    TextView teamName;
    private FreeStyleMyTeamInfoAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private FreeStyleMyTeamItems.MemberClass list;
    private ProgressBar mProgressBar;

    private FreeStyleMyTeamItems selectedTeam;
    /**
     * Replaced with a new RestApi on every update call; the background tasks read it through this
     * field.
     */
    private RestApi api;

    /**
     * The bottom bar of this instance.
     */
    private ProgressBar progressBar;
    private LinearLayout mHeader;
    private ImageDoneDownloadingListener mTeamImageListener;

    /**
     * Reloaded from PreferencesManager in both onCreate and onResume.
     */
    private User userMain;

    @Override
    protected void onResume() {
        super.onResume();

        //get user from shared preferences
        userMain = PreferencesManager.getInstance(this).getUser();
        //plus unread notifications and messages
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);

        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_recycler_view_whit_toolbar);
        selectedTeam = (FreeStyleMyTeamItems) getIntent().getSerializableExtra("EXTRA_TEAM");

        // toolbar -----
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        // Put Title in toolbar
        mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(selectedTeam.teamName);
        mainTitle.setAllCaps(true);

        // notifications ---
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);

        //get user from shared preferences
        userMain = PreferencesManager.getInstance(this).getUser();

        //plus unread notifications and messages
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);

        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }

        //add listener to number of notifications and messages
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FreeStyleMyTeamInfoActivity.this, NotificationsActivity.class));
            }
        });

        //listener for back
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        // Hands RESULT_OK with an empty intent to whichever activity started this one for a
        // result, the same outcome as onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back button
                // this code will send the result to the previous activity
                Intent resultData = new Intent();
                setResult(Activity.RESULT_OK, resultData);
                finish();

            }
        });


        // recyclerView -----
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Lets the RecyclerView skip re-measuring itself when adapter contents change, since its
        // size does not depend on them.
        mRecyclerView.setHasFixedSize(true);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar = (ProgressBar) findViewById(R.id.progressBarBottom);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // header ----
        mHeader = (LinearLayout) findViewById(R.id.header_layout);
        // The shared layout keeps the header hidden by default; this screen turns it on to show
        // team name, image, size and edit button.
        mHeader.setVisibility(View.VISIBLE);
        teamName = (TextView) findViewById(R.id.team_name);
        teamName.setText(selectedTeam.teamName);
        teamImg = (ImageView) findViewById(R.id.team_img);
        // team image is only downloaded when the user has a virtual coach
            if ( PreferencesManager.getInstance(this).getUser().playerDetail.virtualCoach !=null ) {

                // Clears any bitmap so the view stays empty until the download callback supplies
                // one.
                teamImg.setImageBitmap(null);
                // The listener ignores the id, success flag and string and sets whatever bitmap it
                // is given.
                mTeamImageListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int i, boolean success, Bitmap bitmap, String string) {
                        teamImg.setImageBitmap(bitmap);
                    }
                };

                GetXMLTask task = new GetXMLTask(FreeStyleMyTeamInfoActivity.this, mTeamImageListener, "FreestyleTeamImage", GALLERY_REQUEST, true);
                try {

                    // A failure to start the task is only logged, which leaves the team image
                    // blank.
                    task.execute(selectedTeam.teamImageUrl);

                } catch (Exception em) {
                    em.printStackTrace();
                }
            }else{
                // INVISIBLE rather than GONE keeps the image's space in the header, so the other
                // header views do not shift.
                teamImg.setVisibility(View.INVISIBLE);
            }

        TextView editBtn = (TextView) findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(selectedTeam.teamName);

            }
        });

        TextView playersCount = (TextView) findViewById(R.id.players_count);

        playersCount.setText(selectedTeam.teamSize + "");

        // Both visibility changes run back to back with no loading between them, because the
        // members already arrived inside the intent's team; the bar ends hidden.
        mProgressBar.setVisibility(View.VISIBLE);
        list = selectedTeam.members;
        mProgressBar.setVisibility(View.GONE);
        // The adapter receives the whole team object, not only the members list stored just above.
        mAdapter = new FreeStyleMyTeamInfoAdapter(this, selectedTeam);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        //back button
        // this code will send the result to the previous activity
        Intent resultData = new Intent();
        setResult(Activity.RESULT_OK, resultData);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // With no output file given to the camera intent, the camera returns only a small
                // thumbnail bitmap under the "data" extra.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The thumbnail is written out as a temporary JPEG because rotateImageIfRequired
                // takes a file path alongside the bitmap.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                //rotate photo if its selected
                String state = Environment.getExternalStorageState();
                File folder;
                // Uses the app's external files folder when storage is mounted and that folder
                // exists, otherwise falls back to internal app storage.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    folder = getExternalFilesDir(null);
                    if (folder == null) {
                        folder = getFilesDir();
                    }
                } else {
                    folder = getFilesDir();
                }
                // Timestamp naming gives a distinct file per millisecond, so a leftover temporary
                // file is not reused.
                File destination = new File(folder, System.currentTimeMillis() + ".jpg");
                // try-with-resources closes the stream; if writing fails the error is logged and
                // the flow continues with whatever file exists at that path.
                try (FileOutputStream fo = new FileOutputStream(destination)) {
                    fo.write(bytes.toByteArray());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bitmap bm = GetXMLTask.rotateImageIfRequired(thumbnail, destination.getAbsolutePath());

                teamImg.setImageBitmap(bm);
                // The temporary file was needed only for the rotation step and is removed right
                // after it.
                destination.delete();
                //end rotate photo if its selected
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes the rotated bitmap at quality 100 for upload, a second JPEG encoding
                // of the camera thumbnail.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                byteArray = stream.toByteArray();

                RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                // The preview is already updated above, so it shows the new image even if this
                // upload fails.
                updateLogo(selectedTeam.getHrefId(), file);
            } else if (requestCode == GALLERY_REQUEST) {
                Uri selectedImageUri = data.getData();
                // GetXMLTask resolves the content Uri to a file path, which both
                // BitmapFactory.decodeFile and the rotation step need.
                String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri, this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixel
                // memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);

                // Picks the largest power-of-two sample size that keeps both halved sides at least
                // 200. Example for 1000x800: at scale 1, 500 and 400 pass, giving 2; at scale 2,
                // 250 and 200 pass, giving 4; at scale 4, 125 fails, so the image decodes at about
                // 250x200. Any side under 400 keeps scale at 1.
                final int REQUIRED_SIZE = 200;
                int scale = 1;
                while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                    scale *= 2;
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                Bitmap decoded = BitmapFactory.decodeFile(selectedImagePath, options);
                // decodeFile returns null when the path is null or the file cannot be decoded; a
                // toast is shown and no upload is made.
                if (decoded == null) {
                    Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bm = GetXMLTask.rotateImageIfRequired(decoded, selectedImagePath);

                teamImg.setImageBitmap(bm);


                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                byteArray = stream.toByteArray();

                RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                updateLogo(selectedTeam.getHrefId(), file);
            } else if (requestCode == 150) {
                finish();
            }


        }

    }

    /**
     * Toggles the bottom progress bar; any exception from the view is logged and ignored.
     */
    public void showHideProgressBar(boolean isTrue) {
        try {

            if (isTrue) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the three-option edit menu. Choices are dispatched by comparing the chosen label text,
     * so each string added to arrayshare must match its equalsIgnoreCase check exactly or that
     * option does nothing.
     */
    public void showDialog(final String teamname) {

        final ArrayList<String> arrayshare = new ArrayList<>();
        arrayshare.add("Edit Team Name");
        arrayshare.add("Edit Team Logo");
        arrayshare.add("Invite Members");

        final CharSequence[] charSequenceArray = arrayshare.toArray(new CharSequence[arrayshare.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit Team");
        builder.setItems(charSequenceArray, new DialogInterface.OnClickListener() {
            // The 'which' argument contains the index position
            // of the selected item
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String shareName = arrayshare.get(which);
                if (shareName.equalsIgnoreCase("Edit Team Name")) {
                    // Reuses the forgot-password dialog layout: its email or username field serves
                    // as the team name input and its reset button becomes Save.
                    final Dialog dialogReset = new Dialog(FreeStyleMyTeamInfoActivity.this);
                    dialogReset.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogReset.setContentView(R.layout.forgot_password_dialog);

                    TextView dialogText = (TextView) dialogReset.findViewById(R.id.dialog_title);
                    dialogText.setText(R.string.lbl_edit_team);
                    //Edit text for team name
                    final EditText editTeamName = (EditText) dialogReset.findViewById(R.id.txtEmailOrUserName);
                    // Prefills the name captured when the menu was opened, which is the name at
                    // that moment, not any name saved later.
                    editTeamName.setText(teamname);
                    final Button btnReset = (Button) dialogReset.findViewById(R.id.btn_Reset);
                    btnReset.setText(R.string.lbl_save);
                    btnReset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String newTeamName = editTeamName.getText().toString();
                            // Only an empty string is refused; a name of spaces passes and is sent
                            // to the server.
                            if (newTeamName.isEmpty()) {
                                Toast.makeText(FreeStyleMyTeamInfoActivity.this, "You must enter team name", Toast.LENGTH_SHORT).show();

                            } else {
                                // The dialog closes before the request finishes, whatever its
                                // result. The titles change in onComplete only when the save
                                // succeeds, and onComplete dismisses the dialog again inside a try.
                                updateTeamName(newTeamName, dialogReset);
                                dialogReset.dismiss();
                                Log.e("dialog", "save");
                            }
                        }
                    });
                    Button btnCancel = (Button) dialogReset.findViewById(R.id.btnCancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogReset.dismiss();
                            Log.e("dialog", "cancel");
                        }
                    });
                    // Copies the dialog window's attributes, widens them to full width, and
                    // applies them after show() so the shown window takes that width.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogReset.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;

                    dialogReset.show();
                    dialogReset.getWindow().setAttributes(lp);
                    dialogReset.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.e("dialog", "onDismiss");

                        }
                    });
                } else if (shareName.equalsIgnoreCase("Edit Team Logo")) {
                    selectImage();
                } else if (shareName.equalsIgnoreCase("Invite Members")) {
                    Intent i = new Intent(FreeStyleMyTeamInfoActivity.this, FreeStyleInviteTeamMembersActivity.class);
                    // The invite screen receives the team's href id plus the number of open slots.
                    i.putExtra("teamId", selectedTeam.getHrefId());

                    int freeSpaceForInvite=0;
                    try {
                      // Open slots are team size minus pending invitations minus current members;
                      // e.g. size 10 with 3 invitations and 5 members gives 2. If invitations or
                      // members is null the exception is swallowed and 0 is sent.
                      freeSpaceForInvite = selectedTeam.teamSize - (selectedTeam.invitations.count + selectedTeam.members.count);

                    } catch (Exception ex) {

                    }

                    Log.e("dialog","on " +freeSpaceForInvite);
                    i.putExtra("freeSpaceForInvite", freeSpaceForInvite);
                    // Started for a result so a RESULT_OK from the invite screen reaches the
                    // request 150 branch in onActivityResult.
                    startActivityForResult(i, 150);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        // Any exception from creating or showing the menu is swallowed, so the edit button then
        // does nothing visible.
        try {
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Sends the rename through RestApi.checkInternet and BackgroundWorker. The name is written to
     * selectedTeam, the toolbar title and the header only when the response reports success; a
     * failed response shows the generic error toast, and an exception from the call reaches
     * onError.
     */
    private void updateTeamName(final String newTeamName, final Dialog dialogReset) {
        this.api = new RestApi(this);
        this.api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleMyTeamInfoActivity.this, "Sending..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FreeStyleMyTeamInfoActivity.this, "Cant get Access..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object datas) {
                        Response res = (Response) datas;
                        try {
                            // Inside a try because the Save handler has usually dismissed this
                            // dialog already.
                            dialogReset.dismiss();
                        } catch (Exception e) {
                        }
                        if (res.isSuccess()) {
                            selectedTeam.teamName = newTeamName;
                            mainTitle.setText(newTeamName);
                            teamName.setText(newTeamName);
                        } else {
                            Toast.makeText(FreeStyleMyTeamInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() is the blocking Retrofit call; its Response object becomes the
                        // argument of onComplete.
                        return api.updateTeamName(selectedTeam.getHrefId(), newTeamName).execute();
                    }
                });
            }
        });
    }

    /**
     * Uploads the JPEG body as the team logo. A 200 or 204 reply asks FreeStyleFragmentFour, if an
     * instance exists, to refresh its recycler view; other codes show the error body's "message"
     * when it is JSON that has one, else the generic error.
     */
    private void updateLogo(final String teamId, final RequestBody image) {
        this.api = new RestApi(this);
        this.api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleMyTeamInfoActivity.this, "Changing Image...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FreeStyleMyTeamInfoActivity.this, "Something went wrong...", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete(Object datas) {

                        try {
                            // Unchecked cast; this is the Response returned by backgroundTask
                            // below.
                            Response<ResponseBody> res = (Response<ResponseBody>) datas;
                            if (res.code() == 200 || res.code() == 204) {
                                if (FreeStyleFragmentFour.getInstance() != null)
                                FreeStyleFragmentFour.getInstance().refreshRecyclerView();
                            } else {
                                // A null error body or one that is not JSON throws here and falls
                                // through to the generic toast in the catch.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(FreeStyleMyTeamInfoActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(FreeStyleMyTeamInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(FreeStyleMyTeamInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.playerFreestyleCreateTeamLogo(teamId, image).execute();
                    }
                });
            }
        });
    }

    /**
     * Offers camera, gallery or cancel; like showDialog it matches the chosen label text, so the
     * strings in items and the checks must stay identical.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take picture",
                "Upload from gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(FreeStyleMyTeamInfoActivity.this);
        builder.setTitle("Choose");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals("Take picture")) {
                    {
                        // Starts the camera without an output file, which is why the camera branch
                        // of onActivityResult reads a thumbnail from the extras.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    }
                } else if (items[item].equals("Upload from gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                     // Wrapped in a chooser so the user can pick any app that handles the request;
                     // the result returns under GALLERY_REQUEST.
                     startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_REQUEST);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }
}

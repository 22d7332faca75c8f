/*
 * Lets a coach invite players to the team passed in the "EXTRA_INFO" extra by showing its
 * invitation code and a footer built from the team's name and age. "Use team code" opens a dialog
 * whose buttons copy the code to the clipboard or save a JPEG snapshot of the dialog and open it
 * in an image viewer. "Invite via email" starts GetContactsActivity with the team's href id and
 * closes this screen when that activity returns RESULT_OK. A "skip" extra adds a button that
 * closes the screen and moves the coach sign-up flow to its finish step. Without team info,
 * neither action button gets a listener.
 */
package solderel.topya.coach.my_teams.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.coach.signup.CoachSignUpFragmentTwo;
import solderel.topya.utils.BackgroundWorker;

public class CoachMyTeamsInfoInvitePlayerActivity extends FragmentActivity {

    /**
     * Holds the team's invitation code, which show_dialog later reads back from the displayed
     * text.
     */
    public TextView orange_label;
    public FreeStyleMyTeamItems freeStyleMyTeamItems;
    Button buttonSkip;
    private Button buttonUseTeamCode;
    Button buttoninviteViaEmail;
    ImageView profileImage;
    private Dialog dialogCreate;
    /**
     * Only the presence of the "skip" extra matters; its value is never read.
     */
    private boolean showSkip = false;
    LinearLayout layoutBellowImage;
    TextView textViewHeader;
    TextView textViewFooter;
    private User userMain;
    private ImageView iconGreenPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_add_new_player_main_screen);

        try {
            // A missing extra gives null and an object of the wrong type is caught, so either way
            // freeStyleMyTeamItems stays null and the setup block below is skipped.
            freeStyleMyTeamItems = (FreeStyleMyTeamItems) getIntent().getSerializableExtra("EXTRA_INFO");
        } catch (Exception ignored) {

        }

        ImageView backButton = (ImageView) findViewById(R.id.backArrow);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        showSkip = getIntent().hasExtra("skip");
        textViewHeader = (TextView) findViewById(R.id.textViewHeader);
        textViewFooter = (TextView) findViewById(R.id.textViewFooter);
        orange_label = (TextView) findViewById(R.id.orange_label);
        profileImage = (ImageView) findViewById(R.id.imageViewProfile);
        buttonSkip = (Button) findViewById(R.id.buttonSkip);
        // The button is only ever made visible here; otherwise its visibility comes from the
        // layout.
        if (showSkip) {
            buttonSkip.setVisibility(View.VISIBLE);
        }


        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // This relies on the static CoachSignUpFragmentTwo instance being available when
                // the screen is opened from the sign-up flow.
                CoachSignUpFragmentTwo.getInstance().showFinish();
            }
        });

        buttonUseTeamCode = (Button) findViewById(R.id.buttonUseTeamCode);
        buttoninviteViaEmail = (Button) findViewById(R.id.buttonMiddleInviteViaEmail);
        iconGreenPublish = (ImageView) findViewById(R.id.iconGreenPublish);
        layoutBellowImage = (LinearLayout) findViewById(R.id.linearUnderImage);

        if (freeStyleMyTeamItems != null) {
            try {
                orange_label.setText(freeStyleMyTeamItems.invitationCode);
            } catch (Exception ex) {
                orange_label.setText("");
            }

            try {
                // Any failure while formatting the team name and age leaves the footer empty
                // instead of stopping setup.
                textViewFooter.setText(String.format(getString(R.string.lbl_team_view_footer), freeStyleMyTeamItems.name, freeStyleMyTeamItems.age));
            } catch (Exception ex) {
                textViewFooter.setText("");
            }
            buttonUseTeamCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives the texts as displayed, so it shows empty strings
                    // wherever the fallbacks above were used.
                    show_dialog(textViewFooter.getText().toString(), orange_label.getText().toString());
                }
            });
            buttoninviteViaEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(CoachMyTeamsInfoInvitePlayerActivity.this, GetContactsActivity.class);
                    i.putExtra("EXTRA_TEAM_ID", freeStyleMyTeamItems.getHrefId());
                    Log.d("", "");
                    // Request code 150 must match the check in onActivityResult for a successful
                    // invite to close this screen.
                    startActivityForResult(i, 150);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the contacts screen closes this one; a cancel leaves the
        // coach here.
        if (resultCode == Activity.RESULT_OK && requestCode == 150) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds a new dialog on every call and stores it in dialogCreate, which the snapshot task
     * reads when it runs, so the task captures the most recently built dialog.
     */
    private void show_dialog(String text, String invitationCode) {


        dialogCreate = new Dialog(this);
        dialogCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCreate.setContentView(R.layout.coach_use_team_code_dialog);
        TextView tv = (TextView) dialogCreate.findViewById(R.id.txt_info2);
        tv.setText("" + text);

        TextView tvCode = (TextView) dialogCreate.findViewById(R.id.txtCode);
        tvCode.setText("" + invitationCode);

        Button btnOK = (Button) dialogCreate.findViewById(R.id.btnCopyCodeLink);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copy takes invitationCode from the model, not the label, so it can differ
                // from what the dialog shows when the label fell back to empty.
                ClipData clip = ClipData.newPlainText("Copied Team Code", freeStyleMyTeamItems.invitationCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(CoachMyTeamsInfoInvitePlayerActivity.this, "Code copied to Clipboard!", Toast.LENGTH_LONG).show();
                dialogCreate.dismiss();
                Log.e("dialog", "ok");
            }
        });

        Button btnPrintPdf = (Button) dialogCreate.findViewById(R.id.btn_print_pdf);
        btnPrintPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task saves a JPEG image of the dialog's window, and its error handler
                // reports any failure as a toast.
                BackgroundWorker.run(CoachMyTeamsInfoInvitePlayerActivity.this, "Generating PDF...", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachMyTeamsInfoInvitePlayerActivity.this, "Cant create pdf file..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        // takeScreenshot rethrows its failures, so onError fires for those as well
                        // as for failures before it runs, such as a dialog without a window.
                        takeScreenshot(dialogCreate.getWindow().getDecorView());

                        return new Object();
                    }
                });
                Log.e("dialog", "ok");
            }
        });

        dialogCreate.show();
        // Although this listener is attached after show(), it still fires, because dismissal
        // happens later.
        dialogCreate.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dialog", "onDismiss");

            }
        });

    }

    public void generatePdfFromView(View mRootView) {
        View rootView = mRootView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
    }


    /**
     * Always writes to the same file name, so each snapshot overwrites the previous one.
     */
    private void takeScreenshot(View rootView) {

        try {
            // prefer the app's external files dir, fall back to internal storage
            String mPath;
            // The app's external files directory is used only when storage is mounted and the
            // directory is non-null; otherwise the internal files directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File cacheDir = getExternalFilesDir(null);
                if (cacheDir != null)
                    mPath = cacheDir.toString();
                else
                    mPath = getFilesDir().toString();
            } else
                mPath = getFilesDir().toString();

            mPath += "/screenshotTopYa.jpg";

            // create bitmap screen capture
            View v1 = rootView.getRootView();
            v1.setDrawingCacheEnabled(true);
            // The drawing cache is copied into a new bitmap here, before the next line switches
            // the cache off.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                int quality = 100;
                // A quality of 100 is the highest JPEG quality that Bitmap.compress accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                // The finally block closes the file even when compress or flush throws.
                outputStream.close();
            }

            // Because openScreenshot runs inside this try, a failure to start a viewer is also
            // wrapped and rethrown below.
            openScreenshot(imageFile);

        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
            // Any Throwable, including OutOfMemoryError, is wrapped in a RuntimeException so that
            // the calling backgroundTask passes it on as an ordinary Exception.
            throw new RuntimeException(e);
        }
    }

    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }


}

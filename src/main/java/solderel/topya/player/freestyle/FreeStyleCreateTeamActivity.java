package solderel.topya.player.freestyle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.GetXMLTask;

/**
 * First step of creating a freestyle team: a team name and an optional logo from the gallery.
 * FreeStyleInviteTeamMembersActivity (in "create" mode) then picks the members and creates the
 * team, logo and members on the server; it closes this screen through mContext.
 */
public class FreeStyleCreateTeamActivity extends FragmentActivity {

    private static final int GALLERY_REQUEST = 200;
    private static final int INVITE_REQUEST = 150;
    /**
     * The most recently created instance, finished by FreeStyleInviteTeamMembersActivity once the
     * team exists.
     */
    public static Activity mContext;
    private TextView numberOfNotifications;
    private User userMain;
    private EditText txtTeamName;
    private ImageView teamImg;
    /** The logo as JPEG bytes; null while none is picked. */
    private byte[] byteArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.free_style_create_team);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_create_new_team).toUpperCase());

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FreeStyleCreateTeamActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTeamName = (EditText) findViewById(R.id.create_team_name);
        teamImg = (ImageView) findViewById(R.id.create_team_logo);

        Button logoButton = (Button) findViewById(R.id.create_team_pick_logo);
        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_REQUEST);
            }
        });

        Button nextButton = (Button) findViewById(R.id.create_team_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String teamName = txtTeamName.getText().toString().trim();
                if (teamName.isEmpty()) {
                    Toast.makeText(FreeStyleCreateTeamActivity.this, getString(R.string.lbl_enter_team_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(FreeStyleCreateTeamActivity.this, FreeStyleInviteTeamMembersActivity.class);
                // Only the presence of "create" is read there.
                i.putExtra("create", true);
                i.putExtra("teamName", teamName);
                if (byteArray != null) {
                    i.putExtra("byteArray", byteArray);
                }
                // A new team has no members, invitations or size yet, so the free space that
                // FreeStyleMyTeamInfoActivity computes (teamSize - (invitations + members)) is 0.
                i.putExtra("freeSpaceForInvite", 0);
                startActivityForResult(i, INVITE_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST) {
                try {
                    Uri selectedImageUri = data.getData();
                    String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri, this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds first, to choose a sample size that keeps both sides at least 200 px.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(selectedImagePath, options);

                    final int REQUIRED_SIZE = 200;
                    int scale = 1;
                    while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                        scale *= 2;
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    Bitmap bm = GetXMLTask.rotateImageIfRequired(BitmapFactory.decodeFile(selectedImagePath, options), selectedImagePath);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byteArray = stream.toByteArray();

                    teamImg.setImageBitmap(bm);
                    teamImg.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // An image that can't be read or decoded leaves the logo as it was.
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == INVITE_REQUEST) {
                // The team was created (the invite screen returns RESULT_OK once it is done).
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read so the badge reflects notifications read in NotificationsActivity.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }
}

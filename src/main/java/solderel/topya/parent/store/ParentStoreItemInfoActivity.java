/*
 * Shows the details of one store product that arrives in the launching intent under
 * "EXTRA_PRODUCT": its name, provider, description, price, challenge count, provider logo and a
 * preview frame of the first item's overview video. onCreate binds the views and fills each one
 * from the product inside its own try block, so a missing field blanks only that view and the rest
 * of the screen still loads. The two images download asynchronously through GetXMLTask and are
 * applied in listener callbacks. Tapping the price returns RESULT_OK to the caller, tapping the
 * preview opens the overview video externally, and onResume refreshes the notification badge from
 * the stored user.
 */
package solderel.topya.parent.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoAdapter1;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.GetXMLTask;

public class ParentStoreItemInfoActivity extends FragmentActivity {

    private TextView numberOfNotifications;
    private Toolbar mToolbar;
    ProductsAvailableModelClass product;
    private User userMain;
    private ProgressBar mProgressbar;

    private TextView txtTitle;
    private ImageView profileImage;
    private TextView messageContainer;
    private CoachMyTeamsInfoAdapter1 mAdapter;
    private TextView txtDescription;
    private TextView priceTextView;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private ImageView image;
    private ImageView playIcon;

    private TextView txtDesc;
    private TextView txtNumChallenges;
    private ImageDoneDownloadingListener mLogoImageListener;
    private ImageDoneDownloadingListener mSkillImageListener;

    TextView newInvite;
    TextView textInvitesSend;
    TextView textjoined;

    /**
     * Created with no looper argument, so it posts to the thread that constructs the activity, the
     * main thread; the drawable callback schedules and cancels frames on it.
     */
    private final Handler handler = new Handler();
    /**
     * Lets an animated drawable drive the action bar: each invalidation sets the drawable again as
     * the background, and frame timing is delegated to the handler.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // The drawable passes an uptimeMillis-based time, which is what postAtTime expects, so
            // the frame runs when the drawable asked.
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The user is reloaded on every resume so the badge picks up any change to the stored
        // unread count made while this screen was in the background.
        userMain = PreferencesManager.getInstance(ParentStoreItemInfoActivity.this).getUser();
        // A null user or a null unreadNotifications throws NullPointerException, which is caught
        // so the badge shows 0.
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_store_item_info);
        // getSerializableExtra returns null when the extra is absent, and every later read of
        // product sits in a try block, so the screen still opens with blank fields.
        product = (ProductsAvailableModelClass) getIntent().getSerializableExtra("EXTRA_PRODUCT");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        userMain = PreferencesManager.getInstance(this).getUser();
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count+"");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(ParentStoreItemInfoActivity.this, NotificationsActivity.class));
                    }
                }
        );


        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mToolbar.setVisibility(View.VISIBLE);
        txtTitle = (TextView) findViewById(R.id.txtProductName);
        profileImage = (ImageView) findViewById(R.id.product_picture);
        mProgressbar = (ProgressBar) findViewById(R.id.progressBar);
        messageContainer = (TextView) findViewById(R.id.txtProductDescription);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        priceTextView = (TextView) findViewById(R.id.price_text_box);

        image = (ImageView) findViewById(R.id.image);
        playIcon = (ImageView) findViewById(R.id.play_icon);

        txtDesc = (TextView) findViewById(R.id.txtTitle);
        txtNumChallenges = (TextView) findViewById(R.id.txtNumChallenges);

        // A null product throws here, and both titles fall back to empty together.
        try {
            mainTitle.setText(product.name);
            txtTitle.setText(product.name);
        } catch (Exception ex) {
            mainTitle.setText("");
            txtTitle.setText("");

        }

        try {
            txtDesc.setText(product.name);
            txtDesc.setAllCaps(true);
            // The count is the size of the product's item list, formatted into
            // lbl_challenges_count; with three items the label gets 3. If products or items is
            // null, the upper-cased title set just above is reset to empty as well.
            txtNumChallenges.setText(String.format(getString(R.string.lbl_challenges_count),product.products.items.size()));

        } catch (Exception ex) {
            txtDesc.setText("");
            txtNumChallenges.setText("");
        }
        priceTextView.setVisibility(View.VISIBLE);
        try {
            // A price of 0 shows " Free "; any other value is appended to a dollar sign by string
            // concatenation.
            priceTextView.setText((product.price == 0) ?
                    " Free " :
                    "$" + product.price);
        } catch (Exception ex) {
            priceTextView.setText("");
        }

        priceTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This is the only path in the class that sets a result: RESULT_OK tells
                        // the caller the price was tapped. overridePendingTransition(0, 0) after
                        // finish suppresses the exit animation.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
        );


        try {
            messageContainer.setText(product.contentProvider.name);
        } catch (Exception ex) {
            messageContainer.setText("");
        }

        try {
            txtDescription.setText(product.description);
        } catch (Exception ex) {
            txtDescription.setText("");
        }


        // Cleared first so no previous bitmap shows until the logo download calls back; a null
        // product or provider leaves it empty.
        profileImage.setImageBitmap(null);
        mLogoImageListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int pos, boolean wasAddedOnTop, Bitmap bitmap, String name) {
                profileImage.setImageBitmap(bitmap);
            }
        };
        try {
            GetXMLTask logoTask = new GetXMLTask(ParentStoreItemInfoActivity.this, mLogoImageListener, product.contentProvider.brandedLogoUrl, 100, true);
            mLogoImageListener = null;
            logoTask.execute(product.contentProvider.brandedLogoUrl);
        } catch (Exception ex) {

        }


        image.setImageBitmap(null);
        // Sets the preview, then shows the play icon when the first item's overview video has at
        // least one media entry and hides it otherwise; INVISIBLE keeps the icon's layout space.
        mSkillImageListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int pos, boolean wasAddedOnTop, Bitmap bitmap, String name) {
                image.setImageBitmap(bitmap);
                try {
                    if (product.products.items.get(0).path.overviewVideo.videoMedia == null || product.products.items.get(0).path.overviewVideo.videoMedia.isEmpty()) {
                        playIcon.setVisibility(View.INVISIBLE);
                    } else {
                        playIcon.setVisibility(View.VISIBLE);

                    }
                } catch (Exception ex) {

                }
            }
        };

        try {
            // the middle thumbnail of the overview video is used as preview
            GetXMLTask skillTask = new GetXMLTask(ParentStoreItemInfoActivity.this, mSkillImageListener, product.products.items.get(0).path.overviewVideo.thumbnails.get(product.products.items.get(0).path.overviewVideo.thumbnails.size() / 2).mediaUrl, 100, true);
            mSkillImageListener = null;
            skillTask.execute(product.products.items.get(0).path.overviewVideo.thumbnails.get(product.products.items.get(0).path.overviewVideo.thumbnails.size() / 2).mediaUrl);
        } catch (Exception ex) {

        }


        image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse(product.products.items.get(0).path.overviewVideo.videoMedia.get(0).mediaUrl), "video/*");
                            startActivity(i);
                        } catch (Exception ex) {

                        }
                    }
                }
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}

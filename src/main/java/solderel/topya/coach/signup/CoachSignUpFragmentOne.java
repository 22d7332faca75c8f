/*
 * Drives the first coach sign-up page, where the user takes a photo or picks one from the gallery.
 * The fragment shows the image at once, uploads it as a JPEG for the stored user, and on success
 * reloads the user's details and switches the page to its profile-image-added state. selectImage
 * starts the picker, onActivityResult decodes the image and calls uploadImage, and its success
 * callback calls getUserDetail. getUserDetail stores the fresh user in PreferencesManager and
 * redraws the avatar from a locally saved file. uploadImage creates the api field that
 * getUserDetail relies on, so getUserDetail must only run after an upload has started.
 */
package solderel.topya.coach.signup;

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
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class CoachSignUpFragmentOne extends Fragment {

    /**
     * Target size passed as both width and height to calculateInSampleSize when the saved avatar
     * is decoded in getUserDetail.
     */
    private int maxImageHeigh=100;
    TextView textViewHeader;
    TextView textViewFooter;
    CircleImageView profileImage;
    Button buttonSkip;
    Button buttonNext;
    ImageView iconGreenPublish;
    MyGlobalFunctions myGlobalFunctions;
    /**
     * Loaded from PreferencesManager when the view is created and reloaded after each user-detail
     * refresh; uploadImage reads its user id on the background thread.
     */
    public User mainUser;
    /**
     * Null until uploadImage runs, which replaces it with a new RestApi on every call.
     */
    private RestApi api;


    public class CurrentViewClass {
        public static final int FIRST = 1, SECOND = 2;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.coach_signup_main_screen, container, false);
        textViewHeader = (TextView) rootView.findViewById(R.id.textViewHeader);
        textViewFooter = (TextView) rootView.findViewById(R.id.textViewFooter);
        profileImage = (CircleImageView) rootView.findViewById(R.id.imageViewProfile);
        buttonSkip = (Button)rootView.findViewById(R.id.buttonSkip);
        buttonNext = (Button)rootView.findViewById(R.id.buttonNext);
        iconGreenPublish = (ImageView)rootView.findViewById(R.id.iconGreenPublish);
        mainUser = PreferencesManager.getInstance(getActivity()).getUser();
        textViewHeader.setText(R.string.lbl_welcome_coach_dashboard);
        profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(),R.drawable.icon_empty_avatar));
        buttonNext.setVisibility(View.VISIBLE);
        buttonNext.setText(R.string.lbl_add_profile_image);
        buttonSkip.setText(R.string.lbl_skip);
        iconGreenPublish.setVisibility(View.INVISIBLE);

        // Skip leaves the profile image unset and passes FIRST (1) to the host's setCurrentPage;
        // the host must be a CoachViewPagerSignUpActivity or the cast throws.
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CoachViewPagerSignUpActivity)getActivity()).setCurrentPage(CurrentViewClass.FIRST);
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });


        return rootView;
    }
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 200;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a result code other than RESULT_OK and is ignored, so the page
        // keeps its current image.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CAMERA_REQUEST) {
                // The camera intent is given no output location, so the camera returns only a
                // small bitmap in the "data" extra. This is a thumbnail, not the full-size photo.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                // The thumbnail is written to a temporary file so rotateImageIfRequired can be
                // given a path. The app's external files folder is used when storage is mounted
                // and the folder is available, otherwise internal storage.
                String state = Environment.getExternalStorageState();
                File folder = null;
                if (Environment.MEDIA_MOUNTED.equals(state)) {

                    folder = getActivity().getExternalFilesDir(null);
                    if (folder == null)
                        folder = getActivity().getFilesDir();
                } else {
                    folder = getActivity().getFilesDir();
                }


                //...Create a file....

                File destination = new File(folder,
                        System.currentTimeMillis() + ".jpg");

                // A write failure is only logged; the code carries on and still passes the file's
                // path to the rotation step.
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
                //...Show rotated image....
                Bitmap bm= GetXMLTask.rotateImageIfRequired(thumbnail,destination
                        .getAbsolutePath());
                profileImage.setImageBitmap(bm);
                // The temporary file is only needed for the rotation step and is deleted once the
                // rotated bitmap exists.
                destination.delete();//Remove temporary created image...

                // The displayed bitmap is compressed again at full quality, so the server gets the
                // rotated image rather than the bytes written to the file.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                //...Send this "byteArray" to server ...

                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);

                uploadImage(fbody);
            }
            else if (requestCode == GALLERY_REQUEST) {
                Uri selectedImageUri = data.getData();
                // Resolves the content URI to a file path so BitmapFactory can decode the file
                // directly.
                String selectedImagePath = GetXMLTask.getRealPathFromURI(selectedImageUri,getActivity());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into options without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);
                int scale = 1;
                int h,w;
                h=w=200;
                // Doubles the sample size while halving once more would keep both sides at least
                // 200 pixels. For example, 1600x1200 gives scale 2 (800 and 600 both pass), then 4
                // (400 and 300 pass), and stops because 200x150 fails, so it decodes at about
                // 400x300. A 300x300 image stays at scale 1.
                while (options.outWidth / scale / 2 >= w
                        && options.outHeight / scale / 2 >= h) {
                    scale *= 2;
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                // The second pass decodes the pixels at the chosen sample size, then the bitmap is
                // rotated using the file at the same path.
                Bitmap bm = GetXMLTask.rotateImageIfRequired(
                        BitmapFactory.decodeFile(selectedImagePath, options),selectedImagePath);


                profileImage.setImageBitmap(bm);

                // Same upload path as the camera branch: the displayed bitmap is re-encoded at
                // full JPEG quality.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                //...Send this "byteArray" array to server ...

                RequestBody fbody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);

                uploadImage(fbody);
            }

        }
    }

    /**
     * Fetches the current user on a background thread and moves the page to its profile-added
     * state. It requires api to be set, which only uploadImage does, so it must not be called
     * before an upload.
     */
    public void getUserDetail( ) {


        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    }

                    @Override
                    public void onComplete(Object r) {
                        @SuppressWarnings("unchecked")
                        Response<User> res = (Response<User>)r;
                        PreferencesManager prefs =PreferencesManager.getInstance(getActivity());
                        // Only a successful, non-empty response replaces the stored user.
                        // Otherwise the UI below still switches state and uses whatever user was
                        // stored before.
                        if (res.isSuccess() && res.body() != null)
                            prefs.addUser(res.body());
                        mainUser = PreferencesManager.getInstance(getActivity()).getUser();
                        textViewHeader.setText(R.string.lbl_profile_image_added);
                        textViewFooter.setText(R.string.lbl_your_profile_image_added);
                        buttonNext.setVisibility(View.INVISIBLE);
                        buttonSkip.setText(R.string.lbl_next);
                        iconGreenPublish.setVisibility(View.VISIBLE);
                        // Defaults to a single space when the avatar URL cannot be split, for
                        // example when it is null. Otherwise it takes the last path segment, so
                        // "a/b/c.jpg" gives "c.jpg".
                        String profileName=" ";

                        try {
                            String split[]=mainUser.avatarURL.split("/");

                            profileName=split[split.length-1];
                        }catch (Exception ex){
                            Log.e("Exception ", ex.toString());
                        }
                        // The image is cleared first, so if no matching local file exists the page
                        // shows no avatar rather than the picked photo.
                        profileImage.setImageBitmap(null);

                        // Picks the folder with the same rule the camera branch uses: the external
                        // files folder when mounted and available, else internal storage.
                        File extDir = getActivity().getExternalFilesDir(null);
                        File file1 = new File(extDir, profileName);
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state)) {

                            if (extDir == null)
                                file1 = new File(getActivity().getFilesDir(),
                                        profileName);
                        } else {
                            file1 = new File(getActivity().getFilesDir(),
                                    profileName);
                        }
                        //check if the file already exists
                        if(file1.exists())
                        {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            // Two-pass decode: bounds first, then pixels sampled down toward
                            // maxImageHeigh on both sides.
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file1.getAbsolutePath(), bmOptions);
                            // Limit the decoded image to the maximum image height
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions,maxImageHeigh,maxImageHeigh);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap bitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath(),bmOptions);

                            profileImage.setImageBitmap(bitmap1);
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The call runs synchronously here, and the executed Response is the value
                        // onComplete receives and casts.
                        return api.getUserDetail().execute();
                    }
                });

            }
        });


    }

    /**
     * Uploads the given JPEG body for mainUser's id and, on a successful response, triggers
     * getUserDetail; failures are shown as a toast through onError.
     */
    public void uploadImage(final RequestBody file) {


        // A fresh RestApi is made on each upload and kept in the field; this is the only place api
        // is assigned.
        api=new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(),"Uploading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // Any exception thrown while reporting the error is dropped, so this
                        // callback never propagates one.
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong Image Upload..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }
                        catch(Exception ex)
                        {

                        }

                    }

                    @Override
                    public void onComplete(Object r) {
                        try {
                            // Casts to the raw Response type. A non-success code is routed into
                            // onError with the status code in the message, so the user sees the
                            // same toast as for an exception.
                            Response map = (Response) r;
                           // Only a successful response triggers the refresh.
                           if (map.isSuccess())
                               getUserDetail();
                           else
                               onError(new IOException("Upload returned " + map.code()));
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
     * Shows a three-item dialog. The chosen label is matched by string, so the labels here and in
     * the checks below must stay identical.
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
                    // No output URI is supplied, which is why onActivityResult reads the bitmap
                    // from the "data" extra.
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    startActivityForResult(intent, CAMERA_REQUEST);

                } else if (items[item].equals("Choose from Library")) {
                    // Gallery pick wrapped in a chooser; its result arrives under GALLERY_REQUEST
                    // with the picked image URI in the intent data.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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




}

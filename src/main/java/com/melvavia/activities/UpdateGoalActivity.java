/*
 * Edits an existing goal passed in through the launching intent: the form is filled from that
 * GoalListResult, the user changes text, dates, a completion checkbox and an image, then submits.
 * On submit the form text is written back into the same goal object and sent through
 * UpdateGoalAPI. When a new image was picked and the network is available, the image is sent first
 * through UploadImageAPI, and the returned image name is stored on the goal before the update
 * call. Both API objects report to onResponse, which closes the progress dialog opened in callApi
 * and finishes with RESULT_OK after a successful update. Camera and gallery results arrive in
 * onActivityResult and set selectedImagePath, which decides which API call runs first.
 */
package com.melvavia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavia.Model.GoalListResult;
import com.melvavia.R;
import com.melvavia.api.UpdateGoalAPI;
import com.melvavia.api.UploadImageAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Passed as the ResponseListener to both API objects it creates, so server replies for this screen
 * arrive in onResponse.
 */
public class UpdateGoalActivity extends AppCompatActivity implements ResponseListener {
    public static String ChkbtnValue = "0";

    private EditText etTilte = null;
    private EditText etDescription = null;
    private TextView txtDueDate = null;
    private EditText etHowMeasured = null;
    private TextView etCompletedDate = null;
    private TextView tvHeader = null;
    private CheckBox chStatus = null;
    GoalListResult goalListResult = null;
    private UpdateGoalAPI updategoalAPI = null;
    /**
     * Holds the last camera JPEG bytes; being static, it is shared by every instance of this
     * activity.
     */
    private static byte[] byteArrayImage = null;

    /**
     * An empty string means no new image was chosen this session; SubmitClick uses that to choose
     * between a plain update and upload-then-update.
     */
    private String selectedImagePath = "";
    UploadImageAPI uploadImageAPI = null;

    ImageView ivGoalImage = null;
    /**
     * The two request codes let onRequestPermissionsResult tell the combined storage and camera
     * request apart from the camera-only one.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-goal layout; Initialization then relabels the header and reveals the
        // completion views.
        setContentView(R.layout.activity_addgoal);

        //here init every component
        Initialization();
        Utils.addActivities("UpdateGoalActivity", this);
    }


    private void Initialization() {
        // Precondition: the intent must carry the goal under this key, because every setText below
        // reads from it.
        goalListResult = (GoalListResult) getIntent().getSerializableExtra("GOAL_LIST_RESULT");

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        etTilte = (EditText) findViewById(R.id.etTitle);
        etHowMeasured = (EditText) findViewById(R.id.etHowMeasured);
        etDescription = (EditText) findViewById(R.id.etDescription);
        txtDueDate = (TextView) findViewById(R.id.etDuedate);
        etCompletedDate = (TextView) findViewById(R.id.etCompletiondate);
        chStatus = (CheckBox) findViewById(R.id.chCompletion);
        ivGoalImage = (ImageView) findViewById(R.id.ivgoal);

        tvHeader.setText("Update Goal");
        etTilte.setText(goalListResult.goaltitle);
        etDescription.setText(goalListResult.goalDescription);
        // The stored date is reformatted between the two patterns for display; setValues later
        // copies the displayed text back unchanged, so after submit the goal holds the displayed
        // form.
        txtDueDate.setText(Utils.convertDateStringToString(goalListResult.duedate, "MM-dd-yyyy", "yyyy-MM-dd"));
        etHowMeasured.setText(goalListResult.measured);


        // Shown here so an existing goal can be marked achieved and given a completion date.
        etCompletedDate.setVisibility(View.VISIBLE);
        LinearLayout llStatus = (LinearLayout) findViewById(R.id.llCompletion);
        llStatus.setVisibility(View.VISIBLE);
        etCompletedDate.setText(Utils.convertDateStringToString(goalListResult.completiondate, "MM-dd-yyyy", "yyyy-MM-dd"));

        // a plain file name is on the server, a path is a local file
        if (!goalListResult.goal_image.isEmpty() && !goalListResult.goal_image.contains("/")) {
            Picasso
                    .with(this)
                    .load(Constant.IMAGE_URL + goalListResult.goal_image)
                    .placeholder(R.drawable.profile_icon)
                    .error(R.drawable.profile_icon)
                    .into(ivGoalImage);

        } else {
            Picasso
                    .with(this)
                    .load(new File(goalListResult.goal_image))
                    .placeholder(R.drawable.profile_icon)
                    .error(R.drawable.profile_icon)
                    .into(ivGoalImage);

        }


        // Any value other than "0", compared case-insensitively, shows as achieved; setValues only
        // ever writes back "1" or "0".
        if (goalListResult.goalcompletiontype.equalsIgnoreCase("0")) {
            chStatus.setChecked(false);
        } else {
            chStatus.setChecked(true);
        }



        Utils.print("=======GOAL TITLE ===== "+goalListResult.goaltitle+":::"+goalListResult.incompleteTaskCount);

        // Attached after the initial setChecked so that loading a goal with open tasks does not
        // raise the warning. Ticking the box while incompleteTaskCount is above zero unticks it
        // again; that nested setChecked(false) re-enters this listener with isChecked false, which
        // does nothing.
        chStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (goalListResult.incompleteTaskCount > 0) {
                        Toast.makeText(UpdateGoalActivity.this, "Please complete all task first.", Toast.LENGTH_LONG).show();
                        chStatus.setChecked(false);
                    }
                }


            }
        });
    }

    //initialize value
    private void setValues() {
        try {
            // Mutates the shared goalListResult in place, and that same object is later passed to
            // UpdateGoalAPI. An exception is printed and swallowed, leaving any fields already
            // copied in place.
            goalListResult.goaltitle = Utils.getTextValue(etTilte);
            goalListResult.goalDescription = Utils.getTextValue(etDescription);
            goalListResult.duedate = Utils.getTextValue(txtDueDate);
            goalListResult.completiondate = Utils.getTextValue(etCompletedDate);
            goalListResult.measured = Utils.getTextValue(etHowMeasured);

            if (chStatus.isChecked()) {
                goalListResult.goalcompletiontype = "1";
            } else {
                goalListResult.goalcompletiontype = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //this function check validation and proceed for request
    private void SubmitClick() {
        try {
            // Only title and description are required, and checking stops at the first empty one,
            // so at most one error is shown per click.
            if (Utils.isEmptyText(etTilte)) {
                etTilte.setError(getResources().getString(R.string.vTilte));
            } else if (Utils.isEmptyText(etDescription)) {
                etDescription.setError(getResources().getString(R.string.vDescription));
            } else {
                setValues();
                // Three cases: no new image sends the update at once; a new image while offline
                // stores its local path in goal_image and sends the update; a new image while
                // online uploads first and the update follows from onResponse.
                if (!selectedImagePath.equals("")) {
                    if (!Utils.isNetworkAvailable(UpdateGoalActivity.this)) {
                        goalListResult.goal_image = selectedImagePath;
                        callApi(1);
                    } else {
                        callApi(2);
                    }
                } else {
                    callApi(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //this fun call api according to tag
    private void callApi(int tag) {
        // Shown for both tags and dismissed at the top of onResponse.
        Utils.showProgressDailog(this);
        if (tag == 1) {
            // Each API object is created on first use and reused by later submits; tag 1 sends the
            // whole goal, tag 2 only the image path.
            if (updategoalAPI == null) {
                updategoalAPI = new UpdateGoalAPI(this, this);
            }
            updategoalAPI.execute(goalListResult);
        } else if (tag == 2) {
            if (uploadImageAPI == null) {
                uploadImageAPI = new UploadImageAPI(this, this);
            }
            uploadImageAPI.execute(selectedImagePath);

        }
    }

    //event click method
    public void btnDueDate(View view) {
        // Hands the due-date view to Utils.setDateTimeField; setValues later reads the date back
        // from that view's text.
        Utils.setDateTimeField(this, txtDueDate);
    }

    public void btnCompletedDate(View view) {
        // A completion date can only be picked while the goal is ticked as achieved.
        if (chStatus.isChecked()) {
            Utils.setDateTimeField(this, etCompletedDate);
        } else {
            Toast.makeText(this, "Please checked goal achieved first.", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnAddGoalSubmit(View view) {
        SubmitClick();
    }

    public void btnIvBack(View view) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    //this interface listen api response
    @Override
    public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
        // Dismissed before the tag is checked, so the dialog also closes on failure, where no
        // message is shown.
        Utils.dismissProgressDailog();
        if (tag == "update_goal") {
            if (result == Constant.API_RESULT.SUCCESS) {
                // RESULT_OK reaches the starting activity only on success; the transition call
                // comes after finish so it applies to this screen's exit.
                setResult(RESULT_OK);
                this.finish();
                overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
                Toast.makeText(this, this.getResources().getString(R.string.toast_Update), Toast.LENGTH_LONG).show();

            }
        }
        else if (tag == ":9989/api/upload") {
            if (result == Constant.API_RESULT.SUCCESS) {
                if (goalListResult == null) {
                    goalListResult = new GoalListResult();
                }
                goalListResult.goal_image = uploadImageAPI.imageNameResponse;
                callApi(1);
            }

        }
    }


    public void ivGoalImage(View v) {
        // The chooser opens if either permission is already granted; otherwise both requests are
        // made and the user must tap the image again, because the permission callback only shows a
        // toast.
        if (checkPermission()) {
            PickPhoto();
        } else {
            requestPermission(v);
            requestPermissionForCamera(v);
        }
    }


    public void PickPhoto() {
        try {
            AlertDialog.Builder menuAleart = new AlertDialog.Builder(this);
            // The tapped item is matched by its label text against the same resources, so the two
            // labels must differ.
            final String menuList[] = {getResources().getString(R.string.Open_Camera_Take_Photo), getResources().getString(R.string.Open_Camera_From_Gallery)};
            menuAleart.setTitle(getResources().getString(R.string.Open_Camera_Title));
            menuAleart.setItems(menuList,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (menuList[item].equalsIgnoreCase(getResources().getString(R.string.Open_Camera_Take_Photo))) {
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImagePath);
                                // Request code 100 marks a camera result in onActivityResult.
                                startActivityForResult(cameraIntent, 100);
                            } else if (menuList[item].equalsIgnoreCase(getResources().getString(R.string.Open_Camera_From_Gallery))) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 0 marks a gallery result in onActivityResult.
                                startActivityForResult(intent, 0);
                            }
                        }
                    });

            AlertDialog menuDrop = menuAleart.create();
            menuDrop.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent, such as a cancelled pick, leaves the image and selectedImagePath
        // unchanged.
        if (requestCode == 100 && data != null) {
            try {
                //here we got bitmap image
                Bitmap photo = null;
                // Only results carrying a "data" extra are handled: without a URI the thumbnail
                // bitmap is used, otherwise the full bitmap is loaded from the URI.
                if (data.hasExtra("data")) {
                    if (data.getData() == null) {
                        photo = (Bitmap) data.getExtras().get("data");
                    } else {
                        photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    }

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // The preview is decoded from these compressed bytes, so it shows the image at
                    // the JPEG quality of 1 passed here.
                    photo.compress(Bitmap.CompressFormat.JPEG, 1, stream);

                    byteArrayImage = stream.toByteArray();
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);


                    ivGoalImage.setImageBitmap(bmp);

                    // The bitmap is saved into the MediaStore and its file path is looked up, and
                    // that path becomes what UploadImageAPI sends on submit.
                    Uri tempUri = getImageUri(this, photo);

                    // CALL THIS METHOD TO GET THE ACTUAL PATH
                    selectedImagePath = getRealPathFromURI(tempUri);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 0 && data != null) {

            try {
                // The gallery URI is resolved to a file path through the DATA column, which both
                // the decodes below and the later upload use.
                Uri selectedImageUri = data.getData();

                String[] projection = {MediaStore.MediaColumns.DATA};
                CursorLoader cursorLoader = new CursorLoader(this, selectedImageUri, projection, null, null,
                        null);
                try (Cursor cursor = cursorLoader.loadInBackground()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    selectedImagePath = cursor.getString(column_index);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, this decode fills only outWidth and outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, options);

                int width = options.outWidth;
                int height = options.outHeight;
                int scale = 1;

                // find a power-of-two sample size that keeps both sides at least 200 px
                while (true) {
                    if (width / scale / 2 < 200
                            || height / scale / 2 < 200) {
                        break;
                    }
                    scale *= 2;
                }

                Bitmap bm;
                options.inSampleSize = scale;
                // Cleared so the second decode loads pixels at the chosen sample size.
                options.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(selectedImagePath,
                        options);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 1, baos);
                ivGoalImage.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Inserts the bitmap into the MediaStore under the title "Title" and returns the content URI
     * that insertImage reports for it.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 1, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row, which for a MediaStore image URI holds its file
     * path.
     */
    public String getRealPathFromURI(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }


    private boolean checkPermission() {
        int resultStorage = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int resultCamera = ContextCompat.checkSelfPermission(this, CAMERA);

        return resultStorage == PackageManager.PERMISSION_GRANTED || resultCamera == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(View view) {
        // When a rationale should be shown, only the Snackbar appears and no request is made on
        // this tap.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(view, getResources().getString(R.string.gallery_image_Permission_Allow), Snackbar.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    private void requestPermissionForCamera(View view) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
            Snackbar.make(view, getResources().getString(R.string.camera_image_Permission_Allow), Snackbar.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results only produce a toast; neither case opens the picker, so the user taps the image
        // again after granting.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.gallery_image_Permission_Granted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.gallery_image_Permission_Denied), Toast.LENGTH_LONG).show();
                }
                break;
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.camera_image_Permission_Granted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.camera_image_Permission_Denied), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}

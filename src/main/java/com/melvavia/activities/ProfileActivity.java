/*
 * Loads the user through GetUserInfoAPI on open and fills the names, email and picture. On save,
 * it validates the fields and copies them into the loaded GetUserInfoResult, or into a new one if
 * none arrived. It then either updates at once or first uploads the picked picture. In the upload
 * case, onResponse stores the returned name in profilePic and starts the update. A picture comes
 * from the camera or the gallery once a storage or camera permission is granted, and it is kept as
 * a local path until saved.
 */
package com.melvavia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvavia.Model.GetUserInfoResult;
import com.melvavia.R;
import com.melvavia.api.GetUserInfoAPI;
import com.melvavia.api.UpdateProfileAPI;
import com.melvavia.api.UploadImageAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the user's names, email and picture, and saves edits. A new picture is uploaded first,
 * as on the sign-up screen, and its stored name is sent with the profile.
 */
public class ProfileActivity extends AppCompatActivity implements ResponseListener {
    /**
     * The same code is checked in onRequestPermissionsResult to match the request made in
     * ivProfilePic.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private EditText etFname = null, etLname = null, etEmail = null;
    private ImageView ivProfilePic = null;
    /**
     * An empty string means no new picture was picked.
     */
    private String selectedImagePath = "";
    /**
     * The update sends this object, so fields the form does not show stay as they were loaded;
     * only names, email and picture are overwritten.
     */
    private GetUserInfoResult getUserInfoResult = null;
    private UpdateProfileAPI updateProfileAPI = null;
    /**
     * This must be the same instance that ran the upload, because onResponse reads
     * imageNameResponse from it.
     */
    private UploadImageAPI uploadImageAPI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Utils.addActivities("ProfileActivity", this);
        etFname = (EditText) findViewById(R.id.etFirstName);
        etLname = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        callApi(1);
    }

    //API Call: 1 = user info, 2 = upload picture, 3 = update profile
    private void callApi(int tag) {
        // Every call shows the dialog, and onResponse dismisses it first for any answer.
        Utils.showProgressDailog(this);
        if (tag == 1) {
            new GetUserInfoAPI(this, this).execute();
        } else if (tag == 2) {
            if (uploadImageAPI == null) {
                uploadImageAPI = new UploadImageAPI(this, this);
            }
            uploadImageAPI.execute(selectedImagePath);
        } else if (tag == 3) {
            if (updateProfileAPI == null) {
                updateProfileAPI = new UpdateProfileAPI(this, this);
            }
            updateProfileAPI.execute(getUserInfoResult);
        }
    }

    /**
     * A plain file name is on the server, a path is a local file.
     */
    private void showImage(String image) {
        // "abc.jpg" loads from IMAGE_URL + "abc.jpg". A path such as "/storage/x.jpg" loads from
        // the file. An empty name falls into the file branch, and there the profile_icon error
        // image is shown if loading fails.
        if (!image.trim().isEmpty() && !image.contains("/")) {
            Picasso.with(this).load(Constant.IMAGE_URL + image).placeholder(R.drawable.profile_icon).error(R.drawable.profile_icon).into(ivProfilePic);
        } else {
            Picasso.with(this).load(new File(image)).placeholder(R.drawable.profile_icon).error(R.drawable.profile_icon).into(ivProfilePic);
        }
    }

    public void btnSaveProfile(View view) {
        // Checks email, first name and last name in that order, and flags only the first one that
        // fails.
        if (!Utils.isValidEmail(Utils.getTextValue(etEmail)) || Utils.isEmptyText(etEmail)) {
            etEmail.setError(getResources().getString(R.string.vEmail));
        } else if (Utils.isEmptyText(etFname)) {
            etFname.setError(getResources().getString(R.string.vfname));
        } else if (Utils.isEmptyText(etLname)) {
            etLname.setError(getResources().getString(R.string.vlname));
        } else {
            if (getUserInfoResult == null) {
                getUserInfoResult = new GetUserInfoResult();
            }
            getUserInfoResult.Firstname = Utils.getTextValue(etFname);
            getUserInfoResult.lastName = Utils.getTextValue(etLname);
            getUserInfoResult.emailId = Utils.getTextValue(etEmail);
            // A new picture is uploaded first and the update follows from onResponse.
            callApi(selectedImagePath.equals("") ? 3 : 2);
        }
    }

    public void ivProfilePic(View view) {
        // Either permission alone is enough to open the chooser; both are requested only when
        // neither is granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            PickPhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]
                    {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, which is WRITE_EXTERNAL_STORAGE in the order requested.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PickPhoto();
        } else {
            Toast.makeText(this, getResources().getString(R.string.gallery_image_Permission_Denied), Toast.LENGTH_LONG).show();
        }
    }

    /*---Pick Photo alert---*/
    public void PickPhoto() {
        AlertDialog.Builder menuAleart = new AlertDialog.Builder(this);
        // The tapped item is matched by its text against the camera label, so any other item opens
        // the gallery.
        final String[] menuList = {getResources().getString(R.string.Open_Camera_Take_Photo), getResources().getString(R.string.Open_Camera_From_Gallery)};
        menuAleart.setTitle(getResources().getString(R.string.Open_Camera_Title));
        menuAleart.setItems(menuList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Request code 100 marks a camera result and 0 a gallery result.
                if (menuList[item].equalsIgnoreCase(getResources().getString(R.string.Open_Camera_Take_Photo))) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 100);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
                }
            }
        });
        menuAleart.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If saving or resolving the picture throws, the trace is printed and selectedImagePath
        // keeps its earlier value. A save then behaves as if this pick never happened.
        try {
            if (requestCode == 100 && data != null && data.hasExtra("data")) {
                // The thumbnail is written to MediaStore so it gets a file path, because the
                // upload takes a path.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                // The camera extra is a small bitmap. insertImage returns its content URI as a
                // string, and that URI is then resolved to a path.
                selectedImagePath = getRealPathFromURI(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, "Title", null)));
                showImage(selectedImagePath);
            } else if (requestCode == 0 && data != null && data.getData() != null) {
                selectedImagePath = getRealPathFromURI(data.getData());
                showImage(selectedImagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DATA column of the first row, which is the file path for a MediaStore image URI.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        // Expects the URI to match a row. The path comes from the first row's DATA column, and the
        // cursor is closed before returning.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        return path;
    }

    public void btnIvBack(View view) {
        finish();
    }

    @Override
    public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
        Utils.dismissProgressDailog();
        // A null object is ignored, so the form stays empty and a later save builds a new
        // GetUserInfoResult.
        if (tag == "userinfo" && result == Constant.API_RESULT.SUCCESS && obj != null) {
            getUserInfoResult = (GetUserInfoResult) obj;
            etFname.setText(getUserInfoResult.getFirstname());
            etLname.setText(getUserInfoResult.getLastname());
            etEmail.setText(getUserInfoResult.getEmailid());
            showImage(getUserInfoResult.getImage());
        } else if (tag == ":9989/api/upload" && result == Constant.API_RESULT.SUCCESS) {
            // getUserInfoResult is set here, because btnSaveProfile fills it before starting the
            // upload. The server's name replaces the local path, so the update sends a name that
            // showImage would load from IMAGE_URL.
            getUserInfoResult.profilePic = uploadImageAPI.imageNameResponse;
            callApi(3);
        } else if (tag == "update_profile" && result == Constant.API_RESULT.SUCCESS) {
            Toast.makeText(this, getResources().getString(R.string.profile_toast_updated), Toast.LENGTH_LONG).show();
            // The screen closes only after a successful update. A failed upload or update keeps
            // the edits on screen for another try.
            finish();
        }
    }
}

/*
 * Collects sign-up details, checks them when the sign-up button is tapped, and sends them to the
 * server in one or two network steps. If a profile picture path was captured from the camera or
 * gallery, UploadImageAPI sends that image first. onResponse then copies the returned image name
 * onto the shared GetUserInfoResult and runs the sign-up call. Without a picture, the sign-up call
 * runs directly. selectedImagePath and getUserInfoResult carry state between picking, checking and
 * the response handler. The activity also asks for storage and camera permissions and opens the
 * login or help screens.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvavia.Model.GetUserInfoResult;
import com.melvavia.R;
import com.melvavia.api.SignupAPI;
import com.melvavia.api.UploadImageAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.io.ByteArrayOutputStream;

public class SignUpActivity extends AppCompatActivity implements ResponseListener {
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 2;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Holds the compressed JPEG bytes of the last camera photo. It is static, so it is shared by
     * every instance of this activity, and only the camera branch of onActivityResult sets it.
     */
    private static byte[] byteArrayImage = null;
    private EditText etFname = null, etLname = null, etEmail = null, etPassword = null, etCPassword = null;
    private ImageView ivSignUpProfilePic = null;
    /**
     * An empty string means no picture was chosen. submitClick uses this test to decide whether
     * the upload runs before sign-up.
     */
    private String selectedImagePath = "";
    private SignupAPI signupAPI = null;
    /**
     * Created lazily in callApi and read again in onResponse for imageNameResponse, so an upload
     * response expects callApi(2) to have built this instance.
     */
    UploadImageAPI uploadImageAPI = null;
    /**
     * Filled by getValues just before any API call and kept across submits. onResponse adds
     * profilePic to the same object before sign-up runs.
     */
    private GetUserInfoResult getUserInfoResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Utils.addActivities("SignUpActivity", this);
        Initialization();
    }

    /*---call all id declaration-*/
    private void Initialization() {
        etFname = (EditText) findViewById(R.id.etFirstName);
        etLname = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPwd);
        etCPassword = (EditText) findViewById(R.id.etcPwd);
        ivSignUpProfilePic = (ImageView) findViewById(R.id.ivSignUpProfilePic);
    }

    /*---get the values of all components---*/
    private void getValues() {
        try {
            if (getUserInfoResult == null) {
                getUserInfoResult = new GetUserInfoResult();
            }
            getUserInfoResult.Firstname = Utils.getTextValue(etFname);
            getUserInfoResult.lastName = Utils.getTextValue(etLname);
            getUserInfoResult.emailId = Utils.getTextValue(etEmail);
            getUserInfoResult.password = Utils.getTextValue(etPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*---validation all components under submit click---*/
    private void submitClick() {
        try {
            // The email is checked first, and the other fields are checked only when it passes.
            // Then one field at a time gets an error, in form order, so the user sees just the
            // first problem.
            if (Utils.isValidEmail(Utils.getTextValue(etEmail)) && !Utils.isEmptyText(etEmail)) {
                if (Utils.isEmptyText(etFname)) {
                    etFname.setError(getResources().getString(R.string.vfname));
                } else if (Utils.isEmptyText(etLname)) {
                    etLname.setError(getResources().getString(R.string.vlname));
                } else if (Utils.isEmptyText(etPassword) || (Utils.getTextValue(etPassword).length() < 6)) {
                    etPassword.setError(getResources().getString(R.string.vPwd));
                } else if (!Utils.getTextValue(etPassword).equals(Utils.getTextValue(etCPassword))) {
                    etCPassword.setError(getResources().getString(R.string.vPwdmatch));
                } else {
                    getValues();

                    // A non-empty path means onActivityResult stored a camera or gallery file. In
                    // that case tag 2 uploads it first, and the upload response then starts
                    // sign-up.
                    if(!selectedImagePath.equals("")){
                        callApi(2);
                    } else {
                        callApi(1);
                    }
                }
            } else
            {
                etEmail.setError(getResources().getString(R.string.vEmail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*---click on signup button listener---*/
    public void btnSignUp(View view) {
        submitClick();

    }

    /*---call signup api (1) or upload image api (2)---*/
    private void callApi(int tag) {
        // Without a network, only a toast is shown. No progress dialog opens, so there is nothing
        // left for onResponse to dismiss.
        if (Utils.isNetworkAvailable(this)) {
            // The progress dialog stays up until onResponse, because both APIs report back to this
            // activity as their listener.
            Utils.showProgressDailog(this);

            if (tag == 1){
                if (signupAPI == null) {
                    signupAPI = new SignupAPI(this, this);
                }
                signupAPI.execute(getUserInfoResult);
            } else if (tag == 2){
                if(uploadImageAPI == null){
                    uploadImageAPI = new UploadImageAPI(this, this);
                }
                uploadImageAPI.execute(selectedImagePath);
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
        }

    }

    /*---call login buton */
    public void btntvLogin(View view) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);

    }

    /*---click on image view---*/
    public void ivSignupProfilePic(View v) {
        // checkPermission passes when either storage or camera is granted. If neither is granted,
        // both requests are made and the picker does not open, so the user has to tap the image
        // again after granting.
        if(checkPermission()){
            PickPhoto();
        }else {

            requestPermission(v);
            requestPermissionForCamera(v);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void btnIvBack(View view) {
        finish();

    }

    /*---Pick Photo alert---*/
    public void PickPhoto() {
        try {
            AlertDialog.Builder menuAleart = new AlertDialog.Builder(SignUpActivity.this);
            // The two labels are read from resources and compared by text in onClick, so the item
            // the user picks is found by its label rather than its position.
            final String[] menuList = {getResources().getString(R.string.Open_Camera_Take_Photo), getResources().getString(R.string.Open_Camera_From_Gallery)};
            menuAleart.setTitle(getResources().getString(R.string.Open_Camera_Title));
            menuAleart.setItems(menuList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    if (menuList[item].equalsIgnoreCase(getResources().getString(R.string.Open_Camera_Take_Photo))) {
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, selectedImagePath);
                        // Request code 100 marks a camera result and 0 marks a gallery result.
                        // onActivityResult tells the two apart by these codes.
                        startActivityForResult(cameraIntent, 100);

                    } else if (menuList[item].equalsIgnoreCase(getResources().getString(R.string.Open_Camera_From_Gallery))) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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

    /*---onActivity Result to set image---*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent, such as a cancelled pick that returns no intent, leaves the image
        // and the path unchanged.
        if (requestCode == 100 && data != null) {

            try {
                // Only a result carrying the "data" extra is handled. Otherwise the photo is
                // ignored.
                if (data.hasExtra("data")) {
                    Bitmap photo = null;
                    if (data.getData() == null) { // no content URI, use the thumbnail extra
                        photo = (Bitmap) data.getExtras().get("data");
                    } else { // load the bitmap from the returned content URI
                        photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG quality 1 out of 100 gives the smallest output. The bytes are decoded
                    // back, so the preview shows the compressed image.
                    photo.compress(Bitmap.CompressFormat.JPEG, 1, stream);
                    byteArrayImage = stream.toByteArray();
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
                    ivSignUpProfilePic.setImageBitmap(bmp);
                    // The photo is saved into the MediaStore to get a content URI. That URI is
                    // then resolved to a file path, so camera photos also reach the upload as a
                    // path.
                    Uri tempUri = getImageUri(this, photo);
                    // CALL THIS METHOD TO GET THE ACTUAL PATH
                    selectedImagePath = getRealPathFromURI(tempUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == 0 && data != null) {

            try {
                Uri selectedImageUri = data.getData();
                String[] projection = { MediaStore.MediaColumns.DATA};
                CursorLoader cursorLoader = new CursorLoader(this, selectedImageUri, projection, null, null, null);
                // Try-with-resources closes the cursor. The first row is taken as the chosen
                // image.
                try (Cursor cursor = cursorLoader.loadInBackground()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    selectedImagePath = cursor.getString(column_index);
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();

                // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
                // allocates no pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, opts);
                // halve the sample size while both sides stay at least 200px
                int scale = 1;
                // Example: a 1600x1200 image gives 800x600 at scale 1, so scale becomes 2. At
                // scale 2 it gives 400x300, so scale becomes 4. At scale 4 it gives 200x150, and
                // 150 < 200 stops the loop. inSampleSize 4 then decodes about 400x300.
                while (opts.outWidth / scale / 2 >= 200
                        && opts.outHeight / scale / 2 >= 200) {
                    scale *= 2;
                }

                opts.inSampleSize = scale;
                opts.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, opts);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 1, baos);
                // Only the preview is downsampled. selectedImagePath still points at the full
                // file, and that file is what gets uploaded.
                ivSignUpProfilePic.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
       inImage.compress(Bitmap.CompressFormat.JPEG, 1, bytes);
        // insertImage stores the bitmap in the shared image collection under the title "Title" and
        // returns its content URI as a string, which is parsed into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column, the file path on storage, from the first row of the query for this
     * URI. The cursor is closed on return.
     */
    public String getRealPathFromURI(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    /*  Funtion Access Gallary permission*/
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(SignUpActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultCamera = ContextCompat.checkSelfPermission(SignUpActivity.this, android.Manifest.permission.CAMERA);
        // Granting either permission alone is enough to return true.
        if (result == PackageManager.PERMISSION_GRANTED || resultCamera == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /*  Funtion Request Gallary permission   */
    private void requestPermission(View view) {
        // When Android advises showing a rationale, only a snackbar appears and no request is made
        // on this tap.
        if (ActivityCompat.shouldShowRequestPermissionRationale(SignUpActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(view, getResources().getString(R.string.gallery_image_Permission_Allow), Snackbar.LENGTH_LONG).show();
        } else {

            // Storage and camera are requested together under PERMISSION_REQUEST_CODE. The handler
            // reads only grantResults[0], which is the storage result.
            ActivityCompat.requestPermissions(SignUpActivity.this, new String[]
                    {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    private void requestPermissionForCamera(View view) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(SignUpActivity.this, android.Manifest.permission.CAMERA)) {
            Snackbar.make(view, getResources().getString(R.string.camera_image_Permission_Allow), Snackbar.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(SignUpActivity.this, new String[]
                    {android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    /*Funtion Request permission result*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results only produce toasts. Neither case opens the photo picker.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.gallery_image_Permission_Granted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.gallery_image_Permission_Denied), Toast.LENGTH_LONG).show();
                }
                break;

            case CAMERA_PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.camera_image_Permission_Granted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SignUpActivity.this, getResources().getString(R.string.camera_image_Permission_Denied), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /*---response listener of signup and upload image api---*/
    @Override
    public void onResponse(String tag, Constant.API_RESULT result, Object obj) {
        // The dialog is dismissed for every response, success or failure. A failure does nothing
        // else.
        Utils.dismissProgressDailog();
        // A successful sign-up opens HelpPager without finishing this activity, so it stays on the
        // back stack.
        if (tag == "signup" && result == Constant.API_RESULT.SUCCESS) {
            Intent intent = new Intent(SignUpActivity.this, HelpPager.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);

        }else if (tag == ":9989/api/upload" && result == Constant.API_RESULT.SUCCESS) {
                // By this point getValues has already filled the user data, so adding the uploaded
                // image name completes the payload before the sign-up call.
                getUserInfoResult.profilePic = uploadImageAPI.imageNameResponse;
                callApi(1);
        }
    }
}

/*
 * Collects a goal's title, description, measure, dates, completion flag and an optional photo,
 * then submits it through AddGoalAPI. A photo comes from the camera or gallery through
 * onActivityResult, which sets selectedImagePath and the preview. On submit, if a photo is chosen
 * and the network is up, UploadImageAPI runs first. Its success in onResponse stores the returned
 * image name in getGoalListResult before AddGoalAPI is called; otherwise AddGoalAPI runs at once.
 * Each call shows a progress dialog that onResponse dismisses, and a successful add closes the
 * activity with RESULT_OK.
 */
package com.melvavia.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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
import android.provider.MediaStore.MediaColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavia.Model.GoalListResult;
import com.melvavia.R;
import com.melvavia.api.AddGoalAPI;
import com.melvavia.api.UploadImageAPI;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.io.ByteArrayOutputStream;

public class AddGoalActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

	// Permission request codes
	private static final int PERMISSION_REQUEST_CODE = 1;
	/**
	 * Request code for the camera-only permission request; PERMISSION_REQUEST_CODE covers the
	 * combined storage and camera request.
	 */
	public static final int CAMERA_PERMISSION_REQUEST_CODE = 2;

	private EditText etTilte = null;
	private EditText etDescription = null;
	private EditText etHowMeasured = null;
	private CheckBox chStatus = null;
	private TextView etDuedate = null;
	private TextView etCompletiondate = null;
	private ImageView ivGoalImage = null;
	/**
	 * An empty string means no photo is chosen; SubmitClick compares against "" to decide whether
	 * an upload is needed.
	 */
	private String selectedImagePath = "";

	/**
	 * Goal built from the form by getValues and sent to AddGoalAPI. It is created lazily and kept
	 * across submits, so a goal_image set by an upload stays on it.
	 */
	public GoalListResult getGoalListResult = null;
	private AddGoalAPI addgoalAPI = null;
	UploadImageAPI uploadImageAPI = null;
	/**
	 * Static, so the JPEG bytes of the last camera photo are shared by every instance of this
	 * activity and outlive it.
	 */
	private static byte[] byteArrayImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgoal);
		Utils.addActivities("AddGoalActivity", this);

		Initialization();
	}

	private void Initialization(){
		etTilte = findViewById(R.id.etTitle);
		etDescription = findViewById(R.id.etDescription);
		etHowMeasured = findViewById(R.id.etHowMeasured);
		ivGoalImage = findViewById(R.id.ivgoal);
		chStatus = findViewById(R.id.chCompletion);
		etDuedate = findViewById(R.id.etDuedate);
		etCompletiondate = findViewById(R.id.etCompletiondate);
	}

	/**
	 * Copies every form field into getGoalListResult and creates it on first use. A ticked
	 * checkbox maps to goalcompletiontype "1", otherwise "0". Exceptions are printed and
	 * swallowed, so a failure can leave the object partly filled.
	 */
	private void getValues(){
		try {
			if(getGoalListResult == null){
				getGoalListResult = new GoalListResult();
			}
			getGoalListResult.goaltitle = Utils.getTextValue(etTilte);
			getGoalListResult.goalDescription = Utils.getTextValue(etDescription);
			getGoalListResult.duedate = Utils.getTextValue(etDuedate);
			getGoalListResult.completiondate = Utils.getTextValue(etCompletiondate);
			getGoalListResult.measured = Utils.getTextValue(etHowMeasured);
			
			if(chStatus.isChecked()){
				getGoalListResult.goalcompletiontype = "1";
			}else{
				getGoalListResult.goalcompletiontype = "0";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Title, then description, must be non-empty; the first empty one gets an inline error and
	 * nothing is sent.
	 */
	private void SubmitClick(){
		try {
			if(Utils.isEmptyText(etTilte)) {
				etTilte.setError(getResources().getString(R.string.vTilte));
			}else if(Utils.isEmptyText(etDescription)) {
				etDescription.setError(getResources().getString(R.string.vDescription));
			}  else{
				Utils.hideKeyBoard(this, etTilte);
				getValues();
				// With no network the local file path is stored as goal_image and the goal is
				// added directly. With network the file is uploaded first, and the add waits for
				// onResponse.
				if(!selectedImagePath.equals("")){
					if(!Utils.isNetworkAvailable(this)){
						getGoalListResult.goal_image = selectedImagePath;
						callApi(1);
					}else {
						callApi(2);
					}
				}else {
					callApi(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tag 1 runs AddGoalAPI with getGoalListResult, and tag 2 runs UploadImageAPI with
	 * selectedImagePath; any other tag only shows the progress dialog. Each API object is created
	 * once and reused, with this activity as both context and listener.
	 */
	private void callApi(int tag){
		Utils.showProgressDailog(this);

		if(tag == 1){
			if(addgoalAPI == null){
				addgoalAPI = new AddGoalAPI(this, this );
			}
			addgoalAPI.execute(getGoalListResult);
		}else if(tag == 2){
			if(uploadImageAPI == null){
				uploadImageAPI = new UploadImageAPI(this, this );
			}
			uploadImageAPI.execute(selectedImagePath);
		}
	}

	public void btnDueDate(View v){
		Utils.setDateTimeField(this, etDuedate);
	}

	public void btnCompletedDate(View v){
		Utils.setDateTimeField(this, etCompletiondate);
	}

	public void btnAddGoalSubmit(View v){
		SubmitClick();
	}

	public void btnIvBack(View v){
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onResponse(String tag, Constant.API_RESULT result, Object object) {
		// Dismissed for every reply; failed replies and unmatched tags do nothing more, so the
		// form stays open for another submit.
		Utils.dismissProgressDailog();

		if(tag == "add_goal" && result == Constant.API_RESULT.SUCCESS){
			setResult(RESULT_OK);
			finish();
			// Called after finish so the closing transition uses these animations.
			overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);
			Toast.makeText(this, getResources().getString(R.string.toast_AddGoal), Toast.LENGTH_LONG).show();

		} else if(tag == ":9989/api/upload" && result == Constant.API_RESULT.SUCCESS) {
			// The goal is created here in case getValues has not run, so goal_image can be set on
			// it.
			if (getGoalListResult == null) {
				getGoalListResult = new GoalListResult();
			}

			// Replaces any local path with the name the server returned, then chains into the add
			// call, whose reply closes the screen.
			getGoalListResult.goal_image = uploadImageAPI.imageNameResponse;
			callApi(1);
		}
	}

	/**
	 * Opens the picker if either storage or camera permission is already granted. Otherwise both
	 * requests are made, and a grant only shows a toast, so the user must tap again to open the
	 * picker.
	 */
	public void ivGoalImage(View view) {
		// Storage or camera permission check
		if(checkPermission()){
			PickPhoto();
		}else {
			//No Permission then request permission
			requestPermission(view);
			requestPermissionForCamera(view);
		}
	}

	// Lets the user take a photo or pick one from the gallery
	public void PickPhoto(){
		try {
			AlertDialog.Builder menuAleart = new AlertDialog.Builder(this);
			final String[] menuList = {getResources().getString(R.string.Open_Camera_Take_Photo), getResources().getString(R.string.Open_Camera_From_Gallery)};

			menuAleart.setTitle(getResources().getString(R.string.Open_Camera_Title));
			menuAleart.setItems(menuList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					// The chosen item is matched by its label text, so the two labels must stay
					// distinct. Request code 100 marks a camera capture and 0 a gallery pick, and
					// onActivityResult branches on these codes.
					if (menuList[item].equalsIgnoreCase(getResources().getString(R.string.Open_Camera_Take_Photo))) {

						Intent cameraIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImagePath);
						startActivityForResult(cameraIntent, 100);

					} else if (menuList[item].equalsIgnoreCase(getResources().getString(R.string.Open_Camera_From_Gallery))) {
						Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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

	// Set the picked or captured image in image view
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera branch, handled only when the result intent carries a "data" extra. The bitmap
		// comes from that extra, or from the content URI when one is returned.
		if (requestCode == 100 && data != null) {
			try {
				if (data.hasExtra("data")) {

					Bitmap photo = null;

					if (data.getData() == null) {
						photo = (Bitmap) data.getExtras().get("data");

					} else {
						photo = MediaStore.Images.Media.getBitmap(
								getContentResolver(), data.getData());
					}

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG quality 1 gives the smallest file at the lowest quality; the preview is
					// decoded from these bytes, so it shows the compressed image.
					photo.compress(Bitmap.CompressFormat.JPEG, 1, stream);
					byteArrayImage = stream.toByteArray();

					Bitmap bmp = BitmapFactory.decodeByteArray(byteArrayImage, 0, byteArrayImage.length);
					ivGoalImage.setImageBitmap(bmp);

					// The photo is saved into MediaStore and its DATA column is read back, which
					// gives a file path for selectedImagePath.
					Uri tempUri = getImageUri(this, photo);

					selectedImagePath = getRealPathFromURI(tempUri);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 0 && data != null) {
			// Gallery branch: resolves the picked URI to a file path through the DATA column, then
			// decodes a downscaled preview from that file.
			try {
				Uri selectedImageUri = data.getData();
				String[] projection = {MediaColumns.DATA};

				// Calling loadInBackground directly runs the query on this thread, and
				// try-with-resources closes the cursor.
				CursorLoader cursorLoader = new CursorLoader(AddGoalActivity.this, selectedImageUri, projection, null, null, null);
				try (Cursor cursor = cursorLoader.loadInBackground()) {
					// Throws if the provider has no DATA column; the catch below then leaves the
					// path and the preview unchanged.
					int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
					cursor.moveToFirst();

					selectedImagePath = cursor.getString(column_index);
				}

				Bitmap bm;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(selectedImagePath, options);

				final int REQUIRED_SIZE = 200;

				// Doubles scale while both halved sides stay at least 200. For 1600x1200, scale 1
				// gives halves of 800 and 600, and scale 2 gives 400 and 300. At scale 4 the
				// halves are 200 and 150, and 150 fails, so scale 4 decodes a 400x300 bitmap. A
				// 300x300 image keeps scale 1.
				int scale = 1;
				while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE)
					scale *= 2;
				options.inSampleSize = scale;
				options.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeFile(selectedImagePath, options);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 1, baos);

				ivGoalImage.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the bitmap in the MediaStore image collection under the title "Title" and parses the
	 * content URI string it returns.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 1, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Reads the DATA column of the first row for the URI, which holds the file path of the image.
	 */
	public String getRealPathFromURI(Uri uri) {
		try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			return cursor.getString(idx);
		}
	}

	/**
	 * Returns true when at least one of the two permissions is granted, so camera alone or storage
	 * alone is enough to open the picker.
	 */
	private boolean checkPermission() {
		int resultStorage = ContextCompat.checkSelfPermission(AddGoalActivity.this, WRITE_EXTERNAL_STORAGE);
		int resultCamera = ContextCompat.checkSelfPermission(AddGoalActivity.this, CAMERA);

		return (resultStorage == PackageManager.PERMISSION_GRANTED || resultCamera == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * If the system asks for a rationale for storage, only a Snackbar is shown and nothing is
	 * requested. Otherwise storage and camera are requested together under
	 * PERMISSION_REQUEST_CODE.
	 */
	private void requestPermission(View view) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
			Snackbar.make(view, getResources().getString(R.string.gallery_image_Permission_Allow), Snackbar.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Same pattern for the camera alone, under CAMERA_PERMISSION_REQUEST_CODE.
	 */
	private void requestPermissionForCamera(View view) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
			Snackbar.make(view, getResources().getString(R.string.camera_image_Permission_Allow), Snackbar.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked, which for PERMISSION_REQUEST_CODE is storage; an
		// empty result array counts as denied.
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

/*
 * Collects the fields for a new circle (a square-cropped avatar image, a name, a tag, a map-picked
 * address and a description) and uploads them in one multipart call. Tapping the avatar row opens
 * an action sheet. The camera or gallery image is written to a fixed file on external storage and
 * passed to the crop screen. The crop output URI then replaces imageUri and is shown in iv_head.
 * The address and tag come back from their picker activities through onActivityResult. The submit
 * row checks that the avatar and three texts are present, sends imageUri's file, and on success
 * clears the static URIs and closes the screen.
 */
package com.renrenex.android.chs.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.TagActivity;
import com.renrenex.android.chs.activity.selectphotos.utils.BitmapUtils;
import com.renrenex.android.chs.helper.Exif;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class CreateCircleActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them together with
	 * Crop.REQUEST_CROP, so each value has to be distinct.
	 */
	private final int REQUEST_CAMERA = 0x00;

	private final int SELECT_FILE = 0x01;

	private final int CROP_PICTURE = 0x02;

	/**
	 * Request code of the map picker (CreateCircleMapActivity).
	 */
	private final int CHOOSE_ADDRESS = 0x03;

	private final int CHOOSE_TAG = 0x04;


	/**
	 * Static, so it outlives this activity instance. It first names the fixed file that the camera
	 * or gallery image is written to. After cropping it holds the crop output URI that the submit
	 * step uploads. It is cleared on a successful create.
	 */
	private static Uri imageUri;
	/**
	 * Crop output target in the app cache directory; handleCrop only shows the result when this is
	 * non-null.
	 */
	private static Uri avatar_destination;

	private TextView tv_Name, tv_address, tv_introduce;

	private ImageView iv_head;

	private EditText createCircle;
	private EditText circleDesc;

	/**
	 * Tag sent with the create call; stays 1 until the tag picker returns a non-empty tag_id.
	 */
	private int tagId = 1;

	/**
	 * Coordinates from the map picker; they stay 0.0 until an address is chosen, and the submit
	 * check looks only at the address label, not at these.
	 */
	private double address_lat = 0.0d;

	private double address_lon = 0.0d;

	/**
	 * Last name returned by the map picker; the label shows it, and the upload reads the label
	 * rather than this field.
	 */
	private String address = "";

	private String circleAddress;

	private String createAddress = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createcircle);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_CreateCircle3).setOnClickListener(this);

		tv_Name = (TextView) findViewById(R.id.edi_CreateCircle);
		tv_address = (TextView) findViewById(R.id.txt_CircleAddress);
		tv_introduce = (TextView) findViewById(R.id.edi_circle_desc);

		iv_head=(ImageView)findViewById(R.id.img_circle_avatar);

		findViewById(R.id.rl_CreateCircle8).setOnClickListener(this);

		findViewById(R.id.rl_CreateCircle5).setOnClickListener(this);
		findViewById(R.id.rl_CreateCircle4).setOnClickListener(this);
		tv_Name.setOnClickListener(this);
		((TextView)findViewById(R.id.txt_name)).setText("创建圈子");

		// edi_CreateCircle is bound twice, as tv_Name and createCircle, so both names refer to the
		// same view; tv_introduce and circleDesc likewise share edi_circle_desc.
		createCircle = (EditText) findViewById(R.id.edi_CreateCircle);

		circleDesc = (EditText) findViewById(R.id.edi_circle_desc);

		// The cursor stays hidden until the name field is tapped, which the edi_CreateCircle case
		// in onClick handles.
		createCircle.setCursorVisible(false);
	}

	/**
	 * Dispatches taps by view id: back, avatar action sheet, submit, address picker, tag picker
	 * and the name field.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_CreateCircle3:

			// Both text fields lose focus and the keyboard is hidden before the sheet opens;
			// onDismiss and onOtherButtonClick make them focusable again.
			createCircle.setFocusable(false);
			circleDesc.setFocusable(false);

			InputMethodManager inputMethodManager;
			inputMethodManager = ((InputMethodManager) this
					.getApplicationContext().getSystemService(
							INPUT_METHOD_SERVICE));
			EditText editText = (EditText) findViewById(R.id.edi_CreateCircle);
			inputMethodManager.hideSoftInputFromWindow(
					editText.getWindowToken(), 0);

			this.setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "从相册选择")
					.setCancelableOnTouchOutside(true).setListener(this).show();

			break;
		case R.id.rl_CreateCircle8:

			// Validation runs in order avatar, name, address text, description; the first empty
			// one shows its warning and the break leaves the switch without submitting.
			if(iv_head.getDrawable()==null){
				showSimpleWarnDialog(HSMessages.EMPTY_CIRCLE_PHOTO);
				break;
			};

			String circleNameTrim=((EditText)findViewById(R.id.edi_CreateCircle)).getText().toString().trim();
			if(circleNameTrim.length()==0){
				showSimpleWarnDialog(HSMessages.EMPTY_CIRCLE_NAME);
				break;
			}

			circleAddress=((TextView)findViewById(R.id.txt_CircleAddress)).getText().toString().trim();
			if(circleAddress.length()==0){
				showSimpleWarnDialog(HSMessages.EMPTY_CIRCLE_ADDRESS);
				break;
			}

			String circleDescriptionTrim=((EditText)findViewById(R.id.edi_circle_desc)).getText().toString().trim();
			if(circleDescriptionTrim.length()==0){
				showSimpleWarnDialog(HSMessages.EMPTY_CIRCLE_DESC);
				break;
			}

			// Uploads the file behind imageUri as image/jpeg; handleCrop sets imageUri to the crop
			// output just before filling iv_head.
			TypedFile imgFile=new TypedFile("image/jpeg", new File(imageUri.getPath()));

			showSimpleProgress();

			UserService apiService = restAdapter.create(UserService.class);

			// Sends the session token and user id from HSGlobal with the trimmed fields and the
			// map coordinates; the address argument is the label text, not the address field.
			apiService.getCreateCircle(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
					circleNameTrim, tagId, circleDescriptionTrim, address_lat, address_lon, circleAddress, imgFile,
			new Callback<APIModel>() {
				@Override
				public void success(APIModel apiModel, Response response) {

					hideSimpleProgress();

					// A rejection from the server shows the server's own message; only an OK
					// response clears the static URIs and closes the screen.
					if(apiModel.isOk()){

						imageUri=null;
						avatar_destination=null;
						Toast.makeText(CreateCircleActivity.this,
							HSMessages.CREATE_CIRCLE_SUCCESSFUL, Toast.LENGTH_SHORT).show();

						finish();
					}else{
						showSimpleWarnDialog(apiModel.getMessage());
					}
				}

				@Override
				public void failure(RetrofitError error) {

					// Any Retrofit error ends here and shows a generic network message.
					hideSimpleProgress();
					showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
				}
			});

			break;
		// Opens the map picker; its result arrives in onActivityResult under CHOOSE_ADDRESS.
		case R.id.rl_CreateCircle5:
			intent = new Intent();
			intent.setClass(this, CreateCircleMapActivity.class);
			startActivityForResult(intent, CHOOSE_ADDRESS);
			break;
		case R.id.rl_CreateCircle4:
			startActivityForResult(new Intent(this, TagActivity.class), CHOOSE_TAG);
			break;
		case R.id.edi_CreateCircle:
			createCircle.setCursorVisible(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the focusability removed when the sheet opened; touch-mode focus is re-enabled
	 * separately, since setFocusable(false) also clears it.
	 */
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

		createCircle.setFocusable(true);
		createCircle.setFocusableInTouchMode(true);
		circleDesc.setFocusable(true);
		circleDesc.setFocusableInTouchMode(true);
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		createCircle.setFocusable(true);
		createCircle.setFocusableInTouchMode(true);
		circleDesc.setFocusable(true);
		circleDesc.setFocusableInTouchMode(true);

		// Creates the folder for the fixed avatar file; a failure is only logged and the flow
		// continues.
		File file = new File(Environment.getExternalStorageDirectory(),
				"/renrenex/");
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
			}
		}
		imageUri = null;

		// Both sources share one fixed path, so each pick overwrites the previous source file.
		imageUri = Uri.parse("file://"
				+ Environment.getExternalStorageDirectory()
				+ "/renrenex/circle_avatar.jpg");

		if (index == 0) {
			// EXTRA_OUTPUT makes the camera write the full picture to imageUri, so the
			// REQUEST_CAMERA branch reads the file rather than the result intent.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, SELECT_FILE);
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		return intent;
	}

	/**
	 * Only RESULT_OK results are handled; a cancelled camera, gallery, picker or crop leaves all
	 * state as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CAMERA:
					// The crop reads the camera file at imageUri and writes a square result to the
					// cache file "cropped", which each crop overwrites.
					avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
					Crop.of(imageUri, avatar_destination).asSquare().start(this);
					break;
				case SELECT_FILE:
					Uri selectedImageUri = data.getData();
					Bitmap image = null;

					// Below KitKat the URI is resolved to a file path through MediaStore and
					// decoded whole; from KitKat on it is read through a file descriptor with
					// downsampling.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						String selectedImagePath = getPath(selectedImageUri);
						image = BitmapFactory.decodeFile(selectedImagePath);
					}
					else {
						AssetFileDescriptor parcelFileDescriptor = null;
						try {
							parcelFileDescriptor =
								getContentResolver().openAssetFileDescriptor(
									selectedImageUri, "r");
							long size = parcelFileDescriptor.getLength();

							// Downsample roughly one step per megabyte of file size
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Integer division gives whole megabytes: a 3,500,000-byte file gives
							// 3, which BitmapFactory rounds down to 2 and so decodes at half size
							// per side. Files under 1,000,000 bytes give 0, which decodes at full
							// size.
							options.inSampleSize = (int) (size / 1000000);
							image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor
								.getFileDescriptor(), null, options);
							parcelFileDescriptor.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError oome) {

						} finally {
							if (parcelFileDescriptor != null) {
								try {
									parcelFileDescriptor.close();
								} catch (IOException e1) {
								}
							}
						}
					}
					// A failed decode, including a swallowed OutOfMemoryError, leaves image null
					// and ends the branch without cropping.
					if(image == null) break;

					// Applies the source's EXIF orientation so the saved copy is upright before
					// cropping.
					Matrix matrixEXIF = Exif.getRotationMatrix(
							selectedImageUri.getPath(), "jpeg", getBaseContext(),
							selectedImageUri);
					Bitmap adjustedBitmap = Bitmap.createBitmap(image, 0, 0, image
							.getWidth(), image.getHeight(), matrixEXIF, true);

					if(adjustedBitmap == null) break;

					// The rotated bitmap is written over the fixed file at imageUri, and the crop
					// starts only if that save reports success.
					boolean result = HSUtility.saveBmpToLocation(adjustedBitmap, imageUri.getPath());
					if(result) {
						avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
						Crop.of(imageUri, avatar_destination).asSquare().start(this);
					}
					break;
				case CHOOSE_ADDRESS:
					// Missing extras fall back to 0.0.
					address_lat = data.getDoubleExtra("choose_address_lat", 0.0d);

					address_lon = data.getDoubleExtra("choose_address_lon", 0.0d);

					address = data.getStringExtra("choose_address");
					TextView tv = (TextView) findViewById(R.id.txt_CircleAddress);
					tv.setText(address);
					break;
				case CHOOSE_TAG:
					// "" when the picker is finished with no tag chosen
					if (data.getStringExtra("tag_id").length() > 0) {
						// parseInt throws NumberFormatException if the picker returns non-numeric
						// text.
						tagId = Integer.parseInt(data.getStringExtra("tag_id"));
						((TextView) findViewById(R.id.txt_CircleTag)).setText(data.getStringExtra("zone_name"));
					}
					break;
				// Crop results come back with the crop library's request code and go to
				// handleCrop.
				case Crop.REQUEST_CROP:
					handleCrop(resultCode, data);
					break;
			}
		}
	}

	/**
	 * Replaces imageUri with the crop output and shows it in iv_head after rotating it by its EXIF
	 * degree; any decode or rotation exception is only printed, which leaves the avatar view
	 * unchanged.
	 */
	private void handleCrop(int resultCode, Intent result) {

		if (resultCode == Activity.RESULT_OK) {
			try {
				// An OutOfMemoryError here is swallowed and imageUri keeps its earlier value.
				imageUri = Crop.getOutput(result);
			} catch (OutOfMemoryError oem) {
			}

			if (avatar_destination != null && imageUri != null) {

				try {
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					int degree = BitmapUtils.readPictureDegree(imageUri.getPath());

					bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
					iv_head.setImageBitmap(bitmap);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the DATA column of the first row for the URI. With no cursor it falls back to the
	 * URI's own path, and a null URI gives null. managedQuery leaves the cursor's lifecycle to the
	 * activity, so it is not closed here.
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (uri == null) {
			return path;
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
		} else {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Decodes the full stream without sampling; returns null when the URI cannot be opened or the
	 * data cannot be decoded.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}


	/**
	 * Analytics page start and session resume, paired with the page end and pause in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CreateCircleActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CreateCircleActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The three text fields and the coordinates are restored. tagId is not put in the bundle.
		address_lat = savedInstanceState.getDouble("address_lat");
		address_lon = savedInstanceState.getDouble("address_lon");
		if (savedInstanceState.getString("name") != null)
			tv_Name.setText(savedInstanceState.getString("name"));
		if (savedInstanceState.getString("address") != null)
			tv_address.setText(savedInstanceState.getString("address"));
		if (savedInstanceState.getString("introduce") != null)
			tv_introduce.setText(savedInstanceState.getString("introduce"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (tv_Name.getText() != null)
			outState.putString("name", tv_Name.getText().toString());
		if (tv_address.getText() != null)
			outState.putString("address", tv_address.getText().toString());
		if (tv_introduce.getText() != null)
			outState.putString("introduce", tv_introduce.getText().toString());
		outState.putDouble("address_lat", address_lat);
		outState.putDouble("address_lon", address_lon);
		super.onSaveInstanceState(outState);
	}
}

/*
 * Runs the second registration step: it collects a nickname, star sign, sex, optional invite code
 * and a required avatar, then uploads them with the phone number and password passed in by the
 * caller. The avatar comes from the action sheet, either the camera or the gallery. Either way the
 * image is first written to the timestamped file in imageUri, then cropped square into the cache
 * file held in avatar_destination. handleCrop then points imageUri at the crop output, which is
 * the file btn_register uploads. On a successful registration it fetches the profile, marks the
 * user online, connects the WebSocket and opens the tab screen.
 */
package com.renrenex.android.chs.activity.user;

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
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.me.ChooseSexActivity;
import com.renrenex.android.chs.activity.selectphotos.utils.BitmapUtils;
import com.renrenex.android.chs.helper.BitmapUtil;
import com.renrenex.android.chs.helper.Exif;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.MeInfoModel;
import com.renrenex.android.chs.model.UserModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.renrenex.android.chs.service.WebSocketService;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Acts as click listener for the back, avatar, register, star-sign and sex views, and as the
 * action sheet's listener, so each flow starts in onClick or onOtherButtonClick and ends in
 * onActivityResult.
 */
public class RegisterNextActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener{

	private ImageView iv_head;
	private TextView tv_nickName;
	private TextView tv_starZoom;
	private TextView tv_sex;
	private TextView tv_inviteCode;

	/**
	 * Each request code is used by onActivityResult to route a result back to its flow; crop
	 * results arrive there under Crop.REQUEST_CROP instead.
	 */
	private final int REQUEST_CAMERA = 0;
	private final int SELECT_FILE = 1;
	private final int CROP_PICTURE = 2;	
	private final int CHOOSE_STAR_SIGN = 3;
	private final int CHOOSE_SEX = 4;
	
	/**
	 * Filled from the launching intent in onCreate and sent unchanged to the register call.
	 */
	private String telephone_number = "";
	private String password = "";
	/**
	 * These are static, so they are shared by every instance and outlive this activity while the
	 * process lives. The path chosen before launching the camera or cropper is also kept in the
	 * saved state, so it is still there if the process is killed meanwhile.
	 */
	private static Uri imageUri, avatar_destination;

	/**
	 * Bytes of the cropped preview, kept only so onRestoreInstanceState can redraw iv_head; the
	 * upload reads the file at imageUri, not these bytes.
	 */
	private byte[] b_head;
	
	/**
	 * Resets the per-instance strings; onCreate overwrites both from the intent extras.
	 */
	public RegisterNextActivity(){
		telephone_number = "";
		password = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_next);
		
		// getStringExtra returns null when the extra is absent, and that null is passed on to
		// register as is.
		telephone_number = getIntent().getStringExtra("telephone_number");
		password = getIntent().getStringExtra("password");

		tv_nickName = (TextView)findViewById(R.id.edit_nick_name);
		tv_starZoom  = (TextView)findViewById(R.id.edit_star_sign);
		tv_sex = (TextView)findViewById(R.id.edit_sex);
		tv_inviteCode = (TextView)findViewById(R.id.edInCode);
		iv_head = (ImageView)findViewById(R.id.image_head);
		// Overwrites the static URIs with the saved values, so a process killed while the camera
		// or cropper was open still knows which files to use.
		if(savedInstanceState != null){
			imageUri = savedInstanceState.getParcelable("imageUri");
			avatar_destination = savedInstanceState.getParcelable("avatar_destination");
		}

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_add_avatar).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		tv_starZoom.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		
		((TextView)findViewById(R.id.txt_name)).setText("注册");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register_next, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_add_avatar:
			 // The theme is set before the sheet is built so the sheet picks up this style.
			 setTheme(R.style.ActionSheetStyleIOS7);
			 ActionSheet.createBuilder(this, getSupportFragmentManager())
	                .setCancelButtonTitle("取消")
	                .setOtherButtonTitles("拍照", "从相册选择")
	                .setCancelableOnTouchOutside(true)
	                .setListener(this).show();
			break;
		case R.id.edit_star_sign:
			// The picked star sign comes back through onActivityResult under CHOOSE_STAR_SIGN and
			// fills tv_starZoom.
			Intent intent = new Intent();
			intent.setClass(RegisterNextActivity.this, ChooseStarSignActivity.class);
			startActivityForResult(intent, CHOOSE_STAR_SIGN);
			break;
			
		case R.id.edit_sex:
			Intent intent2 = new Intent();
			intent2.setClass(RegisterNextActivity.this, ChooseSexActivity.class);
			startActivityForResult(intent2, CHOOSE_SEX);
			break;

		case R.id.btn_register:

			//Validation
			String nick_name = ((TextView)this.findViewById(R.id.edit_nick_name)).getText().toString().trim();
			// Checks run in screen order and stop at the first failure, so the user sees one error
			// at a time; the 5 and 10 bounds are measured by HSUtility.length, not by
			// String.length.
			if(nick_name.length() == 0){
				showSimpleErrorDialog(HSMessages.EMPTY_NICK_NAME);				
				return;
			}else if(HSUtility.length(nick_name) < 5){
				showSimpleErrorDialog(HSMessages.ERROR_TAG_LESS_LENGTH);				
				return;
			}else if(HSUtility.length(nick_name) > 10){
				showSimpleErrorDialog(HSMessages.ERROR_TAG_MORE_LENGTH);				
				return;
			}

			String star_sign = ((TextView)this.findViewById(R.id.edit_star_sign)).getText().toString().trim();
			if(star_sign.length() == 0){
				showSimpleErrorDialog(HSMessages.EMPTY_STAR_SIGN);				
				return;
			}			

			String sex = ((TextView)this.findViewById(R.id.edit_sex)).getText().toString().trim();
			if(sex.length() == 0){
				showSimpleErrorDialog(HSMessages.EMPTY_SEX);				
				return;
			}		

			// The invite code is never checked, so an empty string is sent when it is left blank.
			String inCode = ((EditText)this.findViewById(R.id.edInCode)).getText().toString().trim();
			
			// imageUri is the file that gets uploaded. It is the crop's output, avatar_destination,
			// only once a crop has finished, so registration cannot proceed until then.
			if(imageUri == null || !imageUri.equals(avatar_destination)){
				showSimpleErrorDialog(HSMessages.EMPTY_AVATAR);				
				return;
			}
			
			//Loading
			TypedFile image = new TypedFile("image/jpeg", new File(imageUri.getPath()));
			showSimpleProgress();
			UserService service = restAdapter.create(UserService.class);
			// Sends the last known latitude and longitude from HSGlobal along with the device's
			// Android ID.
			service.register(telephone_number, password, nick_name, star_sign, sex, getAndroidId(), HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(), inCode, image, new Callback<UserModel>() {
				@Override
				public void success(UserModel userModel, Response response) {			
					hideSimpleProgress();
					if(userModel.isOk()){
						// The getMeInfo and getUserOnline calls below read the token and user id
						// from HSGlobal after this step.
						setUserLoginInfo(userModel);

						//Reset Image
						b_head = null;
						imageUri = null;
						avatar_destination = null;

						final Intent intent = new Intent();
		               	intent.setClass(RegisterNextActivity.this, HS_TabActivity.class);
		               	// These flags clear the task, so the register screens are not left behind
		               	// the tab screen.
		               	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        		UserService service = restAdapter.create(UserService.class);
		        		// The tab screen opens only after the profile loads; on failure the user
		        		// stays here with a network error even though registration has succeeded.
		        		service.getMeInfo(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<MeInfoModel>() {
		        			@Override
		        			public void success(MeInfoModel meInfoModel, Response response) {
		        				HSGlobal.getInstance().setNick_name(meInfoModel.getNick_name());
		        				HSGlobal.getInstance().setUser_avatar(meInfoModel.getUser_avatar());
		        				startActivity(intent);
		        			}

		        			@Override
		        			public void failure(RetrofitError error) {
		        				showSimpleErrorDialog(HSMessages.NETWORK_ERROR);
		        			}
		        		});
		               	
		               	// Fire-and-forget: both callbacks are empty, so the outcome has no effect.
		               	service.getUserOnline(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<APIModel>() {
							@Override
							public void success(APIModel apiModel, Response response) {
							}
							
							@Override
							public void failure(RetrofitError error) {
							}
						});

		                // Runs straight away without waiting for either request above.
		                WebSocketService.getInstance().connectWSServer(RegisterNextActivity.this);
					}else{
						// The server refused the registration; its own message is shown and the
						// entered data stays on screen.
						showSimpleErrorDialog(userModel.getMessage());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					hideSimpleProgress();
					showSimpleErrorDialog(HSMessages.NETWORK_ERROR);
				}
			});

			break;
		default:
			break;
		}
	}

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // A failure to create the folder is only logged, and the code goes on to build a path
        // inside it.
        File file = new File(Environment.getExternalStorageDirectory(), "/renrenex/");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        
       Date d = new Date();
       // yyyyMMddHHmmss gives each file a one-second timestamp name, so two picks within the same
       // second reuse the same file.
       SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
      
       imageUri = null;
       // Set for both choices: the camera writes straight to this path, while the gallery path
       // later saves the decoded, rotated bitmap here before cropping.
       imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/renrenex/avatar" + sf.format(d) + ".jpg");
		
		// Index 0 is the first title passed to setOtherButtonTitles, the camera; any other index
		// opens the gallery.
		if(index == 0){
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
		}else{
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored; imageUri may then point at a file that was
		// never written, but registration still refuses until a crop has finished.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// Every crop writes to the same cache file, so each new crop replaces the previous
				// avatar.
				avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
	            Crop.of(imageUri, avatar_destination).asSquare().start(this);
				break;
			case SELECT_FILE:
				Uri selectedImageUri = data.getData();
				Bitmap result = null;
				
				// Below KitKat the URI is resolved to a file path through MediaStore; from KitKat
				// on it is read through a file descriptor, which also works for content providers
				// without a DATA column.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                	String imagePath = getPath(selectedImageUri);
                	result = BitmapFactory.decodeFile(imagePath);
                	this.findViewById(R.id.img_grey).setVisibility(View.VISIBLE);
				}else{
					//Continue using newer API
                	AssetFileDescriptor parcelFileDescriptor = null;
                    try {
                    	parcelFileDescriptor = this.getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                    	long fileSize = parcelFileDescriptor.getLength(); 
                    	
                    	// Downsample roughly one step per megabyte of file size
                    	BitmapFactory.Options options = new BitmapFactory.Options();
                        // A 3,500,000-byte file gives 3, which BitmapFactory rounds down to 2 and
                        // so halves each side; files under 1,000,000 bytes give 0, which the
                        // decoder treats as 1 (full size).
                        options.inSampleSize = (int) (fileSize/1000000);
                        
                    	// Returns null if the stream cannot be decoded, in which case no crop is
                    	// started below.
                    	result = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null ,options);
                    	parcelFileDescriptor.close();
                    	this.findViewById(R.id.img_grey).setVisibility(View.VISIBLE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (parcelFileDescriptor != null) {
                            try {
                            	parcelFileDescriptor.close();
                            } catch (IOException e) {
                            }
                        }
                    }               
                }
				
				// The rotation comes from the image's EXIF orientation, so the saved copy is
				// upright before it goes to the cropper.
				Matrix m = Exif.getRotationMatrix(selectedImageUri.getPath(), "jpeg", this.getBaseContext(), selectedImageUri);
				Bitmap adjustedBitmap = null;

				if (result != null) {
					// Applies the rotation matrix to the whole bitmap; true turns on filtering
					// while it is transformed.
					adjustedBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
				}

				if (adjustedBitmap != null) {
					// The rotated image overwrites the file at imageUri, which becomes the crop
					// source; if saving fails, no crop starts and no message is shown.
					if(HSUtility.saveBmpToLocation(adjustedBitmap,imageUri.getPath())){
						avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
			            Crop.of(imageUri, avatar_destination).asSquare().start(this);		            
					} 
				}
				break;
			case CHOOSE_STAR_SIGN:
				// Only reached with RESULT_OK, so the picker is expected to have put this extra
				// into the result.
				tv_starZoom.setText(data.getStringExtra("star_sign"));
				break;
			case CHOOSE_SEX:
				tv_sex.setText(data.getStringExtra("sex"));
				break;
			// Crop results share this switch, so handleCrop is only reached when resultCode is
			// RESULT_OK.
			case Crop.REQUEST_CROP:
		            handleCrop(resultCode, data);
		            break;
			}
		}
	}
	
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// From here on imageUri is the crop output, which is the file register uploads and
			// compares against avatar_destination.
			imageUri = Crop.getOutput(result);
			if(avatar_destination != null){
				this.findViewById(R.id.img_grey).setVisibility(View.VISIBLE);
				
				Bitmap b_cropped = null;
				if(imageUri != null){	
					
					try {
						b_cropped = decodeUriAsBitmap(imageUri);
 						// The decoded crop is rotated again by the degree readPictureDegree reads
 						// from the cropped file.
 						b_cropped = BitmapUtils.rotaingImageView(BitmapUtils.readPictureDegree(imageUri.getPath()), b_cropped);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// If decoding threw, b_cropped is null, so the preview is cleared while
					// imageUri still names the cropped file.
					iv_head.setImageBitmap(b_cropped);
					b_head = BitmapUtil.Bitmap2Bytes(b_cropped);
				}	
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null for a null URI; otherwise it reads the MediaStore DATA column, or falls back to
	 * the URI's own path when the query gives no cursor.
	 */
	public String getPath(Uri uri) {
		String path = null;
        if (uri != null) {
            // Check Path from Uri
            String[] projection = { MediaStore.Images.Media.DATA };
            // managedQuery hands the cursor to the activity, which manages its lifecycle.
            Cursor cursor = managedQuery(uri, projection, null, null, null);

            // Retrieve from Cursor if Available
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Reads only the first row; a single image URI is expected to match one row.
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                // Get from URI
                path = uri.getPath();
            }
        }
        return path;
    }
	
	/**
	 * A missing file is printed and gives null; any other exception from decoding is passed to the
	 * caller, which handleCrop catches.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) throws Exception{
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
	
	/**
	 * Only the text fields and avatar bytes are restored here. imageUri and avatar_destination are
	 * restored in onCreate.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
		// Keys absent from the bundle give null and are skipped, so the views keep whatever they
		// already show.
		if(savedInstanceState.getString("nickName") != null){
			tv_nickName.setText(savedInstanceState.getString("nickName"));
		}
		if(savedInstanceState.getString("starZoom") != null){
			tv_starZoom.setText(savedInstanceState.getString("starZoom"));
		}
		if(savedInstanceState.getString("sex") != null){
			tv_sex.setText(savedInstanceState.getString("sex"));
		}
		if(savedInstanceState.getString("inviteCode") != null){
			tv_inviteCode.setText(savedInstanceState.getString("inviteCode"));
		}
		// Rebuilds the preview from the saved bytes, because the ImageView's bitmap is not
		// otherwise restored here.
		if(savedInstanceState.getByteArray("imageByte") != null){
			b_head = savedInstanceState.getByteArray("imageByte");
			iv_head.setImageBitmap(BitmapUtil.Bytes2Bimap(b_head));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each value is saved as a plain String, so text styling is not kept.
		if(tv_nickName.getText() != null){
			outState.putString("nickName", tv_nickName.getText().toString());
		}
		if(tv_starZoom.getText() != null){
			outState.putString("starZoom", tv_starZoom.getText().toString());
		}
		if(tv_sex.getText() != null){
			outState.putString("sex", tv_sex.getText().toString());
		}
		if(tv_inviteCode.getText() != null){
			outState.putString("inviteCode", tv_inviteCode.getText().toString());
		}
		if(b_head != null){
			outState.putByteArray("imageByte", b_head);
		}
		// Null URIs are saved as well, so onCreate restores null and does not keep a stale path.
		outState.putParcelable("imageUri", imageUri);
		outState.putParcelable("avatar_destination", avatar_destination);
		// The base state is saved after the custom keys, in the same bundle.
		super.onSaveInstanceState(outState);
	}

}

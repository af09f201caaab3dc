/*
 * Lets the user report another user with a category and a photo. The photo comes from the camera
 * or the gallery through an action sheet, lands in the file named by imageUri, is cropped to a
 * square by the Crop library, and the crop is decoded, rotated and shown in im_reportPhoto.
 * Submitting requires that preview, uploads the file at imageUri with the chosen category and the
 * reported user's id from the intent, and closes on an ok reply.
 */
package com.renrenex.android.chs.activity.nearby;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.selectphotos.utils.BitmapUtils;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.AccusationUserModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 举报页面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	/**
	 * Request codes for startActivityForResult; they share one switch with Crop.REQUEST_CROP in
	 * onActivityResult, so all the case values must differ.
	 */
	private final int REQUEST_CAMERA = 0;
	private final int SELECT_FILE = 1;
	private final int CROP_PICTURE = 2;
	
	/**
	 * Category text sent with the report; it starts as the first row's label and each row tap
	 * replaces it, so a report always carries exactly one category.
	 */
	private String jbNeirong;
	private String detailUserID;
	/**
	 * Static, so shared by every instance of the activity. imageUri names the file the camera
	 * writes or the gallery image is copied to, and after a crop it holds the crop output;
	 * avatar_destination is the crop target.
	 */
	private static Uri imageUri;
	private static Uri avatar_destination;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		if (this.getIntent().getStringExtra("detail_user_id") != null) {
			detailUserID = this.getIntent().getStringExtra("detail_user_id");
		}
		jbNeirong = "色情低俗";
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.txt_sure).setOnClickListener(this);
		findViewById(R.id.im_jbPhoto).setOnClickListener(this);
		findViewById(R.id.rel2_1).setOnClickListener(this);
		findViewById(R.id.rel2_2).setOnClickListener(this);
		findViewById(R.id.rel2_3).setOnClickListener(this);
		findViewById(R.id.rel2_4).setOnClickListener(this);
		findViewById(R.id.rel2_5).setOnClickListener(this);

		TextView txtname = (TextView) findViewById(R.id.txt_name);
		txtname.setText("举报");
		TextView txt_back = (TextView) findViewById(R.id.txt_back);
		RelativeLayout relback = (RelativeLayout) findViewById(R.id.btn_back);
		txt_back.setText("取消");
		relback.setVisibility(View.VISIBLE);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
		txt_sure.setText("提交");
		txt_sure.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		// Each row shows its own check mark, hides the other four and stores its label in
		// jbNeirong; the five cases differ only in which image and which text they pick.
		case R.id.rel2_1:
			findViewById(R.id.img_pornographic).setVisibility(View.VISIBLE);
			jbNeirong = "色情低俗";
			findViewById(R.id.img_ad).setVisibility(View.GONE);
			findViewById(R.id.img_politics).setVisibility(View.GONE);
			findViewById(R.id.img_Illegal).setVisibility(View.GONE);
			findViewById(R.id.img_tort).setVisibility(View.GONE);
			break;
		case R.id.rel2_2:
			findViewById(R.id.img_pornographic).setVisibility(View.GONE);
			jbNeirong = "广告骚扰";
			findViewById(R.id.img_ad).setVisibility(View.VISIBLE);
			findViewById(R.id.img_politics).setVisibility(View.GONE);
			findViewById(R.id.img_Illegal).setVisibility(View.GONE);
			findViewById(R.id.img_tort).setVisibility(View.GONE);
			break;
		case R.id.rel2_3:
			findViewById(R.id.img_pornographic).setVisibility(View.GONE);
			jbNeirong = "政治敏感";
			findViewById(R.id.img_ad).setVisibility(View.GONE);
			findViewById(R.id.img_politics).setVisibility(View.VISIBLE);
			findViewById(R.id.img_Illegal).setVisibility(View.GONE);
			findViewById(R.id.img_tort).setVisibility(View.GONE);
			break;
		case R.id.rel2_4:
			findViewById(R.id.img_pornographic).setVisibility(View.GONE);
			jbNeirong = "违法犯罪";
			findViewById(R.id.img_ad).setVisibility(View.GONE);
			findViewById(R.id.img_politics).setVisibility(View.GONE);
			findViewById(R.id.img_Illegal).setVisibility(View.VISIBLE);
			findViewById(R.id.img_tort).setVisibility(View.GONE);
			break;
		case R.id.rel2_5:
			findViewById(R.id.img_pornographic).setVisibility(View.GONE);
			jbNeirong = "侵权举报（诽谤、抄袭、冒用等）";
			findViewById(R.id.img_ad).setVisibility(View.GONE);
			findViewById(R.id.img_politics).setVisibility(View.GONE);
			findViewById(R.id.img_Illegal).setVisibility(View.GONE);
			findViewById(R.id.img_tort).setVisibility(View.VISIBLE);
			break;

		// The sheet's choice arrives in onOtherButtonClick, where index 0 means camera and any
		// other index means the gallery.
		case R.id.im_jbPhoto:
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(ReportActivity.this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "从相册选择")
					.setCancelableOnTouchOutside(true).setListener(this).show();
			break;
		case R.id.txt_sure:
			final ImageView ivImage = (ImageView) findViewById(R.id.im_reportPhoto);
			// Only handleCrop puts a picture into this view, so an empty view means no cropped
			// photo exists and nothing is sent.
			if(ivImage.getDrawable() == null){
				showSimpleWarnDialog(HSMessages.EMPTY_REPORT_PHOTO);
				break;
			}
			
			// After a crop imageUri points at the crop output file, which is uploaded as a JPEG
			// part.
			TypedFile image = new TypedFile("image/jpeg", new File(imageUri.getPath()));
			
			UserService service = restAdapter.create(UserService.class);
			
			// The call is asynchronous; the screen stays open until the callback shows either a
			// toast and finishes, the server's message, or the network error.
			service.getAccusationUser(HSGlobal.getInstance().getToken(),HSGlobal.getInstance().getUser_id(), Integer.parseInt(detailUserID) , jbNeirong, image, new Callback<AccusationUserModel>() {

				@Override
				public void success(AccusationUserModel accusationUserModel, Response response) {
					if (accusationUserModel.isOk()) {
						Toast toast = Toast.makeText(ReportActivity.this, HSMessages.EMPTY_REPORT_OK, Toast.LENGTH_SHORT);
						toast.show();
						finish();
					}else{
						showSimpleWarnDialog(accusationUserModel.getMessage());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
				}
				
			});
			
			break;
		}
	}
	
	
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	
	/**
	 * Description:  选择ActionSheet中的选项
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		File folder = new File(Environment.getExternalStorageDirectory(),
				"/renrenex/");
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
			}
		}

		// Each tap names a new file: avatar, then the time to the second as yyyyMMddHHmmss, then
		// .jpg, under the renrenex folder.
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");

		
		imageUri = null;
		
		imageUri = Uri.parse("file://" +
				Environment.getExternalStorageDirectory() + "/renrenex/avatar"
				+ sf.format(date) + ".jpg");
		
		
		// The camera writes straight to imageUri through EXTRA_OUTPUT; a gallery image is copied
		// there later in onActivityResult.
		if (index == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, SELECT_FILE);
		}
	}
	
	/**
	 * Description: 启动相册的Intent
	 */
	public static Intent getPhotoPickIntent() {
		// ACTION_GET_CONTENT with an image MIME type lets any image provider answer; the pick
		// returns as the result intent's data URI.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// The photo is already at imageUri, so it goes straight to a square crop into the
				// fixed cache file cropped, which is overwritten each time.
				avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
				Crop.of(imageUri, avatar_destination).asSquare().start(ReportActivity.this);
				break;

			case SELECT_FILE:
				Uri selectedImageUri = data.getData();
				
				Bitmap myBitmap = null;
				
				// Before KitKat the URI is resolved to a file path through MediaStore; from KitKat
				// on, the image is read through a file descriptor from the content resolver.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					String selectedImagePath = getPath(selectedImageUri);
                    myBitmap = BitmapFactory.decodeFile(selectedImagePath);
                    findViewById(R.id.im_reportPhoto).setVisibility(View.VISIBLE);
				}else{
					AssetFileDescriptor parcelFileDescriptor = null;
					 try {
						 parcelFileDescriptor =  getContentResolver().openAssetFileDescriptor(selectedImageUri , "r");
						 long fSize = parcelFileDescriptor.getLength();  
						 // Subsamples by whole megabytes of file size: 3,500,000 bytes gives 3,
						 // shrinking the decoded image, while a file under 1,000,000 bytes gives
						 // 0, which decodes at full size.
						 int sampleSize = (int)(fSize/1000000);
						 BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
						 bitmapFactoryOptions.inSampleSize = sampleSize;
						 myBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bitmapFactoryOptions );
					     parcelFileDescriptor.close();
					     findViewById(R.id.im_reportPhoto).setVisibility(View.VISIBLE);
					 } catch (FileNotFoundException e) {
						 e.printStackTrace();
					 } catch (IOException e) {
					     e.printStackTrace();
					 }finally {
					        if (parcelFileDescriptor != null) {
					            try {
					            	parcelFileDescriptor.close();
					            } catch (IOException e1) {
					            	
					            }
					        }
					 } 
				}
				 
			    // Copying the gallery image into the imageUri file lets it follow the same
			    // file-based crop path as a camera photo; if decoding or saving fails, no crop
			    // starts.
			    if(myBitmap!= null){
			    	if(HSUtility.saveBmpToLocation(myBitmap, imageUri.getPath())){
			    		avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
			    		Crop.of(imageUri, avatar_destination).asSquare().start(ReportActivity.this);
			    	}
			    }
				
				break;
				
			case Crop.REQUEST_CROP:
				handleCrop(resultCode, data);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Decodes at full size through the content resolver; a missing file returns null, while other
	 * exceptions, such as an IOException from close, reach the caller.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) throws Exception {

        Bitmap bitmap = null;

        try {

            InputStream inputStream = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();

            bitmap = null;

        }

        return bitmap;

    }
	
	/**
	 * 
	 * Description: 裁剪图片
	 */
	private void handleCrop(int resultCode, Intent result) {
		// On success imageUri becomes the crop output, so later submits upload the cropped file
		// rather than the source photo.
		if (resultCode == RESULT_OK) {
			imageUri = Crop.getOutput(result);
			if(avatar_destination != null){
				findViewById(R.id.im_reportPhoto).setVisibility(View.VISIBLE);
				ImageView ivImage = (ImageView) findViewById(R.id.im_reportPhoto);
				if (imageUri != null) {
					Bitmap bitmap = null;
					try {
						bitmap = decodeUriAsBitmap(imageUri);
						// The bitmap is rotated by the degree value read from the file at
						// imageUri's path; on any exception it is printed and the bitmap reached
						// so far is shown.
						bitmap = BitmapUtils.rotaingImageView(BitmapUtils.readPictureDegree(imageUri.getPath()), bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ivImage.setImageBitmap(bitmap);
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Description: 获取图片路径
	 */
	public String getPath(Uri uri) {
		// Returns null for a null URI; otherwise it reads the MediaStore DATA column of the first
		// row, or uses the URI's own path when the query returns no cursor.
		String path = null;
		   if (uri != null) {

		    String[] projection = { MediaStore.MediaColumns.DATA };
		    Cursor cursor = managedQuery(uri, projection, null, null, null);

		    if (cursor != null) {  

		     int column_index = cursor
		     .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

		     cursor.moveToFirst();

		    path = cursor.getString(column_index);
		    } else{
		        path = uri.getPath();
		    }
		}
		    return path;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so Umeng analytics times this screen under its name.
		MobclickAgent.onPageStart("ReportActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReportActivity");
		MobclickAgent.onPause(this);
	}
}

/*
 * Composes and posts a dynamic, made of either photos or one video. Whether VIDEO_PATH is present
 * in the launching intent picks the mode. Photo mode reads the shared Bimp.tempSelectBitmap list;
 * video mode reads the cover PNG bytes and duration sent by SetVideoCoverActivity. A partition
 * picker started with request code 0 sets the type id and name, shown as #name#. The done button
 * takes the description text and calls the matching UserService upload through Retrofit. On
 * success the screen returns RESULT_OK and closes; otherwise it shows the server message or a
 * network error.
 */
package com.renrenex.android.chs.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.selectphotos.utils.Bimp;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UploadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays 1 unless the intent or the partition picker supplies a string id. parseInt throws
	 * NumberFormatException on a non-numeric value.
	 */
	private int dynamicTypeId = 1;
	private String dynamicDescription = "";
	private String videoPath;
	private String dynamicTypeName;
	/**
	 * Multipart slots for up to six photos. Slots past the number of selected photos stay null.
	 */
	private TypedFile image1;
	private TypedFile image2;
	private TypedFile image3;
	private TypedFile image4;
	private TypedFile image5;
	private TypedFile image6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		if (getIntent().getStringExtra("Dynamic_type_id") != null)
			dynamicTypeId = Integer.parseInt(getIntent().getStringExtra("Dynamic_type_id"));
		if (getIntent().getStringExtra("Dynamic_type_NAME") != null)
			dynamicTypeName = getIntent().getStringExtra("Dynamic_type_NAME");
		TextView txt_differentiateName = (TextView) findViewById(R.id.txt_differentiateName);
		if (dynamicTypeName != null)
			txt_differentiateName.setText("#" + dynamicTypeName + "#");
		else
			txt_differentiateName.setText("#全部#");

		videoPath = getIntent().getStringExtra("VIDEO_PATH");
		if(videoPath == null){
			((TextView)findViewById(R.id.txt_name)).setText("发布照片");
			((RelativeLayout)findViewById(R.id.btn_next)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txt_next)).setText("完成");
			ImageView img_photo = (ImageView)findViewById(R.id.img_photo);
			// Photo mode needs at least one entry in Bimp.tempSelectBitmap. The first entry is the
			// preview, and the count is shown as the badge text.
			img_photo.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
			((ImageView)findViewById(R.id.img_videoIcon)).setImageResource(R.drawable.ic_image);;
			TextView txt_videoTime = (TextView)findViewById(R.id.txt_videoTime);
			txt_videoTime.setText(Bimp.tempSelectBitmap.size() + "张");

		} else {
			((TextView) findViewById(R.id.txt_name)).setText("发布视频");
			((RelativeLayout) findViewById(R.id.btn_next)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_next)).setText("完成");
			byte[] coverData = getIntent().getByteArrayExtra("VIDEO_COVER");
			// Decodes the PNG bytes only to preview them. The raw bytes are read again from the
			// intent at upload time.
			Bitmap cover = BitmapFactory.decodeByteArray(coverData, 0, coverData.length);
			ImageView img_photo = (ImageView) findViewById(R.id.img_photo);
			img_photo.setImageBitmap(cover);
			((ImageView)findViewById(R.id.img_videoIcon)).setImageResource(R.drawable.ic_spshow);
			TextView txt_videoTime = (TextView)findViewById(R.id.txt_videoTime);
			txt_videoTime.setText(getIntent().getStringExtra("VIDEO_DURATION"));
		}



		findViewById(R.id.roundBtn).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Clears the shared selection so a later photo flow starts empty. onBackPressed does
			// the same for the system back key.
			Bimp.tempSelectBitmap.clear();
			finish();
			break;
		case R.id.roundBtn:
			Intent partitionIntent = new Intent(this, PartitionsActivity.class);
			startActivityForResult(partitionIntent, 0);
			break;
		case R.id.btn_next:

			EditText edt_dynamicDescription = (EditText) findViewById(R.id.edt_dynamicDescription);
			// Read at submit time so the latest edit is what gets sent.
			dynamicDescription = edt_dynamicDescription.getText().toString();

			if(videoPath == null) {
				UploadUserDynamicPhoto();
			} else {
				uploadUserDynamicVideo();
			}
			break;

		default:
			break;
		}
	}


	private void UploadUserDynamicPhoto() {

		showSimpleProgress();

		// Each selected bitmap is squared and saved by index to its own cache file, temp1.jpg to
		// temp6.jpg. Indexes above 5 get no file, though the full list size is still sent as the
		// count.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {

			Bitmap cropedImage = HSUtility.MakeSquare(Bimp.tempSelectBitmap.get(i).getBitmap());

			if(i == 0){
				HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp1.jpg");
				image1 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp1.jpg"));

			}else if(i == 1){
				HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp2.jpg");
				image2 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp2.jpg"));

			}else if(i == 2){
				HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp3.jpg");
				image3 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp3.jpg"));

			}else if(i == 3){
				HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp4.jpg");
				image4 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp4.jpg"));

			}else if(i == 4){
				HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp5.jpg");
				image5 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp5.jpg"));

			}else if(i == 5){
				HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp6.jpg");
				image6 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp6.jpg"));

			}
		}

		// Uses the activity's shared restAdapter, unlike the video upload, which builds its own
		// client.
		UserService service = this.restAdapter.create(UserService.class);
		service.UploadUserDynamicPhoto(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
				Bimp.tempSelectBitmap.size(), dynamicDescription, dynamicTypeId,image1,image2,image3,image4,image5,image6, new Callback<APIModel>() {

					@Override
					public void success(APIModel apiModel, Response response) {
						hideSimpleProgress();
						if (apiModel.isOk()) {
							Toast.makeText(UploadActivity.this, "创建动态成功", Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							// Cleared only after success, so a failed upload can be retried with
							// the same selection.
							Bimp.tempSelectBitmap.clear();
							finish();
						} else {
							showSimpleWarnDialog(apiModel.getMessage());
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						hideSimpleProgress();
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	private void uploadUserDynamicVideo() {
		// The cover bytes go to the same cache file each time, overwriting the previous cover. A
		// write error is only logged, and the upload still goes ahead.
		File coverFile = new File(getCacheDir(), "coverFile");
		try {
			coverFile.createNewFile();
			FileOutputStream fos;
			fos = new FileOutputStream(coverFile);
			fos.write(getIntent().getByteArrayExtra("VIDEO_COVER"));
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		TypedFile cover = new TypedFile("image/*", coverFile);
		TypedFile video = new TypedFile("video/*", new File(videoPath));

		showSimpleProgress();
		OkHttpClient okHttpClient = new OkHttpClient();
		// A separate RestAdapter with an OkHttp client sends video uploads to their own endpoint.
		RestAdapter videoRestAdapter  = new RestAdapter.Builder()
                .setEndpoint("http://upload.example:8385//api")
                .setClient(new OkClient(okHttpClient))
                .build();
		UserService service = videoRestAdapter.create(UserService.class);
		service.UploadUserDynamicVideo(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
				getIntent().getStringExtra("VIDEO_DURATION"),
				dynamicDescription, dynamicTypeId,
				cover,
				video,
				new Callback<APIModel>() {
					@Override
					public void success(APIModel apiModel, Response response) {
						hideSimpleProgress();
						if (apiModel.isOk()) {
							Toast.makeText(UploadActivity.this, "创建动态成功", Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							showSimpleWarnDialog(apiModel.getMessage());
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						hideSimpleProgress();
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the partition picker changes the type. Either extra may be
		// absent, which keeps the earlier value.
		if (resultCode == Activity.RESULT_OK) {
			if (data.getStringExtra("Dynamic_type_id") != null)
				dynamicTypeId = Integer.parseInt(data.getStringExtra("Dynamic_type_id"));
			if (data.getStringExtra("Dynamic_type_NAME") != null)
				dynamicTypeName = data.getStringExtra("Dynamic_type_NAME");
			TextView txt_differentiateName = (TextView) findViewById(R.id.txt_differentiateName);
			txt_differentiateName.setText("#" + dynamicTypeName + "#");
		}
	};

	@Override
	public void onBackPressed() {

		Bimp.tempSelectBitmap.clear();
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}

/*
 * Shows the signed-in user's photo album as a paged grid and lets the user add photos from the
 * camera or the gallery. getPhoto fetches pages of 16 at offset skip and appends them to the list
 * held by MyPhotoAdapter, which every load, upload and reload changes in place. The action sheet
 * fixes imageUri to one file under external storage: the camera writes to it directly, while a
 * gallery pick is decoded and saved there before uploadPhoto sends that file. Tapping a photo
 * opens MyPhotoOperationActivity, and an OK result from it clears the list, resets skip and loads
 * again.
 */
package com.renrenex.android.chs.activity.me;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.PhotoModel;
import com.renrenex.android.chs.model.PhotosModel;
import com.renrenex.android.chs.model.UserUploadPhotoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MyPhotoActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    private GridView gridview;
    /**
     * Its list is the only store of loaded photos; getPhoto, uploadPhoto and the reload path
     * change it through getDataList and then call notifyDataSetChanged.
     */
    private MyPhotoAdapter photoAdapter;

    /* 调用系统相机 */
    private final int REQUEST_CAMERA = 0;
    /* 调用系统相册 */
    private final int SELECT_FILE = 1;
    /* 裁剪图片 */
    private final int CROP_PICTURE = 2;
    /* 查看、删除照片 */
    private final int OPERATE_PHOTO = 3;

    /**
     * Target file for both camera output and saved gallery picks; it is set in onOtherButtonClick
     * before either request starts and must still be set when onActivityResult runs, which is why
     * onSaveInstanceState stores it.
     */
    private Uri imageUri;
    /**
     * Page size of each album request.
     */
    private int count = 16;
    /**
     * Offset of the next page; loads add the number returned and uploads add one, so it stays
     * equal to the list size, and both are reset together before a reload.
     */
    private int skip = 0;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myphoto);
        // The camera or gallery may be in front while this screen is recreated.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        findViewById(R.id.txt_sure).setOnClickListener(this);
        findViewById(R.id.rl_MyPhoto5).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText("我的相册");

        TextView txt_sure = (TextView) findViewById(R.id.txt_sure);
        txt_sure.setText("上传");
        txt_sure.setVisibility(View.VISIBLE);

        gridview = (GridView) findViewById(R.id.MyPhoto_gridView);
        photoAdapter = new MyPhotoAdapter(this, new ArrayList<PhotoModel>());
        gridview.setAdapter(photoAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                // The grid index is also the adapter list position, since getItemId returns the
                // position.
                PhotoModel photoModel = photoAdapter.getItem(index);

                int state = 2;

                Intent intent = new Intent();
                intent.setClass(MyPhotoActivity.this, MyPhotoOperationActivity.class);
                // The state goes as a String, not an int, so the receiving screen must read it
                // with getStringExtra.
                intent.putExtra("state", String.valueOf(state));
                intent.putExtra("PHOTO_ALBUM_ID", photoModel.getUser_photo_album_id());
                intent.putExtra("USER_PHOTO", photoModel.getUser_photo());

                // The result comes back in onActivityResult under OPERATE_PHOTO.
                startActivityForResult(intent, OPERATE_PHOTO);
            }
        });

        // First page; skip starts at 0 because a recreated activity gets fresh fields.
        getPhoto();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
            }
            break;
            case R.id.txt_sure: {
                setTheme(R.style.ActionSheetStyleIOS7);
                // "拍照" arrives as index 0 and "从相册选择" as index 1 in onOtherButtonClick.
                ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "从相册选择").setCancelableOnTouchOutside(true).setListener(this).show();
            }
            break;
            case R.id.rl_MyPhoto5: {
                // The load-more row asks for the next page at the current skip.
                getPhoto();
            }
            break;
        }
    }

    /**
     * Example with a total of 20: the first call returns 16, skip becomes 16 and the load-more row
     * stays visible since 16 differs from 20; the next call returns 4, skip becomes 20 and the row
     * is hidden. A response that is not ok changes nothing, and a failure only shows a network
     * warning, leaving skip as it was.
     */
    private void getPhoto() {
        UserService service = restAdapter.create(UserService.class);
        service.getUserPhotoAlbum(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), skip, count, HSGlobal.getInstance().getUser_id(), new retrofit.Callback<PhotosModel>() {
            @Override
            public void success(PhotosModel photosModel, Response response) {
                if (photosModel.isOk()) {
                    int photoQty = photosModel.getTotal();

                    photoAdapter.getDataList().addAll(photosModel.getUser_photo_album());
                    photoAdapter.notifyDataSetChanged();

                    skip += photosModel.getUser_photo_album().size();

                    /* 当前集合的数量等于数据的总数量，加载更多消失 */
                    if (photoQty == photoAdapter.getDataList().size()) {
                        ((RelativeLayout) findViewById(R.id.rl_MyPhoto5)).setVisibility(View.INVISIBLE);
                    } else {
                        ((RelativeLayout) findViewById(R.id.rl_MyPhoto5)).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The folder is checked on every choice; a failed mkdirs is only logged and the flow goes
        // on with the same path.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/renrenex/");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        // The file name is fixed, so each new capture or pick overwrites the previous file.
        imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/renrenex/avatar.jpg");

        if (index == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent photoPick = getPhotoPickIntent();
            startActivityForResult(photoPick, SELECT_FILE);
        }
    }

    public Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    /**
     * helper to retrieve the path of an image URI
     */
    public String getPath(Uri uri) {
        // just some safety built in
        if (uri == null) {
            return null;
        }
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = {MediaStore.Images.Media.DATA};
        // Used only below KitKat; when a cursor exists it returns the column value as is, even if
        // null, unlike getImagePath.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        // this is our fallback here
        return uri.getPath();
    }

    /**
     * Same media-store lookup as getPath, but falls back to the Uri's own path when the column
     * gives null.
     */
    public String getImagePath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        if (path == null) {
            path = uri.getPath();
        }
        return path;
    }

    @SuppressWarnings({"deprecation", "resource"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results do nothing, leaving imageUri and the list as they were.
        if (resultCode == RESULT_OK) {
            Bitmap bmp_head = null;
            switch (requestCode) {
                // The camera has already written to imageUri, so it uploads directly.
                case REQUEST_CAMERA: {
                    uploadPhoto();
                }
                break;
                // A photo was deleted, so the album is loaded again from the start.
                case OPERATE_PHOTO: {
                    photoAdapter.getDataList().clear();
                    skip = 0;
                    getPhoto();
                }
                break;
                case SELECT_FILE: {
                    Uri selectedImageUri = data.getData();
                    // Below KitKat the picked Uri is turned into a file path through the media
                    // store; from KitKat on the bytes are read through the content resolver.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        String selectedImagePath = getPath(selectedImageUri);
                        bmp_head = BitmapFactory.decodeFile(selectedImagePath);
                    } else {
                        AssetFileDescriptor parcelFileDescriptor = null;
                        try {
                            parcelFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                            // Example: a 3,500,000-byte file gives a sample size of 3, while
                            // anything under 1,000,000 bytes gives 0, which the decoder treats as
                            // 1, so no subsampling.
                            long length = parcelFileDescriptor.getLength();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // sample larger files down roughly by their size in megabytes
                            options.inSampleSize = (int) (length / 1000000L);
                            bmp_head = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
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

                    // Saving the decoded bitmap to imageUri lets uploadPhoto always send one local
                    // file whatever the source; if decoding fails or the save returns false,
                    // nothing is uploaded and no message is shown.
                    if (bmp_head != null) {
                        if (HSUtility.saveBmpToLocation(bmp_head, imageUri.getPath())) {
                            uploadPhoto();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * The progress indicator shown here is hidden on both the success and the failure path.
     */
    private void uploadPhoto() {
        showSimpleProgress();

        // The MIME type is fixed as image/jpeg for camera and gallery files alike.
        TypedFile image = new TypedFile("image/jpeg", new File(imageUri.getPath()));

        UserService service = restAdapter.create(UserService.class);
        service.getUploadUserPhoto(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), image, new retrofit.Callback<UserUploadPhotoModel>() {
            @Override
            public void success(UserUploadPhotoModel userUploadPhotoModel, Response response) {
                hideSimpleProgress();

                if (userUploadPhotoModel.isOk()) {
                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setUser_photo(userUploadPhotoModel.getUser_photo());
                    photoModel.setUser_photo_album_id(userUploadPhotoModel.getUser_photo_album_id());

                    // Inserted first, holding the returned photo address and album id.
                    photoAdapter.getDataList().add(0, photoModel);
                    photoAdapter.notifyDataSetChanged();

                    // Keeps skip equal to the list size after the prepend.
                    skip++;

                    showSimpleWarnDialog("上传成功！");

                } else {
                    // A response that is not ok shows the server's own message, and the list stays
                    // unchanged.
                    showSimpleWarnDialog(userUploadPhotoModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideSimpleProgress();

                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a pending camera or gallery result still knows its target
        // file.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; each start here pairs with the end in onPause.
        MobclickAgent.onPageStart("MyPhotoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPhotoActivity");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows one user photo at full size and offers an action sheet to crop it into the user's avatar
 * or background, save it to the gallery, or delete it from the album. onCreate turns the
 * USER_PHOTO extra into a URL, shows the small disk-cached image with a spinner, and swaps in the
 * large variant once it loads. Choosing avatar or background writes the photo view's current
 * bitmap to external storage and starts the crop screen. It records the choice by setting exactly
 * one of two destination URIs, and onActivityResult later sends the crop result to the matching
 * upload. Both destinations go into the saved state so the choice survives recreation while the
 * crop screen is on top.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.UserUploadPhotoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MyPhotoOperationActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
    /**
     * Screen mode from the "state" extra. It defaults to "3", and only "2" changes anything here:
     * it switches the title to the album heading.
     */
    private String states = "3";
    private ImageView photo;
    /**
     * Location of the bitmap written for cropping, passed to the crop screen as its source;
     * handleCrop overwrites it with the crop output URI.
     */
    private Uri imageUri;
    /**
     * After an avatar or background choice only one of these two is non-null, and handleCrop tests
     * avatar_destination to pick the upload. That is why each action-sheet case clears both before
     * setting its own.
     */
    private Uri avatar_destination;
    private Uri background_destination;
    private ImageView resultView;
    /**
     * Stays -1 when the PHOTO_ALBUM_ID extra is absent and is sent to the delete call as it is.
     */
    private int photo_album_id;
    private String user_photo;
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_operation);
        // The crop screen may be in front while this screen is recreated.
        if (savedInstanceState != null) {
            avatar_destination = savedInstanceState.getParcelable("avatar_destination");
            background_destination = savedInstanceState.getParcelable("background_destination");
        }
        photo_album_id = getIntent().getIntExtra("PHOTO_ALBUM_ID", -1);
        user_photo = getIntent().getStringExtra("USER_PHOTO");

        // The USER_PHOTO extra is required, since a null value throws here. A full URL (the album
        // passes PhotoModel's) is used as it is; other values without this marker are treated as
        // paths relative to the media server and get its base prepended.
        if (!user_photo.contains("qiniucdn") && !user_photo.startsWith("http")) {
            user_photo = "http://media.example:8385/" + user_photo;
        }

        if (getIntent().getStringExtra("state") != null) {
            states = getIntent().getStringExtra("state");
        }
        ((TextView) findViewById(R.id.txt_name)).setText("设置头像");
        if (states.equals("2"))
            ((TextView) findViewById(R.id.txt_name)).setText("我的相册");
        photo = (ImageView) findViewById(R.id.img_photo);

        final ImageView img_userPhoto = (ImageView) findViewById(R.id.img_picture);
        final ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        img_userPhoto.setVisibility(View.VISIBLE);
        progressBar1.setVisibility(View.VISIBLE);
        // The small image is loaded with disk-only options into img_picture; the large variant is
        // requested by renaming every ".jpg" occurrence, e.g. "a/b.jpg" becomes "a/b_big.jpg".
        // Only onLoadingComplete acts, so if the large load fails or is cancelled, the small image
        // and spinner stay visible.
        HSGlobal.getInstance().getImageLoader().displayImage(user_photo, img_userPhoto, HSGlobal.getInstance().getOnlyOnDiskOptions());
        HSGlobal.getInstance().getImageLoader().loadImage(user_photo.replace(".jpg", "_big.jpg"), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                img_userPhoto.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                // The large image goes into a different view than the small one, and the small
                // view and the spinner are hidden only at this point.
                photo.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        findViewById(R.id.img_operation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The iOS-style theme is applied before the sheet is built so the sheet takes its
                // style from it.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(MyPhotoOperationActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("返回")
                        .setOtherButtonTitles("设置头像", "设置背景", "保存图片", "删除图片")
                        .setCancelableOnTouchOutside(true)
                        .setListener(MyPhotoOperationActivity.this)
                        .show();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_operation).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Indexes follow the setOtherButtonTitles order: 0 avatar, 1 background, 2 save, 3 delete; the
     * cancel button does not reach this method.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0://设置头像
                // Both destinations are cleared so the one set below is the only marker handleCrop
                // sees.
                avatar_destination = null;
                background_destination = null;
                // The bitmap comes from the photo view's drawing cache, i.e. what the view
                // currently draws at its on-screen size, not the downloaded file.
                photo.buildDrawingCache();
                Bitmap bm = photo.getDrawingCache();

                OutputStream fOut = null;
                try {
                    // Every choice overwrites the same fixed file under external storage. If
                    // opening it fails, a toast is shown and fOut stays null, so the write step
                    // below ends in its empty catch.
                    File root = new File(Environment.getExternalStorageDirectory() + File.separator + "folder_name" + File.separator);
                    root.mkdirs();
                    File sdImageMainDirectory = new File(root, "myPicName" + ".jpg");
                    imageUri = Uri.fromFile(sdImageMainDirectory);
                    fOut = new FileOutputStream(sdImageMainDirectory);
                } catch (Exception e) {
                    Toast.makeText(this, "Error occured. Please try again later.",
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                }

                // Both avatar and background crops write to the same "cropped" file in the app
                // cache directory, so only which destination field is non-null tells the two flows
                // apart; asSquare forces a 1:1 crop.
                avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                Crop.of(imageUri, avatar_destination).asSquare().start(this);
                break;
            case 1://设置背景
                // Same steps as the avatar case, except that the background destination is set.
                avatar_destination = null;
                background_destination = null;
                photo.buildDrawingCache();
                Bitmap btm = photo.getDrawingCache();

                OutputStream ou = null;
                try {
                    File root = new File(Environment.getExternalStorageDirectory() + File.separator + "folder_name" + File.separator);
                    root.mkdirs();
                    File sdImageMainDirectory = new File(root, "myPicName" + ".jpg");
                    imageUri = Uri.fromFile(sdImageMainDirectory);
                    ou = new FileOutputStream(sdImageMainDirectory);
                } catch (Exception e) {
                    Toast.makeText(this, "Error occured. Please try again later.",
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    btm.compress(Bitmap.CompressFormat.PNG, 100, ou);
                    ou.flush();
                    ou.close();
                } catch (Exception e) {
                }
                background_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                Crop.of(imageUri, background_destination).asSquare().start(this);
                break;
            case 2://保存图片
                // Nothing is saved until the large image has loaded into the view. The activity
                // closes only when saving succeeds; on a false result it stays open with no message.
                if (photo.getDrawable() != null && HSUtility.addImageToGallery(getContentResolver(), ((BitmapDrawable) photo.getDrawable()).getBitmap(), "renrenex", "user")) {
                    Toast.makeText(this, "保存图片成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            // The screen closes only after the server confirms the deletion; see deleteUserPhoto.
            case 3:
                deleteUserPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the cropped file at avatar_destination as image/jpeg, together with the global token
     * and user id. An ok response shows a toast and closes the screen. Otherwise the server's
     * message, or the network error text on failure, is shown and the screen stays open.
     */
    private void updateUserAvatar() {
        TypedFile image = new TypedFile("image/jpeg", new File(avatar_destination.getPath()));
        UserService service = restAdapter.create(UserService.class);
        service.uploadUserAvatar(
                HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                image,
                new retrofit.Callback<UserUploadPhotoModel>() {
                    @Override
                    public void success(UserUploadPhotoModel aPIModel,
                                        Response response) {
                        if (aPIModel.isOk()) {
                            Toast.makeText(MyPhotoOperationActivity.this, "设置头像成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            showSimpleWarnDialog(aPIModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                }
        );
    }

    /**
     * Asks the server to remove album entry photo_album_id for the current user. Only this outcome
     * sets RESULT_OK for the caller, so the avatar and background flows do not make the album
     * reload.
     */
    private void deleteUserPhoto() {
        UserService service = restAdapter.create(UserService.class);
        service.deleteUserPhoto(
                HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                photo_album_id,
                new retrofit.Callback<APIModel>() {
                    @Override
                    public void success(APIModel aPIModel,
                                        Response response) {
                        if (aPIModel.isOk()) {
                            Toast.makeText(MyPhotoOperationActivity.this, "删除图片成功", Toast.LENGTH_SHORT).show();
                            // The album reloads on this result.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showSimpleWarnDialog(aPIModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                }
        );
    }

    /**
     * Same upload as updateUserAvatar but with background_destination and uploadUserBackground. On
     * success it closes without a toast and without setting a result.
     */
    private void UpdateUserBackground() {
        TypedFile image = new TypedFile("image/jpeg", new File(background_destination.getPath()));
        UserService service = restAdapter.create(UserService.class);
        service.uploadUserBackground(
                HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                image,
                new retrofit.Callback<APIModel>() {
                    @Override
                    public void success(APIModel aPIModel,
                                        Response response) {
                        if (aPIModel.isOk()) {
                            finish();
                        } else {
                            showSimpleWarnDialog(aPIModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only crop results are handled; other request codes are ignored.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    /**
     * On RESULT_OK the upload is chosen by which destination is set: avatar when
     * avatar_destination is non-null, background otherwise. A cancelled crop does nothing and
     * leaves the screen open. RESULT_ERROR shows the crop library's error message.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            imageUri = Crop.getOutput(result);
            if (avatar_destination != null) {
                updateUserAvatar();
            } else {
                UpdateUserBackground();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without these two entries, a recreation behind the crop screen would leave both destinations
     * null, and handleCrop would then take the background branch with a null URI.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("avatar_destination", avatar_destination);
        outState.putParcelable("background_destination", background_destination);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is reported under this class name; onPause ends the same page, so the start
        // and end calls stay paired.
        MobclickAgent.onPageStart("MyPhotoOperationActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPhotoOperationActivity");
        MobclickAgent.onPause(this);
    }
}

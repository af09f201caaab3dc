/*
 * Shows the signed-in user's own profile and lets the user edit it: the profile fields through
 * chooser screens, and the avatar or background image through camera or gallery, then crop and
 * upload. init fetches the profile with UserService and fills the views; onActivityResult writes
 * each chooser result into SaveDetails and doPost sends the whole profile back. An image pick runs
 * onClick, then onOtherButtonClick, then the camera or picker result, then Crop, then handleCrop,
 * and ends in one of two upload methods. The static imageUri and avatar_destination, the pick
 * flags and skipReload carry state between these callbacks and across process recreation.
 */
package com.renrenex.android.chs.activity.me;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedAdapter;
import com.renrenex.android.chs.activity.nearby.RecentVisitors;
import com.renrenex.android.chs.activity.selectphotos.utils.BitmapUtils;
import com.renrenex.android.chs.helper.BitmapUtil;
import com.renrenex.android.chs.helper.Exif;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.UserDetailModel;
import com.renrenex.android.chs.model.UserDetailsModel;
import com.renrenex.android.chs.model.UserTagModel;
import com.renrenex.android.chs.model.UserUploadPhotoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The activity registers itself as the click listener for every bound view and as the listener for
 * the photo-source ActionSheet, so all user input arrives through onClick and onOtherButtonClick.
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /***********img**********/
    private ImageView iv_head;
    private ImageView iv_backGround;
    private byte[] b_head;
    private byte[] b_backGround;
    private Uri background_destination;

    /**
     * pickAvatar marks an avatar pick and pickBackground a background pick, set so that only one is
     * 1; skipReload is 1 after a result has been applied locally, so the next onResume skips the
     * reload.
     */
    private int pickAvatar,pickBackground,skipReload;
    /**
     * Each request code tells onActivityResult which screen returned. The range check there needs
     * the chooser codes EMOTIONAL_STATE to signature to stay consecutive, so a new chooser code
     * must go inside the 2 to 6 block.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;
    private final int EMOTIONAL_STATE = 2;
    private final int USER_STATE = 3;
    private final int AREA = 4;
    private final int LABEL = 5;
    private final int signature = 6;
    /**
     * Holds the date text for the latest dynamic entry after init has trimmed it to its display
     * form.
     */
    private String date;
    private String signatureName;
    /**
     * Static, so the shared target file path for camera, gallery copy and crop output is kept
     * while the camera or picker is in front; the instance state keeps both for a new process.
     */
    private static Uri imageUri;
    private static Uri avatar_destination;
    private GridView gridview;
    private PersonalDetailedAdapter personalDetailedAdapter;
    private Activity activity;
    /**
     * Set only by a successful init or doPost. onActivityResult copies the reference into
     * SaveDetails, so both names point to the same model object and an edit through one shows
     * through the other.
     */
    UserDetailsModel userDetails = null;
    UserDetailsModel SaveDetails = null;
    private List<UserTagModel> tagsModel = null;

    private Object tag = new Object();

    /**
     * Binds the click targets, then loads the profile once; onResume also calls init while
     * skipReload is not 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        iv_head = (ImageView) findViewById(R.id.img_head);
        iv_backGround = (ImageView) findViewById(R.id.img_picture1);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rel1_4).setOnClickListener(this);
        findViewById(R.id.rel1_3).setOnClickListener(this);
        findViewById(R.id.rel1_5).setOnClickListener(this);
        findViewById(R.id.rel1_7).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.img_picture9).setOnClickListener(this);
        iv_head.setOnClickListener(this);
        findViewById(R.id.rel1).setOnClickListener(this);
        findViewById(R.id.rel1_1_1).setOnClickListener(this);


        init();

    }

    @Override
    public void onClick(View v) {
        // Items that need a result back (the four choosers and the photo sheet) use
        // startActivityForResult with their request code. The plain navigation items use
        // startActivity.
        switch (v.getId()) {
            case R.id.rel1:
                // The theme is switched before the sheet is built so the sheet is created under
                // the ActionSheet style.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();
                // Background pick; the crop result is uploaded as the background because
                // pickBackground is 1 and pickAvatar is 0.
                pickBackground=1;
                pickAvatar=0;
                break;
            case R.id.rel1_7:
                // Opens the visitor list for the user's own id. differentiate is passed as 0 as it
                // stands.
                Intent intent = new Intent();
                intent.putExtra("detail_user_id", HSGlobal.getInstance().getUser_id());
                intent.putExtra("differentiate", 0);
                intent.setClass(MyDataActivity.this, RecentVisitors.class);
                startActivity(intent);
                break;
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.img_head:
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();
                // The flags are set after show() returns. The listener callback only fires once
                // the user taps a sheet button, so the flags are already in place when
                // onOtherButtonClick runs.
                pickAvatar=1;
                pickBackground=0;
                break;
            case R.id.rel1_2:
                // The current text in etSignature goes to SignatureActivity as NICK_NAME. init
                // fills etSignature with the nick name, so the editor opens with that value.
                TextView Signature = (TextView) findViewById(R.id.etSignature);
                signatureName = Signature.getText().toString();
               Intent intent1 = new Intent();

                intent1.putExtra("NICK_NAME",signatureName);
                intent1.setClass(MyDataActivity.this, SignatureActivity.class);
                startActivityForResult(intent1, signature);
                break;
            case R.id.rel1_1_1:
                intent = new Intent();
                intent.setClass(this, PersonDynamicActivity.class);
                startActivity(intent);
                break;

            case R.id.rel1_3:
                intent = new Intent();


                intent.setClass(MyDataActivity.this, ChooseEmotionalStateActivity.class);
                startActivityForResult(intent, EMOTIONAL_STATE);
                break;
            case R.id.rel1_4:
                intent = new Intent();

                intent.setClass(MyDataActivity.this, ChooseUserStateActivity.class);
                startActivityForResult(intent, USER_STATE);
                break;
            case R.id.rel1_5:
                intent = new Intent();
                // ChooseAreaActivity gets zone_id 0. Its result comes back with zone_name and
                // zone_id, which the AREA case reads.
                intent.putExtra("zone_id", 0);
                intent.setClass(MyDataActivity.this, ChooseAreaActivity.class);
                startActivityForResult(intent, AREA);
                break;
            case R.id.img_picture9:
                intent = new Intent();
                intent.setClass(this, MyPhotoActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * index 0 is the first other button, the camera one; every other index opens the gallery
     * picker. Both paths share one file target in imageUri, so the camera writes straight to it
     * and the gallery result is later copied to it.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Creates the app folder on external storage if it is missing. If mkdirs fails, it only
        // logs, and the later write to imageUri can then fail.
        File folder = new File(Environment.getExternalStorageDirectory(), "/renrenex/");
        if (!folder.exists()) {
            if (!folder.mkdirs())
                Log.e("TravellerLog :: ", "Problem creating Image folder");
        }
        // avatar_destination is cleared so a crop target left over from an earlier pick cannot
        // satisfy handleCrop's null check. Only a camera or gallery result sets it again.
        imageUri = null;
        avatar_destination = null;
        // A fixed file name, so every pick overwrites the previous photo. The same path is used
        // for avatar and background picks.
        imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/renrenex/circle_avatar.jpg");
        Intent intent;
        if (index == 0)// 拍照
        {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);

        } else // 图库选择图片
        {

            intent = getPhotoPickIntent();
            startActivityForResult(intent, SELECT_FILE);

        }
    }
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. If the query returns no cursor, the URI's own path is used; a null uri gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = { MediaStore.Images.Media.DATA };
            // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read, since a single image URI resolves to one row.
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * Same lookup as getPath, but the URI's own path is the fallback whenever the DATA value is
     * null as well as when there is no cursor. uri must not be null here.
     */
    public String getImagePath(Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }

        if (path == null) {
            path = uri.getPath();
        }

        return path;
    }

    /**
     * Runs on the crop result. It uploads only when both the crop output and avatar_destination
     * are set. pickAvatar chooses the avatar upload and pickBackground the background upload;
     * onClick sets exactly one of them to 1.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // imageUri is repointed from the camera or gallery file to the cropped output, and
            // both upload methods read the file from imageUri.
            imageUri = Crop.getOutput(result);
            if (avatar_destination!=null && imageUri!=null) {
                // The progress shown here is hidden in the upload callbacks, on both success and
                // failure.
                showSimpleProgress();
                if(pickAvatar==1) {
                    updateUserAvatar();
                }
                if(pickBackground==1)
                {
                    UpdateUserBackground();
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a crop error, the message Crop stored in the result intent is shown as a toast.
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the URI cannot be opened, and also when BitmapFactory cannot decode the
     * stream.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) throws Exception {

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Taken before the switch so every chooser case edits the profile that was loaded last.
        SaveDetails = userDetails;
        // The chooser results (EMOTIONAL_STATE to signature) edit that profile and send all of it,
        // so without it nothing is changed; onResume loads it again.
        if (SaveDetails == null && resultCode == Activity.RESULT_OK && requestCode >= EMOTIONAL_STATE && requestCode <= signature) {
            showSimpleWarnDialog(HSMessages.COMMIT_ERROR);
            return;
        }
        // Only RESULT_OK is handled, so a cancelled camera, picker, chooser or crop leaves the
        // state as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CAMERA:
                        // Crop output goes to a fixed "cropped" file in the app cache, overwritten
                        // on each pick. The camera has already written the photo to imageUri, so
                        // this case does not read data.
                        avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                        // asSquare fixes the crop to a 1:1 ratio. Crop returns with
                        // Crop.REQUEST_CROP, which is handled further down.
                        Crop.of(imageUri, avatar_destination).asSquare().start(this);
                        break;

                    case SELECT_FILE:
                        // The picked image is decoded, rotated by its EXIF orientation and saved
                        // to imageUri, so Crop always starts from the same local file as in the
                        // camera path.
                        Uri selectedImageUri = data.getData();
                        Bitmap selectedImage = null;

                        // Before KitKat the picker URI is resolved to a file path through
                        // MediaStore. From KitKat on it is read through a file descriptor from the
                        // content resolver.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            String selectedImagePath = getPath(selectedImageUri);
                            selectedImage = BitmapFactory.decodeFile(selectedImagePath);
                            findViewById(R.id.img_grey).setVisibility(View.VISIBLE);

                        } else {
                            AssetFileDescriptor parcelFileDescriptor = null;
                            try {
                                parcelFileDescriptor =
                                        getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                                final long size = parcelFileDescriptor.getLength();
                                BitmapFactory.Options optiones = new BitmapFactory.Options();
                                // The sample size is the file size in whole megabytes (10^6
                                // bytes). For example, 3,500,000 bytes gives 3, and the decoder
                                // uses a power of two at or below it, so 2, halving each side.
                                // Files under 1,000,000 bytes give 0, which the decoder treats as
                                // 1, full size.
                                optiones.inSampleSize = (int) (size / (1000*1000));
                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                selectedImage = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, optiones);
                                parcelFileDescriptor.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } finally {
                                // Closes the descriptor again on every path, including when an
                                // exception skipped the close inside the try block.
                                if (parcelFileDescriptor != null) {
                                    try {
                                        parcelFileDescriptor.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }

                        }
                        // The rotation matrix comes from the image's EXIF data. It is applied
                        // below so the saved and cropped image stands upright.
                        Matrix rotationMatrix = Exif.getRotationMatrix( selectedImageUri.getPath(),
                                "jpeg",getBaseContext(), selectedImageUri);

                        // createBitmap with the matrix returns a new, rotated bitmap. The filter
                        // flag true smooths the result when the matrix rotates or scales it.
                        if (selectedImage != null) {
                            selectedImage = Bitmap.createBitmap(selectedImage, 0, 0,
                                    selectedImage.getWidth(), selectedImage.getHeight(), rotationMatrix, true);
                        }

                        // Crop starts only if a bitmap was decoded and saving it to imageUri's
                        // path succeeded; otherwise the pick ends with nothing uploaded.
                        if (selectedImage != null
                                && HSUtility.saveBmpToLocation(selectedImage,
                                imageUri.getPath())) {
                            avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                            Crop.of(imageUri, avatar_destination).asSquare().start(this);
                        }
                        break;
                    case EMOTIONAL_STATE:
                        TextView Emotional = (TextView) findViewById(R.id.txt_qinggganzhi);
                        Emotional.setText(data.getStringExtra("emotional_state"));
                        // Each chooser case sets the label first, then the matching model field,
                        // then sends the whole profile with doPost.
                        SaveDetails.setUser_love_status(data.getStringExtra("emotional_state"));
                        doPost();
                        // With skipReload at 1, the onResume that follows this result does not
                        // reload the profile from the server, so the value just shown stays on
                        // screen.
                        skipReload=1;
                        break;
                    case USER_STATE:
                        TextView state = (TextView) findViewById(R.id.txt_zhuangtaizhi);
                        state.setText(data.getStringExtra("user_status_name"));
                        // A missing extra gives -1 for the status id, and the AREA case does the
                        // same for zone_id.
                        SaveDetails.setUser_status_id(data.getIntExtra("user_status_id", -1));
                        doPost();
                        skipReload=1;
                        break;
                    case AREA:
                        TextView area = (TextView) findViewById(R.id.txt_jiaxiangzhi);
                        area.setText(data.getStringExtra("zone_name"));
                        SaveDetails.setUser_homeland_id(data.getIntExtra("zone_id", -1));
                        doPost();
                        skipReload=1;
                        break;

                    case signature:
                        TextView Signature = (TextView) findViewById(R.id.etSignature);
                        // The signature chooser edits the nick name, so the new value goes to both
                        // etSignature and txt_name and into nick_name of the model.
                        Signature.setText(data.getStringExtra("NICK_NAME"));
                        SaveDetails.setNick_name(data.getStringExtra("NICK_NAME"));
                        TextView NickName= (TextView) findViewById(R.id.txt_name);
                        NickName.setText(data.getStringExtra("NICK_NAME"));
                        doPost();
                        skipReload=1;
                        break;
                    // Image picks do not set skipReload, so after the crop and upload the next
                    // onResume loads the profile again.
                    case Crop.REQUEST_CROP:
                        handleCrop(resultCode, data);
                        break;

                }
                break;
        }
    }

    //查询
    private void init() {
        // init fetches the profile of the current user id from HSGlobal, with the last known
        // position. The callback fills every profile view, and a model that is not ok shows the
        // server message instead.
        UserService userService = restAdapter.create(UserService.class);
        userService.getUserDetail(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                HSGlobal.getInstance().getLast_loc_lat(),
                HSGlobal.getInstance().getLast_loc_lon(),
                HSGlobal.getInstance().getUser_id(),
                new Callback<UserDetailsModel>() {
                    @Override
                    public void success(final UserDetailsModel model, Response response) {
                        // userDetails is set only on an ok model, so a failed load keeps the
                        // earlier profile and the choosers then edit that one.
                        if (model.isOk()) {
                            userDetails = model;
                            model.getUser_photo_album();
                            // The bare image host prefix (the one the model prepends) or an empty
                            // value means no background was set, so the bundled image is shown.
                            if (model.getUser_background().equals("http://images.example:8385/") || model.getUser_background().equals("")) {

                                iv_backGround.setImageResource(R.drawable.ic_background);
                            }
                            else
                            {
                            HSGlobal.getInstance().getImageLoader()
                                    .loadImage(model.getUser_background(),HSGlobal.getInstance().getOnlyOnDiskOptions(),
                                            new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String s, View view) {

                                                }

                                                @Override
                                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                                    hideSimpleProgress();
                                                    showSimpleErrorDialog("网络不佳,请稍后再试!");
                                                }

                                                @Override
                                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                    try {
                                                        hideSimpleProgress();
                                                        iv_backGround.setImageBitmap(bitmap);
                                                    } catch (Exception e) {

                                                    }
                                                }

                                                @Override
                                                public void onLoadingCancelled(String s, View view) {

                                                }
                                            });
                            }
                            // This hides the progress at once; the background load also hides it
                            // when it completes or fails.
                            hideSimpleProgress();
                            HSGlobal.getInstance().getImageLoader()
                                    .displayImage(model.getUser_avatar(),iv_head,
                                            HSGlobal.getInstance().getRoundImageOptions());
                            // The sex string is compared with a fixed value to choose one of two
                            // icons. Any other value, including an empty one, gets the second
                            // icon.
                            ImageView sex = (ImageView) findViewById(R.id.ivSex);
                            if (model.getUser_sex().equals("男")) {
                                sex.setImageResource(R.drawable.ic_grxq_02);
                            } else {
                                sex.setImageResource(R.drawable.ic_grxq_01);
                            }
                            TextView textStarSign = (TextView) findViewById(R.id.txtStarSign);
                            textStarSign.setText(model.getUser_star_sign());
                            TextView textName = (TextView) findViewById(R.id.txt_name);
                            textName.setText(model.getNick_name());
                            // etSignature is filled with the nick name, the same value the
                            // signature chooser edits and doPost sends as nick_name.
                            TextView textSignature = (TextView) findViewById(R.id.etSignature);
                            textSignature.setText(model.getNick_name());
                            TextView textStatus = (TextView) findViewById(R.id.txt_zhuangtaizhi);
                            textStatus.setText(model.getUser_status());
                            TextView textHsNo = (TextView) findViewById(R.id.txt_haixiu_value);
                            textHsNo.setText(model.getHs_no());
                            TextView textLoveStatus = (TextView) findViewById(R.id.txt_qinggganzhi);
                            textLoveStatus.setText(model.getUser_love_status());
                            TextView textHomeland = (TextView) findViewById(R.id.txt_jiaxiangzhi);
                            textHomeland.setText(model.getUser_homeland());
                            TextView textCharm = (TextView) findViewById(R.id.txt_Meilizhi);
                            // Charm and fortune are ints and are turned into text for display.
                            textCharm.setText(Integer.toString(model.getUser_charm()));
                            TextView textFortune = (TextView) findViewById(R.id.txt_caifuzhi);
                            textFortune.setText(Integer.toString(model.getUser_fortune()));
                            // Visitors go by position into the four slots img_per1 to img_per4;
                            // entries after the fourth get no slot, so img_visitor is null for them.
                            for (int i = 0; i < model.getVisitor_list().size(); i++) {
                                ImageView img_per = null;
                                final UserDetailModel userDetailModel = model.getVisitor_list().get(i);
                                switch (i) {
                                    case 0:
                                        img_per = (ImageView) findViewById(R.id.img_per1);
                                        break;
                                    case 1:
                                        img_per = (ImageView) findViewById(R.id.img_per2);
                                        break;
                                    case 2:
                                        img_per = (ImageView) findViewById(R.id.img_per3);
                                        break;
                                    case 3:
                                        img_per = (ImageView) findViewById(R.id.img_per4);
                                        break;
                                }
                                // A final copy is needed so the listener can use the slot; each
                                // listener draws into its own slot.
                                final ImageView img_visitor = img_per;
                                HSGlobal.getInstance().getImageLoader().loadImage(userDetailModel.getFrom_user_avatar(),
                                        new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        try {
                                            img_visitor.setImageBitmap(bitmap);
                                            img_visitor.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                            }
                            // The dynamic block is hidden when the user has no dynamic. Otherwise
                            // it shows the count, cover image, description and date.
                            RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel1_1_1);
                            TextView txt_DynamicQty = (TextView) findViewById(R.id.txt_DynamicQty);
                            ImageView img_Dynamic = (ImageView) findViewById(R.id.img_Dynamic);
                            TextView txt_DynamicDescription = (TextView) findViewById(R.id.txt_DynamicDescription);
                            TextView txt_DynamicDate= (TextView) findViewById(R.id.txt_DynamicDate);
                    if(!model.isHas_dynamic())
                        {
                            rel.setVisibility(View.GONE);
                        }
                            else
                        {rel.setVisibility(View.VISIBLE);
                            txt_DynamicQty.setText(Integer.toString(model.getDynamic_count()));
                            HSGlobal.getInstance().getImageLoader().loadImage(model.getDynamic_cover_address(),HSGlobal.getInstance().getOnlyOnDiskOptions()
                                    , new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                            try {
                                                img_Dynamic.setImageBitmap(bitmap);
                                            } catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {

                                        }
                                    });
                            txt_DynamicDescription.setText(model.getDynamic_description());
                            // The date needs at least 16 characters. With T and Z replaced by
                            // spaces, a value shaped "YYYY-MM-DD hh:mm:ss" gives characters 5 to
                            // 15, which read "MM-DD hh:mm".
                            date=model.getDynamic_create_date();
                            date=date.replace("T"," ");
                            date=date.replace("Z"," ");
                            date=date.substring(5,16);
                            txt_DynamicDate.setText(date);
                        }

                        } else {
                            // A load that is not ok leaves the views as they were and shows the
                            // server's message.
                            showSimpleWarnDialog(model.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Sends the full profile in SaveDetails, not only the changed field, so SaveDetails must be
     * set before calling. The shown callers run it only after the null check in onActivityResult.
     */
    private void doPost() {
        UserService userService = restAdapter.create(UserService.class);
        TextView Area = (TextView) findViewById(R.id.txt_jiaxiangzhi);
        // A blank homeland label sends homeland id -1.
        if(Area.getText().toString().trim().equals(""))
        {SaveDetails.setUser_homeland_id(-1);}
        // Two empty strings and a null fill the last profile parameters of the update call.
        userService.updateMyData(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                SaveDetails.getNick_name(), SaveDetails.getUser_status_id(),
                SaveDetails.getUser_signature(), SaveDetails.getUser_love_status(),
                SaveDetails.getUser_homeland_id(),"","",null,
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        if (apiModel.isOk()) {
                            // On success userDetails is pointed at SaveDetails, which here is
                            // already the same object.
                            userDetails=SaveDetails;

                        } else {
                            showSimpleWarnDialog(apiModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // The progress dialog is hidden twice on failure.
                        hideSimpleProgress();
                        hideSimpleProgress();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });

    }

    /**
     * Uploads the cropped file at imageUri as JPEG. On success it draws that same local file as a
     * circle in iv_head and stores the photo address returned by the server in HSGlobal.
     */
    private void updateUserAvatar() {

        // imageUri must point to the crop output here, which handleCrop sets just before calling.
        final TypedFile image = new TypedFile("image/jpeg", new File(imageUri.getPath()));

        UserService userService = restAdapter.create(UserService.class);
        userService.uploadUserAvatar(
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                image,
                new Callback<UserUploadPhotoModel>() {
                    @Override
                    public void success(final UserUploadPhotoModel aPIModel, Response response) {
                        hideSimpleProgress();
                        if (aPIModel.isOk()) {
                                // The local file is shown instead of loading the server copy, so
                                // the new avatar appears at once.
                                Bitmap bm=BitmapUtils.getCompressedBitmap(MyDataActivity.this,imageUri.getPath());
                                bm=BitmapUtil.createCircleImage(bm);
                                iv_head.setImageBitmap(bm);
                            HSGlobal.getInstance().setUser_avatar(aPIModel.getUser_photo());

                        } else {
                            showSimpleWarnDialog(aPIModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        hideSimpleProgress();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Uploads the cropped file at imageUri as the background image. On success it shows the
     * compressed local file; unlike the avatar upload, it stores nothing in HSGlobal.
     */
    private void UpdateUserBackground() {

        final TypedFile image = new TypedFile("image/jpeg", new File(imageUri.getPath()));

        UserService userService = restAdapter.create(UserService.class);
        userService.uploadUserBackground(HSGlobal.getInstance().getToken(),HSGlobal.getInstance().getUser_id(),image
                ,new Callback<APIModel>() {
                    @Override
                    public void success(APIModel aPIModel, Response response) {
                        hideSimpleProgress();
                        if (aPIModel.isOk()) {
                            // Compresses the local crop file for display, so the new background
                            // shows without waiting for a fresh init load.
                            Bitmap bm=BitmapUtils.getCompressedBitmap(MyDataActivity.this,imageUri.getPath());

                            iv_backGround.setImageBitmap(bm);


                        } else {
                            showSimpleWarnDialog(aPIModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        hideSimpleProgress();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }


    /**
     * MobclickAgent gets the page start and resume for its usage stats on each return to this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyDataActivity");
        MobclickAgent.onResume(this);

        // A chooser result sets skipReload before the activity resumes, so this check skips
        // exactly one reload, and setting it back to 0 makes later resumes load again. For
        // example: AREA result, skipReload 1, resume without init, then 0, so the next resume
        // calls init.
        if(skipReload!=1) init();
        skipReload=0;
    }

    /**
     * Restores which image was being picked and its files, in case the activity was recreated
     * while the camera or picker was in front; without them handleCrop would upload nothing.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pickBackground=savedInstanceState.getInt("stas");
        pickAvatar=savedInstanceState.getInt("st");
        imageUri=savedInstanceState.getParcelable("imageUri");
        avatar_destination=savedInstanceState.getParcelable("avatar_destination");
    }
    /**
     * Saves pickAvatar, pickBackground and the two image URIs before super so they are in the
     * bundle that onRestoreInstanceState reads.
     */
    @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putInt("st", pickAvatar);
            outState.putInt("stas",pickBackground);
            outState.putParcelable("imageUri", imageUri);
            outState.putParcelable("avatar_destination", avatar_destination);
            super.onSaveInstanceState(outState);
    }
}

/*
 * Shows, in a grid, the photo album of the user whose id arrives in the detail_user_id extra, with
 * the album total in a label above it. onCreate wires the back button and an empty PhotoAdapter,
 * then getPhoto requests the album from offset 0 using count as the size. A successful response
 * replaces the adapter's contents and updates the total label.
 */
package com.renrenex.android.chs.activity.nearby;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.PhotosModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridview;
    private PhotoAdapter photoAdapter;
    /**
     * getPhoto needs this to be a decimal integer. Integer.valueOf throws NumberFormatException
     * otherwise, including when the extra was absent and this is still null.
     */
    private String detailUserID;
    /**
     * Request size; it starts at 16 and grows by 16 after each successful load.
     */
    private int count = 16;
    private int skip = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        if (getIntent().getStringExtra("detail_user_id") != null)
            detailUserID = getIntent().getStringExtra("detail_user_id");
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.txt_name)).setText("相册");
        gridview = (GridView) findViewById(R.id.photo_gridView);
        photoAdapter = new PhotoAdapter(this, new ArrayList<>());
        gridview.setAdapter(photoAdapter);
        getPhoto();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:

                this.finish();
                break;

            default:
                break;
        }
    }

    private void getPhoto() {
        UserService service = restAdapter.create(UserService.class);
        // The arguments are the session token, the viewer's id, offset 0, the size in count and
        // the album owner's id.
        service.getUserPhotoAlbum(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                0,
                count,
                Integer.valueOf(detailUserID),
                new Callback<PhotosModel>() {
                    @Override
                    public void success(PhotosModel photosModel, Response response) {
                        if (photosModel.isOk()) {
                            // Clearing before addAll makes each response replace the grid instead
                            // of appending duplicates.
                            photoAdapter.getDataList().clear();
                            int photoQty = photosModel.getTotal();
                            TextView photo_Qty = (TextView) PhotoActivity.this.findViewById(R.id.txt_photo_qty);
                            // The label shows the server's total, which can be larger than the
                            // number of photos returned.
                            photo_Qty.setText("照片（" + Integer.toString(photoQty) + "张）");
                            photoAdapter.getDataList().addAll(photosModel.getUser_photo_album());
                            photoAdapter.notifyDataSetChanged();
                            skip = skip + 16;
                            // After the first success count is 32, so a later call would ask for
                            // the first 32 photos.
                            count = count + 16;

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only transport failures show a dialog; a response that is not ok leaves
                        // the grid unchanged without a message.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PhotoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhotoActivity");
        MobclickAgent.onPause(this);
    }


}

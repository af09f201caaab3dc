/*
 * Pages through a bar's photo album into a grid. getBarPhoto asks for 16 photos at a time starting
 * at skip, appends them to the adapter and advances skip. The scroll listener asks for the next
 * page whenever the last cell is in view and skip is still below total. The loading flag keeps at
 * most one request in flight, and any failure sets total to skip, so scrolling no longer requests
 * pages.
 */
package com.renrenex.android.chs.activity.bar;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.BarPhotoModel;
import com.renrenex.android.chs.model.BarPhotosModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The album of the bar given by the bar_id extra (an integer string), in a grid; a tap enlarges
 * the photo (BarPhotoAdapter). The next page loads when the grid is scrolled to its end.
 */
public class BarPhotoActivity extends BaseActivity implements View.OnClickListener {
    private BarPhotoAdapter barPhotoAdapter;
    /**
     * Parsed with Integer.parseInt on every request, so a missing or non-numeric extra throws
     * there.
     */
    private String barID;
    /**
     * How many photos are loaded so far; also the offset sent with the next request.
     */
    private int skip = 0;
    /**
     * Stays -1 until the first reply, so skip < total is false and scrolling requests nothing
     * before then; onCreate's own call fetches the first page.
     */
    private int total = -1;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        barID = getIntent().getStringExtra("bar_id");
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("酒吧相册");
        GridView gridview = (GridView) findViewById(R.id.photo_gridView);
        barPhotoAdapter = new BarPhotoAdapter(this, new ArrayList<BarPhotoModel>());
        gridview.setAdapter(barPhotoAdapter);
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll also fires on layout: an empty grid gives 0 + 0 >= 0. The skip < total
                // test and the loading flag keep this from sending repeated requests.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && skip < total) {
                    getBarPhoto();
                }
            }
        });
        getBarPhoto();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void getBarPhoto() {
        if (loading) {
            return;
        }
        loading = true;
        UserService service = restAdapter.create(UserService.class);
        service.getBarPhotoAlbum(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                Integer.parseInt(barID), skip, 16,
                new Callback<BarPhotosModel>() {
                    @Override
                    public void success(BarPhotosModel barPhotosModel, Response response) {
                        loading = false;
                        if (barPhotosModel.isOk()) {
                            total = barPhotosModel.getTotal();
                            // skip grows by the number of photos actually returned. With 40 photos
                            // the offsets run 0, 16 and 32, and requests stop once skip reaches
                            // 40.
                            skip = skip + barPhotosModel.getBar_photo_album().size();
                            ((TextView) findViewById(R.id.txt_photo_qty)).setText("照片（" + total + "张）");
                            barPhotoAdapter.getDataList().addAll(barPhotosModel.getBar_photo_album());
                            barPhotoAdapter.notifyDataSetChanged();
                        } else {
                            // Setting total to skip makes skip < total false, so scrolling stops
                            // requesting after a refusal or a failure; only reopening the screen
                            // starts again.
                            total = skip;
                            showSimpleWarnDialog(barPhotosModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loading = false;
                        total = skip;
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BarPhotoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BarPhotoActivity");
        MobclickAgent.onPause(this);
    }
}

/*
 * Lets the user pick a cover image for a recorded video. On creation it squares the preview area
 * to the screen width and starts a background task. The task reads the video path, duration text
 * and camera id from the launching intent, samples one frame per second and fills a
 * SetVideoAdapter strip. Tapping a frame shows it in the preview and moves the selection. The done
 * button sends the selected frame as PNG bytes, with the path and duration, to UploadActivity. A
 * successful upload result closes this screen with RESULT_OK as well.
 */
package com.renrenex.android.chs.activity.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.HorizontalListView;
import com.renrenex.android.chs.helper.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class SetVideoCoverActivity extends BaseActivity implements View.OnClickListener {

    private SetVideoAdapter adapter;
    private HorizontalListView coverList;
    private ImageView cover;
    private String videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_video_cover);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        // Makes the preview container as tall as the screen is wide, giving a square area for the
        // squared frames.
        findViewById(R.id.rel_video).getLayoutParams().height = screenWidth;
        // The done handler reads the adapter, which only exists once this task's onPostExecute has
        // run.
        captureVideoFrame();

        findViewById(R.id.txt_done).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void captureVideoFrame() {
        AsyncTask task = new AsyncTask() {
            MyProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = MyProgressDialog.show(SetVideoCoverActivity.this, null, null, true);
                dialog.show();
            }

            // Set when the data source can't be opened or no MediaPlayer can be created.
            // onPostExecute treats any non-null value as failure.
            private Exception ex;
            private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();

            @Override
            protected Object doInBackground(Object... arg0) {
                int cameraId = getIntent().getIntExtra("CAMERA_ID", Camera.CameraInfo.CAMERA_FACING_BACK);
                // Stored in the activity field so the done handler forwards the value, recomputed
                // below if needed. The extra must be present, since equals is called on it.
                videoDuration = getIntent().getStringExtra("VIDEO_DURATION");
                File videoFile = new File(getIntent().getStringExtra("VIDEO_PATH"));
                Uri videoFileUri = Uri.parse(videoFile.toString());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoFile.getAbsolutePath());
                } catch (Exception e) {
                    ex = e;
                    return null;
                }

                MediaPlayer mp = MediaPlayer.create(getBaseContext(), videoFileUri);
                if(mp == null) {
                    //Toast 当前机器不支持封面获取
                    ex = new Exception("IOException");
                } else {
                    // getDuration gives milliseconds, and multiplying by 1000 gives microseconds,
                    // the unit getFrameAtTime expects.
                    long duration = mp.getDuration()*1000;
                    mp.release();
                    // A duration text of 00:00 is rebuilt from the player's length as zero-padded
                    // mm:ss. For example, 125 s gives minute 2 and rest 5, so the text becomes
                    // 02:05.
                    if(videoDuration.equals("00:00")){
                        long seconds = duration / (1000 * 1000);
                        long minute = seconds / 60;
                        long secondsRest = seconds - minute * 60;
                        videoDuration = (minute >= 10 ? "" : "0") + String.valueOf(minute) + ":" + (secondsRest >= 10 ? String.valueOf(secondsRest) : "0" + String.valueOf(secondsRest));
                    }
                    // Samples once per second while the time is below the duration minus one
                    // second. A 5 s video, for example, samples 0, 1, 2 and 3 s, giving four
                    // frames.
                    for (long time = 0; time < duration - 1*1000*1000; time += 1*1000*1000) {
                        // OPTION_CLOSEST_SYNC takes the sync frame nearest each time rather than
                        // the exact frame. Each frame is then squared by HSUtility.MakeSquare
                        // using the camera id.
                        Bitmap bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        bitmap = HSUtility.MakeSquare(bitmap, cameraId);
                        frames.add(bitmap);
                    }
                }
                // Runs on both the success path and the player-failure path. Errors from release
                // are swallowed.
                try {
                    retriever.release();
                } catch (Exception e) {
                }

                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                // 1秒及以下的视频取不到帧
                if(ex == null && !frames.isEmpty()) {
                    // The strip, the adapter and the preview are set up only here, on the main
                    // thread, once frames exist.
                    coverList = (HorizontalListView) findViewById(R.id.list_cover);
                    adapter = new SetVideoAdapter(SetVideoCoverActivity.this, frames);
                    coverList.setAdapter(adapter);

                    cover = (ImageView)findViewById(R.id.image_cover);
                    cover.setImageBitmap(frames.get(0));
                    coverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                            // Reads from the adapter's list, which is this same frames list, then
                            // redraws the strip so the overlay moves to the tapped item.
                            cover.setImageBitmap(adapter.getDataList().get(posi));
                            adapter.setSelectedItemPosition(posi);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    try {
                        if(dialog!=null) dialog.dismiss();
                    }catch (Exception e){

                    }
                } else {
                    // Any failure, including an empty frame list, closes the screen after a toast.
                    Toast.makeText(SetVideoCoverActivity.this, "该机器不支持封面获取，请下载相应的MP4解码器", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        };

        task.execute();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_done:

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes the selected frame as PNG, which is lossless, so the quality value of
                // 100 has no effect.
                adapter.getDataList().get(adapter.getSelectedItemPosition()).compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] coverData = baos.toByteArray();

                Intent upload = new Intent(this, UploadActivity.class);
                upload.putExtra("VIDEO_PATH", getIntent().getStringExtra("VIDEO_PATH"));
                upload.putExtra("VIDEO_DURATION", videoDuration);
                upload.putExtra("VIDEO_COVER", coverData);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(upload, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful upload finishes this screen too, passing RESULT_OK back to its own
        // caller. A cancelled upload returns here so the user can pick again.
        if(resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

/*
 * Shows bar photos in a grid and, when one is tapped, opens an enlarged view in the host activity.
 * getView loads each thumbnail through the shared image loader and overlays a play icon when the
 * photo type is 1. It also attaches a click listener that looks up preview views in the activity
 * by id. That listener first shows the small image with a progress bar, then loads a larger
 * variant into a full-size view and hides the small image and bar once that load completes, while
 * ScaleImage animates out from the tapped cell. The click handler relies on the activity layout
 * containing those ids.
 */
package com.renrenex.android.chs.activity.bar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.scaleimage.CustomImageView;
import com.renrenex.android.chs.helper.scaleimage.ScaleImage;
import com.renrenex.android.chs.model.BarPhotoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BarPhotoAdapter extends BaseAdapter {
    private Activity activity;

    List<BarPhotoModel> barPhoto;
    /**
     * Reassigned at the start of every getView call, so it only refers to the cell currently being
     * bound.
     */
    PhotoHolder holder = null;
    private LayoutInflater inflater;

    public BarPhotoAdapter(Activity c, List<BarPhotoModel> barPhoto) {
        activity = c;
        this.barPhoto = barPhoto;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public Object getItem(int position) {
        return barPhoto.get(position);
    }

    public List<BarPhotoModel> getDataList() {
        return barPhoto;
    }


    @Override
    public int getCount() {
        return this.barPhoto.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        final View cv;
        // A cell is inflated only when nothing is recycled. A recycled cell gives back its child
        // views through the holder in its tag.
        if (convertView == null) {
            convertView = this.inflater
                    .inflate(R.layout.photo_gridview, parent, false);
            holder = new PhotoHolder();
            holder.img_Photo = (ImageView) convertView
                    .findViewById(R.id.img_photo);
            holder.img_barPhoto = (ImageView) convertView
                    .findViewById(R.id.img_barPhoto);


            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        final BarPhotoModel barPhotoModel = barPhoto.get(position);
        HSGlobal.getInstance().getImageLoader()
                .displayImage(barPhotoModel.getBar_photo(), holder.img_Photo,
                        HSGlobal.getInstance().getOnlyOnDiskOptions());
        // Photo type 1 gets the play overlay. Any other type clears the overlay so that a recycled
        // cell which showed the icon does not keep it.
        if (barPhotoModel.getPhoto_type() == 1) {
            holder.img_barPhoto.setImageResource(R.drawable.play);
        } else {
            holder.img_barPhoto.setImageDrawable(null);
        }
        // convertView is reassigned above, so it cannot be captured by the anonymous listener. cv
        // is a final copy that serves as the animation's starting view.
        cv = convertView;
        // A new listener is set on every bind and replaces the one from the cell's previous
        // position, so a tap always uses the model captured for this position.
        holder.img_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These lookups search the whole activity, not the cell, because the preview views
                // belong to the screen layout.
                final ImageView img_userPhoto1 = (ImageView) activity.findViewById(R.id.img_picture1);
                final ProgressBar progressBar1 = (ProgressBar) activity.findViewById(R.id.progressBar1);
                img_userPhoto1.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.VISIBLE);
                HSGlobal.getInstance().getImageLoader()
                        .displayImage(barPhotoModel.getBar_photo(), img_userPhoto1,
                                HSGlobal.getInstance().getOnlyOnDiskOptions());
                final CustomImageView mFullImageView = (CustomImageView) activity
                        .findViewById(R.id.fullImageView);
                final View mFullImageViewContainer = activity
                        .findViewById(R.id.fullImageView_container);
                // Builds the large-image URL by replacing ".jpg" with "_big.jpg", so ".../p1.jpg"
                // becomes ".../p1_big.jpg". replace changes every occurrence, and a URL without
                // ".jpg" is loaded unchanged.
                HSGlobal.getInstance().getImageLoader()
                        .displayImage(barPhotoModel.getBar_photo().replace(".jpg","_big.jpg"),
                                mFullImageView, HSGlobal
                                        .getInstance().getOnlyOnDiskOptions(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // Only the completion callback changes visibility. The
                                        // other three callbacks leave the small image and progress
                                        // bar as they are.
                                        img_userPhoto1.setVisibility(View.GONE);
                                        progressBar1.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });

                // The enlarge animation starts right away from the tapped cell, while the large
                // image may still be loading.
                ScaleImage si = new ScaleImage(activity,mFullImageViewContainer,mFullImageView);
                si.prepareAndStartAnimation(cv);
            }
        });
        return convertView;
    }


    class PhotoHolder {
        ImageView img_Photo;
        ImageView img_barPhoto;
    }
}

/*
 * Backs a photo grid: each cell shows a user photo, and tapping it opens a full-size view in the
 * host activity. getView binds the photo URL through the shared image loader. The click handler
 * first shows the same image in a placeholder view with a progress bar. It then loads a larger
 * variant of the file and swaps it into the full-size view once it arrives. The enlarge animation
 * starts from the tapped cell, using views looked up in the activity's layout.
 */
package com.renrenex.android.chs.activity.nearby;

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
import com.renrenex.android.chs.model.PhotoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private Activity activity;
	List<PhotoModel> photo;
	/**
	 * One holder field is shared by every getView call; it only ever refers to the holder of the
	 * row being bound, so listeners must not capture it.
	 */
	PhotoHolder holder = null;
	private LayoutInflater inflater;
	public PhotoAdapter(Activity activity, List<PhotoModel> photo ) {
		this.activity = activity;
		this.photo=photo;
		inflater = LayoutInflater.from(this.activity);
	}
	@Override
	public Object getItem(int position) {
		return photo.get(position);
	}
	public List<PhotoModel> getDataList(){
		return photo;
	}
	@Override
	public int getCount() {
		return photo.size();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View converterView, ViewGroup parent){
		// A recycled row already has its holder stored as a tag, so the view lookups run only once
		// per inflated row.
		if (converterView==null){
			converterView=inflater.inflate(R.layout.photo_gridview,parent,false);
			holder=new PhotoHolder();
			holder.img_userPhoto=(ImageView) converterView.findViewById(R.id.img_photo);
			converterView.setTag(holder);
		}else{
			holder=(PhotoHolder)converterView.getTag();
		}
		final PhotoModel photoModel=photo.get(position);
		// The grid thumbnail and the placeholder in the full view both load the same URL from the
		// model.
		HSGlobal.getInstance().getImageLoader().displayImage(photoModel.getUser_photo(),holder.img_userPhoto);
		// The final copy lets the click listener pass this cell to the scale animation as its
		// starting view.
		final View result=converterView;
		holder.img_userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These views belong to the activity, not the row, so the activity layout must
				// contain them for the click to work.
				final ImageView fullPictureView=(ImageView)activity.findViewById(R.id.img_picture1);
				final ProgressBar loadingBar=(ProgressBar)activity.findViewById(R.id.progressBar1);
				fullPictureView.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.VISIBLE);
				HSGlobal.getInstance().getImageLoader().displayImage(photoModel.getUser_photo(),fullPictureView);
				final CustomImageView mFullImageView=(CustomImageView)activity.findViewById(R.id.fullImageView);
				final View mFullImageViewContainer=activity.findViewById(R.id.fullImageView_container);
				// The large image URL is built by replacing ".jpg" with "_big.jpg", e.g. "p/1.jpg"
				// becomes "p/1_big.jpg"; every occurrence is replaced. On failure or cancel
				// nothing changes, so the placeholder and progress bar stay visible.
				HSGlobal.getInstance().getImageLoader().loadImage(photoModel.getUser_photo().replace(".jpg","_big.jpg"), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only once the big bitmap arrives are the placeholder and spinner hidden,
						// and the bitmap is handed to the zoomable view.
						fullPictureView.setVisibility(View.GONE);
						loadingBar.setVisibility(View.GONE);
						mFullImageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
				// The animation starts right away, without waiting for the big image, so the
				// placeholder is what shows while it loads.
				final ScaleImage scaleImage=new ScaleImage(activity,mFullImageViewContainer,mFullImageView);
				scaleImage.prepareAndStartAnimation(result);
			}
		});
		return converterView;
	}

	class PhotoHolder{
		ImageView img_userPhoto;
	}
}

/*
 * Binds a list of PhotoModel entries to grid cells, each an ImageView loaded from the photo's
 * address through the shared image loader. The list is held by reference and handed out by
 * getDataList, so the owning activity changes it and then calls notifyDataSetChanged. Cells are
 * recycled, with a PhotoHolder kept in each view's tag.
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.PhotoModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class MyPhotoAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    List<PhotoModel> photo;
    /**
     * Working slot overwritten on each getView call; it holds no state for any one row.
     */
    PhotoHolder holder = null;

    public MyPhotoAdapter(Activity context, List<PhotoModel> photo) {
        this.activity = context;
        this.photo = photo;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public PhotoModel getItem(int position) {
        return photo.get(position);
    }

    public List<PhotoModel> getDataList() {
        return photo;
    }

    @Override
    public int getCount() {
        return photo.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as id, so ids shift whenever the list changes or a photo is
        // inserted at the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_gridview, parent, false);
            holder = new PhotoHolder();
            holder.img_userPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        PhotoModel photoModel = photo.get(position);
        
        // A recycled cell gets its image replaced here, so a view never keeps the previous row's
        // photo.
        HSGlobal.getInstance().getImageLoader().displayImage(photoModel.getUser_photo(), holder.img_userPhoto, HSGlobal.getInstance().getOnlyOnDiskOptions());

        return convertView;
    }

    class PhotoHolder {
        ImageView img_userPhoto;
    }
}

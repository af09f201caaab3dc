/*
 * Grid adapter that shows one member avatar per entry of a CircleDetailModel list, loading each
 * URL through the shared image loader. getView inflates a cell only when no recycled view is
 * passed in, keeps its ImageView in a holder stored as the view's tag, and on reuse reads the
 * holder back from the tag.
 */
package com.renrenex.android.chs.activity.circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.CircleDetailModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class CircleDetailAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    List<CircleDetailModel> userDetails;
    /**
     * One holder field shared by all getView calls; it only points to the holder of the cell being
     * bound.
     */
    CircleDetailHolder  holder=null;

    public CircleDetailAdapter(Activity c, List<CircleDetailModel> userDetails) {
        activity = c;
        this.userDetails = userDetails;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public Object getItem(int i) {
        return userDetails.get(i);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show after
     * notifyDataSetChanged.
     */
    public List<CircleDetailModel> getDataList(){
        return userDetails;
    }
    @Override
    public int getCount() {
        return userDetails.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //必须保证convertView不能为空 不然刷新会出问题
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circledetail_gridview_item, parent, false);
            holder = new CircleDetailHolder();
            holder.img_circleUserList = (ImageView) convertView.findViewById(R.id.img_circldetail1);
            convertView.setTag(holder);
        } else {
            holder = (CircleDetailHolder) convertView.getTag();
        }

        CircleDetailModel userDetail = userDetails.get(position);
        HSGlobal.getInstance().getImageLoader().displayImage(userDetail.getUser_avatar(), holder.img_circleUserList);
        return convertView;
    }

    class CircleDetailHolder {
        ImageView img_circleUserList;
    }
}

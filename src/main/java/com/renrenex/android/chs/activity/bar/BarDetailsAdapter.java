/*
 * Fills a grid with one avatar cell for each BarDetailModel, plus one extra cell at the end that
 * shows a white square and the text "更多". getCount, getItem and getView all compare the position
 * with the list size to tell the extra cell apart from the model cells. Cell views are reused
 * through a holder kept in the view's tag.
 */
package com.renrenex.android.chs.activity.bar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.BarDetailModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class BarDetailsAdapter extends BaseAdapter {
    private Activity activity;

    List<BarDetailModel> barDetailModel;
    barHolder holder = null;
    private LayoutInflater inflater;

    public BarDetailsAdapter(Activity c, List<BarDetailModel> barDetailModel) {
        activity = c;
        this.barDetailModel = barDetailModel;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // The extra slot is the trailing "更多" cell. With 3 models the grid has 4 cells: positions
        // 0–2 show avatars and position 3 shows the extra cell.
        return this.barDetailModel.size()+1;
    }

    @Override
    public BarDetailModel getItem(int position) {
        // Returns null for the trailing cell (position equal to the list size), so callers must
        // check the result before using it.
        return position<barDetailModel.size()?barDetailModel.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<BarDetailModel> getDataList() {
        return barDetailModel;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // A cell is inflated only when no recycled view is passed in. Otherwise the holder stored
        // in the tag gives back the same child views without another findViewById.
        if (convertView == null) {
            convertView = this.inflater
                    .inflate(R.layout.photo_gridview, parent, false);
            holder = new barHolder();
            holder.img_user_avatar = (ImageView) convertView
                    .findViewById(R.id.img_photo);
            holder.txt_more = (TextView) convertView
                    .findViewById(R.id.txt_barPhoto3_8);


            convertView.setTag(holder);
        } else {
            holder = (barHolder) convertView.getTag();
        }

        // This branch matches only the position that getCount added past the end of the list.
        if (position == barDetailModel.size()) {
            holder.img_user_avatar.setImageResource(R.drawable.whitesquare);
            holder.txt_more.setText("更多");
        } else {
            BarDetailModel barDetail = barDetailModel.get(position);
            HSGlobal.getInstance().getImageLoader()
                    .displayImage(barDetail.getUser_avatar(), holder.img_user_avatar,
                            HSGlobal.getInstance().getOnlyOnDiskOptions());
            // Clears the label because a recycled view may last have shown the trailing cell's
            // "更多".
            holder.txt_more.setText("");
        }
        return convertView;
    }

    class barHolder {
        ImageView img_user_avatar;
        TextView txt_more;
    }
}

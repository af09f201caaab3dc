/*
 * Binds a list of BarModel records to list rows, one row per bar, showing its head image,
 * background photo, name, type, a five-star rating and a distance label. getView inflates the row
 * layout once per recycled view, caches its child views in a barHolder stored as the view tag,
 * then fills them from the bar at that position. Images are loaded through the shared loader from
 * HSGlobal, and name trimming and distance text come from HSUtility.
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
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.BarModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**  
 * <h1>bar列表的一个adapter</h1><br>
 * <p>
 * 显示个bar的主界面
 */
public class BarAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * The list is kept by reference, so getCount, getItem and getView read whatever it holds at
	 * call time.
	 */
	List<BarModel> barModel;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	barHolder holder = null;

	/**
	 * 构造
	 *
	 * @param activity
	 * @param barModel
	 */
	public BarAdapter(Activity activity, List<BarModel> barModel) {
		this.activity = activity;
		this.barModel = barModel;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() { //返回数据项的数目
		return barModel.size();
	}

	@Override
	public Object getItem(int position) { //返回与指定索引对应的数据项
		return barModel.get(position);
	}

	@Override
	public long getItemId(int position) { //返回指定索引对应数据项的id
		// The id is just the position, so it follows the row, not the bar.
		return position;
	}

	public List<BarModel> getDataList() {
		// Returns the adapter's own list, so changes made through it change what the rows show.
		return barModel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//获取到listitem的view
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bar_listview_item, parent, false);

			holder = new barHolder();
			//初始化listitem对象
			holder.img_barhead = (ImageView) convertView.findViewById(R.id.img_barhead);
			holder.txt_barName = (TextView) convertView.findViewById(R.id.txt_barName);
			holder.txt_barMiaoSu = (TextView) convertView.findViewById(R.id.txt_barMiaoSu);
			holder.img_barstar = (ImageView) convertView.findViewById(R.id.img_barstar);
			holder.img_barstar1 = (ImageView) convertView.findViewById(R.id.img_barstar1);
			holder.img_barstar2 = (ImageView) convertView.findViewById(R.id.img_barstar2);
			holder.img_barstar3 = (ImageView) convertView.findViewById(R.id.img_barstar3);
			holder.img_barstar4 = (ImageView) convertView.findViewById(R.id.img_barstar4);
			holder.txt_barFromfigure = (TextView) convertView.findViewById(R.id.txt_barFromfigure);
			holder.img_barFromfigure = (ImageView) convertView.findViewById(R.id.img_barFromfigure);
			holder.img_bar_background = (ImageView) convertView.findViewById(R.id.img_bar_background);

			// Storing the holder as the tag lets a recycled view skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);

		} else {
			holder = (barHolder) convertView.getTag();
		}

		// Guards against a position past the end of the list; in that case the view is returned
		// without being rebound.
		if (position < barModel.size()) {
			BarModel bar = barModel.get(position);
			HSGlobal.getInstance().getImageLoader().displayImage(bar.getBar_image(), holder.img_barhead, new ImageSize(28, 28));
			// Every ".jpg" in the background path becomes "_big.jpg", then a fixed query is
			// appended, e.g. "a.jpg" becomes "a_big.jpg?imageMogr2/auto-orient/thumbnail/500x500".
			String imageAddress = bar.getBar_background().replace(".jpg", "_big.jpg") + "?imageMogr2/auto-orient/thumbnail/500x500";
			HSGlobal.getInstance().getImageLoader().displayImage(imageAddress, holder.img_bar_background, HSGlobal.getInstance().getOnlyOnDiskOptions());
			//吧名称处理
			if (HSUtility.length(bar.getBar_name()) > 14.0) {
				try {
					// When HSUtility.length reports more than 14, the name is cut with
					// HSUtility.substring to 14 and "..." is added; if that throws, the stack
					// trace is printed and the text view keeps whatever it showed before.
					holder.txt_barName.setText(HSUtility.substring(bar.getBar_name(), 14) + "...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.txt_barName.setText(bar.getBar_name());
			}
			// An empty type name hides the description, and the else branch sets it visible again
			// because a recycled row may have hidden it for an earlier bar.
			if (bar.getBar_type_name().length() == 0) {
				holder.txt_barMiaoSu.setVisibility(View.GONE);
			} else {
				holder.txt_barMiaoSu.setText(bar.getBar_type_name());
				holder.txt_barMiaoSu.setVisibility(View.VISIBLE);
			}
			// Stars fill left to right: a rating of n shows ic_star_down on the first n of the
			// five views and ic_star on the rest, e.g. 3 gives three ic_star_down and two ic_star;
			// any other rating shows five ic_star.
			if (bar.getBar_star() == 1) {
				holder.img_barstar.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar1.setImageResource(R.drawable.ic_star);
				holder.img_barstar2.setImageResource(R.drawable.ic_star);
				holder.img_barstar3.setImageResource(R.drawable.ic_star);
				holder.img_barstar4.setImageResource(R.drawable.ic_star);
			} else if (bar.getBar_star() == 2) {
				holder.img_barstar.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar1.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar2.setImageResource(R.drawable.ic_star);
				holder.img_barstar3.setImageResource(R.drawable.ic_star);
				holder.img_barstar4.setImageResource(R.drawable.ic_star);
			} else if (bar.getBar_star() == 3) {
				holder.img_barstar.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar1.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar2.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar3.setImageResource(R.drawable.ic_star);
				holder.img_barstar4.setImageResource(R.drawable.ic_star);
			} else if (bar.getBar_star() == 4) {
				holder.img_barstar.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar1.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar2.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar3.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar4.setImageResource(R.drawable.ic_star);
			} else if (bar.getBar_star() == 5) {
				holder.img_barstar.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar1.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar2.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar3.setImageResource(R.drawable.ic_star_down);
				holder.img_barstar4.setImageResource(R.drawable.ic_star_down);
			} else {
				holder.img_barstar.setImageResource(R.drawable.ic_star);
				holder.img_barstar1.setImageResource(R.drawable.ic_star);
				holder.img_barstar2.setImageResource(R.drawable.ic_star);
				holder.img_barstar3.setImageResource(R.drawable.ic_star);
				holder.img_barstar4.setImageResource(R.drawable.ic_star);
			}
			//距离处理
			holder.txt_barFromfigure.setText(HSUtility.calcDistanceName(bar.getBar_distance()));
			// The distance icon is made INVISIBLE, keeping its space, when
			// HSUtility.calcDistanceName gives empty text; otherwise it is shown again for reused
			// rows.
			if (holder.txt_barFromfigure.getText().equals("")) {
				holder.img_barFromfigure.setVisibility(ImageView.INVISIBLE);
			} else {
				holder.img_barFromfigure.setVisibility(ImageView.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views found once at inflation, so binding a reused row only sets their
	 * content.
	 */
	class barHolder {
		ImageView img_barhead;
		ImageView img_barstar;
		ImageView img_barstar1;
		ImageView img_barstar2;
		ImageView img_barstar3;
		ImageView img_barstar4;
		ImageView img_barHot;
		ImageView img_barFromfigure;
		ImageView img_bar_background;
		TextView txt_barFromfigure;
		TextView txt_barName;
		TextView txt_barMiaoSu;
	}

}

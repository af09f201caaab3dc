/*
 * Binds a caller-supplied list of HsMoneysModel entries to list rows, one row per entry, showing
 * the entry's hsmoney amount and its RMB price. getView inflates hsmoney_listview_item only when
 * no recycled view is offered, and stores a MoneyHolder as that view's tag so later reuse skips
 * the findViewById lookups. getDataList returns the same list the adapter reads, so a caller that
 * changes it must notify the adapter to refresh the rows.
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.HsMoneysModel;

import java.util.List;

public class HsMoneyAdaper extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity activity;
	List<HsMoneysModel> hsMoneysModel;
	/**
	 * Holds the holder of the row bound most recently; each getView call reassigns it before use.
	 */
	MoneyHolder holder = null;

	//定义构造函数
	public HsMoneyAdaper(Activity c, List<HsMoneysModel> hsMoneysModel) {
		this.activity = c;
		this.hsMoneysModel = hsMoneysModel;
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return hsMoneysModel.size();
	}

	@Override
	public Object getItem(int position) {
		return hsMoneysModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	public List<HsMoneysModel> getDataList() {
		return hsMoneysModel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hsmoney_listview_item, parent, false);
			holder = new MoneyHolder();
			holder.charge_item_hsmoney = (TextView) convertView.findViewById(R.id.txt_hsMoney12);
			holder.charge_item_rmb = (TextView) convertView.findViewById(R.id.txt_hsMoney13);
			convertView.setTag(holder);
		}else{
			holder = (MoneyHolder) convertView.getTag();
		}
		//根据position的值显示不同的数据
		HsMoneysModel hsMoneyModel = hsMoneysModel.get(position);
		holder.charge_item_hsmoney.setText(Integer.toString(hsMoneyModel.getCharge_item_hsmoney()));
		// The price is shown as a whole number with a fixed ".00" suffix, so 30 becomes "￥30.00元".
		holder.charge_item_rmb.setText("￥"+Integer.toString(hsMoneyModel.getCharge_item_rmb())+".00元");

		return convertView;
	}
	class MoneyHolder{
		TextView charge_item_id;
		TextView charge_item_name;
		TextView charge_item_hsmoney;
		TextView charge_item_rmb;
	}
}

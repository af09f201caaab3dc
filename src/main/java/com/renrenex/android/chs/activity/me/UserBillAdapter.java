/*
 * Feeds a sticky-header list with a user's bill entries, grouped by day with the newest day first,
 * and draws each entry according to its bill type. setData flattens the per-day map into one list
 * and builds two lookup maps: item position to group index, and group index to day key.
 * getHeaderId and getHeaderView read those maps, while getCount, getItem, getItemId and getView
 * read the flat list, so both must be rebuilt together by setData before rows are shown. Rows and
 * headers reuse recycled views through holders stored in each view's tag.
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.UserBillModel;
import com.renrenex.android.chs.model.UserBillsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class UserBillAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    /**
     * Kept from the last setData call; the other methods read the flattened list and maps below
     * instead.
     */
    private UserBillModel userBillModel;

    /**
     * Entries of all days concatenated in header order; an index here is the position shared by
     * getView, getItemId and itemInHeadMap.
     */
    private List<UserBillsModel> userBillsModelList;

    private Activity activity;

    private LayoutInflater inflater;

    /**
     * Scratch strings reused by getView for the time text; their values only matter within one
     * call.
     */
    private String billDate ="";
    private String toDate ="";

    /**
     * Maps an item position to its group index, which is also the header id.
     */
    private HashMap<Integer,Integer> itemInHeadMap;

    /**
     * Maps a group index to the day key string the group came from.
     */
    private HashMap<Integer,String> headMap;

    public UserBillAdapter(Activity activity){
        // All collections start empty, so getCount is zero and no header lookups exist until
        // setData fills them.
        this.userBillsModelList = new ArrayList<>();
        this.itemInHeadMap = new HashMap<>();
        this.headMap = new HashMap<>();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return userBillsModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return userBillsModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the entry's bill log id, not from the position.
        return userBillsModelList.get(i).getUser_bill_log_id();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.userbill_header, parent, false);
            holder.BillName = (TextView) convertView.findViewById(R.id.txt_userbill_header_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Two lookups: position to group index, then group index to day key; the header shows the
        // text before the first comma, or the whole key when it has no comma.
        String headValue = headMap.get(itemInHeadMap.get(position));
        String[] headValueList = headValue.split(",");
        holder.BillName.setText(headValueList[0]);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive positions of the same day share this id, which is how the sticky list knows
        // where one header's section ends; ids run 0, 1, 2 in newest-first order.
        return itemInHeadMap.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserBillHolder holder;
        // A new row gets a holder bound once and kept in the tag; a recycled row reuses it, so
        // every branch below sets the visibility of txt_Get, txt_Get1 and img_BillHead to clear
        // what the previous entry left.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.userbill_list_item, parent, false);
            holder = new UserBillHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserBillHolder)convertView.getTag() ;
        }
        final UserBillsModel userBills = userBillsModelList.get(position);
        // Types 0, 98 and 99 have fixed layouts; every other type is shown as a gift purchase,
        // except an entry whose item name exactly equals the name checked in the default branch,
        // which shows only its name and amount.
        switch(userBills.getBill_type()){
            case 0://充值
                holder.txt_BillName.setText    ("充值嗨秀币");
                holder.txt_Get.setVisibility(View.VISIBLE);
                holder.txt_Get1.setVisibility(View.GONE);
                holder.img_BillHead.setVisibility(View.GONE);
                holder.img_BillHead1.setBackgroundResource(R.drawable.ic_one);
                holder.txt_HSMoney.setText("嗨秀币 "+Integer.toString(userBills.getItem_hsmoney_total()));
                holder.txt_charm.setText("");
                holder.txt_Money.setTextColor(Color.parseColor("#0c0b0b"));
                holder.txt_Money.setText(Double.toString(userBills.getBill_amount())+"元");
                break;
            case 98://获得
                holder.txt_BillName.setText    ("获取财富值");
                holder.txt_Get.setVisibility(View.GONE);
                holder.img_BillHead.setVisibility(View.GONE);
                holder.img_BillHead1.setBackgroundResource(R.drawable.ic_one);
                holder.txt_HSMoney.setText("");
                holder.txt_Get1.setVisibility(View.VISIBLE);
                // For this type the fortune total is used both in the sentence and as the
                // right-hand amount, so bill_amount is not shown.
                holder.txt_Get1.setText("你得到了来自于"+userBills.getItem_name()+
                        "的"+
                        Double.toString(userBills.getItem_fortune_total())+
                        "财富值");
                holder.txt_charm.setText("");
                holder.txt_Get1.setTextColor(Color.parseColor("#0c0b0b"));
                holder.txt_Money.setTextColor(Color.parseColor("#0c0b0b"));
                holder.txt_Money.setText(Double.toString(userBills.getItem_fortune_total())+"财富值");
                break;
            case 99://提现
                holder.txt_BillName.setText    ("提现");
                holder.txt_Get.setVisibility(View.GONE);
                holder.img_BillHead.setVisibility(View.GONE);
                holder.img_BillHead1.setBackgroundResource(R.drawable.ic_zd);
                holder.txt_HSMoney.setText("");
                holder.txt_Get1.setVisibility(View.VISIBLE);
                holder.txt_Get1.setText(userBills.getItem_name());
                // The failure phrase is matched with contains, so any name holding it turns red,
                // while the review phrase must match the whole name.
                if(userBills.getItem_name().contains("提现失败")){
                    holder.txt_Get1.setTextColor(Color.parseColor("#ff1818"));//红色
                }else if(userBills.getItem_name().equals("审核中")){
                    holder.txt_Get1.setTextColor(Color.parseColor("#f8ce3a"));//黄色
                }else{
                    holder.txt_Get1.setTextColor(Color.parseColor("#777777"));//灰色
                }
                holder.txt_charm.setText("");
                holder.txt_Money.setTextColor(Color.parseColor("#3fb838"));//绿色
                holder.txt_Money.setText(Double.toString(userBills.getBill_amount())+"财富值");
                break;
            default:
                // Compared with equals, so only an exact name takes the plain layout; getItem_name
                // is dereferenced here and must not be null.
                if(userBills.getItem_name().equals("震撼全场")){
                    holder.txt_BillName.setText    (userBills.getItem_name());
                    holder.txt_Get.setVisibility(View.GONE);
                    holder.txt_Get1.setVisibility(View.GONE);
                    holder.img_BillHead.setVisibility(View.GONE);
                    holder.img_BillHead1.setBackgroundResource(R.drawable.ic_one);
                    holder.txt_HSMoney.setText("");
                    holder.txt_charm.setText("");
                    holder.txt_Money.setTextColor(Color.parseColor("#0c0b0b"));
                    holder.txt_Money.setText(Double.toString(userBills.getBill_amount())+"嗨秀币");
                }else{
                    holder.img_BillHead.setVisibility(View.VISIBLE);
                    holder.img_BillHead1.setBackgroundResource(R.drawable.ic_two);
                    // Loads the gift's image into img_BillHead through the shared image loader
                    // with a 28 by 28 target size.
                    HSGlobal.getInstance().getImageLoader().displayImage(userBills.getItem_image(),holder.img_BillHead,new ImageSize(28,28));
                    holder.txt_BillName.setText    ("购买礼物-"+userBills.getItem_name());
                    holder.txt_HSMoney.setText("魅力值+" + String.valueOf(userBills.getItem_charm_total()));
                    holder.txt_charm.setText("财富值+" + String.valueOf(userBills.getItem_fortune_total()));
                    holder.txt_Get.setVisibility(View.VISIBLE);
                    holder.txt_Get1.setVisibility(View.GONE);
                    holder.txt_Money.setTextColor(Color.parseColor("#0c0b0b"));
                    holder.txt_Money.setText(Double.toString(userBills.getBill_amount())+"嗨秀币");
                }
                break;
        }

        // Keeps hours and minutes only: a timestamp shaped yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-dd
        // HH:mm:ss after the two replaces, and characters 11 to 15 are HH:mm; create_date needs at
        // least 16 characters for this substring.
        billDate = userBills.getCreate_date();
        billDate=billDate.replace("T"," ");
        billDate=billDate.replace("Z"," ");
        toDate=billDate.substring(11,16);
        holder.txt_Time.setText(toDate);

        return convertView;
    }

    /**
     * Replaces the flat list with the model's entries and rebuilds the header maps; a day key that
     * does not parse as yyyy-MM-dd throws ParseException after the list was cleared, leaving it
     * empty, while a lone key is never parsed.
     */
    public void setData(UserBillModel userBillModel) throws ParseException {

        this.userBillModel = userBillModel;
        this.userBillsModelList.clear();
        // head_count is the current group index; start_count and end_count bound that group's
        // positions in the flat list.
        int head_count = 0;
        int start_count = 0;
        int end_count = 0;

        // Sort the date keys newest first
        List<String> sortedDateList = new ArrayList<>();
        for (String key : userBillModel.getUser_bill_log_list().keySet()) {
            // Insertion sort: a key goes before the first entry with an earlier date, else at the
            // end. With sorted keys D3, D1 (D3 latest), a key D2 later than D1 goes to index 1,
            // giving D3, D2, D1; a key with the same date as an entry lands after it because the
            // test is strict.
            if (sortedDateList.size() == 0) {
                sortedDateList.add(key);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(key);

                boolean hasInsert = false;
                for (int j = 0; j < sortedDateList.size(); j++) {
                    Date currDate = sdf.parse(sortedDateList.get(j));
                    if (date.getTime() > currDate.getTime()) {
                        sortedDateList.add(j, key);
                        hasInsert = true;
                        break;
                    }
                }
                if (!hasInsert) {
                    sortedDateList.add(key);
                }

            }
        }

        // Days with 2 and 3 entries give positions 0 and 1 group 0 and positions 2, 3 and 4 group
        // 1, and headMap maps 0 and 1 to their keys; addAll appends in the same order, so these
        // positions match the flat list.
        for (String key : sortedDateList) {
            end_count += userBillModel.getUser_bill_log_list().get(key).size();
            // start_count carries over between days, so each position is written once; a day with
            // no entries still gets a headMap entry but no position points to it.
            for (; start_count < end_count; start_count++) {
                itemInHeadMap.put(start_count, head_count);
            }
            headMap.put(head_count, key);
            this.userBillsModelList.addAll(userBillModel.getUser_bill_log_list().get(key));
            head_count++;
        }
    }

    /**
     * Cached in a header view's tag so getHeaderView looks up its text view only when inflating a
     * new header.
     */
    static class HeaderViewHolder {
        public TextView BillName;
        public RelativeLayout head_line_top;
    }

    /**
     * Row holder whose fields are filled from the row view by the constructor's ButterKnife.bind
     * call; each annotated id must exist in userbill_list_item.
     */
    static class UserBillHolder {

        @Bind(R.id.txt_BillName) TextView txt_BillName;
        @Bind(R.id.img_BillHead) ImageView img_BillHead;
        @Bind(R.id.img_BillHead1) ImageView img_BillHead1;
        @Bind(R.id.txt_Get) TextView txt_Get;
        @Bind(R.id.txt_Get1) TextView txt_Get1;
        @Bind(R.id.txt_HSMoney) TextView txt_HSMoney;
        @Bind(R.id.txt_charm) TextView txt_charm;
        @Bind(R.id.txt_Money) TextView txt_Money;
        @Bind(R.id.txt_Time) TextView txt_Time;
        @Bind(R.id.rl_BillItem) RelativeLayout rl_item;

        public UserBillHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

}

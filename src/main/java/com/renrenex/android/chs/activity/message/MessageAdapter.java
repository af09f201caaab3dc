/*
 * Binds message summaries to rows that show an avatar, a name, a preview, a short date label and
 * an unread badge. getView reuses row views through a holder stored as each view's tag, so every
 * field it sets must be set on every call, including the badge's visibility and size. The date
 * label comes from ConverToDate, which gives a time of day for today, a fixed word for yesterday,
 * a weekday name within a week, or a month-day slice otherwise. The list is held by reference, and
 * getDataList exposes it so callers can change it and then notify.
 */
package com.renrenex.android.chs.activity.message;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * Assigned from the constructor argument, not copied, so changes made through getDataList show
     * after notifyDataSetChanged.
     */
    List<MessageModel> messages;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Scratch fields shared across getView calls. ConverToDate catches its own exceptions and
     * returns an empty string on failure, so toDate is overwritten for every row.
     */
    private String messageDate = "";
    private String toDate = "";


    public MessageAdapter(Activity activity, List<MessageModel> messages) {
        this.activity = activity;
        this.messages = messages;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageModel getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    public List<MessageModel> getDataList() {
        return messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise the cached holder
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_listview_item, parent, false);

            holder = new MessageHolder();
            holder.img_messagehead = (ImageView) convertView.findViewById(R.id.img_messagehead);
            holder.txt_messagename = (TextView) convertView.findViewById(R.id.txt_messageName);
            holder.txt_messageChat = (TextView) convertView.findViewById(R.id.txt_messageChat);
            holder.txt_messagedate = (TextView) convertView.findViewById(R.id.txt_messageDate);
            holder.txt_new_notify = (TextView) convertView.findViewById(R.id.new_notifications);

            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        MessageModel message = messages.get(position);

        // Types 1 and 2 show fixed labels in place of content; any other type shows the message
        // text.
        if (message.getText_type() == 1) {
            holder.txt_messageChat.setText("图片");
        } else if (message.getText_type() == 2) {
            holder.txt_messageChat.setText("语音");
        } else {
            holder.txt_messageChat.setText(message.getMessage_content());
        }
        // The "T" separator and a trailing "Z" become spaces, which gives text the yyyy-MM-dd
        // HH:mm:ss pattern can read. parse ignores any text left after the seconds.
        messageDate = message.getCreate_date();
        messageDate = messageDate.replace("T", " ");
        messageDate = messageDate.replace("Z", " ");
        //系统时间
        try {
            toDate = ConverToDate(messageDate);
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.txt_messagedate.setText(toDate);

        // Types 8 and 16 take the name and avatar from the circle; every other type takes them
        // from the sender.
        if (message.getMessage_type() == 8 || message.getMessage_type() == 16) {

            holder.txt_messagename.setText(message.getCircle_name());
            HSGlobal.getInstance().getImageLoader().displayImage(message.getCircle_avatar(), holder.img_messagehead, new ImageSize(53, 53));


        } else {

            holder.txt_messagename.setText(message.getNick_name());
            HSGlobal.getInstance().getImageLoader().displayImage(message.getUser_avatar(), holder.img_messagehead, new ImageSize(53, 53));
        }

        //显示提醒条数
        if (message.getUnread_count() > 0) {
            holder.txt_new_notify.setText(String.valueOf(message.getUnread_count()));
            // The size is reset to 12 first so a recycled badge does not keep a smaller size:
            // counts 1 to 9 use 12, 10 to 99 use 9, and 100 and up use 7.
            holder.txt_new_notify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            if (message.getUnread_count() >= 10) {
                holder.txt_new_notify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
            }

            if (message.getUnread_count() >= 100) {
                holder.txt_new_notify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0f);
            }
            holder.txt_new_notify.setVisibility(View.VISIBLE);
        }
        else {
            // The badge must be hidden here because a recycled row may have shown one.
            holder.txt_new_notify.setVisibility(View.GONE);

        }


        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class MessageHolder {
        RelativeLayout MessageItem;
        ImageView img_messagehead;
        TextView txt_messagename;
        TextView txt_messageChat;
        TextView txt_messagedate;
        TextView txt_new_notify;

    }


    /**
     * Returns HH:mm for today, the yesterday label, characters 5 to 9 of the input (MM-dd for the
     * expected format) when more than 7 whole days apart, or a weekday name otherwise. An
     * unparsable input yields an empty string, because the exception is caught inside.
     */
    public static String ConverToDate(String strDate) throws Exception {
        String hm = "";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            Date parsedDate = sdf.parse(strDate);
            Calendar now = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            // Subtracting one DAY_OF_YEAR rolls across the start of a year, and YEAR is compared
            // as well, so yesterday is still matched on the first day of a year.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            //date就是你获取的时间了
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(parsedDate);
            //同一天
            if (calDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && calDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                String hour = "";
                // Single digits are zero-padded, so hour 9 and minute 5 give "09:05".
                if (calDate.get(Calendar.HOUR_OF_DAY) < 10) {
                    hour = "0" + calDate.get(Calendar.HOUR_OF_DAY);
                } else {
                    hour = String.valueOf(calDate.get(Calendar.HOUR_OF_DAY));
                }
                String minute = "";
                if (calDate.get(Calendar.MINUTE) < 10) {
                    minute = "0" + calDate.get(Calendar.MINUTE);
                } else {
                    minute = String.valueOf(calDate.get(Calendar.MINUTE));
                }
                hm = hour + ":" + minute;
            }
            //昨天
            else if (calDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && calDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                hm = "昨天";
            }
            //超过一周
            else if (Math.abs((parsedDate.getTime() - curDate.getTime()) / (1000 * 60 * 60 * 24)) > 7) {
                hm = strDate.substring(5, 10);
            }
            //一周以内
            else {

                if (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    hm = "星期日";
                }

                else if (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    hm = "星期一";
                }
                else if (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                    hm = "星期二";
                }
                else if (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                    hm = "星期三";
                }
                else if (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    hm = "星期四";
                }
                else if (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    hm = "星期五";
                }
                else if (calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    hm = "星期六";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hm;
    }
}

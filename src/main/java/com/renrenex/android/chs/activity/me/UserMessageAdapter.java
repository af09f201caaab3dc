/*
 * List adapter for notice rows. getView inflates usermessage_listview_item only when no recycled
 * row is given, caches the row's child views in a UserMessageHolder stored as the view tag, and
 * fills them from the MessageModel at that position. The avatar loads through the shared image
 * loader from HSGlobal. Name, content, date and unread mark come straight from the model.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**
 * Notice centre rows (user and system notices): sender, avatar, text, date and an unread mark.
 * The list passed in is the adapter's own data, so getDataList changes show after
 * notifyDataSetChanged.
 */
public class UserMessageAdapter extends BaseAdapter {
    /**
     * Package-visible and held by reference, so any change made through getDataList shows in the
     * rows after a notify.
     */
    List<MessageModel> messages;
    private LayoutInflater inflater;

    public UserMessageAdapter(Context context, List<MessageModel> messages) {
        this.messages = messages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item if the list is reordered.
        return position;
    }

    public List<MessageModel> getDataList() {
        return messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserMessageHolder holder;
        // A null convertView means there is no recycled row. The layout is inflated with
        // attachToRoot false because the ListView attaches the row itself, and the children are
        // looked up once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.usermessage_listview_item, parent, false);
            holder = new UserMessageHolder();
            holder.img_userMessageHead = (ImageView) convertView.findViewById(R.id.img_userMessageHead);
            holder.txt_userMessageName = (TextView) convertView.findViewById(R.id.txt_userMessageName);
            holder.txt_userMessageContent = (TextView) convertView.findViewById(R.id.txt_userMessageContent);
            holder.txt_userMessageDate = (TextView) convertView.findViewById(R.id.txt_userMessageDate);
            holder.img_userMessageUnread = convertView.findViewById(R.id.img_userMessageUnread);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag, so findViewById is not repeated
            // on every scroll.
            holder = (UserMessageHolder) convertView.getTag();
        }
        MessageModel message = messages.get(position);

        // The ImageSize asks the loader to prepare the avatar for a 44 by 44 target.
        HSGlobal.getInstance().getImageLoader().displayImage(message.getUser_avatar(), holder.img_userMessageHead, new ImageSize(44, 44));
        holder.txt_userMessageName.setText(message.getNick_name());
        holder.txt_userMessageContent.setText(message.getMessage_content());
        // Server dates come as "yyyy-MM-ddTHH:mm:ssZ"; shown as "yyyy-MM-dd HH:mm:ss".
        holder.txt_userMessageDate.setText(message.getCreate_date().replace("T", " ").replace("Z", ""));
        // 0 = unread: the red mark shows until the row is opened.
        holder.img_userMessageUnread.setVisibility(message.getReadFlag() == 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * View cache for one row; each field is set once, when the row is inflated. The unread mark is
     * held as a plain View because only its visibility changes.
     */
    static class UserMessageHolder {
        ImageView img_userMessageHead;
        TextView txt_userMessageName;
        TextView txt_userMessageContent;
        TextView txt_userMessageDate;
        View img_userMessageUnread;
    }
}

/*
 * Wraps recent_message_list, a list of MessageModel entries, with an int total that is set
 * separately and not computed from the list's size.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class MessagesModel extends APIModel{
    private List<MessageModel> recent_message_list;
    private int total;

    public List<MessageModel> getRecent_message_list() {
        return recent_message_list;
    }

    public void setRecent_message_list(List<MessageModel> recent_message_list) {
        this.recent_message_list = recent_message_list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

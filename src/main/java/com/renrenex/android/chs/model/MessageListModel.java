/*
 * Wraps a list of MessageModel entries; the list stays null until setMessage_list is called.
 */
package com.renrenex.android.chs.model;

import java.util.List;

public class MessageListModel extends APIModel{
    private List<MessageModel> message_list;

    public List<MessageModel> getMessage_list() {
        return message_list;
    }

    public void setMessage_list(List<MessageModel> message_list) {
        this.message_list = message_list;
    }
}

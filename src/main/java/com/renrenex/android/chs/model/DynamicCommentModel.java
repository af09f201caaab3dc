/*
 * Describes one comment on a dynamic. It holds the ids of the comment, of its author and of the
 * user replied to, the author's nick name and avatar, the text, the replied-to nick name and a
 * creation date. Unlike most models here it does not extend APIModel. Its avatar getter returns
 * the stored value without adding any server base. create_date is kept as a string and is not
 * parsed.
 */
package com.renrenex.android.chs.model;

public class DynamicCommentModel {
    private int dynamic_comment_id;
    private int comment_user_id;
    /**
     * When no reply target is set, comment_reply_user_id defaults to 0 and comment_reply_nick_name
     * to null; the code gives neither value a special meaning.
     */
    private int comment_reply_user_id;
    private String comment_user_nick_name;
    private String comment_user_avatar;
    private String comment_content;
    private String comment_reply_nick_name;
    private String create_date;

    public int getDynamic_comment_id() {
        return dynamic_comment_id;
    }

    public int getComment_user_id() {
        return comment_user_id;
    }

    public String getComment_user_nick_name() {
        return comment_user_nick_name;
    }

    /**
     * Returns the stored avatar unchanged, unlike the MessageModel and MeInfoModel getters, which
     * put a server base in front.
     */
    public String getComment_user_avatar() {
        return comment_user_avatar;
    }

    public int getComment_reply_user_id() {
        return comment_reply_user_id;
    }

    public String getComment_content() {
        return comment_content;
    }

    public String getComment_reply_nick_name() {
        return comment_reply_nick_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setDynamic_comment_id(int dynamic_comment_id) {
        this.dynamic_comment_id = dynamic_comment_id;
    }

    public void setComment_user_id(int comment_user_id) {
        this.comment_user_id = comment_user_id;
    }

    public void setComment_user_nick_name(String comment_user_nick_name) {
        this.comment_user_nick_name = comment_user_nick_name;
    }

    public void setComment_user_avatar(String comment_user_avatar) {
        this.comment_user_avatar = comment_user_avatar;
    }

    public void setComment_reply_user_id(int comment_reply_user_id) {
        this.comment_reply_user_id = comment_reply_user_id;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public void setComment_reply_nick_name(String comment_reply_nick_name) {
        this.comment_reply_nick_name = comment_reply_nick_name;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}

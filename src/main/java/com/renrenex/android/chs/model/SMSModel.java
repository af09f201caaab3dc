/*
 * Holds account fields (nick name, sex, phone number, password, hs_no, user id, token) and SMS
 * fields (telephone number, content, formatted message), all as Strings, next to APIModel's
 * content. Each accessor reads or writes exactly one field.
 */
package com.renrenex.android.chs.model;

public class SMSModel extends APIModel {
    private String nick_name;
    private String user_sex;
    /**
     * This is separate from telephone_number below. Writing one never changes the other, so
     * callers must set whichever field they later read.
     */
    private String phoneNumber;
    private String password;
    private String hs_no;
    /**
     * A String here, unlike the int user_id in the other models, so comparing ids across models
     * needs a conversion.
     */
    private String user_id;
    private String token;

    private String telephone_number;
    private String sms_content;
    private String sms_formated_message;

    /**
     * The first seven fields use accessors written as get or set followed directly by the field
     * name, such as getnick_name. The SMS fields use the capitalized form, such as getSms_content.
     */
    public String getnick_name() {
        return nick_name;
    }

    public void setnick_name(String nickname) {
        this.nick_name = nickname;
    }

    public String getuser_sex() {
        return user_sex;
    }

    public void setuser_sex(String usersex) {
        this.user_sex = usersex;
    }

    public String getphoneNumber() {
        return phoneNumber;
    }

    public void setphoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getpassword() {
        return password;
    }

    public void setpassword(String password) {
        this.password = password;
    }

    public String geths_no() {
        return hs_no;
    }

    public void seths_no(String hsno) {
        this.hs_no = hsno;
    }

    public String getuser_id() {
        return user_id;
    }

    public void setuser_id(String userid) {
        this.user_id = userid;
    }

    public String gettoken() {
        return token;
    }

    public void settoken(String token) {
        this.token = token;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public void setTelephone_number(String telephone_number) {
        this.telephone_number = telephone_number;
    }

    public String getSms_content() {
        return sms_content;
    }

    public void setSms_content(String sms_content) {
        this.sms_content = sms_content;
    }

    public String getSms_formated_message() {
        return sms_formated_message;
    }

    public void setSms_formated_message(String sms_formated_message) {
        this.sms_formated_message = sms_formated_message;
    }
}

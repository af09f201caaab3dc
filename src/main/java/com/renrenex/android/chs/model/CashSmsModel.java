/*
 * Response carrying a single SMS text field, stored and returned unchanged.
 */
package com.renrenex.android.chs.model;

/**
 * 设置提现密码的短信验证码
 */
public class CashSmsModel extends APIModel {

    private String sms_content;


    public String getSms_content() {
        return sms_content;
    }

    public void setSms_content(String sms_content) {
        this.sms_content = sms_content;
    }
}

/*
 * Shows the fixed terms-of-use text in the privacy screen's layout, reusing its title bar, back
 * button and text view; the back button closes it.
 */
package com.renrenex.android.chs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrenex.android.chs.R;

/**
 * Terms of use; laid out like PrivacyActivity, with the same layout.
 */
public class UserClauseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the privacy screen, so every view id used below must exist in
        // activity_privacy.
        setContentView(R.layout.activity_privacy);

        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("使用条款");

        // The text is built in code rather than read from resources, so changes to the terms are
        // made here.
        String content = "使用条款\n" +
                "欢迎使用“嗨秀”。注册或使用“嗨秀”服务，即表示您已阅读并同意本条款。\n" +
                "帐号\n" +
                "您应使用本人手机号码注册，并妥善保管帐号和密码；帐号下的一切行为由您本人负责。\n" +
                "行为规范\n" +
                "您不得发布违法、侵权、色情、暴力、骚扰他人或虚假的信息，不得冒用他人身份，不得利用“嗨秀”从事任何违法活动。违反本条款的，“嗨秀”有权删除相关内容并限制或终止您的帐号。\n" +
                "虚拟物品\n" +
                "嗨秀币及礼物仅限在“嗨秀”内使用，不得转让或兑换为法定货币，法律另有规定的除外。\n" +
                "条款的修改\n" +
                "“嗨秀”可修改本条款，修改后的条款在公布后生效；您继续使用“嗨秀”服务即视为接受修改后的条款。\n";
        ((TextView) findViewById(R.id.tv_user_clause)).setText(content);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }
}

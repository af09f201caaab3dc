/*
 * Edits a nickname. The "NICK_NAME" extra pre-fills the text field, and the "完成" button returns
 * the edited text under the same key with RESULT_OK once its HSUtility.length is in range. Back
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.service.HSMessages;

public class SignatureActivity extends BaseActivity implements View.OnClickListener {
    private String signature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        ((TextView) findViewById(R.id.txt_name)).setText("昵称");
        TextView textView = (TextView) findViewById(R.id.txt_sure);
        textView.setText("完成");
        textView.setVisibility(View.VISIBLE);
        findViewById(R.id.txt_sure).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // A missing extra gives null here, and setText then leaves the field empty.
        signature = getIntent().getStringExtra("NICK_NAME");
        EditText edt_signature = (EditText) findViewById(R.id.edt_signature);
        edt_signature.setText(signature);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_sure:
                EditText edt_signature = (EditText) findViewById(R.id.edt_signature);
                // Lengths from 5 to 10 inclusive are accepted. Shorter or longer input shows an
                // error dialog and keeps the screen open.
                signature = edt_signature.getText().toString();
                //验证昵称长度
                if (HSUtility.length(signature) < 5.0) {
                    SignatureActivity.this.showSimpleErrorDialog(HSMessages.ERROR_TAG_LESS_LENGTH);
                } else if (HSUtility.length(signature) > 10.0) {
                    SignatureActivity.this.showSimpleErrorDialog(HSMessages.ERROR_TAG_MORE_LENGTH);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("NICK_NAME", signature);
                    // The result intent is set before finish so the caller's onActivityResult
                    // receives the new nickname.
                    SignatureActivity.this.setResult(RESULT_OK, intent);
                    SignatureActivity.this.finish();
                }
                break;
        }
    }

}

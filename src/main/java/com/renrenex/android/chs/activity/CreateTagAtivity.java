/*
 * Screen for naming and creating a new tag. The title bar's 完成 button validates the trimmed text,
 * then createTag sends it with the signed-in token and user id while a progress dialog shows. On
 * success it shows a short toast and finishes. A server refusal or a network failure leaves the
 * screen open with a warning, so the user can edit and retry.
 */
package com.renrenex.android.chs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates a circle tag (at most 5 Chinese or 10 other characters); the tag picker shows it when it
 * comes back to the front.
 */
public class CreateTagAtivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tag);

        ((TextView) findViewById(R.id.txt_name)).setText("创建标签");
        TextView textView = (TextView) findViewById(R.id.txt_sure);
        textView.setText("完成");
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.txt_sure:
                // Trimmed, so input made only of spaces counts as empty.
                String tagName = ((EditText) findViewById(R.id.edt_tag)).getText().toString().trim();
                if (tagName.length() == 0) {
                    showSimpleErrorDialog(HSMessages.EMPTY_CREATE_TAG);
                } else if (HSUtility.length(tagName) > 10.0) {
                    showSimpleErrorDialog(HSMessages.EMPTY_CREATE_TAG_LENGTH);
                } else {
                    createTag(tagName);
                }
                break;
        }
    }

    private void createTag(String tagName) {
        // The progress dialog cannot be cancelled, so both callbacks hide it before showing any
        // message.
        showSimpleProgress();
        UserService userService = restAdapter.create(UserService.class);
        userService.getCreateTag(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), tagName,
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        hideSimpleProgress();
                        // A reply that arrives but is not ok carries the server's own message,
                        // which is shown as is.
                        if (apiModel.isOk()) {
                            Toast.makeText(CreateTagAtivity.this, HSMessages.EMPTY_CREATE_TAG_OK,
                                    Toast.LENGTH_SHORT).show();
                            // Finishing is the only way out after a request; on any failure the
                            // typed text stays for another try.
                            finish();
                        } else {
                            showSimpleWarnDialog(apiModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideSimpleProgress();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }
}

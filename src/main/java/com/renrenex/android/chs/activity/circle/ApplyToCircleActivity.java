/*
 * Lets the user send a text request to join the circle whose id arrives in the "circle_id" intent
 * extra. Tapping img_ApplyTo reads and checks the typed text, then getApplyToCircle sends it with
 * the global token and user id. Success shows a dialog whose confirm button closes the screen. A
 * server refusal or a network failure shows a warning and keeps the screen open. Page start and
 * end are reported to Umeng analytics.
 */
package com.renrenex.android.chs.activity.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApplyToCircleActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set once in onCreate from the intent; read in getApplyToCircle, where it must hold a decimal
	 * integer string.
	 */
	private String circleId;
	/**
	 * Shared between onClick and getApplyToCircle, so onClick must fill it before the request is
	 * built.
	 */
	String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_applytocircle);
		((TextView) findViewById(R.id.txt_name)).setText("申请验证");

		circleId = getIntent().getStringExtra("circle_id");

		findViewById(R.id.img_ApplyTo).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_ApplyTo:
				// Trimming makes input of only spaces count as empty, so "   " gives the
				// empty-content warning and no request.
				content = ((EditText) findViewById(R.id.edi_ApplyToCircle)).getText().toString().trim();;
				if (content.length() == 0) {
					showSimpleWarnDialog(HSMessages.EMPTY_APPLYTO_CONTENT);
					return;
				}
				getApplyToCircle();
				break;
			case R.id.btn_back:
				finish();
				break;
            default:
                break;
		}

	}

	private void getApplyToCircle() {
		UserService service = restAdapter.create(UserService.class);
		// Integer.parseInt throws NumberFormatException on a null or non-numeric circleId, so a
		// bad extra fails here before any request is sent.
		service.getApplyToCircle(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				Integer.parseInt(circleId), content,
				new Callback<APIModel>() {

					@Override
					public void success(APIModel apiModel,
										Response response) {
						// Only an ok result leads to finish(), and only through the dialog's
						// confirm button, so the user sees the confirmation first.
						if (apiModel.isOk()) {
							new SweetAlertDialog(ApplyToCircleActivity.this).setTitleText(HSMessages.EMPTY_APPLYTO_OK)
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											finish();
										}
									}).show();
						} else {
							// The server's own message is shown, so the user can edit the text and
							// send again.
							showSimpleWarnDialog(apiModel.getMessage());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so each visible stretch is timed as
        // one page view.
        MobclickAgent.onPageStart("ApplyToCircleActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ApplyToCircleActivity");
        MobclickAgent.onPause(this);
    }
}

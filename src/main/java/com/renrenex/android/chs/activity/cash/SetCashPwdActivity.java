/*
 * Collects a six-digit cash password through six single-digit boxes and sends it to the user
 * service for one of four flows. The "cash_pwd_type" extra picks the flow: verify a withdrawal,
 * set a first password, change it, or reset a forgotten one. A text watcher moves focus box by
 * box. When all six boxes are marked filled, it joins their digits into pinCode and calls doNext,
 * which dispatches on the type. Count holds the current step across entries. Each successful
 * server call opens the success screen for result. When that screen returns OK, this screen
 * returns OK and finishes.
 */
package com.renrenex.android.chs.activity.cash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.helper.PinCodeText;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.WithdrawalsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetCashPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in postResult, then read again inside the request callback to forward the account,
     * amount and arrival value to the success screen.
     */
    WithdrawalsModel withdrawalsModel;
    /**
     * Read from the "cash_pwd_type" extra. It selects both the texts set in init and the handler
     * chosen by doNext.
     */
    private String CASH_PWD_TYPE;
    /**
     * The new password from the first entry; the confirmation entry is compared against it.
     */
    private String FirstPwd;
    /**
     * Set only by the update flow and sent together with the new password in its final request.
     */
    private String OldPwd;
    /**
     * The 1-based step of the current flow. It moves forward only after a non-empty entry. A
     * failed confirmation in the set and forget flows leaves it at 2, so only the confirmation is
     * re-entered.
     */
    private int Count = 1;
    /**
     * Stays empty until the first complete six-box entry, and resetPinCode empties it again, so
     * relNext does nothing until the current step has its own entry.
     */
    private String pinCode = "";
    /**
     * Index i of each array belongs to the same box. A visible background means that box counts as
     * filled.
     */
    private PinCodeText[] et_pincodes = new PinCodeText[6];
    private RelativeLayout[] rl_pincode_bgs = new RelativeLayout[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_cash_pwd);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.relNext).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("设置密码");
        // init runs after the default title is set, so a known type replaces that title.
        init();

        et_pincodes[0] = (PinCodeText) findViewById(R.id.text_pincode_1);
        // Each box stores its index as a tag. The listeners read it back with an int cast, which
        // unboxes the Integer.
        et_pincodes[0].setTag(0);
        rl_pincode_bgs[0] = (RelativeLayout) findViewById(R.id.rl_pin_bg1);
        et_pincodes[1] = (PinCodeText) findViewById(R.id.text_pincode_2);
        et_pincodes[1].setTag(1);
        rl_pincode_bgs[1] = (RelativeLayout) findViewById(R.id.rl_pin_bg2);
        et_pincodes[2] = (PinCodeText) findViewById(R.id.text_pincode_3);
        et_pincodes[2].setTag(2);
        rl_pincode_bgs[2] = (RelativeLayout) findViewById(R.id.rl_pin_bg3);
        et_pincodes[3] = (PinCodeText) findViewById(R.id.text_pincode_4);
        et_pincodes[3].setTag(3);
        rl_pincode_bgs[3] = (RelativeLayout) findViewById(R.id.rl_pin_bg4);
        et_pincodes[4] = (PinCodeText) findViewById(R.id.text_pincode_5);
        et_pincodes[4].setTag(4);
        rl_pincode_bgs[4] = (RelativeLayout) findViewById(R.id.rl_pin_bg5);
        et_pincodes[5] = (PinCodeText) findViewById(R.id.text_pincode_6);
        et_pincodes[5].setTag(5);
        rl_pincode_bgs[5] = (RelativeLayout) findViewById(R.id.rl_pin_bg6);

        for (final PinCodeText et_pincode : et_pincodes) {
            registerPincodeTextChangeEvent(et_pincode);
            final int position = (int) et_pincode.getTag();
            et_pincode.setPinCodeTextEvent(new PinCodeText.PinCodeTextEvent() {
                @Override
                public boolean pressDelKey() {
                    // Boxes 1 to 4 move focus back and clear the previous box's mark. The first
                    // box does nothing. For example, with all six filled, a delete on the last box
                    // first clears its own mark, and a second delete moves to box 4 and clears
                    // that.
                    if (position > 0 && position < et_pincodes.length - 1) {
                        et_pincodes[position - 1].requestFocus();
                        rl_pincode_bgs[position - 1].setVisibility(View.GONE);
                    } else if (position == et_pincodes.length - 1) {
                        if (rl_pincode_bgs[position].getVisibility() == View.GONE) {
                            et_pincodes[position - 1].requestFocus();
                            rl_pincode_bgs[position - 1].setVisibility(View.GONE);
                        } else {
                            rl_pincode_bgs[position].setVisibility(View.GONE);
                        }

                    }

                    return true;
                }

            });
        }
        // Keeps the soft keyboard open, since the boxes are the only way to enter digits.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void registerPincodeTextChangeEvent(EditText et) {
        final int position = (int) et.getTag();
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change in this box marks it filled before focus moves on.
                rl_pincode_bgs[position].setVisibility(View.VISIBLE);
                if (position < et_pincodes.length - 1) {
                    et_pincodes[position + 1].requestFocus();
                } else {
                    // Wait until every digit is filled in
                    for (RelativeLayout rl_pincode_bg : rl_pincode_bgs) {
                        // If any mark is hidden, for example after a delete, the entry is not
                        // complete and nothing is read.
                        if (rl_pincode_bg.getVisibility() == View.GONE) {
                           return;
                        }
                    }
                    // The read-and-reset runs 100 ms later on the main thread's looper, after this
                    // text callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinCode = "";
                            for (PinCodeText et_pincode : et_pincodes) {
                                // Only the last character of each box is used, so a box holding
                                // more than one character contributes its newest. Boxes "1" to "6"
                                // give "123456".
                                pinCode += et_pincode.getText().toString().substring(et_pincode.getText().toString().length() - 1, et_pincode.getText().toString().length());
                            }
                            for (RelativeLayout rl_pincode_bg : rl_pincode_bgs) {
                                // All marks are cleared and focus returns to the first box, so the
                                // next step starts from an empty-looking row.
                                rl_pincode_bg.setVisibility(View.GONE);
                            }
                            et_pincodes[0].requestFocus();
                            // Each completed entry goes to the current step's handler at once;
                            // relNext is not needed for this.
                            doNext();
                        }
                    }, 100);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                SetCashPwdActivity.this.finish();
                break;
            case R.id.relNext:
                // This resends the last complete entry, which lets a user retry a request that
                // failed. After a step moves forward, resetPinCode empties pinCode, so this does
                // nothing.
                if (pinCode.length() == 6) {
                    doNext();
                }
                break;
        }
    }

    private void init() {
        CASH_PWD_TYPE = getIntent().getStringExtra("cash_pwd_type");
        // Switching on a String throws NullPointerException when the extra is absent. An unknown
        // value matches no case and leaves the default title.
        switch (CASH_PWD_TYPE) {
            case "WalletWithdrawalsActivity":
                ((TextView) findViewById(R.id.txt_name)).setText("验证提现密码");
                ((TextView) findViewById(R.id.tv_prompt)).setText("请输入密码以提现");
                break;
            case "FirstSetPwd":
                ((TextView) findViewById(R.id.txt_name)).setText("设置密码");
                ((TextView) findViewById(R.id.tv_prompt)).setText("请设置密码用于提现操作");
                break;
            case "UpdatePwd":
                ((TextView) findViewById(R.id.txt_name)).setText("修改密码");
                ((TextView) findViewById(R.id.tv_prompt)).setText("请输入旧密码以验证身份");
                break;
            case "ForgetPwd":
                ((TextView) findViewById(R.id.txt_name)).setText("设置密码");
                ((TextView) findViewById(R.id.tv_prompt)).setText("请设置密码用于提现操作");
                break;
        }
    }

    private void doNext() {
       // Unknown types match no case, so a completed entry is dropped.
       switch (CASH_PWD_TYPE){
           case "WalletWithdrawalsActivity":
               postResult();
               break;
           case "FirstSetPwd":
               doFirstSetPwd();
               break;
           case "UpdatePwd":
               doUpdatePwd();
               break;
           case "ForgetPwd":
               doForgetPwd();
               break;
       }
    }

    /**
     * Greys the next button and clears pinCode, so the next step waits for its own entry. It does
     * not move Count.
     */
    private void resetPinCode(){
        ((ImageView) findViewById(R.id.ivNext)).setImageResource(R.drawable.grey_lang_btn);
        pinCode = "";
    }

    private void doForgetPwd() {
        // Step 1 keeps the entry and asks for it again. Step 2 sends only the new password to the
        // forget endpoint, with no old password.
        if (Count == 1) {
            FirstPwd = pinCode;
            if (FirstPwd.length() > 0){
                Count ++;
                ((TextView) findViewById(R.id.tv_prompt)).setText("请再次填写以确认");
                resetPinCode();
            }else {
                showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD);
            }
        } else if (Count == 2) {
            if (FirstPwd.equals(pinCode) ){
                UserService service = restAdapter.create(UserService.class);
                service.forgetUserCashPassword(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), FirstPwd, new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        if (apiModel.isOk()){
                            Intent intent = new Intent();
                            intent.setClass(SetCashPwdActivity.this, WithdrawalsSuccessActivity.class);
                            intent.putExtra("cash_pwd_type", CASH_PWD_TYPE);
                            startActivityForResult(intent, 1);
                        }else {
                            showSimpleWarnDialog(apiModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
            }else {
                // pinCode is cleared before the warning and Count stays at 2, so the user
                // re-enters only the confirmation.
                resetPinCode();
                showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD_CONFIRM);
            }
        }
    }

    /**
     * This follows the same two-step pattern as the forget flow, but the matched password goes to
     * the update endpoint.
     */
    private void doFirstSetPwd() {
        if (Count == 1) {
            FirstPwd = pinCode;
            if (FirstPwd.length() > 0){
                Count ++;
                ((TextView) findViewById(R.id.tv_prompt)).setText("请再次填写以确认");
                resetPinCode();
            }else {
                showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD);
            }
        } else if (Count == 2) {
            if (FirstPwd.equals(pinCode) ){
                UserService service = restAdapter.create(UserService.class);
                service.updateUserCashPassword(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), FirstPwd, new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        if (apiModel.isOk()){
                            Intent intent = new Intent();
                            intent.setClass(SetCashPwdActivity.this, WithdrawalsSuccessActivity.class);
                            intent.putExtra("cash_pwd_type", CASH_PWD_TYPE);
                            startActivityForResult(intent, 1);
                        }else {
                            showSimpleWarnDialog(apiModel.getMessage());
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
            }else {
                resetPinCode();
                showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD_CONFIRM);
            }
        }
    }

    private void doUpdatePwd() {
        // Step 1 takes the old password, step 2 the new one and step 3 the confirmation. Each of
        // the first two steps clears pinCode and moves Count on.
        switch (Count) {
            case 1:
                OldPwd = pinCode;
                if (OldPwd.length() > 0) {
                    ((TextView) findViewById(R.id.tv_prompt)).setText("请设置提现密码，用于提现验证");
                    resetPinCode();
                    Count++;
                } else {
                    showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD);
                }
                break;
            case 2:
                FirstPwd = pinCode;
                if (FirstPwd.length() > 0) {
                    ((TextView) findViewById(R.id.tv_prompt)).setText("请再次填写以确认");
                    resetPinCode();
                    Count++;
                } else {
                    showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD);
                }
                break;
            case 3:
                if(pinCode.length() == 0){
                    showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD);
                    break;
                }
                // On a mismatch this case leaves pinCode and Count as they are. The next complete
                // entry is compared again at step 3.
                if (FirstPwd.equals(pinCode)) {
                    UserService service = restAdapter.create(UserService.class);
                    // Both the old and the new password are sent, so the server can check the old
                    // one.
                    service.resetUserCashPassword(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), OldPwd, FirstPwd, new Callback<APIModel>() {
                        @Override
                        public void success(APIModel apiModel, Response response) {
                            if (apiModel.isOk()){
                                Intent intent = new Intent();
                                intent.setClass(SetCashPwdActivity.this, WithdrawalsSuccessActivity.class);
                                intent.putExtra("cash_pwd_type", CASH_PWD_TYPE);
                                startActivityForResult(intent, 1);
                            }else {
                                showSimpleWarnDialog(apiModel.getMessage());
                            }
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                        }
                    });
                } else {
                    showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD_CONFIRM);
                }
                break;
        }
    }

    /**
     * Each withdrawal field comes from the launching intent's extras. The amount defaults to -1
     * when "tack_cash_amount" is missing. The arrival value is not sent and is only passed on to
     * the success screen.
     */
    private void postResult(){
        withdrawalsModel = new WithdrawalsModel();
        withdrawalsModel.setCash_password(pinCode);
        withdrawalsModel.setAlipay_account(getIntent().getStringExtra("alipay_account"));
        withdrawalsModel.setAlipay_name(getIntent().getStringExtra("alipay_name"));
        withdrawalsModel.setTake_cash_amount(getIntent().getIntExtra("tack_cash_amount", -1));
        withdrawalsModel.setArrival(getIntent().getStringExtra("cash_arrival"));
        UserService service = restAdapter.create(UserService.class);
        service.sendUserTakeCashRequest(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                withdrawalsModel.getCash_password(), withdrawalsModel.getAlipay_account(),
                withdrawalsModel.getAlipay_name(), withdrawalsModel.getTake_cash_amount(),
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        if (apiModel.isOk()) {
                            Intent intent = new Intent();
                            intent.setClass(SetCashPwdActivity.this, WithdrawalsSuccessActivity.class);
                            intent.putExtra("alipay_account", withdrawalsModel.getAlipay_account());
                            intent.putExtra("tack_cash_amount", withdrawalsModel.getTake_cash_amount());
                            intent.putExtra("cash_arrival",withdrawalsModel.getArrival());
                            intent.putExtra("cash_pwd_type", CASH_PWD_TYPE);
                            // Request code 1 is the code onActivityResult checks for.
                            startActivityForResult(intent, 1);
                        }else {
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
        // These analytics calls are paired with the ones in onPause, so each visit is recorded as
        // a page view.
        MobclickAgent.onPageStart("SetCashPwdActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetCashPwdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the success screen closes this screen, and the OK is passed on to
        // whichever screen opened it. Any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1){
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }
}

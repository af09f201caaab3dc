/*
 * Shows the final screen of the cash password and withdrawal flows, chosen by the "cash_pwd_type"
 * extra read in onCreate. For "FirstSetPwd", "UpdatePwd" and "ForgetPwd" the arrival line and the
 * details panel are hidden. For "WalletWithdrawalsActivity" they are filled from the extras that
 * WalletWithdrawalsActivity puts in its intent. Any other value matches no case and leaves the
 * layout as inflated. Tapping relNext sets RESULT_OK and closes the screen.
 */
package com.renrenex.android.chs.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class WithdrawalsSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Flow type from the intent, read once in onCreate before the switch.
     */
    String CASH_PWD_TYPE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_success);
        findViewById(R.id.relNext).setOnClickListener(this);
        CASH_PWD_TYPE = getIntent().getStringExtra("cash_pwd_type");
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText("提现详情");
        switch (CASH_PWD_TYPE){
            // The three password flows are handled the same way: hide the arrival line and the
            // relShow details.
            case "FirstSetPwd":
                TextView arrivalView = (TextView) findViewById(R.id.txtArrival);
                arrivalView.setVisibility(View.GONE);
                LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.relShow);
                detailsLayout.setVisibility(View.GONE);
                break;
            case "UpdatePwd":
                TextView arrivalView1 = (TextView) findViewById(R.id.txtArrival);
                arrivalView1.setVisibility(View.GONE);
                LinearLayout detailsLayout1 = (LinearLayout) findViewById(R.id.relShow);
                detailsLayout1.setVisibility(View.GONE);
                break;
            case "ForgetPwd":
                TextView arrivalView2 = (TextView) findViewById(R.id.txtArrival);
                arrivalView2.setVisibility(View.GONE);
                LinearLayout detailsLayout2 = (LinearLayout) findViewById(R.id.relShow);
                detailsLayout2.setVisibility(View.GONE);
                break;
            // Only the withdrawal case fills in the arrival, account and amount and changes the
            // submitted caption.
            case "WalletWithdrawalsActivity":
                TextView cash_arrival = (TextView) findViewById(R.id.txtArrival);
                // The expected arrival text that WalletWithdrawalsActivity built in Init.
                cash_arrival.setText(getIntent().getStringExtra("cash_arrival"));
                TextView alipay_account =(TextView) findViewById(R.id.edPayId);
                String alipay_id = getIntent().getStringExtra("alipay_account");
                alipay_account.setText(alipay_id);
                TextView tack_cash_amount = (TextView) findViewById(R.id.edAmount);
                // Sent as an int by WalletWithdrawalsActivity; -1 is shown if the extra is
                // missing.
                int amount = getIntent().getIntExtra("tack_cash_amount",-1);
                tack_cash_amount.setText(String.valueOf(amount));
                TextView txtCommited = (TextView) findViewById(R.id.txtCommited);
                txtCommited.setText("提现申请已提交");
                break;
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relNext:
                // RESULT_OK only reaches a caller that started this screen for a result.
                setResult(RESULT_OK);
                finish();
                break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WithdrawalsSuccessActivity");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WithdrawalsSuccessActivity");
        MobclickAgent.onPause(this);
    }
}

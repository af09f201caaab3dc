/*
 * Collects an Alipay account, the holder's real name and a whole-yuan amount, checks them against
 * the balance passed in the "cash withdrawal" extra, and hands them on to SetCashPwdActivity.
 * onCreate calls Init first, which stores that balance in Amount and shows the limit hint and an
 * expected arrival time. Tapping relNext runs Check, which fills PayId, PayName and PayAmount as
 * each field passes. Only when Check reports no problem are the values and the arrival text put
 * into the intent and this screen finished. onResume and onPause report the page to Umeng
 * analytics under this class's name.
 */
package com.renrenex.android.chs.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalletWithdrawalsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Balance as text from the "cash withdrawal" extra; shown in the hint and parsed as the upper
     * limit in Check.
     */
    String Amount;
    String PayId;
    String PayName;
    /**
     * Whole-yuan amount, assigned only once Check accepts every field.
     */
    int PayAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdrawals);
        Init();
        findViewById(R.id.relNext).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText("钱包提现");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_sex, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.relNext:
                // Check returns true when something was rejected, so this branch runs only for
                // valid input.
                if (!Check()){
                    Intent intent = new Intent();
                    intent.setClass(WalletWithdrawalsActivity.this,SetCashPwdActivity.class);
                    // WithdrawalsSuccessActivity reads the same key and fills in the arrival,
                    // account and amount only for this value.
                    intent.putExtra("cash_pwd_type","WalletWithdrawalsActivity");
                    intent.putExtra("alipay_account",PayId);
                    intent.putExtra("alipay_name",PayName);
                    intent.putExtra("tack_cash_amount",PayAmount);
                    TextView cash_arrival = (TextView) findViewById(R.id.tvExpectedArrival);
                    intent.putExtra("cash_arrival",cash_arrival.getText());
                    startActivity(intent);
                    // Finishing removes this form from the back stack, so going back from the next
                    // screen does not return here.
                    this.finish();
                }
                break;
        }
    }
    /**
     * Reads the fields in order and stops at the first failure with a warning dialog, returning
     * true; false means all passed. With Amount "500": "50" warns about the 100 yuan minimum,
     * "600" warns about the limit, and "150" sets PayAmount to 150 and returns false.
     */
    private boolean Check(){
        boolean re = true;
        TextView editText = (TextView) findViewById(R.id.edPayId);
        if (editText.getText().length() <= 0) {
            showSimpleWarnDialog("请输入支付宝账号");
            return re;
        }
        // Stored before the later fields are checked, so a rejected attempt can still leave PayId
        // and PayName updated.
        PayId = editText.getText().toString();
        editText = (TextView) findViewById(R.id.edPayName);
        if (editText.getText().length() <= 0) {
            showSimpleWarnDialog("请输入支付宝中的真实姓名");
            return re;
        }
        PayName = editText.getText().toString();
        editText = (TextView) findViewById(R.id.edAmount);
        String s = editText.getText().toString();
        if (s.length() <= 0) {
            showSimpleWarnDialog("请输入提现金额");
            return re;
        }
        // isNumeric rejects signs and decimals, so only whole yuan amounts reach parseInt. One too
        // large for an int is over any balance.
        if (isNumeric(s)){
            int enteredAmount;
            try {
                enteredAmount = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                enteredAmount = Integer.MAX_VALUE;
            }
            if (enteredAmount<100){
                showSimpleWarnDialog("提现金额不能低于100元");
                return re;
            }else if (enteredAmount > Integer.parseInt(Amount)){
                showSimpleWarnDialog("提现金额不能高于"+Amount+"元");
                return re;
            }else {
                PayAmount = enteredAmount;
                re = false;
                return re;
            }
        }else {
            showSimpleWarnDialog("请正确的金额");
            return re;
        }
    }
    /**
     * Runs once from onCreate; Check depends on Amount being set here.
     */
    private void Init(){
        Amount = getIntent().getStringExtra("cash withdrawal");
        EditText editText = (EditText) findViewById(R.id.edAmount);
        editText.setHint("最高可提现金额"+Amount +"元");
        TextView textView = (TextView) findViewById(R.id.tvExpectedArrival);

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());

        // Adds two days. Calendar's default lenient mode rolls past the month end, so day 31 of a
        // 31-day month plus 2 becomes the 2nd of the next month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 2);
        // The time of day stays that of the moment Init runs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        textView.setText("预计到账时间: "+sdf.format(calendar.getTime()));
    }
    /**
     * The pattern also matches the empty string, which Check has already rejected before calling
     * this.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }



    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WalletWithdrawalsActivity");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WalletWithdrawalsActivity");
        MobclickAgent.onPause(this);
    }

}

/*
 * Runs the phone registration screen, where the user enters a phone number and password, asks for
 * a verification code by SMS or by voice call, and submits that code to move on to the next
 * registration step. A code request goes first to the app's own server through
 * UserService.getVCode, and only when that reply is ok does the screen ask SMSSDK to send the
 * code. SMSSDK results reach eh, which forwards them as a Message to handler, so dialogs, the
 * countdown and navigation run on the main thread. The countdown (restTime, timerRunnable,
 * timerHandler) blocks further code requests for 60 ticks, while difference and
 * verificationDifference carry the request state between onClick, the server callback, handler and
 * the countdown.
 */
package com.renrenex.android.chs.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.UserClauseActivity;
import com.renrenex.android.chs.model.SMSModel;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * 注册页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Attaches this activity as click listener to back, next, both agreement links, and both the
     * layout and the text of each code-request button, then initialises SMSSDK and registers eh.
     * eh stays registered until onDestroy removes it, and without it handler would receive no SMS
     * results.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // 事件绑定
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.txtAgreement2).setOnClickListener(this);
        findViewById(R.id.txtAgreement4).setOnClickListener(this);
        findViewById(R.id.relGetVerification).setOnClickListener(this);
        findViewById(R.id.txtGetVerification).setOnClickListener(this);
        findViewById(R.id.rel_GetVerificationByPhone).setOnClickListener(this);
        findViewById(R.id.txtGetVerificationByPhone).setOnClickListener(this);

        // 标题显示配置
        ((TextView)findViewById(R.id.txt_name)).setText("注册");
        findViewById(R.id.btn_next).setVisibility(View.VISIBLE);


        /********************************************************************************************************/
        /************************************************短信初始化**********************************************/
        /********************************************************************************************************/
        SMSSDK.initSDK(this, APPKEY, APPSECRET, false);
        // Packing event, result and data into arg1, arg2 and obj and sending them to handler moves
        // the work onto the thread handler is bound to, where views can be touched.
        eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };

        //注册监听器
        SMSSDK.registerEventHandler(eh);


    }

    @Override
     public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the phone field takes focus and the soft keyboard is
        // requested 400 ms later from a Timer thread.
        if(hasFocus){
            // 窗口获得焦点时，让手机号码输入框获取焦点并弹出软键盘
            final EditText editText = (EditText) findViewById(R.id.editPhone);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run(){
                    InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            }, 400);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    /**
     * Seconds left in the code-request countdown; while it is above zero sendRegVCode returns at
     * once, and timerRunnable counts it down from 60.
     */
    private int restTime = 0;
    private int timerInterval = 1000; // 1秒刷新一次
    private Handler timerHandler = new Handler();
    private String vcode = "";

    /**
     * Both code buttons set difference (1 for SMS, 2 for voice call) and call sendRegVCode only
     * while verificationDifference is 1, meaning no countdown is running.
     */
    @Override
    public void onClick(View v){
        Intent intent;
        switch (v.getId()){
            case R.id.btn_back:
                this.finish();
                return;
            case R.id.relGetVerification:
            case R.id.txtGetVerification:
                difference = 1;
                if(verificationDifference == 1){
                    this.sendRegVCode();
                }
                return;
            case R.id.txtAgreement2:
                intent = new Intent();
                intent.setClass(this, UserClauseActivity.class);
                this.startActivity(intent);
                return;
            case R.id.txtAgreement4:
                intent = new Intent();
                intent.setClass(this, PrivacyActivity.class);
                this.startActivity(intent);
                return;
            case R.id.rel_GetVerificationByPhone:
            case R.id.txtGetVerificationByPhone:
                difference = 2;
                if(verificationDifference == 1) {
                    this.sendRegVCode();
                }
                return;
            // Checks run in order: phone present, phone format, password present, password rule,
            // code present; the first failure shows its dialog and stops the click.
            case R.id.btn_next:
                // 第一步，是否填写手机号码
                phoneNumber = ((TextView) this.findViewById(R.id.editPhone)).getText().toString().trim();
                if (phoneNumber.length() == 0) {
                    this.showSimpleErrorDialog(HSMessages.EMPTY_PHONE_NUMBER);
                    return;
                }



                //第二步，验证手机号码的格式是不是正确的

                if(!phoneNumber.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[0678]|18[0-9]|14[57])[0-9]{8}$")){
                    this.showSimpleErrorDialog(HSMessages.EMPTY_PHONE_LENGTH);
                    return;
                }

                // 第三步，是否填写登录密码
                password = ((TextView) this.findViewById(R.id.editPwd)).getText().toString().trim();
                if(password.length() == 0){
                    this.showSimpleErrorDialog(HSMessages.EMPTY_PASSWORD);
                    return;
                }

                // 第四步，密码是否是6到20位字符，包含字母和数字
                if(!password.matches("^(?![^a-zA-Z]+$)(?!\\D+$).{6,20}$")){
                    this.showSimpleErrorDialog(HSMessages.EMPTY_NOT_PASSWORD);
                    return;
                }

                /********************************************************************************************************/
                /************************************************提交验证码**********************************************/
                /********************************************************************************************************/
                String vCode = ((TextView) this.findViewById(R.id.editVerification)).getText().toString().trim();
                // The code is checked against the number now in the field, the one that is
                // registered. The result arrives later in handler, which opens the next step.
                if(!TextUtils.isEmpty(vCode)){
                    // Country code 86 is fixed, matching the code requests made in sendRegVCode.
                    SMSSDK.submitVerificationCode("86",phoneNumber, vCode);
                }

                else{
                    this.showSimpleErrorDialog("验证码不能为空");

                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns while a countdown runs, re-validates the phone field, and shows progress (with a
     * call message for voice). It then asks the server, and SMSSDK is asked to send only after a
     * reply with isOk().
     */
    private void sendRegVCode(){
         if(this.restTime > 0){
                    return;

         }

        String phoneNumber = ((EditText)this.findViewById(R.id.editPhone)).getText().toString().trim();
        if("".equals(phoneNumber)){
            this.showSimpleErrorDialog(HSMessages.EMPTY_PHONE_NUMBER);
            return;
        }

        //第二步，验证手机号码的格式是不是正确的
        if(!phoneNumber.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[0678]|18[0-9]|14[57])[0-9]{8}$")){
            this.showSimpleErrorDialog(HSMessages.EMPTY_PHONE_LENGTH);
            return;
        }

        if(difference ==1){
            this.showSimpleProgress();

        }
        else {
            this.showSimpleProgress("电话正在接通,请稍后");
        }

        UserService service = this.restAdapter.create(UserService.class);
        // Retrofit calls these callbacks on the main thread on Android, so they update views
        // directly.
        service.getVCode(phoneNumber, new Callback<SMSModel>() {
            @Override
            public void success(SMSModel smsModel, Response response) {
                if (smsModel.isOk()) {
                    //使用默认短信来发送验证码，即不用后台来发送了

                    String phoneNumber = ((EditText) findViewById(R.id.editPhone)).getText().toString().trim();
                    if(difference ==1){
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            // For SMS the progress closes now, and the countdown starts only once
                            // handler sees a completed EVENT_GET_VERIFICATION_CODE.
                            RegisterActivity.this.hideSimpleProgress();
                            SMSSDK.getVerificationCode("86", phoneNumber);
                            phString=phoneNumber;

                            ImageView imageView = (ImageView)findViewById(R.id.img_getVerification);
                            imageView.setImageResource(R.drawable.grey_lang_btn);
                        }
                    }else
                    if(difference ==2){
                        if(!TextUtils.isEmpty(phoneNumber))
                        {

                            // For a voice call the countdown starts at once with progress still
                            // shown; timerRunnable hides it on its second tick, when restTime
                            // reaches 58. The arguments here are number then country code, the
                            // reverse of getVerificationCode.
                            SMSSDK.getVoiceVerifyCode(phoneNumber,"86");
                            phString=phoneNumber;
                            verificationDifference = 2;
                            restTime = 60;
                            ImageView imageView = (ImageView) findViewById(R.id.img_getVerification);
                            imageView.setImageResource(R.drawable.grey_lang_btn);
                            timerHandler.postDelayed(timerRunnable, 0);
                        }

                    }
                } else {
                    // The server refused, so its message is shown and neither an SDK request nor a
                    // countdown starts.
                    RegisterActivity.this.hideSimpleProgress();
                    RegisterActivity.this.showSimpleErrorDialog(smsModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RegisterActivity.this.hideSimpleProgress();
                RegisterActivity.this.showSimpleErrorDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }
    /**
     * Filled by the next-button checks and read by handler when passing them to
     * RegisterNextActivity.
     */
    private String phoneNumber = "";
    private String password = "";

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Touches that reach the activity hide the keyboard before normal handling.
        this.hide_keyboard();
        return super.onTouchEvent(event);
    }

    /**
     * 1 while code requests are allowed, 2 from a successful request until the countdown ends.
     */
    private int verificationDifference = 1;
    /**
     * Runs on timerHandler about once a second. It shows restTime on the label of the chosen
     * method, disables all four request views on the first tick (restTime 60), then decrements and
     * reposts itself while restTime stays above 0. Starting at 60 it shows 60, 59 … 1 over sixty
     * ticks, then restores labels, clickability, the button image and verificationDifference.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            TextView txtRestTimeByPhone = (TextView)findViewById(R.id.txtGetVerificationByPhone);
            TextView txtRestTime = (TextView)findViewById(R.id.txtGetVerification);
            RelativeLayout relGetVerification = (RelativeLayout) findViewById(R.id.relGetVerification);
            RelativeLayout relGetVerificationByPhone = (RelativeLayout) findViewById(R.id.rel_GetVerificationByPhone);
            if(difference == 1){
                txtRestTime.setText(String .valueOf(restTime));
            }
            else
            {
                txtRestTimeByPhone.setText(String .valueOf(restTime));
            }

            if((restTime == 60)){
                relGetVerificationByPhone.setClickable(false);
                relGetVerification.setClickable(false);
                txtRestTimeByPhone.setClickable(false);
                txtRestTime.setClickable(false);

            }
            restTime -= 1;
            if(restTime == 58){

                hideSimpleProgress();
            }

            if(restTime >0){
                timerHandler.postDelayed(this, timerInterval);
            }
            else {
                relGetVerification.setClickable(true);
                relGetVerificationByPhone.setClickable(true);
                txtRestTimeByPhone.setClickable(true);
                txtRestTime.setClickable(true);

                if(difference == 1){
                    txtRestTime.setText("获取验证码");

                }
                else
                {
                    txtRestTimeByPhone.setText("接电话收验证码");
                }

                ImageView imageView = (ImageView)findViewById(R.id.img_getVerification);
                imageView.setImageResource(R.drawable.btn_06);
                verificationDifference =1;
            }
        }
    };


    private static String APPKEY = "YOUR_SMSSDK_APP_KEY";

    private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
   public String phString;

   /**
    * Chosen delivery method, 1 for SMS and 2 for voice call; set by the button clicked and read by
    * sendRegVCode and timerRunnable.
    */
   private int difference;


    /**
     * A completed submit opens RegisterNextActivity with phoneNumber and password. A completed SMS
     * request starts the 60-tick countdown and shows the sent message. Any other result treats
     * data as a Throwable, prints it, and shows the mismatch error.
     */
    Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    Log.e("event", "event=" + event);

                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功

                            Intent intent = new Intent();
                            intent.setClass(RegisterActivity.this, RegisterNextActivity.class);
                            intent.putExtra("telephone_number", phoneNumber);
                            intent.putExtra("password", password);
                            startActivity(intent);
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // The SMS path starts its countdown here, only after the SDK confirms
                            // the send, whereas the voice path starts it in sendRegVCode.
                            RegisterActivity.this.restTime = 60;
                            timerHandler.postDelayed(timerRunnable, 0);
                            verificationDifference = 2;
                            RegisterActivity.this.showSimpleSuccessDialog(HSMessages.SEND_VCODE_SUCCESS);

                        }
                    } else {
                        ((Throwable) data).printStackTrace();
                        RegisterActivity.this.showSimpleErrorDialog("验证码不匹配");

                    }
                }

    };
    private EventHandler eh;

     /**
      * Unregistering eh stops SMSSDK results reaching this activity, and removing timerHandler
      * callbacks stops the countdown from touching views after destruction.
      */
     @Override
     protected void onDestroy() {
         super.onDestroy();
         SMSSDK.unregisterEventHandler(eh);
         timerHandler.removeCallbacksAndMessages(null);
     }

}

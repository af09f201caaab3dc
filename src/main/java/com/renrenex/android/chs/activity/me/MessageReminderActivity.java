/*
 * Shows and edits the user's message notification settings: four on/off switches and a
 * do-not-disturb period. Each setting is read from the HSGlobal singleton, mirrored in a field,
 * and on any change written back to HSGlobal. The full set is then submitted to the server through
 * getUpdateUserMessageNotifyConfiguration, which copies it into the local user record once the
 * server accepts it. The period is chosen in UndisturbedTrimActivity and returned through
 * onActivityResult. The settings are submitted again on every resume and on back.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.db.UserDBModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.LocalDBService;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageReminderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each switch field holds 0 for off or 1 for on, matching the ints kept in HSGlobal and sent
     * to the server.
     */
    private int new_message_notify;
    private int sound_message;
    private int vibrate_message;
    private int show_message_content;
    /**
     * The period is kept as a start and end "HH:MM" pair; only the pairs 22:00–08:00, 00:00–24:00
     * and 00:00–00:00 are ever assigned here.
     */
    private String undisturbed_time_start;
    private String undisturbed_time_end;
    /**
     * Request code for UndisturbedTrimActivity; onActivityResult only handles results that carry
     * this code.
     */
    private final int UNDISTURBED_TRIM = 4;
    private String undisturbed_trim;


    /**
     * Switch images and fields are set from HSGlobal first, so that the SwitchButton states set
     * further down start from the same values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reminder);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText("消息提醒");
        // Any stored value other than 0 counts as on and is normalised to 1.
        if (HSGlobal.getInstance().getNew_message_notify() == 0) {
            ((ImageView) findViewById(R.id.img_new_message_notify)).setImageResource(R.drawable.bg_switch_off);
            new_message_notify = 0;
        } else {
            ((ImageView) findViewById(R.id.img_new_message_notify)).setImageResource(R.drawable.bg_switch_on);
            new_message_notify = 1;
        }
        if (HSGlobal.getInstance().getSound_message() == 0) {
            ((ImageView) findViewById(R.id.img_sound_message)).setImageResource(R.drawable.bg_switch_off);
            sound_message = 0;
        } else {
            ((ImageView) findViewById(R.id.img_sound_message)).setImageResource(R.drawable.bg_switch_on);
            sound_message = 1;
        }
        if (HSGlobal.getInstance().getVibrate_message() == 0) {
            ((ImageView) findViewById(R.id.img_vibrate_message)).setImageResource(R.drawable.bg_switch_off);
            vibrate_message = 0;
        } else {
            ((ImageView) findViewById(R.id.img_vibrate_message)).setImageResource(R.drawable.bg_switch_on);
            vibrate_message = 1;
        }
        if (HSGlobal.getInstance().getShow_message_content() == 0) {
            ((ImageView) findViewById(R.id.img_show_message_content)).setImageResource(R.drawable.bg_switch_off);
            show_message_content = 0;
        } else {
            ((ImageView) findViewById(R.id.img_show_message_content)).setImageResource(R.drawable.bg_switch_on);
            show_message_content = 1;
        }

        // The three checks run in order and a later match overrides an earlier one. For example,
        // start "22:00" with end "24:00" first shows "22:00～24:00", then the 开启 label, and leaves
        // the fields at 00:00/24:00.
        if (HSGlobal.getInstance().getUndisturbed_time_start().equals("22:00")) {
            TextView txt_undisturbed_trim = (TextView) findViewById(R.id.txt_undisturbed_trim);
            // The label shows the stored start and end as they are, while the fields are fixed to
            // 22:00 and 08:00 whatever end is stored.
            txt_undisturbed_trim.setText(HSGlobal.getInstance().getUndisturbed_time_start() + "～" + HSGlobal.getInstance().getUndisturbed_time_end());
            undisturbed_time_start = "22:00";
            undisturbed_time_end = "08:00";
        }
        if (HSGlobal.getInstance().getUndisturbed_time_end().equals("24:00")) {
            ((TextView) findViewById(R.id.txt_undisturbed_trim)).setText("开启");
            undisturbed_time_start = "00:00";
            undisturbed_time_end = "24:00";
        }
        if (HSGlobal.getInstance().getUndisturbed_time_end().equals("00:00")) {
            ((TextView) findViewById(R.id.txt_undisturbed_trim)).setText("关闭");
            undisturbed_time_start = "00:00";
            undisturbed_time_end = "00:00";
        }
        // Tapping either the row or its label opens the period picker.
        findViewById(R.id.rl_set6).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_undisturbed_trim).setOnClickListener(this);

        /*
         * 打开或关闭新消息提醒
         * */
        SwitchButton message = (SwitchButton) findViewById(R.id.SwitchButton1);
        // The SwitchButton and the separate ImageView both show each setting, so every listener
        // below updates the image as well as the field.
        message.setState(new_message_notify == 1);
        message.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean isChecked) {
                Log.d("switchButton", isChecked ? "开" : "关");
                if (isChecked == false) {
                    ((ImageView) findViewById(R.id.img_new_message_notify)).setImageResource(R.drawable.bg_switch_off);
                    new_message_notify = 0;
                } else {
                    ((ImageView) findViewById(R.id.img_new_message_notify)).setImageResource(R.drawable.bg_switch_on);
                    // A 500 ms vibration gives feedback when notifications are turned on. The
                    // sound switch does not vibrate; the vibrate and show-content switches do.
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    new_message_notify = 1;
                }
                // HSGlobal is updated at once, before the server replies, so other screens see the
                // new value even if the request fails.
                HSGlobal.getInstance().setNew_message_notify(new_message_notify);
                getUpdateUserMessageNotifyConfiguration();
            }
        });
        /*
         * 打开或关闭声音提醒
         * */
        SwitchButton sound = (SwitchButton) findViewById(R.id.SwitchButton2);
        sound.setState(sound_message == 1);
        sound.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean isChecked) {
                Log.d("switchButton", isChecked ? "开" : "关");
                if (isChecked == false) {
                    ((ImageView) findViewById(R.id.img_sound_message)).setImageResource(R.drawable.bg_switch_off);
                    sound_message = 0;
                } else {
                    ((ImageView) findViewById(R.id.img_sound_message)).setImageResource(R.drawable.bg_switch_on);
                    sound_message = 1;
                }
                HSGlobal.getInstance().setSound_message(sound_message);
                getUpdateUserMessageNotifyConfiguration();
            }
        });
        /*
        * 打开或关闭震动提醒
        * */
        SwitchButton vibrate = (SwitchButton) findViewById(R.id.SwitchButton3);
        vibrate.setState(vibrate_message == 1);
        vibrate.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean isChecked) {
                Log.d("switchButton", isChecked ? "开" : "关");
                if (isChecked == false) {
                    ((ImageView) findViewById(R.id.img_vibrate_message)).setImageResource(R.drawable.bg_switch_off);
                    vibrate_message = 0;
                } else {
                    ((ImageView) findViewById(R.id.img_vibrate_message)).setImageResource(R.drawable.bg_switch_on);
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    vibrate_message = 1;
                }
                HSGlobal.getInstance().setVibrate_message(vibrate_message);
                getUpdateUserMessageNotifyConfiguration();
            }
        });
        /*
        * 打开或关闭消息内容显示
        * */
        SwitchButton show = (SwitchButton) findViewById(R.id.SwitchButton4);
        show.setState(show_message_content == 1);
        show.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean isChecked) {
                Log.d("switchButton", isChecked ? "开" : "关");
                if (isChecked == false) {
                    ((ImageView) findViewById(R.id.img_show_message_content)).setImageResource(R.drawable.bg_switch_off);
                    show_message_content = 0;
                } else {
                    ((ImageView) findViewById(R.id.img_show_message_content)).setImageResource(R.drawable.bg_switch_on);
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    show_message_content = 1;
                }
                HSGlobal.getInstance().setShow_message_content(show_message_content);
                getUpdateUserMessageNotifyConfiguration();
            }
        });
    }

    /**
     * Returns true without adding items, so the menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    public void onClick(View v) {
        switch (v.getId()) {
//返回
        case R.id.btn_back:

            // Submits the current settings once more before closing. The reply may arrive after
            // the activity has finished.
            getUpdateUserMessageNotifyConfiguration();
            finish();
            break;
//免打扰时段
        case R.id.txt_undisturbed_trim:
        case R.id.rl_set6: {
            Intent intent = new Intent();
            intent.setClass(this, UndisturbedTrimActivity.class);
            startActivityForResult(intent, UNDISTURBED_TRIM);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Runs before onResume when returning from the picker, so a chosen period is submitted here
     * and again by onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the period unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            //免打扰时段
            case UNDISTURBED_TRIM: {
                TextView trim = (TextView) findViewById(R.id.txt_undisturbed_trim);
                // The extra key "ndisturbed_Trim" must match the key the picker puts its result
                // under.
                trim.setText(data.getStringExtra("ndisturbed_Trim"));
                // The returned label selects the pair: the 开启 label gives 00:00–24:00, the 关闭
                // label gives 00:00–00:00, and any other text gives 22:00–08:00.
                if (data.getStringExtra("ndisturbed_Trim").equals("开启")) {
                    undisturbed_time_start = "00:00";
                    undisturbed_time_end = "24:00";
                } else {
                    if (data.getStringExtra("ndisturbed_Trim").equals("关闭")) {
                        undisturbed_time_start = "00:00";
                        undisturbed_time_end = "00:00";
                    } else {
                        undisturbed_time_start = "22:00";
                        undisturbed_time_end = "08:00";
                    }
                }
                // Storing the pair in HSGlobal lets the checks in onResume redraw the same label
                // right after this.
                HSGlobal.getInstance().setUndisturbed_time_start(undisturbed_time_start);
                HSGlobal.getInstance().setUndisturbed_time_end(undisturbed_time_end);
                getUpdateUserMessageNotifyConfiguration();
                break;
            }
            default:
                break;
            }
        }
    }

    /*
    * 提交用户消息提醒设置，成功后保存到本地
    * */
    private void getUpdateUserMessageNotifyConfiguration() {

        // A new service proxy is built on each call from the inherited restAdapter.
        UserService service = restAdapter.create(UserService.class);
        // All six settings are sent together with the token and user id, so each call overwrites
        // the server's whole notification configuration.
        service.getUpdateUserMessageNotifyConfiguration(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new_message_notify, sound_message, vibrate_message, show_message_content, undisturbed_time_start, undisturbed_time_end, new Callback<APIModel>() {
            @Override
            public void success(APIModel apiModel, Response response) {
                // The local database is written only when the server reports success; a response
                // that is not OK is ignored without any message.
                if (apiModel.isOk()) {
                    LocalDBService localDBService = new LocalDBService();
                    UserDBModel userDBModel = localDBService.getUser();
                    // The fields are read when the reply arrives, not when the request was made,
                    // so a switch changed in between is saved with its newer value.
                    userDBModel.new_message_notify = new_message_notify;
                    userDBModel.sound_message = sound_message;
                    userDBModel.vibrate_message = vibrate_message;
                    userDBModel.show_message_content = show_message_content;
                    userDBModel.undisturbed_time_start = undisturbed_time_start;
                    userDBModel.undisturbed_time_end = undisturbed_time_end;
                    localDBService.updateSetUser(userDBModel);


                }
            }

            // Only transport failures show the network error dialog; HSGlobal keeps the values
            // already set.
            @Override
            public void failure(RetrofitError error) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    /**
     * The period label and fields are rebuilt from HSGlobal on each resume, which covers both
     * first display and returning from the picker.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageReminderActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // Same ordered checks as in onCreate, with later matches overriding earlier ones.
        if (HSGlobal.getInstance().getUndisturbed_time_start().equals("22:00")) {
            TextView txt_undisturbed_trim = (TextView) findViewById(R.id.txt_undisturbed_trim);
            txt_undisturbed_trim.setText(HSGlobal.getInstance().getUndisturbed_time_start() + "～" + HSGlobal.getInstance().getUndisturbed_time_end());
            undisturbed_time_start = "22:00";
            undisturbed_time_end = "08:00";
        }
        if (HSGlobal.getInstance().getUndisturbed_time_end().equals("24:00")) {
            ((TextView) findViewById(R.id.txt_undisturbed_trim)).setText("开启");
            undisturbed_time_start = "00:00";
            undisturbed_time_end = "24:00";
        }
        if (HSGlobal.getInstance().getUndisturbed_time_end().equals("00:00")) {
            ((TextView) findViewById(R.id.txt_undisturbed_trim)).setText("关闭");
            undisturbed_time_start = "00:00";
            undisturbed_time_end = "00:00";
        }
        // Every resume sends a request, even when no setting has changed.
        getUpdateUserMessageNotifyConfiguration();
    }

    /**
     * Ends the page and duration tracking started in onResume, using the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageReminderActivity");
        MobclickAgent.onPause(this);
    }
}

/*
 * Shows one circle's profile screen for the circle_id string extra and lets the user open the
 * member list, report the circle, apply to join or leave it, and toggle message muting.
 * getCircleDetailList fetches the data, and its asynchronous callback fills the views, the stored
 * model and the mute_message and top_message fields. onCreate, onResume, the more button and both
 * successful server updates call it again, so the screen redraws after each change. The more
 * button opens an action sheet whose first label follows mute_message, and onOtherButtonClick
 * either flips mute_message and posts it with top_message, or asks to confirm leaving.
 */
package com.renrenex.android.chs.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.me.SwitchButton;
import com.renrenex.android.chs.activity.nearby.ReportActivity;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.CircleDetailModel;
import com.renrenex.android.chs.model.CircleDetailsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity itself is the click listener for seven views and the listener for the action sheet.
 */
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    private Activity activity;
    private GridView gridview;
    private String circleId;
    private CircleDetailAdapter circleDetailAdapter;

    /**
     * Last successful detail response; stays null until the first callback with isOk, which is why
     * the join button checks it for null.
     */
    private CircleDetailsModel circleDetailsModel;

    /**
     * Mute setting as the server returns it: 2 draws the img_DND switch as on and puts a check
     * mark on the first action-sheet label, and toggling writes 2 or 0.
     */
    private int mute_message;
    /**
     * Pin setting from the server; it is sent back unchanged with every mute update, and although
     * the menu tests it against 1, the labels in each branch depend only on mute_message.
     */
    private int top_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circledetail);
        // Kept as a string and parsed with Integer.parseInt in every request, so a missing or
        // non-numeric extra throws NumberFormatException as soon as the first request is built.
        circleId = getIntent().getStringExtra("circle_id");
        findViewById(R.id.im_CircleDetaiNext).setOnClickListener(this);
        findViewById(R.id.relGridView).setOnClickListener(this);
        findViewById(R.id.img_join).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.img_more).setOnClickListener(this);
        findViewById(R.id.rl_CircleDetail3_8).setOnClickListener(this);
        findViewById(R.id.img_circldetail9).setOnClickListener(this);
        // The request below answers later through a callback, so the mute_message test that
        // follows still sees the value from before this call (the off image on first creation);
        // the callback draws the stored value.
        getCircleDetailList();
        // *********************消息免打扰-取得开关值***************************
        if (mute_message == 2) {
            ImageView imgISswitch = (ImageView) findViewById(R.id.img_DND);
            imgISswitch.setImageResource(R.drawable.bg_switch_on);
        } else {
            ImageView imgISswitch = (ImageView) findViewById(R.id.img_DND);
            imgISswitch.setImageResource(R.drawable.bg_switch_off);
        }

        // The switch only swaps the img_DND picture and vibrates for 500 ms when turned on; it
        // changes neither mute_message nor the server, and the next refresh redraws img_DND from
        // mute_message.
        SwitchButton sb = (SwitchButton) findViewById(R.id.SwitchButton1);
        sb.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // 在这里直接写确定改变之后的事件。
                Log.d("switchButton", state ? "开" : "关");
                if (!state) {
                    //消息免打扰-取得开关值
                    ImageView imgISswitch = (ImageView) findViewById(R.id.img_DND);
                    imgISswitch.setImageResource(R.drawable.bg_switch_off);

                } else {
                    //消息免打扰-取得开关值
                    ImageView imgISswitch = (ImageView) findViewById(R.id.img_DND);
                    imgISswitch.setImageResource(R.drawable.bg_switch_on);

                    Vibrator vibrator = (Vibrator) getSystemService(
                            Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                }
            }
        });
    }

    /**
     * Requests the circle's details with the global token and user id and fills the screen in the
     * callback; nothing is drawn when isOk is false, and a network failure only shows a warning.
     * Each call creates a new service proxy from the inherited restAdapter.
     */
    private void getCircleDetailList() {
        UserService userService = restAdapter.create(UserService.class);
        userService.getCircleDetail(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), Integer.parseInt(circleId), new Callback<CircleDetailsModel>() {
                    @Override
                    public void success(CircleDetailsModel circleDetailsModel, Response response) {

                        if (circleDetailsModel.isOk()) {
                            CircleDetailActivity.this.circleDetailsModel = circleDetailsModel;

                            ImageView img_background = (ImageView) findViewById(R.id.img_CircleDetail1);
                            // The same avatar URL is used twice: shown as is in the preload view,
                            // and loaded again as a bitmap that is blurred into the background
                            // view once loading completes.
                            ImageView img_CircleDetail = (ImageView) findViewById(R.id.img_CircleDetail1_preload);
                            HSGlobal.getInstance().getImageLoader().displayImage(circleDetailsModel.getCircle_avatar(), img_CircleDetail);
                            HSGlobal.getInstance().getImageLoader().loadImage(circleDetailsModel.getCircle_avatar(),
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                            // doBlur gets the arguments 10 and false; the
                                            // background is replaced only on completion, so a
                                            // failed or cancelled load leaves it as it was.
                                            Bitmap b = HSUtility.doBlur(bitmap, 10, false);
                                            img_background.setImageBitmap(b);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {

                                        }
                                    });

                            //圈子头像
                            ImageView img_circleAvatar = (ImageView) findViewById(R.id.circularimageview);
                            HSGlobal.getInstance().getImageLoader().displayImage(circleDetailsModel.getCircle_avatar(),
                                    img_circleAvatar, HSGlobal.getInstance().getRoundImageOptions());

                            //宫格
                            for (int i = 0; i < circleDetailsModel.getCircle_user_list().size(); i++) {
                                CircleDetailModel userDetail = circleDetailsModel.getCircle_user_list().get(i);
                                ImageView img_circldetail1 = (ImageView) findViewById(R.id.img_circldetail1);
                                ImageView img_circldetail2 = (ImageView) findViewById(R.id.img_circldetail2);
                                ImageView img_circldetail3 = (ImageView) findViewById(R.id.img_circldetail3);
                                ImageView img_circldetail4 = (ImageView) findViewById(R.id.img_circldetail4);
                                ImageView img_circldetail5 = (ImageView) findViewById(R.id.img_circldetail5);
                                ImageView img_circldetail6 = (ImageView) findViewById(R.id.img_circldetail6);
                                ImageView img_circldetail7 = (ImageView) findViewById(R.id.img_circldetail7);
                                ImageView img_circldetail8 = (ImageView) findViewById(R.id.img_circldetail8);
                                if (i == 0) {
                                    HSGlobal.getInstance().getImageLoader().displayImage(userDetail.getUser_avatar(),
                                            img_circldetail1);
                                    img_circldetail3.setVisibility(View.GONE);
                                    img_circldetail4.setVisibility(View.GONE);
                                    img_circldetail5.setVisibility(View.GONE);
                                    img_circldetail6.setVisibility(View.GONE);
                                    img_circldetail7.setVisibility(View.GONE);
                                    img_circldetail8.setVisibility(View.GONE);
                                } else if (i == 1) {
                                    HSGlobal.getInstance().getImageLoader().displayImage(userDetail.getUser_avatar(),
                                            img_circldetail3);
                                    img_circldetail3.setVisibility(View.VISIBLE);
                                    img_circldetail4.setVisibility(View.VISIBLE);
                                    img_circldetail5.setVisibility(View.GONE);
                                    img_circldetail6.setVisibility(View.GONE);
                                    img_circldetail7.setVisibility(View.GONE);
                                    img_circldetail8.setVisibility(View.GONE);
                                } else if (i == 2) {
                                    HSGlobal.getInstance().getImageLoader().displayImage(userDetail.getUser_avatar(),
                                            img_circldetail5);
                                    img_circldetail3.setVisibility(View.VISIBLE);
                                    img_circldetail4.setVisibility(View.VISIBLE);
                                    img_circldetail5.setVisibility(View.VISIBLE);
                                    img_circldetail6.setVisibility(View.VISIBLE);
                                    img_circldetail7.setVisibility(View.GONE);
                                    img_circldetail8.setVisibility(View.GONE);
                                }
                            }

                            // 标题
                            TextView CircleDetail_Name = (TextView) findViewById(R.id.txt_name);
                            // The title is fixed text, not taken from the response.
                            CircleDetail_Name.setText("圈子资料");
                            // 名字
                            TextView Circle_No = (TextView) findViewById(R.id.txt_circleNo);
                            Circle_No.setText(circleDetailsModel.getCircle_name());

                            //地址
                            TextView CircleAddress_Name = (TextView) findViewById(R.id.txt_circleAddressName);
                            CircleAddress_Name.setText(circleDetailsModel.getCircle_address());

                            //创建者头像
                            ImageView img_createUserAvatar = (ImageView) findViewById(R.id.img_create_user_avatar);
                            HSGlobal.getInstance().getImageLoader().displayImage(circleDetailsModel.getCreate_user_avatar(),
                                    img_createUserAvatar);
                            //创建者昵称
                            TextView txt_UserNickName = (TextView) findViewById(R.id.txt_UserNickName);
                            txt_UserNickName.setText(circleDetailsModel.getCreate_user_nick_name());

                            //描述
                            TextView txt_circleDescName = (TextView) findViewById(R.id.txt_circleDescName);
                            txt_circleDescName.setText(circleDetailsModel.getCircle_desc());

                            // These values drive the more menu and the mute toggle; the switch
                            // image shows the stored mute.
                            mute_message = circleDetailsModel.getMute_message();
                            top_message = circleDetailsModel.getTop_message();
                            ((ImageView) findViewById(R.id.img_DND)).setImageResource(mute_message == 2 ? R.drawable.bg_switch_on : R.drawable.bg_switch_off);

                            //圈子成员
                            TextView txt_circleChengYuanCount = (TextView) findViewById(R.id.txt_circleChengYuanCount);
                            // Shown as count/max; for example, 12 members with a limit of 50 reads
                            // 12/50. The next line labels the join button by membership, which
                            // onClick reads again through circleDetailsModel.
                            txt_circleChengYuanCount.setText(circleDetailsModel.getCircle_user_count() + "/" + circleDetailsModel.getCircle_max());
                            ((TextView) findViewById(R.id.img_join)).setText(circleDetailsModel.isIs_in_circle() ? "退出该圈子" : "申请加入");


                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any exception thrown while showing the warning is discarded, so it
                        // cannot escape the callback.
                        try {
                            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The arrow and the member grid area both open the same member list with the circle
            // id.
            case R.id.im_CircleDetaiNext:
                Intent intent = new Intent();
                intent.putExtra("circle_id", String.valueOf(circleId));
                intent.setClass(CircleDetailActivity.this, CircleMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.relGridView:
                Intent intentCircleDetailGridView = new Intent();
                intentCircleDetailGridView.putExtra("circle_id", String.valueOf(circleId));
                intentCircleDetailGridView.setClass(CircleDetailActivity.this, CircleMemberActivity.class);
                startActivity(intentCircleDetailGridView);
                break;
            // Opens MyFriendActivity for this circle with the same circle_id extra.
            case R.id.img_circldetail9:
                Intent intentAddFriend = new Intent();
                intentAddFriend.putExtra("circle_id", String.valueOf(circleId));
                intentAddFriend.setClass(CircleDetailActivity.this, MyFriendActivity.class);
                startActivity(intentAddFriend);
                break;
            case R.id.rl_CircleDetail3_8:
                Intent intentReport = new Intent();
                // The report screen receives the circle id under the detail_user_id key.
                intentReport.putExtra("detail_user_id", String.valueOf(circleId));
                intentReport.setClass(CircleDetailActivity.this, ReportActivity.class);
                startActivity(intentReport);
                break;
            // Before details have loaded, circleDetailsModel is null, so this falls through to the
            // leave confirmation rather than the apply screen.
            case R.id.img_join:
                // someone outside the circle applies to join it instead
                if (circleDetailsModel != null && !circleDetailsModel.isIs_in_circle()) {
                    startActivity(new Intent(this, ApplyToCircleActivity.class).putExtra("circle_id", circleId));
                    break;
                }
                new SweetAlertDialog(this)
                        .setTitleText("是否退出该圈子")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The exit request is only started here; result code 2 is set and
                                // the activity finishes before the response arrives, so
                                // getExitCircle's refresh and broadcast come later.
                                getExitCircle();
                                setResult(2);
                                finish();
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                break;

            case R.id.btn_back:
                finish();
                break;
            case R.id.img_more:
                //点击后弹出更多
                getCircleDetailList();
                // The getCircleDetailList call just above only starts a request, so this test
                // reads the fields from the previous response. For example, mute_message 2 gives
                // the checked first label whatever top_message is, and 0 gives the plain label.
                if ((mute_message == 2) && (top_message == 1)) {
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("消息免打扰√", "删除并退出")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                } else if (mute_message == 2) {
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("消息免打扰√", "删除并退出")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                } else if (top_message == 1) {
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("消息免打扰", "删除并退出")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                } else {
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("消息免打扰", "删除并退出")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                }

                break;
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is the mute entry and any other index is the delete-and-exit entry, matching the
        // two labels set in onClick.
        if (index == 0) {
            // Only 0 turns muting on, setting it to 2; any other value, including unexpected ones,
            // sets it back to 0. The field changes before the request is sent, so if the request
            // fails it keeps the new value until the next successful refresh.
            if (mute_message == 0) {
                mute_message = 2;
                //进行消息免打扰与取消免打扰设置
                getUpdateUserCircleConfiguration();
            } else {
                mute_message = 0;
                //进行消息免打扰与取消免打扰设置
                getUpdateUserCircleConfiguration();
            }

        } else {

            // Same confirmation as the join button: confirming starts the exit request, returns
            // result 2 and finishes.
            new SweetAlertDialog(this)
                    .setTitleText("是否退出该圈子")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            getExitCircle();
                            setResult(2);
                            finish();
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    })
                    .show();
        }
    }

    /**
     * Closing the sheet needs no action.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean b) {

    }

    //退出圈子
    private void getExitCircle() {
        UserService userService = restAdapter.create(UserService.class);
        userService.getExitCircle(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), Integer.parseInt(circleId), new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {

                        if (apiModel.isOk()) {
                            // After a successful exit, the details are reloaded and the exit is
                            // announced to other parts of the app.
                            getCircleDetailList();
                            // Receivers registered with the local broadcast manager for this
                            // action get the circle id and msg_type 70.
                            Intent intent = new Intent("APP_TYPE_ID_EXIT_CIRCLE");
                            intent.putExtra("circle_id", circleId);
                            intent.putExtra("msg_type", 70);
                            LocalBroadcastManager.getInstance(CircleDetailActivity.this).sendBroadcast(intent);
                        } else {
                            // The server's message is shown when the exit is refused.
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
        // The fixed page name pairs with the onPageEnd call in onPause.
        MobclickAgent.onPageStart("CircleDetailActivity");
        MobclickAgent.onResume(this);
        // Details are refreshed on every resume, so on first launch they are requested twice, from
        // onCreate and here, and returning from the member, apply or report screens redraws the
        // data.
        getCircleDetailList();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CircleDetailActivity");
        MobclickAgent.onPause(this);
    }

    //免打扰与取消
    private void getUpdateUserCircleConfiguration() {
        // Sends both settings as they stand now: top_message unchanged and mute_message already
        // flipped by onOtherButtonClick. A successful reply triggers a refresh that redraws the
        // switch from the server's value.
        UserService userService = restAdapter.create(UserService.class);
        userService.getUpdateUserCircleConfiguration(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), Integer.parseInt(circleId), top_message, mute_message,
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {

                        if (apiModel.isOk()) {
                            getCircleDetailList();
                        } else {
                            // The server's message is shown when the update is refused.
                            showSimpleWarnDialog(apiModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

}

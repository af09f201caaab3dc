/*
 * Shows a user's profile page. onCreate reads the target user id and a state flag from the
 * launching intent, attaches the click listeners and asks UserService for that user's details. The
 * success callback fills the texts, images, follow label, voice button, latest dynamic and up to
 * four recent-visitor avatars, and stores the response in userDetailsModel. onClick then uses
 * detailUserID and that stored model to open the chat, photo, dynamic, visitor or report screens,
 * to play the voice intro, or to run the follow, unfollow, block and remove-block calls. A
 * MediaPlayer field is shared between the voice click and onPause/onDestroy, which release it.
 */
package com.renrenex.android.chs.activity.nearby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.me.PersonDynamicActivity;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.helper.scaleimage.CustomImageView;
import com.renrenex.android.chs.helper.scaleimage.ScaleImage;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.UserDetailModel;
import com.renrenex.android.chs.model.UserDetailsModel;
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
 * Acts as the click listener for the header, profile rows and buttons, and as the ActionSheet
 * listener for the block/report sheet opened from the more button. Chat, follow and the more sheet
 * compare detailUserID with the logged-in id from HSGlobal and show a warning dialog instead of
 * acting when they match.
 */
public class PersonalDetailedActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * Id of the user being shown, read as a string from the detail_user_id extra. It is parsed
     * with Integer.parseInt for every service call and self check, so it has to hold a decimal
     * integer.
     */
    private String detailUserID;
    /**
     * Raw state extra. onCreate compares it with "0" to choose which action row is shown.
     */
    private String states;
    private GridView gridview;
    private RelativeLayout layout;
    /**
     * Last successful detail response. It is null until getPersonalDetailed succeeds, so the chat
     * branch checks it and the follow success only updates it when present.
     */
    private UserDetailsModel userDetailsModel;
    private Activity activity;
    private PersonalDetailedAdapter personalDetailedAdapter;
    /**
     * Player for the voice intro. At most one instance exists at a time, because a new voice tap,
     * onPause and onDestroy each stop, release and null the old one first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Shortened creation time of the latest dynamic, rewritten on each detail response that has a
     * dynamic.
     */
    private String date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws. Here it
        // removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_detailed_page);

        // Each extra is copied only when present, so an absent extra leaves its field null.
        if (getIntent().getStringExtra("detail_user_id") != null) {
            detailUserID = getIntent().getStringExtra("detail_user_id");
        }
        if (getIntent().getStringExtra("state") != null) {
            states = getIntent().getStringExtra("state");
        }
        // Every view registered here routes to onClick, which switches on the view id.
        findViewById(R.id.rel_more).setOnClickListener(this);
        findViewById(R.id.rel_chat).setOnClickListener(this);
        findViewById(R.id.rel_focus).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.img_voice).setOnClickListener(this);
        findViewById(R.id.rel_fangke).setOnClickListener(this);
        findViewById(R.id.btn_picture).setOnClickListener(this);
        findViewById(R.id.rel2).setOnClickListener(this);
        findViewById(R.id.rel1_1_1).setOnClickListener(this);

        // The request is asynchronous. The visibility setup below runs before its callback fills
        // the page.
        getPersonalDetailed();

        // State "0" hides rel2 and shows rel1 when the profile belongs to someone else; for the
        // viewer's own id, rel1 keeps its layout visibility. Any other state shows rel2, whose
        // click opens the remove-block confirmation, and hides rel1.
        if (states.equals("0")) {
            RelativeLayout rel2 = (RelativeLayout) findViewById(R.id.rel2);
            rel2.setVisibility(View.GONE);
            RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.rel1);
            if (Integer.parseInt(detailUserID) == HSGlobal.getInstance().getUser_id()) {
                findViewById(R.id.rel2).setVisibility(View.GONE);
            } else {
                rel1.setVisibility(View.VISIBLE);
            }

        } else {
            RelativeLayout rel2 = (RelativeLayout) findViewById(R.id.rel2);
            rel2.setVisibility(View.VISIBLE);
            RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.rel1);
            rel1.setVisibility(View.GONE);
        }
    }
    /**
     * Fetches the profile for detailUserID and repaints the page in the callback. The request also
     * sends the viewer's token, id and last known latitude and longitude. It is called again after
     * a successful unfollow, so the follow label and icon are rebuilt from fresh server data. A
     * response whose isOk is false is ignored silently; only a Retrofit failure shows a dialog.
     */
    private void getPersonalDetailed() {
        UserService service = restAdapter.create(UserService.class);
        service.getUserDetail(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                HSGlobal.getInstance().getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(), Integer.parseInt(detailUserID), new Callback<UserDetailsModel>() {
            @Override
            public void success(final UserDetailsModel userDetailsModel, Response response) {

                if (userDetailsModel.isOk()) {
                    // The response is stored before painting, so handlers run later (chat, voice,
                    // follow) read this data.
                    PersonalDetailedActivity.this.userDetailsModel = userDetailsModel;
                    String nickName = userDetailsModel.getNick_name();
                    int userDistance = userDetailsModel.getUser_distance();
                    String userSignature = userDetailsModel.getUser_signature();
                    int userCharm =  userDetailsModel.getUser_charm();
                    int userFortune =  userDetailsModel.getUser_fortune();
                    String userStatus = userDetailsModel.getUser_status();
                    String hsNo = userDetailsModel.getHs_no();
                    String userLoveStatus = userDetailsModel.getUser_love_status();
                    String userHomeland = userDetailsModel.getUser_homeland();
                    // 昵称
                    TextView nick_Name = (TextView) findViewById(R.id.txt_name);
                    nick_Name.setText(nickName);
                    TextView txtNAME = (TextView) findViewById(R.id.txtNAME);
                    txtNAME.setText(nickName);
                    //显示用户距离
                    TextView user_Distance = (TextView) findViewById(R.id.txt_fromtext);
                    // The raw distance integer is turned into display text by
                    // HSUtility.calcDistanceName rather than shown as a number.
                    user_Distance.setText(HSUtility.calcDistanceName(userDistance));
                    //个性签名
                    TextView user_Signature = (TextView) findViewById(R.id.txt_signature1);
                    user_Signature.setText(userSignature);
                    //魅力值
                    TextView user_Charm = (TextView) findViewById(R.id.txt_Meilizhi);
                    user_Charm.setText(Integer.toString(userCharm));
                    //财富值
                    TextView user_Fortune = (TextView) findViewById(R.id.txt_caifuzhi);
                    user_Fortune.setText(Integer.toString(userFortune));
                    //状态
                    TextView user_Status = (TextView) findViewById(R.id.txt_zhuangtaizhi);
                    //背景
                    final ImageView img_picture1 = (ImageView) findViewById(R.id.img_picture1);
                    // A background equal to the bare image host prefix (the one the model prepends)
                    // means no image path was appended, so the bundled default is shown instead of
                    // loading it.
                    if (userDetailsModel.getUser_background().equals("http://images.example:8385/")) {
                        img_picture1.setImageResource(R.drawable.ic_background);
                    }else{
                        // Loads the large variant by inserting _big before the extension: a path
                        // ending in photo.jpg becomes photo_big.jpg. A URL without .jpg is passed
                        // unchanged. It uses HSGlobal's getOnlyOnDiskOptions display options.
                        HSGlobal.getInstance().getImageLoader().displayImage(userDetailsModel.getUser_background().replace(".jpg","_big.jpg"), img_picture1, HSGlobal.getInstance().getOnlyOnDiskOptions());
                    }

                    //头像
                    final ImageView imgHead = (ImageView) findViewById(R.id.img_head);
                    // The small avatar uses the round display options. The click handler below
                    // opens an enlarged view of it.
                    HSGlobal.getInstance().getImageLoader().displayImage(userDetailsModel.getUser_avatar(), imgHead, HSGlobal.getInstance().getRoundImageOptions());
                    // Tapping the avatar shows a placeholder image and a progress bar while the
                    // _big version loads, and starts the ScaleImage zoom animation from imgHead
                    // right away. The bitmap is placed in the full-size view when loading
                    // completes.
                    imgHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ImageView img_userPhoto11 = (ImageView) findViewById(R.id.img_picture11);
                            final ProgressBar bar1 = (ProgressBar) findViewById(R.id.progressBar1);

                            img_userPhoto11.setVisibility(View.VISIBLE);
                            bar1.setVisibility(View.VISIBLE);

                            // The normal-size avatar fills the placeholder so something is visible
                            // while the big one downloads.
                            HSGlobal.getInstance().getImageLoader().displayImage(userDetailsModel.getUser_avatar(), img_userPhoto11, HSGlobal.getInstance().getOnlyOnDiskOptions());

                            final CustomImageView mFullImageView = (CustomImageView)findViewById(R.id.fullImageView);
                            final View mFullImageViewContainer =findViewById(R.id.fullImageView_container);

                            // loadImage delivers a bitmap instead of binding a view, so
                            // onLoadingComplete moves it into the zoom view itself. Failure and
                            // cancel leave the placeholder and bar visible until the zoomed image
                            // is clicked.
                            HSGlobal.getInstance().getImageLoader().loadImage(userDetailsModel.getUser_avatar().replace(".jpg","_big.jpg"), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    img_userPhoto11.setVisibility(View.GONE);
                                    bar1.setVisibility(View.GONE);
                                    mFullImageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });

                            ScaleImage si = new ScaleImage(PersonalDetailedActivity.this, mFullImageViewContainer, mFullImageView);        //点击按钮放大图片
                            si.prepareAndStartAnimation(imgHead);
                            // Clicking the zoomed image hides the placeholder and bar, which
                            // covers the case where the big image never finished loading.
                            si.setOnClickListener(new ScaleImage.setOnScaleImageClickListener() {
                                @Override
                                public void onClick(View v) {
                                    img_userPhoto11.setVisibility(View.GONE);
                                    bar1.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                    // A non-empty status sets both the state icon and the text. An empty one
                    // clears the icon with resource 0 and leaves the status text as laid out.
                    if (userStatus.length() != 0) {
                        ImageView state = (ImageView) findViewById(R.id.img_zhuangtai);
                        state.setImageResource(R.drawable.state);
                        user_Status.setText(userStatus);
                    } else {
                        ImageView state = (ImageView) findViewById(R.id.img_zhuangtai);
                        state.setImageResource(0);
                    }
                    ((TextView) findViewById(R.id.txt_haixiuzhi)).setText(hsNo);
                    //情感状态
                    TextView user_LoveStatus = (TextView) findViewById(R.id.txt_qinggganzhi);
                    user_LoveStatus.setText(userLoveStatus);
                    //家乡
                    TextView user_Homeland = (TextView) findViewById(R.id.txt_jiaxiangzhi);
                    user_Homeland.setText(userHomeland);

                    TextView guanzhu = (TextView) findViewById(R.id.txt_focus);
                    // The label text also serves as the follow state: the rel_focus click reads it
                    // back. These strings must stay identical to the one compared there.
                    if (userDetailsModel.isHas_focused()) {
                        guanzhu.setText("已关注");
                        ((ImageView) findViewById(R.id.img_focus)).setImageResource(R.drawable.btn_remove);
                    } else {
                        guanzhu.setText("关注");
                        ((ImageView) findViewById(R.id.img_focus)).setImageResource(R.drawable.ic_focus_add);
                    }

                    //语音
                    if(!userDetailsModel.getUser_audio().equals("")){
                        // The voice button is shown only when the audio path is non-empty. The
                        // voice click builds the stream URL from this same path.
                        findViewById(R.id.img_voice).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.img_voice).setVisibility(View.GONE);
                    }

                    //性别
                    if(userDetailsModel.getUser_sex().equals("男")){
                        // Only the exact male value gets the male icon. Any other value, including
                        // an empty one, gets the female icon.
                        ImageView img_picture9 = (ImageView) findViewById(R.id.img_picture9);
                        img_picture9.setImageResource(R.drawable.maledetail);
                    }else{
                        ImageView img_picture9 =(ImageView) findViewById(R.id.img_picture9);
                        img_picture9.setImageResource(R.drawable.sex_woman);
                    }
                    //星座
                    TextView user_star_sign = (TextView)  findViewById(R.id.txt_constellation);
                    user_star_sign.setText(userDetailsModel.getUser_star_sign());
                    TextView txtConstellation = (TextView)  findViewById(R.id.txtConstellation);
                    txtConstellation.setText(userDetailsModel.getUser_star_sign());

                    RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel1_1_1);
                    TextView txt_DynamicQty = (TextView) findViewById(R.id.txt_DynamicQty);
                    ImageView img_Dynamic = (ImageView) findViewById(R.id.img_Dynamic);
                    TextView txt_DynamicDescription = (TextView) findViewById(R.id.txt_DynamicDescription);
                    TextView txt_DynamicDate = (TextView) findViewById(R.id.txt_DynamicDate);

                    // Without a dynamic the row is hidden, so its click to PersonDynamicActivity
                    // cannot be reached.
                    if(userDetailsModel.isHas_dynamic()==true){
                        rel.setVisibility(View.VISIBLE);
                        txt_DynamicQty.setText(Integer.toString(userDetailsModel.getDynamic_count()));
                        HSGlobal.getInstance().getImageLoader().displayImage(userDetailsModel.getDynamic_cover_address(), img_Dynamic);
                        txt_DynamicDescription.setText(userDetailsModel.getDynamic_description());
                        date = userDetailsModel.getDynamic_create_date();
                        // A timestamp shaped like YYYY-MM-DDThh:mm:ssZ becomes "YYYY-MM-DD
                        // hh:mm:ss " after both replacements. substring(5, 16) then keeps "MM-DD
                        // hh:mm".
                        date = date.replace("T", " ");
                        date = date.replace("Z", " ");
                        date = date.substring(5, 16);
                        txt_DynamicDate.setText(date);

                    }else{
                        rel.setVisibility(View.GONE);

                    }

                    //显示最近访客的头像
                    ImageView imgPer = null;
                    // All four visitor slots are hidden first, so a shorter list after a refresh
                    // does not leave old avatars showing. INVISIBLE keeps their space in the
                    // layout.
                    findViewById(R.id.img_per1).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_per2).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_per3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_per4).setVisibility(View.INVISIBLE);
                    // The visitor at index 0 to 3 is drawn into slot img_per1 to img_per4 and made
                    // visible. An empty list leaves every slot hidden.
                    for (int i = 0; i < userDetailsModel.getVisitor_list().size(); i++) {
                        final UserDetailModel userDetailModel = userDetailsModel.getVisitor_list().get(i);
                        switch (i) {
                            case 0:
                                imgPer = (ImageView) findViewById(R.id.img_per1);
                                break;
                            case 1:
                                imgPer = (ImageView) findViewById(R.id.img_per2);
                                break;
                            case 2:
                                imgPer = (ImageView) findViewById(R.id.img_per3);
                                break;
                            case 3:
                                imgPer = (ImageView) findViewById(R.id.img_per4);
                                break;
                        }
                        HSGlobal.getInstance().getImageLoader().displayImage(userDetailModel.getFrom_user_avatar(),imgPer );
                        imgPer.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Any Retrofit failure shows the generic network error dialog, and the page keeps
                // whatever it showed before.
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }


    // 点击事件
    @Override
    public void onClick(View v) {

        // Dispatches on the view id. Several branches read userDetailsModel or parse detailUserID,
        // so they depend on the fields set in onCreate and by the detail callback.
        switch (v.getId()) {
            case R.id.rel2:

                // rel2 is shown only for states other than "0". It asks for confirmation before
                // the remove-block call.
                showOkCanelWarnDialog();


                break;
            case R.id.btn_back:
                finish();
                break;

            case R.id.rel1_1_1:
                Intent intent=new Intent();
                // String.valueOf on a String returns the same text, so this extra is the id
                // string. The visitors branch below sends it as an int instead.
                intent.putExtra("detail_user_id", String.valueOf(detailUserID));
                intent.setClass(this, PersonDynamicActivity.class);
                startActivity(intent);
                break;

            case R.id.img_voice:

                // Reads the audio path from the loaded model and prefixes the fixed service host
                // to form the stream URL.
                String filePath = userDetailsModel.getUser_audio();
                String fileUrl = "http://app.service.example:8385/" + filePath;
                try {
                    // Any earlier player is stopped and released before a new one is made, so
                    // repeated taps restart playback instead of overlapping.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    mediaPlayer = new MediaPlayer();

                    mediaPlayer.setDataSource(this, Uri.parse(fileUrl));
                    // prepareAsync returns at once. Playback starts in onPrepared once the stream
                    // is ready, which keeps buffering off the main thread.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    // Exceptions from setDataSource or prepareAsync are only logged, and the tap
                    // then plays nothing.
                    e.printStackTrace();
                }
                break;

            case R.id.rel_fangke:
                Intent intent1 = new Intent();
                // Here the id goes as an int with differentiate 0, unlike the string extras the
                // other screens receive.
                intent1.putExtra("detail_user_id", Integer.parseInt(detailUserID));
                intent1.putExtra("differentiate", 0);
                intent1.setClass(this, RecentVisitors.class);
                startActivity(intent1);
                break;

            case R.id.btn_picture:
                Intent intent2=new Intent();
                intent2.putExtra("detail_user_id", String.valueOf(detailUserID));
                intent2.setClass(this, PhotoActivity.class);
                startActivity(intent2);


                break;

            case R.id.rel_chat:

                if (Integer.parseInt(detailUserID) == HSGlobal.getInstance().getUser_id()) {
                    showSimpleWarnDialog("不能和自己聊天哦！");
                } else {
                    // This guard ignores a chat tap made before the detail call has succeeded.
                    if (userDetailsModel != null) {
                        Intent intent3 = new Intent();
                        intent3.setClass(this, ChatRoomActivity.class);
                        // The chat screen gets the id, nickname and avatar from the loaded model
                        // rather than from detailUserID, plus MESSAGE_TYPE 4.
                        intent3.putExtra("user_id", userDetailsModel.getUser_id());
                        intent3.putExtra("NICK_NAME", userDetailsModel.getNick_name());
                        intent3.putExtra("USER_AVATAR", userDetailsModel.getUser_avatar());
                        intent3.putExtra("MESSAGE_TYPE", 4);
                        startActivity(intent3);
                    }
                }
                break;

            case R.id.rel_more:
                if (Integer.parseInt(detailUserID) == HSGlobal.getInstance().getUser_id()) {
                    showSimpleWarnDialog("不能对自己进行操作哦！");
                } else {
                    // The theme is set before the sheet is built, so the ActionSheet uses the
                    // ActionSheetStyleIOS7 style. Its two other buttons map to indices 0 (block)
                    // and 1 (report) in onOtherButtonClick.
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拉黑", "举报").setCancelableOnTouchOutside(true).setListener(this).show();
                }
                break;

            case R.id.rel_focus:

                if (Integer.parseInt(detailUserID) == HSGlobal.getInstance().getUser_id()) {
                    showSimpleWarnDialog("不能关注自己哦！");
                } else {

                    // The current follow state is read back from the label text. The followed
                    // label leads to an unfollow confirmation; any other text sends a follow
                    // request directly.
                    if ("已关注".equals(((TextView) findViewById(R.id.txt_focus)).getText())) {
                        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("嗨秀")
                                .setContentText("您已经关注了Ta，是否要取消关注")
                                .setCancelText("取消")
                                .setConfirmText("确定")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // The dialog is dismissed before the unfollow request,
                                        // which shows its own progress indicator.
                                        UserFocusCancel();

                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();

                    } else {
                        getUserNeedFocus();
                    }
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player if onPause has not already done so. After onPause the field is null,
        // so this block is skipped.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page stops the voice intro and frees the player. A later voice tap builds a
        // new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Closes the analytics page session opened in onResume under the same page name.
        MobclickAgent.onPageEnd("PersonalDetailedActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indices follow the order passed to setOtherButtonTitles in the more branch: 0 blocks the
        // user, and 1 opens the report screen with the id string.
        switch (index) {
            case 0:
                blockUser();

                break;
            case 1:
                Intent intent=new Intent();
                intent.putExtra("detail_user_id", String.valueOf(detailUserID));
                intent.setClass(this, ReportActivity.class);
                startActivity(intent);
                break;
            case 2:
                UserFocusCancel();
                break;
        }
    }

    /**
     * 拉黑
     */
    private void blockUser() {

        // Asks the service to block detailUserID. On success it shows the confirmation and
        // broadcasts APP_TYPE_ID_EXIT_CIRCLE with the id string and msg_type 71.
        // LocalBroadcastManager delivers it only to receivers registered in this app process. The
        // page itself stays open.
        UserService service = restAdapter.create(UserService.class);
        service.getUserNeedBlock(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(detailUserID),
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {

                        if (apiModel.isOk()) {
                            showSimpleWarnDialog(HSMessages.EMPTY_BLACKLIST_OK);

                            Intent intent = new Intent("APP_TYPE_ID_EXIT_CIRCLE");
                            intent.putExtra("user_id", detailUserID);
                            intent.putExtra("msg_type", 71);
                            LocalBroadcastManager.getInstance(PersonalDetailedActivity.this).sendBroadcast(intent);

                        } else {
                            showSimpleWarnDialog(apiModel.getMessage());
                        }
                    }
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * 取消关注用户
     */
    private void UserFocusCancel() {

        // The progress dialog is hidden in both callbacks. On success the whole profile is
        // reloaded, so the follow label and icon come from the server's data instead of being
        // patched locally.
        showSimpleProgress();
        UserService service = restAdapter.create(UserService.class);
        service.UserFocusCancel(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(detailUserID),
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        hideSimpleProgress();
                        if (apiModel.isOk()) {
                            getPersonalDetailed();
                            showSimpleWarnDialog("已取消关注");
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

    /**
     * 关注用户
     */
    private void getUserNeedFocus() {

        // Follows detailUserID. On success the model flag, label and icon are updated in place
        // without a reload, so the next rel_focus tap sees the followed label and offers to
        // unfollow. No progress dialog is shown for this call.
        UserService service = restAdapter.create(UserService.class);
        service.UserNeedFocus(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(detailUserID), new Callback<APIModel>() {
            @Override
            public void success(APIModel apiModel, Response response) {
                if (apiModel.isOk()) {
                    showSimpleWarnDialog(HSMessages.EMPTY_FOCUS_OK);
                    if (userDetailsModel != null)
                        userDetailsModel.setHas_focused(true);
                    ((TextView) findViewById(R.id.txt_focus)).setText("已关注");
                    ((ImageView) findViewById(R.id.img_focus)).setImageResource(R.drawable.btn_remove);
                } else {
                    showSimpleWarnDialog(apiModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    //移除黑名单
    private void getUserRemoveBlock() {

        // Removes detailUserID from the block list. Success shows a toast and finishes this
        // activity. A server refusal shows its message, and any exception from showing that dialog
        // is caught and ignored.
        UserService service = restAdapter.create(UserService.class);
        service.getUserRemoveBlock(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), Integer.parseInt(detailUserID),
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        if (apiModel.isOk()) {

                            Toast.makeText(PersonalDetailedActivity.this, "移除拉黑成功", Toast.LENGTH_SHORT).show();
                            PersonalDetailedActivity.this.finish();
                        }
                        else {
                            try{
                                showSimpleWarnDialog(apiModel.getMessage());
                            }catch (Exception e){
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Confirmation for the rel2 row. Confirm runs getUserRemoveBlock and leaves this dialog open;
     * cancel only dismisses it.
     */
    protected void showOkCanelWarnDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("嗨秀")
                .setContentText("该用户将移至我关注的人列表中，是否要进行转移")
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        getUserRemoveBlock();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the analytics page session that onPause closes. Both calls must use the same page
        // name.
        MobclickAgent.onPageStart("PersonalDetailedActivity");
        MobclickAgent.onResume(this);
    }
}

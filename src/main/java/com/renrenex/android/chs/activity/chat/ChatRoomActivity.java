/*
 * Runs one chat screen, either one-to-one or circle, chosen by the MESSAGE_TYPE extra; callee_id
 * holds the peer's user id or the circle id. History is read first from the local database in
 * initListView; when that is empty, or the user pulls down, it comes from the server in pages of
 * ten, which are also written back to the database. Typed text, photos and held-to-talk voice
 * clips all go through sendMessage, which shows the message as pending, sends it over the web
 * socket, saves it locally and rebroadcasts it. A local broadcast receiver appends incoming
 * messages and marks pending ones delivered when receipts arrive; onCreate registers it after the
 * adapter exists, and onDestroy removes it. Emoji and gift panels are paged grids, and circle
 * chats add an ad banner that a repeating Handler runnable rotates.
 */
package com.renrenex.android.chs.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.circle.CircleDetailActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.activity.selectphotos.utils.BitmapUtils;
import com.renrenex.android.chs.helper.Base64;
import com.renrenex.android.chs.helper.DisplayUtil;
import com.renrenex.android.chs.helper.Exif;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.IOUtil;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.helper.com.jialin.chat.Message;
import com.renrenex.android.chs.helper.com.jialin.chat.MessageAdapter;
import com.renrenex.android.chs.helper.com.jialin.chat.MessageInputToolBox;
import com.renrenex.android.chs.helper.com.jialin.chat.OnOperationListener;
import com.renrenex.android.chs.model.CircleAdsListModel;
import com.renrenex.android.chs.model.CircleAdsModel;
import com.renrenex.android.chs.model.GiftModel;
import com.renrenex.android.chs.model.GiftsModel;
import com.renrenex.android.chs.model.MessageListModel;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.model.db.MessageDBModel;
import com.renrenex.android.chs.service.FaceDefine;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.LocalDBService;
import com.renrenex.android.chs.service.UserService;
import com.renrenex.android.chs.service.WebSocketService;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements View.OnClickListener so that one onClick switch serves the header buttons, panel
 * toggles and attachment tiles. Implements ActionSheet.ActionSheetListener so that a
 * camera-or-gallery choice is handled in onOtherButtonClick.
 */
public class ChatRoomActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult: 0 for a
     * camera capture written to imageUri, 1 for a gallery pick (also used when opening circle
     * details), 2 to close the chat.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;
    private final int DELETE_CIRCLE = 2;
    /**
     * Ad entries from the server, in the same order as the banner pages built from them, so a
     * pager index also indexes this list.
     */
    List<CircleAdsListModel> circleAds = new ArrayList<CircleAdsListModel>();
    private ViewGroup adsPointGroup;
    private ViewGroup giftPointGroup;
    private ViewGroup facePointGroup;
    private ImageView imageView;
    private ImageView[] adsPoints;
    private ImageView[] giftPoints;
    private ImageView[] facePoints;
    private View view;
    private ViewPager viewPager;
    private static final int TIME = 3000;
    /**
     * Static and assigned only in circle chats; it drives the ad carousel, and onDestroy removes
     * the pending carousel runnable from it.
     */
    private static Handler handler;
    /**
     * Static, so it is shared by every instance of this activity; gallery picks set it to null
     * because the picker returns its own Uri in the result intent.
     */
    private static Uri imageUri;
    private Runnable viewpagerRunnable;
    private int currentItem = 0;
    /**
     * Mirrors the editor text; the TextWatcher refreshes it on every change.
     */
    private String userInput = "";
    private List<View> giftViewList;
    private List<View> faceViewList;
    private ViewPager giftViewPager;
    private ViewPager faceViewPager;
    /**
     * Peer user id in one-to-one chats or circle id in circle chats; -1 when the user_id extra is
     * missing.
     */
    private int callee_id;
    private String callee_avatar;
    private String nick_name;
    private String Another_user_id;
    private SweetAlertDialog dialog;
    private String content;
    /**
     * Conversation kind from the MESSAGE_TYPE extra; -1 when absent. sendMessage treats 4 as
     * one-to-one and anything else as a circle, and 8 selects the circle layout and circle paging
     * throughout.
     */
    private int message_type;
    /**
     * Both use second precision. sf formats and parses stored and displayed dates; sdf formats
     * local message times so they can be compared with the send_time of delivery receipts.
     */
    private SimpleDateFormat sf;
    private SimpleDateFormat sdf;
    private MediaRecorder mRecorder = null;
    private int recordMaxDuration = 60 * 1000;
    private Handler timerHandler = new Handler();
    private ImageView imgView_record_anim;
    private AnimationDrawable animDrawable;
    /**
     * downY is the Y of the press on the hold-to-talk view; moveY is the signed vertical travel
     * since then, compared against 200 pixels to decide cancellation.
     */
    private double downY, moveY;
    /**
     * True only between a successful MediaRecorder start and a stop or cancel; a release while it
     * is false cancels instead of sending.
     */
    private boolean isRecording;
    private Date recordBeginTime;
    private Date recordEndTime;
    /**
     * elapsedRealtime of the last accepted press on hold-to-talk, used for a 700 ms debounce.
     */
    private long mLastClick_Record = 0;
    private MessageInputToolBox box;
    private ListView listView;
    private MessageAdapter adapter;
    private boolean hasNewAudio = true;
    private MediaPlayer mediaPlayer;
    private ArrayList<View> views;
    private PtrClassicFrameLayout mPtrFrame;
    private ScheduledExecutorService scheduledExecutorService;
    private ViewPagerAdapter vpAdapter;
    List<GiftModel> giftModel = new ArrayList<GiftModel>();

    private Date minLocalDate = null;

    /**
     * Handles every action registered in onCreate by switching on msg_type rather than on the
     * action name. Each broadcast must carry caller_id as a decimal string, since it is parsed
     * before the type is examined.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String caller_id_string = intent.getStringExtra("caller_id");
            int caller_id = Integer.parseInt(caller_id_string);
            switch (intent.getIntExtra("msg_type", -1)) {
                case 4:
                case 15:
                    // The self check keeps this chat's own NEW_MESSAGE rebroadcast from
                    // sendMessage, which carries the user's id as caller_id, from adding a second
                    // copy of a message already in the list.
                    if (caller_id == callee_id && caller_id != HSGlobal.getInstance().getUser_id()) { // 来自当前聊天好友的消息，显示
                        displayReceivedMessage(intent, caller_id);
                    }
                    break;
                case 5:
                    // Delivery receipt: send_time is compared with each list message's time
                    // formatted by sdf. The first match is marked delivered with state 1, and its
                    // stored row's date moves from the local send time to msg_time (epoch millis)
                    // formatted by sf. Matching is to the second, so if two messages were sent in
                    // the same second, only the earlier one in list order is marked.
                    String sendTime = intent.getStringExtra("send_time");
                    Long d = Long.parseLong(intent.getStringExtra("msg_time"));
                    String msgTime = sf.format(new Date(d));
                    List<Message> messages = adapter.getData();
                    for (int i = 0; i < messages.size(); i++) {
                        if (sdf.format(messages.get(i).getTime()).equals(sendTime)) {
                            messages.get(i).setState(1);
                            adapter.notifyDataSetChanged();
                            updateLocalTime(sendTime, msgTime);
                            break;
                        }
                    }
                    break;
                case 8:
                case 16:
                    // 来自当前聊天圈子的消息，显示
                    String circle_id = intent
                            .getStringExtra("circle_id");
                    // The circle rebroadcast from sendMessage also reaches this case, with the
                    // user's own id as caller_id; displayReceivedMessage drops it.
                    if (Integer.parseInt(circle_id) == callee_id) {
                        displayReceivedMessage(intent, caller_id);

                    }
                    break;
                case 9:
                case 17:
                    // Same receipt handling as case 5, for circle messages.
                    String senTime = intent.getStringExtra("send_time");
                    Long timeLocal = Long.parseLong(intent.getStringExtra("msg_time"));
                    String localTime = sf.format(new Date(timeLocal));
                    List<Message> list = adapter.getData();
                    for (int i = 0; i < list.size(); i++) {
                        if (sdf.format(list.get(i).getTime()).equals(senTime)) {
                            list.get(i).setState(1);
                            adapter.notifyDataSetChanged();
                            updateLocalTime(senTime, localTime);
                            break;
                        }
                    }
                    break;
                case 18:
                    // Removal notice; confirming finishes the activity.
                    dialog = new SweetAlertDialog(ChatRoomActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("提示").setContentText("您已经被圈主移除！").setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    finish();
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });
                    // Returning true consumes every key, back included, so only the confirm button
                    // can close the dialog.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
     // 根据布局自动顶起
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_chat_room);
        // Restoring imageUri before anything reads it lets a camera result delivered after
        // recreation still find the captured file.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        callee_id = getIntent().getIntExtra("user_id", -1);
        callee_avatar = getIntent().getStringExtra("USER_AVATAR");
        nick_name = getIntent().getStringExtra("NICK_NAME");
        message_type = getIntent().getIntExtra("MESSAGE_TYPE", -1);
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        TextView tv = (TextView) findViewById(R.id.txt_name);
        if (nick_name != null) {
            // A name over 24 by HSUtility.length is cut with HSUtility.substring and given an
            // ellipsis; if the cut throws, the full name is shown with the ellipsis. The shortened
            // value stays in nick_name, which sendMessage later broadcasts as circle_name and
            // nickname.
            if (HSUtility.length(nick_name) > 24) {
                try {
                    nick_name = HSUtility.substring(nick_name, 24);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                tv.setText(nick_name + "...");
            } else {
                tv.setText(nick_name);
            }
        } else {
            tv.setText("");
        }

        // The header differs by type: circle chats show the picture button that opens circle
        // details, type 16 hides it, and other chats show the profile button.
        if (message_type == 8) {
            ImageView img_search = (ImageView) findViewById(R.id.btn_picture);
            img_search.setImageResource(R.drawable.btn_head_my);
            img_search.setVisibility(View.VISIBLE);
            TextView data_center_text = (TextView) findViewById(R.id.txt_Biodata);
            data_center_text.setText("TA的资料");
            findViewById(R.id.btn_Biodata).setVisibility(View.GONE);
        } else if (message_type == 16) {
            findViewById(R.id.btn_picture).setVisibility(View.GONE);
        } else {
            TextView data_center_text = (TextView) findViewById(R.id.txt_Biodata);
            data_center_text.setText("TA的资料");
            findViewById(R.id.btn_Biodata).setVisibility(View.VISIBLE);
            ImageView img_search = (ImageView) findViewById(R.id.sousuo);
            img_search.setImageResource(R.drawable.btn_head_my);
            img_search.setVisibility(View.GONE);
        }
        // Order matters here. The tool box must exist before initListView installs a touch
        // listener that uses it, and the adapter built in initListView must exist before the
        // receivers below can deliver messages into it.
        initMessageInputToolBox();
        initListView();

        // One receiver instance is registered for eight actions; the single unregisterReceiver
        // call in onDestroy removes all of them.
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("NEW_MESSAGE"));
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("GET_NEW_CIRCLE_MESSAGE"));
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("GET_NEW_BAR_MESSAGE"));
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("SEND_MESSAGE_RESULT"));
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("SEND_CIRCLE_MESSAGE_RESULT"));
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("SEND_BAR_MESSAGE_RESULT"));
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("SHOCK_ALL"));
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("TYPE_ID_JOIN_CIRCLE_REJECT"));

        // Publishes the open room id through HSGlobal; onDestroy sets it back to -2.
        HSGlobal.getInstance().setUserCurrentChatRoomId(callee_id);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_ads_close).setOnClickListener(this);
        findViewById(R.id.img_ads_activity).setOnClickListener(this);
        findViewById(R.id.btn_Biodata).setOnClickListener(this);
        findViewById(R.id.btn_picture).setOnClickListener(this);
        findViewById(R.id.rel1_1_3).setOnClickListener(this);
        findViewById(R.id.rel1_1_2).setOnClickListener(this);
        findViewById(R.id.rel1_1_1).setOnClickListener(this);
        findViewById(R.id.SmileyFace).setOnClickListener(this);
        final ImageView img_record = (ImageView) findViewById(R.id.img_record);
        final ImageView img_record_cancel = (ImageView) findViewById(R.id.img_record_cancel);
        // Hold-to-talk gesture: a press starts recording, dragging more than 200 pixels up or down
        // arms cancellation, releasing sends or discards, and a system cancel discards. Returning
        // true keeps this view receiving MOVE and UP for the same gesture.
        findViewById(R.id.holdToTalkView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Debounce: a press within 700 ms of the last accepted one starts nothing and
                    // leaves isRecording false, so its release cancels. Only accepted presses
                    // reset the clock. After a press accepted at 1000 ms, a press at 1500 ms is
                    // ignored, while one at 1800 ms (800 ms later) is accepted.
                    if (SystemClock.elapsedRealtime() - mLastClick_Record < 700) {
                        isRecording = false;
                    } else {
                        mLastClick_Record = SystemClock.elapsedRealtime();
                        downY = event.getY();
                        startRecording();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moveY = event.getY() - downY;
                    if (Math.abs(moveY) > 200) { // 超过200像素，取消发送
                        // Swaps the recording indicator and its animation for the cancel icon; the
                        // visibility checks make repeated MOVE events do nothing more.
                        if (img_record.getVisibility() == View.VISIBLE) {
                            img_record.setVisibility(View.INVISIBLE);
                            if (animDrawable != null) {
                                imgView_record_anim.setVisibility(View.INVISIBLE);
                                animDrawable.stop();
                            }
                        }
                        if (img_record_cancel.getVisibility() == View.INVISIBLE) {
                            img_record_cancel.setVisibility(View.VISIBLE);
                        }
                    } else {

                        // Back within range: restores the indicator and restarts the animation,
                        // fetching the drawable if it has not been set yet.
                        if (img_record.getVisibility() == View.INVISIBLE) {
                            img_record.setVisibility(View.VISIBLE);
                            if (animDrawable == null) {
                                animDrawable = (AnimationDrawable) imgView_record_anim.getBackground();
                            }
                            animDrawable.stop();
                            imgView_record_anim.setVisibility(View.VISIBLE);
                            animDrawable.start();
                        }
                        if (img_record_cancel.getVisibility() == View.VISIBLE) {
                            img_record_cancel.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // A release beyond 200 pixels discards the clip; within range, the clip is sent
                // only if the recorder actually started.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Math.abs(moveY) > 200) {
                        cancelRecording(1);
                    } else {
                        if (isRecording) {
                            stopRecording();
                        } else {
                            cancelRecording(1);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Code 3 is passed for a system cancel and code 1 for a user release;
                    // cancelRecording takes the same steps for both.
                    cancelRecording(3);
                }
                return true;
            }

        });

        final EditText editText = (EditText) findViewById(R.id.messageEditText);
        // Circle chats hide both banners and load ads. The ad callback arrives later on the main
        // thread, after handler has been assigned below, and initRunnable posts to it.
        if (message_type == 8) {
            ImageView img_ads_activity = (ImageView) findViewById(R.id.img_ads_activity);
            img_ads_activity.setVisibility(View.GONE);
            final RelativeLayout rl_ads1 = (RelativeLayout) findViewById(R.id.rl_ads1);
            rl_ads1.setVisibility(View.GONE);
            getCircleAds();
            handler = new Handler();
        } else {
            final RelativeLayout rl_ads1 = (RelativeLayout) findViewById(R.id.rl_ads1);
            LocalDBService localDBService = new LocalDBService();
            // First contact with this user (no stored messages): the intro banner fades in over 1
            // s starting at 2 s, then fades out over 1 s starting at 3 s, and becomes invisible
            // when the fade-out ends.
            if (localDBService.getMessagesUserId(callee_id).size() == 0) {
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AlphaAnimation aa = new AlphaAnimation(0, 1);
                        aa.setDuration(1000);
                        rl_ads1.startAnimation(aa);
                        aa.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                rl_ads1.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
                    }
                }, 2000);

                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AlphaAnimation aa = new AlphaAnimation(1, 0);
                        aa.setDuration(1000);
                        rl_ads1.startAnimation(aa);
                        aa.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rl_ads1.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }, 3000);
            }
            // Outside circle chats, the ad banner and its reopen button are hidden.
            RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);
            rl_ads.setVisibility(View.GONE);
            ImageView img_ads_activity = (ImageView) findViewById(R.id.img_ads_activity);
            img_ads_activity.setVisibility(View.GONE);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userInput = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the send and add buttons: any text shows send, and an empty field brings
                // back the add button.
                if (s.length() != 0) {
                    Button sendButton = (Button) findViewById(R.id.sendButton);
                    sendButton.setVisibility(View.VISIBLE);
                    Button addButton = (Button) findViewById(R.id.AddButton);
                    addButton.setVisibility(View.INVISIBLE);
                } else {
                    Button sendButton = (Button) findViewById(R.id.sendButton);
                    sendButton.setVisibility(View.GONE);
                    Button addButton = (Button) findViewById(R.id.AddButton);
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        });
        listView = (ListView) findViewById(R.id.messageListview);
        // Replaces the touch listener set in initListView, because a view keeps only one. Touching
        // the list closes every panel and the keyboard; returning false lets the list still
        // scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout rel = (RelativeLayout) findViewById(R.id.messageToolBox1);
                rel.setVisibility(View.GONE);
                LinearLayout rel1_1 = (LinearLayout) findViewById(R.id.rel1_1);
                rel1_1.setVisibility(View.GONE);
                LinearLayout rel1_2 = (LinearLayout) findViewById(R.id.rel1_2);
                rel1_2.setVisibility(View.GONE);
                findViewById(R.id.messageToolBox3).setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                EditText messageEdit = (EditText) findViewById(R.id.messageEditText);
                imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
                hideMoreView();
                findViewById(R.id.messageToolBox3).setVisibility(View.GONE);
                return false;
            }
        });
        // Gift pages load asynchronously from the server; emoji pages are built synchronously from
        // FaceDefine.
        initGiftView();
        initFaceView();
    }

    /**
     * Wires the input tool box callbacks and routes its buttons, editor and dot row to onClick.
     */
    private void initMessageInputToolBox() {
        box = (MessageInputToolBox) findViewById(R.id.messageInputToolBox);
        box.setOnOperationListener(new OnOperationListener() {

            @Override
            public void send(String content) {
                System.out.println("===============" + content);
                sendMessage(0, content);
            }

            @Override
            public void selectedFuncation(int index) {
                System.out.println("===============" + index);
                Toast.makeText(ChatRoomActivity.this, "Do some thing here, index :" + index,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void selectedFace(String content) {
                System.out.println("===============" + content);
                Message message = new Message(
                        2,
                        1,
                        "Tomcat",
                        "avatar",
                        "Jerry",
                        "avatar",
                        content,
                        HSGlobal.getInstance().getUser_id(),
                        true,
                        true,
                        new Date(),
                        0);
                adapter.getData().add(message);
                listView.setSelection(listView.getBottom());
                createReplayMsg(message);

            }
        });
        box.findViewById(R.id.moreTypeButton).setOnClickListener(this);
        box.findViewById(R.id.AddButton).setOnClickListener(this);
        box.findViewById(R.id.SmileyFace).setOnClickListener(this);
        box.findViewById(R.id.messageEditText).setOnClickListener(this);
        box.findViewById(R.id.viewGroup).setOnClickListener(this);

        EditText messageEdit = (EditText) findViewById(R.id.messageEditText);
        // Tapping the editor while the emoji, more or gift panel is open closes the panels and
        // raises the keyboard. Returning false lets the EditText still take focus and place the
        // cursor.
        messageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (box.findViewById(R.id.messageToolBox3).getVisibility() == View.VISIBLE
                        || box.findViewById(R.id.messageToolBox1).getVisibility() == View.VISIBLE
                        || box.findViewById(R.id.messageToolBox2).getVisibility() == View.VISIBLE) {
                    hideMoreView();
                    show_keyboard(findViewById(R.id.messageEditText));
                }
                return false;
            }
        });
        // Focus is requested up front so the editor is the input target when the screen opens.
        messageEdit.setFocusable(true);
        messageEdit.setFocusableInTouchMode(true);
        messageEdit.requestFocus();
    }

    /**
     * Builds the message list from the local database, sets up pull-down paging of older history,
     * and fetches the first server page when nothing is stored.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.messageListview);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down is allowed only when the list is scrolled to its top, and each pull fetches
        // the next older page.
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getMessagesByUserID();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // A 20 dp blank header leaves room above the first message; as a ListView header, it
        // shifts list positions by one relative to the adapter data.
        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));

        listView.addHeaderView(headerMarginView);
        List<Message> messages = new ArrayList<Message>();
        LocalDBService localDBService = new LocalDBService();
        List<MessageDBModel> dbMessages = localDBService.getMessages(message_type, HSGlobal.getInstance().getUser_id(), callee_id);
        for (MessageDBModel dbMessage : dbMessages) {
            String avatar = dbMessage.user_avatar;
            // Own rows are recognised by the layout sendMessage writes: circle rows keep the
            // user's id in circle_id, other rows in another_user_id. Those rows show the current
            // avatar instead of the stored one.
            if (dbMessage.message_type == 8) {
                if (dbMessage.circle_id == HSGlobal.getInstance().getUser_id()) {
                    avatar = HSGlobal.getInstance().getUser_avatar();
                }
            } else {
                if (dbMessage.another_user_id == HSGlobal.getInstance().getUser_id()) {
                    avatar = HSGlobal.getInstance().getUser_avatar();
                }
            }
            try {
                // sendMessage stores the user's own messages with self_user_id equal to callee_id,
                // so that comparison sets the sent-side flag. A row whose create_date does not
                // parse with sf is skipped.
                messages.add(new Message(dbMessage.text_type,
                        1,
                        dbMessage.nick_name,
                        avatar,
                        "",
                        "",
                        dbMessage.message_content,
                        dbMessage.another_user_id,
                        dbMessage.self_user_id == callee_id,
                        true,
                        sf.parse(dbMessage.create_date),
                        dbMessage.audio_duration));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        adapter = new MessageAdapter(this, messages, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);    // 跳转到最后一个
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                box.hide();
                return false;
            }
        });
        // An empty local history triggers the first server page at once instead of waiting for a
        // pull.
        if (dbMessages.size() == 0) {
            getMessagesByUserID();
        }
    }

    /**
     * Appends a message and scrolls to it. The worker thread only posts back to the UI thread, so
     * the list changes on the main thread after the current event has finished.
     */
    private void createReplayMsg(final Message message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.getData().add(message);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(listView.getBottom());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation; onCreate reads it back.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onDestroy() {
        // Stops all eight receiver actions, stops the ad carousel if one was started, and marks
        // that no chat room is open with -2.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
        }
        HSGlobal.getInstance().setUserCurrentChatRoomId(-2);
        super.onDestroy();
    }

    /**
     * Turns a received broadcast into an incoming (not sent) message. Broadcasts whose caller is
     * the user are dropped, which filters out this activity's own rebroadcasts.
     */
    private void displayReceivedMessage(Intent intent, int caller_id) {

        if (caller_id != HSGlobal.getInstance().getUser_id()) {
            String text = intent.getStringExtra("text");
            String text_type = intent.getStringExtra("text_type");
            String msg_time = intent.getStringExtra("msg_time");
            String imageUrl = intent.getStringExtra("imageUrl");
            int audio_duration = intent.getIntExtra("audio_duration", -1);
            // Unless the path contains the marker string checked here, it is treated as relative
            // and prefixed with the server base address.
            if (!imageUrl.contains("qiniucdn")) {
                imageUrl = "http://app.chat.example:8385/" + imageUrl;
            }
            String nickname = intent.getStringExtra("nickname");
            // The round trip through sf drops milliseconds: an epoch time ending in .750 s becomes
            // .000 s, matching the second precision of times loaded from the database. If parsing
            // fails, the unrounded date is kept.
            Date d = new Date(Long.parseLong(msg_time));
            String formatStr = sf.format(d);
            try {
                d = sf.parse(formatStr);
            } catch (ParseException ex) {
            }
            // text_type must be a decimal string; audio_duration is -1 when the extra is absent.
            Message message = new Message(Integer.parseInt(text_type),
                    1,
                    nickname,
                    imageUrl,
                    "",
                    "",
                    text,
                    caller_id,
                    false,
                    true,
                    d, audio_duration);
            createReplayMsg(message);
        }
    }

    /**
     * Shows, sends, stores and rebroadcasts one outgoing message. text_type is 0 for text, 1 for a
     * Base64 JPEG and 2 for a Base64 voice clip.
     */
    private void sendMessage(int text_type, String content) {
        Date message_time = new Date();
        int audioDuration = 0;
        if (text_type == 2) {
            // Uses recordBeginTime and recordEndTime from the recording just finished. Whole
            // seconds are kept and one is added: 2,400 ms gives 3, exactly 1,000 ms gives 2, and
            // 300 ms gives 1.
            audioDuration = (int) (recordEndTime.getTime() - recordBeginTime.getTime()) / 1000 + 1;
        }
        // State 0 marks the message pending. The receipt cases in mMessageReceiver set it to 1 by
        // comparing this Date, formatted to the second by sdf, with send_time.
        Message message = new Message(text_type,
                0,
                HSGlobal.getInstance().getNick_name(),
                HSGlobal.getInstance().getUser_avatar(),
                "",
                "",
                content,
                HSGlobal.getInstance().getUser_id(),
                true,
                true,
                message_time, audioDuration);
        adapter.getData().add(message);
        adapter.notifyDataSetChanged();

        // Before the first layout, getBottom is 0, so the last index is selected directly.
        if (listView.getBottom() == 0) {
            listView.setSelection(adapter.getData().size() - 1);
        } else {
            listView.setSelection(listView.getBottom());
        }

        // message.getTime() is the send time that the later receipt is matched against.
        WebSocketService.getInstance().sendTextMessage(
                message_type,
                HSGlobal.getInstance().getUser_id(),
                callee_id,
                content,
                message.getTime(),
                String.valueOf(text_type),
                audioDuration);
        // local save
        MessageDBModel messageDBModel = new MessageDBModel();
        // Local rows for the user's own messages store the peer or circle id in self_user_id.
        // One-to-one rows put the user's id in another_user_id and circle rows put it in
        // circle_id; initListView relies on this layout to pick avatars and the sent flag.
        messageDBModel.self_user_id = callee_id;
        messageDBModel.nick_name = HSGlobal.getInstance().getNick_name();
        messageDBModel.user_avatar = HSGlobal.getInstance().getUser_avatar();
        messageDBModel.message_content = content;
        messageDBModel.message_type = message_type;
        if (messageDBModel.message_type == 4) {
            messageDBModel.another_user_id = HSGlobal.getInstance().getUser_id();
            messageDBModel.circle_id = -1;
        } else {
            messageDBModel.another_user_id = -1;
            messageDBModel.circle_id = HSGlobal.getInstance().getUser_id();
        }
        messageDBModel.text_type = text_type;
        messageDBModel.create_date = sf.format(message_time);
        messageDBModel.audio_duration = audioDuration;
        LocalDBService localDBService = new LocalDBService();
        localDBService.insertMessage(messageDBModel);

        Intent intent;
        // The rebroadcast carries the user's id as caller_id; this activity's receiver ignores it,
        // so the list gets no duplicate.
        if (messageDBModel.message_type == 4) {
            intent = new Intent("NEW_MESSAGE");
        } else {
            intent = new Intent("GET_NEW_CIRCLE_MESSAGE");
            intent.putExtra("circle_avatar", callee_avatar);
            intent.putExtra("circle_name", nick_name);
            intent.putExtra("circle_id", String.valueOf(callee_id));
        }
        intent.putExtra("caller_id", String.valueOf(HSGlobal.getInstance().getUser_id()));
        intent.putExtra("callee_id", String.valueOf(callee_id));
        intent.putExtra("text", messageDBModel.message_content);
        intent.putExtra("text_type", String.valueOf(messageDBModel.text_type));
        intent.putExtra("msg_time", String.valueOf(message_time.getTime()));
        intent.putExtra("msg_type", messageDBModel.message_type);
        // imageUrl and nickname carry the peer or circle avatar and title, not the sender's.
        intent.putExtra("imageUrl", callee_avatar);
        intent.putExtra("nickname", nick_name);
        intent.putExtra("audio_duration", audioDuration);
        LocalBroadcastManager.getInstance(ChatRoomActivity.this).sendBroadcast(intent);
    }

    /**
     * Dispatches each clicked view by id. The panel cases leave at most one of the more, emoji and
     * gift panels visible, and hide the keyboard when they open one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the ad banner reveals a small button that reopens it.
            case R.id.rl_ads_close:
                RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);
                rl_ads.setVisibility(View.GONE);
                ImageView img_ads_activity = (ImageView) findViewById(R.id.img_ads_activity);
                img_ads_activity.setVisibility(View.VISIBLE);
                break;
            case R.id.img_ads_activity:
                // 显示一个广告栏
                RelativeLayout rl_ads_1 = (RelativeLayout) findViewById(R.id.rl_ads);
                rl_ads_1.setVisibility(View.VISIBLE);
                ImageView img_ads_activity_1 = (ImageView) findViewById(R.id.img_ads_activity);
                img_ads_activity_1.setVisibility(View.GONE);
                break;
            case R.id.messageListview:
                LinearLayout rel1_1 = (LinearLayout) findViewById(R.id.rel1_1);
                rel1_1.setVisibility(View.GONE);
                LinearLayout rel1_2 = (LinearLayout) findViewById(R.id.rel1_2);
                rel1_2.setVisibility(View.GONE);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.rel1_1_1: // 发相册
                // 图片导入成功后的回调 ，回调时加载这个消息项，并且放入消息列表，滑动到最新消息位置
                imageUri = null;
                Intent intent = getPhotoPickIntent();
                startActivityForResult(intent, SELECT_FILE);

                break;

            case R.id.rel1_1_2:// 发照相机
                // imageUri is saved with the instance state, so the capture path survives this
                // activity being recreated while the camera is in front. The same file is
                // overwritten by every capture.
                imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/renrenex/circle_avatar.jpg");
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent1, REQUEST_CAMERA);
                break;
            case R.id.messageEditText:

                findViewById(R.id.messageToolBox3).setVisibility(View.GONE);

                RelativeLayout rel = (RelativeLayout) findViewById(R.id.messageToolBox1);
                rel.setVisibility(View.GONE);
                LinearLayout rel1_1_1 = (LinearLayout) findViewById(R.id.rel1_1);
                rel1_1_1.setVisibility(View.GONE);
                LinearLayout rel1_1_2 = (LinearLayout) findViewById(R.id.rel1_2);
                rel1_1_2.setVisibility(View.GONE);
                break;
            // 语音的切换
            case R.id.moreTypeButton:

                // Toggles between the hold-to-talk view and the editor; entering voice mode also
                // closes the panels and the keyboard.
                if (findViewById(R.id.holdToTalkView).getVisibility() == View.VISIBLE) {
                    switchToText();
                    show_keyboard(findViewById(R.id.messageEditText));
                } else {
                    switchToSound();
                    hideMoreView();
                }
                break;
            // 加号
            case R.id.AddButton:
                // Toggles the more panel; opening it closes the gift panel and returns to text
                // mode. In types 8 and 16, the gift tile becomes INVISIBLE, so the other tiles
                // keep their places.
                if (findViewById(R.id.messageToolBox1).getVisibility() == View.VISIBLE) {
                    hideMoreView();
                } else {
                    showMoreView();
                    if (findViewById(R.id.messageToolBox2).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.messageToolBox2).setVisibility(View.GONE);
                    }
                    switchToText();
                    if (message_type == 8 || message_type == 16) {
                        findViewById(R.id.rel1_1_3).setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // 笑脸
            case R.id.SmileyFace:
                // Toggles the emoji panel, hiding the keyboard and the other panels before showing
                // it.
                if (findViewById(R.id.messageToolBox3).getVisibility() == View.VISIBLE) {
                    switchToText();
                    hideMoreView();
                } else {
                    hide_keyboard();
                    hideMoreView();
                    findViewById(R.id.messageToolBox3).setVisibility(View.VISIBLE);
                    switchToText();
                }
                break;
            case R.id.rel1_1_3: // 打赏礼物
                hide_keyboard();
                hideMoreView();
                findViewById(R.id.messageToolBox2).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_picture:
                Intent intent2 = new Intent();
                intent2.putExtra("circle_id", String.valueOf(callee_id));
                intent2.setClass(ChatRoomActivity.this, CircleDetailActivity.class);
                // A result code of 2 from this screen closes the chat in onActivityResult.
                startActivityForResult(intent2, SELECT_FILE);
                break;
            case R.id.btn_Biodata:
                // 跳转到个人资料页面，传对方的id和状态
                int state1 = 0;
                Intent intent3 = new Intent();
                intent3.putExtra("state", String.valueOf(state1));
                intent3.putExtra("detail_user_id", String.valueOf(callee_id));
                intent3.setClass(ChatRoomActivity.this, PersonalDetailedActivity.class);
                startActivity(intent3);
                break;
        }
    }

    /**
     * Shows hold-to-talk in place of the editor, hides the keyboard, and puts the keyboard icon on
     * the toggle button.
     */
    private void switchToSound() {
        Button imgMessger = (Button) findViewById(R.id.moreTypeButton);
        findViewById(R.id.holdToTalkView).setVisibility(View.VISIBLE);
        findViewById(R.id.messageEditText).setVisibility(View.INVISIBLE);
        hide_keyboard();
        imgMessger.setBackgroundResource(R.drawable.ic_msg_keyboard);
    }

    /**
     * Reverse of switchToSound; it leaves the keyboard alone, so callers raise it themselves when
     * needed.
     */
    private void switchToText() {
        Button voiceButton = (Button) findViewById(R.id.moreTypeButton);
        findViewById(R.id.holdToTalkView).setVisibility(View.INVISIBLE);
        findViewById(R.id.messageEditText).setVisibility(View.VISIBLE);
        voiceButton.setBackgroundResource(R.drawable.btn_voice);
    }

    /**
     * Hides the more panel with both tile rows, the emoji panel and the gift panel.
     */
    private void hideMoreView() {
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.messageToolBox1);
        rel.setVisibility(View.GONE);
        LinearLayout rel1_1 = (LinearLayout) findViewById(R.id.rel1_1);
        rel1_1.setVisibility(View.GONE);
        LinearLayout rel1_2 = (LinearLayout) findViewById(R.id.rel1_2);
        rel1_2.setVisibility(View.GONE);
        findViewById(R.id.messageToolBox3).setVisibility(View.GONE);
        findViewById(R.id.messageToolBox2).setVisibility(View.GONE);
    }

    /**
     * Shows the more panel with both tile rows and closes the emoji panel and the keyboard; the
     * gift panel is left to the caller.
     */
    private void showMoreView() {

        RelativeLayout rel = (RelativeLayout) findViewById(R.id.messageToolBox1);
        rel.setVisibility(View.VISIBLE);
        LinearLayout rel1_1 = (LinearLayout) findViewById(R.id.rel1_1);
        rel1_1.setVisibility(View.VISIBLE);
        LinearLayout rel1_2 = (LinearLayout) findViewById(R.id.rel1_2);
        rel1_2.setVisibility(View.VISIBLE);
        findViewById(R.id.messageToolBox3).setVisibility(View.GONE);
        hide_keyboard();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Choice 0 captures into the same fixed file as the camera button; any other index opens the
     * gallery picker.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        {
            if (index == 0) {
                imageUri = null;
                imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/renrenex/circle_avatar.jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Intent intent = getPhotoPickIntent();
                startActivityForResult(intent, SELECT_FILE);
            }
        }
    }

    /**
     * ACTION_GET_CONTENT for any image type; the result arrives under SELECT_FILE with the picked
     * Uri.
     */
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    /**
     * Turns a captured or picked photo into a Base64 JPEG and sends it. It also closes the chat on
     * DELETE_CIRCLE or on any result code 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CAMERA:
                    // Two-pass decode: the first pass reads only the dimensions, and
                    // HSUtility.calculateInSampleSize derives a sample size from them for 800 by
                    // 800. The file is reopened because the first decode consumed the stream.
                    String imageFilePath = imageUri.getPath();
                    if (imageFilePath != null) {
                        File imageFile = new File(imageFilePath);
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(imageFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(fis, null, options);
                        options.inSampleSize = HSUtility.calculateInSampleSize(options, 800, 800);
                        options.inJustDecodeBounds = false;
                        try {
                            fis.close();
                            fis = new FileInputStream(imageFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        //旋转下
                        bm = BitmapUtils.rotaingImageView(BitmapUtils.readPictureDegree(imageFilePath), bm);
                        // Rotation follows the EXIF angle read from the file. The result is
                        // compressed as JPEG at quality 70 and Base64 encoded for sendMessage as
                        // type 1.
                        bm.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] byteArray = stream.toByteArray();
                        content = Base64.encode(byteArray);
                        // The send is posted 100 ms later on the main thread; because content is a
                        // field, the runnable sends whatever it holds at that moment.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                sendMessage(1, content);
                            }
                        }, 100);
                    }
                    break;
                case SELECT_FILE:
                    Uri selectedImageUri = data.getData();
                    Bitmap image = null;
                    // Before KitKat, the picked Uri is resolved to a file path through the media
                    // store; from KitKat on, the image is read through the content resolver.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        String selectedImagePath = getPath(selectedImageUri);
                        image = BitmapFactory.decodeFile(selectedImagePath);
                    } else {
                        AssetFileDescriptor parcelFileDescriptor = null;
                        try {
                            parcelFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                            long size = parcelFileDescriptor.getLength();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The sample size is the byte size in whole millions: 3,500,000 bytes
                            // gives 3, about a third of each dimension. Files under 1,000,000
                            // bytes give 0, which BitmapFactory treats as 1.
                            options.inSampleSize = (int) (size / 1000000);
                            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                            image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                            parcelFileDescriptor.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError error) {
                        } finally {
                            if (parcelFileDescriptor != null) {
                                try {
                                    parcelFileDescriptor.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                    // image stays null when the decode fails or runs out of memory, and then
                    // nothing is sent.
                    if (image != null) {
                        // The EXIF rotation matrix is applied first, then a uniform scale that
                        // brings the source width to 320 pixels; a 1280-pixel-wide image gives
                        // 0.25.
                        Matrix matrix = Exif.getRotationMatrix(selectedImageUri.getPath(), "jpeg", this.getBaseContext(), selectedImageUri);
                        float scaleWidth = 320.0F / image.getWidth();
                        matrix.postScale(scaleWidth, scaleWidth);
                        Bitmap adjustedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Quality-100 JPEG, Base64 encoded and sent as type 1 after 200 ms.
                        adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        content = Base64.encode(byteArray);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                sendMessage(1, content);
                            }
                        }, 200);
                    }
                    break;
                case DELETE_CIRCLE:
                    finish();
                    break;
                default:
                    break;
            }
        }
        // Any request returning code 2, such as circle details, closes the chat regardless of the
        // branch above.
        if (resultCode == 2) {
            finish();
        }
    }

    /**
     * Resolves a content Uri to the media store file path in the first row; it needs a matching
     * row to exist.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * A null Uri gives null; when the query returns no cursor, the Uri's own path is returned.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /**
     * Fetches the user's circle ads and builds the banner: one page per ad, a row of dot
     * indicators, a page-change listener that moves the highlight, and the carousel started by
     * initRunnable. Ads are appended to circleAds rather than replacing it.
     */
    private void getCircleAds() {
        UserService service = restAdapter.create(UserService.class);
        service.getCircleAds(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<CircleAdsModel>() {

            @Override
            public void success(CircleAdsModel circleAdsModel, Response response) {
                if (circleAdsModel.isOk()) {
                    for (int i = 0; i < circleAdsModel.getCircle_ad_list().size(); i++) { // 将获取到的数据写入变量中，在下方的方法中调用
                        circleAds.add(circleAdsModel.getCircle_ad_list().get(i));
                    }
                    LayoutInflater lf = getLayoutInflater().from(ChatRoomActivity.this);
                    views = new ArrayList<View>();
                    for (int i = 0; i < circleAds.size(); i++) {
                        // Each page is a fresh chat_room layout holding one ad image, loaded from
                        // the server base address plus the ad's image path.
                        view = lf.inflate(R.layout.chat_room, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                        HSGlobal.getInstance().getImageLoader().displayImage("http://app.chat.example:8385/" + circleAds.get(i).getAd_image(), imageView);
                        String imageUrl = circleAds.get(i).getAd_image().replace(".jpg", "_big.jpg");
                        if (!imageUrl.contains("qiniucdn")) {
                            imageUrl = "http://app.chat.example:8385/" + imageUrl;
                        }
                        HSGlobal.getInstance().getImageLoader().displayImage("http://app.chat.example:8385/" + circleAds.get(i).getAd_image(), imageView, HSGlobal.getInstance().getOnlyOnDiskOptions());
                        views.add(view);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The pages were built one per entry of circleAds in the same
                                // order, so the pager index selects that ad's title and link.
                                int nowIndex = viewPager.getCurrentItem(); // 当前Item下标
                                String title = circleAds.get(nowIndex).getAd_title(); // 取出标题
                                String url = circleAds.get(nowIndex).getAd_url(); // 取出链接
                                Intent intent = new Intent();
                                intent.putExtra("ad_title", title);
                                intent.putExtra("ad_url", url);
                                intent.setClass(ChatRoomActivity.this, AdsActivity.class);
                                startActivity(intent);
                            }
                        });
                    }

                    PagerAdapter pagerAdapter = new PagerAdapter() {

                        @Override
                        public int getItemPosition(Object object) {
                            return super.getItemPosition(object);
                        }

                        @Override
                        public void destroyItem(ViewGroup container, int position, Object object) {
                            container.removeView(views.get(position));
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            container.addView(views.get(position));
                            return views.get(position);
                        }

                        @Override
                        public int getCount() {
                            return views.size();
                        }

                        @Override
                        public boolean isViewFromObject(View arg0, Object arg1) {
                            return arg0 == arg1;
                        }
                    };
                    // Dots: the first is highlighted, and the others get 10 pixels of side padding
                    // and the plain image.
                    adsPoints = new ImageView[views.size()];
                    adsPointGroup = (ViewGroup) findViewById(R.id.viewGroup);
                    for (int j = 0; j < views.size(); j++) {
                        imageView = new ImageView(ChatRoomActivity.this);
                        adsPoints[j] = imageView;
                        if (j == 0) {
                            adsPoints[j].setImageResource(R.drawable.ic_round_02);// 默认第一个小圆点选中
                        } else {
                            adsPoints[j].setPadding(10, 0, 10, 0);
                            adsPoints[j].setImageResource(R.drawable.ic_round_01);// 其他小圆点默认灰色
                        }
                        adsPointGroup.addView(adsPoints[j]);
                    }
                    viewPager = (ViewPager) findViewById(R.id.hom_ViewPager);
                    viewPager.setAdapter(pagerAdapter);
                    initRunnable();
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            // Highlights the dot for the selected page and resets every other dot.
                            for (int i = 0; i < adsPoints.length; i++) {
                                adsPoints[position].setImageResource(R.drawable.ic_round_02);
                                if (position != i) {
                                    adsPoints[i].setPadding(10, 0, 10, 0);
                                    adsPoints[i].setImageResource(R.drawable.ic_round_01);
                                }
                            }
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }
                    });
                } else {
                    // A reply that is not ok shows the server's message; a transport failure shows
                    // the generic network error.
                    showSimpleWarnDialog(circleAdsModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }

        });

    }

    /**
     * 初始化轮播线程
     */
    protected void initRunnable() {
        // 初始化线程
        viewpagerRunnable = new Runnable() {

            @Override
            public void run() {
                // With 3 pages, index 2 moves to 0. Each run reposts itself, so the carousel
                // continues until onDestroy removes the runnable from handler.
                int nowIndex = viewPager.getCurrentItem(); // 当前Item下标
                int count = viewPager.getAdapter().getCount(); // Item的数量
                if (nowIndex + 1 >= count) { // 判断下一个任务是否能够执行,如果大于Item数量则从零开始播放
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(nowIndex + 1);
                }
                handler.postDelayed(viewpagerRunnable, TIME); // 每隔3秒启动线程进行切换
            }
        };
        // The first advance comes 3 s after the banner is built.
        handler.postDelayed(viewpagerRunnable, TIME);
    }

    /**
     * Loads the gift list and splits it into pager pages, each holding one grid, with dot
     * indicators in the tool box.
     */
    private void getItemList() {
        UserService service = restAdapter.create(UserService.class);
        service.getItemList(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<GiftsModel>() {
            @Override
            public void success(GiftsModel giftsModel, Response response) {
                if (giftsModel.isOk()) {
                    giftViewList = new ArrayList<View>();
                    final int itemPerPage = 8;
                    // The page count is the ceiling of the reported total divided by 8, and the
                    // slices come from item_list, clipped to its size. With 19 items, the pages
                    // are [0,8), [8,16) and [16,19).
                    int pageCount = (int) Math.ceil((giftsModel.getTotal() / (double) itemPerPage));
                    for (int page = 0; page < pageCount; page++) {
                        View view = getLayoutInflater().from(ChatRoomActivity.this).inflate(R.layout.usergift_onegiftitem, null);
                        GridView gridView = (GridView) view.findViewById(R.id.rel_gridViewOne);
                        // Each grid gets its own adapter, which also receives the recipient's id.
                        UserGiftAdapter giftAdapter = new UserGiftAdapter(ChatRoomActivity.this, new ArrayList<GiftModel>(), callee_id);
                        gridView.setAdapter(giftAdapter);
                        giftAdapter.getDataList().clear();
                        giftAdapter.getDataList().addAll(giftsModel.getItem_list().subList((page * itemPerPage),
                                (page * itemPerPage + itemPerPage > giftsModel.getItem_list().size() ? giftsModel.getItem_list().size() : (page * itemPerPage + itemPerPage))));
                        giftAdapter.notifyDataSetChanged();
                        giftViewList.add(view);
                    }

                    PagerAdapter pagerAdapter = new PagerAdapter() {

                        @Override
                        public int getItemPosition(Object object) {
                            return super.getItemPosition(object);
                        }

                        @Override
                        public void destroyItem(ViewGroup container, int position, Object object) {
                            container.removeView(giftViewList.get(position));
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            container.addView(giftViewList.get(position));
                            return giftViewList.get(position);
                        }

                        @Override
                        public int getCount() {
                            return giftViewList.size();
                        }

                        @Override
                        public boolean isViewFromObject(View arg0, Object arg1) {
                            return arg0 == arg1;
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            // The title is View1 for the first page and View2 for every other
                            // page.
                            return position == 0 ? "View1" : "View2";
                        }
                    };
                    giftViewPager = (ViewPager) box.findViewById(R.id.viewpager);// 导入视图
                    giftViewPager.setAdapter(pagerAdapter);// 给ViewPager设置适配器
                    // The listener reads giftPoints only when a page is selected, which happens
                    // after giftPoints is filled below.
                    giftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            for (int i = 0; i < giftPoints.length; i++) {
                                giftPoints[position].setImageResource(R.drawable.ic_round_02);
                                if (position != i) {
                                    giftPoints[i].setPadding(10, 0, 10, 0);
                                    giftPoints[i].setImageResource(R.drawable.ic_round_01);
                                }
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                    // Dot row in the tool box: the first dot is highlighted, and the others are
                    // padded 10 pixels on each side.
                    giftPoints = new ImageView[giftViewList.size()];
                    giftPointGroup = (ViewGroup) box.findViewById(R.id.viewGroup);

                    for (int j = 0; j < giftViewList.size(); j++) {
                        imageView = new ImageView(ChatRoomActivity.this);
                        giftPoints[j] = imageView;
                        if (j == 0) {
                            giftPoints[j].setImageResource(R.drawable.ic_round_02);
                        } else {
                            giftPoints[j].setPadding(10, 0, 10, 0);
                            giftPoints[j].setImageResource(R.drawable.ic_round_01);
                        }
                        giftPointGroup.addView(giftPoints[j]);
                    }
                } else {
                    showSimpleWarnDialog(giftsModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    /**
     * Starts the asynchronous gift load; the pages appear when getItemList's callback succeeds.
     */
    public void initGiftView() {
        getItemList();

    }

    /**
     * Splits the emoji list into grids of 21 per page in a ViewPager with dots. Everything is
     * built synchronously, so facePoints is filled before any page change can be reported.
     */
    public void initFaceView() {
        faceViewList = new ArrayList<View>();
        final int itemPerPage = 21;
        // With a FACE_COUNT of 50, there are 3 pages: [0,21), [21,42) and [42,50).
        int pageCount = (int) Math.ceil((FaceDefine.FACE_COUNT / Double.valueOf(itemPerPage)));
        for (int page = 0; page < pageCount; page++) {
            View view = getLayoutInflater().from(ChatRoomActivity.this).inflate(R.layout.message_face_page, null);

            GridView gridView = (GridView) view.findViewById(R.id.rel_gridViewOne);
            FaceAdapter faceAdapter = new FaceAdapter(this, new ArrayList<String>());
            gridView.setAdapter(faceAdapter);
            faceAdapter.getDataList().clear();
            faceAdapter.getDataList().addAll(FaceDefine.FACE_LIST.subList((page * itemPerPage),
                    (page * itemPerPage + itemPerPage > FaceDefine.FACE_COUNT ? FaceDefine.FACE_COUNT : (page * itemPerPage + itemPerPage))));
            faceViewList.add(view);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(faceViewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(faceViewList.get(position));
                return faceViewList.get(position);
            }

            @Override
            public int getCount() {
                return faceViewList.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "View1" : "View2";
            }
        };
        faceViewPager = (ViewPager) box.findViewById(R.id.viewpager_face);// 导入视图
        faceViewPager.setAdapter(pagerAdapter);// 给ViewPager设置适配器
        faceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < facePoints.length; i++) {
                    facePoints[position].setImageResource(R.drawable.ic_round_02);
                    if (position != i) {
                        facePoints[i].setPadding(10, 0, 10, 0);
                        facePoints[i].setImageResource(R.drawable.ic_round_01);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        facePoints = new ImageView[faceViewList.size()];
        facePointGroup = (ViewGroup) box.findViewById(R.id.viewGroup_face);

        for (int j = 0; j < faceViewList.size(); j++) {
            imageView = new ImageView(ChatRoomActivity.this);
            facePoints[j] = imageView;
            if (j == 0) {
                facePoints[j].setImageResource(R.drawable.ic_round_02);
            } else {
                facePoints[j].setPadding(10, 0, 10, 0);
                facePoints[j].setImageResource(R.drawable.ic_round_01);
            }
            facePointGroup.addView(facePoints[j]);
        }
    }

    /**
     * Shows the recording indicator and its animation, then starts a MediaRecorder that writes AAC
     * in an MPEG-4 container at 24 kbit/s and 44.1 kHz.
     */
    private void startRecording() {
        ImageView imgRecord = (ImageView) findViewById(R.id.img_record);
        imgRecord.setVisibility(View.VISIBLE);

        imgView_record_anim = (ImageView) findViewById(R.id.img_record_anim);
        // The animation sits 30 dp to the right of the indicator and 5 dp below it.
        imgView_record_anim.setX(imgRecord.getX() + DisplayUtil.dip2px(this, 30));
        imgView_record_anim.setY(imgRecord.getY() + DisplayUtil.dip2px(this, 5));
        imgView_record_anim.setVisibility(View.VISIBLE);
        animDrawable = (AnimationDrawable) imgView_record_anim.getBackground();
        animDrawable.stop();
        animDrawable.start();
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare before start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(getAudioFilePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioEncodingBitRate(24000);
        mRecorder.setAudioSamplingRate(44100);

        try {
            mRecorder.prepare();
            mRecorder.start();
            // recordBeginTime and isRecording are set only after start succeeds; if prepare
            // throws, isRecording stays false and the release cancels.
            recordBeginTime = new Date();
            isRecording = true;
        } catch (IOException e) {
            Log.e("renrenex", "prepare() failed");
        }
    }

    /**
     * Every clip goes to this one file in external storage, overwriting the previous clip.
     */
    public String getAudioFilePath() {
        String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();

        return (mFileName + "/temp_audio.3gp");
    }

    /**
     * Ends a recording that is still open; stopRecording and cancelRecording both remove it from
     * timerHandler.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                stopRecording();
            }
        }
    };

    /**
     * Finishes a recording and sends it: hides the indicators, stops and releases the recorder,
     * reads the clip, encodes it as Base64 and passes it to sendMessage as type 2. recordEndTime
     * is taken after the file read, so the read time counts toward the duration.
     */
    private void stopRecording() {
        ImageView img_record_cancel = (ImageView) findViewById(R.id.img_record_cancel);
        if (img_record_cancel.getVisibility() == View.VISIBLE) {
            img_record_cancel.setVisibility(View.INVISIBLE);
        }
        timerHandler.removeCallbacks(timerRunnable);
        findViewById(R.id.img_record).setVisibility(View.INVISIBLE);
        imgView_record_anim.setVisibility(View.INVISIBLE);
        animDrawable.stop();
        try {
            // Any failure other than IOException, including the RuntimeException that
            // MediaRecorder.stop raises when no audio was captured, ends in the empty catch, and
            // nothing is sent.
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            content = Base64.encode(IOUtil.readFile(new File(getAudioFilePath())));
            recordEndTime = new Date();
            sendMessage(2, content);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "找不到录音文件。。。", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Discards a recording: shows the cancel icon, fades it out over 700 ms, and stops and
     * releases the recorder. The UI steps come before mRecorder is touched, so they happen even
     * when no recorder exists and the stop throws into the empty catch.
     */
    private void cancelRecording(final int event) {
        try {
            if (animDrawable != null) {
                imgView_record_anim.setVisibility(View.INVISIBLE);
                animDrawable.stop();
            }

            findViewById(R.id.img_record).setVisibility(View.INVISIBLE);
            final ImageView image = (ImageView) findViewById(R.id.img_record_cancel);
            image.setVisibility(View.VISIBLE);
            Handler handler3 = new Handler();
            // Posted with no delay, so the fade starts after the current touch event has finished.
            handler3.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AlphaAnimation aa = new AlphaAnimation(1, 0);
                    aa.setDuration(700);
                    image.startAnimation(aa);
                    aa.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            image.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }, 0);
            isRecording = false;
            timerHandler.removeCallbacks(timerRunnable);
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        } catch (Exception ed) {
        }
    }

    // 获取消息的历史记录

    private void getMessagesByUserID() {
        // Asks the server for the next 10 older messages, using the number already listed as the
        // offset. Circle chats send -1 for the user and callee_id for the circle; other chats send
        // the reverse.
        if (minLocalDate == null) {
            minLocalDate = new Date();
        }
        UserService service = restAdapter.create(UserService.class);
        service.getMessagesByUserID(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                message_type == 8 ? -1 : callee_id,
                message_type == 8 ? callee_id : -1,
                "2100-10-10",
                adapter.getData().size(),
                10,
                new Callback<MessageListModel>() {

                    @Override
                    public void success(MessageListModel messagesModel, Response response) {
                        // The refresh indicator is closed on both success and failure.
                        mPtrFrame.refreshComplete();
                        if (messagesModel.isOk()) {
                            for (MessageModel messageModel : messagesModel.getMessage_list()) {
                                try {
                                    Message msg;
                                    // Server dates carry T and Z; removing them fits the sf
                                    // pattern. In circle chats, a message is the user's own when
                                    // its sender id is the user's; in other chats, message_from 0
                                    // marks it.
                                    if (message_type == 8) {
                                        msg = new Message(messageModel.getText_type(),
                                                1,
                                                messageModel.getNick_name(),
                                                messageModel.getUser_avatar(),
                                                "",
                                                "",
                                                messageModel.getMessage_content(),
                                                messageModel.getSelf_user_id(),
                                                messageModel.getSelf_user_id() == HSGlobal.getInstance().getUser_id(),
                                                true,
                                                sf.parse(messageModel.getCreate_date().replace("T", " ")
                                                        .replace("Z", "")), messageModel.getAudio_duration());
                                    } else {
                                        msg = new Message(messageModel.getText_type(),
                                                1,
                                                messageModel.getNick_name(),
                                                messageModel.getUser_avatar(),
                                                "",
                                                "",
                                                messageModel.getMessage_content(),
                                                messageModel.getAnother_user_id(),
                                                messageModel.getMessage_from() == 0,
                                                true,
                                                sf.parse(messageModel.getCreate_date().replace("T", " ")
                                                        .replace("Z", "")), messageModel.getAudio_duration());
                                    }
                                    // Inserting each message at index 0 reverses the page and puts
                                    // it above what is already shown: a page a, b, c becomes c, b,
                                    // a, followed by the earlier list.
                                    adapter.getData().add(0, msg);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Called after the list is built, because insertServiceMessages
                            // rewrites the same model objects.
                            insertServiceMessages(messagesModel);
                        } else {
                            showSimpleWarnDialog(messagesModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        mPtrFrame.refreshComplete();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking; each start in onResume is paired with an end in onPause.
        MobclickAgent.onPageStart("ChatRoomActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChatRoomActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Moves the stored row's date from the local send time to the server time on a background
     * thread, keeping the database write off the main thread.
     */
    private void updateLocalTime(final String sendTime, final String msgTime) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                LocalDBService localDBService = new LocalDBService();
                localDBService.updateMessageTime(sendTime, msgTime);
            }
        }.start();
    }

    /**
     * Rewrites server rows into the local id layout that sendMessage writes and initListView
     * reads, then stores them on a background thread. In circle chats, the user's own message gets
     * self_user_id set to the row's circle_id value, circle_id set to the user id, and
     * another_user_id set to -1. Anyone else's message gets self_user_id set to the user id and
     * the sender in another_user_id. Other chats swap self_user_id and another_user_id when
     * message_from is 0.
     */
    private void insertServiceMessages(final MessageListModel messagesModel) {
        if (messagesModel.getMessage_list().size() > 0) {
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    for (MessageModel m : messagesModel.getMessage_list()) {
                        int temp = m.getSelf_user_id();
                        if (message_type == 8) {
                            if (temp == HSGlobal.getInstance().getUser_id()) {
                                m.setSelf_user_id(m.getCircle_id());
                                m.setCircle_id(temp);
                                m.setAnother_user_id(-1);
                            } else {
                                m.setSelf_user_id(HSGlobal.getInstance().getUser_id());
                                m.setAnother_user_id(temp);
                            }
                            m.setMessage_type(message_type);
                        } else {
                            if (m.getMessage_from() == 0) {
                                m.setSelf_user_id(m.getAnother_user_id());
                                m.setAnother_user_id(temp);
                            }
                        }
                        m.setCreate_date(m.getCreate_date().replace("T", " ").replace("Z", ""));
                        new LocalDBService().insertMessage(m);
                    }
                }
            }.start();
        }
    }
}

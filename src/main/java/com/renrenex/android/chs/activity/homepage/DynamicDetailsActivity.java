/*
 * Shows one posted dynamic, either a photo set or a video, with its author, liker avatars,
 * comments and a gift panel. From this screen the viewer can follow the author, like, comment or
 * reply, send gifts, share, block, report or delete. onCreate reads the target ids from the
 * launching Intent, routes most taps into one onClick switch, and starts Retrofit requests whose
 * callbacks fill the views as they arrive. Fields such as favored, focused, favorCount,
 * commentCount and playCount are seeded from the details response and then changed locally by the
 * like, follow, comment and video handlers. Those counters go back to the caller as extras when
 * the screen is left through the back button or a back press. The comment box is looked up lazily,
 * and each successful comment or gift post reloads the whole details response.
 */
package com.renrenex.android.chs.activity.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.chat.UserGiftAdapter;
import com.renrenex.android.chs.activity.chat.UserGiftAdapter.OnSendGiftListener;
import com.renrenex.android.chs.activity.homepage.CommentsInputToolBox.onKybdsChangeListener;
import com.renrenex.android.chs.activity.homepage.DynamicDetailsAdapter.OnDeleteCommentListener;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.activity.nearby.RecentVisitors;
import com.renrenex.android.chs.activity.nearby.ReportActivity;
import com.renrenex.android.chs.helper.MyListView;
import com.renrenex.android.chs.helper.clickguard.ClickGuard;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet;
import com.renrenex.android.chs.helper.com.baoyz.actionsheet.ActionSheet.ActionSheetListener;
import com.renrenex.android.chs.helper.com.jialin.chat.OnOperationListener;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.DynamicCommentModel;
import com.renrenex.android.chs.model.DynamicDetailsModel;
import com.renrenex.android.chs.model.DynamicFavorModel;
import com.renrenex.android.chs.model.DynamicFileModel;
import com.renrenex.android.chs.model.GiftModel;
import com.renrenex.android.chs.model.GiftsModel;
import com.renrenex.android.chs.model.UserBriefInfoModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DynamicDetailsActivity extends BaseActivity implements
		OnClickListener, ActionSheetListener {
	/**
	 * Author of the dynamic, taken from the user_id extra. Several handlers pass it to
	 * Integer.parseInt, so the extra must be present and numeric.
	 */
	private String userID;
	/**
	 * Whether the viewer follows the author. It is seeded by the details response and flipped by
	 * the follow and unfollow callbacks, and it decides which of the two requests btn_Concern
	 * sends.
	 */
	private boolean focused;
	/**
	 * Id of the dynamic from the launching Intent. It is parsed to int for every request about
	 * this dynamic and is returned in the back result.
	 */
	private String userDynamicHistoryId;
	/**
	 * First holds the creation date with its separators stripped, then the relative text returned
	 * by getTimeFormatText.
	 */
	private String timeText;
	private View view;
	/**
	 * Pages of the photo pager, one inflated photo layout per file of the dynamic. They are all
	 * built up front, and the pager adapter hands them out by position.
	 */
	private ArrayList<View> views;
	private MyListView listView;
	/**
	 * Set from the signed-in user's brief-info response.
	 */
	private String hs_no;
	/**
	 * Like total shown in txt_love. It is seeded from the server and moves by one after each
	 * successful like or undo. It also decides which avatar slot the current user's avatar fills
	 * or vacates.
	 */
	private int favorCount;
	private boolean favored;
	/**
	 * Stays "-1" unless the viewer is the author, in which case it copies the rownumber extra
	 * (null if that extra is absent). Only the delete result carries it.
	 */
	private String rowNumber = "-1";
	/**
	 * Copies the rownumber extra whenever that extra is present, whoever the author is. It goes
	 * back with the counters on the result-code-1 exit.
	 */
	private String CommentRow = "-1";
	/**
	 * Seeded from the play_count extra and raised by one when the video player finishes preparing.
	 */
	private int playCount;
	private DynamicDetailsAdapter dynamicDetailsAdapter;
	private ArrayList<View> listViews = null;
	/**
	 * One indicator dot per gift page, indexed the same way as the page position passed to
	 * onPageSelected.
	 */
	private ImageView[] giftPagerDots;
	private ViewGroup giftPagerDotGroup;
	/**
	 * Comment total returned to the caller. It is reset by each details response and lowered when
	 * the adapter reports a deleted comment.
	 */
	private int commentCount;
	private CommentsInputToolBox box;
	/**
	 * 0 makes the next post a top-level comment. A tapped comment's author id turns the next post
	 * into a reply to that user.
	 */
	private int commentReplyUserId;
	/**
	 * Text for the next comment request. Either the box's send handler or the gift listener sets
	 * it just before calling getAddDynamicComment.
	 */
	private String commentContent;
	private SurfaceView surfaceView;
	/**
	 * Cached by initVideo. The video click listener adds its callback to this holder and passes it
	 * to the player as the display.
	 */
	private SurfaceHolder surfaceHolder;
	private ImageView imageView;
	private EditText messageEdit;
	/**
	 * Likers from the server, in display order. The first ten fill the slots img1, img3 … img19,
	 * and the like and undo callbacks keep the list and those slots in step.
	 */
	private List<DynamicFavorModel> dynamic_favor_list;
	/**
	 * Umeng share controller used for the SSO client checks and for posting shares.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * File entries of the dynamic, appended on every details load and read by position when the
	 * pager images are loaded.
	 */
	List<DynamicFileModel> model = new ArrayList<>();
	private View.OnLayoutChangeListener listener = null;
	// 用户礼物列表对象
	List<GiftModel> giftModel = new ArrayList<GiftModel>();;
	// 用户礼物列表适配器
	private UserGiftAdapter giftAdapter;
	private ViewPager viewPager;
	/**
	 * Null until the first tap on a video cover. It is then kept for the life of the screen and
	 * released and nulled in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	// 该用户的权限状态
	private int state;
	private static final long minute = 60 * 1000;// 1分钟
	private static final long hour = 60 * minute;// 1小时
	private static final long day = 24 * hour;// 1天
	/**
	 * A month is taken as a fixed 31 days and a year as 12 such months, or 372 days, so
	 * getTimeFormatText measures ages against these fixed spans.
	 */
	private static final long month = 31 * day;// 月
	private static final long year = 12 * month;// 年
	private ViewPager giftPager;
	/**
	 * Gift pages of eight items each. They are built by getItemList and served by index to
	 * giftPager.
	 */
	private List<View> viewList;
	/**
	 * Bottom action bar. The code shows it whenever the comment box is hidden and hides it while
	 * the box is open.
	 */
	private RelativeLayout rel4;
	private RelativeLayout rel_photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_details);
		/** 顶部用户区 */
		// 整个导航页按钮的显示
		RelativeLayout img_Search = (RelativeLayout) findViewById(R.id.img_Search);
		img_Search.setVisibility(View.VISIBLE);
		ImageView sou = (ImageView) findViewById(R.id.sousuo);
		sou.setImageResource(R.drawable.ic_black);
		// Sizes the cover image and its container to the screen width so the media area is square.
		// On a 1080-pixel-wide screen both become 1080 pixels high.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		ImageView img_Dynamic = (ImageView) this.findViewById(R.id.img_Dynamic);
		img_Dynamic.getLayoutParams().height = width;
		RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.rel1);
		rel1.getLayoutParams().height = width;
		rel4 = (RelativeLayout) this.findViewById(R.id.rel4);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.btn_Concern).setOnClickListener(this);
		// Follow and like stay unclickable until the details response re-enables them, because
		// their handlers read focused, favored and dynamic_favor_list, which that response fills.
		this.findViewById(R.id.btn_Concern).setClickable(false);
		this.findViewById(R.id.rel_love).setOnClickListener(this);
		this.findViewById(R.id.rel_love).setClickable(false);
		this.findViewById(R.id.img_Search).setOnClickListener(this);
		this.findViewById(R.id.rel_Comments).setOnClickListener(this);
		this.findViewById(R.id.rel_gift).setOnClickListener(this);
		this.findViewById(R.id.rel2).setOnClickListener(this);
		this.findViewById(R.id.rel3).setOnClickListener(this);
		this.findViewById(R.id.rel1).setOnClickListener(this);
		this.findViewById(R.id.img_Dynamic).setOnClickListener(this);
		this.findViewById(R.id.rel_Shared).setOnClickListener(this);
		this.findViewById(R.id.rel_Shared4).setOnClickListener(this);
		this.findViewById(R.id.rl_Shared).setOnClickListener(this);
		this.findViewById(R.id.rel_weixin).setOnClickListener(this);
		this.findViewById(R.id.rel_CircleOfFriends).setOnClickListener(this);
		this.findViewById(R.id.rel_QQ).setOnClickListener(this);
		this.findViewById(R.id.rel_QQspace).setOnClickListener(this);
		// 获取用户区ID
		getUserBriefInfo();
		if (getIntent().getStringExtra("user_dynamic_history_id") != null) {
			userDynamicHistoryId = getIntent().getStringExtra(
					"user_dynamic_history_id");
		}
		if (getIntent().getStringExtra("user_id") != null) {
			userID = getIntent().getStringExtra("user_id");
		}
		// Own dynamics hide the follow button here already. The details response repeats this
		// check against the author id it returns.
		if (Integer.parseInt(userID) == HSGlobal.getInstance().getUser_id()) {
			this.findViewById(R.id.btn_Concern).setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("user_state") != null) {
			state = Integer.parseInt(getIntent().getStringExtra("user_state"));
		} else {
			state = 0;
		}
		if (Integer.parseInt(userID) == HSGlobal.getInstance().getUser_id()) {
			rowNumber = getIntent().getStringExtra("rownumber");
		}
		if (getIntent().getStringExtra("rownumber") != null) {
			CommentRow = getIntent().getStringExtra("rownumber");
		}
		if (getIntent().getStringExtra("play_count") != null) {
			playCount = Integer.parseInt(getIntent().getStringExtra(
					"play_count"));
		}
		// initCommentsInputToolBox must run before box is touched, because box stays null
		// until that method looks it up.
		if (state == 1) {
			// With user_state 1 the comment box opens at once in place of the bottom bar. Any
			// other state, or a missing one, shows the bar and hides the box.
			rel4.setVisibility(View.INVISIBLE);
			initCommentsInputToolBox();
			box.setVisibility(View.VISIBLE);
		} else {
			rel4.setVisibility(View.VISIBLE);
			// This branch hides the box through a local lookup only, so the box field stays null
			// until a comment, reply or item tap calls initCommentsInputToolBox.
			CommentsInputToolBox commentsInputToolBox = (CommentsInputToolBox) findViewById(R.id.commentsInputToolBox);
			commentsInputToolBox.setVisibility(View.GONE);
		}
		// 评论列表
		listView = (MyListView) findViewById(R.id.lv_Comments);
		// The adapter starts empty and is filled by each details response. It is also given the
		// dynamic id.
		dynamicDetailsAdapter = new DynamicDetailsAdapter(this,
				new ArrayList<DynamicCommentModel>());
		dynamicDetailsAdapter.setUserDynamicHistoryId(userDynamicHistoryId);
		dynamicDetailsAdapter
				.setOnDeleteCommentListener(new OnDeleteCommentListener() {
					@Override
					public void onDeleteComment() {
						// Counts down from the label text, not from commentCount. A label of "3"
						// becomes "2" and commentCount drops by one; a label of "1" reverts to the
						// placeholder word. While the placeholder is shown, neither the label nor
						// commentCount changes.
						TextView txt_Comments = (TextView) findViewById(R.id.txt_Comments);
						if (!txt_Comments.getText().toString().contains("评论")) {
							int comment_num = Integer.parseInt(txt_Comments
									.getText().toString());
							commentCount--;
							if (comment_num == 1) {
								txt_Comments.setText("评论");
							} else {
								comment_num--;
								txt_Comments.setText(String.valueOf(comment_num));
							}
						}
					}
				});
		listView.setAdapter(dynamicDetailsAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tapped comment becomes the reply target: its author id is sent as
				// commentReplyUserId with the next post. The bottom bar and the gift panel give
				// way to the comment box.
				DynamicCommentModel dynamicComment = (DynamicCommentModel) listView
						.getItemAtPosition(arg2);
				commentReplyUserId = dynamicComment.getComment_user_id();
				RelativeLayout rel4 = (RelativeLayout) findViewById(R.id.rel4);
				rel4.setVisibility(View.GONE);
				findViewById(R.id.rel_UserGift).setVisibility(View.GONE);
				initCommentsInputToolBox();
				// 弹出输入法
				box.setVisibility(View.VISIBLE);
				EditText messageEditText = (EditText) findViewById(R.id.messageEditText);
				messageEditText.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// 获取本页数据
		GetDynamicByDynamicID();
		initVideo();
		getItemList();
		ClickGuard.guard(this.findViewById(R.id.rel_love),
				new View[] { this.findViewById(R.id.btn_Concern) });
		// Share targets whose SSO handler, looked up by the key 5658 or 10086, reports no
		// installed client are hidden here. rel_Shared repeats the same checks before it opens the
		// share sheet.
		boolean qqInstalled = mController
				.getConfig()
				.getSsoHandler(5658)
				.isClientInstalled();
		if (qqInstalled == false) {
			this.findViewById(R.id.rel_QQ).setVisibility(View.GONE);
			this.findViewById(R.id.rel_QQspace).setVisibility(View.GONE);
		}
		boolean weixinInstalled = mController
				.getConfig()
				.getSsoHandler(10086)
				.isClientInstalled();
		if (weixinInstalled == false) {
			this.findViewById(R.id.rel_weixin).setVisibility(View.GONE);
			this.findViewById(R.id.rel_CircleOfFriends).setVisibility(
					View.GONE);
		}
	}

	private void initVideo() {
		this.surfaceView = (SurfaceView) findViewById(R.id.video_Dynamic);
		surfaceHolder = surfaceView.getHolder();
	}

	@Override
	public void onClick(View v) {
		// Panels such as the gift sheet, the comment box and the share sheet are opened and closed
		// by toggling visibility; only rel3, img_head and the report button start another screen.
		switch (v.getId()) {
		case R.id.btn_back:
			// This is the same result as onBackPressed, and the two must stay in step. Result code
			// 1 carries the counters. Every other exit uses RESULT_OK (-1).
			Intent intent = new Intent();
			intent.putExtra("favor_count", Integer.toString(favorCount));
			intent.putExtra("comment_count", Integer.toString(commentCount));
			intent.putExtra("play_count", Integer.toString(playCount));
			intent.putExtra("rownumber", CommentRow);
			intent.putExtra("user_dynamic_history_id", this.userDynamicHistoryId);
			setResult(1, intent);
			finish();
			break;
		// A tap on the media area first closes an open gift panel. Only when no gift panel is open
		// does it close the comment box, bring back the bottom bar, toggle the keyboard and tell
		// the box the keyboard is gone. The rel2 case repeats this exactly.
		case R.id.rel1:
			if (this.findViewById(R.id.rel_UserGift).getVisibility() == View.VISIBLE) {
				findViewById(R.id.rel_UserGift).setVisibility(View.GONE);
			} else if (findViewById(R.id.commentsInputToolBox).getVisibility() == View.VISIBLE) {
				RelativeLayout rel4 = (RelativeLayout) this
						.findViewById(R.id.rel4);
				rel4.setVisibility(View.VISIBLE);
				box.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
				box.setHasKeyboard(false);
			}
			break;
		case R.id.rel2:
			if (this.findViewById(R.id.rel_UserGift).getVisibility() == View.VISIBLE) {
				findViewById(R.id.rel_UserGift).setVisibility(View.GONE);
			} else if (findViewById(R.id.commentsInputToolBox).getVisibility() == View.VISIBLE) {
				RelativeLayout rel4 = (RelativeLayout) this
						.findViewById(R.id.rel4);
				rel4.setVisibility(View.VISIBLE);
				box.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
				box.setHasKeyboard(false);
			}
			break;
		case R.id.rel3:
			// Opens the visitor list for this dynamic, passing the dynamic id and differentiate =
			// 1.
			Intent inte = new Intent();
			inte.putExtra("user_dynamic_history_id", userDynamicHistoryId);
			inte.putExtra("differentiate", 1);
			inte.setClass(this, RecentVisitors.class);
			startActivity(inte);
			break;
		// Same dismissal as rel1, but the keyboard is left alone. For a video dynamic the details
		// callback later replaces this listener with the play and pause handler, and for an image
		// dynamic that callback hides the view.
		case R.id.img_Dynamic:
			if (findViewById(R.id.rel_UserGift).getVisibility() == View.VISIBLE) {
				findViewById(R.id.rel_UserGift).setVisibility(View.GONE);
			} else if (findViewById(R.id.commentsInputToolBox).getVisibility() == View.VISIBLE) {
				RelativeLayout rel4 = (RelativeLayout) this
						.findViewById(R.id.rel4);
				rel4.setVisibility(View.VISIBLE);
				box.setVisibility(View.GONE);
			}
			break;
		// The avatar gets this listener only inside the details callback, so this case is live
		// only after that response arrives.
		case R.id.img_head:
			Intent inte3 = new Intent();
			inte3.putExtra("state", "0");
			inte3.putExtra("detail_user_id", userID);
			inte3.setClass(this, PersonalDetailedActivity.class);
			startActivity(inte3);
			break;
		case R.id.btn_Concern:
			// Disabled before the request so a second tap cannot send another follow or unfollow.
			// Every callback outcome of both requests re-enables it.
			findViewById(R.id.btn_Concern).setClickable(false);
			if (focused == false) {
				getUserNeedFocus();
			} else {
				UserFocusCancel();
			}
			break;
		case R.id.rel_gift:
			// A gift to oneself is refused with a dialog, and the gift panel stays closed.
			if (Integer.parseInt(userID) == HSGlobal.getInstance().getUser_id()) {
				showSimpleWarnDialog("调皮，自己不能给自己送礼物哦");
			} else {
				findViewById(R.id.rel_UserGift).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rel_love:
			// favored, set by the details response and the like callbacks, decides whether this
			// tap likes or un-likes.
			if (favored == false) {
				AddDynamicFavor();
			} else {
				UndoDynamicFavor();
			}
			break;
		case R.id.rel_Comments:
			// Clearing the reply target makes the next post a top-level comment, unlike a tap on a
			// list item, which sets one.
			commentReplyUserId = 0;
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel4);
			rel.setVisibility(View.GONE);
			initCommentsInputToolBox();
			box.setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// 底部父控件区
		case R.id.rel_Shared:
			boolean qqInstalled = mController
					.getConfig()
					.getSsoHandler(5658)
					.isClientInstalled();
			boolean weixinInstalled = mController
					.getConfig()
					.getSsoHandler(10086)
					.isClientInstalled();
			// The share sheet opens only if at least one of the two SSO clients is installed;
			// otherwise a toast asks the user to install one.
			if (qqInstalled == false && weixinInstalled == false) {
				Toast.makeText(DynamicDetailsActivity.this, "请安装QQ或者微信",
						Toast.LENGTH_SHORT).show();
			} else {
				RelativeLayout rl = (RelativeLayout) this
						.findViewById(R.id.rl_Shared);
				rl.setVisibility(View.VISIBLE);
			}
			break;
		// 底部父控件区
		case R.id.rl_Shared:
			// The sheet container hides itself when tapped. rel_Shared4 below does the same.
			RelativeLayout rl = (RelativeLayout) this
					.findViewById(R.id.rl_Shared);
			rl.setVisibility(View.GONE);
			break;
		// 微信好友
		case R.id.rel_weixin:
			// Each share target builds its own content from the static text, title and id held on
			// HomePageActivity, with the app logo as the image and a share-page address ending in
			// that id. The post listeners ignore the outcome.
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent
					.setShareContent(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedContent);
			weixinContent
					.setTitle(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedTitle);
			weixinContent
					.setTargetUrl("http://share.app.example:8000/share/index?shareId="
							+ com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedId);
			weixinContent.setShareImage(new UMImage(this,
					R.drawable.loginlogo));
			mController.setShareMedia(weixinContent);
			// 回调
			mController
					.postShare(this, SHARE_MEDIA.WEIXIN, new SnsPostListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
						}
					});
			break;
		// 微信朋友圈
		case R.id.rel_CircleOfFriends:
			// Friends-circle variant of the share above, posted to SHARE_MEDIA.WEIXIN_CIRCLE.
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia
					.setShareContent(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedContent);
			circleMedia
					.setTitle(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedTitle);
			circleMedia
					.setShareContent(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedContent);
			circleMedia
					.setTargetUrl("http://share.app.example:8000/share/index?shareId="
							+ com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedId);
			circleMedia.setShareImage(new UMImage(this,
					R.drawable.loginlogo));
			mController.setShareMedia(circleMedia);
			mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
					new SnsPostListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
						}
					});
			break;
		// QQ好友
		case R.id.rel_QQ:
			// QQ variant; its entry is hidden when the handler under 5658 reports no client.
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent
					.setShareContent(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedContent);
			qqShareContent
					.setTitle(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedTitle);
			qqShareContent
					.setTargetUrl("http://share.app.example:8000/share/index?shareId="
							+ com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedId);
			qqShareContent.setShareImage(new UMImage(this,
					R.drawable.loginlogo));
			mController.setShareMedia(qqShareContent);
			mController.postShare(this, SHARE_MEDIA.QQ, new SnsPostListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
				}
			});
			break;
		// QQ空间
		case R.id.rel_QQspace:
			// QZone variant of the same content, posted with SHARE_MEDIA.QZONE.
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedContent);
			qzone.setTargetUrl("http://share.app.example:8000/share/index?shareId=" + com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedId);
					qzone.setTitle(com.renrenex.android.chs.activity.homepage.HomePageActivity.sharedTitle);
			qzone.setShareImage(new UMImage(this, R.drawable.loginlogo));
			mController.setShareMedia(qzone);
			mController.postShare(
					DynamicDetailsActivity.this, SHARE_MEDIA.QZONE,
					new SnsPostListener() {
						@Override
						public void onStart() {
						}
						
						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
						}
					});
			break;
		case R.id.rel_Shared4:
			RelativeLayout rl4 = (RelativeLayout) this
					.findViewById(R.id.rl_Shared);
			rl4.setVisibility(View.GONE);
			break;
		case R.id.img_Search:
			// The owner sees one extra button and everyone else sees two. onOtherButtonClick maps
			// the returned index with the same owner test, so the button order here and the cases
			// there must match.
			if (Integer.parseInt(userID) == HSGlobal.getInstance().getUser_id()) {
				setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet
						.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("删除")
						.setCancelableOnTouchOutside(true).setListener(this)
						.show();
			} else {
				setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("拉黑", "举报")
						.setCancelableOnTouchOutside(true).setListener(this)
						.show();
			}
			break;
		}

	}

	private void GetDynamicByDynamicID() {
		// Loads the dynamic and repaints the screen from it: the comment list, author, relative
		// date, follow state, like and comment counters, cover, liker avatars, video or photo mode
		// and the photo pager. It runs once from onCreate and again after each successful comment
		// or gift post.
		UserService service = restAdapter.create(UserService.class);
		service.GetDynamicByDynamicID(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				Integer.parseInt(userDynamicHistoryId),
				new Callback<DynamicDetailsModel>() {

					@Override
					public void success(DynamicDetailsModel dynamicDetailsModel,
							Response response) {
						// Any exception while filling the views is caught and dropped, so the
						// screen keeps whatever was set before it was thrown.
						try {
							if (dynamicDetailsModel.isOk() == true) {
								ImageView img_Dynamic = (ImageView) findViewById(R.id.img_Dynamic);
								ImageView img_play = (ImageView) findViewById(R.id.img_play);
								/** 内容区 */
								ImageView img_head = (ImageView) findViewById(R.id.img_head);
								img_head.setOnClickListener(DynamicDetailsActivity.this);
								TextView txt_name = (TextView) findViewById(R.id.txt_Name);
								// 发布日期
								TextView txt_Date = (TextView) findViewById(R.id.txt_Date);
								TextView txt_Concern = (TextView) findViewById(R.id.txt_Concern);
								ImageView img_Concern = (ImageView) findViewById(R.id.img_Concern);
								TextView txt_EndConcern = (TextView) findViewById(R.id.txt_EndConcern);
								TextView txt_content = (TextView) findViewById(R.id.txt_content);
								ImageView img1 = (ImageView) findViewById(R.id.img1);
								ImageView img3 = (ImageView) findViewById(R.id.img3);
								ImageView img5 = (ImageView) findViewById(R.id.img5);
								ImageView img7 = (ImageView) findViewById(R.id.img7);
								ImageView img9 = (ImageView) findViewById(R.id.img9);
								ImageView img11 = (ImageView) findViewById(R.id.img11);
								ImageView img13 = (ImageView) findViewById(R.id.img13);
								ImageView img15 = (ImageView) findViewById(R.id.img15);
								ImageView img17 = (ImageView) findViewById(R.id.img17);
								ImageView img19 = (ImageView) findViewById(R.id.img19);
								ImageView img_love = (ImageView) findViewById(R.id.img_love);
								TextView txt_love = (TextView) findViewById(R.id.txt_love);
								TextView txt_Comments = (TextView) findViewById(R.id.txt_Comments);
								// Replaces the list rather than appending to it, so a reload after
								// posting shows the server's current comment list.
								dynamicDetailsAdapter.getDataList().clear();
								dynamicDetailsAdapter.getDataList().addAll(
										dynamicDetailsModel
												.getDynamic_comment_list());
								dynamicDetailsAdapter.notifyDataSetChanged();
								MyListView list = (MyListView) findViewById(R.id.lv_Comments);
								// Resizes the comment list to the full height of its rows after
								// the data change.
								setListViewHeightBasedOnChildren(list);
								HSGlobal.getInstance()
										.getImageLoader()
										.displayImage(
												dynamicDetailsModel
														.getUser_avatar(),
												img_head,
												new ImageSize(28, 28));
								txt_name.setText(dynamicDetailsModel
										.getNick_name());
								// Strips the separators so a date-T-time-Z timestamp with dashes
								// and colons becomes the fourteen digits yyyyMMddHHmmss expects.
								// If parsing still fails, the stripped digits are shown as they
								// are.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								timeText = dynamicDetailsModel.getCreate_date();
								timeText = timeText.replace("T", "");
								timeText = timeText.replace("Z", "");
								timeText = timeText.replace("-", "");
								timeText = timeText.replace(":", "");
								Date date;
								try {
									date = sdf.parse(timeText);
									timeText = getTimeFormatText(date);
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								txt_Date.setText(timeText);
								// focused is kept for the follow handler. The three views below
								// show either the followed label or the follow icon and text.
								focused = dynamicDetailsModel.isHas_focused();
								if (dynamicDetailsModel.getUser_id() == HSGlobal
										.getInstance().getUser_id()) {
									findViewById(R.id.btn_Concern).setVisibility(
											View.GONE);
								} else {
									if (dynamicDetailsModel.isHas_focused()) {
										txt_EndConcern.setVisibility(View.VISIBLE);
										img_Concern.setVisibility(View.GONE);
										txt_Concern.setVisibility(View.GONE);
									} else {
										txt_EndConcern.setVisibility(View.GONE);
										img_Concern.setVisibility(View.VISIBLE);
										txt_Concern.setVisibility(View.VISIBLE);

									}

								}
								// Follow becomes usable only now that focused holds the server's
								// value.
								findViewById(com.renrenex.android.chs.R.id.btn_Concern)
								.setClickable(true);
								txt_content.setText(dynamicDetailsModel
										.getDynamic_description());
								// 是否有赞过？
								favored = dynamicDetailsModel.isHas_favored();
								// Both like fields are seeded here and then changed only by the
								// like and undo callbacks.
								favorCount = dynamicDetailsModel.getFavor_count();
								// 喜欢数字
								if (dynamicDetailsModel.getFavor_count() == 0) {
									img_love.setImageResource(R.drawable.ic_love);
									txt_love.setText("喜欢");
								} else {
									img_love.setImageResource(R.drawable.ic_love_02);
									txt_love.setText(Integer
											.toString(dynamicDetailsModel
													.getFavor_count()));
								}
								// 评论数字
								if (dynamicDetailsModel.getComment_count() == 0) {
									txt_Comments.setText("评论");
								} else {
									txt_Comments
											.setText(Integer
													.toString(dynamicDetailsModel
															.getComment_count()));
								}
								// Kept separately from the label so it can be returned to the
								// caller on exit.
								commentCount = dynamicDetailsModel
										.getComment_count();
								// The cover loads the "_big.jpg" variant, so an address ending
								// a.jpg becomes a_big.jpg. Addresses without ".jpg" are used
								// unchanged.
								HSGlobal.getInstance()
										.getImageLoader()
										.displayImage(
												dynamicDetailsModel
														.getCover_address()
														.replace(".jpg",
																"_big.jpg"),
												img_Dynamic,
												HSGlobal.getInstance()
														.getOnlyOnDiskOptions());
								dynamic_favor_list = dynamicDetailsModel
										.getDynamic_favor_list();
								// Only the first ten likers get an avatar, in slots img1, img3 …
								// img19. Later entries stay in the list without a slot.
								for (int i = 0; i < dynamic_favor_list.size(); i++) {
									DynamicFavorModel dynamicFavorModel = dynamic_favor_list
											.get(i);
									// 图片
									if (i == 0) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img1,
														new ImageSize(28, 28));
									} else if (i == 1) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img3,
														new ImageSize(28, 28));
									} else if (i == 2) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img5,
														new ImageSize(28, 28));
									} else if (i == 3) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img7,
														new ImageSize(28, 28));
									} else if (i == 4) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img9,
														new ImageSize(28, 28));
									} else if (i == 5) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img11,
														new ImageSize(28, 28));
									} else if (i == 6) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img13,
														new ImageSize(28, 28));
									} else if (i == 7) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img15,
														new ImageSize(28, 28));
									} else if (i == 8) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img17,
														new ImageSize(28, 28));
									} else if (i == 9) {
										HSGlobal.getInstance()
												.getImageLoader()
												.displayImage(
														dynamicFavorModel
																.getUser_avatar(),
														img19,
														new ImageSize(28, 28));
									}
								}
								// Like becomes usable now that favored, favorCount and
								// dynamic_favor_list are set.
								findViewById(R.id.rel_love).setClickable(true);
								// Content type 1 is treated as a video: the cover and play icon
								// stay visible and the title reads as a video. Every other type
								// hides both and is shown as photos.
								if (dynamicDetailsModel.getContent_type() == 1) {
									img_play.setVisibility(View.VISIBLE);
									img_Dynamic.setVisibility(View.VISIBLE);
									TextView textView = (TextView) findViewById(R.id.txt_name);
									textView.setText("视频详情");
									// Replaces the activity-level listener on the cover. The first
									// tap builds the player and starts preparing the first file's
									// address asynchronously. Later taps pause the video and show
									// the pause icon while it is playing, and otherwise resume it.
									img_Dynamic
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													if (mediaPlayer == null) {
														img_play.setVisibility(View.INVISIBLE);
														findViewById(
																R.id.progressBar)
																.setVisibility(
																		View.VISIBLE);
														mediaPlayer = new MediaPlayer();
														// The player gets its display through surfaceCreated
														// rather than directly, so it is bound only once the
														// holder's surface exists.
														surfaceHolder
																.addCallback(new SurfaceHolder.Callback() {
																	@Override
																	public void surfaceDestroyed(
																			SurfaceHolder holder) {
																	}

																	@Override
																	public void surfaceCreated(
																			SurfaceHolder holder) {
																		mediaPlayer
																				.setDisplay(surfaceHolder);
																	}

																	@Override
																	public void surfaceChanged(
																			SurfaceHolder holder,
																			int format,
																			int width,
																			int height) {
																	}
																});
														surfaceHolder
																.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
														try {
															// Plays the address of the first entry of the file
															// list; the dynamic's other files are not used by
															// the player.
															mediaPlayer
																	.setDataSource(
																			getApplicationContext(),
																			Uri.parse(dynamicDetailsModel
																					.getDynamic_file_list()
																					.get(0)
																					.getUser_dynamic_file_address()));
															mediaPlayer
																	.setAudioStreamType(AudioManager.STREAM_MUSIC);
															mediaPlayer
																	.setLooping(false);
															mediaPlayer
																	.prepareAsync();
															mediaPlayer
																	.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
																		@Override
																		public void onPrepared(
																				MediaPlayer mp) {
																			// Preparation happens once per player, and the
																			// player is created only once per screen. So
																			// playCount and the server play report go up at most
																			// once per visit; replays after completion resume
																			// through start() in the branches below.
																			surfaceView
																					.setVisibility(View.VISIBLE);
																			mp.start();
																			playCount++;
																			playDynamicVideoCount();

																			findViewById(
																					R.id.progressBar)
																					.setVisibility(
																							View.INVISIBLE);
																		}
																	});
															mediaPlayer
																	.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
																		@Override
																		public void onCompletion(
																				MediaPlayer mp) {
																			// On completion the play icon is swapped in and
																			// shown, so the next tap resumes through the start()
																			// branch.
																			img_play.setImageResource(R.drawable.ic_player);
																			img_play.setVisibility(View.VISIBLE);
																			findViewById(
																					R.id.progressBar)
																					.setVisibility(
																							View.INVISIBLE);
																		}
																	});
														} catch (IllegalArgumentException e) {
															e.printStackTrace();
														} catch (IllegalStateException e) {
															e.printStackTrace();
														} catch (IOException e) {
															e.printStackTrace();
														}
													} else if (mediaPlayer
															.isPlaying()) {
														mediaPlayer.pause();
														img_play.setImageResource(R.drawable.ic_pause);
														img_play.setVisibility(View.VISIBLE);
													} else {
														img_play.setVisibility(View.INVISIBLE);
														mediaPlayer.start();
													}
												}
											});
								} else {
									img_play.setVisibility(View.GONE);
									img_Dynamic.setVisibility(View.GONE);
									TextView textView = (TextView) findViewById(R.id.txt_name);
									textView.setText("图片详情");
								}
								// Keeps the file entries so the pager loop below can look up each
								// page's address by index.
								for (int i = 0; i < dynamicDetailsModel
										.getDynamic_file_list().size(); i++) {
									model.add(dynamicDetailsModel
											.getDynamic_file_list().get(i));
								}
								getLayoutInflater();
								LayoutInflater lf = LayoutInflater
										.from(DynamicDetailsActivity.this);
								views = new ArrayList<View>();
								// One pager page per file: each page is square to the screen
								// width, dismisses open panels when tapped, and shows the
								// "_big.jpg" variant of its file.
								for (int i = 0; i < dynamicDetailsModel
										.getDynamic_file_list().size(); i++) {
									view = lf.inflate(R.layout.photo, null);
									final ImageView imageView = (ImageView) view
											.findViewById(R.id.img_ads);
									/** 轮播的图片自适应大小 */
									DisplayMetrics metric = new DisplayMetrics();
									getWindowManager().getDefaultDisplay()
											.getMetrics(metric);
									int width = metric.widthPixels;
									imageView.getLayoutParams().height = width;
									// Tapping a photo page closes an open gift panel first, and
									// otherwise closes the comment box, the same way as the rel1
									// case in onClick.
									imageView
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													if (findViewById(
															R.id.rel_UserGift)
															.getVisibility() == View.VISIBLE) {
														findViewById(
																R.id.rel_UserGift)
																.setVisibility(
																		View.GONE);
													} else if (findViewById(
															R.id.commentsInputToolBox)
															.getVisibility() == View.VISIBLE) {
														RelativeLayout rel4 = (RelativeLayout) findViewById(R.id.rel4);
														rel4.setVisibility(View.VISIBLE);
														box.setVisibility(View.GONE);
														((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
																.toggleSoftInput(
																		0,
																		InputMethodManager.HIDE_NOT_ALWAYS);
														box.setHasKeyboard(false);
													}
												}
											});
									HSGlobal.getInstance()
											.getImageLoader()
											.displayImage(
													model.get(i)
															.getUser_dynamic_file_address()
															.replace(".jpg",
																	"_big.jpg"),
													imageView,
													HSGlobal.getInstance()
															.getOnlyOnDiskOptions());
									views.add(view);
								}
								// Pages are built up front. instantiateItem attaches the prebuilt
								// view for a position and returns the view itself as the key,
								// which is why isViewFromObject compares by identity.
								PagerAdapter pagerAdapter = new PagerAdapter() {
									@Override
									public boolean isViewFromObject(View arg0,
											Object arg1) {
										return arg0 == arg1;
									}

									@Override
									public int getCount() {
										return views.size();
									}

									@Override
									public void destroyItem(ViewGroup container,
											int position, Object object) {
										container.removeView(views.get(position));
									}

									@Override
									public int getItemPosition(Object object) {
										return super.getItemPosition(object);
									}

									@Override
									public Object instantiateItem(
											ViewGroup container, int position) {
										container.addView(views.get(position));
										return views.get(position);
									}
								};
								viewPager = (ViewPager) findViewById(R.id.hom_ViewPager);
								viewPager.setAdapter(pagerAdapter);
								viewPager
										.setOnPageChangeListener(new OnPageChangeListener() {
											@Override
											public void onPageSelected(int arg0) {
											}

											@Override
											public void onPageScrolled(int arg0,
													float arg1, int arg2) {
											}

											@Override
											public void onPageScrollStateChanged(
													int state) {
											}
										});
							} else {
								Toast.makeText(DynamicDetailsActivity.this,
										dynamicDetailsModel.getMessage(),
										Toast.LENGTH_SHORT).show();
								// A rejected request shows the server message and closes the
								// screen with RESULT_OK. The follow, like, comment, gift list, delete and
								// play-count calls all handle rejection the same way.
								DynamicDetailsActivity.this.setResult(RESULT_OK);
								DynamicDetailsActivity.this.finish();
							}
						} catch (Exception e) {
						}

					}

					// A network failure here is ignored silently, while the other requests show a
					// network-error dialog.
					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	/**
	 * 用户关注
	 */
	private void getUserNeedFocus() {
		// Follows the author. On success, focused becomes true and the followed label replaces the
		// follow icon and text.
		UserService service = restAdapter.create(UserService.class);
		service.UserNeedFocus(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), Integer.parseInt(userID),
				new Callback<APIModel>() {

					@Override
					public void success(APIModel apiModel, Response response) {
						if (apiModel.isOk() == true) {
							// 已关注，未关注相互控制
							TextView txt_Concern = (TextView) findViewById(R.id.txt_Concern);
							ImageView img_Concern = (ImageView) findViewById(R.id.img_Concern);
							TextView txt_EndConcern = (TextView) findViewById(R.id.txt_EndConcern);
							focused = true;
							if (focused) {
								txt_EndConcern.setVisibility(View.VISIBLE);
								img_Concern.setVisibility(View.GONE);
								txt_Concern.setVisibility(View.GONE);
							} else {
								// 此处应该不会发生
								txt_EndConcern.setVisibility(View.GONE);
								img_Concern.setVisibility(View.VISIBLE);
								txt_Concern.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(DynamicDetailsActivity.this,
									apiModel.getMessage(), Toast.LENGTH_SHORT)
									.show();
							DynamicDetailsActivity.this.setResult(RESULT_OK);
							DynamicDetailsActivity.this.finish();
						}
						// Re-enabled after every outcome, undoing the disable done in onClick.
						findViewById(R.id.btn_Concern).setClickable(true);
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
						findViewById(R.id.btn_Concern).setClickable(true);
					}
				});
	}

	/**
	 * 用户取消关注
	 */
	private void UserFocusCancel() {
		// Unfollows the author. On success, focused becomes false and the follow icon and text
		// return.
		UserService service = restAdapter.create(UserService.class);
		service.UserFocusCancel(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), Integer.parseInt(userID),
				new Callback<APIModel>() {
					@Override
					public void success(APIModel apiModel, Response response) {
						if (apiModel.isOk() == true) {
							// 已关注，未关注相互控制
							TextView txt_Concern = (TextView) findViewById(R.id.txt_Concern);
							ImageView img_Concern = (ImageView) findViewById(R.id.img_Concern);
							TextView txt_EndConcern = (TextView) findViewById(R.id.txt_EndConcern);
							focused = false;
							if (focused) {
								txt_EndConcern.setVisibility(View.VISIBLE);
								img_Concern.setVisibility(View.GONE);
								txt_Concern.setVisibility(View.GONE);
							} else {
								txt_EndConcern.setVisibility(View.GONE);
								img_Concern.setVisibility(View.VISIBLE);
								txt_Concern.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(DynamicDetailsActivity.this,
									apiModel.getMessage(), Toast.LENGTH_SHORT)
									.show();
							DynamicDetailsActivity.this.setResult(RESULT_OK);
							DynamicDetailsActivity.this.finish();
						}
						findViewById(R.id.btn_Concern).setClickable(true);
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
						findViewById(R.id.btn_Concern).setClickable(true);
					}
				});
	}

	/**
	 * 点赞
	 */
	private void AddDynamicFavor() {
		// Likes the dynamic. On success it sets favored and raises favorCount. It appends a liker
		// entry for the current user to dynamic_favor_list so UndoDynamicFavor can find it later,
		// then draws the user's avatar into the slot for the new count.
		UserService service = restAdapter.create(UserService.class);
		service.getAddDynamicFavor(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), Integer
				.parseInt(userDynamicHistoryId), new Callback<APIModel>() {
			@Override
			public void success(APIModel apiModel, Response response) {
				if (apiModel.isOk() == true) {
					// 是否有赞过？
					favored = true;
					favorCount = favorCount + 1;
					// 喜欢数字
					ImageView img_love = (ImageView) findViewById(R.id.img_love);
					TextView txt_love = (TextView) findViewById(R.id.txt_love);
					if (favorCount == 0) {
						img_love.setImageResource(R.drawable.ic_love);
						txt_love.setText("喜欢");
					} else {
						img_love.setImageResource(R.drawable.ic_love_02);
						txt_love.setText(Integer.toString(favorCount));
					}

					DynamicFavorModel temp = new DynamicFavorModel();
					temp.setUser_id(HSGlobal.getInstance().getUser_id());
					temp.setUser_avatar(HSGlobal.getInstance().getUser_avatar());
					dynamic_favor_list.add(temp);

					// The new liker takes slot favorCount - 1. Going from 3 to 4 likes hits case
					// 3, which is img7; counts above ten match no case and draw nothing.
					switch (favorCount - 1) {
					case 0:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img1),
										new ImageSize(28, 28));
						break;
					case 1:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img3),
										new ImageSize(28, 28));
						break;
					case 2:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img5),
										new ImageSize(28, 28));
						break;
					case 3:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img7),
										new ImageSize(28, 28));
						break;
					case 4:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img9),
										new ImageSize(28, 28));
						break;
					case 5:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img11),
										new ImageSize(28, 28));
						break;
					case 6:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img13),
										new ImageSize(28, 28));
						break;
					case 7:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img15),
										new ImageSize(28, 28));
						break;
					case 8:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img17),
										new ImageSize(28, 28));
						break;
					case 9:
						HSGlobal.getInstance()
								.getImageLoader()
								.displayImage(
										HSGlobal.getInstance().getUser_avatar(),
										(ImageView) findViewById(R.id.img19),
										new ImageSize(28, 28));
						break;

					}

				} else {
					Toast.makeText(DynamicDetailsActivity.this,
							apiModel.getMessage(), Toast.LENGTH_SHORT).show();
					DynamicDetailsActivity.this.setResult(RESULT_OK);
					DynamicDetailsActivity.this.finish();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure favored, favorCount and the slots are left as they were.
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		});
	}

	/**
	 * 取消点赞
	 */
	private void UndoDynamicFavor() {
		// Un-likes the dynamic. On success it clears favored and lowers favorCount. It then finds
		// the current user's entry in dynamic_favor_list and closes the gap in the avatar slots:
		// later avatars move one slot left and the last filled slot is cleared.
		UserService service = restAdapter.create(UserService.class);
		service.getUndoDynamicFavor(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), Integer
				.parseInt(userDynamicHistoryId), new Callback<APIModel>() {
			@Override
			public void success(APIModel apiModel, Response response) {
				if (apiModel.isOk() == true) {
					// 是否有赞过？
					favored = false;

					// 喜欢数字
					favorCount = favorCount - 1;
					ImageView img_love = (ImageView) findViewById(R.id.img_love);
					TextView txt_love = (TextView) findViewById(R.id.txt_love);
					if (favorCount == 0) {
						img_love.setImageResource(R.drawable.ic_love);
						txt_love.setText("喜欢");
					} else {
						img_love.setImageResource(R.drawable.ic_love_02);
						txt_love.setText(Integer.toString(favorCount));
					}

					// Stays -1 if the current user has no entry in the list.
					int tempIndex = -1;

					for (int i = 0; i < dynamic_favor_list.size(); i++) {
						if (dynamic_favor_list.get(i).getUser_id() == HSGlobal
								.getInstance().getUser_id()) {
							tempIndex = i;
							break;
						}
					}

					ImageView favorImageView = null;
					// Returning here leaves both the list entry and the avatar slots untouched.
					if (tempIndex >= 9 || tempIndex == -1) // 超过9个人赞过，没机会进来被删除，直接退出；或者自己没赞过
						return;

					// With no likes left, the only slot that can still hold an avatar is the first
					// one.
					if (favorCount == 0) {
						favorImageView = (ImageView) findViewById(R.id.img1);
					} else {
						if (tempIndex == favorCount) // 删的是最后一个，直接置空
						{
							// Slot ids are computed as R.id.img1 plus two per slot, which relies
							// on img1, img3 … img19 having ids spaced two apart in that order.
							// Example: three likers with the user last; the count drops to 2,
							// tempIndex 2 equals it, and slot 2 (img5) is cleared.
							favorImageView = (ImageView) findViewById(R.id.img1
									+ favorCount * 2);
						} else { // 交换后面的头像
							// Example: likers A, B, the user and C, with the count going from 4 to
							// 3 and tempIndex 2. Only i = 2 runs the shift, loading C's avatar
							// into img5, and img7 is left to be cleared below.
							for (int i = 0; i < favorCount; i++) {
								if (i >= tempIndex) {
									ImageView temp = (ImageView) findViewById(R.id.img1
											+ i * 2);
									favorImageView = (ImageView) findViewById(R.id.img1
											+ (i + 1) * 2);
									HSGlobal.getInstance()
											.getImageLoader()
											.displayImage(
													dynamic_favor_list.get(
															i + 1)
															.getUser_avatar(),
													temp,
													new ImageSize(28, 28));
								}
							}
						}
					}

					// Removed only after the shift, because the shift reads the entries at i + 1
					// by their old positions.
					dynamic_favor_list.remove(tempIndex);

					// only set it null
					if (favorImageView != null)
						favorImageView.setImageBitmap(null);
				} else {
					Toast.makeText(DynamicDetailsActivity.this,
							apiModel.getMessage(), Toast.LENGTH_SHORT).show();
					DynamicDetailsActivity.this.setResult(RESULT_OK);
					DynamicDetailsActivity.this.finish();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		});
	}

	/**
	 * 显示时间
	 */
	private String getTimeFormatText(Date date) {
		// Picks the largest unit whose span the age strictly exceeds and rounds down. Ninety
		// minutes is 5,400,000 ms, over one hour but under a day, so it reads 1 hour; 40 days
		// exceeds the 31-day month and reads 1 month. A null date returns null. Ages of one minute
		// or less, future dates included, give the just-now text.
		if (date == null) {
			return null;
		}
		long diff = new Date().getTime() - date.getTime();
		long r = 0;
		if (diff > year) {
			r = (diff / year);
			return r + "年前";
		}
		if (diff > month) {
			r = (diff / month);
			return r + "个月前";
		}
		if (diff > day) {
			r = (diff / day);
			return r + "天前";
		}
		if (diff > hour) {
			r = (diff / hour);
			return r + "个小时前";
		}
		if (diff > minute) {
			r = (diff / minute);
			return r + "分钟前";
		}
		return "刚刚";
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Uses the same owner test as the img_Search case, so index 0 means delete for the author
		// and block for anyone else, and index 1 means report.
		if (Integer.parseInt(userID) == HSGlobal.getInstance().getUser_id()) {
			switch (index) {
			case 0:
				DeleteDynamic();
				break;
			}
		} else {
			switch (index) {
			case 0:
				blockUser();
				break;
			case 1:
				// Opens the report screen for the author, passing the id as a string.
				Intent intent = new Intent();
				intent.putExtra("detail_user_id", String.valueOf(userID));
				intent.setClass(this, ReportActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * 拉黑
	 */
	private void blockUser() {
		// Blocks the author. On success, besides the dialog, it sends a local broadcast with
		// action APP_TYPE_ID_EXIT_CIRCLE, the blocked user's id and msg_type 71 to any receiver
		// registered with LocalBroadcastManager. The screen itself stays open.
		UserService service = restAdapter.create(UserService.class);
		service.getUserNeedBlock(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), Integer.parseInt(userID),
				new Callback<APIModel>() {

					@Override
					public void success(APIModel apiModel, Response response) {
						if (apiModel.isOk() == true) {
							showSimpleWarnDialog(HSMessages.EMPTY_BLACKLIST_OK);
							Intent intent = new Intent(
									"APP_TYPE_ID_EXIT_CIRCLE");
							intent.putExtra("user_id", userID);
							intent.putExtra(
									"msg_type",
									71);
							LocalBroadcastManager.getInstance(
									DynamicDetailsActivity.this).sendBroadcast(intent);
						} else {
							Toast.makeText(DynamicDetailsActivity.this,
									apiModel.getMessage(), Toast.LENGTH_SHORT)
									.show();
							DynamicDetailsActivity.this.setResult(RESULT_OK);
							DynamicDetailsActivity.this.finish();
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	/**
	 * 初始化底部评论
	 */
	private void initCommentsInputToolBox() {
		// Creates the box and its listeners only on the first call, so the comment, reply and
		// initial-state paths can all call this without stacking listeners.
		if (box == null) {
			box = (CommentsInputToolBox) findViewById(R.id.commentsInputToolBox);
			box.setOnOperationListener(new OnOperationListener() {
				@Override
				public void send(String content) {
					// Stores the typed text where getAddDynamicComment reads it, then posts with
					// whatever reply target is current.
					System.out.println("===============" + content);
					commentContent = content;
					getAddDynamicComment();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}

				@Override
				public void selectedFace(String content) {
					System.out.println("===============" + content);
				}

				@Override
				public void selectedFuncation(int index) {
					System.out.println("===============" + index);
				}
			});
			box.setOnkbdStateListener(new onKybdsChangeListener() {
				@Override
				public void onKeyBoardStateChange(int state) {
					// When the keyboard hides, the box closes and the bottom bar returns, so
					// dismissing the keyboard also closes the comment input.
					if (state == CommentsInputToolBox.KEYBOARD_STATE_HIDE) {
						/** KEYBOARD STATE_HIDE **/
						RelativeLayout rel4 = (RelativeLayout) findViewById(R.id.rel4);
						rel4.setVisibility(View.VISIBLE);
						box.setVisibility(View.GONE);
					}
				}
			});
		}
		// The input field is looked up and given focus only once; later openings rely on the
		// item-click path requesting focus again.
		if (messageEdit == null) {
			messageEdit = (EditText) findViewById(R.id.messageEditText);
			messageEdit.setFocusable(true);
			messageEdit.setFocusableInTouchMode(true);
			messageEdit.requestFocus();
		}
	}

	/**
	 * 评论、回复
	 */
	private void getAddDynamicComment() {
		// Posts commentContent with commentReplyUserId as the reply target (0 for none); the
		// caller sets both first. On success it closes the box and reloads the whole dynamic,
		// which refreshes the comment list and commentCount from the server.
		UserService service = restAdapter.create(UserService.class);
		service.GetAddDynamicComment(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				Integer.parseInt(userDynamicHistoryId), commentContent,
				commentReplyUserId, new Callback<APIModel>() {
					@Override
					public void success(APIModel apiModel, Response response) {
						if (apiModel.isOk() == true) {
							// 关闭底部评论界面
							RelativeLayout rel4 = (RelativeLayout) findViewById(R.id.rel4);
							rel4.setVisibility(View.VISIBLE);
							// The gift path posts without ever opening the box, so box may still
							// be null here.
							if (box != null) {
								box.setVisibility(View.GONE);
								box.setHasKeyboard(false);
							}
							// 刷新本界面
							GetDynamicByDynamicID();
						} else {
							Toast.makeText(DynamicDetailsActivity.this,
									apiModel.getMessage(), Toast.LENGTH_SHORT)
									.show();
							DynamicDetailsActivity.this.setResult(RESULT_OK);
							DynamicDetailsActivity.this.finish();
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	/**
	 * 获取礼物列表
	 */
	private void getItemList() {
		// Fetches the gift catalogue and splits it into pages of eight. Each page is a grid with
		// its own UserGiftAdapter, shown in a ViewPager with one indicator dot per page. The
		// giftAdapter field ends up pointing at the last page's adapter.
		UserService service = restAdapter.create(UserService.class);
		service.getItemList(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), new Callback<GiftsModel>() {
			@Override
			public void success(GiftsModel giftsModel, Response response) {
				if (giftsModel.isOk() == true) {
					viewList = new ArrayList<View>();
					// The page count is ceil(total / 8.0). A total of 19 gives 3 pages, and the
					// last page holds sublist(16, 19) when the item list has 19 entries.
					for (int i = 0; i < Math.ceil(giftsModel.getTotal() / 8.0); i++) {
						getLayoutInflater();
						View view = LayoutInflater.from(
								DynamicDetailsActivity.this).inflate(
								R.layout.usergift_onegiftitem, null);
						GridView gridView = (GridView) view
								.findViewById(R.id.rel_gridViewOne);
						// Falls back to 0 when userID is missing or not numeric, so the adapter
						// still gets built.
						int userId = 0;
						try {
							userId = Integer.parseInt(userID);
						} catch (Exception e) {

						}

						giftAdapter = new UserGiftAdapter(
								DynamicDetailsActivity.this,
								new ArrayList<GiftModel>(), userId);
						giftAdapter
								.setOnSendGiftListener(new OnSendGiftListener() {
									@Override
									public void onSendGift(String gift) {
										// A sent gift is posted as a top-level comment: the
										// sender's nickname, the connecting word, the author name
										// read from txt_Name, then the gift wrapped in '#' marks.
										// txt_Name holds the author's name only after the details
										// response has arrived.
										TextView txt_name = (TextView) findViewById(R.id.txt_Name);
										commentContent = HSGlobal.getInstance()
												.getNick_name()
												+ "赠送给"
												+ txt_name.getText()
												+ "#"
												+ gift + "#";
										commentReplyUserId = 0;
										getAddDynamicComment();
										findViewById(R.id.rel_UserGift)
												.setVisibility(View.INVISIBLE);
									}
								});
						gridView.setAdapter(giftAdapter);
						giftAdapter.getDataList().clear();
						giftAdapter.getDataList().addAll(
								giftsModel.getItem_list().subList(
										i * 8,
										i * 8 + 8 > giftsModel.getItem_list()
												.size() ? giftsModel
												.getItem_list().size() : i * 8
												+ 8));
						giftAdapter.notifyDataSetChanged();
						viewList.add(view);
					}
					PagerAdapter pagerAdapter = new PagerAdapter() {
						@Override
						public boolean isViewFromObject(View arg0, Object arg1) {
							return arg0 == arg1;
						}

						@Override
						public int getCount() {
							return viewList.size();
						}

						@Override
						public void destroyItem(ViewGroup container,
								int position, Object object) {
							container.removeView(viewList.get(position));
						}

						@Override
						public int getItemPosition(Object object) {
							return super.getItemPosition(object);
						}

						@Override
						public CharSequence getPageTitle(int position) {
							// Only the first page is titled differently; every other position gets
							// the second title.
							return position == 0 ? "View1" : "View2";
						}

						@Override
						public Object instantiateItem(ViewGroup container,
								int position) {
							container.addView(viewList.get(position));
							return viewList.get(position);
						}
					};
					giftPager = (ViewPager) findViewById(R.id.viewpager);
					giftPager.setAdapter(pagerAdapter);
					giftPager.setOnPageChangeListener(new OnPageChangeListener() {
						// Marks the selected page's dot as current and resets every other dot to
						// the idle image with horizontal padding.
						@Override
						public void onPageSelected(int arg1) {
							/** 设置底部小点选中状态 */
							for (int i = 0; i < giftPagerDots.length; i++) {
								giftPagerDots[arg1].setImageResource(R.drawable.ic_round_02);
								if (arg1 != i) {
									giftPagerDots[i].setPadding(10, 0, 10, 0);
									giftPagerDots[i].setImageResource(R.drawable.ic_round_01);
								}
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
					// Dots are built after the pager is wired up, but before any swipe can reach
					// onPageSelected, which reads this array. The first dot starts selected and
					// has no padding.
					giftPagerDots = new ImageView[viewList.size()];
					giftPagerDotGroup = (ViewGroup) findViewById(R.id.viewGroup);
					for (int j = 0; j < viewList.size(); j++) {
						imageView = new ImageView(DynamicDetailsActivity.this);
						giftPagerDots[j] = imageView;
						if (j == 0) {
							giftPagerDots[j].setImageResource(R.drawable.ic_round_02);
						} else {
							giftPagerDots[j].setPadding(10, 0, 10, 0);
							giftPagerDots[j].setImageResource(R.drawable.ic_round_01);
						}
						giftPagerDotGroup.addView(giftPagerDots[j]);
					}

				} else {
					Toast.makeText(DynamicDetailsActivity.this,
							giftsModel.getMessage(), Toast.LENGTH_SHORT).show();
					DynamicDetailsActivity.this.setResult(RESULT_OK);
					DynamicDetailsActivity.this.finish();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		});
	}

	/**
	 * 删除动态
	 */
	private void DeleteDynamic() {
		UserService service = restAdapter.create(UserService.class);
		// Deletes the dynamic; the delete option is offered only to the author. Success closes the
		// screen with the result described below.
		service.DeleteDynamic(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), Integer
				.parseInt(userDynamicHistoryId), new Callback<APIModel>() {
			@Override
			public void success(APIModel apiModel, Response response) {
				if (apiModel.isOk() == true) {
					Toast.makeText(DynamicDetailsActivity.this, " 删除成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("rownumber", rowNumber);
					// Deletion returns rowNumber with RESULT_OK. rowNumber stays "-1" unless the
					// dynamic is the current user's own.
					DynamicDetailsActivity.this.setResult(RESULT_OK, intent);
					DynamicDetailsActivity.this.finish();
				} else {
					Toast.makeText(DynamicDetailsActivity.this,
							apiModel.getMessage(), Toast.LENGTH_SHORT).show();
					DynamicDetailsActivity.this.setResult(RESULT_OK);
					DynamicDetailsActivity.this.finish();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		});
	}

	public void playDynamicVideoCount() {
		UserService service = restAdapter.create(UserService.class);
		// Reports one play of the video. Success needs no screen change, and a network failure
		// only shows the dialog.
		service.PlayDynamicVideo(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), Integer
				.parseInt(userDynamicHistoryId), new Callback<APIModel>() {
			@Override
			public void success(APIModel apiModel, Response response) {
				if (apiModel.isOk() != true) {
					Toast.makeText(DynamicDetailsActivity.this,
							apiModel.getMessage(), Toast.LENGTH_SHORT).show();
					DynamicDetailsActivity.this.setResult(RESULT_OK);
					DynamicDetailsActivity.this.finish();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		});
	}

	public void setListViewHeightBasedOnChildren(MyListView listView) {
		// Measures every row at the list's width with unspecified height, then sets the list
		// height to the row total plus one divider between each pair of rows. Three 100-pixel rows
		// with a 2-pixel divider give 304. Rows are measured by reusing one view as convertView,
		// and only the first row gets explicit layout params.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);

		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			listItem = listAdapter.getView(i, listItem, listView);
			if (i == 0)
				listItem.setLayoutParams(new ViewGroup.LayoutParams(
						desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	@Override
	public void onBackPressed() {
		// Does not call the superclass. A press within waitTime of touchTime is ignored; otherwise
		// the screen ends with the same extras and result code 1 as the back button.
		long currentTime = System.currentTimeMillis();
		if (currentTime - touchTime >= waitTime) {
			Intent intent = new Intent();
			intent.putExtra("favor_count", Integer.toString(favorCount));
			intent.putExtra("comment_count", Integer.toString(commentCount));
			intent.putExtra("play_count", Integer.toString(playCount));
			intent.putExtra("rownumber", CommentRow);
			intent.putExtra("user_dynamic_history_id", this.userDynamicHistoryId);
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page to Umeng analytics by a fixed name, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("DynamicDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DynamicDetailActivity");
		MobclickAgent.onPause(this);
		// Leaving the screen pauses a playing video; a later cover tap resumes it through start().
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onDestroy() {
		// 释放mediaPlayer
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
		recycleAll();

		if (listener != null)
			messageEdit.removeOnLayoutChangeListener(listener);
	}

	private void recycleAll() {
		// Detaches the bitmaps from all ten liker slots, img1 through img19, then asks the runtime
		// for a collection.
		ImageView favorImageView = (ImageView) findViewById(R.id.img1);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img3);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img5);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img7);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img9);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img11);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img13);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img15);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img17);
		recycleImage(favorImageView);
		favorImageView = (ImageView) findViewById(R.id.img19);
		recycleImage(favorImageView);

		System.gc();
	}

	/**
	 * 获取用户区信息
	 */
	private void getUserBriefInfo() {
		// Fetches the signed-in user's brief info and keeps hs_no. A rejection closes the screen
		// like the other requests.
		UserService service = restAdapter.create(UserService.class);
		service.getGetUserBriefInfo(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				new Callback<UserBriefInfoModel>() {
					@Override
					public void success(
							UserBriefInfoModel userBriefInfoModel,
							Response response) {
						if (userBriefInfoModel.isOk() == true) {
							hs_no = userBriefInfoModel.getHs_no();
						} else {
							Toast.makeText(DynamicDetailsActivity.this,
									userBriefInfoModel.getMessage(),
									Toast.LENGTH_SHORT).show();
							DynamicDetailsActivity.this.setResult(RESULT_OK);
							DynamicDetailsActivity.this.finish();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	private void recycleImage(ImageView favorImageView) {
		// Detaches the bitmap from the view. The drawable is cast to BitmapDrawable, so only
		// bitmap-backed drawables are expected in these slots.
		if (favorImageView != null && favorImageView.getDrawable() != null) {
			Bitmap oldBitmap = ((BitmapDrawable) favorImageView.getDrawable())
					.getBitmap();
			favorImageView.setImageBitmap(null);
			if (oldBitmap != null && oldBitmap.isRecycled())
				oldBitmap.recycle();
		}
	}
}

package com.renrenex.android.chs.activity.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.activity.search.SearchActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.model.MessagesModel;
import com.renrenex.android.chs.model.UserCircleConfigurationModel;
import com.renrenex.android.chs.model.UserCircleConfigurationsModel;
import com.renrenex.android.chs.model.UserGroupModel;
import com.renrenex.android.chs.model.UserGroupsModel;
import com.renrenex.android.chs.service.HSConstants;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.LocalDBService;
import com.renrenex.android.chs.service.UserService;
import com.renrenex.android.chs.service.WebSocketService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener;

/**
 * Message tab screen with two pages. The first lists recent conversations, one row per
 * conversation, kept up to date by local broadcasts. The second lists contact groups in
 * collapsible sections.
 */
public class MessageActivity extends BaseActivity implements OnClickListener {

	private ListView messageListView;
	private MessageAdapter messageAdapter;
	private ExpandableStickyListHeadersListView messageGroupListView;
	private MessageGroupAdapter messageGroupAdapter;
	private List<View> viewList;
	private ViewPager viewPager;
	private View messageView, groupView;
	/**
	 * Holds the current user's blocked list from the last group load. It is empty until that
	 * request succeeds.
	 */
	List<UserGroupModel> blackUserGroupModelList = new ArrayList<UserGroupModel>();
	/**
	 * Static flag, so it can be set without an instance. onResume reloads the recent messages when
	 * it is set, then clears it.
	 */
	public static boolean isNeedRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ativity_message);

		findViewById(R.id.rel_Recharge).setOnClickListener(this);
		findViewById(R.id.btn_message).setOnClickListener(this);
		findViewById(R.id.btn_group).setOnClickListener(this);

		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);

		messageView = lf.inflate(R.layout.message_message, null);
		groupView = lf.inflate(R.layout.message_group, null);

		messageView.findViewById(R.id.rl_message2).setOnClickListener(this);
		viewList = new ArrayList<View>();
		viewList.add(messageView);
		viewList.add(groupView);

		// Fixed two-page adapter over prebuilt views. instantiateItem returns the view itself as
		// the page key, which isViewFromObject compares by identity. destroyItem detaches the view
		// but keeps it in viewList for reuse.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				if (position == 0)
					return "message";
				else
					return "group";
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		};

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// This styling mirrors the button handling in onClick. Both places must change
				// together, or swiping and tapping will show different states.
				if (position == 0) {
					Button view = (Button) findViewById(R.id.btn_message);
					view.setTextColor(getResources().getColor(R.color.peachRed));
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_kuan_lift_down));
					Button view2 = (Button) findViewById(R.id.btn_group);
					view2.setTextColor(getResources().getColor(R.color.white));
					view2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_kuan_right));
				} else {
					Button view = (Button) findViewById(R.id.btn_message);
					view.setTextColor(getResources().getColor(R.color.white));
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_kuan_lift));
					Button view2 = (Button) findViewById(R.id.btn_group);
					view2.setTextColor(getResources().getColor(R.color.peachRed));
					view2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_kuan_right_down));
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		messageListView = (ListView) messageView
				.findViewById(R.id.message_listView);
		messageListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				final MessageModel message = messageAdapter.getItem(position);
				
				// The unread count is cleared before the badge is recomputed, so the tab total
				// drops right away.
				message.setUnread_count(0);
				addTabbarBadge();
				Intent intent = new Intent();
				// Type 10 opens an ordinary private chat, type 4, with the other user. Type 12
				// opens as circle chat type 8. Unknown types also fall back to private chat.
				if(message.getMessage_type()==10){
					intent.setClass(MessageActivity.this, ChatRoomActivity.class);
					intent.putExtra("user_id", message.getAnother_user_id());
					intent.putExtra("NICK_NAME", message.getNick_name());
					intent.putExtra("MESSAGE_TYPE", 4);
					intent.putExtra("USER_AVATAR", message.getUser_avatar());
				}else{
					intent.setClass(MessageActivity.this,
							ChatRoomActivity.class);
					if (message.getMessage_type() == 8
							|| message.getMessage_type() == 16) {
						intent.putExtra("NICK_NAME", message.getCircle_name());
						intent.putExtra("USER_AVATAR",
								message.getCircle_avatar());
					} else {
						intent.putExtra("NICK_NAME", message.getNick_name());
						intent.putExtra("USER_AVATAR",
								message.getUser_avatar());
					}
					intent.putExtra("MESSAGE_TYPE", message.getMessage_type());
					switch (message.getMessage_type()) {
					case 4:
						intent.putExtra("user_id", message.getAnother_user_id());
						break;
					case 16:
					case 8:
						intent.putExtra("user_id", message.getCircle_id());
						break;
					case 12:
						intent.putExtra("MESSAGE_TYPE", 8);
						intent.putExtra("user_id", message.getCircle_id());
						break;
					// Type 11 is a join request. Instead of opening a chat, a dialog approves or
					// rejects it, and the row is removed only when the server answers ok.
					// Returning here skips the read-only handling below.
					case 11:
						new SweetAlertDialog(MessageActivity.this,
								SweetAlertDialog.WARNING_TYPE)
								.setTitleText("")
								.setContentText("是否同意该用户加入圈子？")
								.setCancelText("拒绝")
								.setConfirmText("同意")
								.showCancelButton(true)
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sDialog) {
												UserService service = restAdapter
														.create(UserService.class);
												service.allowUserJoinCircle(
														HSGlobal.getInstance()
																.getToken(),
														HSGlobal.getInstance()
																.getUser_id(),
														message.getCircle_id(),
														message.getAnother_user_id(),
														new Callback<APIModel>() {

															@Override
															public void success(
																	APIModel apiModel,
																	Response response) {
																if (apiModel
																		.isOk()) {
																	Toast.makeText(
																			MessageActivity.this,
																			"审核成功",
																			Toast.LENGTH_SHORT)
																			.show();
																	// The tapped row is removed itself, not its old
																	// position: rows may have been added since the tap.
																	messageAdapter
																			.getDataList()
																			.remove(message);
																	messageAdapter
																			.notifyDataSetChanged();
																}
															}

															@Override
															public void failure(
																	RetrofitError error) {
																showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
															}

														});
												// 取消对话框
												sDialog.dismissWithAnimation();
											}
										})
								.setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sDialog) {
												UserService service = restAdapter
														.create(UserService.class);
												service.rejectUserJoinCircle(
														HSGlobal.getInstance()
																.getToken(),
														HSGlobal.getInstance()
																.getUser_id(),
														message.getCircle_id(),
														message.getAnother_user_id(),
														new Callback<APIModel>() {
															@Override
															public void success(
																	APIModel apiModel,
																	Response response) {
																if (apiModel
																		.isOk()) {
																	Toast.makeText(
																			MessageActivity.this,
																			"拒绝成功",
																			Toast.LENGTH_SHORT)
																			.show();
																	messageAdapter
																			.getDataList()
																			.remove(message);
																	messageAdapter
																			.notifyDataSetChanged();
																}
															}

															@Override
															public void failure(
																	RetrofitError error) {
																showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
															}
														});
												// 取消对话框
												sDialog.dismissWithAnimation();
											}
										}).show();
						return;
					default:
						intent.putExtra("user_id", message.getAnother_user_id());
						intent.putExtra("MESSAGE_TYPE", 4);
						break;
					}
				
				}
				// With a negative request code, startActivityForResult behaves like startActivity
				// and no result is delivered.
				if (!message.isReadOnly()) {
					messageAdapter.notifyDataSetChanged();
					startActivityForResult(intent, -1);
				} else {
					messageAdapter.getDataList().remove(position);
					messageAdapter.notifyDataSetChanged();
				}

			}

		});
		messageAdapter = new MessageAdapter(MessageActivity.this,
				new ArrayList<MessageModel>());
		messageListView.setAdapter(messageAdapter);
		// The first onResume loads the list (it is still empty then). A second load started here
		// could land after the first one's offline replay and wipe the replayed unread counts.

		messageGroupListView = (ExpandableStickyListHeadersListView) groupView
				.findViewById(R.id.lv_messagegroup_listView);
		messageGroupAdapter = new MessageGroupAdapter(this);
		messageGroupListView.setAdapter(messageGroupAdapter);
		messageGroupListView.setOnHeaderClickListener(new OnHeaderClickListener() {

			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				// Header ids 0 to 3 map to my focus, focus me, my friends and my blocked, in that
				// order. They must match the ids the group adapter assigns.
				if (messageGroupListView.isHeaderCollapsed(headerId)) {
					// empty sections are not expanded
					switch ((int) headerId) {
					case 0:
						if (messageGroupAdapter.getData().getMy_focus_total() == 0) {
							return;
						}
						break;
					case 1:
						if (messageGroupAdapter.getData().getFocus_me_total() == 0) {
							return;
						}
						break;
					case 2:
						if (messageGroupAdapter.getData().getMy_friend_total() == 0) {
							return;
						}
						break;
					case 3:
						if (messageGroupAdapter.getData().getMy_blocked_total() == 0) {
							return;
						}
						break;

					}
					messageGroupAdapter.OpenUser((int) headerId);
					messageGroupListView.expand(headerId);
				} else {
					messageGroupAdapter.OpenUser((int) headerId);
					messageGroupListView.collapse(headerId);

				}
			}
		});

		getMessageGroup();

		messageGroupListView = (ExpandableStickyListHeadersListView) groupView
				.findViewById(R.id.lv_messagegroup_listView);
		messageGroupListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						UserGroupModel userGroup = messageGroupAdapter
								.getItem(position);
						boolean isInBlackList = false;
						for (int i = 0; i < blackUserGroupModelList.size(); i++) {
							// A blacklisted user opens the profile screen with state "1". Both
							// extras are passed as strings.
							if (userGroup.getUser_id() == blackUserGroupModelList
									.get(i).getUser_id()) {
								int userId = userGroup.getUser_id();
								int state = 1;
								Intent intent = new Intent();
							    intent.putExtra("state",String.valueOf(state));
							    intent.putExtra("detail_user_id", String.valueOf(userId));
							    intent.setClass(MessageActivity.this,
										PersonalDetailedActivity.class);
								startActivity(intent);
								isInBlackList = true;
								break;
							}
						}
						if (!isInBlackList) {
							// A user id of 0 marks a circle entry, which opens as circle chat type
							// 8 keyed by circle id.
							if (userGroup.getUser_id() != 0) {
								Intent intent = new Intent();
								
								intent.setClass(MessageActivity.this,
										ChatRoomActivity.class);
								intent.putExtra("user_id",
										userGroup.getUser_id());
								intent.putExtra("NICK_NAME",
										userGroup.getNick_name());
								intent.putExtra("USER_AVATAR",
										userGroup.getUser_avatar());
								intent.putExtra("MESSAGE_TYPE", 4);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(MessageActivity.this,
										ChatRoomActivity.class);
								intent.putExtra("user_id",
										userGroup.getCircle_id());
								intent.putExtra("NICK_NAME",
										userGroup.getCircle_name());
								intent.putExtra("USER_AVATAR",
										userGroup.getCircle_avatar());
								intent.putExtra("MESSAGE_TYPE", 8);
								startActivity(intent);
							}
						}

					}

				});

		// One receiver is registered for every action, so the single unregister in onDestroy
		// covers all of them.
		LocalBroadcastManager.getInstance(MessageActivity.this)
		.registerReceiver(mMessageReceiver,
				new IntentFilter("SHOCK_ALL"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("ADD_NEW_FRIEND"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("TYPE_ID_RECEIVE_GIFT"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("APPLY_FOR_JOIN_CIRCLE"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("TYPE_ID_JOIN_CIRCLE_PASS"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("TYPE_ID_JOIN_CIRCLE_REJECT"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("NEW_MESSAGE"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("GET_NEW_CIRCLE_MESSAGE"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("GET_NEW_BAR_MESSAGE"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("APP_TYPE_ID_EXIT_CIRCLE"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("TYPE_ID_USR_MESSAGE"));
		LocalBroadcastManager.getInstance(MessageActivity.this)
				.registerReceiver(mMessageReceiver,
						new IntentFilter("TYPE_ID_SYS_MESSAGE"));

	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {

			// Every registered action arrives here, and the branch is chosen by the msg_type
			// extra, not the action. A missing extra gives -1, which takes the general message
			// path.
			int msg_type = intent.getIntExtra("msg_type", -1);
			
			// 离开圈子时
			if (msg_type == 70 || msg_type == 18) {
				int circleId = Integer.parseInt(intent.getStringExtra("circle_id"));
				List<MessageModel> needRemoveMessages = new ArrayList<MessageModel>();
				for (MessageModel messageModel : messageAdapter.getDataList()) {
					if (messageModel.getCircle_id()==circleId) {
						needRemoveMessages.add(messageModel);
					}
				}
				messageAdapter.getDataList().removeAll(needRemoveMessages);
				messageAdapter.notifyDataSetChanged();
				addTabbarBadge();
			}else if(msg_type == 71){
				int userId = Integer.parseInt(intent.getStringExtra("user_id"));
				List<MessageModel> needRemoveMessages = new ArrayList<MessageModel>();
				for (MessageModel messageModel : messageAdapter.getDataList()) {
					if (messageModel.getAnother_user_id()==userId) {
						needRemoveMessages.add(messageModel);
					}
				}
				messageAdapter.getDataList().removeAll(needRemoveMessages);
				messageAdapter.notifyDataSetChanged();
			} else {
				boolean isSelf = false;
				String user_id = intent.getStringExtra("caller_id");
				String circle_id = intent.getStringExtra("callee_id");

				// When the caller is the current user, the two ids are swapped so that
				// another_user_id always holds the other party and self_user_id holds the current
				// user. isSelf then suppresses the unread count, the local insert and the
				// vibration.
				if (Integer.parseInt(user_id) == HSGlobal.getInstance()
						.getUser_id()) {
					user_id = circle_id;
					circle_id = intent.getStringExtra("caller_id");
					isSelf = true;
				}
				String text = intent.getStringExtra("text");
				String text_type = intent.getStringExtra("text_type");
				String msg_time = intent.getStringExtra("msg_time");
				String imageUrl = intent.getStringExtra("imageUrl");
				String nickname = intent.getStringExtra("nickname");
				int audio_duration = intent.getIntExtra("audio_duration", -1);
				List<MessageModel> messages = messageAdapter.getDataList();
				final MessageModel receivedMessage = new MessageModel();
				receivedMessage
						.setAudio_duration(audio_duration);
				receivedMessage.setSelf_user_id(Integer.valueOf(circle_id));
				receivedMessage.setAnother_user_id(Integer.valueOf(user_id));
				receivedMessage.setText_type(Integer.valueOf(text_type));
				receivedMessage.setMessage_content(text);
				// msg_time is epoch milliseconds sent as a string. For example, "0" is stored as
				// the UTC epoch shown in the device time zone, in "yyyy-MM-dd HH:mm:ss" form.
				Date d = new Date(Long.parseLong(msg_time));
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				receivedMessage.setCreate_date(sf.format(d));
				receivedMessage.setNick_name(nickname);
				receivedMessage.setUser_avatar(imageUrl);
				if (!isSelf)
					receivedMessage.setUnread_count(1);
				receivedMessage.setMessage_type(msg_type);
				// Circle approval types 11, 12 and 13 carry a circle_id. Types 12 and 13 reuse the
				// sender's nickname and image as the circle name and avatar.
				if (msg_type == 11 || msg_type == 12 || msg_type == 13) {
					receivedMessage.setCircle_id(Integer.parseInt(intent
							.getStringExtra("circle_id")));
				}
				if (msg_type == 8 || msg_type == 16) {
					receivedMessage.setCircle_id(Integer.parseInt(intent
							.getStringExtra("circle_id")));
					receivedMessage.setCircle_name(intent
							.getStringExtra("circle_name"));
					receivedMessage.setCircle_avatar(intent
							.getStringExtra("circle_avatar"));
				}
				if (msg_type == 12 || msg_type == 13) {
					receivedMessage.setCircle_name(nickname);
					receivedMessage.setCircle_avatar(imageUrl);
				}

				// remove legacy
				List<MessageModel> shouldBeRemovedList = new ArrayList<MessageModel>();
				for (MessageModel messageModel : messageAdapter.getDataList()) {
					// 圈子消息
					if (msg_type == 8 || msg_type == 12 || msg_type == 13 || msg_type==16) {
						if (messageModel.getSelf_user_id() == receivedMessage
								.getSelf_user_id()
								&& messageModel.getCircle_id() == receivedMessage
										.getCircle_id()
								&& (messageModel.getMessage_type() == 8
										|| messageModel.getMessage_type() == 12
										|| messageModel.getMessage_type() == 13
										|| messageModel.getMessage_type() == 16)) {
							shouldBeRemovedList.add(messageModel);
							if (messageModel.getAnother_user_id() != HSGlobal
									.getInstance().getUserCurrentChatRoomId()
									&& messageModel.getCircle_id() != HSGlobal
											.getInstance()
											.getUserCurrentChatRoomId()) {
								receivedMessage
										.setUnread_count(receivedMessage
												.getUnread_count()
												+ messageModel
														.getUnread_count());
							} else {
								receivedMessage.setUnread_count(0);
							}
						}
					} else {
						if (messageModel.getSelf_user_id() == receivedMessage
								.getSelf_user_id()
								&& messageModel.getAnother_user_id() == receivedMessage
										.getAnother_user_id()
								&& messageModel.getMessage_type() != 8) {
							shouldBeRemovedList.add(messageModel);
							if (messageModel.getAnother_user_id() != HSGlobal
									.getInstance().getUserCurrentChatRoomId()
									&& messageModel.getCircle_id() != HSGlobal
											.getInstance()
											.getUserCurrentChatRoomId()) {
								receivedMessage
										.setUnread_count(receivedMessage
												.getUnread_count()
												+ messageModel
														.getUnread_count());
							} else {
								receivedMessage.setUnread_count(0);
							}
						}
					}

				}
				// Only the new object is read-only for type 13. A tap on a read-only row removes
				// it from the list instead of opening a chat.
				messageAdapter.getDataList().removeAll(shouldBeRemovedList);
				// read only in list
				if (receivedMessage.getMessage_type() == 13)
					receivedMessage.setReadOnly(true);
				else
					receivedMessage.setReadOnly(false);
				// shelter message
				if (!isSelf
						&& (receivedMessage.getMessage_type() == 98 || receivedMessage
								.getMessage_type() == 99)) {
					LocalDBService localDBService = new LocalDBService();
					localDBService.insertMessage(receivedMessage);
				} else if (!isSelf
						&& (receivedMessage.getMessage_type() == 10 || receivedMessage
								.getMessage_type() == 19)) {
					receivedMessage.setMessage_type(98);
					LocalDBService localDBService = new LocalDBService();
					localDBService.insertMessage(receivedMessage);
				} else {
					if (!isSelf
							&& (receivedMessage.getMessage_type() == 15 || receivedMessage
									.getMessage_type() == 3)) {
						receivedMessage.setMessage_type(98);
						LocalDBService localDBService = new LocalDBService();
						localDBService.insertMessage(receivedMessage);
					}
					// The row is inserted before its type is normalised further down. The list
					// holds this same object, so the rewrite to 8 or 4 also changes the listed
					// row.
					messages.add(0, receivedMessage);
					messageAdapter.notifyDataSetChanged();
					if (receivedMessage.getMessage_type() == 8
							|| receivedMessage.getMessage_type() == 11
							|| receivedMessage.getMessage_type() == 12
							|| receivedMessage.getMessage_type() == 13
							|| receivedMessage.getMessage_type() == 10
							|| receivedMessage.getMessage_type() == 16) {
						// Types 12 and 13 become circle chat type 8. Every type outside the circle
						// and type 10 group becomes private chat type 4.
						if(receivedMessage.getMessage_type() == 12||receivedMessage.getMessage_type() == 13){
							receivedMessage.setMessage_type(8);
						}
					} else {
						receivedMessage.setMessage_type(4);
					}
					if (!isSelf) {
						LocalDBService localDBService = new LocalDBService();
						localDBService.insertMessage(receivedMessage);
					}
					// add badage
					if (receivedMessage.getAnother_user_id() != HSGlobal
							.getInstance().getUserCurrentChatRoomId()
							&& receivedMessage.getCircle_id() != HSGlobal
									.getInstance().getUserCurrentChatRoomId())
						addTabbarBadge();

					// own messages and muted circles don't vibrate. The circle settings come over the
					// network, so this runs off the main thread.
					final boolean isSelfMessage = isSelf;
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean skipVibration = isSelfMessage;
							if (receivedMessage.getMessage_type() == 8) {
								UserService service = restAdapter
										.create(UserService.class);
								UserCircleConfigurationsModel userCircleConfigurationsModel = service
										.GetUserCircleConfigurationListSync(HSGlobal
												.getInstance().getToken(), HSGlobal
												.getInstance().getUser_id());
								for (int i = 0; i < userCircleConfigurationsModel
										.getUser_circle_configuration_list().size(); i++) {
									UserCircleConfigurationModel userCircleConfigurationModel = userCircleConfigurationsModel
											.getUser_circle_configuration_list()
											.get(i);
									int circle_id_temp = Integer.parseInt(intent
											.getStringExtra("circle_id"));
									if (circle_id_temp == userCircleConfigurationModel
											.getCircle_id()) {
										if (userCircleConfigurationModel
												.getMute_message() != 0) {
											skipVibration = true;
										}
									}
								}
							}
							if (!skipVibration) {
								Date dt = new Date();
								SimpleDateFormat timeFormat = new SimpleDateFormat(
										"HH:mm");
								String date = timeFormat.format(dt).toString();
								// Times are compared as HHmm integers. For example, with a period of
								// "22:00" to "08:00", 2200 and 800 are compared with the current time. At
								// 23:15 (2315 > 2200) or 07:30 (730 < 800) nothing vibrates, while at
								// 12:00 it does. A period within one day, start before end, holds only
								// between the two. An end of "00:00" always vibrates.
								int start = Integer.parseInt(HSGlobal.getInstance()
										.getUndisturbed_time_start().replace(":", ""));
								int end = Integer.parseInt(HSGlobal.getInstance()
										.getUndisturbed_time_end().replace(":", ""));
								int now = Integer.parseInt(date.replace(":", ""));
								if (HSGlobal.getInstance().getUndisturbed_time_end()
										.equals("00:00")) {
									Vibrator vibrator = (Vibrator) MessageActivity.this
											.getSystemService(Service.VIBRATOR_SERVICE);
									vibrator.vibrate(500);
								} else {
									if (start < end ? now >= start && now < end : now > start || now < end) {
										// inside the do-not-disturb period
									} else {
										Vibrator vibrator = (Vibrator) MessageActivity.this
												.getSystemService(Service.VIBRATOR_SERVICE);
										vibrator.vibrate(500);
									}
								}
							}
						}
					}).start();

					// Reports the message as received over the socket, keyed by the sender and the
					// original msg_time string.
					WebSocketService
							.getInstance()
							.sendReceiveMessage(
									7,
									receivedMessage.getAnother_user_id(),
									HSGlobal.getInstance().getUser_id(),
									msg_time);

					addMeTabbarBadge();
				}
			}

		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_message:
			Button view = (Button) findViewById(R.id.btn_message);
			view.setTextColor(getResources().getColor(R.color.peachRed));
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_kuan_lift_down));
			Button view2 = (Button) findViewById(R.id.btn_group);
			view2.setTextColor(getResources().getColor(R.color.white));
			view2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_kuan_right));
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.btn_group:
			Button view3 = (Button) findViewById(R.id.btn_message);
			view3.setTextColor(getResources().getColor(R.color.white));
			view3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_kuan_lift));
			Button view4 = (Button) findViewById(R.id.btn_group);
			view4.setTextColor(getResources().getColor(R.color.peachRed));
			view4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_kuan_right_down));
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.rl_message2:
			Intent intent = new Intent();
			intent.setClass(MessageActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_Recharge:
			Intent intent1 = new Intent();
			intent1.setClass(MessageActivity.this, AddFriendActivity.class);
			startActivity(intent1);
			break;
		}

	}

	private void getMessage() {
		UserService service = restAdapter.create(UserService.class);
		service.getRecentMessages(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				new Callback<MessagesModel>() {

					@Override
					public void success(MessagesModel messagesModel,
							Response response) {
						if (messagesModel.isOk()) {
							messageAdapter.getDataList().clear();
							messageAdapter.getDataList().addAll(
									messagesModel.getRecent_message_list());

							messageAdapter.notifyDataSetChanged();
							addTabbarBadge();
							HSConstants.IsfirstComeHomePage = true;
							// Offline messages are handed to the socket handler only after the
							// list has been replaced, so the clear above does not wipe them. The
							// buffer is then emptied so they are not handled twice.
							for (String temp : HSConstants.getOfflineMessageList) {
								WebSocketService.getInstance().handleMessage(
										temp);
							}
							HSConstants.getOfflineMessageList.clear();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	private void getMessageGroup() {

		UserService service = restAdapter.create(UserService.class);
		service.getUserGroup(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), HSGlobal.getInstance()
				.getLast_loc_lat(), HSGlobal.getInstance().getLast_loc_lon(),
				new Callback<UserGroupsModel>() {
					@Override
					public void success(UserGroupsModel userGroupsModel,
							Response response) {
						if (userGroupsModel.isOk()) {

							// The blacklist is rebuilt from scratch on every load. A tap in the
							// group list checks it to open a profile instead of a chat.
							blackUserGroupModelList.clear();
							for (int i = 0; i < userGroupsModel
									.getMy_blocked_list().size(); i++) {
								blackUserGroupModelList.add(userGroupsModel
										.getMy_blocked_list().get(i));
							}
							messageGroupAdapter.setData(userGroupsModel);
							messageGroupAdapter.notifyDataSetChanged();
							// All four sections start collapsed after new data, whatever their
							// previous state.
							messageGroupListView.collapse(0L);
							messageGroupListView.collapse(1L);
							messageGroupListView.collapse(2L);
							messageGroupListView.collapse(3L);

						} else {
							try {
								showSimpleWarnDialog(userGroupsModel
										.getMessage());
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	private void GetUserCircleConfigurationList() {
		UserService service = restAdapter.create(UserService.class);
		service.GetUserCircleConfigurationList(HSGlobal.getInstance()
				.getToken(), HSGlobal.getInstance().getUser_id(),
				new Callback<UserCircleConfigurationsModel>() {
					@Override
					public void success(
							UserCircleConfigurationsModel userCircleConfigurationsModel,
							Response response) {
						// Vibrates once for each circle whose mute_message is 0.
						for (int i = 0; i < userCircleConfigurationsModel
								.getUser_circle_configuration_list().size(); i++) {
							UserCircleConfigurationModel userCircleConfigurationModel = userCircleConfigurationsModel
									.getUser_circle_configuration_list().get(i);
							if (userCircleConfigurationModel.getMute_message() == 0) {
								Vibrator vibrator = (Vibrator) MessageActivity.this
										.getSystemService(Service.VIBRATOR_SERVICE);
								vibrator.vibrate(500);
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A second press within waitTime of the first finishes the screen. Otherwise the toast is
		// shown and the press time is recorded.
		if ((currentTime - touchTime) >= waitTime) {
			exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
			exitToast.show();
			touchTime = currentTime;
		} else {
			exitToast.cancel();
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		LocalBroadcastManager.getInstance(MessageActivity.this)
				.unregisterReceiver(mMessageReceiver);
		HSConstants.IsfirstComeHomePage = false;   // kept again for the next message tab
		super.onDestroy();
	}

	/**
	 * Sums the unread counts of all listed rows onto the second tab. The text is 12sp for 1–9, 9sp
	 * for 10–99 and 7sp from 100 up. A total of 0 or less hides the badge.
	 */
	private void addTabbarBadge() {
		TextView badge = (TextView) HS_TabActivity.tabHost.getTabWidget()
				.getChildAt(1).findViewById(R.id.new_notifications);
		int unreadCount = 0;
		for (MessageModel messageModel : messageAdapter.getDataList()) {
			unreadCount += messageModel.getUnread_count();
		}
		if (unreadCount > 0) {
			badge.setText(String.valueOf(unreadCount));
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			if (unreadCount >= 10)
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			if (unreadCount >= 100)
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);

			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/**
	 * Same badge sizing on the fifth tab, but the count comes from the local database rather than
	 * from the list.
	 */
	private void addMeTabbarBadge() {
		TextView badge = (TextView) HS_TabActivity.tabHost.getTabWidget()
				.getChildAt(4).findViewById(R.id.new_notifications);
		int unreadCount = new LocalDBService().getUnreadMessageCount(HSGlobal
				.getInstance().getUser_id());
		if (unreadCount > 0) {
			badge.setText(String.valueOf(unreadCount));
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			if (unreadCount >= 10)
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			if (unreadCount >= 100)
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);

			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/** 页面时长统计 **/
		MobclickAgent.onPageStart("MessageActivity");
		MobclickAgent.onResume(this);
		// Failures while reloading are swallowed so that resuming the screen never throws.
		try {
			getMessageGroup();
		} catch (Exception e) {
		}
		try {
			// Recent messages are fetched again only when the list is empty or a refresh was
			// requested.
			if (messageAdapter.getDataList().size() == 0 || isNeedRefresh) {
				getMessage();
				isNeedRefresh = false;
				addTabbarBadge();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		/** 页面时长统计 **/
		MobclickAgent.onPageEnd("MessageActivity");
		MobclickAgent.onPause(this);
		// The group adapter is told about the pause so it can react to the screen going to the
		// background.
		messageGroupAdapter.onPause();
	}
}

/*
 * Binds a list of PersonDynamicModel posts to feed rows in a ListView, reusing row views through a
 * DynamicHolder stored in each view's tag. getView fills a row from the model at its position,
 * turns the creation time into relative text, and wires the row's click handlers. Taps on the
 * image, play or comment areas open DynamicDetailsActivity for a result. The share area writes
 * share text into HomePageActivity's static fields and shows its panel. The follow and like
 * controls call UserService through Retrofit, change the shared list and then redraw it.
 */
package com.renrenex.android.chs.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.helper.RecyclableImageView;
import com.renrenex.android.chs.helper.clickguard.ClickGuard;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.PersonDynamicModel;
import com.renrenex.android.chs.model.UserDetailsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.squareup.okhttp.OkHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class HomePageAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private View view;
	/**
	 * Held by reference, not copied, so the adapter, getDataList callers and the click callbacks
	 * all read and write the same list; anyone else who changes it must call notifyDataSetChanged.
	 */
	List<PersonDynamicModel> personDynamicModel;
	private String date;
	private String timeText;
	/**
	 * Only passed on to DynamicDetailsActivity as the "adapter_type" extra; it stays 0 until
	 * setAdapterType is called.
	 */
	private int adapterType;
	
	private UserDetailsModel userDetailsModel;
	private BaseActivity baseActivity;
	/**
	 * Receives follow changes only after the server confirms them; it must be set before a follow
	 * button is tapped.
	 */
	private OnClickConcernListener listener;
	private static final long minute = 60 * 1000;// 1分钟
	private static final long hour = 60 * minute;// 1小时
	private static final long day = 24 * hour;// 1天
	/**
	 * A month is counted as a flat 31 days and a year as 12 of those, 372 days, so
	 * getTimeFormatText's units are approximate.
	 */
	private static final long month = 31 * day;// 月
	private static final long year = 12 * month;// 年
	
	private long mLastClick_love = 0;

	private long mLastClick_concern = 0;

	/**
	 * Keeps the caller's list and builds the inflater from the activity; the activity is also used
	 * for the screen metrics, dialogs and starting detail screens.
	 */
	public HomePageAdapter(Activity context,
			List<PersonDynamicModel> personDynamicModel) {
		this.activity = context;
		this.personDynamicModel = personDynamicModel;
		inflater = LayoutInflater.from(activity);
	}
	
	/**定义接口*/
	public interface OnClickConcernListener{
		void onClick(boolean focused, int userId);
	}
	
	public void setOnClickConcernListener(OnClickConcernListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return personDynamicModel.size();
	}

	@Override
	public Object getItem(int position) {
		return personDynamicModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable when rows are removed.
		return position;
	}
	
	/**
	 * Returns the live list the adapter reads, not a copy.
	 */
	public List<PersonDynamicModel> getDataList() {
        return personDynamicModel;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both position and positionTemp are final copies of the same value, captured by the click
		// handlers below. Because handlers are set again on every bind, a recycled view always
		// acts on the row it currently shows.
		final int positionTemp = position;
		final DynamicHolder holder;
		// Lookups run only when a new row is inflated; reused views get their holder back from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.homepage_listview_item, parent, false);
			holder = new DynamicHolder();
			holder.rel1 = (RelativeLayout)convertView.findViewById(R.id.rel1);
			holder.img_Dynamic = (RecyclableImageView)convertView.findViewById(R.id.img_Dynamic);
			holder.img_videoIcon = (ImageView)convertView.findViewById(R.id.img_videoIcon);
			holder.txt_videoTime = (TextView)convertView.findViewById(R.id.txt_videoTime);
			holder.img_head = (ImageView)convertView.findViewById(R.id.img_head);
			holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
			holder.txt_Date = (TextView)convertView.findViewById(R.id.txt_Date);
			holder.txt_content = (TextView)convertView.findViewById(R.id.txt_content);
			holder.btn_Concern = (Button)convertView.findViewById(R.id.btn_Concern);
			holder.rel_play = (RelativeLayout)convertView.findViewById(R.id.rel_play);
			holder.rel_love = (RelativeLayout)convertView.findViewById(R.id.rel_love);
			holder.rel_Comments= (RelativeLayout)convertView.findViewById(R.id.rel_Comments);
			holder.rel_Shared = (RelativeLayout)convertView.findViewById(R.id.rel_Shared);
			holder.txt_play = (TextView)convertView.findViewById(R.id.txt_play);
			holder.txt_love = (TextView)convertView.findViewById(R.id.txt_love);
			holder.img_love = (ImageView)convertView.findViewById(R.id.img_love);
			holder.txt_Comments = (TextView)convertView.findViewById(R.id.txt_Comments);
			holder.txt_Shared = (TextView)convertView.findViewById(R.id.txt_Shared);
			holder.txt_Concern = (TextView)convertView.findViewById(R.id.txt_Concern);
			holder.img_Concern = (ImageView)convertView.findViewById(R.id.img_Concern);
			holder.txt_EndConcern = (TextView)convertView.findViewById(R.id.txt_EndConcern);
			convertView.setTag(holder);
		} else {
			holder = (DynamicHolder) convertView.getTag();
		}
		final PersonDynamicModel personDynamic = personDynamicModel.get(position);

		// Sets the image container's height to the screen width, which makes the cover square;
		// e.g. a 1080-pixel-wide screen gives a 1080-pixel-tall area.
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		holder.rel1.getLayoutParams().height = width;
		// Swaps ".jpg" for "_big.jpg" in the cover address and appends an image-processing query
		// asking for a 500x500 thumbnail. The result is loaded with HSGlobal's on-disk-only
		// options.
		String imageAddress = personDynamic.getCover_address().replace(".jpg","_big.jpg")+"?imageMogr2/auto-orient/thumbnail/500x500";
		HSGlobal.getInstance().getImageLoader().displayImage(imageAddress
				,holder.img_Dynamic, HSGlobal.getInstance()
						.getOnlyOnDiskOptions());
		
		// Content type 0 hides the play area and shows the item count with a suffix; any other
		// type shows the play area and the video icon. The else branch sets the icon and time
		// visible again, which a recycled view needs.
		if (personDynamic.getContent_type() == 0) {
			holder.rel_play.setVisibility(View.GONE);
			holder.img_videoIcon.setImageResource(R.drawable.ic_image);
			holder.txt_videoTime.setText(personDynamic.getContent_count() + "张");
		} else {
			holder.img_videoIcon.setVisibility(View.VISIBLE);
			holder.txt_videoTime.setVisibility(View.VISIBLE);
			holder.txt_videoTime.setText(personDynamic.getContent_count());
			holder.img_videoIcon.setImageResource(R.drawable.ic_spshow);
			holder.rel_play.setVisibility(View.VISIBLE);
		}
		
		String imageUrl;
		// For the signed-in user's own rows that carry a non-empty avatar, the avatar kept in
		// HSGlobal is shown instead of the row's own avatar.
		if(personDynamic.getUser_id() == HSGlobal.getInstance().getUser_id() && personDynamic.getUser_avatar().length()>0){
			imageUrl = HSGlobal.getInstance().getUser_avatar();
		}else{
			imageUrl = personDynamic.getUser_avatar();
		}
		
		HSGlobal.getInstance().getImageLoader().displayImage(imageUrl,
				holder.img_head, new ImageSize(28,28));
		holder.txt_name.setText(personDynamic.getNick_name());
		
		// Strips "T", "Z", "-" and ":" from the create date so it becomes a plain digit string
		// matching yyyyMMddHHmmss. If parsing fails, that stripped string is shown as it is
		// instead of relative text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		timeText = personDynamic.getCreate_date();
		timeText = timeText.replace("T", "");
		timeText = timeText.replace("Z", "");
		timeText = timeText.replace("-", "");
		timeText = timeText.replace(":", ""); 
		try {
			Date date = sdf.parse(timeText);
			timeText = getTimeFormatText(date);
		} catch (ParseException e) {
		           e.printStackTrace();
		}
	    holder.txt_Date.setText(timeText);

	    // Builds "#" + type name + "#" + a two-character filler + description. redLength covers
	    // the type name plus both "#" marks; e.g. a type name of length 3 gives redLength 5. Then
	    // characters 0–4 get the first color, 5–6 (the filler) are transparent and act as a gap,
	    // and 7 to the end get the second color.
	    SpannableString ss = new SpannableString("#"+personDynamic.getDynamic_type_name()+"#间隔"+personDynamic.getDynamic_description());
	    int redLength = personDynamic.getDynamic_type_name().length()+2;
	    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f7514b"))
	    		, 0,redLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ss.setSpan(new ForegroundColorSpan(Color.TRANSPARENT)
	    		, redLength,redLength+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#575757"))
	    		, redLength+2,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    holder.txt_content.setText(ss);
		
	    // Each counter shows a fixed label when it is zero and the number otherwise. The love icon
	    // also switches by whether the favor count is zero, not by whether this user has favored
	    // it.
	    if (personDynamic.getPlay_video_count() == 0) {
			holder.txt_play.setText("播放");
		} else {
			holder.txt_play.setText(String.valueOf(personDynamic.getPlay_video_count()));
		}
	    if (personDynamic.getFavor_count() == 0) {
			holder.txt_love.setText("喜欢");
			holder.img_love.setImageResource(R.drawable.ic_love);
		} else {
			holder.img_love.setImageResource(R.drawable.ic_love_02);
			holder.txt_love.setText(Integer.toString(personDynamic.getFavor_count()));
		}
	    if (personDynamic.getComment_count() == 0) {
			holder.txt_Comments.setText("评论");
		} else {
			holder.txt_Comments.setText(Integer.toString(personDynamic
					.getComment_count()));
		}
		// INVISIBLE rather than GONE hides the follow button on the user's own posts while keeping
		// its space in the layout.
		if(personDynamic.getUser_id()==HSGlobal.getInstance().getUser_id()){
			holder.btn_Concern.setVisibility(View.INVISIBLE);
		}else{
			holder.btn_Concern.setVisibility(View.VISIBLE);
			// A followed user shows the end-follow text in place of the follow label and icon.
			if(personDynamic.isHas_focused()){
				holder.txt_Concern.setVisibility(View.INVISIBLE);
				holder.img_Concern.setVisibility(View.INVISIBLE);
				holder.txt_EndConcern.setVisibility(View.VISIBLE);
			}else{
				holder.txt_Concern.setText("关注");
				holder.img_Concern.setVisibility(View.VISIBLE);
				holder.txt_Concern.setVisibility(View.VISIBLE);
				holder.txt_EndConcern.setVisibility(View.INVISIBLE);
			}
		}
		
		holder.img_Dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores this row's share text first so the detail screen's share action uses it.
				// Then the detail screen is opened with ids and counts as string extras and
				// request code 1.
				setSharedTitleAndContent(personDynamicModel.get(position));
				Intent intent = new Intent();
				intent.putExtra("user_id", String.valueOf(
						personDynamic.getUser_id()));
				intent.putExtra("user_dynamic_history_id", String.valueOf(
						personDynamic.getUser_dynamic_history_id()));
				intent.putExtra("rownumber", String.valueOf(positionTemp));
				intent.putExtra("play_count", String.valueOf(
						personDynamic.getPlay_video_count()));
				intent.putExtra("adapter_type", adapterType);
				intent.setClass(activity, DynamicDetailsActivity.class);
				activity.startActivityForResult(intent, 1);
			}
		});
		
		
		holder.btn_Concern.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new OkHttpClient and RestAdapter are built on every tap.
				OkHttpClient httpClient = new OkHttpClient();
				RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint("http://api.app.example:8385//api")
						.setClient(new OkClient(httpClient))
						.build();
				
				UserService service = restAdapter.create(UserService.class);
				
					// The follow state is read from the list at tap time, not from the captured
					// model, so a toggle that has already succeeded is taken into account.
					if(personDynamicModel.get(positionTemp).isHas_focused()){
						
						service.UserFocusCancel(
								HSGlobal.getInstance().getToken()
								,HSGlobal.getInstance().getUser_id()
								,personDynamic.getUser_id(), new Callback<APIModel>() {
							@Override
							public void success(APIModel apiModel, Response response) {
							try{
							
							 // On success the list entry is flipped and the listener told. Any
							 // exception in this block, including one from an unset listener, is
							 // swallowed, and the list is redrawn either way. With Retrofit 1 on
							 // Android these callbacks run on the main thread, so touching the
							 // adapter here is allowed.
							 if(apiModel.isOk()){
								 personDynamicModel.get(positionTemp).setHas_focused(false);
								 listener.onClick(false,personDynamicModel.get(positionTemp).getUser_id());
							 }else{
								 new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
									.setTitleText("嗨秀")
									.setContentText(apiModel.getMessage())
									.setConfirmText("确定")
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.dismissWithAnimation();
										}
									})
									.show();
							}	
								}catch (Exception e){
								
								}
								notifyDataSetChanged();
							}

							// A network failure leaves the follow state unchanged and shows
							// nothing.
							@Override
							public void failure(RetrofitError error) {
							}
						});
						
					}else{
						// Same flow as the unfollow branch, but it marks the entry followed and
						// reports true to the listener.
						service.UserNeedFocus(
								HSGlobal.getInstance().getToken(),
								HSGlobal.getInstance().getUser_id(), personDynamic.getUser_id(), new Callback<APIModel>() {
							@Override
							public void success(APIModel apiModel, Response response) {
							try{
							if(apiModel.isOk()){
								 personDynamicModel.get(positionTemp).setHas_focused(true);
								 listener.onClick(true,personDynamicModel.get(positionTemp).getUser_id());
							}else{
								new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("嗨秀")
								.setContentText(apiModel.getMessage())
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismissWithAnimation();
									}
								})
								.show();
							}
								} catch (Exception e) {
								}
								notifyDataSetChanged();
							}

							@Override
							public void failure(RetrofitError error) {
							}
						});
					}

				holder.btn_Concern.setClickable(true);
			}
		});
		
		holder.rel_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSharedTitleAndContent(personDynamicModel.get(position));
				Intent intent = new Intent();
				intent.putExtra("user_id", String.valueOf(
						personDynamic.getUser_id()));
				intent.putExtra("user_dynamic_history_id", String.valueOf(
						personDynamic.getUser_dynamic_history_id()));
				intent.putExtra("rownumber", String.valueOf(positionTemp));
				intent.putExtra("play_count", String.valueOf(
						personDynamic.getPlay_video_count()));
				intent.putExtra("adapter_type", adapterType);
				intent.setClass(activity, DynamicDetailsActivity.class);
				activity.startActivityForResult(intent, 1);
			}
		});
		
		holder.rel_love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OkHttpClient httpClient = new OkHttpClient();
				RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint("http://api.app.example:8385//api")
						.setClient(new OkClient(httpClient))
						.build();
				
				UserService service = restAdapter.create(UserService.class);
				
				// Favored state is read from the list at tap time; success undoes or adds the
				// favor and adjusts the count by one.
				if (personDynamicModel.get(positionTemp).isHas_favored()) {

					service.getUndoDynamicFavor(
							HSGlobal.getInstance().getToken(),
							HSGlobal.getInstance().getUser_id(),
							personDynamic.getUser_dynamic_history_id(), new Callback<APIModel>() {
						@Override
						public void success(APIModel apiModel, Response response) {
							// The count is decremented in the list, and the row's text is written
							// from the captured model. notifyDataSetChanged below then rebinds the
							// row from the list anyway.
							if(apiModel.isOk()){
								personDynamicModel.get(positionTemp).setHas_favored(false);
								personDynamicModel.get(positionTemp).setFavor_count(
										personDynamicModel.get(positionTemp).getFavor_count()-1);
							
								if((personDynamicModel.get(positionTemp).getFavor_count()-1)==0){
									holder.txt_love.setText(Integer.toString(personDynamic
											.getFavor_count()));
								}else{
									holder.txt_love.setText(Integer.toString(personDynamic
											.getFavor_count()));
								}
							}else{
								// When the server refuses, confirming the dialog removes this row
								// from the list and redraws it.
								new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("嗨秀")
								.setContentText(apiModel.getMessage())
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										personDynamicModel.remove(positionTemp);
										notifyDataSetChanged();
										sweetAlertDialog.dismissWithAnimation();
									}
								})
								.show();
							}
							notifyDataSetChanged();
						}

						@Override
						public void failure(RetrofitError error) {
							// A transport failure only shows the network error title; the list is
							// left untouched.
							new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
									.setTitleText(HSMessages.NETWORK_ERROR).show();
						}
					});
					

				} else {
					service.getAddDynamicFavor(
							HSGlobal.getInstance().getToken(),
							HSGlobal.getInstance().getUser_id(),
							personDynamic.getUser_dynamic_history_id(), new Callback<APIModel>() {
						@Override
						public void success(APIModel apiModel, Response response) {
							if(apiModel.isOk()){
								// The entry is marked favored and its count goes up by one, e.g. 4
								// becomes 5. The redraw below then shows 5 and the filled love
								// icon.
								personDynamicModel.get(positionTemp).setHas_favored(true);
								personDynamicModel.get(positionTemp).setFavor_count(
										personDynamicModel.get(positionTemp).getFavor_count()+1);
							}else{
								new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("嗨秀")
								.setContentText(apiModel.getMessage())
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										personDynamicModel.remove(positionTemp);
										notifyDataSetChanged();
										sweetAlertDialog.dismissWithAnimation();
									}
								})
								.show();
							}
							notifyDataSetChanged();
						}

						@Override
						public void failure(RetrofitError error) {
							new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
							.setTitleText(HSMessages.NETWORK_ERROR).show();
						}
					});
				}
				
				holder.rel_love.setClickable(true);
			}
		});
		// Registered after both listeners have been set, with the like area and the follow button
		// as its arguments.
		ClickGuard.guard(holder.rel_love,holder.btn_Concern);
		
		holder.rel_Comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				setSharedTitleAndContent(personDynamicModel.get(position));
				Intent intent = new Intent();
				intent.putExtra("user_id", String.valueOf(
						personDynamic.getUser_id()));
				intent.putExtra("user_dynamic_history_id", String.valueOf(
						personDynamic.getUser_dynamic_history_id()));
				// Differs from the image and play handlers only by the extra "user_state" set to
				// "1".
				intent.putExtra("user_state", String.valueOf(1));
				intent.putExtra("rownumber", String.valueOf(positionTemp));
				intent.putExtra("play_count", String.valueOf(
						personDynamic.getPlay_video_count()));
				intent.putExtra("adapter_type", adapterType);
				intent.setClass(activity, DynamicDetailsActivity.class);
				activity.startActivityForResult(intent, 1);
			}
		});
		
		//分享
		holder.rel_Shared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share panel reads the static fields set here, so they must be written before
				// the tab bar is hidden and the panel is shown.
				setSharedTitleAndContent(personDynamicModel.get(position));
				HS_TabActivity.hideTabbar();
				HomePageActivity.showSharePanel();
			}
		});
		
		return convertView;
	}
	
	/**将时间转换为相对时间文字*/
	private String getTimeFormatText(Date date) {
		// A null date gives null. The difference is compared against the largest unit first, and
		// the count is the whole number of that unit. E.g. 90 minutes is more than one hour but
		// less than a day, so 90/60 = 1 hour. Exactly 60000 ms is not greater than a minute, so it
		// counts as just now. Future dates give a negative difference and also fall through to
		// just now.
		if (date == null) {
			return null;
		}
		String timeFormatText = null;
		long diff = new Date().getTime() - date.getTime();//这样得到的差值是毫秒级别
		long r = 0;
		if (diff > year) {
			r = (diff / year);
			timeFormatText = r + "年前";
		}else if (diff > month) {
			r = (diff / month);
			timeFormatText = r + "个月前";
		}else if (diff > day) {
			r = (diff / day);
			timeFormatText = r + "天前";
		}else if (diff > hour) {
			r = (diff / hour);
			timeFormatText = r + "个小时前";
		}else if (diff > minute) {
			r = (diff / minute);
			timeFormatText = r + "分钟前";
		}else {
			timeFormatText = "刚刚";
		}
		
		return timeFormatText;
	}
	
	/**设置分享标题和内容*/
	public void setSharedTitleAndContent(PersonDynamicModel personDynamic){
		// Sets the static share id, content and title that HomePageActivity reads. A null or empty
		// description falls back to a fixed text, and content type 0 picks the image title while
		// any other type picks the video title.
		HomePageActivity.sharedId = personDynamic.getUser_dynamic_history_id();
		if(personDynamic.getDynamic_description()==null){
			HomePageActivity.sharedContent = "嗨秀分享";
			
		}else{
			if(personDynamic.getDynamic_description().length()>0){
				HomePageActivity.sharedContent = personDynamic.getDynamic_description();
			}else{
				HomePageActivity.sharedContent = "嗨秀分享";
			}
			
		}
		
		if (personDynamic.getContent_type() == 0) {
			HomePageActivity.sharedTitle = "精彩图片 来自于-嗨秀";
		} else {
			HomePageActivity.sharedTitle = "热门视频 来自于-嗨秀";
		}
	}
	
	/**
	 * Maps a space (32) to char 12288 and shifts every char from 33 to 126 up by 65248, e.g. 'A'
	 * (65) becomes 65313. All other chars, including control chars and 127, are left unchanged. A
	 * null value throws.
	 */
	public String ToSBC(String value) {
		char[] c = value.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] < 127 && c[i] > 32) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	public int getAdapterType() {
		return adapterType;
	}
	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}
	
//==================================
// holder
//==================================
	
	class DynamicHolder{
		RelativeLayout rel1;
		RecyclableImageView img_Dynamic;
		ImageView img_videoIcon;
		TextView txt_videoTime;
		ImageView img_head;
		TextView txt_name;
		TextView txt_Date;
		TextView txt_content;
		Button btn_Concern;
		RelativeLayout rel_play;
		RelativeLayout rel_love;
		RelativeLayout rel_Comments;
		RelativeLayout rel_Shared;
		TextView txt_play;
		TextView txt_love;
		ImageView img_love;
		TextView txt_Comments;
		TextView txt_Shared;
		TextView txt_Concern;
		ImageView img_Concern;
		TextView txt_EndConcern;
	}
}

/*
 * Binds each user dynamic to a list row and handles the row's clicks. getView inflates a row once,
 * caches its child views in a DynamicHolder kept as the view tag, then fills in date, time, cover,
 * avatar, description and counters from the model at that position. Clicks on the cover,
 * description, play and comments areas open DynamicDetailsActivity with the dynamic's user id and
 * history id. The love area toggles a like through UserService; on success it changes has_favored
 * and favor_count in the shared list and calls notifyDataSetChanged, so the row is redrawn from
 * the model.
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.homepage.DynamicDetailsActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.PersonDynamicModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class PersonDynamicAdapter extends BaseAdapter {
	private String date;
	private String trim;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Backing list. getDataList returns this same object, so the activity's additions and clears
	 * change what is shown once notifyDataSetChanged is called.
	 */
	List<PersonDynamicModel> personDynamicModel;
	/**
	 * Holds the row bound most recently by getView; the like callbacks read it when they finish.
	 */
	DynamicHolder holder = null;
	/**
	 * Shared by the cover image and the description area. The row position is read from the
	 * clicked view's tag, so one listener serves every row.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//获取data位置数据
			PersonDynamicModel personDynamicModel2=personDynamicModel.get((Integer) v.getTag());
			Intent intent = new Intent();
			intent.putExtra("user_id", String.valueOf(personDynamicModel2.getUser_id()));
			intent.putExtra("user_dynamic_history_id", String.valueOf(personDynamicModel2.getUser_dynamic_history_id()));
			intent.setClass(activity, DynamicDetailsActivity.class);
			v.getContext().startActivity(intent);
	    	return;
		}
	};

	public PersonDynamicAdapter(Activity c, List<PersonDynamicModel> personDynamicModel) {
		activity = c;
		this.personDynamicModel = personDynamicModel;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return personDynamicModel.size();
	}

	@Override
	public Object getItem(int i) {
		return personDynamicModel.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id; rows carry no stable ids.
		return i;
	}

	public List<PersonDynamicModel> getDataList() {
		return personDynamicModel;
	}

	@Override
	public View getView(final int position, View convoyView, ViewGroup parent) {
		final int positionTemp=position;
		// Child views are inflated and looked up only for a fresh row; a recycled row brings its
		// holder in its tag.
		if (convoyView == null) {
			convoyView = inflater.inflate(
					R.layout.person_dynamic_listview_item, parent, false);
			holder = new DynamicHolder();
            holder.rel_personDynamic_listview_item=(RelativeLayout) convoyView.findViewById(R.id.rel_personDynamic_listview_item);
			holder.create_date = (TextView) convoyView
					.findViewById(R.id.txt_Date);
			holder.create_trim = (TextView) convoyView
					.findViewById(R.id.txt_Trim);
			holder.img_DynamicContents = (ImageView) convoyView
					.findViewById(R.id.img_DynamicContents);
			holder.img_videoIcon = (ImageView) convoyView
					.findViewById(R.id.img_videoIcon);
			holder.txt_videoTime = (TextView) convoyView
					.findViewById(R.id.txt_videoTime);
			holder.img_head = (ImageView) convoyView.findViewById(R.id.img_head);
			holder.txt_dynamic_description = (TextView) convoyView
					.findViewById(R.id.txt_dynamic_description);
			holder.rel_play=(RelativeLayout) convoyView.findViewById(R.id.rel_play);
			holder.rel_love=(RelativeLayout) convoyView.findViewById(R.id.rel_love);
			holder.rel_Comments=(RelativeLayout) convoyView.findViewById(R.id.rel_Comments);
			holder.rel_Shared=(RelativeLayout) convoyView.findViewById(R.id.rel_Shared);
			holder.txt_play=(TextView) convoyView.findViewById(R.id.txt_play);
			holder.txt_love=(TextView) convoyView.findViewById(R.id.txt_love);
			holder.txt_Comments=(TextView) convoyView.findViewById(R.id.txt_Comments);
			holder.txt_Shared=(TextView) convoyView.findViewById(R.id.txt_Shared);
			holder.rel_DynamicDescription=(RelativeLayout) convoyView.findViewById(R.id.rel_DynamicDescription);
			holder.img_love=(ImageView) convoyView.findViewById(R.id.img_love);
			convoyView.setTag(holder);
		} else {
			holder = (DynamicHolder) convoyView.getTag();
		}

		final PersonDynamicModel personDynamic = personDynamicModel.get(position);
		// With exactly one item in the list, the row is stretched to the full screen height in
		// pixels.
		if(personDynamicModel.size()==1){
		   // 获取屏幕的分辨率
		   DisplayMetrics metric = new DisplayMetrics();
	       activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		   int height = metric.heightPixels; 
		   holder.rel_personDynamic_listview_item.getLayoutParams().height=height;
		}
		//格式化日期
	    date =personDynamic.getCreate_date();
		date =date.replace("T"," ");
		date =date.replace("Z"," ");
		date =date.substring(0,date.length()-15);

		// create_date is read in a form like yyyy-MM-ddTHH:mm:ss. After T and Z become spaces,
		// characters 5 to 10 are the "MM-dd " part, trailing space included. The string needs at
		// least 16 characters or substring throws.
		date =personDynamic.getCreate_date();
		date =date.replace("T"," ");
		date =date.replace("Z"," ");
		date =date.substring(5,11);

		// Characters 11 to 15 of the same string give the HH:mm time.
		trim =personDynamic.getCreate_date();
		trim =trim.replace("T"," ");
		trim =trim.replace("Z"," ");
		trim =trim.substring(11,16);	

		holder.create_date.setText(date);
		holder.create_trim.setText(trim);
		// Every ".jpg" in the cover address becomes "_big.jpg" so the larger image is loaded,
		// drawn through the global image loader with its disk-only options.
		HSGlobal
				.getInstance()
				.getImageLoader()
				.displayImage(
						personDynamic.getCover_address().replace(".jpg", "_big.jpg"),
						holder.img_DynamicContents, HSGlobal.getInstance()
								.getOnlyOnDiskOptions());

		// Content type 0 hides the video icon, the duration text and the play area; any other
		// value shows them.
		if (personDynamic.getContent_type() == 0) {
			holder.img_videoIcon.setVisibility(View.GONE);
			holder.txt_videoTime.setVisibility(View.GONE);
			holder.rel_play.setVisibility(View.GONE);
		} else {
			holder.img_videoIcon.setVisibility(View.VISIBLE);
			holder.txt_videoTime.setVisibility(View.VISIBLE);
			holder.txt_videoTime.setText(personDynamic.getContent_count());
			holder.rel_play.setVisibility(View.VISIBLE);
		}

		Picasso.with(activity)
				.load(personDynamic.getUser_avatar()
						).into(holder.img_head);
		// Each counter below shows its label word when it is zero and the number otherwise. A zero
		// favor count also picks the ic_love image instead of ic_love_02.
		holder.txt_dynamic_description.setText(personDynamic.getDynamic_description());
		//判断播放数量是否为0
		if(personDynamic.getPlay_video_count() ==0){
			holder.txt_play.setText("播放");
		}else{
			holder.txt_play.setText(String.valueOf(personDynamic.getPlay_video_count()));
		}
		//判断喜欢数量是否为0
		if(personDynamic.getFavor_count()==0){
			holder.img_love.setImageResource(R.drawable.ic_love);
			holder.txt_love.setText("喜欢");
		}else{
			holder.img_love.setImageResource(R.drawable.ic_love_02);
			holder.txt_love.setText(Integer.toString(personDynamic.getFavor_count()));
		}
		if (personDynamic.getComment_count()==0){
			holder.txt_Comments.setText("评论");
		}else{
			holder.txt_Comments.setText(Integer.toString(personDynamic.getComment_count()));
		}
		//图片 点击事件
		holder.img_DynamicContents.setTag(position);
		// Tags are set again on every bind because recycled rows move to new positions, and the
		// shared listener depends on them.
		holder.rel_DynamicDescription.setTag(position);
		holder.img_DynamicContents.setOnClickListener(listener);
		holder.rel_DynamicDescription.setOnClickListener(listener);
		
		// Captures the personDynamic of this bind, so the click opens details for the item bound
		// here.
		holder.rel_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

		     	Intent intent = new Intent();
				intent.putExtra("user_id", String.valueOf(personDynamic.getUser_id()));
				intent.putExtra("user_dynamic_history_id", String.valueOf(personDynamic.getUser_dynamic_history_id()));
				intent.setClass(activity, DynamicDetailsActivity.class);
				v.getContext().startActivity(intent);
		    	return;
			}
		});
		
		holder.rel_love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new HTTP client and RestAdapter are built on each tap of the love area.
				OkHttpClient client = new OkHttpClient();
				RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint("http://app.server.example:8385//api")
						.setClient(new OkClient(client)).build();
				// 获取API service类
				UserService service = restAdapter.create(UserService.class);
				// has_favored decides between undoing and adding a like. positionTemp indexes the
				// shared list, so the change lands in the model that getView reads.
				if(personDynamicModel.get(positionTemp).isHas_favored()==true){
					// 取消赞
					service.getUndoDynamicFavor(HSGlobal.getInstance().getToken(),HSGlobal.getInstance().getUser_id(),
							personDynamic.getUser_dynamic_history_id(), new Callback<APIModel>() {
						@Override
						public void success(APIModel apiModel, Response response) {
							if (apiModel.isOk()){
								//如果点击过，则减赞
								personDynamicModel.get(positionTemp).setHas_favored(false);
								// The local count is lowered by one only after the server confirms
								// the undo.
								personDynamicModel.get(positionTemp).setFavor_count(personDynamicModel.get(positionTemp).getFavor_count()-1);
								if(personDynamicModel.get(positionTemp).getFavor_count()-1==0){
									holder.txt_love.setText(Integer.toString(personDynamic.getFavor_count()));
								}else{
									holder.txt_love.setText(Integer.toString(personDynamic.getFavor_count()));
								}
							}else{
								new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("嗨秀")
								.setContentText(apiModel.getMessage()) 
								.setConfirmText("确定") 
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismissWithAnimation();
									}
								})
								.show();
							}
							//点击完后刷新Adapter，
							notifyDataSetChanged();
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							// A network failure leaves the model untouched, so the row keeps its
							// previous like state.
							new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
							.setTitleText(HSMessages.NETWORK_ERROR).show();
						}
					});
				}else{
					// 增加赞
					service.getAddDynamicFavor(HSGlobal.getInstance().getToken(),HSGlobal.getInstance().getUser_id(),
							personDynamic.getUser_dynamic_history_id(), new Callback<APIModel>() {
						@Override
						public void success(APIModel apiModel, Response response) {
							if (apiModel.isOk()){
								//如果没点击过，则加赞
								personDynamicModel.get(positionTemp).setHas_favored(true);
								// On a confirmed add, the item is marked liked and its count
								// raised by one; the following redraw shows ic_love_02 and the
								// number.
								personDynamicModel.get(positionTemp).setFavor_count(personDynamicModel.get(positionTemp).getFavor_count()+1);
							}else{
								new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
								.setTitleText("嗨秀")
								.setContentText(apiModel.getMessage()) 
								.setConfirmText("确定") 
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismissWithAnimation();
									}
								})
								.show();
							}
							//点击完后刷新Adapter，
							notifyDataSetChanged();
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
							.setTitleText(HSMessages.NETWORK_ERROR).show();
						}
					});
				}
			}
		});

		holder.rel_Comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent intent = new Intent();
				intent.putExtra("user_id", String.valueOf(personDynamic.getUser_id()));
				intent.putExtra("user_dynamic_history_id", String.valueOf(personDynamic.getUser_dynamic_history_id()));
				// Unlike the other links to the details screen, this one also passes user_state
				// "1".
				intent.putExtra("user_state", String.valueOf(1));
				intent.setClass(activity, DynamicDetailsActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		
		holder.rel_Shared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return convoyView;
	}
	/**
	 * Caches a row's child views, so findViewById runs only once per inflated row.
	 */
	static class DynamicHolder {
	    RelativeLayout rel_personDynamic_listview_item;
		TextView create_date;
		TextView create_trim;
		ImageView img_DynamicContents;
		ImageView img_videoIcon;
		TextView txt_videoTime;
		ImageView img_head;
		RelativeLayout rel_play;
		RelativeLayout rel_love;
		ImageView img_love;
		RelativeLayout rel_Comments;
		RelativeLayout rel_Shared;
		RelativeLayout rel_DynamicDescription;
		TextView txt_dynamic_description;
		TextView txt_play;
		TextView txt_love;
		TextView txt_Comments;
		TextView txt_Shared;
	}
}

/*
 * Binds nearby-person records to list rows showing distance, name, status, avatar, charm, wealth
 * and a check-in place. When a person has an audio clip, the row shows a voice icon that plays the
 * clip from a media server. A single MediaPlayer field is shared across all rows. Starting a clip
 * stops and releases the previous one, and onPause releases it so playback stops when the host
 * activity calls it.
 */
package com.renrenex.android.chs.activity.nearby;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.NearbyPersonModel;
import com.renrenex.android.chs.service.HSGlobal;

import java.util.List;

public class RecentVisitorsAdapter extends BaseAdapter {

	NearbyHolder holder = null;
	private Activity activity;
	List<NearbyPersonModel> nearbyPersons;
	private LayoutInflater inflater;
	/**
	 * This holds at most one player at a time; a new clip or onPause stops and releases it, then
	 * sets it to null.
	 */
	private MediaPlayer mediaPlayer;
	private String fileUrl;

	public RecentVisitorsAdapter(Activity activity, List<NearbyPersonModel> nearbyPersons) {
		this.activity = activity;
		this.nearbyPersons = nearbyPersons;
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return nearbyPersons.size();
	}

	@Override
	public Object getItem(int position) {
		return nearbyPersons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<NearbyPersonModel> getDataList() {
		return nearbyPersons;
	}

	@Override
	public View getView(final int position, View converterView, ViewGroup parent) {
		if (converterView == null) {
			converterView = inflater.inflate(R.layout.nearby_tabulation_item, parent, false);
			holder = new NearbyHolder();
			holder.NearbyTabulationItem=(RelativeLayout) converterView.findViewById(R.id.NearbyTabulationItem);
			holder.img_headfigure=(ImageView) converterView.findViewById(R.id.img_headfigure);
			holder.img_voicefigure=(ImageView) converterView.findViewById(R.id.img_voicefigure);
			holder.img_fromfigure=(ImageView) converterView.findViewById(R.id.img_fromfigure);
			holder.txt_from_text=(TextView) converterView.findViewById(R.id.txt_from_text);
			holder.txt_name=(TextView) converterView.findViewById(R.id.txt_name);
			holder.txtNearby=(TextView) converterView.findViewById(R.id.txt_Sign);
			holder.img_statefigure=(ImageView) converterView.findViewById(R.id.img_statefigure);
			holder.txt_state_text=(TextView) converterView.findViewById(R.id.txt_state_text);
			holder.txt_charm=(TextView) converterView.findViewById(R.id.txt_charm);
			holder.txt_wealth=(TextView) converterView.findViewById(R.id.txt_wealth);
			converterView.setTag(holder);
		} else {
			holder = (NearbyHolder) converterView.getTag();
		}

		final NearbyPersonModel nearbyPerson = nearbyPersons.get(position);
		// The raw distance is turned into display text by HSUtility.calcDistanceName.
		holder.txt_from_text.setText(HSUtility.calcDistanceName(nearbyPerson.getUser_distance()));//距离
		holder.txt_name.setText(nearbyPerson.getNick_name());//名字
		holder.txt_state_text.setText(nearbyPerson.getUser_status());//状态
		// An empty status hides the status icon but keeps its space (INVISIBLE), so the row layout
		// does not shift.
		if (nearbyPerson.getUser_status().length() > 0) {
			holder.img_statefigure.setVisibility(View.VISIBLE);
		} else {
			holder.img_statefigure.setVisibility(View.INVISIBLE);
		}

		HSGlobal.getInstance().getImageLoader().displayImage(nearbyPerson.getUser_avatar(), holder.img_headfigure);

		if (nearbyPerson.getUser_audio().length() > 0) {
			holder.img_voicefigure.setVisibility(View.VISIBLE);
		} else {
			holder.img_voicefigure.setVisibility(View.INVISIBLE);
		}

		// The listener captures this row's model, so a recycled view plays the clip of the person
		// it is currently bound to.
		holder.img_voicefigure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileUrl = "http://media.example:8385/" + nearbyPerson.getUser_audio();
				try {
					// Any clip already playing is stopped and released before a new player is
					// created, so two clips never play at once.
					if(mediaPlayer!=null){
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer=null;
					}
					mediaPlayer= new MediaPlayer();
					mediaPlayer.setDataSource(fileUrl);
					mediaPlayer.prepareAsync();
					// Playback starts only after the asynchronous prepare finishes; errors thrown
					// while setting up are caught and printed.
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		holder.txt_charm.setText(String.valueOf(nearbyPerson.getUser_charm()));//魅力
		holder.txt_wealth.setText(String.valueOf(nearbyPerson.getUser_fortune()));//财富

		// This first pass sets visibility and full text for the place; the block below then trims
		// it or hides it.
		if(nearbyPerson.getCheck_in_bar().trim().equals("")){
			holder.txtNearby.setVisibility(View.INVISIBLE);
		}else {
			holder.txtNearby.setVisibility(View.VISIBLE);
			holder.txtNearby.setText(nearbyPerson.getCheck_in_bar());
		}

		// Text whose HSUtility.length exceeds 12 is cut with HSUtility.substring to 12 and ends
		// with "..."; an empty place ends up GONE, overriding the INVISIBLE set above.
		if (nearbyPerson.getCheck_in_bar().length()!=0) {
			if(HSUtility.length(nearbyPerson.getCheck_in_bar())>12){
				try {
					holder.txtNearby.setText(HSUtility.substring(nearbyPerson.getCheck_in_bar(), 12)+"...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				holder.txtNearby.setText(nearbyPerson.getCheck_in_bar());//地点
			}
		}else{
			holder.txtNearby.setVisibility(View.GONE);//地点为空时不显示
		}
		return converterView;
	}

	/**
	 * The host activity calls this from onPause and onResume to stop and free any clip being
	 * played.
	 */
	public void onPause(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	class NearbyHolder{
		RelativeLayout NearbyTabulationItem;
		ImageView img_headfigure;
		ImageView img_voicefigure;
		ImageView img_fromfigure;
		TextView txt_from_text;
		TextView txt_name;
		TextView txtNearby;
		ImageView img_statefigure;
		TextView txt_state_text;
		TextView txt_charm;
		TextView txt_wealth;
	}

}

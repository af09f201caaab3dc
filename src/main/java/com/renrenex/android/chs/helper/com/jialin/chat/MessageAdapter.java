/*
 * Builds one chat row per Message for a list, inflating a right-hand layout for sent messages and
 * a left-hand one for received messages on every call. getView fills the date and time header,
 * hides the date when inSameDay finds the previous message on the same calendar day, and loads the
 * avatar. It then branches on the message type: 0 is text whose face codes become inline
 * drawables, 1 is a photo given as an http URL or as Base64 bytes, and 2 is a voice clip. Sent
 * rows also show a failure icon or a sending spinner from the message's success flag and state.
 * Base64 thumbnails persist across calls in a weak map, and all rows share one MediaPlayer field,
 * so starting a clip stops the one already playing.
 */
package com.renrenex.android.chs.helper.com.jialin.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.helper.Base64;
import com.renrenex.android.chs.helper.DisplayUtil;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.helper.animatedgif.AnimatedGifDrawable;
import com.renrenex.android.chs.helper.animatedgif.AnimatedImageSpan;
import com.renrenex.android.chs.helper.scaleimage.CustomImageView;
import com.renrenex.android.chs.helper.scaleimage.ScaleImage;
import com.renrenex.android.chs.service.FaceDefine;
import com.renrenex.android.chs.service.HSGlobal;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 可以发送和接收消息的适配器
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Backing list. When it is null, getCount reports 0, but getItem, getItemViewType and getView
	 * index it without a check, so they may only be asked for positions below getCount.
	 */
	private List<Message> data = null;
	private Context context;
	/**
	 * Used for resources and screen width, and to look up the full-screen viewer views
	 * (fullImageView, fullImageView_container, img_picture11, progressBar1). Those views must
	 * exist in this activity's layout, or the photo click handlers fail.
	 */
	private Activity activity;
	/**
	 * Filled only in the type-1 Base64 branch, so a row that comes back into view skips the two
	 * decode passes.
	 */
	private WeakHashMap<Message, Bitmap> scaledImage = new WeakHashMap<Message, Bitmap>();
	/**
	 * The context inflates rows and converts dp sizes, and c is the hosting activity. The list is
	 * stored as the same reference, not copied.
	 */
	public MessageAdapter(Context context, List<Message> data, Activity c) {
		this.activity = c;
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data != null ? data.size() : 0;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns 1 for sent and 0 for received, matching the two layouts. Values must stay below the
	 * 2 that getViewTypeCount reports.
	 */
	public int getItemViewType(int position) {
		return data.get(position).getIsSend() ? 1 : 0;
	}
	
    public int getViewTypeCount() {
        return 2;
    }

	/**
	 * Inflating with a null parent, which the annotation allows, means the layout root's own
	 * layout attributes are not applied as parameters when the row is created.
	 */
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = data.get(position);
		boolean isSend = message.getIsSend();
		// The holder is never set as the row's tag. It exists only for this call, and the
		// listeners below capture it so that their callbacks update this row's views.
		final ViewHolder viewHolder = new ViewHolder();
		View view;
		if (isSend) {
			view = LayoutInflater.from(context).inflate(R.layout.msg_item_right, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.msg_item_left, null);
		}
		viewHolder.sendDateTextView = (TextView)view.findViewById(R.id.sendDateTextView);
		viewHolder.sendTimeTextView = (TextView)view.findViewById(R.id.sendTimeTextView);
		viewHolder.userAvatarImageView = (ImageView)view.findViewById(R.id.userAvatarImageView);
		viewHolder.userNameTextView = (TextView)view.findViewById(R.id.userNameTextView);
		
		viewHolder.textTextView = (TextView)view.findViewById(R.id.textTextView);
		viewHolder.photoImageView = (ImageView)view.findViewById(R.id.photoImageView);
		viewHolder.photoLoadImageView = (ImageView)view.findViewById(R.id.photoLoadImageView);
		viewHolder.photoLoadTextView = (TextView)view.findViewById(R.id.photoLoadTextView);
		viewHolder.faceImageView = (ImageView)view.findViewById(R.id.faceImageView);
		
		viewHolder.failImageView = (ImageView)view.findViewById(R.id.failImageView);
		viewHolder.sendingProgressBar = (ProgressBar)view.findViewById(R.id.sendingProgressBar);
		
		viewHolder.soundMsgPlayingView = (TextView)view.findViewById(R.id.soundMsgPlayingView);
		viewHolder.audioDurationTextView = (TextView)view.findViewById(R.id.audioDurationTextView);
		viewHolder.audioTextView = (TextView)view.findViewById(R.id.audioTextView);
		
		viewHolder.photoLoadRelative = (RelativeLayout)view.findViewById(R.id.photoLoadRelative);
		
		viewHolder.isSend = isSend;
		
		try{
			// A time of five past three in the afternoon formats its time half as "3:05PM".
			// Splitting on the single space gives the date text at index 0 and that time text at
			// index 1.
			String[] dateAndTime_array = DateFormat.format("yyyy-MM-dd h:mmaa", message.getTime()).toString().split(" ");
			viewHolder.sendDateTextView.setText(dateAndTime_array[0]);
			viewHolder.sendTimeTextView.setText(dateAndTime_array[1]);
			// The first row always shows its date. Later rows show it only when the previous
			// message falls on another day, so a run of same-day messages shares one date header.
			// A null time or other exception skips the rest of the header silently.
			if(position == 0){
				viewHolder.sendDateTextView.setVisibility(View.VISIBLE);
			}
			else{
				Message pmsg = data.get(position-1);
				if(inSameDay(pmsg.getTime(),message.getTime()) ){
					viewHolder.sendDateTextView.setVisibility(View.GONE);
				}else{
					viewHolder.sendDateTextView.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(Exception e){
		}
		viewHolder.userNameTextView.setText(message.getFromUserName());
		HSGlobal.getInstance().getImageLoader().displayImage(message.getFromUserAvatar(),
				viewHolder.userAvatarImageView, HSGlobal.getInstance().getRoundImageOptions());
		// Only received rows make the avatar clickable. The click opens the profile screen with
		// state "0" and the sender's user id, both passed as strings.
		if (!isSend){
			viewHolder.userAvatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int userId = message.getUserID();
					int state = 0;
					Intent intent = new Intent();
					intent.putExtra("state", String.valueOf(state));
					intent.putExtra("detail_user_id", String.valueOf(userId));
					intent.setClass(context, PersonalDetailedActivity.class);
					v.getContext().startActivity(intent);
				}
			});
		}
		
		switch (message.getType()){
			case 0:
				String textContent = message.getContent();
				
				//由于turn image string to HTML 需要对 <（小于号）换成 &lt;（小于号的HTML表现形式）
				textContent = textContent.replace("<", "&lt;");
				textContent = textContent.replace(">", "&gt;");
				
				//换行需要把 \n 换成 <br/>  （换行的HTML表现形式）					
				textContent = textContent.replace("\n","<br />");
				// Each FACE_LIST entry is a comma-separated pair: index 0 names a drawable and
				// index 1 is the text code typed in messages. Every occurrence of the code becomes
				// an img tag. Escaping the brackets first keeps these generated tags from being
				// escaped too.
				for(int j = 0; j < FaceDefine.FACE_COUNT; j++){	
					String faceName = FaceDefine.FACE_LIST.get(j).split(",")[1];							
					textContent = textContent.replace(faceName,"<img src='" + FaceDefine.FACE_LIST.get(j).split(",")[0]+"'/>");															
				}
				
				// Html.fromHtml asks the getter for each img tag. The getter resolves the name to
				// a drawable id in the app package and sets its bounds to the intrinsic size,
				// because a drawable with empty bounds would draw at zero size.
				CharSequence charSequence = Html.fromHtml(textContent, new Html.ImageGetter(){
					public Drawable getDrawable(String source){
						int resID = activity.getResources().getIdentifier(source, "drawable", "com.renrenex.android.chs");
						Drawable drawable = null;
						drawable = activity.getResources().getDrawable(resID);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						return drawable;
					}
				}, null);
				
				viewHolder.textTextView.setText(charSequence);
				
				viewHolder.textTextView.setVisibility(View.VISIBLE);
				// Caps the bubble at screen width minus 180 dp. For example, on a 1080 px screen
				// where dip2px gives 540 px for 180 dp, the cap is 540 px.
				viewHolder.textTextView.setMaxWidth(DisplayUtil.getWidth(activity) - DisplayUtil.dip2px(activity, 180));
				viewHolder.photoImageView.setVisibility(View.GONE);
				viewHolder.faceImageView.setVisibility(View.GONE);
				viewHolder.audioTextView.setVisibility(View.GONE);
				viewHolder.audioDurationTextView.setVisibility(View.GONE);
				
				if(message.getIsSend()){
					// addRule changes the params object taken from the fail icon. The same object
					// is then given to the spinner, so both sit left of the text bubble.
					RelativeLayout.LayoutParams failImageViewLayoutParams = (RelativeLayout.LayoutParams)viewHolder.failImageView.getLayoutParams(); 
					failImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.textTextView); 
					// The success flag is a Boolean: only an explicit false shows the fail icon,
					// and null counts as not failed. Likewise, only state 0 shows the spinner, and
					// null or any other value hides it.
					if (message.getSendSucces() != null && !message.getSendSucces()){
						viewHolder.failImageView.setVisibility(View.VISIBLE);
						viewHolder.failImageView.setLayoutParams(failImageViewLayoutParams);
					}
					else {
						viewHolder.failImageView.setVisibility(View.GONE);
					}
					if (message.getState() != null && message.getState() == 0){
						viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
						viewHolder.sendingProgressBar.setLayoutParams(failImageViewLayoutParams); 
					}
					else {
						viewHolder.sendingProgressBar.setVisibility(View.GONE);
					}
				}
				else {
					viewHolder.failImageView.setVisibility(View.GONE);
					viewHolder.sendingProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1:
				viewHolder.textTextView.setVisibility(View.GONE);
				viewHolder.faceImageView.setVisibility(View.GONE);
				viewHolder.photoImageView.setVisibility(View.VISIBLE);
					
					// Content that starts with "http" is fetched as a remote image, and anything
					// else is decoded as Base64 bytes. The content needs at least four characters,
					// or substring throws.
					if(message.getContent().substring(0, 4).equals("http") ){
						viewHolder.photoLoadRelative.setVisibility(View.VISIBLE);
						// The loading view's background must be an AnimationDrawable or null, or
						// this cast throws.
						final AnimationDrawable animDrawable	 = (AnimationDrawable)viewHolder.photoLoadImageView.getBackground(); 
						// The thumbnail URL is the content plus a fixed query suffix. The listener
						// stops the animation and hides the overlay on failure, completion or
						// cancel alike.
						HSGlobal.getInstance().getImageLoader().displayImage(message.getContent() + "?imageMogr2/auto-orient/thumbnail/300x300",
								viewHolder.photoImageView,null,new ImageLoadingListener(){
							@Override
							public void onLoadingStarted(String imageUri, View loadingView) {
								if(animDrawable != null){
									animDrawable.start();
								}
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
								viewHolder.photoLoadRelative.setVisibility(View.GONE);
								if(animDrawable != null){
									animDrawable.stop();
								}
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
								viewHolder.photoLoadRelative.setVisibility(View.GONE);
								if(animDrawable != null){
									animDrawable.stop();
								}
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View loadingView) {
								viewHolder.photoLoadRelative.setVisibility(View.GONE);
								if(animDrawable != null){
									animDrawable.stop();
								}
							}
							
						},new ImageLoadingProgressListener(){
							@Override
							public void onProgressUpdate(String imageUri, View loadingView, int current, int total) {
								// For example, 150 of 600 bytes gives 150*100/600 = 25, so the
								// overlay reads "25%".
								int progress = current*100/total;
								viewHolder.photoLoadTextView.setText(progress + "%");
							}						
						});
						
						// The whole row is the anchor, so the zoom animation starts from the row's
						// position.
						final View anchor = view;
						viewHolder.photoImageView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The click shows the thumbnail with a spinner in the activity
								// overlay while the full image loads from the plain URL with
								// disk-only options. Any load outcome, or a click on the zoomed
								// image, hides both again.
								final ImageView img_userPhoto1 = (ImageView)activity.findViewById(R.id.img_picture11);
								final ProgressBar progressBar1 = (ProgressBar)activity.findViewById(R.id.progressBar1);
									
								img_userPhoto1.setVisibility(View.VISIBLE);
								progressBar1.setVisibility(View.VISIBLE);
								
								HSGlobal.getInstance().getImageLoader().displayImage(message.getContent() + "?imageMogr2/auto-orient/thumbnail/300x300", img_userPhoto1);
								
								final CustomImageView mFullImageView = (CustomImageView)activity.findViewById(R.id.fullImageView);
								final View mFullImageViewContainer =  activity.findViewById(R.id.fullImageView_container);
								
								HSGlobal.getInstance().getImageLoader().displayImage(message.getContent(), mFullImageView, HSGlobal.getInstance().getOnlyOnDiskOptions(),new ImageLoadingListener(){
									@Override
									public void onLoadingStarted(String imageUri, View loadingView) {
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
										img_userPhoto1.setVisibility(View.GONE);
										progressBar1.setVisibility(View.GONE);
									}
									
									@Override
									public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
										img_userPhoto1.setVisibility(View.GONE);
										progressBar1.setVisibility(View.GONE);
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View loadingView) {
										img_userPhoto1.setVisibility(View.GONE);
										progressBar1.setVisibility(View.GONE);
									}
								
								});
								
								ScaleImage si = new ScaleImage(activity, mFullImageViewContainer, mFullImageView);
								si.prepareAndStartAnimation(anchor);
								si.setOnClickListener(new ScaleImage.setOnScaleImageClickListener(){
									@Override
									public void onClick(View v) {
										img_userPhoto1.setVisibility(View.GONE);
										progressBar1.setVisibility(View.GONE);								
									}	
								});
							}
						});
					}
					else{
				
						// The decoded thumbnail cache is keyed by the message itself, so a row keeps
						// its own photo when positions shift, and an entry goes once its message
						// is no longer held.
						if(scaledImage.containsKey(message)){
							viewHolder.photoImageView.setImageBitmap(scaledImage.get(message));
						}
						else {
							// This is a two-pass decode. The bounds-only pass reads the
							// dimensions, calculateInSampleSize picks a factor for a 200 by 200
							// target, and the second pass decodes at that factor. If the helper
							// returns 4 for a 1600 by 1200 image, the cached bitmap is 400 by 300.
							byte[] bitmapdata = Base64.decode(message.getContent());
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;//先不载入，以求decodeBitmap的时候方便处理
							BitmapFactory.decodeByteArray(bitmapdata,0,bitmapdata.length,options);
							options.inSampleSize = HSUtility.calculateInSampleSize(options, 200, 200);
							options.inJustDecodeBounds = false;
							
							Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata,0,bitmapdata.length,options);
							viewHolder.photoImageView.setImageBitmap(bitmap);
							scaledImage.put(message, bitmap);
						}

						final View anchor = view;
						viewHolder.photoImageView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final CustomImageView mFullImageView = (CustomImageView)activity.findViewById(R.id.fullImageView);
								final View mFullImageViewContainer =  activity.findViewById(R.id.fullImageView_container);
								// Each click decodes the full-size bytes again, without sampling
								// and without the cache, before the zoom starts.
								byte[] bitmapdata = Base64.decode(message.getContent());
								Bitmap big_bitmap = BitmapFactory.decodeByteArray(bitmapdata,0,bitmapdata.length);
								mFullImageView.setImageBitmap(big_bitmap);		
								ScaleImage si = new ScaleImage(activity, mFullImageViewContainer, mFullImageView);
								si.prepareAndStartAnimation(anchor);
							}
						});
					}
				// Sent photos place the time label and fail icon left of the photo. The received
				// branch only hides the fail icon and moves the time label right of the photo.
				if(message.getIsSend()){
					RelativeLayout.LayoutParams sendTimeTextViewLayoutParams = (RelativeLayout.LayoutParams) viewHolder.sendTimeTextView.getLayoutParams();
					sendTimeTextViewLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.photoImageView);
					viewHolder.sendTimeTextView.setLayoutParams(sendTimeTextViewLayoutParams);
	
					RelativeLayout.LayoutParams failImageViewLayoutParams = (RelativeLayout.LayoutParams)viewHolder.failImageView.getLayoutParams(); 
					failImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.photoImageView); 
					if (message.getSendSucces() != null && !message.getSendSucces()){
						viewHolder.failImageView.setVisibility(View.VISIBLE);
						viewHolder.failImageView.setLayoutParams(failImageViewLayoutParams);
					}
					else {
						viewHolder.failImageView.setVisibility(View.GONE);
					}
					if (message.getState() != null && message.getState() == 0){	
						viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
						viewHolder.sendingProgressBar.setLayoutParams(failImageViewLayoutParams); 
					}
					else {
						viewHolder.sendingProgressBar.setVisibility(View.GONE);
					}	
				}
				else {
					viewHolder.failImageView.setVisibility(View.GONE);
					RelativeLayout.LayoutParams sendTimeTextViewLayoutParams = (RelativeLayout.LayoutParams) viewHolder.sendTimeTextView.getLayoutParams();
					sendTimeTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.photoImageView);
					viewHolder.sendTimeTextView.setLayoutParams(sendTimeTextViewLayoutParams);
				}
				break;
			case 2:
				final TextView textView=viewHolder.audioTextView;
				final TextView soundMsgPlayingView=viewHolder.soundMsgPlayingView;
				// The direction picks the icon name, which goes through the same getter pattern as
				// text faces, so the drawable must exist under that name in the app package.
				String soundMsgImg = message.getIsSend()?"self_sound_msg":"another_sound_msg";
				String charSequenceSource = "<img src='" + soundMsgImg + "'/>";
				CharSequence audioTextView_charSequence = Html.fromHtml(charSequenceSource, new Html.ImageGetter(){
					public Drawable getDrawable(String source){
						int resID = activity.getResources().getIdentifier(source, "drawable", "com.renrenex.android.chs");
						Drawable drawable = null;
						drawable = activity.getResources().getDrawable(resID);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						return drawable;
					}
				}, null);
				
				viewHolder.audioTextView.setText(audioTextView_charSequence);
				
				//设置宽度 
				if(message.getAudio_duration() < 20){
					viewHolder.audioTextView.setWidth(DisplayUtil.dip2px(context, 50) + message.getAudio_duration() * 7);
				}
				else{
					viewHolder.audioTextView.setWidth(DisplayUtil.dip2px(context, 50)+ 140);
				}
				
				// Shows seconds followed by two apostrophes, for example 10''.
				viewHolder.audioDurationTextView.setText(message.getAudio_duration()+"''");
				viewHolder.audioTextView.setVisibility(View.VISIBLE);
				viewHolder.audioDurationTextView.setVisibility(View.VISIBLE);
				viewHolder.textTextView.setVisibility(View.GONE);
				viewHolder.photoImageView.setVisibility(View.GONE);
				viewHolder.faceImageView.setVisibility(View.GONE);
				if(message.getIsSend()){
					RelativeLayout.LayoutParams failImageViewLayoutParams = (RelativeLayout.LayoutParams)viewHolder.failImageView.getLayoutParams(); 
					failImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.audioTextView); 
					if (message.getSendSucces() != null && !message.getSendSucces()){
						viewHolder.failImageView.setVisibility(View.VISIBLE);
						viewHolder.failImageView.setLayoutParams(failImageViewLayoutParams);
					}
					else {
						viewHolder.failImageView.setVisibility(View.GONE);
					}
					if (message.getState() != null && message.getState() == 0){
						viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
						viewHolder.sendingProgressBar.setLayoutParams(failImageViewLayoutParams);
					}
					else {
						viewHolder.sendingProgressBar.setVisibility(View.GONE);
					}
				}
				else {
					viewHolder.failImageView.setVisibility(View.GONE);
					viewHolder.sendingProgressBar.setVisibility(View.GONE);
				}
				textView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						try{
							// The playing overlay takes the clicked bubble's size and replaces it
							// on screen, so the row keeps its height while the clip plays.
							soundMsgPlayingView.setWidth(view.getWidth());
							soundMsgPlayingView.setHeight(view.getHeight());
							
							soundMsgPlayingView.setVisibility(View.VISIBLE);
							textView.setVisibility(View.INVISIBLE);
							int resId=activity.getResources().getIdentifier(message.getIsSend()?"right_msg_playing":"left_msg_playing", "drawable", "com.renrenex.android.chs");
							SpannableStringBuilder sb = new SpannableStringBuilder();
							sb.append(" ");
							sb.append(" ");
							// the animated image replaces only the last placeholder character
							sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(activity.getResources().openRawResource(resId), new AnimatedGifDrawable.UpdateListener() {
								@Override
								public void update() {
									// postInvalidate can be called off the main thread, so each
									// GIF frame can redraw the overlay whichever thread the
									// drawable updates from.
									soundMsgPlayingView.postInvalidate();
								}
								})), sb.length()-1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							soundMsgPlayingView.setText(sb);
							
							// One player serves every row. Any clip already playing, in this row
							// or another, is stopped and released before the new one is built.
							if(mediaPlayer!=null){
					            mediaPlayer.stop();
					            mediaPlayer.release();
					            mediaPlayer=null;
					        }
							mediaPlayer = new MediaPlayer();

							// Sent clips hold Base64 audio in the content. It is written over one
							// fixed file and played from that path, so every sent playback
							// replaces the previous file. Received clips hold a URI that is played
							// directly.
							if(message.getIsSend()){
			                    byte[] audioBytes = Base64.decode(message.getContent());
			                    File filePath = new File(getAudioFilePath()); 
			                    FileOutputStream os = new FileOutputStream(filePath, false); 
			                    os.write(audioBytes); 
			                    os.close();
			                    mediaPlayer.setDataSource(getAudioFilePath());
							}
							else{
								mediaPlayer.setDataSource(context, Uri.parse(message.getContent()));

							}       
		                    // prepareAsync returns at once, and playback begins only when
		                    // onPrepared runs.
		                    mediaPlayer.prepareAsync();
		                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		                        @Override
		                        public void onPrepared(MediaPlayer preparedPlayer) {
		                    		mediaPlayer.start();
		                        }
		                    });
		                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		                    	@Override
		                    	public void onCompletion(MediaPlayer mediaPlayer) {
			                    	// On completion the overlay hides and the speaker icon
			                    	// returns.
			                    	soundMsgPlayingView.setVisibility(View.INVISIBLE);
									textView.setVisibility(View.VISIBLE);
		                    	}
		                    });
						}
						catch(Exception e){
							e.printStackTrace();
							// Any failure, such as a bad decode, a failed file write or an invalid
							// data source, restores the icon instead of leaving the overlay
							// visible.
							soundMsgPlayingView.setVisibility(View.INVISIBLE);
							textView.setVisibility(View.VISIBLE);
						}
					}});
				break;
			default:
				// Unknown types show the raw content as text. The audio, fail and spinner views
				// keep their layout defaults.
				viewHolder.textTextView.setText(message.getContent());
				viewHolder.photoImageView.setVisibility(View.GONE);
				viewHolder.faceImageView.setVisibility(View.GONE);
		}

		return view;
	}
		
	/**
	 * Holds the view references of one inflated row so that the branches in getView and their
	 * listeners can reach them.
	 */
	static class ViewHolder {
		public TextView sendDateTextView;
		public TextView sendTimeTextView;
		public ImageView userAvatarImageView;
		public TextView userNameTextView;

		public TextView textTextView;
		public ImageView photoImageView;
		public ImageView photoLoadImageView;
		public TextView photoLoadTextView;
		public ImageView faceImageView;
		public ImageView failImageView;
		public ProgressBar sendingProgressBar;
		public TextView soundMsgPlayingView;
		public TextView audioDurationTextView;
		public TextView audioTextView;
		
		public RelativeLayout photoLoadRelative;
		
		public boolean isSend = true;
	}
	public List<Message> getData() {
		return data;
	}
	public void setData(List<Message> data) {
		this.data = data;
	}

	/**
	 * The date fields are read with a Calendar in the default time zone and locale. For example,
	 * 23:59 and 00:01 of the next day differ in DAY_OF_YEAR, so the result is false, and the same
	 * day number in different years also gives false. A null date throws, which getView's try
	 * block absorbs.
	 */
	public static boolean inSameDay(Date date1, Date Date2){
		Calendar calendar = Calendar.getInstance();
		//Return true if the provided date is in the same day. A day is considered the same if it takes place in the same year and corresponds to the same day of the year.
		calendar.setTime(date1);
		int year1 = calendar.get(Calendar.YEAR);
		int day1 = calendar.get(Calendar.DAY_OF_YEAR);
		
		calendar.setTime(Date2);
		int year2 = calendar.get(Calendar.YEAR);
		int day2 = calendar.get(Calendar.DAY_OF_YEAR);
		if(year1 == year2  && day1 == day2){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Shared by all rows and created lazily on the first voice click. Only one clip can play at a
	 * time.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * Builds a fixed path at the external storage root ending in "/temp_audio.3gp". Writing and
	 * playback both call this method, so they use the same file.
	 */
	private String getAudioFilePath(){ 
        String mFileName = null; 
        // 获取文件目录 
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath(); 
        mFileName += "/temp_audio" + ".3gp"; 
         return mFileName; 
    } 

}

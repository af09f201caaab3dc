/*
 * Builds the discovery tab: three rows open the nearby, circle and ranking screens, and a banner
 * carousel is filled from a circle ads request. When that request succeeds, the ads are appended
 * to model, one page is inflated per ad into views, one indicator dot per page is added to the dot
 * group, and the pager is bound to an adapter over views. A Handler then advances the pager every
 * TIME milliseconds and wraps back to the first page, and onDestroy removes the pending callback.
 * The back key must be pressed twice within the wait window to finish.
 */
package com.renrenex.android.chs.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.chat.AdsActivity;
import com.renrenex.android.chs.activity.circle.CircleActivity;
import com.renrenex.android.chs.activity.nearby.NearbyLabelActivity;
import com.renrenex.android.chs.model.CircleAdsListModel;
import com.renrenex.android.chs.model.CircleAdsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscoveryActivity extends BaseActivity  implements View.OnClickListener{

	/**
	 * Holds the most recently inflated ad page; each pass of the page-building loop overwrites it.
	 */
	private View view;
	private ViewPager viewPager;
	private Handler handler;
	/**
	 * Delay in milliseconds, used both for the first carousel step and for every repost.
	 */
	private static final int TIME = 3000;

	/**
	 * Reposts itself, so this same instance must be handed to removeCallbacks to stop the loop.
	 */
	private Runnable viewpagerRunnable;

	// 定义圆点
	private ViewGroup group;
	// 定义ImageView
	private ImageView imageView;
	// 定义一个数组来存放圆点图片
	private ImageView[] points;

	/**
	 * One page per ad, in model order, so page i shows model entry i; the adapter count and the
	 * number of dots both come from its size.
	 */
	private ArrayList<View> views;

	/**
	 * Ads from the server are appended here, and the banner click handler reads from it by the
	 * pager's current index.
	 */
	List<CircleAdsListModel> model = new ArrayList<CircleAdsListModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		TextView txt_name = (TextView) findViewById(R.id.txt_name);
		txt_name.setText("发现");
		RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.GONE);

		// The request is asynchronous, so viewPager, points and handler stay null until its
		// success callback runs; onDestroy checks handler for null for this reason.
		getCircleAds();

		findViewById(R.id.rel1).setOnClickListener(this);
		findViewById(R.id.rel2_1).setOnClickListener(this);
		findViewById(R.id.rel2_2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent declared in the first case stays in scope for the later cases, which reassign
		// it.
		switch (v.getId()){
			case R.id.rel1:
				Intent intent=new Intent();
				intent.setClass(DiscoveryActivity.this,NearbyLabelActivity.class);
				startActivity(intent);
				break;
			case R.id.rel2_1:
				intent=new Intent();
				intent.setClass(DiscoveryActivity.this,CircleActivity.class);
				startActivity(intent);
				break;

			case R.id.rel2_2:
				intent=new Intent();
				intent.setClass(DiscoveryActivity.this,TopActivivty.class);
				startActivity(intent);
				break;
		}
	}

	private void getCircleAds() {
		UserService userService = restAdapter.create(UserService.class);
		userService.getCircleAds(HSGlobal.getInstance().getToken(), 
				HSGlobal.getInstance().getUser_id(),				 
				new Callback<CircleAdsModel>() {
					@Override
					public void success(CircleAdsModel circleAdsModel, Response response) {
						// When isOk is false, the server's message is shown and no carousel is
						// built.
						if (circleAdsModel.isOk()) {
							for (int i=0; i < circleAdsModel.getCircle_ad_list().size(); i++) {							
								model.add(circleAdsModel.getCircle_ad_list().get(i));
							}
							getLayoutInflater();
							final LayoutInflater lf = LayoutInflater.from(DiscoveryActivity.this);
							views = new ArrayList<View>();
							for(int i=0;i<model.size();i++){

								view=lf.inflate(R.layout.discovery, null);
								final ImageView img_Det = (ImageView) view.findViewById(R.id.img_ads);
								// The image is requested twice into img_Det: first the plain path
								// on the server prefix, then the "_big.jpg" variant computed
								// below.
								HSGlobal.getInstance().getImageLoader().displayImage("http://app.example:8385/"+model.get(i).getAd_image(), img_Det, HSGlobal.getInstance().getOnlyOnDiskOptions());
								String path ="";
								// For example, "a/b.jpg" becomes "a/b_big.jpg"; a path containing
								// "qiniucdn" is used as it stands, and any other path gets the
								// server prefix.
								String tempPath = model.get(i).getAd_image().replace(".jpg","_big.jpg");
								if (!tempPath.contains("qiniucdn")) {
									path = "http://app.example:8385/"+tempPath;
								}else {
									path = tempPath;
								}
								
								HSGlobal.getInstance().getImageLoader().displayImage(path, img_Det, HSGlobal.getInstance().getOnlyOnDiskOptions());							
								views.add(view);

								// Reads the pager's current item rather than the loop index,
								// because the tapped image is the page on screen; this maps into
								// model only while model and views share their order.
								img_Det.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int nowIndex = viewPager.getCurrentItem();
										String ad_title = model.get(nowIndex).getAd_title();
										String ad_url = model.get(nowIndex).getAd_url();

										Intent intent = new Intent();
										intent.putExtra("ad_title",ad_title);
										intent.putExtra("ad_url", ad_url);
										intent.setClass(DiscoveryActivity.this, AdsActivity.class);
										startActivity(intent);
									}
								});
								
							}
							
							// 加载适配器
							PagerAdapter pagerAdapter = new PagerAdapter() {

								@Override
								public boolean isViewFromObject(View arg0, Object arg1) {
									// Pages are their own keys, because instantiateItem returns
									// the view it added.
									return arg0 == arg1;
								}

								@Override
								public int getCount() {
									return views.size();
								}

								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									// Detaches the page view so it can be added again by
									// instantiateItem when the user scrolls back.
									container.removeView(views.get(position));
								}

								@Override
								public int getItemPosition(Object object) {
									return super.getItemPosition(object);
								}

								@Override
								public Object instantiateItem(ViewGroup container,
										int position) {
									container.addView(views.get(position));
									return views.get(position);
								}

							};

							// 实例化小圆点
							points = new ImageView[views.size()];
							group = (ViewGroup) findViewById(R.id.viewGroup);

							for (int j = 0; j < views.size(); j++) {
								imageView = new ImageView(DiscoveryActivity.this);
								points[j] = imageView;

								// 第一张图片实体实心圆点 初始位置为零
								if (j == 0) {
									points[j].setImageResource(R.drawable.ic_round_02);
								} else {
									// 其他的空心圆点
									points[j].setPadding(10, 0, 10, 0);
									points[j].setImageResource(R.drawable.ic_round_01);
								}
								// 把小点加载到布局里面
								group.addView(points[j]);
							}

							viewPager = (ViewPager) findViewById(R.id.hom_ViewPager);
							viewPager.setAdapter(pagerAdapter);
							// 开启轮播
							initRunnable();

							viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageScrolled(int position,
										float positionOffset, int positionOffsetPixels) {
								}

								@Override
								public void onPageSelected(int position) {
									// Makes the selected dot solid and every other dot hollow; for
									// example, with 4 pages and position 2, dot 2 is solid and
									// dots 0, 1 and 3 are hollow.
									for (int i = 0; i < points.length; i++) {
										points[position]
												.setImageResource(R.drawable.ic_round_02);
										if (position != i) {
											points[i]
													.setPadding(10, 0, 10, 0);
											points[i].setImageResource(R.drawable.ic_round_01);

										}
									}
								}

								@Override
								public void onPageScrollStateChanged(int arg0) {
								}
							});
							
						}else{
							showSimpleWarnDialog(circleAdsModel.getMessage());
						}																				
					}
					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
		});
	}

	// 初始化Runnable,每3秒执行
	protected void initRunnable() {
		handler = new Handler();
		viewpagerRunnable = new Runnable() {
			@Override
			public void run() {
				// 设置ViewPager的当前item
				int nowIndex=viewPager.getCurrentItem();
				int total=viewPager.getAdapter().getCount();
				
				// With 3 pages, index 0 goes to 1 and 1 goes to 2, while at 2 the check 3 >= 3
				// sends the pager back to 0.
				if((nowIndex+1)>=total) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(nowIndex+1);
				}
				// Reposting keeps the carousel running until removeCallbacks is called.
				handler.postDelayed(viewpagerRunnable, TIME);
			}
		};
		handler.postDelayed(viewpagerRunnable, TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Stops the self-reposting runnable so that it no longer touches the pager after the
			// screen is destroyed.
			handler.removeCallbacks(viewpagerRunnable);
		}
	}
	
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A first press, or any press made after waitTime has passed, shows the hint and records
		// the time; a second press inside the window cancels the hint and finishes.
		if ((currentTime - touchTime) >= waitTime) {
			exitToast = Toast.makeText(DiscoveryActivity.this, "再按一次退出",
					Toast.LENGTH_SHORT);
			exitToast.show();
			touchTime = currentTime;
		} else {
			exitToast.cancel();
			finish();
		}
	}
	
}

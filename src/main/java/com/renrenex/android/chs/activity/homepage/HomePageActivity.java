/*
 * Runs the home feed and the two posting flows. showFeed builds a fresh HomePageAdapter for one
 * feed type and resets the offset. getDynamics fetches ten items from currentItemsCount and
 * appends them; pull-to-refresh and load-more both call it, and it drops replies meant for an
 * adapter that has since been replaced. Picking photos or a video starts a chain of
 * startActivityForResult calls whose results all come back to onActivityResult, and a successful
 * post reloads the newest feed.
 */
package com.renrenex.android.chs.activity.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.selectphotos.utils.Bimp;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.PersonDynamicModel;
import com.renrenex.android.chs.model.PersonDynamicsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页 (tab 0)：动态列表，最新 / 热门 / 关注 (HomePageAdapter 的 adapterType 0 / 1 / 2)，下拉刷新，
 * 上拉加载更多；一行的分享面板 (showSharePanel)；左上发视频 (选视频→选封面→发布)，右上发照片 (相册多选→发布)。
 * sharedId / sharedContent / sharedTitle 是最后点开或分享的动态，详情页也用它们分享。
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {
	public static int sharedId;
	public static String sharedContent;
	public static String sharedTitle;
	/** 显示着的首页：showSharePanel() 打开它的分享面板 */
	private static HomePageActivity homePage;

	/** HomePageAdapter 打开详情页用的 requestCode */
	private static final int REQUEST_DETAILS = 1;
	/**
	 * Request codes for the photo picker, the video picker and the posting screens. REQUEST_UPLOAD
	 * is shared by UploadActivity and SetVideoCoverActivity, so both flows end in the same reload.
	 */
	private static final int REQUEST_PHOTOS = 2;
	private static final int REQUEST_VIDEO = 3;
	private static final int REQUEST_UPLOAD = 4;
	/** 一条动态最多的照片数 */
	private static final int MAX_PHOTOS = 6;
	/** 分类 1 是"全部" */
	private static final int ALL_TYPES = 1;

	private PtrClassicFrameLayout mPtrFrame;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private ListView listView;
	private HomePageAdapter homePageAdapter;
	// 当前加载条数
	private int currentItemsCount = 0;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		// showSharePanel goes through this static field, so it reaches the most recently created
		// home page.
		homePage = this;
		((TextView) findViewById(R.id.txt_name)).setText("首页");
		findViewById(R.id.img_back).setVisibility(View.GONE);
		TextView txtBack = (TextView) findViewById(R.id.txt_back);
		txtBack.setText("发视频");
		txtBack.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txt_next)).setText("发照片");
		// One listener serves the title bar, the three feed tabs, the share panel's items and its
		// backdrop; onClick tells them apart by id.
		int[] clickable = {R.id.btn_back, R.id.btn_next, R.id.txt_new, R.id.txt_top, R.id.txt_focused,
				R.id.rl_Shared, R.id.rel_weixin, R.id.rel_CircleOfFriends, R.id.rel_QQ, R.id.rel_QQspace,
				R.id.rel_Shared4};
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}

		listView = (ListView) findViewById(R.id.lv_homepage);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 同一种列表从头再来
				showFeed(homePageAdapter.getAdapterType());
			}

			// A pull-down only starts a refresh when the list is scrolled to its top.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultHeader();
		// Load-more fetches the next page for the current adapter, starting at currentItemsCount.
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				getDynamics();
			}
		});
		showFeed(0);
	}

	/** 换成某一种列表 (0 最新、1 热门、2 关注)，从第一页加载 */
	private void showFeed(int adapterType) {
		// A new adapter is made each time rather than clearing the old one, so getDynamics can
		// recognise stale replies by identity.
		homePageAdapter = new HomePageAdapter(this, new ArrayList<PersonDynamicModel>());
		homePageAdapter.setAdapterType(adapterType);
		// The listener reads the homePageAdapter field when it fires, not when it was made, so it
		// updates whichever adapter is current at that moment.
		homePageAdapter.setOnClickConcernListener(new HomePageAdapter.OnClickConcernListener() {
			@Override
			public void onClick(boolean focused, int userId) {
				// 这个人的每条动态都跟着改
				for (PersonDynamicModel dynamic : homePageAdapter.getDataList()) {
					if (dynamic.getUser_id() == userId) {
						dynamic.setHas_focused(focused);
					}
				}
			}
		});
		listView.setAdapter(homePageAdapter);
		// The tab whose index equals adapterType turns peachRed and the others font14, so this
		// array's order must match types 0, 1 and 2.
		int[] feeds = {R.id.txt_new, R.id.txt_top, R.id.txt_focused};
		for (int i = 0; i < feeds.length; i++) {
			((TextView) findViewById(feeds[i])).setTextColor(getResources().getColor(
					i == adapterType ? R.color.peachRed : R.color.font14));
		}
		currentItemsCount = 0;
		getDynamics();
	}

	// 动态列表 api：按 adapterType 取一页
	private void getDynamics() {
		// The adapter is captured at request time. If showFeed replaces homePageAdapter before the
		// reply, the reply is dropped without touching the list, the refresh header or load-more.
		final HomePageAdapter adapter = homePageAdapter;
		Callback<PersonDynamicsModel> callback = new Callback<PersonDynamicsModel>() {
			@Override
			public void success(PersonDynamicsModel personDynamicsModel, Response response) {
				if (adapter != homePageAdapter) {
					return;// 已换了列表
				}
				mPtrFrame.refreshComplete();
				if (personDynamicsModel.isOk()) {
					// The offset grows by the items actually returned: pages of 10, 10 and 4 give
					// 24. Load-more stays available while the server's total is above it.
					currentItemsCount += personDynamicsModel.getUser_dynamic_list().size();
					adapter.getDataList().addAll(personDynamicsModel.getUser_dynamic_list());
					adapter.notifyDataSetChanged();
					// The first argument says whether the list is empty, the second whether more
					// remains; with a total of 24 and 24 loaded, it reports no more.
					loadMoreListViewContainer.loadMoreFinish(adapter.getDataList().isEmpty(),
							personDynamicsModel.getTotal() > currentItemsCount);
				} else {
					// Reports an empty result that still has more, so load-more stays available
					// for another try.
					loadMoreListViewContainer.loadMoreFinish(true, true);
					showSimpleWarnDialog(personDynamicsModel.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				if (adapter != homePageAdapter) {
					return;
				}
				mPtrFrame.refreshComplete();
				loadMoreListViewContainer.loadMoreFinish(true, true);
				showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
			}
		};
		UserService service = restAdapter.create(UserService.class);
		String token = HSGlobal.getInstance().getToken();
		int userId = HSGlobal.getInstance().getUser_id();
		// Type 1 is the hot feed, type 2 the followed feed and anything else the newest feed. All
		// three ask for 10 items of category ALL_TYPES starting at currentItemsCount.
		if (adapter.getAdapterType() == 1) {
			service.GetUserTopDynamics(token, userId, ALL_TYPES, currentItemsCount, 10, callback);
		} else if (adapter.getAdapterType() == 2) {
			service.GetUserFocusedDynamics(token, userId, ALL_TYPES, currentItemsCount, 10, callback);
		} else {
			service.GetUserDynamics(token, userId, ALL_TYPES, currentItemsCount, 10, callback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_new:
			showFeed(0);
			break;
		case R.id.txt_top:
			showFeed(1);
			break;
		case R.id.txt_focused:
			showFeed(2);
			break;
		// 发照片：相册里选，可多选
		case R.id.btn_next:
			// EXTRA_ALLOW_MULTIPLE lets the picker return several images through ClipData; a
			// picker without multi-select returns one image through getData, and pickedPhotos
			// handles both.
			Intent photos = new Intent(Intent.ACTION_GET_CONTENT);
			photos.setType("image/*");
			photos.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(photos, REQUEST_PHOTOS);
			break;
		// 发视频：选一个视频
		case R.id.btn_back:
			Intent video = new Intent(Intent.ACTION_GET_CONTENT);
			video.setType("video/*");
			startActivityForResult(video, REQUEST_VIDEO);
			break;
		case R.id.rel_weixin:
			share(new WeiXinShareContent(), SHARE_MEDIA.WEIXIN);
			break;
		case R.id.rel_CircleOfFriends:
			share(new CircleShareContent(), SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.rel_QQ:
			share(new QQShareContent(), SHARE_MEDIA.QQ);
			break;
		case R.id.rel_QQspace:
			share(new QZoneShareContent(), SHARE_MEDIA.QZONE);
			break;
		// 面板外或取消
		case R.id.rl_Shared:
		case R.id.rel_Shared4:
			closeShare();
			break;
		default:
			break;
		}
	}

	/**
	 * 一行的"分享"：装了QQ或微信就打开分享面板 (只有装了的那几项)，都没装就提示。
	 * HomePageAdapter 先藏起 tab 栏，面板关上时再显示。
	 */
	public static void showSharePanel() {
		// Needs a live home page: homePage is set in onCreate and cleared in onDestroy.
		homePage.openShare();
	}

	private void openShare() {
		// The two handlers are looked up by the numbers shown; the first decides the QQ and QZone
		// items, the second the WeChat and Moments items.
		boolean qq = mController.getConfig().getSsoHandler(5658).isClientInstalled();
		boolean weixin = mController.getConfig().getSsoHandler(10086).isClientInstalled();
		if (!qq && !weixin) {
			Toast.makeText(this, "请安装QQ或者微信", Toast.LENGTH_SHORT).show();
			// With nothing to share to, the panel never opens, so the tab bar the adapter hid is
			// shown again here.
			HS_TabActivity.showTabbar();
			return;
		}
		findViewById(R.id.rel_QQ).setVisibility(qq ? View.VISIBLE : View.GONE);
		findViewById(R.id.rel_QQspace).setVisibility(qq ? View.VISIBLE : View.GONE);
		findViewById(R.id.rel_weixin).setVisibility(weixin ? View.VISIBLE : View.GONE);
		findViewById(R.id.rel_CircleOfFriends).setVisibility(weixin ? View.VISIBLE : View.GONE);
		findViewById(R.id.rl_Shared).setVisibility(View.VISIBLE);
	}

	private void closeShare() {
		findViewById(R.id.rl_Shared).setVisibility(View.GONE);
		HS_TabActivity.showTabbar();
	}

	/** 分享 sharedId 那条动态，与详情页的分享一样 */
	private void share(BaseShareContent content, SHARE_MEDIA media) {
		// Every platform gets the same text, title, link and logo image; only the content class
		// and the media differ.
		content.setShareContent(sharedContent);
		content.setTitle(sharedTitle);
		content.setTargetUrl("http://share.app.example:8000/share/index?shareId=" + sharedId);
		content.setShareImage(new UMImage(this, R.drawable.loginlogo));
		mController.setShareMedia(content);
		// The listener ignores start and completion, and the panel closes as soon as posting
		// begins.
		mController.postShare(this, media, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			}
		});
		closeShare();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 详情页：1 带回这一行的计数，-1 带回 rownumber 是删掉了 (没有 data 是出错)
		case REQUEST_DETAILS:
			// A result without data, or without rownumber, changes nothing.
			if (data == null || data.getStringExtra("rownumber") == null) {
				break;
			}
			int row = Integer.parseInt(data.getStringExtra("rownumber"));
			// Rows outside the current list are ignored, for example when the feed was switched
			// while the details screen was open.
			if (row < 0 || row >= homePageAdapter.getCount()) {
				break;
			}
			// resultCode 1 updates the row's counts from string extras that must parse as ints.
			// RESULT_OK (-1) removes the row and lowers the offset by one, so the next page does
			// not skip an item.
			if (resultCode == 1) {
				PersonDynamicModel dynamic = homePageAdapter.getDataList().get(row);
				dynamic.setFavor_count(Integer.parseInt(data.getStringExtra("favor_count")));
				dynamic.setComment_count(Integer.parseInt(data.getStringExtra("comment_count")));
				dynamic.setPlay_video_count(Integer.parseInt(data.getStringExtra("play_count")));
			} else if (resultCode == RESULT_OK) {
				homePageAdapter.getDataList().remove(row);
				currentItemsCount--;
			}
			homePageAdapter.notifyDataSetChanged();
			break;
		case REQUEST_PHOTOS:
			if (resultCode == RESULT_OK) {
				pickedPhotos(data);
			}
			break;
		case REQUEST_VIDEO:
			if (resultCode == RESULT_OK) {
				pickedVideo(data);
			}
			break;
		// 发布成功：最新列表里排第一
		case REQUEST_UPLOAD:
			if (resultCode == RESULT_OK) {
				// Reloads the newest feed from its first page, whichever feed was showing before.
				showFeed(0);
			}
			break;
		default:
			break;
		}
	}

	/** 选好的照片 (最多6张) 放进 Bimp.tempSelectBitmap，去发布 */
	private void pickedPhotos(Intent data) {
		List<Uri> uris = new ArrayList<Uri>();
		if (data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++) {
				uris.add(data.getClipData().getItemAt(i).getUri());
			}
		} else {
			uris.add(data.getData());
		}
		// Bimp.tempSelectBitmap is the shared list handed to the posting screen, so it is cleared
		// first to drop photos from an earlier post.
		Bimp.tempSelectBitmap.clear();
		for (Uri uri : uris) {
			// Stops at MAX_PHOTOS: picking 8 keeps the first 6. Photos that cannot be read are
			// skipped and do not count toward the limit.
			if (Bimp.tempSelectBitmap.size() == MAX_PHOTOS) {
				break;
			}
			try {
				Bitmap bitmap = readPhoto(uri);
				if (bitmap != null) {
					Bimp.tempSelectBitmap.add(new Bimp.ImageItem(bitmap));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The user sees a warning and stays here only when not one photo could be read.
		if (Bimp.tempSelectBitmap.isEmpty()) {
			showSimpleWarnDialog("读取照片失败");
			return;
		}
		startActivityForResult(new Intent(this, UploadActivity.class), REQUEST_UPLOAD);
	}

	/** 读一张照片，按2的倍数缩小到不小于屏幕宽 */
	private Bitmap readPhoto(Uri uri) throws IOException {
		int width = getResources().getDisplayMetrics().widthPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds; the stream is then reopened because the first
		// decode has consumed it.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// HSUtility.calculateInSampleSize picks the factor from the bounds, with the screen width
		// used as both the target width and the target height.
		options.inSampleSize = HSUtility.calculateInSampleSize(options, width, width);
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/** 选好的视频复制到缓存目录 (选封面、上传都要文件路径)，去选封面；时长 "00:00" 由封面页算出 */
	private void pickedVideo(Intent data) {
		// Always the same cache file, so each new pick overwrites the previous video.
		File video = new File(getCacheDir(), "video.mp4");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(video);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// On a read or write failure the user stays here with a warning, and the cover screen
			// is not opened.
			showSimpleWarnDialog("读取视频失败");
			return;
		}
		Intent cover = new Intent(this, SetVideoCoverActivity.class);
		cover.putExtra("VIDEO_PATH", video.getPath());
		cover.putExtra("VIDEO_DURATION", "00:00");
		startActivityForResult(cover, REQUEST_UPLOAD);
	}

	@Override
	public void onBackPressed() {
		// Two presses within waitTime (2000 ms) finish the screen. A press at 0 ms shows the toast
		// and a press at 1500 ms exits, while a press at 2500 ms shows the toast again.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - touchTime) >= waitTime) {
			exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
			exitToast.show();
			touchTime = currentTime;
		} else {
			// exitToast is always set by now: touchTime starts at 0, so the first press in any run
			// takes the first branch.
			exitToast.cancel();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so a newer home page created
		// before this one is destroyed stays reachable.
		if (homePage == this) {
			homePage = null;
		}
		super.onDestroy();
	}
}

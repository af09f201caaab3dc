/*
 * Shows a paged list of one user's dynamics, fetched ten at a time from UserService, with
 * pull-to-refresh and load-more. onCreate picks the user id, wires the refresh handler, the
 * load-more handler and the adapter, then requests the first page. GetUserDynamicsByUserID is the
 * only loader for all three triggers: it asks for items starting at currentItemsCount, appends
 * what comes back to the adapter's list and advances that offset. A refresh must zero the offset
 * and clear the list before loading, or the new first page would be appended after the old rows.
 */
package com.renrenex.android.chs.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.NearbyPersonModel;
import com.renrenex.android.chs.model.PersonDynamicModel;
import com.renrenex.android.chs.model.PersonDynamicsModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonDynamicActivity extends BaseActivity implements
		View.OnClickListener {
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView listView;
	private PersonDynamicAdapter personDynamicAdapter;
	private List<NearbyPersonModel> bar_list;
	/**
	 * Id whose dynamics are listed; it is parsed with Integer.parseInt on every request, so it
	 * must hold a decimal integer.
	 */
	private String detailUserID;
	// 当前加载条数
	private int currentItemsCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_dynamic);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Without a "detail_user_id" extra, the signed-in user's own dynamics are shown.
		if (getIntent().getStringExtra("detail_user_id") != null) {
			detailUserID = getIntent().getStringExtra("detail_user_id");
		} else {
			detailUserID = Integer.toString(HSGlobal.getInstance().getUser_id());
		}
		((TextView) findViewById(R.id.txt_name)).setText("个人动态");
		listView = (ListView) findViewById(R.id.lv_personDynamic);

		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// A refresh restarts paging: the offset goes to 0, the emptied list is shown at once, then
		// page one is fetched.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 请求数据
				currentItemsCount = 0;// 内容数清零
				personDynamicAdapter.getDataList().clear();
				personDynamicAdapter.notifyDataSetChanged();
				GetUserDynamicsByUserID();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pull-down is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});

		// A blank 20dp header gives the list some top spacing; it is added before setAdapter,
		// which older Android releases require for header views.
		final View headerMarginView = new View(this.getBaseContext());
		headerMarginView
				.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay
								.dp2px(20)));
		listView.addHeaderView(headerMarginView);

		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultHeader();

		// 创建适配器
		personDynamicAdapter = new PersonDynamicAdapter(this,
				new ArrayList<PersonDynamicModel>());
		listView.setAdapter(personDynamicAdapter);

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// 调用获取数据的api
				 GetUserDynamicsByUserID();
			}
		});
		GetUserDynamicsByUserID();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 查看用户动态历史 api
	private void GetUserDynamicsByUserID() {
		// The arguments are token, signed-in user id, viewed user id, offset and page size 10.
		UserService userService = restAdapter.create(UserService.class);
		userService.GetUserDynamicsByUserID(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(),
				Integer.parseInt(detailUserID), currentItemsCount, 10,
				new Callback<PersonDynamicsModel>() {
					@Override
					public void success(
							PersonDynamicsModel personDynamicsModel,
							Response response) {
						// Both refresh and load-more results end here, so the pull header is
						// released in every case.
						mPtrFrame.refreshComplete();
						if (personDynamicsModel.isOk()) {
							currentItemsCount += personDynamicsModel
									.getUser_dynamic_list().size();
							// The first flag is true when the page came back empty. The second
							// stays true while total exceeds the loaded count. Example: with a
							// total of 25, pages of 10, 10 and 5 bring the count to 25, so the
							// second flag turns false and load-more stops.
							loadMoreListViewContainer.loadMoreFinish(
									!(personDynamicsModel
											.getUser_dynamic_list().size() != 0),
									!(personDynamicsModel.getTotal() <= currentItemsCount));
							// 将从服务器上得到的数据加入到listview里面
							personDynamicAdapter.getDataList().addAll(
									personDynamicsModel.getUser_dynamic_list());
							personDynamicAdapter.notifyDataSetChanged();
						} else {
							// An error reply from the server still ends the load-more state before
							// its message is shown.
							loadMoreListViewContainer.loadMoreFinish(true, true);
							showSimpleWarnDialog(personDynamicsModel
									.getMessage());
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						// A network failure also releases the pull header and ends the load-more
						// state, so neither spinner is left running.
						mPtrFrame.refreshComplete();
						loadMoreListViewContainer.loadMoreFinish(true, true);
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

}

/*
 * Runs a combined search screen: a grid of tags pages through a tag list from UserService, and
 * typing in the edit box or tapping a tag sets the keyword or tag id that getCombineSearch sends
 * with the stored token and user id. Each search first installs three fresh, empty list adapters
 * (contacts, bars, circles). The asynchronous callback fills whichever adapters the fields hold
 * when the response arrives, then shows or hides each section and its "more" row by result count.
 * Tapping a row opens a detail screen, and tapping a "more" row hands the keyword, tag id and a
 * type code of 0, 1 or 2 to SearchMoreActivity.
 */
package com.renrenex.android.chs.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.bar.BarDetailsActivity;
import com.renrenex.android.chs.activity.circle.CircleDetailActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.model.CombineSearchModel;
import com.renrenex.android.chs.model.CombineSearchsModel;
import com.renrenex.android.chs.model.TagListModel;
import com.renrenex.android.chs.model.TagModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listSearch;
	private ListView listBar;
	private ListView listCircle;
	private CombineSearchAdapter combineSearchAdapter;
	private CombineSearchBarAdapter combineSearchBarAdapter;
	private CombineSearchCircleAdapter combineSearchCircleAdapter;
	/**
	 * Tag filter sent with every combined search; it stays "" until a grid tag is tapped and then
	 * keeps the last tapped tag, even while the keyword changes.
	 */
	private String search_tag_id = "";
	/**
	 * Keyword sent with searches and to SearchMoreActivity; it is only updated while the box is
	 * non-empty, so clearing the box leaves the previous keyword here.
	 */
	private String search_key_word = "";
	/**
	 * Page size for the tag grid; skip is the running offset, advanced after each loaded page and
	 * wrapped to 0 in getTagList.
	 */
	private int count = 10;
	private int skip = 0;
	private List<CombineSearchModel> dataList = new ArrayList<CombineSearchModel>();
	private char[] chs = null;
	private String userInput = "";
	/**
	 * Screen mode read from the "state" extra: 0 selects the bar-name hint, and any other value (1
	 * by default) selects the other hint.
	 */
	private int state = 1;
	private String search_type;
	private GridView gridView;
	private SearchAdapter searchAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// The extra arrives as a String, so Integer.parseInt throws NumberFormatException on
		// non-numeric text; a missing extra falls back to 1.
		if (getIntent().getStringExtra("state") != null) {
			state = Integer.parseInt(getIntent().getStringExtra("state"));
		} else {

			state = 1;
		}

		if (state == 0) {
			((EditText) findViewById(R.id.edi_message)).setHint("输入酒吧名称");
		} else {
			((EditText) findViewById(R.id.edi_message)).setHint("输入名字或嗨秀号快速查找");
		}

		// Cancel, the three "more" rows and the change-tags button all route into onClick below.
		findViewById(R.id.txt_cancel).setOnClickListener(this);

		findViewById(R.id.rl_MessagerSearch7).setOnClickListener(this);
		findViewById(R.id.rl_MessagerSearch8).setOnClickListener(this);
		findViewById(R.id.rl_MessagerSearch9).setOnClickListener(this);
		findViewById(R.id.txt_Change).setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.MyPhoto_gridView);
		searchAdapter = new SearchAdapter(this, new ArrayList<TagModel>());
		gridView.setAdapter(searchAdapter);
		// Loads the first tag page asynchronously into the empty adapter set just above; until the
		// response arrives, the grid shows nothing.
		getTagList();
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				TagModel tagModel = (TagModel) searchAdapter.getItem(position);
				// Stored as a string so the following searches filter by this tag while reusing
				// whatever keyword is already set.
				search_tag_id = Integer.toString(tagModel.getTag_id());
				listSearch = (ListView) findViewById(R.id.Lianxiren_listView);
				// A new adapter backed by an empty list replaces the old one before the request;
				// the success callback reads the field at response time and fills whichever
				// adapter is current then.
				combineSearchAdapter = new CombineSearchAdapter(
						SearchActivity.this, new ArrayList<CombineSearchModel>(), userInput);
				listSearch.setAdapter(combineSearchAdapter);
				getCombineSearch();

				listBar = (ListView) findViewById(R.id.Bar_listView);
				combineSearchBarAdapter = new CombineSearchBarAdapter(
						SearchActivity.this, new ArrayList<CombineSearchModel>(), userInput);
				listBar.setAdapter(combineSearchBarAdapter);
				getCombineSearch();

				listCircle = (ListView) findViewById(R.id.Circle_listView);
				combineSearchCircleAdapter = new CombineSearchCircleAdapter(
						SearchActivity.this, new ArrayList<CombineSearchModel>(), userInput);
				listCircle.setAdapter(combineSearchCircleAdapter);
				getCombineSearch();
			}
		});

		// The three result sections start hidden; getCombineSearch reveals a section only when its
		// list comes back non-empty.
		final RelativeLayout rl_MessagerSearch4 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch4);
		rl_MessagerSearch4.setVisibility(View.GONE);
		final RelativeLayout rl_MessagerSearch5 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch5);
		rl_MessagerSearch5.setVisibility(View.GONE);
		final RelativeLayout rl_MessagerSearch6 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch6);
		rl_MessagerSearch6.setVisibility(View.GONE);

		EditText editText = (EditText) findViewById(R.id.edi_message);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// userInput mirrors the raw box text and is handed to each new adapter;
				// onTextChanged runs before afterTextChanged, so it already holds the new text
				// when the adapters below are built.
				userInput = String.valueOf(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit that leaves text in the box fires new searches; emptying the box only
				// hides the three sections and keeps the adapters, keyword and message view as
				// they were.
				if (s.length() != 0) {
					EditText edi_message = (EditText) findViewById(R.id.edi_message);
					search_key_word = edi_message.getText().toString();
					// Each character of the keyword feeds initListViewData, which must run after
					// chs is set here.
					chs = search_key_word.toCharArray();
					initListViewData();

					listSearch = (ListView) findViewById(R.id.Lianxiren_listView);
					combineSearchAdapter = new CombineSearchAdapter(
							SearchActivity.this, new ArrayList<CombineSearchModel>(), userInput);
					listSearch.setAdapter(combineSearchAdapter);
					getCombineSearch();

					listBar = (ListView) findViewById(R.id.Bar_listView);
					combineSearchBarAdapter = new CombineSearchBarAdapter(
							SearchActivity.this, new ArrayList<CombineSearchModel>(), userInput);
					listBar.setAdapter(combineSearchBarAdapter);
					getCombineSearch();

					listCircle = (ListView) findViewById(R.id.Circle_listView);
					combineSearchCircleAdapter = new CombineSearchCircleAdapter(
							SearchActivity.this, new ArrayList<CombineSearchModel>(), userInput);
					listCircle.setAdapter(combineSearchCircleAdapter);
					getCombineSearch();
				} else {
					RelativeLayout rlSearchs = (RelativeLayout) findViewById(R.id.rl_MessagerSearch4);
					rlSearchs.setVisibility(View.GONE);
					RelativeLayout rlBarSearchs = (RelativeLayout) findViewById(R.id.rl_MessagerSearch5);
					rlBarSearchs.setVisibility(View.GONE);
					RelativeLayout rlCircleSearchs = (RelativeLayout) findViewById(R.id.rl_MessagerSearch6);
					rlCircleSearchs.setVisibility(View.GONE);
				}
			}
		});

		// Row taps read the tapped item back from the list's current adapter, so they reflect the
		// latest search results.
		listSearch = (ListView) findViewById(R.id.Lianxiren_listView);
		listSearch.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CombineSearchModel combineSearch = (CombineSearchModel) listSearch
						.getItemAtPosition(arg2);
				int userId = combineSearch.getId();
				// This local state of 0 shadows the field and is the value the personal detail
				// screen receives, whatever mode this screen runs in.
				int state = 0;
				Intent intent = new Intent();
				intent.putExtra("state", String.valueOf(state));
				intent.putExtra("detail_user_id", String.valueOf(userId));
				intent.setClass(SearchActivity.this,
						PersonalDetailedActivity.class);
				startActivity(intent);
			}
		});

		listBar = (ListView) findViewById(R.id.Bar_listView);
		listBar.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CombineSearchModel combineSearch = (CombineSearchModel) listBar
						.getItemAtPosition(arg2);
				int barId = combineSearch.getId();
				Intent intent = new Intent();
				// Ids are sent as strings; the bar name travels along with the id.
				intent.putExtra("bar_id", String.valueOf(barId));
				intent.putExtra("bar_name", combineSearch.getName());
				intent.setClass(SearchActivity.this, BarDetailsActivity.class);
				startActivity(intent);
			}
		});

		listCircle = (ListView) findViewById(R.id.Circle_listView);
		listCircle.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CombineSearchModel combineSearch = (CombineSearchModel) listCircle
						.getItemAtPosition(arg2);
				int circleId = combineSearch.getId();
				Intent intent = new Intent();
				intent.putExtra("circle_id", String.valueOf(circleId));
				intent.setClass(SearchActivity.this, CircleDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancel:
			finish();
			break;
		case R.id.txt_Change:
			// Requests the next tag page, since skip was advanced by the previous load; after the
			// last page skip has wrapped to 0 and the first page returns.
			getTagList();
			break;
		case R.id.rl_MessagerSearch7:
			Intent intent1 = new Intent();
			// Type codes match the sections: 0 for contacts (more row 7), 1 for bars (row 8), 2
			// for circles (row 9), the same pairing getCombineSearch uses when toggling those
			// rows.
			search_type = "0";
			intent1.putExtra("SEARCH_TYPE", search_type);
			intent1.putExtra("search_key_word", search_key_word);
			intent1.putExtra("search_tag_id", search_tag_id);
			intent1.setClass(SearchActivity.this, SearchMoreActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_MessagerSearch8:
			Intent intent2 = new Intent();
			search_type = "1";
			intent2.putExtra("SEARCH_TYPE", search_type);
			intent2.putExtra("search_key_word", search_key_word);
			intent2.putExtra("search_tag_id", search_tag_id);
			intent2.setClass(SearchActivity.this, SearchMoreActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_MessagerSearch9:
			Intent intent3 = new Intent();
			search_type = "2";
			intent3.putExtra("SEARCH_TYPE", search_type);
			intent3.putExtra("search_key_word", search_key_word);
			intent3.putExtra("search_tag_id", search_tag_id);
			intent3.setClass(SearchActivity.this, SearchMoreActivity.class);
			startActivity(intent3);
			break;
		}
	}
	
	private void getCombineSearch() {
		// A service proxy is created from the inherited restAdapter on each call; the request runs
		// asynchronously and results arrive in the callback.
		UserService serice = restAdapter.create(UserService.class);
		serice.getCombineSearch(HSGlobal.getInstance().getToken(),
				HSGlobal.getInstance().getUser_id(), search_tag_id,
				search_key_word, new Callback<CombineSearchsModel>() {
					@Override
					public void success(
							CombineSearchsModel combineSearchsModel,
							Response response) {
						// A response that is not OK shows the server's message; a transport
						// failure shows the generic network error instead.
						if (combineSearchsModel.isOk()) {
							// Any OK response hides rl_MessagerSearch2 and rl_MessagerSearch3 so
							// only the search sections remain.
							RelativeLayout rlMyLianxiren = (RelativeLayout) findViewById(R.id.rl_MessagerSearch2);
							rlMyLianxiren.setVisibility(View.GONE);
							RelativeLayout rlMyBar = (RelativeLayout) findViewById(R.id.rl_MessagerSearch3);
							rlMyBar.setVisibility(View.GONE);

							// Each list follows the same rule: 0 items hides the section and
							// leaves its adapter untouched; 1 item shows the section but hides its
							// "more" row; 2 or more show both. For example, one bar shows that bar
							// with no "more" row.
							if (combineSearchsModel.getContact_list().size() == 0) {
								RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_MessagerSearch4);
								rlSearch.setVisibility(View.GONE);
							} else if (combineSearchsModel.getContact_list()
									.size() == 1) {
								RelativeLayout rl7 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch7);
								rl7.setVisibility(View.GONE);
								RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_MessagerSearch4);
								rlSearch.setVisibility(View.VISIBLE);
								// Clearing and refilling the adapter's own list, then notifying,
								// replaces its rows in place without swapping adapters.
								combineSearchAdapter.getDataList().clear();
								combineSearchAdapter.getDataList()
										.addAll(combineSearchsModel
												.getContact_list());
								combineSearchAdapter.notifyDataSetChanged();
							} else {
								RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_MessagerSearch4);
								rlSearch.setVisibility(View.VISIBLE);
								RelativeLayout rl7 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch7);
								rl7.setVisibility(View.VISIBLE);
								combineSearchAdapter.getDataList().clear();
								combineSearchAdapter.getDataList()
										.addAll(combineSearchsModel
												.getContact_list());
								combineSearchAdapter.notifyDataSetChanged();
							}

							if (combineSearchsModel.getBar_list().size() == 0) {
								RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_MessagerSearch5);
								rlSearch.setVisibility(View.GONE);
							} else if (combineSearchsModel.getBar_list().size() == 1) {
								RelativeLayout rl8 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch8);
								rl8.setVisibility(View.GONE);
								RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_MessagerSearch5);
								rlSearch.setVisibility(View.VISIBLE);
								combineSearchBarAdapter.getDataList().clear();
								combineSearchBarAdapter.getDataList().addAll(
										combineSearchsModel.getBar_list());
								combineSearchBarAdapter.notifyDataSetChanged();
							} else {
								RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_MessagerSearch5);
								rlSearch.setVisibility(View.VISIBLE);
								RelativeLayout rl8 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch8);
								rl8.setVisibility(View.VISIBLE);
								combineSearchBarAdapter.getDataList().clear();
								combineSearchBarAdapter.getDataList().addAll(
										combineSearchsModel.getBar_list());
								combineSearchBarAdapter.notifyDataSetChanged();
							}

							if (combineSearchsModel.getCircle_list().size() == 0) {
								RelativeLayout rlCircleSearchs = (RelativeLayout) findViewById(R.id.rl_MessagerSearch6);
								rlCircleSearchs.setVisibility(View.GONE);
							} else if (combineSearchsModel.getCircle_list()
									.size() == 1) {
								RelativeLayout rl9 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch9);
								rl9.setVisibility(View.GONE);
								RelativeLayout rlCircleSearchs = (RelativeLayout) findViewById(R.id.rl_MessagerSearch6);
								rlCircleSearchs.setVisibility(View.VISIBLE);
								combineSearchCircleAdapter.getDataList()
										.clear();
								combineSearchCircleAdapter.getDataList()
										.addAll(combineSearchsModel
												.getCircle_list());
								combineSearchCircleAdapter
										.notifyDataSetChanged();
							} else {
								RelativeLayout rlCircleSearchs = (RelativeLayout) findViewById(R.id.rl_MessagerSearch6);
								rlCircleSearchs.setVisibility(View.VISIBLE);
								RelativeLayout rl9 = (RelativeLayout) findViewById(R.id.rl_MessagerSearch9);
								rl9.setVisibility(View.VISIBLE);
								combineSearchCircleAdapter.getDataList()
										.clear();
								combineSearchCircleAdapter.getDataList()
										.addAll(combineSearchsModel
												.getCircle_list());
								combineSearchCircleAdapter
										.notifyDataSetChanged();
							}

							// The "not found" text appears only when all three lists are empty and
							// includes the current keyword; otherwise it is hidden.
							if (combineSearchsModel.getContact_list().size() == 0
									&& combineSearchsModel.getBar_list().size() == 0
									&& combineSearchsModel.getCircle_list()
											.size() == 0) {
								TextView txtMessage = (TextView) findViewById(R.id.txt_message);
								txtMessage.setVisibility(View.VISIBLE);
								txtMessage.setText("未搜索到" + search_key_word
										+ "信息");
							} else {
								TextView txtMessage = (TextView) findViewById(R.id.txt_message);
								txtMessage.setVisibility(View.GONE);
							}

						} else {
							showSimpleWarnDialog(combineSearchsModel
									.getMessage());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
				});
	}

	/**
	 * Loads one page of count tags at offset skip and replaces the grid with it. With count 10 and
	 * total 25, skip goes 0, 10, 20, then 20 + 5 = 25 equals total and resets to 0.
	 */
	private void getTagList() {
		UserService serice = restAdapter.create(UserService.class);
		serice.GetTagList(HSGlobal.getInstance().getToken(), HSGlobal
				.getInstance().getUser_id(), skip, count,
				new Callback<TagListModel>() {
					@Override
					public void success(TagListModel tagsModel, Response response)

					{
						if (tagsModel.isOk()) {
							// The grid shows only the latest page, not an accumulating list.
							searchAdapter.getDataList().clear();
							searchAdapter.getDataList().addAll(
									tagsModel.getTag_list());
							searchAdapter.notifyDataSetChanged();
							// skip advances by the size of the page actually received, not by
							// count.
							skip = skip + tagsModel.getTag_list().size();
							if (skip == tagsModel.getTotal()) {
								skip = 0;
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
	public void onResume() {
		super.onResume();
		// Page timing for analytics is paired: onPageStart/onResume here, matched by
		// onPageEnd/onPause in onPause.
		MobclickAgent.onPageStart("SearchActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Adds five models per keyword character to dataList, each named by that character; for
	 * example "ab" adds ten entries. Nothing here clears dataList, so entries accumulate across
	 * calls.
	 */
	private void initListViewData() {
		for (char ch : chs) {
			for (int i = 0; i < 5; i++) {
				CombineSearchModel data = new CombineSearchModel(String.valueOf(ch));
				dataList.add(data);
			}
		}
	}
}

/*
 * Shows the full result list for one search category and lets the user refine the keyword in
 * place. The tag id, keyword and type come from the launching intent and are copied into fields.
 * getCombineSearchMore reads those fields when it sends its request, so every keyword edit updates
 * search_key_word first and then refetches. The response refills the adapter's own list. Tapping a
 * row opens the detail screen for people, bars or circles, chosen by search_type.
 */
package com.renrenex.android.chs.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.bar.BarDetailsActivity;
import com.renrenex.android.chs.activity.circle.CircleDetailActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.model.CombineSearchModel;
import com.renrenex.android.chs.model.CombineSearchMoreModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchMoreActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView list;

	/**
	 * Defaults to an empty string, so the request sends "" rather than null when the intent has no
	 * such extra.
	 */
	private String search_tag_id = "";
	private String search_key_word = "";
	/**
	 * Has no default value. "0" selects people, "1" selects bars and anything else selects
	 * circles, both here and, once converted to an int, in the request.
	 */
	private String search_type;
	
	private SearchMoreAdapter searchMoreAdapter;
	private List<CombineSearchModel> dataList = new ArrayList<CombineSearchModel>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchmore);
		findViewById(R.id.txt_cancel).setOnClickListener(this);
		
		if(getIntent().getStringExtra("search_tag_id") != null ){
			search_tag_id = getIntent().getStringExtra("search_tag_id");
		}
		
		if(getIntent().getStringExtra("search_key_word") != null){
			search_key_word = getIntent().getStringExtra("search_key_word");
		}
		
		if(getIntent().getStringExtra("SEARCH_TYPE") != null){
			search_type = getIntent().getStringExtra("SEARCH_TYPE");
		}
		
		EditText editText=(EditText)findViewById(R.id.edi_message);
		editText.setText(search_key_word);
		
		list = (ListView) findViewById(R.id.SearchMore_listView);
			
		// The adapter starts empty and is filled by the request callback; the keyword passed here
		// is the term that gets highlighted in each name.
		searchMoreAdapter = new SearchMoreAdapter(this, new ArrayList<CombineSearchModel>(), search_key_word);
		list.setAdapter(searchMoreAdapter);
		
		// The first fetch runs with the values taken from the intent.
		getCombineSearchMore();
		
		EditText edtSearch = (EditText) findViewById(R.id.edi_message);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// TextWatcher calls onTextChanged before afterTextChanged, so userInput already
				// holds the new text when afterTextChanged builds the next adapter with it.
				userInput = String.valueOf(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// With non-empty text, a fresh adapter highlights the new input. The refetch then
				// fills it when the response arrives.
				if(s.length()!=0){
					EditText edtSearch = (EditText)findViewById(R.id.edi_message);
					search_key_word = edtSearch.getText().toString();
				
					list = (ListView) findViewById(R.id.SearchMore_listView);

					searchMoreAdapter = new SearchMoreAdapter(SearchMoreActivity.this, new ArrayList<CombineSearchModel>(), userInput);
			
					list.setAdapter(searchMoreAdapter);
					getCombineSearchMore();
				} else{
					// With empty text, the current adapter and its old highlight term are kept,
					// but the list is still refetched with an empty keyword.
					EditText edtSearch = (EditText)findViewById(R.id.edi_message);
					search_key_word = edtSearch.getText().toString();
				
					list = (ListView) findViewById(R.id.SearchMore_listView);

			
					list.setAdapter(searchMoreAdapter);
					getCombineSearchMore();					
				}
			}
		});
		
		
		list = (ListView) findViewById(R.id.SearchMore_listView);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// getItemAtPosition returns the adapter's getItem, which is the model shown in
				// that row.
				CombineSearchModel search = (CombineSearchModel) list.getItemAtPosition(position);
				// For people, the target receives state "0" and the user id. For bars it receives
				// the id and name, and for circles only the id, all as strings.
				if(search_type.equals("0")){
					int userId = search.getId();
					int state = 0;
					Intent intent = new Intent();
					intent.putExtra("state", String.valueOf(state));
					intent.putExtra("detail_user_id", String.valueOf(userId));
					intent.setClass(SearchMoreActivity.this, PersonalDetailedActivity.class);
					SearchMoreActivity.this.startActivity(intent);

				}else if(search_type.equals("1")){
					int barId = search.getId();
					Intent intent = new Intent();
					intent.putExtra("bar_id", String.valueOf(barId));
					intent.putExtra("bar_name", search.getName());
					intent.setClass(SearchMoreActivity.this, BarDetailsActivity.class);
					SearchMoreActivity.this.startActivity(intent);

				}else{
					int circleId = search.getId();
					Intent intent = new Intent();
					intent.putExtra("circle_id", String.valueOf(circleId));
					intent.setClass(SearchMoreActivity.this, CircleDetailActivity.class);
					SearchMoreActivity.this.startActivity(intent);

				}
			}
        });
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.txt_cancel:
			finish();
			break;
		}
	}
	
	
	private void getCombineSearchMore(){
		// A service proxy is built on each call from the restAdapter that BaseActivity supplies.
		UserService serice = restAdapter.create(UserService.class);
		// The token and user id come from the HSGlobal singleton. The tag, keyword and type are
		// read from the fields at the moment of the call, so they reflect the latest edit.
		serice.getCombineSearchMore(HSGlobal.getInstance().getToken(), 
				HSGlobal.getInstance().getUser_id(), 
				search_tag_id, 
				search_key_word,
				Integer.valueOf(search_type),
				new Callback<CombineSearchMoreModel>(){

					@Override
					public void success(CombineSearchMoreModel combineSearchMoreModel,
							Response response) {
						// When isOk is false, the server's message is shown and the current list
						// stays as it was.
						if(combineSearchMoreModel.isOk()){
							// The adapter's list is refilled in place through getDataList and then
							// redrawn. The callback reads the searchMoreAdapter field when the
							// response arrives, so the results go into whichever adapter is
							// current at that time.
							searchMoreAdapter.getDataList().clear();
							searchMoreAdapter.getDataList().addAll(combineSearchMoreModel.getList());
							searchMoreAdapter.notifyDataSetChanged();
						} else{
							showSimpleWarnDialog(combineSearchMoreModel.getMessage());
						}
						
					}

					@Override
					public void failure(RetrofitError error) {
						// Every Retrofit failure, whether network, HTTP or conversion, shows the
						// same generic message.
						showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
					}
			
		});
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchMoreActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so analytics time this page only while it is in the
		// foreground.
		MobclickAgent.onPageEnd("SearchMoreActivity");
		MobclickAgent.onPause(this);
	
	}
	
	private char[] chs = null;
	private String userInput = "";
	private void initListViewData(){
	    for(char filterChar:chs){
	        for(int i=0; i<5;i++){
	            CombineSearchModel data = new CombineSearchModel(String.valueOf(filterChar));
	            dataList.add(data);
	        }
	    }
	}
}

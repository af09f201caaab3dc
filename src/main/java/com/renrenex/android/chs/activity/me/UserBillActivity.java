/*
 * Shows the user's bill log in a sticky-header list. onCreate binds views with ButterKnife,
 * attaches an empty UserBillAdapter and starts one request through UserService with HSGlobal's
 * token and user id. An ok response fills the adapter and refreshes the list, while a request
 * failure shows a warning instead. Bindings are released in onDestroy, and Umeng page tracking
 * runs in onResume and onPause.
 */
package com.renrenex.android.chs.activity.me;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.UserBillModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UserBillActivity extends BaseActivity {

    private UserBillAdapter userBillAdapter;

    @Bind(R.id.txt_name)
    TextView textView;
    //ListView列表
    @Bind(R.id.lv_bill_listView)
    StickyListHeadersListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userbill);
        // bind must follow setContentView so the views exist, and must precede the textView and
        // listView uses below.
        ButterKnife.bind(this);
        this.textView.setText("账单");
        // 设置Listview该有的适配器最基本适配器
        this.userBillAdapter = new UserBillAdapter(this);
        // The adapter is attached before any data arrives, so the list is empty until the
        // request's callback fills it.
        this.listView.setAdapter(this.userBillAdapter);
        getUserBillLog();
    }

    private void getUserBillLog(){

        // Both callbacks hide this progress indicator.
        this.showSimpleProgress();
        UserService serice = this.restAdapter.create(UserService.class);
        serice.getUserBillLog(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<UserBillModel>() {
            @Override
            public void success(UserBillModel userBillModel, Response response) {
                UserBillActivity.this.hideSimpleProgress();
                // A response that is not ok leaves the list as it was and shows no message.
                if (userBillModel.isOk()){
                    try {
                        userBillAdapter.setData(userBillModel);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    userBillAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UserBillActivity.this.hideSimpleProgress();
                UserBillActivity.this.showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    @OnClick(R.id.btn_back)
    public void closeActivity(){
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserBillActivity"); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserBillActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind nulls the textView and listView fields through the generated ViewBinder.
        ButterKnife.unbind(this);
    }
}

/*
 * Recharge screen for 嗨秀币. On creation it loads the charge items from the server into
 * HsMoneyAdaper, and tapping a row sends a charge request for that item. Both requests use the
 * token and user id from HSGlobal and report failures in a warning dialog. The charge request also
 * shows a progress view, which each of its callbacks hides. The adapter's own data list is cleared
 * and refilled in place, so the click handler always reads the same objects that are on screen.
 */
package com.renrenex.android.chs.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.HsMoneyModel;
import com.renrenex.android.chs.model.HsMoneysModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 嗨秀币充值. Lists the charge items; tapping one asks the server to charge it. The server decides
 * whether anything was paid and credited; this screen only shows its answer.
 */
public class HsMoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the rows shown. Its getItem(position) returns a HsMoneysModel, which is cast when a
     * row is tapped.
     */
    private HsMoneyAdaper hsMoneyAdaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsmoney);

        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("嗨秀币充值");

        ListView listView = (ListView) findViewById(R.id.lv_hsMoney);
        hsMoneyAdaper = new HsMoneyAdaper(this, new ArrayList<HsMoneysModel>());
        listView.setAdapter(hsMoneyAdaper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's model is read from the adapter at tap time, so it matches the list
                // loaded last.
                chargeUserHSMoney((HsMoneysModel) hsMoneyAdaper.getItem(position));
            }
        });

        getChargeItemList();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void getChargeItemList() {
        UserService service = restAdapter.create(UserService.class);
        service.getChargeItemList(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                new Callback<HsMoneyModel>() {
                    @Override
                    public void success(HsMoneyModel hsMoneyModel, Response response) {
                        if (hsMoneyModel.isOk()) {
                            // Clearing before addAll makes a reload replace the rows instead of
                            // appending to them.
                            hsMoneyAdaper.getDataList().clear();
                            hsMoneyAdaper.getDataList().addAll(hsMoneyModel.getCharge_item_list());
                            // This call is needed because the list was changed directly and not
                            // through the adapter's own methods.
                            hsMoneyAdaper.notifyDataSetChanged();
                        } else {
                            showSimpleWarnDialog(hsMoneyModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Asks the server to charge one item. There is no payment SDK in the app, so no store receipt
     * goes with it (receipt_date "" and charge_type 0).
     */
    private void chargeUserHSMoney(HsMoneysModel item) {
        // Shown before the request. Both success and failure hide it first, so it never stays up
        // after a reply.
        showSimpleProgress();
        UserService service = restAdapter.create(UserService.class);
        service.chargeUserHSMoney(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                item.getCharge_item_id(), "", 0, new Callback<HsMoneyModel>() {
                    @Override
                    public void success(HsMoneyModel hsMoneyModel, Response response) {
                        hideSimpleProgress();
                        if (hsMoneyModel.isOk()) {
                            // Only the server's isOk decides success; no balance is updated on
                            // this screen.
                            showSimpleSuccessDialog(HSMessages.EMPTY_RECHARGE_OK);
                        } else {
                            showSimpleWarnDialog(hsMoneyModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Hidden before the dialog opens, so the progress view and the warning
                        // don't show together.
                        hideSimpleProgress();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HsMoneyActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart, so the agent can pair the two.
        MobclickAgent.onPageEnd("HsMoneyActivity");
        MobclickAgent.onPause(this);
    }
}

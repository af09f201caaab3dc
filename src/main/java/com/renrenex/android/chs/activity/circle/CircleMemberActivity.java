/*
 * Lists the members of one circle and lets its owner remove them. getCircleMemberList replaces the
 * adapter's rows with the server's list. When the signed-in user is the row marked as owner, it
 * also shows the title-bar toggle. The toggle flips deleteMode and passes it to the adapter, which
 * shows or hides each row's delete mark. Tapping a marked row asks for confirmation, then
 * deleteCircleUser calls the server and, on success, reloads the whole list.
 */
package com.renrenex.android.chs.activity.circle;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.CircleMemberModel;
import com.renrenex.android.chs.model.CircleMembersModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 圈子成员 of the circle in the "circle_id" extra, owner first. The owner gets 管理 in the title
 * bar: it shows the delete marks, and a tap on a marked member removes them from the circle after
 * a confirmation.
 */
public class CircleMemberActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The circle id arrives as a string extra and is parsed to an int for every request, so it
     * must be numeric.
     */
    private String circleId;
    private ListView listView;
    private CircleMembersAdapter circleMembersAdapter;
    /**
     * 0 while the owner removes members (the delete marks show), 1 otherwise; the value is what
     * CircleMembersAdapter.selectedUserGONE takes.
     */
    private int deleteMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_circle_member);
        ((TextView) findViewById(R.id.txt_name)).setText("圈子成员");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        circleId = getIntent().getStringExtra("circle_id");

        listView = (ListView) findViewById(R.id.lv_circleMember);
        circleMembersAdapter = new CircleMembersAdapter(this, new ArrayList<CircleMemberModel>());
        listView.setAdapter(circleMembersAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // member is captured as final because the confirm listener runs later and must
                // remove exactly the row that was tapped.
                final CircleMemberModel member = (CircleMemberModel) listView.getItemAtPosition(position);
                // only a row showing its delete mark (never the owner's)
                if (member.getGone() || member.getIs_owner() == 1)
                    return;
                // Nothing is sent until the user confirms; cancel just closes the dialog.
                new SweetAlertDialog(CircleMemberActivity.this)
                        .setTitleText("是否将" + member.getNick_name() + "移出圈子")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The dialog closes before the request and no progress dialog is
                                // shown; the list only changes once the server replies.
                                sweetAlertDialog.dismissWithAnimation();
                                deleteCircleUser(member);
                            }
                        })
                        .show();
            }
        });

        getCircleMemberList();
    }

    /**
     * Called once from onCreate and again after each successful removal; a failure leaves the
     * current rows as they are.
     */
    private void getCircleMemberList() {
        UserService service = restAdapter.create(UserService.class);
        // The last known coordinates from HSGlobal go with every list request.
        service.getCircleMemberList(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                Integer.parseInt(circleId),
                HSGlobal.getInstance().getLast_loc_lat(),
                HSGlobal.getInstance().getLast_loc_lon(),
                new Callback<CircleMembersModel>() {
                    @Override
                    public void success(CircleMembersModel circleMembersModel, Response response) {
                        if (circleMembersModel.isOk()) {
                            // Clearing before adding makes each reload, including the one after a
                            // removal, replace the rows instead of appending to them.
                            circleMembersAdapter.getDataList().clear();
                            circleMembersAdapter.getDataList().addAll(circleMembersModel.getCircle_member_list());
                            // 管理 only for the owner
                            for (CircleMemberModel member : circleMembersModel.getCircle_member_list()) {
                                // The button appears only when a row is both marked owner and is
                                // the signed-in user, and nothing here hides it again. Its label
                                // follows the current deleteMode, so a reload during management
                                // keeps 完成.
                                if (member.getIs_owner() == 1 && member.getUser_id() == HSGlobal.getInstance().getUser_id()) {
                                    findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.txt_next)).setText(deleteMode == 0 ? "完成" : "管理");
                                }
                            }
                            // the new rows keep the current mode
                            circleMembersAdapter.selectedUserGONE(deleteMode);
                        } else {
                            showSimpleWarnDialog(circleMembersModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    //移出圈子
    private void deleteCircleUser(CircleMemberModel member) {
        UserService service = restAdapter.create(UserService.class);
        // The member's id is sent as a string, while the circle id is sent as an int.
        service.DeleteCircleUser(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(),
                Integer.parseInt(circleId),
                String.valueOf(member.getUser_id()),
                new Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        if (apiModel.isOk()) {
                            Toast.makeText(CircleMemberActivity.this, "移除成功", Toast.LENGTH_SHORT).show();
                            // Reloads from the server instead of dropping the row locally, so the
                            // list matches the server; the reload also reapplies deleteMode.
                            getCircleMemberList();
                        } else {
                            showSimpleWarnDialog(apiModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                // Toggles between 1 and 0. The first tap goes 1 → 0: the marks show and the button
                // reads 完成. The second tap goes 0 → 1: the marks hide and 管理 returns.
                deleteMode = deleteMode == 0 ? 1 : 0;
                ((TextView) findViewById(R.id.txt_next)).setText(deleteMode == 0 ? "完成" : "管理");
                // The adapter gets the new mode, so rows already loaded update without a reload.
                circleMembersAdapter.selectedUserGONE(deleteMode);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CircleMemberActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CircleMemberActivity");
        MobclickAgent.onPause(this);
        // The adapter's own pause hook runs together with the activity's.
        circleMembersAdapter.onPause();
    }
}

/*
 * Lets the user pick a dynamic category from a list loaded from the server, and hands the choice
 * back to the caller as the activity result. onCreate wires an empty adapter and the row click
 * handler, then calls getDynamicTypes. When the reply succeeds, typeList is replaced by the
 * server's list and each name is added to the adapter in the same order, so one row position
 * indexes both. Back closes the screen without setting a result.
 */
package com.renrenex.android.chs.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.model.DynamicTypeModel;
import com.renrenex.android.chs.model.DynamicTypesModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择动态分类：点一行返回 Dynamic_type_id (String) 和 Dynamic_type_NAME，与 UploadActivity 读的一样。
 */
public class PartitionsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Model list that runs parallel to the adapter's names, so row N in the list view is
     * typeList.get(N). It starts empty, like the adapter, until the server reply fills both.
     */
    private List<DynamicTypeModel> typeList = new ArrayList<DynamicTypeModel>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partitions);
        ((TextView) findViewById(R.id.txt_name)).setText("选择分类");
        findViewById(R.id.btn_back).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, R.layout.hs_simple_list_view_item, R.id.list_content, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The id goes through String.valueOf, so the receiver must read it with
                // getStringExtra.
                intent.putExtra("Dynamic_type_id", String.valueOf(typeList.get(position).getDynamic_type_id()));
                intent.putExtra("Dynamic_type_NAME", typeList.get(position).getDynamic_type_name());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        getDynamicTypes();
    }

    private void getDynamicTypes() {
        UserService service = restAdapter.create(UserService.class);
        service.GetDynamicTypes(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                new Callback<DynamicTypesModel>() {
                    @Override
                    public void success(DynamicTypesModel model, Response response) {
                        if (model.isOk()) {
                            // The list is replaced by reference instead of copied, and the names
                            // are added by walking that same list, which keeps the two in the same
                            // order.
                            typeList = model.getDynamic_type_list();
                            for (DynamicTypeModel type : typeList) {
                                adapter.add(type.getDynamic_type_name());
                            }
                        } else {
                            // The server's own message is shown and the list stays empty.
                            showSimpleWarnDialog(model.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // On a transport failure the list stays empty, and only Back leaves the
                        // screen.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Finishing without setResult means the caller receives RESULT_CANCELED.
        finish();
    }
}

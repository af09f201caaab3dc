/*
 * Gift store screen that shows the available gifts and the user's coin balance, and lets the user
 * buy a gift or pass it to UserGiftPresentedActivity. onResume reloads the gift list and balance
 * each time the screen is shown. Tapping a gift copies its id, price, charm and fortune into
 * fields and opens a detail popup, and the grid is disabled while the popup shows. The quantity
 * picker rescales the popup's totals. Closing, buying and presenting all hide the popup, re-enable
 * the grid and put the quantity text back to "1".
 */
package com.renrenex.android.chs.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.helper.com.pickerview.OptionsPopupWindow;
import com.renrenex.android.chs.model.GiftModel;
import com.renrenex.android.chs.model.GiftsModel;
import com.renrenex.android.chs.model.UserPurchaseItemModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GiftActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;

    /**
     * Detail popup for the tapped gift. It is hidden at start, and while it is visible the grid is
     * disabled, so only one gift is open at a time.
     */
    private RelativeLayout layout;

    /**
     * Balance last reported by the server or by the present screen. It stays 0 until the first
     * response, so before then any present with a positive price fails the balance check.
     */
    private int userhsmoney;

    private GiftAdapter giftAdapter;

    /**
     * Unit price of the last tapped gift. The picker and the balance check multiply this price,
     * and the charm and fortune fields below, by the chosen quantity.
     */
    private int price;

    private int charm;

    private int fortune;

    /**
     * Id of the last tapped gift, sent with a purchase or handed to the present screen.
     */
    private int item_id;

    /**
     * Quantity held as the text of tvOptions, read only when an action button is pressed and
     * parsed into a number where needed.
     */
    private String item_quantity;

    OptionsPopupWindow pwOptions;

    /**
     * Quantities offered by the picker, filled in onCreate. The picker's first index maps to "1".
     */
    ArrayList<String> options1Items = new ArrayList<String>();

    TextView tvOptions;

    /**
     * Request code for UserGiftPresentedActivity, checked in onActivityResult.
     */
    private int PRESENT_GIFT = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift);

        layout = (RelativeLayout) findViewById(R.id.ll_iftPopup);
        layout.setVisibility(View.INVISIBLE);

        tvOptions = (TextView) findViewById(R.id.tvOptions);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_sure).setOnClickListener(this);
        findViewById(R.id.colse).setOnClickListener(this);
        findViewById(R.id.img_itemImage2).setOnClickListener(this);
        findViewById(R.id.rl_giftPopup3).setOnClickListener(this);
        findViewById(R.id.img_itemImage3).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_name)).setText("礼物中心");

        TextView textView = (TextView) findViewById(R.id.txt_sure);
        textView.setText("充值");
        textView.setVisibility(View.VISIBLE);

        pwOptions = new OptionsPopupWindow(this);
        gridView = (GridView) findViewById(R.id.gv_grid);
        // Starts empty, and getItemList fills it from onResume.
        giftAdapter = new GiftAdapter(this, new ArrayList<GiftModel>());
        gridView.setAdapter(giftAdapter);

        gridView = (GridView) findViewById(R.id.gv_grid);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns the GiftModel itself, so this cast holds.
                GiftModel giftModel = (GiftModel) gridView.getItemAtPosition(position);
                item_id = giftModel.getItem_id();
                price = giftModel.getItem_price();
                charm = giftModel.getItem_charm();
                fortune = giftModel.getItem_fortune();

                TextView item_name = (TextView) findViewById(R.id.textView1);
                item_name.setText(giftModel.getItem_name());

                ImageView item_image =(ImageView) findViewById(R.id.img_itemImage);
                HSGlobal.getInstance().getImageLoader()
                       .displayImage(giftModel.getItem_image(), item_image, HSGlobal.getInstance().getOnlyOnDiskOptions());

                TextView item_price = (TextView) findViewById(R.id.txt_item_price1);
                item_price.setText(giftModel.getItem_price() + "嗨秀币");

                TextView item_charm = (TextView) findViewById(R.id.txt_item_charm1);
                item_charm.setText("+" + giftModel.getItem_charm());

                TextView item_fortune = (TextView) findViewById(R.id.txt_item_fortune1);
                item_fortune.setText("+" + giftModel.getItem_fortune());

                // Moves the picker back to its first option, "1", to match the single-unit values
                // the price, charm and fortune lines above now show.
                pwOptions.setSelectOptions(0);
                // The grid is disabled together with showing the popup, and re-enabled wherever
                // the popup is hidden.
                if (layout.getVisibility() == View.INVISIBLE) {
                    layout.setVisibility(View.VISIBLE);
                    gridView.setEnabled(false);
                }

            }
        });

        options1Items.add("1");
        options1Items.add("5");
        options1Items.add("10");
        options1Items.add("20");
        options1Items.add("50");
        options1Items.add("100");

        pwOptions.setPicker(options1Items);
        pwOptions.setSelectOptions(0);

        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Each total is the unit value times the quantity. For example, picking "20" for a
                // gift priced 10 with charm 2 shows "200嗨秀币" and "+40".
                String tx = options1Items.get(options1);
                tvOptions.setText(tx);

                TextView item_price = (TextView) findViewById(R.id.txt_item_price1);
                item_price.setText(String.valueOf(Integer.valueOf(tx) * Integer.valueOf(price)) + "嗨秀币");

                TextView item_charm = (TextView) findViewById(R.id.txt_item_charm1);
                item_charm.setText("+"+ String.valueOf(Integer.valueOf(tx) * Integer.valueOf(charm)));

                TextView item_fortune = (TextView) findViewById(R.id.txt_item_fortune1);
                item_fortune.setText("+"+String.valueOf(Integer.valueOf(tx) * Integer.valueOf(fortune)));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Closing resets the quantity text so the next gift opens at 1, matching the picker
            // reset done on each tap.
            case R.id.colse:
            {
                ((TextView) findViewById(R.id.tvOptions)).setText("1");
                layout.setVisibility(View.INVISIBLE);
                gridView.setEnabled(true);
            }
            break;
            case R.id.rl_giftPopup3:
            {
                View view = findViewById(R.id.gv_grid);
                // The picker appears at the bottom of the window.
                pwOptions.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
            break;
            // Buy sends the current quantity text to the server. No local balance check is made
            // here; a refusal comes back through isOk and the message.
            case R.id.img_itemImage2:
            {
                TextView tvQuantity = (TextView) findViewById(R.id.tvOptions);
                item_quantity = tvQuantity.getText().toString();
                getUserPurchaseItem();
            }
            break;
            case R.id.img_itemImage3:
            {
                TextView tvQuantity = (TextView) findViewById(R.id.tvOptions);
                item_quantity = tvQuantity.getText().toString();

                // For example, a balance of 40 with 5 gifts priced 10 needs 50, so the warning
                // shows and nothing is sent.
                if (userhsmoney < Integer.valueOf(item_quantity) * Integer.valueOf(price)) {
                    showSimpleWarnDialog(HSMessages.EMPTY_HSMONEY_NOT_ENOUGH);
                } else {
                    Intent intent = new Intent();
                    // Both the item id and the quantity travel as strings.
                    intent.putExtra("item_id", String.valueOf(item_id));
                    intent.putExtra("item_quantity", String.valueOf(item_quantity));
                    intent.setClass(this, UserGiftPresentedActivity.class);
                    startActivityForResult(intent, PRESENT_GIFT);
                    // The popup is hidden as soon as the present screen starts, not when it
                    // returns.
                    layout.setVisibility(View.INVISIBLE);
                    gridView.setEnabled(true);
                    tvQuantity.setText("1");
                }
            }
            break;
            case R.id.txt_sure:
            {
                // Top-up opens HsMoneyActivity with state "2". The new balance shows when onResume
                // reloads the list on return.
                Intent intent = new Intent();
                intent.putExtra("state", "2");
                intent.setClass(this, HsMoneyActivity.class);
                startActivity(intent);
            }

            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the present screen updates the balance. A missing total
        // extra reads as 0.
        if (requestCode == PRESENT_GIFT && resultCode == Activity.RESULT_OK) {
            int user_hsmoney_total = data.getIntExtra("USER_HSMONEY_TOTAL", 0);
            TextView hsmoney = (TextView) findViewById(R.id.txt_GiftValue);
            hsmoney.setText(user_hsmoney_total + "嗨秀币");
            userhsmoney = user_hsmoney_total;
        }
    }

    private void getItemList() {
        UserService service = restAdapter.create(UserService.class);

        service.getItemList(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(), new Callback<GiftsModel>() {
            @Override
            public void success(GiftsModel giftsModel, Response response) {
                // When isOk is false, the server message is shown and the grid and balance stay as
                // they were.
                if (giftsModel.isOk()) {
                    TextView hsmoney = (TextView) findViewById(R.id.txt_GiftValue);
                    hsmoney.setText(giftsModel.getUser_hsmoney_total() + "嗨秀币");
                    userhsmoney = giftsModel.getUser_hsmoney_total();

                    // Replaces the adapter's backing list in place, then notifyDataSetChanged
                    // redraws the grid.
                    giftAdapter.getDataList().clear();
                    giftAdapter.getDataList().addAll(giftsModel.getItem_list());
                    giftAdapter.notifyDataSetChanged();
                } else {
                    showSimpleWarnDialog(giftsModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    private void getUserPurchaseItem() {
        UserService service = restAdapter.create(UserService.class);

        // parseInt turns the picker text into the count sent with the purchase.
        service.getUserPurchaseItem(HSGlobal.getInstance().getToken(), HSGlobal.getInstance()
                .getUser_id(), item_id, Integer.parseInt(item_quantity),
                new Callback<UserPurchaseItemModel>() {
                    @Override
                    public void success(UserPurchaseItemModel userPurchaseItemModel, Response response) {
                        if (userPurchaseItemModel.isOk()) {
                            TextView hsmoney = (TextView) findViewById(R.id.txt_GiftValue);
                            hsmoney.setText(userPurchaseItemModel.getUser_hsmoney_total() + "嗨秀币");
                            userhsmoney = userPurchaseItemModel.getUser_hsmoney_total();

                            // Success hides the popup and resets the quantity the same way close
                            // does, then confirms the purchase.
                            layout.setVisibility(View.INVISIBLE);
                            gridView.setEnabled(true);
                            ((TextView) findViewById(R.id.tvOptions)).setText("1");
                            showSimpleSuccessDialog("购买成功");
                        } else {
                            showSimpleWarnDialog(userPurchaseItemModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A network failure keeps the popup open with its quantity, so the user
                        // can retry.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every return too, so the balance after the top-up screen is the server's.
        getItemList();
        MobclickAgent.onPageStart("GiftActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GiftActivity");
        MobclickAgent.onPause(this);
    }
}

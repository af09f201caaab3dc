/*
 * Fills a grid with gifts and sends the tapped one to the user whose id was given at construction.
 * getView shows each gift's image through HSGlobal's image loader, along with its name, and a tap
 * opens a confirmation dialog whose confirm button calls userPresentItem. That method posts the
 * gift through Retrofit's UserService with the current token and user id. Success shows a toast
 * and notifies the optional OnSendGiftListener. An out-of-balance reply offers to open
 * HsMoneyActivity, other replies show the server message, and network failure shows
 * HSMessages.NETWORK_ERROR.
 */
package com.renrenex.android.chs.activity.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.me.HsMoneyActivity;
import com.renrenex.android.chs.model.GiftModel;
import com.renrenex.android.chs.model.UserPurchaseItemModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserGiftAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Hosting screen; it provides the Retrofit adapter, the progress and warning dialogs, and the
     * context for toasts and dialogs.
     */
    private BaseActivity activity;
    private List<GiftModel> gifts;
    /**
     * Shared field, reassigned on each getView call and used only within it.
     */
    private GiftHolder holder = null;
    /**
     * Optional; when null, a successful gift notifies no one.
     */
    private OnSendGiftListener giftListener;

    /**
     * Recipient id; userPresentItem treats 0 as a failure and sends no request.
     */
    private int to_user_id;


    public UserGiftAdapter(BaseActivity context, List<GiftModel> gifts, int to_user_id) {
        this.activity = context;
        this.gifts = gifts;
        inflater = LayoutInflater.from(this.activity);
        this.to_user_id = to_user_id;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<GiftModel> getDataList(){
        return gifts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.usergrft_gridview_item, parent, false);
            holder = new GiftHolder();
            holder.txt_item_image = (ImageView) convertView.findViewById(R.id.img_gift);
            holder.txt_item_name = (TextView) convertView.findViewById(R.id.txt_giftName);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        // Final so the nested listeners capture this row's gift.
        final GiftModel gift = gifts.get(position);
        HSGlobal.getInstance().getImageLoader().displayImage(gift.getItem_image(), holder.txt_item_image);
        holder.txt_item_name.setText(gift.getItem_name());
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the confirm button is tapped.
                new SweetAlertDialog(activity)
                        .setTitleText("是否确定赠送礼物").setCancelText("取消")
                        .setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The recipient comes from the adapter field and the item from the
                        // captured gift.
                        userPresentItem(to_user_id, gift.getItem_id(), gift.getItem_name());
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
            }
        });
        return convertView;
    }

    /**
     * Shows progress, then either warns at once for recipient 0 or sends the request. The
     * callbacks run later, and each hides progress before showing its result.
     */
    private void userPresentItem(int to_user_id, int item_id, final String item_name) {

        // The progress indicator is hidden in both Retrofit callbacks, and at once when no
        // request is made.
        activity.showSimpleProgress();
        // Created before the recipient check, so it is built even when no request follows.
        UserService service = activity.restAdapter.create(UserService.class);
        if (to_user_id == 0) {
            activity.hideSimpleProgress();
            activity.showSimpleWarnDialog("赠送礼物失败，网络异常");
        } else {
            service.getUserPresentItem(HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getUser_id(),
                    to_user_id, item_id, 1, new Callback<UserPurchaseItemModel>() {
                @Override
                public void success(UserPurchaseItemModel useritem, Response response) {
                    activity.hideSimpleProgress();
                    // isOk decides between the success path and showing the reply's message.
                    if (useritem.isOk()) {
                        Toast toast = Toast.makeText(activity, "礼物赠送成功", Toast.LENGTH_SHORT);
                        toast.show();
                        if (giftListener != null) {
                            // Called after the toast, with the gift's name.
                            giftListener.onSendGift(item_name);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("USER_HSMONEY_TOTAL",useritem.getUser_hsmoney_total());
                    } else {
                        // The out-of-balance case is picked by looking for this text inside the
                        // server message; any other message is shown as it is.
                        if (useritem.getMessage().contains("嗨秀币余额不足")) {
                            new SweetAlertDialog(activity).setTitleText("嗨秀")
                                    .setContentText("嗨秀币余额不足，是否立即充值？")
                                    .setCancelText("取消")
                                    .setConfirmText("确定").setConfirmClickListener(
                                            new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    // Confirming opens the recharge screen; this adapter
                                                    // gets no result back from it.
                                                    Intent intent = new Intent(activity, HsMoneyActivity.class);
                                                    activity.startActivity(intent);
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            }).show();
                        } else {
                            activity.showSimpleWarnDialog(useritem.getMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Transport or conversion errors from Retrofit end here, with the generic
                    // network message.
                    activity.hideSimpleProgress();
                    activity.showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                }
            });
        }
    }

    public int getUserId() {
        return to_user_id;
    }

    /**
     * Replaces any earlier listener; passing null turns notification off.
     */
    public void setOnSendGiftListener(OnSendGiftListener listener) {
        giftListener = listener;
    }

    /**
     * Callback for a gift the server accepted, given the item name.
     */
    public interface OnSendGiftListener {
        void onSendGift(String itemName);
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class GiftHolder {
        ImageView txt_item_image;
        TextView txt_item_name;
        RelativeLayout rl_item;
    }
}

/*
 * Binds a post's comment list to rows and handles deleting comments and opening commenters'
 * profiles. getView fills each row with the avatar, nickname, optional reply target, a
 * relative-age label and the text. Only comments whose commenter id equals the global user id show
 * the delete control. A delete click shows a progress indicator, calls DeleteDynamicComment on a
 * background thread and returns to the UI thread. On success it removes the comment from the
 * shared list and notifies the registered OnDeleteCommentListener; on failure it shows the server
 * message in a dialog. The post id must be set through setUserDynamicHistoryId before a delete is
 * sent.
 */
package com.renrenex.android.chs.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.DynamicCommentModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.UserService;
import com.squareup.okhttp.OkHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class DynamicDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Reassigned on each getView call to the holder of the row being bound; the click listeners
     * capture the comment, not this field.
     */
    Holder holder = null;
    private Activity activity;
    private String timeText;
    /**
     * Passed as the last argument of every delete request, so it must be set before the user can
     * delete.
     */
    private String userDynamicHistoryId;
    private static final long minute = 60 * 1000;
    private static final long hour = 60 * minute;
    private static final long day = 24 * hour;
    /**
     * A month is counted as 31 days and a year as 12 such months, which is 372 days, so age labels
     * are approximate.
     */
    private static final long month = 31 * day;
    private static final long year = 12 * month;
    /**
     * Called after each successful delete; it is read without a null check, so a listener must be
     * registered first.
     */
    private OnDeleteCommentListener deleteListener;

    List<DynamicCommentModel> dynamicCommentModel;


    /**
     * The list is kept by reference; successful deletes remove items from this same list.
     */
    public DynamicDetailsAdapter(Activity activity, List<DynamicCommentModel> dynamicCommentModel) {
        this.activity = activity;
        this.dynamicCommentModel = dynamicCommentModel;

        inflater = LayoutInflater.from(this.activity);
    }

    public void setUserDynamicHistoryId(String userDynamicHistoryId) {
        this.userDynamicHistoryId = userDynamicHistoryId;
    }

    @Override
    public int getCount() {
        return dynamicCommentModel.size();
    }


    @Override
    public Object getItem(int position) {
        return dynamicCommentModel.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a comment is deleted.
        return position;
    }

    public List<DynamicCommentModel> getDataList() {
        return dynamicCommentModel;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflation and view lookup happen only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dynamic_comment_list_item, parent, false);
            holder = new Holder();

            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_Reply = (TextView) convertView.findViewById(R.id.txt_Reply);
            holder.txt_ReplyName = (TextView) convertView.findViewById(R.id.txt_ReplyName);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_Contents = (TextView) convertView.findViewById(R.id.txt_Contents);
            holder.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);
            holder.rel_delete = (RelativeLayout) convertView.findViewById(R.id.rel_delete);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final DynamicCommentModel dynamicComment = dynamicCommentModel.get(position);

        // Avatars here use the loader's default options, unlike the round options in the ranking
        // list.
        HSGlobal.getInstance().getImageLoader().displayImage(dynamicComment.getComment_user_avatar(), holder.img_head);
        holder.txt_name.setText(dynamicComment.getComment_user_nick_name());

        // An empty reply name hides the reply label, so the row reads as a top-level comment.
        if (dynamicComment.getComment_reply_nick_name().equals("")){
            holder.txt_Reply.setVisibility(View.GONE);
            holder.txt_ReplyName.setText(dynamicComment.getComment_reply_nick_name());
        }else{
            holder.txt_Reply.setVisibility(View.VISIBLE);
            holder.txt_ReplyName.setText(dynamicComment.getComment_reply_nick_name());
        }

        // strip the ISO separators so the date fits yyyyMMddHHmmss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Removing the separators turns an ISO form like yyyy-MM-ddTHH:mm:ssZ into the 14 digits
        // yyyyMMddHHmmss. The Z is dropped, so the time is parsed in the device's time zone.
        timeText = dynamicComment.getCreate_date();
        timeText = timeText.replace("T", "");
        timeText = timeText.replace("Z", "");
        timeText = timeText.replace("-", "");
        timeText = timeText.replace(":", "");
        // If parsing fails, the row shows the stripped digit string instead of a relative age.
        try {
            Date date = sdf.parse(timeText);
            timeText = getTimeFormatText(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txt_time.setText(timeText);

        // The delete control appears only on comments written by the current user.
        if (HSGlobal.getInstance().getUser_id() == dynamicComment.getComment_user_id()){
            holder.rel_delete.setVisibility(View.VISIBLE);
        }else{
            holder.rel_delete.setVisibility(View.GONE);
        }
        holder.txt_Contents.setText(dynamicComment.getComment_content());

        // The position is captured when the row is bound, and a successful delete removes the item
        // at that index.
        final int positionTemp = position;
        holder.rel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((BaseActivity) activity).showSimpleProgress();
                // The request runs off the UI thread; a new client and service are built for each
                // click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient httpClient = new OkHttpClient();

                        RestAdapter restAdapter = new RestAdapter.Builder()
                                .setEndpoint("http://app.service.example:8385//api")
                                .setClient(new OkClient(httpClient))
                                .build();

                        UserService service = restAdapter.create(UserService.class);

                        final APIModel apiModel = service.DeleteDynamicComment(HSGlobal.getInstance().getToken(),
                                HSGlobal.getInstance().getUser_id(),
                                dynamicComment.getDynamic_comment_id(),
                                userDynamicHistoryId);

                        // List changes and dialogs run on the UI thread because the adapter's list
                        // is read there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) activity).hideSimpleProgress();
                                if (apiModel.isOk()) {
                                    // Removing from the shared list is what drops the row;
                                    // notifyDataSetChanged below redraws the list.
                                    dynamicCommentModel.remove(positionTemp);

                                    // Lets the owner react after the comment is removed from the
                                    // list.
                                    deleteListener.onDeleteComment();

                                } else {
                                    new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE).setTitleText("示例")
                                            .setContentText(apiModel.getMessage())
                                            .setConfirmText("确定")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            }).show();
                                }

                                // Runs on both success and failure, so the list is refreshed
                                // either way.
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        });

        // Tapping an avatar opens the commenter's profile, passing state "0" and the commenter id
        // as strings.
        holder.img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = 0;

                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.putExtra("detail_user_id", String.valueOf(dynamicComment.getComment_user_id()));
                intent.setClass(activity, PersonalDetailedActivity.class);
                v.getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    public void setOnDeleteCommentListener(OnDeleteCommentListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteCommentListener {
        public void onDeleteComment();
    }

    /**
     * Returns how long ago the date was, using the largest unit that fits, with the whole count
     * and a unit suffix. A null date returns null.
     */
    private String getTimeFormatText(Date date) {
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        // Comparisons are strict, so exactly 60 seconds still returns the "just now" label. A
        // 90-minute gap exceeds an hour but not a day, so 90 / 60 gives the label for 1 hour.
        if (diff > year) {
            r = (diff / year);
            return r + "年前";
        }
        if (diff > month) {
            r = (diff / month);
            return r + "个月前";
        }
        if (diff > day) {
            r = (diff / day);
            return r + "天前";
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "个小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        // Gaps of one minute or less, and dates in the future, give the "just now" label.
        return "刚刚";
    }

    /**
     * Caches one comment row's views; txt_delete is looked up but not changed in getView.
     */
    class Holder {
        ImageView img_head;
        TextView txt_name;
        TextView txt_Reply;
        TextView txt_ReplyName;
        TextView txt_Contents;
        TextView txt_delete;
        TextView txt_time;
        RelativeLayout rel_delete;
    }


}

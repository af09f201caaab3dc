/*
 * Shows one bar's details and runs the current user's check-in flows for it. onCreate reads the
 * bar id and name from the intent, wires every clickable view to onClick and calls getInfo.
 * getInfo fetches the bar through UserService, fills the header, rating, distance, description and
 * up to four checked-in avatars, and stores the model that the map row needs. The plain and paid
 * check-ins both go through getUserCheckIn and share the userCheckIn field, which must be set
 * before the call. A successful check-in re-runs getInfo to refresh the screen and may post a
 * local broadcast asking listeners to drop a bar's circle.
 */
package com.renrenex.android.chs.activity.bar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrenex.android.chs.R;
import com.renrenex.android.chs.activity.BaseActivity;
import com.renrenex.android.chs.activity.me.HsMoneyActivity;
import com.renrenex.android.chs.helper.HSUtility;
import com.renrenex.android.chs.model.APIModel;
import com.renrenex.android.chs.model.BarDetailModel;
import com.renrenex.android.chs.model.BarDetailsModel;
import com.renrenex.android.chs.model.UserCheckedInBarModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.UserService;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles its own clicks: every listener set in onCreate is this activity, so onClick's switch on
 * the view id is the single dispatch point.
 */
public class BarDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tracks the description row's state. It starts collapsed, and each tap on relBardesc flips
     * it.
     */
    Boolean descCollapsed = true;
    private String barID;
    /**
     * Kind of check-in to request, and the fourth argument sent by getUserCheckIn: 0 from the
     * plain check-in row, 1 from the paid announcement confirmed in the dialog. The response
     * handler reads it again to pick its success message.
     */
    private int userCheckIn;
    private String barName;
    private GridView gridView;
    private BarDetailsAdapter barDetailsAdapter;
    /**
     * Null until the first successful getInfo response, and replaced on each later one. The
     * address row is the only reader.
     */
    private BarDetailsModel barDetailsModel;
    /**
     * Request code passed to startActivityForResult when the map is opened.
     */
    private final int CHOOSE_ADDRESS = 3;

    /**
     * Only ever raised to 1 in this class, never reset. It is forwarded as the bar_check extra to
     * BarAboutActivity.
     */
    private int isUserChecked = 0 ;// 0 is no, 1 is yes

    /**
     * Reads the extras, wires up the views and starts the detail request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_details);
        // barID must arrive as a numeric string: getInfo and both check-in requests run
        // Integer.parseInt on it, which throws on null or non-digits.
        if (getIntent().getStringExtra("bar_id") != null) {
            barID = getIntent().getStringExtra("bar_id");
        }
        if (getIntent().getStringExtra("bar_name") != null) {
            barName = getIntent().getStringExtra("bar_name");
        }

        // The title uses the bar_name extra right away, so a title shows before the network
        // response arrives; it stays null if the extra is absent.
        TextView tvTtile = (TextView) findViewById(R.id.txt_name);
        tvTtile.setText(barName);
        // The img_search header icon is re-skinned, made visible and used as the entry to the
        // photo screen.
        ImageView iv = (ImageView) findViewById(R.id.img_search);
        iv.setImageResource(R.drawable.btn_head_pic);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_barCheck).setOnClickListener(this);
        findViewById(R.id.rl_bar_Check).setOnClickListener(this);
        findViewById(R.id.relBardesc).setOnClickListener(this);
        findViewById(R.id.relBarAddress).setOnClickListener(this);
        findViewById(R.id.img_search).setOnClickListener(this);
        findViewById(R.id.img_yue).setOnClickListener(this);
        findViewById(R.id.rel1_7).setOnClickListener(this);
        findViewById(R.id.img_search).setVisibility(View.VISIBLE);
        getInfo();

    }

    /**
     * Returns true without inflating anything, so this activity adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Every branch acts only on the view id, and unknown ids fall through to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Toggles the description between a three-line ellipsized view and the full text, and
            // swaps the arrow icon to match. The height log is diagnostic only.
            case R.id.relBardesc: {
                final TextView tv = (TextView) findViewById(R.id.barDesc);
                Log.i("tv.getLineCount()", "" + tv.getHeight());
                // Expanding: ellipsis is removed and setSingleLine(false) lifts the line limit, so
                // the full text wraps.
                if (descCollapsed) {
                    descCollapsed = false;
                    tv.setEllipsize(null);
                    tv.setSingleLine(descCollapsed);
                    ImageView imgDescNext =  (ImageView)findViewById(R.id.img_barDescNext);
                    imgDescNext.setImageResource(R.drawable.arrowdown);
                } else {
                    descCollapsed = true;
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setMaxLines(3);
                    ImageView imgDescNext =  (ImageView)findViewById(R.id.img_barDescNext);
                    imgDescNext.setImageResource(R.drawable.btn_return);
                }
                break;
            }
            // Opens BarMapActivity with the coordinates from the loaded model, as a request with
            // code CHOOSE_ADDRESS.
            case R.id.relBarAddress:
                // Reads barDetailsModel, which only exists after getInfo has succeeded. Until then
                // the row does nothing.
                if (barDetailsModel == null) {
                    break;
                }
                Intent mapIntent = new Intent();
                mapIntent.setClass(this, BarMapActivity.class);
                mapIntent.putExtra("BAR_ADDRESS_LAT", barDetailsModel.getBar_loc_lat());
                mapIntent.putExtra("BAR_ADDRESS_LON", barDetailsModel.getBar_loc_lon());
                startActivityForResult(mapIntent, CHOOSE_ADDRESS);
                break;
            // rel1_7 and img_yue both open BarAboutActivity with the same bar extras. Only the
            // state extra differs: "1" here and "0" for img_yue.
            case R.id.rel1_7:
                Intent usersIntent = new Intent();
                usersIntent.putExtra("state", "1");
                usersIntent.putExtra("bar_name", barName);
                usersIntent.putExtra("bar_id", barID);
                usersIntent.putExtra("bar_check" , isUserChecked );
                usersIntent.setClass(this, BarAboutActivity.class);
                startActivity(usersIntent);
                break;
            // Same target as rel1_7, with state "0".
            case R.id.img_yue:
                Intent dateIntent = new Intent();
                dateIntent.putExtra("state", "0");
                dateIntent.putExtra("bar_id", barID);
                dateIntent.putExtra("bar_name", barName);
                dateIntent.putExtra("bar_check" , isUserChecked );
                dateIntent.setClass(this, BarAboutActivity.class);
                startActivity(dateIntent);
                break;
            case R.id.rl_bar_Check:

                // Only the confirm button sets the paid kind and sends the request.
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("嗨秀")
                        .setContentText("是否通知全场吧友你的到来？该操作将消耗10嗨秀币")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // Set before the request so getUserCheckIn sends the paid kind and
                                // its success handler shows the toast instead of the check-in
                                // dialog.
                                userCheckIn = 1;
                                getUserCheckIn();
                            }
                        })
                        .show();

                break;
            // The plain check-in first asks the server which bar the user is already checked into.
            // getUserCheckedInBar then decides whether to confirm a switch.
            case R.id.rl_barCheck:
                userCheckIn = 0;
                getUserCheckedInBar();
                break;
            case R.id.btn_back:
                finish();
                break;
            // Opens BarPhotoActivity for this bar id.
            case R.id.img_search:
                Intent photoIntent = new Intent();
                photoIntent.putExtra("bar_id",barID );
                photoIntent.setClass(this, BarPhotoActivity.class);
                startActivity(photoIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the bar detail for the current user, token and last known location, and paints the
     * screen from it. Retrofit's async callback runs on the Android main thread, so views are
     * touched directly. This runs in onCreate and again after each successful check-in. Its view
     * updates only show avatars, set crowns and overwrite text, and never hide an avatar or crown
     * already shown.
     */
    private void getInfo() {
        UserService service = restAdapter.create(UserService.class);
        service.getBarDetail(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), Integer.parseInt(barID),
                (HSGlobal.getInstance().getLast_loc_lat()),
                (HSGlobal.getInstance().getLast_loc_lon()),
                new retrofit.Callback<BarDetailsModel>() {

                    @Override
                    public void success(BarDetailsModel barDetailsModel, Response response) {
                        if (barDetailsModel.isOk()) {
                            BarDetailsActivity.this.barDetailsModel = barDetailsModel;
                            ImageView bar_background = (ImageView) findViewById(R.id.img_bar_background);
                            // Loads the large background variant by rewriting every ".jpg" in the
                            // URL, for example "a/b.jpg" becomes "a/b_big.jpg". It uses the
                            // disk-only display options.
                            HSGlobal.getInstance().getImageLoader().displayImage(barDetailsModel.getBar_background().replace(".jpg", "_big.jpg"), bar_background, HSGlobal.getInstance().getOnlyOnDiskOptions());

                            ImageView bar_image = (ImageView) findViewById(R.id.ivBar);
                            // The bar's own image and every avatar below are decoded at a 28×28
                            // target size.
                            HSGlobal.getInstance().getImageLoader().displayImage(barDetailsModel.getBar_image(), bar_image, new ImageSize(28, 28));


                            TextView name = (TextView) findViewById(R.id.txt_barname);

                            // Names longer than 14 by HSUtility.length are cut to 14 with "..."
                            // appended; a 20-unit name shows its first 14 plus "...". If the cut
                            // throws, the exception is only printed and the name view keeps its
                            // previous text.
                            if (HSUtility.length(barDetailsModel.getBar_name()) > 14) {
                                try {
                                    name.setText(HSUtility.substring(barDetailsModel.getBar_name(), 14) + "...");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                name.setText(barDetailsModel.getBar_name());
                            }
                            // An empty type name hides the label. Any other value sets it and
                            // shows it again, so a refresh can bring it back.
                            if (barDetailsModel.getBar_type_name().length() == 0) {
                                TextView barTypeName = (TextView) findViewById(R.id.txt_bar_type_name);
                                barTypeName.setVisibility(View.GONE);
                            } else {
                                TextView barTypeName = (TextView) findViewById(R.id.txt_bar_type_name);
                                barTypeName.setText(barDetailsModel.getBar_type_name());
                                barTypeName.setVisibility(View.VISIBLE);
                            }

                            TextView barAddress = (TextView) findViewById(R.id.barAddress);
                            barAddress.setText(barDetailsModel.getBar_address());
                            // The description row is only made visible here, when there is text.
                            // An empty description leaves the row as it was, while the text view
                            // still gets the empty string.
                            if(barDetailsModel.getActivity_desc().length() != 0){
                                RelativeLayout rl = (RelativeLayout)findViewById(R.id.relBardesc);
                                rl.setVisibility(View.VISIBLE);
                            }
                            TextView barDesc = (TextView) findViewById(R.id.barDesc);
                            barDesc.setText(barDetailsModel.getActivity_desc());

                            // Fills the five star slots: the first getBar_star() slots get
                            // ic_star_down and the rest ic_star. For 3 that gives down, down,
                            // down, plain, plain. Values outside 1 to 5 match no branch and leave
                            // the icons unchanged.
                            if (barDetailsModel.getBar_star() == 1) {
                                ImageView star1 = (ImageView) findViewById(R.id.ivStar1);
                                star1.setImageResource(R.drawable.ic_star_down);
                                ImageView star2 = (ImageView) findViewById(R.id.ivStar2);
                                star2.setImageResource(R.drawable.ic_star);
                                ImageView star3 = (ImageView) findViewById(R.id.ivStar3);
                                star3.setImageResource(R.drawable.ic_star);
                                ImageView star4 = (ImageView) findViewById(R.id.ivStar4);
                                star4.setImageResource(R.drawable.ic_star);
                                ImageView star5 = (ImageView) findViewById(R.id.ivStar5);
                                star5.setImageResource(R.drawable.ic_star);
                            } else if (barDetailsModel.getBar_star() == 2) {
                                ImageView star1 = (ImageView) findViewById(R.id.ivStar1);
                                star1.setImageResource(R.drawable.ic_star_down);
                                ImageView star2 = (ImageView) findViewById(R.id.ivStar2);
                                star2.setImageResource(R.drawable.ic_star_down);
                                ImageView star3 = (ImageView) findViewById(R.id.ivStar3);
                                star3.setImageResource(R.drawable.ic_star);
                                ImageView star4 = (ImageView) findViewById(R.id.ivStar4);
                                star4.setImageResource(R.drawable.ic_star);
                                ImageView star5 = (ImageView) findViewById(R.id.ivStar5);
                                star5.setImageResource(R.drawable.ic_star);
                            } else if (barDetailsModel.getBar_star() == 3) {
                                ImageView star1 = (ImageView) findViewById(R.id.ivStar1);
                                star1.setImageResource(R.drawable.ic_star_down);
                                ImageView star2 = (ImageView) findViewById(R.id.ivStar2);
                                star2.setImageResource(R.drawable.ic_star_down);
                                ImageView star3 = (ImageView) findViewById(R.id.ivStar3);
                                star3.setImageResource(R.drawable.ic_star_down);
                                ImageView star4 = (ImageView) findViewById(R.id.ivStar4);
                                star4.setImageResource(R.drawable.ic_star);
                                ImageView star5 = (ImageView) findViewById(R.id.ivStar5);
                                star5.setImageResource(R.drawable.ic_star);
                            } else if (barDetailsModel.getBar_star() == 4) {
                                ImageView star1 = (ImageView) findViewById(R.id.ivStar1);
                                star1.setImageResource(R.drawable.ic_star_down);
                                ImageView star2 = (ImageView) findViewById(R.id.ivStar2);
                                star2.setImageResource(R.drawable.ic_star_down);
                                ImageView star3 = (ImageView) findViewById(R.id.ivStar3);
                                star3.setImageResource(R.drawable.ic_star_down);
                                ImageView star4 = (ImageView) findViewById(R.id.ivStar4);
                                star4.setImageResource(R.drawable.ic_star_down);
                                ImageView star5 = (ImageView) findViewById(R.id.ivStar5);
                                star5.setImageResource(R.drawable.ic_star);
                            } else if (barDetailsModel.getBar_star() == 5) {
                                ImageView star1 = (ImageView) findViewById(R.id.ivStar1);
                                star1.setImageResource(R.drawable.ic_star_down);
                                ImageView star2 = (ImageView) findViewById(R.id.ivStar2);
                                star2.setImageResource(R.drawable.ic_star_down);
                                ImageView star3 = (ImageView) findViewById(R.id.ivStar3);
                                star3.setImageResource(R.drawable.ic_star_down);
                                ImageView star4 = (ImageView) findViewById(R.id.ivStar4);
                                star4.setImageResource(R.drawable.ic_star_down);
                                ImageView star5 = (ImageView) findViewById(R.id.ivStar5);
                                star5.setImageResource(R.drawable.ic_star_down);
                            }

                            // If HSUtility.calcDistanceName yields empty text, the distance pin is
                            // made invisible (it still takes up its space). Nothing here shows it
                            // again.
                            TextView distance = (TextView) findViewById(R.id.txt_barFromfigure);
                            distance.setText(HSUtility.calcDistanceName(barDetailsModel.getBar_distance()));
                            if(distance.getText().equals("")){
                                ImageView distance_icon = (ImageView) findViewById(R.id.img_barFromfigure);
                                distance_icon.setVisibility(View.INVISIBLE);
                            }
                            // Walks the whole check-in list, so the current user is found at any
                            // position, but only indexes 0 to 3 have avatar slots. Entries from
                            // index 4 on only take part in that user check.
                            for (int i = 0; i < barDetailsModel.getCheck_in_user_list().size(); i++) {
                                BarDetailModel barDetail = barDetailsModel.getCheck_in_user_list().get(i);
                                // Finding the current user's id in the list marks them as checked
                                // in, which is how a returning visitor gets bar_check = 1 without
                                // tapping check-in.
                                if( barDetail.getUser_id() == HSGlobal.getInstance().getUser_id()) {
                                    isUserChecked = 1;
                                }
                                // Slot i shows the avatar of entry i. A crown is added when that
                                // entry's getShock_all_count() is above zero.
                                switch (i) {
                                    case 0:
                                        ImageView imgPer1 = (ImageView) findViewById(R.id.img_per1);
                                        HSGlobal.getInstance().getImageLoader().displayImage(barDetail.getUser_avatar(), imgPer1, new ImageSize(28, 28));
                                        imgPer1.setVisibility(View.VISIBLE);

                                        if(barDetail.getShock_all_count() >0){

                                            ImageView crown1 = (ImageView) findViewById(R.id.img_crown1);
                                            crown1.setImageResource(R.drawable.crown);
                                        }

                                        break;
                                    case 1:
                                        ImageView imgPer2 = (ImageView) findViewById(R.id.img_per2);
                                        HSGlobal.getInstance().getImageLoader().displayImage(barDetail.getUser_avatar(), imgPer2, new ImageSize(28, 28));
                                        imgPer2.setVisibility(View.VISIBLE);
                                        if(barDetail.getShock_all_count() >0){
                                            ImageView crown2 = (ImageView) findViewById(R.id.img_crown2);
                                            crown2.setImageResource(R.drawable.crown);
                                        }

                                        break;
                                    case 2:
                                        ImageView imgPer3 = (ImageView) findViewById(R.id.img_per3);
                                        HSGlobal.getInstance().getImageLoader().displayImage(barDetail.getUser_avatar(), imgPer3, new ImageSize(28, 28));
                                        imgPer3.setVisibility(View.VISIBLE);
                                        imgPer3.setVisibility(View.VISIBLE);

                                        if(barDetail.getShock_all_count() >0){
                                            ImageView crown3 = (ImageView) findViewById(R.id.img_crown3);
                                            crown3.setImageResource(R.drawable.crown);
                                        }

                                        break;
                                    case 3:
                                        ImageView imgPer4 = (ImageView) findViewById(R.id.img_per4);
                                        HSGlobal.getInstance().getImageLoader().displayImage(barDetail.getUser_avatar(), imgPer4, new ImageSize(28, 28));
                                        imgPer4.setVisibility(View.VISIBLE);
                                        imgPer4.setVisibility(View.VISIBLE);

                                        if(barDetail.getShock_all_count() >0){
                                            ImageView crown4 = (ImageView) findViewById(R.id.img_crown4);
                                            crown4.setImageResource(R.drawable.crown);
                                        }

                                        break;

                                }


                            }

                        } else {
                            // The server's own message is shown when the response is not ok.
                            showSimpleWarnDialog(barDetailsModel.getMessage());
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }

                });
    }

    /**
     * Sends the check-in of kind userCheckIn for this bar and handles the three outcomes: success,
     * the exact insufficient-balance message, or any other server message.
     */
    private void getUserCheckIn() {
        UserService service = restAdapter.create(UserService.class);
        // The same endpoint serves both kinds; only the userCheckIn argument differs.
        service.getUserCheckIn(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), Integer.parseInt(barID), userCheckIn, new retrofit.Callback<APIModel>() {
                    @Override
                    public void success(APIModel apiModel, Response response) {
                        if (apiModel.isOk()) {
                            // Plain check-in succeeded: shows the check-in notice, raises the flag
                            // and broadcasts an exit for this bar's id.
                            if (userCheckIn == 0) {
                                showSimpleWarnDialog(HSMessages.CHECK_IN);

                                isUserChecked = 1;

                                removeBarInMessageList(barID);

                            } else {
                                // Paid check-in succeeded: a short toast built from the user's
                                // nickname.
                                Toast toast = Toast.makeText(BarDetailsActivity.this, "酒吧之王" + HSGlobal.getInstance().getNick_name() + "来了", Toast.LENGTH_SHORT);
                                toast.show();
                            }

                            // Both kinds reload the detail so the new avatar and crown appear.
                            getInfo();


                        } else if (apiModel.getMessage().equals("嗨秀币余额不足，请充值")) {
                            // Reached only when the message equals the balance text exactly.
                            // Confirming opens HsMoneyActivity, and cancelling just closes the
                            // dialog.
                            new SweetAlertDialog(BarDetailsActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("嗨秀")
                                    .setContentText("您的嗨秀币不足10，是否请往充值？")
                                    .setCancelText("取消")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            Intent intent = new Intent();
                                            intent.setClass(BarDetailsActivity.this, HsMoneyActivity.class);
                                            BarDetailsActivity.this.startActivity(intent);

                                        }
                                    })
                                    .show();
                        } else {
                            // A message containing the already-checked-in phrase still raises the
                            // flag before the message is shown, so BarAboutActivity gets bar_check
                            // = 1.
                            if(apiModel.getMessage().contains("已经签到")){
                                isUserChecked = 1;
                            }
                            showSimpleWarnDialog(apiModel.getMessage());
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });

    }


    /**
     * Asks which bar the user is currently checked into. If it is this bar, or none (id 0), it
     * checks in at once; otherwise it asks before switching. A response that is not ok does
     * nothing at all.
     */
    private void getUserCheckedInBar() {
        UserService service = restAdapter.create(UserService.class);
        // Only the token and user id are sent; the bar to compare against is barID, parsed at
        // comparison time.
        service.getUserCheckedInBar(HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getUser_id(), new retrofit.Callback<UserCheckedInBarModel>() {
                    @Override
                        public void success(UserCheckedInBarModel userCheckedInBarModel, Response response) {
                        if (userCheckedInBarModel.isOk()) {

                            // Same bar, or none today (bar 0): check in directly with no prompt.
                            if (userCheckedInBarModel.getBar_id() == Integer.parseInt(barID) || userCheckedInBarModel.getBar_id() == 0) {
                                getUserCheckIn();
                            } else {

                                // Another bar is active. Say the user is checked into bar 7 and is
                                // viewing bar 12: the dialog names bar 7, and confirming checks in
                                // at 12 and broadcasts an exit for "7".
                                String messge = "您已在" + userCheckedInBarModel.getBar_name() + "酒吧签过到，更换签到酒吧将清除上一家酒吧的签到信息，是否继续更新？";
                                // Captured as a final string before the dialog, because the
                                // anonymous listener can only use final locals.
                                final String oldBarId = String.valueOf(userCheckedInBarModel.getBar_id());
                                new SweetAlertDialog(BarDetailsActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("嗨秀")
                                        .setContentText(messge)
                                        .setCancelText("取消")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                                // The check-in request starts first. The flag and
                                                // the broadcast for the old bar then run right away,
                                                // without waiting for the response.
                                                getUserCheckIn();
                                                isUserChecked = 1;
                                                removeBarInMessageList(oldBarId);
                                            }
                                        })
                                        .show();
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });

    }

    /**
     * Posts a local broadcast telling receivers in this app to drop the circle with the given bar
     * id, tagged with msg_type 18. Callers pass either this bar's id after a plain check-in or the
     * previous bar's id after a confirmed switch.
     */
    public void removeBarInMessageList(final String oldBarId) {
        // The broadcast is sent from a new thread, so the caller returns at once.
        new Thread(){
            @Override
            public void run() {
                super.run();

                // The action string and the circle_id and msg_type extras are what receivers must
                // match.
                Intent mIntent = new Intent("APP_TYPE_ID_EXIT_CIRCLE");
                mIntent.putExtra("circle_id", oldBarId);
                mIntent.putExtra("msg_type", 18);
                LocalBroadcastManager.getInstance(BarDetailsActivity.this).sendBroadcast(mIntent);
            }
        }.start();
    }

    /**
     * Starts Umeng page and session timing each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BarDetailsActivity"); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    /**
     * Ends the page timing before the session pause, in the order the existing comment requires.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BarDetailsActivity"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息。
        MobclickAgent.onPause(this);
    }
}

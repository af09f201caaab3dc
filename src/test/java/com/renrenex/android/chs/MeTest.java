package com.renrenex.android.chs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.activity.me.ChooseAreaActivity;
import com.renrenex.android.chs.activity.me.ChooseUserStateActivity;
import com.renrenex.android.chs.activity.me.InviteCodeActivity;
import com.renrenex.android.chs.activity.me.MyPhotoActivity;
import com.renrenex.android.chs.activity.me.UserBillActivity;
import com.renrenex.android.chs.model.PhotoModel;
import com.renrenex.android.chs.service.HSMessages;

import org.junit.Ignore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab's screens: album, invite code, bills, item log, the homeland and status choosers. */
public class MeTest extends AppCase {

    private State.User me;

    private Activity loggedIn() {
        me = user("13800000001", "secret1", "小明");
        return login("13800000001", "secret1");
    }

    @Test
    public void albumUploadsFromTheGalleryDeletesAndSetsTheAvatar() throws Exception {
        Activity tabs = loggedIn();
        // reached from the me tab (MeActivity) once it is in the build
        MyPhotoActivity album = open(tabs, MyPhotoActivity.class);
        GridView grid = album.findViewById(R.id.MyPhoto_gridView);
        uploadFromGallery(album, image("one.jpg"));
        waitFor(() -> grid.getCount() == 1);
        uploadFromGallery(album, image("two.jpg"));
        waitFor(() -> grid.getCount() == 2);

        MyPhotoActivity again = open(tabs, MyPhotoActivity.class);
        GridView grid2 = again.findViewById(R.id.MyPhoto_gridView);
        waitFor(() -> grid2.getCount() == 2);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_MyPhoto5).getVisibility());

        // the photo just uploaded (first in the grid) is opened and deleted
        int newest = server.state.photos.get(1).id;
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(album).getNextStartedActivity();
        Activity photo = build(opened);
        assertEquals(newest, opened.getIntExtra("PHOTO_ALBUM_ID", -1));
        click(photo, R.id.img_operation);
        tapText(photo, "删除图片");
        waitFor(photo::isFinishing);
        shadowOf(album).receiveResult(opened, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        waitFor(() -> grid.getCount() == 1);
        assertNotEquals(newest, ((PhotoModel) grid.getItemAtPosition(0)).getUser_photo_album_id());
        assertEquals(1, server.state.photos.size());

        // the other one becomes the avatar (the crop screen writes the square it returns)
        grid.performItemClick(null, 0, 0);
        Activity photo2 = next(album);
        click(photo2, R.id.img_operation);
        tapText(photo2, "设置头像");
        Intent crop = shadowOf(photo2).getNextStartedActivity();
        Uri square = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = "cropped square".getBytes("UTF-8");
        Files.write(new File(square.getPath()).toPath(), cropped);
        shadowOf(photo2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, square));
        waitFor(photo2::isFinishing);
        assertArrayEquals(cropped, server.state.file(me.avatar));
    }

    @Test
    public void albumShowsAPageAtATimeUpToTheTotal() {
        Activity tabs = loggedIn();
        for (int i = 0; i < 17; i++) {
            server.state.newPhoto(me.id, "upload/photo/p" + i + ".jpg");
        }
        // reached from the me tab (MeActivity) once it is in the build
        MyPhotoActivity album = open(tabs, MyPhotoActivity.class);
        GridView grid = album.findViewById(R.id.MyPhoto_gridView);
        waitFor(() -> grid.getCount() == 16);
        assertEquals(View.VISIBLE, album.findViewById(R.id.rl_MyPhoto5).getVisibility());
        click(album, R.id.rl_MyPhoto5);
        waitFor(() -> grid.getCount() == 17);
        assertEquals(View.INVISIBLE, album.findViewById(R.id.rl_MyPhoto5).getVisibility());
        assertTrue(((PhotoModel) grid.getItemAtPosition(16)).getUser_photo().endsWith("upload/photo/p0.jpg"));
    }

    @Test
    public void inviteCodeIsAnotherUsersNumberSavedOnce() {
        Activity tabs = loggedIn();
        State.User friend = user("13800000002", "secret2", "小红");
        // reached from the me tab (MeActivity) once it is in the build
        InviteCodeActivity invite = open(tabs, InviteCodeActivity.class);
        waitFor(() -> invite.findViewById(R.id.rl_UserInviteCode6).getVisibility() == View.VISIBLE);
        click(invite, R.id.rl_UserInviteCode6);
        assertEquals(HSMessages.EMPTY_HS_NO, dialogText());

        type(invite, R.id.editPhone3, me.hsNo);
        click(invite, R.id.rl_UserInviteCode6);
        waitFor(() -> "不能填写自己的嗨秀号".equals(dialogText()));
        assertFalse(invite.isFinishing());

        type(invite, R.id.editPhone3, friend.hsNo);
        click(invite, R.id.rl_UserInviteCode6);
        waitFor(invite::isFinishing);

        InviteCodeActivity again = open(tabs, InviteCodeActivity.class);
        waitFor(() -> text(again, R.id.editPhone3).equals(friend.hsNo));
        assertFalse(again.findViewById(R.id.editPhone3).isFocusable());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_UserInviteCode6).getVisibility());
    }

    @Test
    public void billsAreEmptyAtFirstThenListedByDayNewestFirst() {
        Activity tabs = loggedIn();
        // reached from the me tab (MeActivity) once it is in the build
        UserBillActivity empty = open(tabs, UserBillActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(0, ((StickyListHeadersListView) empty.findViewById(R.id.lv_bill_listView)).getCount());

        State.Bill charge = server.state.addBill(me.id, 0);
        charge.billAmount = 6;
        charge.itemHsmoneyTotal = 60;
        charge.createDate = "2015-08-01T10:05:00Z";
        State.Bill gift = server.state.addBill(me.id, 1);
        gift.itemName = "玫瑰";
        gift.billAmount = 10;
        gift.itemCharmTotal = 5;
        gift.createDate = "2015-08-02T21:30:00Z";
        server.state.addBill(user("13800000002", "secret2", "小红").id, 0);

        UserBillActivity bills = open(tabs, UserBillActivity.class);
        StickyListHeadersListView list = bills.findViewById(R.id.lv_bill_listView);
        waitFor(() -> list.getCount() == 2);
        ViewGroup parent = (ViewGroup) list.getParent();
        View first = list.getAdapter().getView(0, null, parent);
        assertEquals("购买礼物-玫瑰", text(first, R.id.txt_BillName));
        assertEquals("21:30", text(first, R.id.txt_Time));
        assertEquals("2015-08-02", text(list.getAdapter().getHeaderView(0, null, parent), R.id.txt_userbill_header_name));
        View second = list.getAdapter().getView(1, null, parent);
        assertEquals("充值嗨秀币", text(second, R.id.txt_BillName));
        assertEquals("6.0元", text(second, R.id.txt_Money));
        assertEquals("2015-08-01", text(list.getAdapter().getHeaderView(1, null, parent), R.id.txt_userbill_header_name));
    }

    @Ignore("UserItemActivity joins the build with HsMoneyActivity (the gifts issue); then name the class here")
    @Test
    public void itemLogListsGiftsReceivedAndGiven() {
        Activity tabs = loggedIn();
        State.User friend = user("13800000002", "secret2", "小红");
        State.ItemLog received = new State.ItemLog();
        received.fromUserId = friend.id;
        received.toUserId = me.id;
        received.itemName = "玫瑰";
        received.quantity = 2;
        received.charm = 5;
        server.state.itemLogs.add(received);
        // reached from the me tab (MeActivity) once it is in the build
        Activity items = build(new Intent().setClassName(tabs, "com.renrenex.android.chs.activity.me.UserItemActivity"));
        ListView in = items.findViewById(R.id.lv_Receipt);
        ListView out = items.findViewById(R.id.lv_outReceipt);
        waitFor(() -> in.getCount() == 1);
        View row = in.getAdapter().getView(0, null, in);
        assertEquals("小红", text(row, R.id.txt_nickName));
        assertEquals("玫瑰", text(row, R.id.txt_itemName));
        assertEquals("数量 2个", text(row, R.id.txt_itemQuantity));
        assertEquals("魅力值 +10", text(row, R.id.txt_itemCharm));
        assertEquals(0, out.getCount());

        State.ItemLog given = new State.ItemLog();
        given.fromUserId = me.id;
        given.toUserId = friend.id;
        given.itemName = "钻戒";
        given.quantity = 1;
        server.state.itemLogs.add(given);
        Activity again = build(new Intent().setClassName(tabs, "com.renrenex.android.chs.activity.me.UserItemActivity"));
        ListView out2 = again.findViewById(R.id.lv_outReceipt);
        waitFor(() -> out2.getCount() == 1);
        assertEquals("钻戒", text(out2.getAdapter().getView(0, null, out2), R.id.txt_itemName));
        assertEquals("小红", text(out2.getAdapter().getView(0, null, out2), R.id.txt_nickName));
    }

    @Test
    public void homelandIsChosenInTwoLevelsAndTheWholeCityIsRefused() {
        Activity tabs = loggedIn();
        // reached from the profile (MyDataActivity) once it is in the build
        ChooseAreaActivity area = build(new Intent(tabs, ChooseAreaActivity.class).putExtra("zone_id", 0));
        ListView list = area.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("上海", list.getItemAtPosition(0));
        tapItem(list, 0);
        waitFor(() -> list.getCount() == 4);
        tapItem(list, 0);
        assertEquals(HSMessages.shanghai, dialogText());
        assertFalse(area.isFinishing());
        tapItem(list, 2);
        assertTrue(area.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        assertEquals("上海 徐汇区", shadowOf(area).getResultIntent().getStringExtra("zone_name"));
        assertEquals(103, shadowOf(area).getResultIntent().getIntExtra("zone_id", -1));
    }

    @Test
    public void statusIsChosenFromTheServersList() {
        Activity tabs = loggedIn();
        // reached from the profile (MyDataActivity) once it is in the build
        ChooseUserStateActivity state = open(tabs, ChooseUserStateActivity.class);
        ListView list = state.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 4);
        assertEquals("想喝一杯", text(list.getAdapter().getView(1, null, list), R.id.txt_user_status));
        tapItem(list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(state).getResultCode());
        // read as MyDataActivity reads it
        assertEquals(2, shadowOf(state).getResultIntent().getIntExtra("user_status_id", -1));
        assertEquals("想喝一杯", shadowOf(state).getResultIntent().getStringExtra("user_status_name"));
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        return build(new Intent(from, screen));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T build(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** "上传" → "从相册选择", and the gallery answers with the file. */
    private static void uploadFromGallery(Activity album, File file) {
        click(album, R.id.txt_sure);
        tapText(album, "从相册选择");
        Intent pick = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> "上传成功！".equals(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** A small picture in the phone's storage. */
    private static File image(String name) throws IOException {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the view showing this text (action sheet buttons). */
    private static void tapText(Activity activity, String label) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView(), label);
        assertTrue("no \"" + label + "\" on screen", view != null);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Tests the me tab and the screens behind it: the overview numbers, the unread-notice badge,
 * profile fields and their editors, avatar and background upload, the album, the invite code,
 * bills and the item log. It also covers failures injected with fail(path, count). Most tests log
 * in through meTab(), which sets me to the server's record of that user, then open screens with
 * open() and send results back with handBack or receiveResult. Saved changes are checked on me or
 * server.state, and a freshly opened screen checks what is shown again. Images are compared by one
 * pixel of one-colour PNGs, bundled drawables by their resource id.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.me.PersonDynamicAdapter;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.model.PhotoModel;
import com.renrenex.android.chs.service.HSMessages;
import com.renrenex.android.chs.service.LocalDBService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab and its screens: overview, profile and its edits, avatar and background, album, invite code, bills, item log. */
public class MeTest extends AppCase {

    /**
     * The server's own record of the logged-in user, set by meTab(). Assertions read saved fields
     * straight from it.
     */
    private State.User me;

    /** Logs in as 小明 and opens the me tab. */
    private Activity meTab() {
        me = user("13800000001", "secret1", "小明");
        return tab(login("13800000001", "secret1"), 4);
    }

    @Test
    public void overviewShowsMyNumbersAndAvatarFromTheServer() throws Exception {
        // This test builds its user itself instead of calling meTab(), so sex, charm, fortune and
        // avatar are set before the login loads them.
        State.User u = user("13800000001", "secret1", "小红");
        u.sex = "女";
        u.charm = 12;
        u.fortune = 30;
        // The avatar is stored as a pure green PNG, which pixel() can later match exactly.
        u.avatar = server.state.store("avatar", png(0xff00ff00), "jpg");
        server.state.creditHsMoney(u.id, 40);
        Activity meTab = tab(login("13800000001", "secret1"), 4);
        // Once the coin count reads 40 the overview has loaded, and the other fields are checked
        // at once.
        waitFor(() -> text(meTab, R.id.txt_hixiu_money).equals("40"));
        assertEquals("小红", text(meTab, R.id.txtName));
        assertEquals(u.hsNo, text(meTab, R.id.txtId));
        assertEquals("12", text(meTab, R.id.txtCharm));
        assertEquals("30", text(meTab, R.id.txtFortune));
        // A user with sex 女 gets the bundled ic_nv icon.
        assertEquals(R.drawable.ic_nv, drawableRes(meTab.findViewById(R.id.ivSex)));
        // The avatar picture loads separately, so it needs its own wait.
        waitFor(() -> pixel(meTab.findViewById(R.id.ivPhoto)) == 0xff00ff00);
    }

    @Test
    public void tabBadgeFollowsTheUnreadNotices() {
        Activity meTab = meTab();
        // The badge is the new_notifications view on the fifth tab, index 4.
        TextView badge = HS_TabActivity.tabHost.getTabWidget().getChildAt(4).findViewById(R.id.new_notifications);
        MessageModel notice = new MessageModel();
        notice.setMessage_type(98);
        notice.setAnother_user_id(me.id);
        notice.setNick_name("小红");
        notice.setMessage_content("关注了你");
        notice.setCreate_date("2025-05-01T10:00:00Z");
        // The same notice is inserted twice into the local database, and both count: the badge
        // shows 2.
        new LocalDBService().insertMessage(notice);
        new LocalDBService().insertMessage(notice);
        // The tab reads the unread count as it resumes, so a pause and resume stand in for coming
        // back to it.
        controller(meTab).pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        open(meTab, R.id.btn_back);   // the notice centre marks them read
        controller(meTab).pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void profileShowsMeAndTheNicknameKeepsItsLengthRule() {
        Activity meTab = meTab();
        // These fields change on the server after login but before the profile opens, so the
        // profile must show the server's current values.
        me.starSign = "天秤座";
        me.charm = 7;
        Activity profile = open(meTab, R.id.rel2_1);
        // The hs number showing means the profile's data has arrived.
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));
        assertEquals("小明", text(profile, R.id.txt_name));
        assertEquals("天秤座", text(profile, R.id.txtStarSign));
        assertEquals("7", text(profile, R.id.txt_Meilizhi));
        // no background yet: the bundled one
        assertEquals(R.drawable.ic_background, drawableRes(profile.findViewById(R.id.img_picture1)));

        Activity nick = open(profile, R.id.rel1_2);
        assertEquals("小明", text(nick, R.id.edt_signature));
        // Seven characters is too long and two too short. Four is accepted, so the limits lie
        // between.
        type(nick, R.id.edt_signature, "小明同学你好啊");
        click(nick, R.id.txt_sure);
        assertEquals(HSMessages.ERROR_TAG_MORE_LENGTH, dialogText());
        type(nick, R.id.edt_signature, "小明");
        click(nick, R.id.txt_sure);
        assertEquals(HSMessages.ERROR_TAG_LESS_LENGTH, dialogText());
        type(nick, R.id.edt_signature, "小明同学");
        click(nick, R.id.txt_sure);
        // The nickname screen hands its text to the profile, which sends it, and the server then
        // holds the new name.
        handBack(profile, nick);
        waitFor(() -> me.nick.equals("小明同学"));

        Activity again = open(meTab, R.id.rel2_1);
        // A newly opened profile shows the saved nickname in etSignature.
        waitFor(() -> text(again, R.id.etSignature).equals("小明同学"));
    }

    @Test
    public void loveStatusAndStatusFromTheServersListAreSavedAndShownAgain() {
        Activity meTab = meTab();
        Activity profile = open(meTab, R.id.rel2_1);
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));
        settled(profile);   // it loads at its start and as it shows; each edit sends the profile last loaded

        Activity love = open(profile, R.id.rel1_3);
        clickText(love, "恋爱中");
        handBack(profile, love);
        waitFor(() -> me.loveStatus.equals("恋爱中"));

        Activity status = open(profile, R.id.rel1_4);
        ListView list = status.findViewById(R.id.list);
        // The status list comes from the server with four entries.
        waitFor(() -> list.getCount() == 4);
        clickText(status, "想喝一杯");
        handBack(profile, status);
        waitFor(() -> me.statusId == 2);
        // The love status saved earlier must survive this second edit.
        assertEquals("恋爱中", me.loveStatus);

        Activity again = open(meTab, R.id.rel2_1);
        waitFor(() -> text(again, R.id.txt_zhuangtaizhi).equals("想喝一杯"));
        assertEquals("恋爱中", text(again, R.id.txt_qinggganzhi));
    }

    @Test
    public void homelandIsChosenInTwoLevelsAndTheWholeCityIsRefused() {
        Activity meTab = meTab();
        Activity profile = open(meTab, R.id.rel2_1);
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));
        Activity area = open(profile, R.id.rel1_5);
        ListView list = area.findViewById(R.id.list);
        // The first level lists two cities. Choosing 上海 loads its entries: four, with the whole
        // city first.
        waitFor(() -> list.getCount() == 2);
        clickText(area, "上海");
        waitFor(() -> list.getCount() == 4);
        tapItem(list, 0);   // 上海 as a whole
        // The whole city is refused with HSMessages.shanghai, and the screen stays open.
        assertEquals(HSMessages.shanghai, dialogText());
        assertFalse(area.isFinishing());
        clickText(area, "徐汇区");
        handBack(profile, area);
        // A district closes the screen and becomes the homeland, and the profile shows city and
        // district together.
        waitFor(() -> me.homelandId == 103);

        Activity again = open(meTab, R.id.rel2_1);
        waitFor(() -> text(again, R.id.txt_jiaxiangzhi).equals("上海 徐汇区"));
    }

    @Test
    public void avatarAndBackgroundFromTheGalleryAreCroppedAndUploaded() throws Exception {
        Activity meTab = meTab();
        Activity profile = open(meTab, R.id.rel2_1);
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));

        byte[] avatar = png(0xff0000ff);
        pickAndCrop(profile, R.id.img_head, avatar);
        waitFor(() -> !me.avatar.isEmpty());
        // The server must store exactly the bytes the cropper wrote, first as the avatar and then
        // as the background.
        assertArrayEquals(avatar, server.state.file(me.avatar));
        byte[] background = png(0xffffff00);
        pickAndCrop(profile, R.id.rel1, background);
        waitFor(() -> !me.background.isEmpty());
        assertArrayEquals(background, server.state.file(me.background));

        click(profile, R.id.btn_back);
        // A pause and resume reload the overview, which then shows the new blue avatar.
        controller(meTab).pause().resume();
        waitFor(() -> pixel(meTab.findViewById(R.id.ivPhoto)) == 0xff0000ff);
        Activity again = open(meTab, R.id.rel2_1);
        // The new background replaces the bundled one in img_picture1.
        waitFor(() -> pixel(again.findViewById(R.id.img_picture1)) == 0xffffff00);
    }

    @Test
    public void albumUploadsFromTheGalleryDeletesAndSetsTheAvatar() throws Exception {
        Activity meTab = meTab();
        Activity album = open(meTab, R.id.rel3_1);
        GridView grid = album.findViewById(R.id.MyPhoto_gridView);
        uploadFromGallery(album, image("one.jpg"));
        waitFor(() -> grid.getCount() == 1);
        uploadFromGallery(album, image("two.jpg"));
        waitFor(() -> grid.getCount() == 2);

        Activity again = open(meTab, R.id.rel3_1);
        GridView grid2 = again.findViewById(R.id.MyPhoto_gridView);
        waitFor(() -> grid2.getCount() == 2);
        // With only two photos, rl_MyPhoto5 stays invisible. It shows only when more photos remain
        // to load.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_MyPhoto5).getVisibility());

        // the photo just uploaded (first in the grid) is opened and deleted
        int newest = server.state.photos.get(1).id;
        // A null view is enough, since the grid's listener works from the position.
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(album).peekNextStartedActivity();
        Activity photo = next(album);
        // The photo screen receives the tapped photo's album id in PHOTO_ALBUM_ID.
        assertEquals(newest, opened.getIntExtra("PHOTO_ALBUM_ID", -1));
        click(photo, R.id.img_operation);
        clickText(photo, "删除图片");
        waitFor(photo::isFinishing);
        handBack(album, photo);
        waitFor(() -> grid.getCount() == 1);
        // The album reloads with one photo, the older one, and the server keeps only that one.
        assertNotEquals(newest, ((PhotoModel) grid.getItemAtPosition(0)).getUser_photo_album_id());
        assertEquals(1, server.state.photos.size());

        // the other one becomes the avatar (the crop screen writes the square it returns)
        grid.performItemClick(null, 0, 0);
        Activity photo2 = next(album);
        click(photo2, R.id.img_operation);
        clickText(photo2, "设置头像");
        // 设置头像 starts the cropper with an EXTRA_OUTPUT file. The test writes the cropped bytes
        // there, as a real cropper would, and answers with the same Uri.
        Intent crop = shadowOf(photo2).getNextStartedActivity();
        Uri square = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = "cropped square".getBytes("UTF-8");
        Files.write(new File(square.getPath()).toPath(), cropped);
        shadowOf(photo2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, square));
        waitFor(photo2::isFinishing);
        // The photo screen uploads the cropper's bytes unchanged as the avatar before finishing.
        assertArrayEquals(cropped, server.state.file(me.avatar));
    }

    @Test
    public void albumShowsAPageAtATimeUpToTheTotal() {
        Activity meTab = meTab();
        // Seventeen photos are one more than a page of 16.
        for (int i = 0; i < 17; i++) {
            server.state.newPhoto(me.id, "upload/photo/p" + i + ".jpg");
        }
        Activity album = open(meTab, R.id.rel3_1);
        GridView grid = album.findViewById(R.id.MyPhoto_gridView);
        waitFor(() -> grid.getCount() == 16);
        assertEquals(View.VISIBLE, album.findViewById(R.id.rl_MyPhoto5).getVisibility());
        // rl_MyPhoto5 loads the next page. After the 17th photo arrives it hides, since nothing is
        // left.
        click(album, R.id.rl_MyPhoto5);
        waitFor(() -> grid.getCount() == 17);
        assertEquals(View.INVISIBLE, album.findViewById(R.id.rl_MyPhoto5).getVisibility());
        // Photos come newest first, so the first one created, p0, ends the list at index 16.
        assertTrue(((PhotoModel) grid.getItemAtPosition(16)).getUser_photo().endsWith("upload/photo/p0.jpg"));
    }

    @Test
    public void inviteCodeIsAnotherUsersNumberSavedOnce() {
        Activity meTab = meTab();
        State.User friend = user("13800000002", "secret2", "小红");
        Activity invite = open(meTab, R.id.rel3_7);
        waitFor(() -> invite.findViewById(R.id.rl_UserInviteCode6).getVisibility() == View.VISIBLE);
        click(invite, R.id.rl_UserInviteCode6);
        // With nothing entered, the screen refuses at once with EMPTY_HS_NO.
        assertEquals(HSMessages.EMPTY_HS_NO, dialogText());

        type(invite, R.id.editPhone3, me.hsNo);
        click(invite, R.id.rl_UserInviteCode6);
        // The logged-in user's own number is refused by the server, and the screen stays open.
        waitFor(() -> "不能填写自己的嗨秀号".equals(dialogText()));
        assertFalse(invite.isFinishing());

        type(invite, R.id.editPhone3, friend.hsNo);
        click(invite, R.id.rl_UserInviteCode6);
        waitFor(invite::isFinishing);

        Activity again = open(meTab, R.id.rel3_7);
        waitFor(() -> text(again, R.id.editPhone3).equals(friend.hsNo));
        // A saved code is shown read-only: the field can no longer take focus and the save row is
        // hidden.
        assertFalse(again.findViewById(R.id.editPhone3).isFocusable());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_UserInviteCode6).getVisibility());
    }

    @Test
    public void billsAreEmptyAtFirstThenListedByDayNewestFirst() {
        Activity meTab = meTab();
        Activity empty = open(meTab, R.id.txt_sure);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The empty list is final only once the loading dialog has gone.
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
        // A bill of another user is added too, and it must not appear in this list.
        server.state.addBill(user("13800000002", "secret2", "小红").id, 0);

        Activity bills = open(meTab, R.id.txt_sure);
        StickyListHeadersListView list = bills.findViewById(R.id.lv_bill_listView);
        // Only the logged-in user's two bills are listed.
        waitFor(() -> list.getCount() == 2);
        ViewGroup parent = (ViewGroup) list.getParent();
        // Rows and headers are built straight from the adapter, with the list's parent as their
        // parent view.
        View first = list.getAdapter().getView(0, null, parent);
        // The gift bill is newer, so it comes first, named 购买礼物- plus the item, with the time of
        // day from its createDate.
        assertEquals("购买礼物-玫瑰", text(first, R.id.txt_BillName));
        assertEquals("21:30", text(first, R.id.txt_Time));
        // Each row has a header for its day, so bills from different days fall under different
        // headers.
        assertEquals("2015-08-02", text(list.getAdapter().getHeaderView(0, null, parent), R.id.txt_userbill_header_name));
        View second = list.getAdapter().getView(1, null, parent);
        assertEquals("充值嗨秀币", text(second, R.id.txt_BillName));
        // The charge shows its billAmount of 6 as 6.0元.
        assertEquals("6.0元", text(second, R.id.txt_Money));
        assertEquals("2015-08-01", text(list.getAdapter().getHeaderView(1, null, parent), R.id.txt_userbill_header_name));
    }

    @Test
    public void itemLogListsGiftsReceivedAndGiven() {
        Activity meTab = meTab();
        State.User friend = user("13800000002", "secret2", "小红");
        State.ItemLog received = new State.ItemLog();
        received.fromUserId = friend.id;
        received.toUserId = me.id;
        received.itemName = "玫瑰";
        received.quantity = 2;
        received.charm = 5;
        server.state.itemLogs.add(received);
        Activity items = open(meTab, R.id.rel3_6);
        ListView in = items.findViewById(R.id.lv_Receipt);
        ListView out = items.findViewById(R.id.lv_outReceipt);
        waitFor(() -> in.getCount() == 1);
        View row = in.getAdapter().getView(0, null, in);
        // A received gift is listed in lv_Receipt under the giver's nickname.
        assertEquals("小红", text(row, R.id.txt_nickName));
        assertEquals("玫瑰", text(row, R.id.txt_itemName));
        assertEquals("数量 2个", text(row, R.id.txt_itemQuantity));
        // Charm is given per item, so quantity 2 × charm 5 shows as +10.
        assertEquals("魅力值 +10", text(row, R.id.txt_itemCharm));
        assertEquals(0, out.getCount());

        State.ItemLog given = new State.ItemLog();
        given.fromUserId = me.id;
        given.toUserId = friend.id;
        given.itemName = "钻戒";
        given.quantity = 1;
        server.state.itemLogs.add(given);
        // The given gift appears after the screen is opened again, under the receiver's nickname.
        Activity again = open(meTab, R.id.rel3_6);
        ListView out2 = again.findViewById(R.id.lv_outReceipt);
        waitFor(() -> out2.getCount() == 1);
        assertEquals("钻戒", text(out2.getAdapter().getView(0, null, out2), R.id.txt_itemName));
        assertEquals("小红", text(out2.getAdapter().getView(0, null, out2), R.id.txt_nickName));
    }

    @Test
    public void anEditWhileTheProfileFailedToLoadIsRefusedAndWorksOnceItLoads() {
        Activity meTab = meTab();
        // The tab settles first, so the two failures below are spent on the profile's requests.
        settled(meTab);
        fail("Nearby/GetUserDetail", 2);   // the screen loads it at its start and as it shows
        Activity profile = open(meTab, R.id.rel2_1);
        settled(profile);
        // Both loads failed, so the profile shows NETWORK_ERROR.
        assertEquals(HSMessages.NETWORK_ERROR, dialogText());

        Activity love = open(profile, R.id.rel1_3);
        clickText(love, "恋爱中");
        handBack(profile, love);
        // An edit made while no profile is loaded is refused with COMMIT_ERROR.
        assertEquals(HSMessages.COMMIT_ERROR, dialogText());
        // Returning to the profile loads it again, now without failure.
        back(profile);
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));

        Activity again = open(profile, R.id.rel1_3);
        clickText(again, "恋爱中");
        handBack(profile, again);
        // The same edit now reaches the server.
        waitFor(() -> me.loveStatus.equals("恋爱中"));
    }

    @Test
    public void aFailedAvatarUploadEndsItsProgress() throws Exception {
        Activity meTab = meTab();
        Activity profile = open(meTab, R.id.rel2_1);
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));
        // Only the next avatar upload fails.
        fail("Me/UploadUserAvatar", 1);
        pickAndCrop(profile, R.id.img_head, png(0xff0000ff));
        waitFor(() -> HSMessages.NETWORK_ERROR.equals(dialogText()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // After the error, no progress dialog among all those shown may still be showing.
            assertFalse(dialog.isShowing() && ((SweetAlertDialog) dialog).getAlerType() == SweetAlertDialog.PROGRESS_TYPE);
        }
    }

    @Test
    public void homelandWhoseDistrictsFailedToLoadIsChosenFromTheCitiesAgain() {
        Activity meTab = meTab();
        Activity profile = open(meTab, R.id.rel2_1);
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));
        Activity area = open(profile, R.id.rel1_5);
        ListView list = area.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        // Only the next zone request fails, the one for 上海's districts.
        fail("Me/GetZoneList", 1);
        clickText(area, "上海");
        waitFor(() -> HSMessages.NETWORK_ERROR.equals(dialogText()));
        clickText(area, "北京");
        // The city list stays usable. 北京 is chosen without the screen closing, and it loads three
        // entries.
        assertFalse(area.isFinishing());
        waitFor(() -> list.getCount() == 3);
        clickText(area, "东城区");
        handBack(profile, area);
        waitFor(() -> me.homelandId == 202);
    }

    @Test
    public void albumUploadAndAvatarCropOutliveTheirScreensBeingRecreated() throws Exception {
        Activity meTab = meTab();
        Activity album = open(meTab, R.id.rel3_1);
        click(album, R.id.txt_sure);
        clickText(album, "从相册选择");
        Intent pick = shadowOf(album).getNextStartedActivity();
        // The album is recreated while the gallery is open. The result goes to the new instance,
        // which must still upload the photo.
        Activity recreated = controller(album).recreate().get();
        shadowOf(recreated).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("one.jpg"))));
        waitFor(() -> "上传成功！".equals(dialogText()));
        assertEquals(1, server.state.photos.size());

        // the crop screen is in front when the photo's screen is recreated
        GridView grid = recreated.findViewById(R.id.MyPhoto_gridView);
        grid.performItemClick(null, 0, 0);
        Activity photo = next(recreated);
        click(photo, R.id.img_operation);
        clickText(photo, "设置头像");
        Intent crop = shadowOf(photo).getNextStartedActivity();
        Uri square = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = "cropped square".getBytes("UTF-8");
        Files.write(new File(square.getPath()).toPath(), cropped);
        // The photo screen is likewise recreated while the cropper is open, and the new instance
        // must still upload the crop as the avatar.
        Activity photo2 = controller(photo).recreate().get();
        shadowOf(photo2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, square));
        waitFor(photo2::isFinishing);
        assertArrayEquals(cropped, server.state.file(me.avatar));
    }

    @Test
    public void aPhotoIsNotSavedBeforeItsLargeImageHasLoaded() {
        Activity meTab = meTab();
        server.state.newPhoto(me.id, "upload/photo/none.jpg");   // no file behind it: nothing loads
        Activity album = open(meTab, R.id.rel3_1);
        GridView grid = album.findViewById(R.id.MyPhoto_gridView);
        waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(null, 0, 0);
        Activity photo = next(album);
        click(photo, R.id.img_operation);
        clickText(photo, "保存图片");
        // Saving is refused until the large image has loaded, so the screen stays open.
        assertFalse(photo.isFinishing());
    }

    @Test
    public void myDynamicsLoadTheNextPageAgainAfterAFailedOne() {
        Activity meTab = meTab();
        me.avatar = server.state.store("avatar", png(0xff00ff00), "jpg");
        // Eleven dynamics are one more than a first page of 10.
        for (int i = 0; i < 11; i++) {
            server.state.newDynamic(me.id, 1, "动态" + i, false, "1", "upload/d/c.jpg", Arrays.asList("upload/d/c.jpg"));
        }
        Activity profile = open(meTab, R.id.rel2_1);
        waitFor(() -> text(profile, R.id.txt_haixiu_value).equals(me.hsNo));
        Activity dynamics = open(profile, R.id.rel1_1_1);
        ListView list = dynamics.findViewById(R.id.lv_personDynamic);
        // The list's adapter wraps the PersonDynamicAdapter, whose count gives the dynamics alone.
        PersonDynamicAdapter rows = (PersonDynamicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 10);

        fail("Home/GetUserDynamicsByUserID", 1);
        scrollToEnd(list);
        // The next page fails once: the error shows and the count stays at 10.
        waitFor(() -> HSMessages.NETWORK_ERROR.equals(dialogText()));
        scrollToEnd(list);
        // Scrolling to the end again retries the same page, which now brings the 11th.
        waitFor(() -> rows.getCount() == 11);
    }

    // ---- helpers ----

    /** Taps a row (or button) of a screen and builds the screen it opens. */
    private static <T extends Activity> T open(Activity from, int row) {
        click(from, row);
        return next(from);
    }

    /** An image of the profile (avatar or background): 从相册选择, the gallery's file, the cropper's square. */
    private static void pickAndCrop(Activity profile, int image, byte[] square) throws IOException {
        click(profile, image);
        clickText(profile, "从相册选择");
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.jpg"))));
        // The picked image makes the profile start the cropper, whose EXTRA_OUTPUT names the file
        // the test fills with square.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), square);
        // The cropper's answer carries the same Uri back in EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
    }

    /** "上传" → "从相册选择", and the gallery answers with the file. */
    private static void uploadFromGallery(Activity album, File file) {
        click(album, R.id.txt_sure);
        clickText(album, "从相册选择");
        Intent pick = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> "上传成功！".equals(dialogText()));
        // Each upload ends in the 上传成功！ dialog. It is dismissed, so the next upload's dialog is
        // the latest one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** A small picture in the phone's storage. */
    private static File image(String name) throws IOException {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A small picture of one colour (PNG keeps the colour exact). */
    private static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // eraseColor fills all 64 pixels, and PNG is lossless, so decoding gives the same colour
        // back.
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour an image view shows (0 while it shows no picture). */
    private static int pixel(ImageView view) {
        // Pixel (1,1) stands for the whole one-colour image. Any other drawable, or none, gives 0,
        // which the opaque colours used here never equal.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private static int drawableRes(ImageView view) {
        // Robolectric records which resource a drawable was made from, so bundled images are
        // checked by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // No view is passed, and the position doubles as the id. Idling runs what the item
        // listener posts.
        list.performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Exercises the circle screens against a stub server, driving real activities through Robolectric
 * and checking both what the screens show and what ends up in server.state. Each test seeds users
 * and circles on the server, then logs in as 小明 at a fixed location and walks from the discovery
 * tab into the circle list, a circle's chat room and its detail page. Creation tests stand in for
 * the gallery and crop apps by writing small JPEG files and feeding results back with
 * receiveResult. A started intent is peeked when the test must later hand its result back itself.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.circle.ApplyToCircleActivity;
import com.renrenex.android.chs.activity.circle.CircleActivity;
import com.renrenex.android.chs.activity.circle.CircleDetailActivity;
import com.renrenex.android.chs.activity.circle.CircleMemberActivity;
import com.renrenex.android.chs.activity.circle.CreateCircleActivity;
import com.renrenex.android.chs.activity.circle.CreateCircleMapActivity;
import com.renrenex.android.chs.activity.circle.MyFriendActivity;
import com.renrenex.android.chs.model.CircleDescModel;
import com.renrenex.android.chs.service.HSMessages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 圈子: the list, creating one, its members, inviting a friend and asking to join. */
public class CircleTest extends AppCase {
    /**
     * The logged-in user, created fresh before every test so that each one starts with 小明
     * registered under the same phone number and password that circles() logs in with.
     */
    private State.User me;
    /**
     * Controller of the list screen opened by circles(); kept so a test can pause and resume that
     * screen after a child screen closes.
     */
    private ActivityController<CircleActivity> circlesScreen;

    @Before
    public void me() {
        me = user("13800000001", "secret1", "小明");
    }

    /** Logs in at a place and opens the circles. */
    private CircleActivity circles() {
        // Matches the base coordinates used by circle(), so a circle's distance from the device
        // equals the metres it was created with.
        lastKnownLocation(31.23, 121.47);
        Activity tabs = login("13800000001", "secret1");
        // Tab 3 is the screen that holds the rel2_1 entry into the circle list.
        Activity discovery = tab(tabs, 3);
        click(discovery, R.id.rel2_1);
        CircleActivity screen = next(discovery);
        circlesScreen = controller(screen);
        return screen;
    }

    /** A circle the given number of metres north of the device. */
    private State.Circle circle(State.User owner, String name, String address, int metres) {
        // One degree of latitude is taken as 111195 metres, so 500 m adds 500 / 111195 ≈ 0.0045
        // degrees and the circle sits at about 31.2345, 121.47 with longitude unchanged.
        return server.state.newCircle(owner.id, name, 1, name + "的介绍", 31.23 + metres / 111195.0, 121.47, address, "upload/circle/c.jpg");
    }

    /**
     * Reads circle names from the adapter items rather than the visible rows, so circles scrolled
     * off screen still count; section headers are not items and never appear here.
     */
    private static List<String> names(StickyListHeadersListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CircleDescModel) list.getAdapter().getItem(i)).getCircle_name());
        }
        return names;
    }

    /** The circle's chat room from the list, then its page (the head icon in the title bar). */
    private CircleDetailActivity detail(CircleActivity circles, String name) {
        StickyListHeadersListView list = circles.findViewById(R.id.lv_officialName_listView);
        // The list fills only after the server answers, so clicking before the name is present
        // would find no row.
        waitFor(() -> names(list).contains(name));
        clickText(circles, name);
        ChatRoomActivity room = next(circles);
        click(room, R.id.btn_picture);
        CircleDetailActivity detail = next(room);
        // The detail page loads its data after opening; waiting on the circle name makes sure
        // later text checks see loaded values.
        waitFor(() -> text(detail, R.id.txt_circleNo).equals(name));
        return detail;
    }

    @Test
    public void listShowsOfficialRecommendedThenNearbyGroupsNearestFirst() {
        State.User red = user("13800000002", "secret2", "小红");
        // The only circle marked type 1 below, and the one expected under the 官方圈子 header.
        State.Circle official = circle(red, "嗨秀官方圈", "人民广场", 800);
        official.type = 1;
        circle(red, "桌游局", "五角场", 3000);
        State.Circle run = circle(red, "夜跑团", "徐家汇", 2000);
        // Gives 夜跑团 a second member besides its owner; that extra member is the only thing setting
        // it apart from the nearby circles, and the expected list puts it under 推荐圈子.
        run.members.add(user("13800000003", "secret3", "小刚").id);
        circle(red, "读书会", "静安寺", 500);
        CircleActivity circles = circles();
        assertEquals("圈子", text(circles, R.id.txt_name));
        StickyListHeadersListView list = circles.findViewById(R.id.lv_officialName_listView);
        waitFor(() -> names(list).size() == 4);
        // Official first, recommended next, then the rest by distance: 读书会 at 500 m comes before
        // 桌游局 at 3000 m even though 桌游局 was created first.
        assertEquals(List.of("嗨秀官方圈", "夜跑团", "读书会", "桌游局"), names(list));
        ViewGroup parent = (ViewGroup) list.getParent();
        // getHeaderView takes an item position, so positions 0, 1 and 2 ask for the headers of the
        // first three rows.
        assertEquals("官方圈子", text(list.getAdapter().getHeaderView(0, null, parent), R.id.txt_circle_header_name));
        assertEquals("推荐圈子", text(list.getAdapter().getHeaderView(1, null, parent), R.id.txt_circle_header_name));
        View nearest = list.getAdapter().getHeaderView(2, null, parent);
        // The nearby header names the place and counts its circles; 静安寺 holds only 读书会.
        assertEquals("静安寺（1个圈子）", text(nearest, R.id.txt_circle_header_name));
        assertEquals("500米", text(nearest, R.id.txt_circle_header_distance));
        // Row 1 is 夜跑团, whose owner plus 小刚 give the 2 in 2/200.
        assertEquals("2/200", text(list.getAdapter().getView(1, null, parent), R.id.txt_userCount));

        // a row opens the circle's chat room
        clickText(circles, "读书会");
        Intent room = shadowOf(circles).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        // The chat room is told the circle kind through MESSAGE_TYPE; the test expects 8 and the
        // default 0 would fail.
        assertEquals(8, room.getIntExtra("MESSAGE_TYPE", 0));
    }

    @Test
    public void createdCircleWithGalleryAvatarAndMapAddressJoinsTheList() throws IOException {
        CircleActivity circles = circles();
        click(circles, R.id.im_circleAdd);
        CreateCircleActivity create = next(circles);
        assertEquals("创建圈子", text(create, R.id.txt_name));

        click(create, R.id.rl_CreateCircle3);
        clickText(create, "从相册选择");
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the gallery request with a real readable file, which is what makes the screen go
        // on to request a crop.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("photo.jpg"))));
        // the crop screen writes the square it was asked for
        Intent crop = shadowOf(create).getNextStartedActivity();
        // The crop request names the file it wants written; the test writes a picture there itself
        // and returns that URI as the crop result.
        Uri square = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(square.getPath()));
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, square));
        assertNotNull(((ImageView) create.findViewById(R.id.img_circle_avatar)).getDrawable());

        type(create, R.id.edi_CreateCircle, "周末徒步");
        type(create, R.id.edi_circle_desc, "每周六早上出发");
        click(create, R.id.rl_CreateCircle5);
        // Peeked rather than taken so the same intent can be handed back to receiveResult later as
        // the request the map screen answers.
        Intent pickPlace = shadowOf(create).peekNextStartedActivity();
        CreateCircleMapActivity map = next(create);
        assertEquals("选取地址", text(map, R.id.txt_name));
        // A tap on the map chooses a place and fills txt_circle_address, which is read back as the
        // expected address.
        tap(map, R.id.bmapView);
        String place = text(map, R.id.txt_circle_address);
        click(map, R.id.rl_CreateCircle8);
        assertTrue(map.isFinishing());
        // Robolectric does not route a finished activity's result to its caller, so the map's
        // result code and intent are delivered by hand.
        shadowOf(create).receiveResult(pickPlace, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(place, text(create, R.id.txt_CircleAddress));

        click(create, R.id.rl_CreateCircle8);
        // The create screen finishes only after the server accepts the new circle.
        waitFor(create::isFinishing);
        // Cycles the list screen through pause and resume, as returning from the create screen
        // would, before looking for the new circle.
        circlesScreen.pause().resume();
        StickyListHeadersListView list = circles.findViewById(R.id.lv_officialName_listView);
        waitFor(() -> names(list).contains("周末徒步"));
        // No circle was seeded in this test, so the only one on the server is the one just
        // created.
        State.Circle made = server.state.circles.values().iterator().next();
        assertEquals(me.id, made.ownerId);
        assertEquals(List.of(me.id), new ArrayList<>(made.members));
        assertEquals(place, made.address);
        // The tapped place lies close to the device, so its latitude stays within 0.01 degrees of
        // 31.23.
        assertTrue(Math.abs(made.lat - 31.23) < 0.01);
    }

    @Test
    public void aPictureThatCannotBeReadIsPassedOverAndThePlaceOutlivesATurnOfThePhone() throws IOException {
        CircleActivity circles = circles();
        click(circles, R.id.im_circleAdd);
        CreateCircleActivity create = next(circles);
        click(create, R.id.rl_CreateCircle5);
        Intent pickPlace = shadowOf(create).peekNextStartedActivity();
        CreateCircleMapActivity map = next(create);
        tap(map, R.id.bmapView);
        String place = text(map, R.id.txt_circle_address);
        click(map, R.id.rl_CreateCircle8);
        shadowOf(create).receiveResult(pickPlace, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Recreating the activity stands in for turning the phone; the chosen address must survive
        // into the new instance.
        CreateCircleActivity turned = controller(create).recreate().get();
        assertEquals(place, text(turned, R.id.txt_CircleAddress));

        // a picture that cannot be read: nothing to crop, the screen stays
        click(turned, R.id.rl_CreateCircle3);
        clickText(turned, "从相册选择");
        // This file is never written, so the picked URI points at nothing readable.
        File gone = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        shadowOf(turned).receiveResult(shadowOf(turned).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        // With nothing readable to crop, no crop request is started and no other screen opens.
        assertEquals(null, shadowOf(turned).getNextStartedActivity());

        click(turned, R.id.rl_CreateCircle3);
        clickText(turned, "从相册选择");
        shadowOf(turned).receiveResult(shadowOf(turned).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("photo.jpg"))));
        Intent crop = shadowOf(turned).getNextStartedActivity();
        Uri square = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(square.getPath()));
        shadowOf(turned).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, square));
        type(turned, R.id.edi_CreateCircle, "周末徒步");
        type(turned, R.id.edi_circle_desc, "每周六早上出发");
        click(turned, R.id.rl_CreateCircle8);
        waitFor(turned::isFinishing);
        State.Circle made = server.state.circles.values().iterator().next();
        assertEquals(place, made.address);
        // The address and coordinates chosen before the recreate are still what reaches the
        // server.
        assertTrue(Math.abs(made.lat - 31.23) < 0.01 && Math.abs(made.lon - 121.47) < 0.01);
    }

    @Test
    public void createRefusesAMissingAvatarAndAMapWithNoPlaceChosen() {
        CircleActivity circles = circles();
        click(circles, R.id.im_circleAdd);
        CreateCircleActivity create = next(circles);
        type(create, R.id.edi_CreateCircle, "周末徒步");
        click(create, R.id.rl_CreateCircle8);
        // A name alone is not enough: with no avatar chosen the screen shows the empty-photo
        // message and stays open.
        assertEquals(HSMessages.EMPTY_CIRCLE_PHOTO, dialogText());
        assertFalse(create.isFinishing());

        click(create, R.id.rl_CreateCircle5);
        CreateCircleMapActivity map = next(create);
        // Confirming without tapping the map must be refused, since no place has been chosen.
        click(map, R.id.rl_CreateCircle8);
        assertEquals("请选取地址", dialogText());
        assertFalse(map.isFinishing());
        // Neither refusal sent a circle to the server.
        assertTrue(server.state.circles.isEmpty());
    }

    @Test
    public void ownerRemovesAMemberWhoIsToldSo() {
        State.User red = user("13800000002", "secret2", "小红");
        State.Circle club = circle(me, "读书会", "静安寺", 500);
        // The owner is already a member, so the list shows two rows: the owner and 小红.
        club.members.add(red.id);
        CircleActivity circles = circles();
        CircleDetailActivity detail = detail(circles, "读书会");
        click(detail, R.id.im_CircleDetaiNext);
        CircleMemberActivity members = next(detail);
        ListView list = members.findViewById(R.id.lv_circleMember);
        waitFor(() -> list.getCount() == 2);
        assertEquals("管理", text(members, R.id.txt_next));
        // The 管理 button puts the list into removal mode.
        click(members, R.id.btn_next);
        // The owner's own row, position 0, offers no delete icon; 小红's row at position 1 does.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.img_delete).getVisibility());

        clickText(members, "小红");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否将小红移出圈子", title(confirm));
        // Confirming in the SweetAlert dialog sends the removal; the row disappears once the
        // server answers.
        click(confirm, cn.pedant.SweetAlert.R.id.confirm_button);
        waitFor(() -> list.getCount() == 1);
        assertEquals(List.of(me.id), new ArrayList<>(club.members));
        // The removal leaves a type 18 message addressed to the circle with 小红 among its
        // recipients.
        assertTrue(server.state.messages.stream().anyMatch(m -> m.type == 18 && m.toId == club.id && m.recipients.contains(red.id)));
    }

    @Test
    public void memberRowsScrolledBackIntoViewKeepTheirDivider() {
        State.Circle club = circle(me, "读书会", "静安寺", 500);
        // Twelve extra members, with phone numbers 13900000010 to 13900000021, plus the owner make
        // 13 rows, more than fit on screen.
        for (int i = 10; i < 22; i++) {
            club.members.add(user("139000000" + i, "secret", "成员" + i).id);
        }
        CircleDetailActivity detail = detail(circles(), "读书会");
        click(detail, R.id.im_CircleDetaiNext);
        CircleMemberActivity members = next(detail);
        ListView list = members.findViewById(R.id.lv_circleMember);
        waitFor(() -> list.getCount() == 13);
        // Half a screen per drag until row 12 shows; the cap of ten drags lets a list that will
        // not scroll fail the assertion below instead of looping forever.
        for (int n = 0; n < 10 && list.getLastVisiblePosition() < 12; n++) {
            drag(list, -list.getHeight() / 2);
        }
        assertEquals(12, list.getLastVisiblePosition());
        // Scrolling back reuses row views that were shown at other positions, which is where a
        // divider hidden for the last row could leak onto other rows.
        for (int n = 0; n < 10 && list.getFirstVisiblePosition() > 0; n++) {
            drag(list, list.getHeight() / 2);
        }
        assertEquals(0, list.getFirstVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the last row, position 12, hides its rel_rel4 divider; every other visible row
            // shows it.
            int divider = list.getFirstVisiblePosition() + i == 12 ? View.GONE : View.VISIBLE;
            assertEquals(divider, list.getChildAt(i).findViewById(R.id.rel_rel4).getVisibility());
        }
    }

    @Test
    public void aMemberWhoIsNotTheOwnerMayOnlyLeave() {
        State.User red = user("13800000002", "secret2", "小红");
        // Here 小红 owns the circle and 小明 is an ordinary member.
        circle(red, "读书会", "静安寺", 500).members.add(me.id);
        CircleActivity circles = circles();
        CircleDetailActivity detail = detail(circles, "读书会");
        // For a member who is not the owner, the detail page's join button offers to leave
        // instead.
        assertEquals("退出该圈子", text(detail, R.id.img_join));
        click(detail, R.id.im_CircleDetaiNext);
        CircleMemberActivity members = next(detail);
        ListView list = members.findViewById(R.id.lv_circleMember);
        waitFor(() -> list.getCount() == 2);
        // No 管理 button for a member who is not the owner, so rows cannot be removed from here.
        assertEquals(View.GONE, members.findViewById(R.id.btn_next).getVisibility());

        click(detail, R.id.img_join);
        // Leaving asks for confirmation first; the test stops at the dialog and confirms nothing.
        assertEquals("是否退出该圈子", title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aFriendIsInvitedIntoTheCircle() {
        State.User red = user("13800000002", "secret2", "小红");
        // Follows are set in both directions, making 小红 a mutual follow of 小明.
        server.state.set(server.state.follows, me.id).add(red.id);
        server.state.set(server.state.follows, red.id).add(me.id);
        State.Circle club = circle(me, "读书会", "静安寺", 500);
        CircleActivity circles = circles();
        CircleDetailActivity detail = detail(circles, "读书会");
        click(detail, R.id.img_circldetail9);
        MyFriendActivity friends = next(detail);
        // The friend list has exactly one entry once loaded.
        waitFor(() -> ((StickyListHeadersListView) friends.findViewById(R.id.lv_messagegroup_listView)).getAdapter().getCount() == 1);
        // The label is matched exactly, including its two leading spaces.
        clickText(friends, "  我的好友");
        clickText(friends, "小红");
        click(friends, R.id.txt_sure);
        waitFor(friends::isFinishing);
        // Once the screen finishes, 小红 is already a member on the server.
        assertTrue(club.members.contains(red.id));
    }

    @Test
    public void anOutsiderAppliesFromTheCirclePageAndTheOwnerIsAsked() {
        State.User red = user("13800000002", "secret2", "小红");
        State.Circle club = circle(red, "读书会", "静安寺", 500);
        CircleActivity circles = circles();
        CircleDetailActivity detail = detail(circles, "读书会");
        // Someone who is neither owner nor member sees an apply button.
        assertEquals("申请加入", text(detail, R.id.img_join));
        click(detail, R.id.img_join);
        ApplyToCircleActivity apply = next(detail);
        assertEquals("申请验证", text(apply, R.id.txt_name));
        type(apply, R.id.edi_ApplyToCircle, "我也爱读书");
        click(apply, R.id.img_ApplyTo);
        // Success is signalled by a dialog whose title is EMPTY_APPLYTO_OK, shown only after the
        // server answers.
        waitFor(() -> HSMessages.EMPTY_APPLYTO_OK.equals(title(ShadowDialog.getLatestDialog())));
        click(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(apply.isFinishing());
        // Applying does not add 小明; the owner still has to decide.
        assertFalse(club.members.contains(me.id));
        // The request reaches the owner as a type 11 message from 小明 to the circle that carries
        // the typed reason.
        assertTrue(server.state.messages.stream().anyMatch(m -> m.type == 11 && m.fromId == me.id && m.toId == club.id
                && m.recipients.contains(red.id) && m.content.contains("我也爱读书")));
    }

    // ---- helpers ----

    private static String title(Dialog dialog) {
        // Reads the title of a SweetAlert dialog, which has its own title_text view.
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs the work the click queued on the main looper, so dialog callbacks and any follow-up
        // have happened before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A small picture in the phone's storage. */
    private static File image(String name) throws IOException {
        // Lives in the app's cache directory, which is writable by the app and can be passed as a
        // file URI.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        writeImage(file);
        return file;
    }

    private static void writeImage(File file) throws IOException {
        // An 8 by 8 bitmap is enough for a decodable JPEG; its pixels are never checked.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The stream is closed even if compress throws, so the file is complete before anyone
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Like the activity version but works on any view, such as a list header or row built outside
     * an activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests of another user's profile, follows, blocks, reports, one-to-one and circle
 * chat, dynamics, gifts and circle ads, run through the app's views against the stub server.
 * loggedIn must run first in every test: it sets the me and other fields that every helper reads,
 * and it places other in my visitors, which is how visitorProfile and chatWithOther reach them.
 * Peer stands in for the other user's socket: next() reads the JSON the server forwards, and say()
 * sends a message. Lists and pagers are laid out by hand with layout() so their rows exist, and
 * waitFor polls for results that arrive later.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrenex.android.chs.activity.chat.AdsActivity;
import com.renrenex.android.chs.activity.chat.ChatRoomActivity;
import com.renrenex.android.chs.activity.circle.CircleDetailActivity;
import com.renrenex.android.chs.activity.homepage.DynamicDetailsActivity;
import com.renrenex.android.chs.activity.me.HsMoneyActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.helper.com.jialin.chat.Message;
import com.renrenex.android.chs.helper.scaleimage.CustomImageView;
import com.renrenex.android.chs.helper.com.jialin.chat.MessageAdapter;
import com.renrenex.android.chs.model.db.MessageDBModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.WebSocketService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's profile, follows and blocks, reports, private and circle chat over the socket, a
 * user's dynamics and a dynamic's details, gifts, sharing, circle detail and ads.
 */
public class ChatTest extends AppCase {

    /**
     * Both fields are filled by loggedIn and are null until it has run.
     */
    private State.User me, other;

    /** Me logged in; the other user (1.1 km away) looked at my profile, so they are in my visitors. */
    private Activity loggedIn() throws IOException {
        me = user("13800000001", "secret1", "小明");
        other = user("13800000002", "secret2", "小红");
        me.avatar = "upload/avatar/me.jpg";
        other.avatar = "upload/avatar/other.jpg";
        // The avatars are stored as served files, so their image loads find real JPEG bytes.
        server.state.files.put(me.avatar, jpeg());
        server.state.files.put(other.avatar, jpeg());
        // Moving the other user by 0.01 of longitude is what puts them at the 1.1公里 the profile
        // test expects.
        other.lon = 0.01;
        // This visit record places the other user in my visitors list, the route visitorProfile
        // takes to their profile.
        State.Visit v = new State.Visit();
        v.visitorId = other.id;
        v.visitedId = me.id;
        server.state.visits.add(v);
        return login("13800000001", "secret1");
    }

    /** The me tab → 我的资料 → visitors → the other user's profile. */
    private PersonalDetailedActivity visitorProfile(Activity tabs) {
        Activity meTab = tab(tabs, 4);
        click(meTab, R.id.rel2_1);
        Activity data = next(meTab);
        click(data, R.id.rel1_7);
        Activity visitors = next(data);
        ListView list = visitors.findViewById(R.id.Nearby_listView);
        // The visitors list loads later, so its rows are waited for before a name is clicked.
        waitFor(() -> list.getCount() > 0);
        clickText(visitors, other.nick);
        PersonalDetailedActivity profile = next(visitors);
        // Waiting for the name makes sure the profile's data has arrived before callers assert on
        // it.
        waitFor(() -> text(profile, R.id.txtNAME).equals(other.nick));
        return profile;
    }

    /** The chat room with the other user, from their profile; my socket is registered. */
    private ChatRoomActivity chatWithOther(Activity tabs) {
        PersonalDetailedActivity profile = visitorProfile(tabs);
        click(profile, R.id.rel_chat);
        // My socket is waited for on the server before entering the room, so that messages sent
        // from the room reach it.
        waitFor(() -> server.sockets.containsKey(me.id));
        return next(profile);
    }

    @Test
    public void anotherUsersProfileShowsTheirDataPhotosAndVisitors() throws IOException {
        Activity tabs = loggedIn();
        server.state.files.put("upload/photo/a.jpg", jpeg());
        server.state.newPhoto(other.id, "upload/photo/a.jpg");
        PersonalDetailedActivity profile = visitorProfile(tabs);
        assertEquals("1.1公里", text(profile, R.id.txt_fromtext));
        click(profile, R.id.img_head);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fullImageView_container).getVisibility());
        // the enlarged (square) picture grows to the screen's width, not to its whole height
        CustomImageView full = profile.findViewById(R.id.fullImageView);
        // The idle lets the enlarged picture finish its layout before its size is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // An 8×8 picture fitted to the container's width has a content height equal to that width,
        // not to the full screen height.
        assertEquals(((View) full.getParent()).getWidth(), full.getContentHeight());
        // my visit is now among theirs
        click(profile, R.id.rel_fangke);
        Activity theirVisitors = next(profile);
        ListView list = theirVisitors.findViewById(R.id.Nearby_listView);
        waitFor(() -> list.getCount() > 0);
        assertTrue(visibleTexts(list).contains(me.nick));
        // the album, a photo enlarged
        click(profile, R.id.btn_picture);
        Activity album = next(profile);
        GridView grid = album.findViewById(R.id.photo_gridView);
        waitFor(() -> grid.getCount() == 1);
        assertEquals("照片（1张）", text(album, R.id.txt_photo_qty));
        // Without a layout pass the grid has no child views to click.
        layout(album);
        grid.getChildAt(0).findViewById(R.id.img_photo).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.fullImageView_container).getVisibility());
    }

    @Test
    public void followUnfollowBlockAndUnblock() throws Exception {
        Activity tabs = loggedIn();
        Peer peer = peer(other);
        // Type 4 is the private text message, the same msg_type the room's sends carry.
        peer.say(4, me.id, "在吗");
        PersonalDetailedActivity profile = visitorProfile(tabs);
        // Waiting until the conversation is listed makes the later check meaningful: after the
        // block it is missing because of the block.
        waitFor(() -> recentPeers().contains(other.id));

        click(profile, R.id.rel_focus);
        waitFor(() -> "关注成功".equals(dialogText()));
        assertEquals("已关注", text(profile, R.id.txt_focus));
        assertTrue(server.state.set(server.state.follows, me.id).contains(other.id));
        // Following also pushes a socket message to the followed user.
        assertEquals("关注了你", peer.next().get("text").getAsString());
        click(profile, R.id.rel_focus);
        confirmDialog();
        waitFor(() -> "已取消关注".equals(dialogText()));
        waitFor(() -> text(profile, R.id.txt_focus).equals("关注"));
        assertTrue(shows(profile, R.id.img_focus, R.drawable.ic_focus_add));
        assertFalse(server.state.set(server.state.follows, me.id).contains(other.id));

        click(profile, R.id.rel_more);
        clickText(profile, "拉黑");
        waitFor(() -> "拉黑成功".equals(dialogText()));
        assertFalse(recentPeers().contains(other.id));
        // their messages no longer reach me
        peer.say(4, me.id, "还在吗");
        // The newest stored message is the one just said, and its empty recipient list shows the
        // block stopped delivery.
        assertTrue(server.state.messages.get(server.state.messages.size() - 1).recipients.isEmpty());

        // the blacklist row of the message tab opens the profile in its blocked mode
        Activity messages = tab(tabs, 1);
        click(messages, R.id.btn_group);
        settled(messages);
        View contacts = messages.findViewById(R.id.lv_messagegroup_listView);
        // The label carries two leading spaces, exactly as the row shows it.
        clickText(contacts, "  我的黑名单");
        waitFor(() -> {
            // Each poll advances the main looper 16 ms, so list animations and loads can move on
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            return visibleTexts(contacts).contains(other.nick);
        });
        clickText(contacts, other.nick);
        Activity blockedProfile = next(messages);
        // Unblocking here restores the follow and the conversation as well, as the asserts below
        // show.
        click(blockedProfile, R.id.rel2);
        confirmDialog();
        waitFor(blockedProfile::isFinishing);
        assertEquals("移除拉黑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.set(server.state.follows, me.id).contains(other.id));
        assertTrue(recentPeers().contains(other.id));
        peer.close();
    }

    @Test
    public void reportWithoutAPhotoIsRefusedAndWithOneIsSent() throws IOException {
        Activity tabs = loggedIn();
        PersonalDetailedActivity profile = visitorProfile(tabs);
        click(profile, R.id.rel_more);
        clickText(profile, "举报");
        Activity report = next(profile);
        // Reason rel2_2 is the one stored as the content "广告骚扰".
        click(report, R.id.rel2_2);
        click(report, R.id.txt_sure);
        assertEquals("请选择一张举报证据截图", dialogText());
        // The refusal dialog is dismissed so that it is not mistaken for a later one.
        ShadowDialog.getLatestDialog().dismiss();

        attachEvidence(report);
        click(report, R.id.txt_sure);
        waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        State.Report sent = server.state.reports.get(0);
        assertEquals(other.id, sent.toId);
        assertEquals("广告骚扰", sent.content);
        assertNotNull(server.state.file(sent.photo));
    }

    @Test
    public void privateChatGoesBothWaysAndHistoryComesBackAfterAFreshInstall() throws Exception {
        Activity tabs = loggedIn();
        Peer peer = peer(other);
        ChatRoomActivity room = chatWithOther(tabs);
        type(room, R.id.messageEditText, "你好");
        click(room, R.id.SmileyFace);
        layout(room);
        GridView faces = find(room.findViewById(R.id.viewpager_face), GridView.class);
        // The first face cell appends its tag, [微笑], to the text already typed.
        faces.getChildAt(0).performClick();
        assertEquals("你好[微笑]", text(room, R.id.messageEditText));
        click(room, R.id.sendButton);

        JsonObject got = peer.next();
        assertEquals(4, got.get("msg_type").getAsInt());
        assertEquals("你好[微笑]", got.get("text").getAsString());
        assertEquals(me.nick, got.get("nickname").getAsString());
        // State 1 is reached only once the server's confirmation for this bubble has come back.
        waitFor(() -> bubbles(room).get(0).getState() == 1);

        peer.say(4, me.id, "你也好");
        waitFor(() -> bubbles(room).size() == 2);
        assertEquals("你也好", bubbles(room).get(1).getContent());
        assertFalse(bubbles(room).get(1).getIsSend());

        // a fresh install: nothing kept on the phone, the room loads the history from the server
        new com.activeandroid.query.Delete().from(MessageDBModel.class).execute();
        room.finish();
        ChatRoomActivity again = chatWithOther(tabs);
        waitFor(() -> bubbles(again).size() == 2);
        assertEquals("你好[微笑]", bubbles(again).get(0).getContent());
        assertTrue(bubbles(again).get(0).getIsSend());
        assertFalse(bubbles(again).get(1).getIsSend());
        peer.close();
    }

    @Test
    public void aPictureAndAVoiceClipReachThePeerAsFiles() throws Exception {
        Activity tabs = loggedIn();
        Peer peer = peer(other);
        ChatRoomActivity room = chatWithOther(tabs);
        click(room, R.id.AddButton);
        click(room, R.id.rel1_1_1);
        Intent pick = shadowOf(room).getNextStartedActivity();
        File picture = new File(room.getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), jpeg());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        JsonObject photo = peer.next();
        assertEquals("1", photo.get("text_type").getAsString());
        // 0xFF is the first byte of every JPEG file, so the uploaded file is the picked picture.
        assertEquals((byte) 0xFF, fetch(photo.get("text").getAsString())[0]);   // a JPEG

        // a confirmation names its message by the second it was sent in
        Thread.sleep(1000);
        // hold to talk; the phone's recorder leaves its clip in the file the screen reads
        click(room, R.id.moreTypeButton);
        View talk = room.findViewById(R.id.holdToTalkView);
        long t = SystemClock.uptimeMillis();
        // The down and up events are 2000 ms apart. The clip is written between them because the
        // screen reads the file after release.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        byte[] clip = "a recorded clip".getBytes("UTF-8");
        Files.write(new File(Environment.getExternalStorageDirectory(), "temp_audio.3gp").toPath(), clip);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        JsonObject voice = peer.next();
        assertEquals("2", voice.get("text_type").getAsString());
        assertArrayEquals(clip, fetch(voice.get("text").getAsString()));
        waitFor(() -> bubbles(room).size() == 2 && bubbles(room).get(1).getState() == 1);
        peer.close();
    }

    @Test
    public void sentPhotosKeepTheirPicturesWhenOlderMessagesArePulledInAbove() throws Exception {
        Activity tabs = loggedIn();
        // 11 older messages with the room showing ten gives 10 bubbles; two pictures make 12, and
        // pulling in the last old one makes 13.
        for (int i = 1; i <= 11; i++) {   // earlier talk: the room shows the newest ten
            State.ChatMessage m = new State.ChatMessage();
            m.id = server.state.newId();
            m.type = 4;
            m.fromId = other.id;
            m.toId = me.id;
            m.content = "旧消息" + i;
            m.msgTime = server.state.newMsgTime();
            // Putting me in both recipients and delivered marks each message as already received.
            m.recipients.add(me.id);
            m.delivered.add(me.id);
            server.state.messages.add(m);
        }
        ChatRoomActivity room = chatWithOther(tabs);
        waitFor(() -> bubbles(room).size() == 10);
        click(room, R.id.AddButton);
        sendPicture(room, jpeg(8, 8));
        sendPicture(room, jpeg(8, 16));
        // After the ten loaded messages the two pictures sit at indexes 10 and 11; 8×8 gives
        // height/width 1.0 and 8×16 gives 2.0.
        Message square = bubbles(room).get(10), tall = bubbles(room).get(11);
        assertEquals(1.0, shape(room, square), 0.01);
        assertEquals(2.0, shape(room, tall), 0.01);

        ListView list = room.findViewById(R.id.messageListview);
        // The drag of three list heights reaches the top of the list, where pulling the header
        // loads older messages.
        drag(list, 3 * list.getHeight());
        pull(room, R.id.rotate_header_list_view_frame);
        waitFor(() -> bubbles(room).size() == 13);
        assertEquals("旧消息1", bubbles(room).get(0).getContent());
        // Once a message is inserted above, the rows shift, but shape() finds each Message by
        // indexOf, so the same two bubbles are checked.
        assertEquals(1.0, shape(room, square), 0.01);
        assertEquals(2.0, shape(room, tall), 0.01);
    }

    /** Picks a picture in the room's gallery and lets the room send it. */
    private static void sendPicture(ChatRoomActivity room, byte[] jpeg) throws IOException {
        click(room, R.id.rel1_1_1);
        Intent pick = shadowOf(room).getNextStartedActivity();
        // A temporary file gets a new name on each call, so the second picture does not overwrite
        // the first one's file.
        File picture = File.createTempFile("picked", ".jpg", room.getCacheDir());
        Files.write(picture.toPath(), jpeg);
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Height over width of the picture that the message's row shows. */
    private static double shape(ChatRoomActivity room, Message message) {
        ListView list = room.findViewById(R.id.messageListview);
        // The list wraps its adapter in a HeaderViewListAdapter because of its header views, so
        // the message adapter is unwrapped first.
        MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Passing null as the old row makes the adapter build a fresh row for the message's
        // current position.
        View row = adapter.getView(adapter.getData().indexOf(message), null, list);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row.findViewById(R.id.photoImageView)).getDrawable()).getBitmap();
        return (double) shown.getHeight() / shown.getWidth();
    }

    @Test
    public void aMessageToAnOfflineUserReachesThemWhenTheyConnect() throws Exception {
        Activity tabs = loggedIn();
        ChatRoomActivity room = chatWithOther(tabs);
        type(room, R.id.messageEditText, "你上线了吗");
        click(room, R.id.sendButton);
        // The bubble is confirmed while the other user is offline, and the message waits on the
        // server until their socket connects.
        waitFor(() -> bubbles(room).get(0).getState() == 1);

        Peer peer = peer(other);
        assertEquals("你上线了吗", peer.next().get("text").getAsString());
        peer.close();
    }

    @Test
    public void onlyTheConfirmationWithTheBubblesSendTimeMarksItSent() throws IOException {
        Activity tabs = loggedIn();
        ChatRoomActivity room = chatWithOther(tabs);
        // With the socket closed, no real confirmation can arrive, so the two below are the only
        // ones handled.
        WebSocketService.getInstance().disconnectWSServer();     // the connection is lost
        type(room, R.id.messageEditText, "在吗");
        click(room, R.id.sendButton);
        Message bubble = bubbles(room).get(0);
        // Second precision matches the send_time format of the confirmation.
        String sendTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bubble.getTime());
        // This send time is one minute earlier than the bubble's, so it must not mark the bubble.
        String other = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(bubble.getTime().getTime() - 60000));
        WebSocketService.getInstance().handleMessage(confirmation(other));
        // The idle runs whatever handleMessage queued on the main thread before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) bubble.getState());
        WebSocketService.getInstance().handleMessage(confirmation(sendTime));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) bubble.getState());
    }

    private String confirmation(String sendTime) {
        // msg_type 5 with send_time is the confirmation shape; msg_time is the current time and is
        // not what the match uses.
        return "{\"msg_type\":5,\"caller_id\":\"" + me.id + "\",\"callee_id\":\"" + other.id + "\",\"text\":\"在吗\","
                + "\"text_type\":\"0\",\"msg_time\":\"" + System.currentTimeMillis() + "\",\"send_time\":\"" + sendTime + "\"}";
    }

    @Test
    public void aDynamicsDetailsLikeCommentReplyDeleteLikersAndShare() throws IOException {
        Activity tabs = loggedIn();
        State.Dynamic d = server.state.newDynamic(other.id, 1, "周末", false, "1", "upload/d/c.jpg",
                Arrays.asList("upload/d/c.jpg"));
        State.User third = user("13800000003", "secret3", "小刚");
        // The comment by a third user gives the later reply a target other than me or the other
        // user.
        State.Comment c = new State.Comment();
        c.id = server.state.newId();
        c.userId = third.id;
        c.content = "好看";
        d.comments.add(c);
        PersonalDetailedActivity profile = visitorProfile(tabs);
        click(profile, R.id.rel1_1_1);
        DynamicDetailsActivity details = openDynamic(next(profile));
        waitFor(() -> text(details, R.id.txt_content).equals("周末"));

        click(details, R.id.rel_love);
        // A like shows the count 1 and my avatar in the first liker slot.
        waitFor(() -> text(details, R.id.txt_love).equals("1") && hasPicture(details, R.id.img1));
        assertTrue(d.favors.contains(me.id));
        click(details, R.id.rel3);
        Activity likers = next(details);
        ListView likerList = likers.findViewById(R.id.Nearby_listView);
        waitFor(() -> likerList.getCount() == 1);
        assertTrue(visibleTexts(likerList).contains(me.nick));
        click(details, R.id.rel_love);
        waitFor(() -> text(details, R.id.txt_love).equals("喜欢"));
        assertFalse(hasPicture(details, R.id.img1));
        assertTrue(d.favors.isEmpty());

        // a comment, then a reply to the other comment's author
        click(details, R.id.rel_Comments);
        type(details, R.id.messageEditText, "真好");
        click(details, R.id.sendButton);
        waitFor(() -> text(details, R.id.txt_Comments).equals("2"));
        ListView comments = details.findViewById(R.id.lv_Comments);
        // Clicking the first row, the third user's comment, makes the next send a reply, so the
        // comment at index 2 carries that user as replyUserId.
        comments.performItemClick(null, 0, 0);
        type(details, R.id.messageEditText, "同意");
        click(details, R.id.sendButton);
        waitFor(() -> text(details, R.id.txt_Comments).equals("3"));
        assertEquals(third.id, d.comments.get(2).replyUserId);
        // my own comments can be deleted
        layout(details);
        // Row 1 is my first comment, 真好, which shows a delete control.
        comments.getChildAt(1).findViewById(R.id.rel_delete).performClick();
        waitFor(() -> text(details, R.id.txt_Comments).equals("2"));
        assertEquals(2, d.comments.size());

        click(details, R.id.rel_Shared);
        // Robolectric has neither app installed, so sharing only shows the toast.
        assertEquals("请安装QQ或者微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myVideoDynamicCountsAPlayAndCanBeDeleted() throws IOException {
        Activity tabs = loggedIn();
        State.Dynamic d = server.state.newDynamic(me.id, 1, "跳舞", true, "00:05", "upload/d/v.jpg",
                Arrays.asList("upload/d/v.mp4"));
        // the phone's player can play the video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(State.url("upload/d/v.mp4")),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity meTab = tab(tabs, 4);
        click(meTab, R.id.rel2_1);
        Activity data = next(meTab);
        click(data, R.id.rel1_1_1);
        DynamicDetailsActivity details = openDynamic(next(data));
        waitFor(() -> text(details, R.id.txt_name).equals("视频详情"));

        click(details, R.id.img_Dynamic);
        waitFor(() -> d.playCount == 1);

        click(details, R.id.img_Search);
        clickText(details, "删除");
        waitFor(details::isFinishing);
        assertFalse(server.state.dynamics.containsKey(d.id));
    }

    @Test
    public void giftsInTheChatRoomOfferATopUpAndOnADynamicBecomeAComment() throws IOException {
        Activity tabs = loggedIn();
        ChatRoomActivity room = chatWithOther(tabs);
        click(room, R.id.AddButton);
        click(room, R.id.rel1_1_3);
        layout(room);
        // giftGrid lays the screen out on every poll, so the panel's pages appear once the gift
        // list arrives.
        waitFor(() -> giftGrid(room) != null && giftGrid(room).getChildCount() > 0);
        GridView gifts = giftGrid(room);
        gifts.getChildAt(0).findViewById(R.id.rl_gift).performClick();
        // The first confirm sends the gift, the server reports too little balance, and the second
        // confirm opens top-up.
        confirmDialog();
        waitFor(() -> "嗨秀币余额不足，是否立即充值？".equals(dialogText()));
        confirmDialog();
        assertEquals(HsMoneyActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

        // The credit makes the gift on the dynamic below succeed.
        server.state.creditHsMoney(me.id, 100000);
        server.state.newDynamic(other.id, 1, "周末", false, "1", "upload/d/c.jpg", Arrays.asList("upload/d/c.jpg"));
        room.finish();
        PersonalDetailedActivity profile = visitorProfile(tabs);
        click(profile, R.id.rel1_1_1);
        DynamicDetailsActivity details = openDynamic(next(profile));
        waitFor(() -> text(details, R.id.txt_Name).equals(other.nick));
        click(details, R.id.rel_gift);
        layout(details);
        waitFor(() -> giftGrid(details) != null && giftGrid(details).getChildCount() > 0);
        GridView dynamicGifts = giftGrid(details);
        dynamicGifts.getChildAt(0).findViewById(R.id.rl_gift).performClick();
        confirmDialog();
        waitFor(() -> text(details, R.id.txt_Comments).equals("1"));
        // A gift on a dynamic is stored as a comment beginning with the sender's nick, 赠送给, the
        // receiver's nick and #.
        assertTrue(server.state.dynamics.values().iterator().next().comments.get(0).content.startsWith("小明赠送给小红#"));
    }

    /** The room of a circle I am in, from the circle list of the discovery tab. */
    private ChatRoomActivity circleRoom(Activity tabs, State.Circle circle) {
        Activity discovery = tab(tabs, 3);
        click(discovery, R.id.rel2_1);
        Activity circles = next(discovery);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            return visibleTexts(circles.getWindow().getDecorView()).contains(circle.name);
        });
        clickText(circles, circle.name);
        return next(circles);
    }

    @Test
    public void circleDetailShowsMembersMutesReportsAndExits() throws Exception {
        Activity tabs = loggedIn();
        State.Circle circle = server.state.newCircle(other.id, "夜猫子", 1, "晚上出来玩", 0, 0, "三里屯", "");
        circle.members.add(me.id);
        Peer peer = peer(other);
        // Type 8 addresses the circle; the message makes the circle a recent conversation before
        // the room is opened.
        peer.say(8, circle.id, "今晚去哪");
        peer.close();
        assertTrue(recentCircles().contains(circle.id));
        ChatRoomActivity room = circleRoom(tabs, circle);
        click(room, R.id.btn_picture);
        CircleDetailActivity detail = next(room);
        // Owner plus me makes 2 members, shown against 200.
        waitFor(() -> text(detail, R.id.txt_circleChengYuanCount).equals("2/200"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_circldetail3).getVisibility());
        waitFor(() -> hasPicture(detail, R.id.img_circldetail1) && hasPicture(detail, R.id.img_circldetail3));

        click(detail, R.id.img_more);
        sheetButton(detail, "消息免打扰");
        // Turning mute on stores 2 for me; the sheet label then gains a √, which the second
        // sheetButton uses to turn it off and store 0.
        waitFor(() -> circle.muteMessage.getOrDefault(me.id, 0) == 2 && shows(detail, R.id.img_DND, R.drawable.bg_switch_on));
        android.view.ViewGroup row = (android.view.ViewGroup) detail.findViewById(R.id.img_DND).getParent();
        // img_DND being the last child of its row means it is drawn over the switch.
        assertEquals(R.id.img_DND, row.getChildAt(row.getChildCount() - 1).getId());   // drawn over the switch
        click(detail, R.id.img_more);
        sheetButton(detail, "消息免打扰√");
        waitFor(() -> circle.muteMessage.get(me.id) == 0 && shows(detail, R.id.img_DND, R.drawable.bg_switch_off));

        click(detail, R.id.rl_CircleDetail3_8);
        Activity report = next(detail);
        attachEvidence(report);
        click(report, R.id.txt_sure);
        waitFor(report::isFinishing);
        assertEquals(circle.id, server.state.reports.get(0).toId);

        click(detail, R.id.img_join);
        confirmDialog();
        assertTrue(detail.isFinishing());
        // The detail screen's result, with no data, makes the room finish, as the next line
        // asserts.
        shadowOf(room).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        assertTrue(room.isFinishing());
        waitFor(() -> !circle.members.contains(me.id));
        assertFalse(recentCircles().contains(circle.id));
    }

    /** Whether an image view shows a loaded picture. */
    private static boolean hasPicture(Activity activity, int id) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) activity.findViewById(id)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null;
    }

    /** Whether an image view shows the given drawable. */
    private static boolean shows(Activity activity, int id, int drawable) {
        android.widget.ImageView image = activity.findViewById(id);
        return shadowOf(image.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void anAdInACircleRoomOpensTheAdPage() throws IOException {
        ChatRoomActivity room = roomWithAds();
        android.support.v4.view.ViewPager ads = room.findViewById(R.id.hom_ViewPager);
        layout(room);
        find(ads, android.widget.ImageView.class).performClick();
        AdsActivity page = next(room);
        assertEquals("周末酒吧狂欢夜", text(page, R.id.txt_name));
    }

    @Test
    public void theAdsOfALeftCircleRoomStopTurning() throws IOException {
        ChatRoomActivity room = roomWithAds();
        android.support.v4.view.ViewPager ads = room.findViewById(R.id.hom_ViewPager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s the pager has moved from item 0 to item 1.
        assertEquals(1, ads.getCurrentItem());   // the ads turn every 3 s

        click(room, R.id.btn_back);
        controller(room).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A further 3 s after the room is destroyed leaves item 1 showing, so the turning stopped.
        assertEquals(1, ads.getCurrentItem());
    }

    // ---- helpers ----

    /** A room of a circle of mine, once its two ads have arrived. */
    private ChatRoomActivity roomWithAds() throws IOException {
        Activity tabs = loggedIn();
        State.Circle circle = server.state.newCircle(other.id, "夜猫子", 1, "", 0, 0, "", "");
        circle.members.add(me.id);
        ChatRoomActivity room = circleRoom(tabs, circle);
        android.support.v4.view.ViewPager ads = room.findViewById(R.id.hom_ViewPager);
        // Both ads must be in the adapter before the callers click or wait on pages.
        waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);
        return room;
    }

    /** The first page of the gift panel, once the gift list has arrived and been laid out. */
    private static GridView giftGrid(Activity screen) {
        layout(screen);
        return find(screen.findViewById(R.id.viewpager), GridView.class);
    }

    private static List<Message> bubbles(ChatRoomActivity room) {
        ListView list = room.findViewById(R.id.messageListview);
        // The adapter's live data list is returned, so later reads see newly added bubbles.
        return ((MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    /** Opens the one dynamic of a user's dynamics list. */
    private static DynamicDetailsActivity openDynamic(Activity dynamics) {
        ListView list = dynamics.findViewById(R.id.lv_personDynamic);
        // Counting through the wrapped adapter leaves out header rows, and the child index below
        // skips the headers for the same reason.
        waitFor(() -> rows(list) == 1);
        layout(dynamics);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.img_DynamicContents).performClick();
        return next(dynamics);
    }

    /** The rows of a list with header or footer views. */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A button of the action sheet (over the screen, whose own labels may read the same). */
    private static void sheetButton(Activity activity, String label) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        // The action sheet is searched only in the last child of the content view, because the
        // screen beneath can show the same labels.
        content.getChildAt(content.getChildCount() - 1).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View button : found) {
            // findViewsWithText matches text that merely contains the label, so "消息免打扰" would also
            // match "消息免打扰√"; exact equality picks the right button.
            if (((android.widget.TextView) button).getText().toString().equals(label)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no sheet button " + label);
    }

    /** Lays a screen out as the phone would (list rows and pager pages come into being). */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 480×800 specs size the window as a phone screen, so list rows and pager pages are
        // created.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void confirmDialog() {
        // Clicks the confirm button of the newest SweetAlert dialog, then idles so its effect is
        // seen.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an evidence photo from the gallery on the report screen; the cropper returns its square. */
    private static void attachEvidence(Activity report) throws IOException {
        click(report, R.id.im_jbPhoto);
        clickText(report, "从相册选择");
        File picked = new File(report.getCacheDir(), "evidence.jpg");
        Files.write(picked.toPath(), jpeg());
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The gallery result makes the screen ask for a crop, and the test plays the cropper by
        // writing a JPEG to the Uri the crop request names.
        Intent crop = shadowOf(report).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), jpeg());
        shadowOf(report).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
    }

    private static byte[] jpeg() throws IOException {
        return jpeg(8, 8);
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A blank ARGB bitmap compressed at quality 90 gives a real JPEG of the size asked for.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the whole body from the server, so the test can compare it with the bytes that
        // were uploaded.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** /Message/GetRecentMessages as I see it: the ids of the users I have a conversation with. */
    private List<Integer> recentPeers() {
        return recent("another_user_id");
    }

    private List<Integer> recentCircles() {
        return recent("circle_id");
    }

    private List<Integer> recent(String key) {
        try {
            // Each call is a fresh request to the stub server for my recent messages.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8385//api/Message/GetRecentMessages?user_id="
                    + me.id).openConnection();
            // The token is the one the app holds after login, so this only works once loggedIn has
            // run.
            c.setRequestProperty("X-RenreNex-Token", HSGlobal.getInstance().getToken());
            JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
            List<Integer> ids = new ArrayList<>();
            reply.getAsJsonArray("recent_message_list").forEach(row -> ids.add(row.getAsJsonObject().get(key).getAsInt()));
            return ids;
        } catch (IOException e) {
            // The IO failure becomes an AssertionError, so waitFor lambdas can call this without
            // handling checked exceptions.
            throw new AssertionError(e);
        }
    }
}

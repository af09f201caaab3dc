/*
 * Covers the home tab: the latest, top and followed feeds, paging and pull-to-refresh, the details
 * screen and the counts it hands back, likes and follows from a row, the share panel, and
 * publishing photos or a video. Each test seeds dynamics on the stub server with post(), opens the
 * tab through home(), and reads rows both as PersonDynamicModel items and as laid-out views
 * through rowView. Screens started from the feed are built with next() and closed with handBack,
 * which is how their results reach the home screen. Video tests register fake lengths and frames
 * with Robolectric's media shadows, keyed by the cache path the app copies the clip to.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.homepage.HomePageActivity;
import com.renrenex.android.chs.helper.HorizontalListView;
import com.renrenex.android.chs.model.PersonDynamicModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the three feeds, a dynamic's details and back, sharing, publishing photos and a video. */
public class HomeTest extends AppCase {

    /**
     * Created before every test, so each test has the logged-in account. Other users are added by
     * the tests themselves.
     */
    private State.User me;

    @Before
    public void people() {
        me = user("13800000001", "secret1", "小明");
    }

    /** The home tab after a login from the launcher. */
    private Activity home() {
        return tab(login("13800000001", "secret1"), 0);
    }

    /** A photo dynamic of the author's, stored on the server. */
    private State.Dynamic post(State.User author, String text) {
        // Each post stores its own one-byte file, used as both the cover and the only picture.
        String cover = server.state.store("dynamic", new byte[]{1}, "jpg");
        return server.state.newDynamic(author.id, 1, text, false, "1", cover, Collections.singletonList(cover));
    }

    @Test
    public void feedsShowTheLatestTheTopAndTheFollowedNewestFirst() {
        State.User rose = user("13800000002", "secret2", "小红"), lily = user("13800000003", "secret3", "小丽");
        // The last post() is the newest. The latest feed therefore runs from 丽的第二条 at the top down
        // to 红的第一条.
        post(rose, "红的第一条");
        State.Dynamic liked = post(lily, "丽的第一条");
        post(rose, "红的第二条");
        post(lily, "丽的第二条");
        // Only 丽的第一条 gets a like, and that lifts it to the top of the top feed.
        liked.favors.add(rose.id);
        // Following only the first author leaves two dynamics in the followed feed.
        server.state.set(server.state.follows, me.id).add(rose.id);
        Activity home = home();
        ListView list = home.findViewById(R.id.lv_homepage);
        // rows() leaves out the footer, so four means every dynamic has arrived.
        waitFor(() -> rows(list) == 4);
        assertEquals("丽的第二条", row(list, 0).getDynamic_description());
        assertEquals("红的第一条", row(list, 3).getDynamic_description());

        click(home, R.id.txt_top);
        waitFor(() -> rows(list) == 4);
        assertEquals("丽的第一条", row(list, 0).getDynamic_description());

        click(home, R.id.txt_focused);
        // The followed feed is also newest first, with 红的第二条 before 红的第一条.
        waitFor(() -> rows(list) == 2);
        assertEquals("红的第二条", row(list, 0).getDynamic_description());
        assertEquals("红的第一条", row(list, 1).getDynamic_description());
    }

    @Test
    public void pullToRefreshShowsNewDynamicsAndScrollingLoadsThePagesPastTheFirst() {
        State.User rose = user("13800000002", "secret2", "小红");
        // Twelve dynamics are more than one page. The first load shows 10, and scrolling to the
        // end fetches the other 2.
        for (int i = 1; i <= 12; i++) {
            post(rose, "第" + i + "条");
        }
        Activity home = home();
        ListView list = home.findViewById(R.id.lv_homepage);
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        // The oldest one, 第1条, ends the list at index 11.
        assertEquals("第1条", row(list, 11).getDynamic_description());

        post(rose, "新的一条");
        pull(list, home.findViewById(R.id.rotate_header_list_view_frame));
        // After the pull the feed restarts from its first page: 10 rows with the newest post on
        // top, and the second page's rows dropped.
        waitFor(() -> rows(list) == 10 && "新的一条".equals(row(list, 0).getDynamic_description()));
    }

    @Test
    public void aDynamicOpenedFromTheFeedComesBackWithItsCountsOrIsGoneWhenDeleted() {
        State.User rose = user("13800000002", "secret2", "小红");
        post(rose, "红的");
        post(me, "我的");
        Activity home = home();
        ListView list = home.findViewById(R.id.lv_homepage);
        waitFor(() -> rows(list) == 2);

        // Rows are newest first, so row 1 is the other user's 红的 and row 0 is the logged-in user's
        // 我的.
        Intent opened = tap(list, 1, R.id.img_Dynamic);
        Activity details = next(home);
        waitFor(() -> "红的".equals(text(details, R.id.txt_content)));
        click(details, R.id.rel_love);
        // The like count shows 1 only after the server answers, hence the wait.
        waitFor(() -> "1".equals(text(details, R.id.txt_love)));
        details.onBackPressed();
        // Leaving the details hands their counts back to the feed. Row 1's model and view both
        // show the like without the list reloading.
        handBack(home, details);
        assertEquals(1, row(list, 1).getFavor_count());
        assertEquals("1", text(rowView(list, 1), R.id.txt_love));

        Intent mine = tap(list, 0, R.id.img_Dynamic);
        Activity own = next(home);
        waitFor(() -> "我的".equals(text(own, R.id.txt_content)));
        // img_Search opens the options of one's own dynamic. 删除 deletes it on the server and
        // closes the screen.
        click(own, R.id.img_Search);
        clickText(own, "删除");
        waitFor(own::isFinishing);
        handBack(home, own);
        // The deleted dynamic leaves the feed on return, and only 红的 remains.
        assertEquals(1, rows(list));
        assertEquals("红的", row(list, 0).getDynamic_description());
    }

    @Test
    public void aLikeTappedBeforeTheDetailsArriveIsNotSent() {
        State.Dynamic red = post(user("13800000002", "secret2", "小红"), "红的");
        Activity home = home();
        ListView list = home.findViewById(R.id.lv_homepage);
        waitFor(() -> rows(list) == 1);

        Activity details;
        // While this block holds the state's lock, the server cannot answer the details request,
        // so the like below is tapped on an empty screen.
        synchronized (server.state) {   // the details are not answered yet
            tap(list, 0, R.id.img_Dynamic);
            details = next(home);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // past the guard against double taps
            tap(details, R.id.rel_love);
        }
        waitFor(() -> "红的".equals(text(details, R.id.txt_content)));
        // settled() lets the screen finish its work, so a like sent by the early tap would have
        // reached the server by now.
        settled(details);
        assertTrue(red.favors.isEmpty());
        // A like tapped after loading is sent, and the user joins the dynamic's favors.
        click(details, R.id.rel_love);
        waitFor(() -> "1".equals(text(details, R.id.txt_love)));
        assertTrue(red.favors.contains(me.id));
    }

    @Test
    public void followAndLikeFromARowCountForEveryRowOfThatUser() {
        State.User rose = user("13800000002", "secret2", "小红");
        post(rose, "红的第一条");
        State.Dynamic second = post(rose, "红的第二条");
        Activity home = home();
        ListView list = home.findViewById(R.id.lv_homepage);
        waitFor(() -> rows(list) == 2);

        // Follow is tapped on row 0 only, yet both rows by that author must turn followed, and row
        // 1 must show txt_EndConcern.
        click(rowView(list, 0), R.id.btn_Concern);
        waitFor(() -> row(list, 0).isHas_focused() && row(list, 1).isHas_focused());
        assertTrue(server.state.set(server.state.follows, me.id).contains(rose.id));
        assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.txt_EndConcern).getVisibility());

        click(rowView(list, 0), R.id.rel_love);
        waitFor(() -> row(list, 0).isHas_favored());
        // Row 0 is the newer 红的第二条, so liking it from the row updates the second dynamic on the
        // server.
        assertTrue(second.favors.contains(me.id));
        assertEquals("1", text(rowView(list, 0), R.id.txt_love));
    }

    @Test
    public void shareFromARowOpensThePanelOfTheInstalledAppsOrAsksForOne() {
        State.Dynamic shared = post(user("13800000002", "secret2", "小红"), "红的");
        Activity home = home();
        ListView list = home.findViewById(R.id.lv_homepage);
        waitFor(() -> rows(list) == 1);

        click(rowView(list, 0), R.id.rel_Shared);
        // With no sharing app installed, a toast asks for one, the panel stays hidden and the tab
        // bar stays shown.
        assertEquals("请安装QQ或者微信", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.rl_Shared).getVisibility());
        assertEquals(View.VISIBLE, HS_TabActivity.tabHost.getTabWidget().getVisibility());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package info with this name is enough for the app to treat the app as
        // present. Only rel_QQ then shows, and rel_weixin stays hidden.
        shadowOf(home.getPackageManager()).installPackage(qq);
        click(rowView(list, 0), R.id.rel_Shared);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_Shared).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rel_QQ).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rel_weixin).getVisibility());
        // While the share panel is open the tab bar is hidden, and HomePageActivity.sharedId holds
        // the row's dynamic id.
        assertEquals(View.GONE, HS_TabActivity.tabHost.getTabWidget().getVisibility());
        assertEquals(shared.id, HomePageActivity.sharedId);

        // Picking the app closes the panel and brings the tab bar back.
        click(home, R.id.rel_QQ);
        assertEquals(View.GONE, home.findViewById(R.id.rl_Shared).getVisibility());
        assertEquals(View.VISIBLE, HS_TabActivity.tabHost.getTabWidget().getVisibility());
    }

    @Test
    public void photosPickedInTheGalleryArePublishedAndShowFirstInTheFeed() throws IOException {
        post(user("13800000002", "secret2", "小红"), "红的");
        Activity home = home();
        ListView list = home.findViewById(R.id.lv_homepage);
        waitFor(() -> rows(list) == 1);

        click(home, R.id.btn_next);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // Two images come back as ClipData, the form of a multiple pick, and the upload form
        // counts them as 2张.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(image("one.jpg")));
        picked.addItem(new ClipData.Item(Uri.fromFile(image("two.jpg"))));
        Intent chosen = new Intent();
        chosen.setClipData(picked);
        // The gallery's answer is delivered by hand.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, chosen);
        Intent started = shadowOf(home).peekNextStartedActivity();
        Activity upload = next(home);
        assertEquals("2张", text(upload, R.id.txt_videoTime));
        type(upload, R.id.edt_dynamicDescription, "今晚的酒吧");

        click(upload, R.id.roundBtn);
        Intent chooseType = shadowOf(upload).peekNextStartedActivity();
        Activity types = next(upload);
        // roundBtn opened a type list, which holds four types from the server.
        waitFor(() -> ((ListView) types.findViewById(R.id.list)).getCount() == 4);
        clickText(types, "夜生活");
        // Choosing 夜生活 ends the list, and handBack carries the choice to the form, which shows it
        // as #夜生活#.
        handBack(upload, types);
        assertEquals("#夜生活#", text(upload, R.id.txt_differentiateName));

        click(upload, R.id.btn_next);
        // btn_next publishes the dynamic. The form finishes and shows the 创建动态成功 toast.
        waitFor(upload::isFinishing);
        assertEquals("创建动态成功", ShadowToast.getTextOfLatestToast());
        handBack(home, upload);
        // Back on home the feed reloads, and the new dynamic comes first with its text, type and
        // picture count.
        waitFor(() -> rows(list) == 2);
        assertEquals("今晚的酒吧", row(list, 0).getDynamic_description());
        assertEquals("夜生活", row(list, 0).getDynamic_type_name());
        assertEquals("2张", text(rowView(list, 0), R.id.txt_videoTime));
    }

    @Test
    public void aPickedVideoGetsAChosenCoverAndIsPublishedWithTheVideoFirst() throws IOException {
        Activity home = home();
        click(home, R.id.btn_back);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals("video/*", gallery.getType());
        // a three-second clip, its frames one second apart
        byte[] clip = "a short clip".getBytes("UTF-8");
        File picked = file("clip.mp4", clip);
        // The media shadows are keyed by this cache path, video.mp4, not by the picked file,
        // because the cover screen reads its length and frames from there.
        String copy = new File(home.getCacheDir(), "video.mp4").getPath();
        // A length of 3000 ms, shown later as 00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Bitmap second = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(copy, 0, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // Frame times are in microseconds, so this frame sits at 1 s. Two frames give the cover
        // list two items.
        ShadowMediaMetadataRetriever.addFrame(copy, 1000000, second);
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the test can check that the first one
        // was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent started = shadowOf(home).peekNextStartedActivity();
        Activity cover = next(home);

        HorizontalListView frames = cover.findViewById(R.id.list_cover);
        waitFor(() -> frames.getAdapter() != null && frames.getChildCount() == 2);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());   // the player that read the length is let go
        // Item 1 picks the second frame as the cover before txt_done moves on to the upload form.
        frames.performItemClick(frames.getChildAt(1), 1, 1);
        click(cover, R.id.txt_done);
        Intent toUpload = shadowOf(cover).peekNextStartedActivity();
        Activity upload = next(cover);
        assertEquals("00:03", text(upload, R.id.txt_videoTime));
        type(upload, R.id.edt_dynamicDescription, "跳舞");
        click(upload, R.id.btn_next);
        waitFor(upload::isFinishing);
        // After the upload finishes, its hand-back goes to the cover screen, which finishes too.
        // The last hand-back then goes to home.
        handBack(cover, upload);
        assertTrue(cover.isFinishing());
        handBack(home, cover);

        ListView list = home.findViewById(R.id.lv_homepage);
        waitFor(() -> rows(list) == 1);
        assertEquals(1, row(list, 0).getContent_type());
        // The new row shows the same 00:03 as the upload form did.
        assertEquals("00:03", text(rowView(list, 0), R.id.txt_videoTime));
        State.Dynamic video = server.state.dynamics.values().iterator().next();
        assertTrue(video.files.get(0).endsWith(".mp4"));
        // The video is the dynamic's first file, stored byte for byte as picked.
        assertArrayEquals(clip, server.state.file(video.files.get(0)));
    }

    @Test
    public void aClipTooShortForACoverFrameIsRefusedByTheCoverScreen() throws IOException {
        Activity home = home();
        click(home, R.id.btn_back);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        String copy = new File(home.getCacheDir(), "video.mp4").getPath();
        // A 1000 ms clip with a single frame at 0 is refused: the cover screen toasts and
        // finishes, and no dynamic reaches the server.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaMetadataRetriever.addFrame(copy, 0, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("short.mp4", new byte[]{0}))));
        Activity cover = next(home);
        waitFor(cover::isFinishing);
        assertEquals("该机器不支持封面获取，请下载相应的MP4解码器", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.dynamics.isEmpty());
    }

    private static int rows(ListView list) {
        // getCount() includes footer views, which are subtracted so only dynamics are counted.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static PersonDynamicModel row(ListView list, int position) {
        // The position goes through ListView.getItemAtPosition, the same lookup a tap on that row
        // uses.
        return (PersonDynamicModel) list.getItemAtPosition(position);
    }

    /** The row's view on screen (the list scrolled to it). */
    private static View rowView(ListView list, int position) {
        // setSelection only requests the row. Idling lets the list lay it out before getChildAt,
        // whose index counts only views on screen.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a view of a row and returns the screen it opens. */
    private static Intent tap(ListView list, int position, int id) {
        click(rowView(list, position), id);
        // The list's context is the screen hosting it. Its next started screen is only peeked, so
        // next() can still build that screen.
        return shadowOf((Activity) list.getContext()).peekNextStartedActivity();
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static File file(String name, byte[] bytes) throws IOException {
        // The file sits in the application's cache directory, where the app can open it through a
        // file: Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A small picture in the phone's storage. */
    private static File image(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 JPEG gives the app a real image it can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A finger drag on the view from y1 to y2, lifted after a pause (so no fling). */
    private static void drag(View view, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t. The ten moves come 20 ms apart, in even steps from y1
        // to y2.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, y1 + (y2 - y1) * i / 10, 0));
        }
        // The up comes at t+1000 ms, 800 ms after the last move, so the tracked speed is near zero
        // and no fling starts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the list down from its top. The frame's scroll animations re-post themselves until the
     * clock moves, which it does not here: they are given no time.
     */
    private static void pull(ListView list, PtrFrameLayout frame) {
        // The pull counts only when the list is at its top, so row 0 is selected and laid out
        // first.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        // The drag runs from 20 px below the top of the frame to 20 px above its bottom, nearly
        // its whole height.
        drag(frame, 20, frame.getHeight() - 20);
    }
}

/*
 * Drives the discovery tab against the stub server. Each test seeds users or tags in server.state,
 * logs in through discovery() and walks the screens by clicking view ids, taking each newly
 * started screen with next(). A finished screen's result reaches its caller only through
 * receiveResult, so the new-circle form sees the tag board's answer only after that call. Banner,
 * ranking and tag-board checks first wait with waitFor for the server's answers, then assert on
 * lists and texts.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenex.android.chs.activity.TagActivity;
import com.renrenex.android.chs.activity.chat.AdsActivity;
import com.renrenex.android.chs.service.HSMessages;

import org.junit.Test;

import java.time.Duration;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab: banner ads, rankings, the tag board and the rows to the nearby list and circles. */
public class DiscoveryTest extends AppCase {

    /** Logs in as a new user and opens the discovery tab. */
    private Activity discovery() {
        user("13800000001", "secret1", "小明");
        return tab(login("13800000001", "secret1"), 3);
    }

    @Test
    public void bannerAdOpensTheAdPage() {
        Activity discovery = discovery();
        assertEquals("发现", text(discovery, R.id.txt_name));
        // The banner images come from the server, so the test waits for the first ad image before
        // counting anything.
        waitFor(() -> discovery.findViewById(R.id.img_ads) != null);
        assertEquals(2, ((ViewGroup) discovery.findViewById(R.id.viewGroup)).getChildCount());

        click(discovery, R.id.img_ads);
        AdsActivity ad = next(discovery);
        assertEquals("周末酒吧狂欢夜", text(ad, R.id.txt_name));
        // The ad page gets its address in the ad_url extra, so the check reads the intent rather
        // than any loaded page.
        assertEquals("http://media.example:8385/seed/media/ad1.html", ad.getIntent().getStringExtra("ad_url"));
    }

    @Test
    public void theBannerStopsTurningWhenTheScreenIsGone() {
        Activity discovery = discovery();
        waitFor(() -> discovery.findViewById(R.id.img_ads) != null);
        ViewPager pager = discovery.findViewById(R.id.hom_ViewPager);
        // Three seconds of main-looper time turn the banner once, from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());

        // Pausing, stopping and destroying the screen must cancel the banner's timer. If a posted
        // turn survived, the next three seconds would move the pager to item 2 and the last check
        // would fail.
        controller(discovery).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void rankingsOrderUsersByCharmAndByFortune() {
        State.User rich = user("13800000002", "secret2", "土豪");
        // The two extra users have opposite strengths. One leads in fortune (23456.0 against
        // 10.0), the other in charm (1200 against 5), so each ranking must order them differently.
        rich.fortune = 23456.0;
        rich.charm = 5;
        State.User star = user("13800000003", "secret3", "明星");
        star.charm = 1200;
        star.fortune = 10.0;
        Activity discovery = discovery();

        click(discovery, R.id.rel2_2);
        Activity top = next(discovery);
        ListView charm = top.findViewById(R.id.charm_listView);
        ListView fortune = top.findViewById(R.id.fortune_listView);
        // Each list holds three rows: the two seeded users plus the logged-in one.
        waitFor(() -> charm.getCount() == 3 && fortune.getCount() == 3);
        // Rows are built straight from the adapter with a null convertView, so they can be read
        // without the list laying them out.
        View first = charm.getAdapter().getView(0, null, charm);
        assertEquals("明星", text(first, R.id.txt_name));
        // Charm is shown with grouping separators, so 1200 becomes "1,200".
        assertEquals("1,200", text(first, R.id.txt_value));
        assertEquals("土豪", text(charm.getAdapter().getView(1, null, charm), R.id.txt_name));

        // The fortune button moves the view pager to its second page, index 1.
        click(top, R.id.btn_fortune);
        assertEquals(1, ((ViewPager) top.findViewById(R.id.viewpager)).getCurrentItem());
        first = fortune.getAdapter().getView(0, null, fortune);
        assertEquals("土豪", text(first, R.id.txt_name));
        // Fortune 23456.0 is shown grouped and without decimals as "23,456", and txt_topNo counts
        // ranks from 1.
        assertEquals("23,456", text(first, R.id.txt_value));
        assertEquals("1", text(first, R.id.txt_topNo));
    }

    @Test
    public void tagBoardListsTheServersTags() {
        Activity board = tagBoard(newCircle());
        // The board is complete when it shows as many texts as the server has tags. Each name is
        // then checked separately, so a failure names the missing tag.
        waitFor(() -> visibleTexts(board.findViewById(R.id.lytBoard)).size() == server.state.allTags().size());
        for (State.Tag tag : server.state.allTags()) {
            assertTrue(tag.tag_name, visibleTexts(board.findViewById(R.id.lytBoard)).contains(tag.tag_name));
        }
    }

    @Test
    public void createdTagAppearsOnTheBoard() {
        Activity board = tagBoard(newCircle());
        click(board, R.id.rl_tag3);
        Activity create = next(board);
        click(create, R.id.txt_sure);
        // An empty name is refused at once with EMPTY_CREATE_TAG, with no wait, before anything
        // reaches the server.
        assertEquals(HSMessages.EMPTY_CREATE_TAG, dialogText());
        type(create, R.id.edt_tag, "音乐");
        click(create, R.id.txt_sure);
        // A name that already exists is refused by the server, whose answer comes later, hence the
        // wait.
        waitFor(() -> "该标签已存在".equals(dialogText()));

        type(create, R.id.edt_tag, "滑雪");
        click(create, R.id.txt_sure);
        // A new name is accepted and the create screen finishes itself.
        waitFor(create::isFinishing);
        // The new tag appears on the board only after back(board), when the board reloads.
        back(board);
        waitFor(() -> visibleTexts(board.findViewById(R.id.lytBoard)).contains("滑雪"));
    }

    @Test
    public void chosenTagGoesWithTheNewCircle() {
        Activity create = newCircle();
        // 完成 with nothing chosen leaves the circle without a chosen tag
        Activity none = tagBoard(create);
        click(none, R.id.relFinish);
        // The board's result code and intent are handed to the form by hand.
        shadowOf(create).receiveResult(none.getIntent(), shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
        assertEquals("", text(create, R.id.txt_CircleTag));

        Activity board = tagBoard(create);
        waitFor(() -> visibleTexts(board.findViewById(R.id.lytBoard)).contains("音乐"));
        clickText(board, "音乐");
        // Tapping a tag ends the board at once, with the tag's id as a string in tag_id.
        assertTrue(board.isFinishing());
        assertEquals("2", shadowOf(board).getResultIntent().getStringExtra("tag_id"));
        shadowOf(create).receiveResult(board.getIntent(), shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        assertEquals("音乐", text(create, R.id.txt_CircleTag));
    }

    /** The new-circle form, from the discovery tab's circles row. */
    private Activity newCircle() {
        Activity discovery = discovery();
        click(discovery, R.id.rel2_1);
        Activity circles = next(discovery);
        click(circles, R.id.im_circleAdd);
        return next(circles);
    }

    /** The tag board, opened from the new-circle form's tag row. */
    private static Activity tagBoard(Activity newCircle) {
        click(newCircle, R.id.rl_CreateCircle4);
        // The intent is only peeked, so next() can still build this same screen once the check
        // confirms it is TagActivity.
        Intent intent = shadowOf(newCircle).peekNextStartedActivity();
        assertEquals(TagActivity.class.getName(), intent.getComponent().getClassName());
        return next(newCircle);
    }

    private static String text(View row, int id) {
        // Works on any view, such as a screen's decor or an adapter row, by finding the TextView
        // with that id inside it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

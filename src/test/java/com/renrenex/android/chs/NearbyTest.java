/*
 * Drives the 附近的人 screens end to end against the stub server. Each test first seeds server.state
 * with users placed a set distance north of a fixed device location, then logs in through nearby()
 * and waits for the list to fill. It then acts on the list: scrolling, pulling to refresh,
 * filtering, or opening a profile. The helpers nicks and row read the adapter while skipping its
 * header and footer entries. Tests that open another activity capture its intent and hand the
 * result back by hand through receiveResult.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.renrenex.android.chs.activity.nearby.NearbyLabelActivity;
import com.renrenex.android.chs.activity.nearby.PersonalDetailedActivity;
import com.renrenex.android.chs.activity.nearby.ScreenPageActivity;
import com.renrenex.android.chs.model.NearbyPersonModel;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 附近的人: people nearest first, paged, the quick and the custom filter, and a person's profile. */
public class NearbyTest extends AppCase {

    /** Logs in at a place and opens 附近的人. */
    private NearbyLabelActivity nearby() {
        // The device location set next is the same point person() measures from, so each seeded
        // user's distance is exactly the metres given.
        user("13800000001", "secret1", "小明");
        lastKnownLocation(31.23, 121.47);
        Activity tabs = login("13800000001", "secret1");
        Activity discovery = tab(tabs, 3);
        click(discovery, R.id.rel1);
        return next(discovery);
    }

    /** Someone the given number of metres north of the device. */
    private State.User person(String nick, String sex, int metres) {
        // The number is 139 plus the current user count padded to eight digits, so the first
        // seeded user gets 13900000000. Because the count only grows between calls, each number is
        // new and never clashes with the 138 login number.
        State.User u = user("139" + String.format("%08d", server.state.users.size()), "x", nick);
        u.sex = sex;
        // One degree of latitude is taken as 111195 metres, so 100 metres adds about 0.0009
        // degrees; the longitude stays equal so that the distance is purely north.
        u.lat = 31.23 + metres / 111195.0;
        u.lon = 121.47;
        return u;
    }

    /** The nicknames the list holds now (the margin header and the load-more footer left out). */
    private static List<String> nicks(ListView list) {
        List<String> nicks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NearbyPersonModel) {
                nicks.add(((NearbyPersonModel) list.getAdapter().getItem(i)).getNick_name());
            }
        }
        return nicks;
    }

    private static View row(ListView list, int index) {
        // Adapter position 0 is the margin header, so the first person sits at position 1.
        return list.getAdapter().getView(index + 1, null, list);
    }

    @Test
    public void listsTheNearestFirstRefreshesAndLoadsMoreAsItScrolls() {
        State.User first = person("小红", "女", 100);
        first.statusId = 2;
        first.status = "想喝一杯";
        first.charm = 12;
        first.fortune = 35;
        State.CheckIn checkIn = new State.CheckIn();
        checkIn.barId = 7;
        checkIn.date = State.today();
        server.state.checkIns.put(first.id, checkIn);
        // Users are created farthest first (1200 m down to 200 m), so a nearest-first list shows
        // the order comes from distance and not from insertion.
        for (int i = 12; i >= 2; i--) {
            person("人" + i, "男", i * 100);
        }
        NearbyLabelActivity nearby = nearby();
        assertEquals("附近的人", text(nearby, R.id.txt_name));
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        // Twelve people exist but the first page holds ten: 小红 at 100 m, then 人2 to 人10 at
        // 200–1000 m.
        waitFor(() -> nicks(list).size() == 10);
        assertEquals("小红", nicks(list).get(0));
        assertEquals("人10", nicks(list).get(9));
        View row = row(list, 0);
        assertEquals("100米", text(row, R.id.txt_from_text));
        assertEquals("想喝一杯", text(row, R.id.txt_state_text));
        assertEquals("12", text(row, R.id.txt_charm));
        assertEquals("35", text(row, R.id.txt_wealth));
        // Only 小红 has a check-in dated today, so only her row shows this sign text; the next row
        // has none and hides the view.
        assertEquals("橡木桶威士忌...", text(row, R.id.txt_Sign));
        // Row 9 is 人10 at 1000 m, which is shown in kilometres as 1.0公里, while 100 m stays in
        // metres.
        assertEquals("1.0公里", text(row(list, 9), R.id.txt_from_text));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_Sign).getVisibility());

        // A drag of minus the list's height scrolls toward the footer, which asks for the next
        // page and brings in 人11 and 人12.
        drag(list, -list.getHeight());
        waitFor(() -> nicks(list).size() == 12);
        assertEquals("人12", nicks(list).get(11));

        person("新来的", "女", 50);
        // A drag of three list heights returns to the top so that the pull reaches the refresh
        // header.
        drag(list, 3 * list.getHeight());
        pull(nearby, R.id.rotate_header_list_view_frame);
        waitFor(() -> nicks(list).indexOf("新来的") == 0);
        // A refresh with 13 people stored shows ten, so it replaces the list with the first page
        // instead of adding to it.
        assertEquals(10, nicks(list).size());
    }

    @Test
    public void quickFilterShowsOnlyWomenOrOnlyMenOrAll() {
        person("小红", "女", 100);
        person("小刚", "男", 200);
        person("小丽", "女", 300);
        NearbyLabelActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        waitFor(() -> nicks(list).size() == 3);

        click(nearby, R.id.txt_screen);
        clickText(nearby, "只看女♀");
        // Each quick choice reopens the menu with txt_screen first. Only the sex filter applies
        // here: 小红 and 小丽 are women, and 小刚 is a man.
        waitFor(() -> nicks(list).equals(List.of("小红", "小丽")));
        click(nearby, R.id.txt_screen);
        clickText(nearby, "只看男♂");
        waitFor(() -> nicks(list).equals(List.of("小刚")));
        click(nearby, R.id.txt_screen);
        clickText(nearby, "全部");
        waitFor(() -> nicks(list).size() == 3);
    }

    @Test
    public void customFilterTakesAStatusAndASexFromTheFilterScreen() {
        State.User red = person("小红", "女", 100);
        red.statusId = 2;
        red.status = "想喝一杯";
        State.User gang = person("小刚", "男", 200);
        gang.statusId = 2;
        gang.status = "想喝一杯";
        State.User li = person("小丽", "女", 300);
        li.statusId = 1;
        li.status = "求约会";
        NearbyLabelActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        waitFor(() -> nicks(list).size() == 3);

        click(nearby, R.id.txt_screen);
        clickText(nearby, "自定义");
        // The intent is read before next() so it can be paired with the filter's result when that
        // result is delivered by hand below.
        Intent started = shadowOf(nearby).peekNextStartedActivity();
        ScreenPageActivity filter = next(nearby);
        assertEquals("取消", text(filter, R.id.txt_screen));
        GridView grid = filter.findViewById(R.id.selection_page_gridView);
        // The grid waits for four status options to arrive from the server before any tap.
        waitFor(() -> grid.getCount() == 4);
        click(filter, R.id.woman_RelativeLayout);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.line2).getVisibility());
        clickText(filter, "想喝一杯");
        assertTrue(filter.isFinishing());
        shadowOf(nearby).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Of the three users only 小红 is both a woman and status 2; 小刚 has the status but is a man,
        // and 小丽 is a woman with status 1.
        waitFor(() -> nicks(list).equals(List.of("小红")));
        // the status the person chose is the one the list shows
        assertEquals("想喝一杯", text(row(list, 0), R.id.txt_state_text));

        // 全部 drops the status too
        click(nearby, R.id.txt_screen);
        clickText(nearby, "全部");
        waitFor(() -> nicks(list).size() == 3);
    }

    @Test
    public void aRowOpensThatPersonsProfile() {
        State.User red = person("小红", "女", 100);
        NearbyLabelActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        waitFor(() -> nicks(list).size() == 1);
        clickText(nearby, "小红");
        PersonalDetailedActivity profile = next(nearby);
        // The profile is opened with the user id passed as a string extra, not an int.
        assertEquals(String.valueOf(red.id), profile.getIntent().getStringExtra("detail_user_id"));
        waitFor(() -> "小红".equals(text(profile, R.id.txtNAME)));
        assertEquals("100米", text(profile, R.id.txt_fromtext));
    }

    @Test
    public void followWorksOnAProfileThatFailedToLoad() {
        State.User red = person("小红", "女", 100);
        NearbyLabelActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        waitFor(() -> nicks(list).size() == 1);
        clickText(nearby, "小红");
        // The failure is set up before the profile activity is built, so the profile's own detail
        // request fails.
        fail("Nearby/GetUserDetail", 1);
        PersonalDetailedActivity profile = next(nearby);
        waitFor(() -> HSMessages.NETWORK_ERROR.equals(dialogText()));
        click(profile, R.id.rel_focus);
        settled(profile);
        assertEquals("已关注", text(profile, R.id.txt_focus));
        // The follow is checked on the server under the logged-in id from HSGlobal, which shows it
        // went through even though the detail load failed.
        assertTrue(server.state.follows.get(HSGlobal.getInstance().getUser_id()).contains(red.id));
    }

    @Test
    public void scrollingWhileARefreshIsUnderwayKeepsTheListWhole() {
        for (int i = 12; i >= 1; i--) {
            person("人" + i, "男", i * 100);
        }
        NearbyLabelActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        waitFor(() -> nicks(list).size() == 10);
        // Holding the state's monitor keeps the refresh from being answered, so the drag's
        // load-more starts while the refresh is still pending.
        synchronized (server.state) {   // the server is slow to answer the refresh
            pull(nearby, R.id.rotate_header_list_view_frame);
            drag(list, -list.getHeight());
        }
        waitFor(() -> nicks(list).size() == 10);
        // Ten rows with 人1 at the head mean the refresh's first page was kept as is, with no
        // second page mixed in or left in front of it.
        assertEquals("人1", nicks(list).get(0));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        for (int i = 12; i >= 1; i--) {
            person("人" + i, "男", i * 100);
        }
        NearbyLabelActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        waitFor(() -> nicks(list).size() == 10);
        // Only the next GetNearbyPersons call fails, so the first scroll to the end shows the
        // network error and the second fetches the same page again.
        fail("Nearby/GetNearbyPersons", 1);
        scrollToEnd(list);
        waitFor(() -> HSMessages.NETWORK_ERROR.equals(dialogText()));
        scrollToEnd(list);
        waitFor(() -> nicks(list).size() == 12);
    }

    @Test
    public void aPersonWithAVoiceClipShowsItsVoiceButtonInTheListAndOnTheProfile() {
        State.User red = person("小红", "女", 100);
        red.audio = "audio/red.m4a";
        person("小刚", "男", 200);
        NearbyLabelActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.Nearby_listView);
        waitFor(() -> nicks(list).size() == 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_voicefigure).getVisibility());
        // A row without audio keeps the voice icon's space as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.img_voicefigure).getVisibility());
        clickText(nearby, "小红");
        PersonalDetailedActivity profile = next(nearby);
        waitFor(() -> "小红".equals(text(profile, R.id.txtNAME)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.img_voice).getVisibility());
    }

    private static String text(View view, int id) {
        // The view found by id is cast to TextView, so an id missing from the view fails with a
        // NullPointerException and a non-text view fails with a ClassCastException.
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}

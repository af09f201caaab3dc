// Discovery endpoints (combined search, rankings, circle tags) of
// the replacement for the app's backend.
package stubserver;

import java.io.IOException;
import java.util.*;
import stubserver.State.Circle;
import stubserver.State.Tag;
import stubserver.State.User;

/**
 * /Nearby/CombineSearch(More): users, bars and circles by keyword and/or tag; /Circle rankings of
 * charm and fortune; /Circle tags (seed tags.json plus the ones users create).
 */
public class SearchApi {
    /** CombineSearch shows this many of each kind; CombineSearchMore lists them all. */
    static final int COMBINED_PER_KIND = 3;
    static final int TOP_MAX = 50;
    /** A tag is at most 5 Chinese or 10 other characters (HSMessages.EMPTY_CREATE_TAG_LENGTH). */
    static final int TAG_WIDTH = 10;

    static void routes(HsServer s) {
        s.route("Circle/GetTagList", r -> tagList(s, r));
        s.route("Circle/CreateTag", r -> createTag(s, r));
        s.route("Circle/GetTopCharmList", r -> top(s, r, false));
        s.route("Circle/GetTopFortuneList", r -> top(s, r, true));
        s.route("Nearby/CombineSearch", r -> combineSearch(s, r));
        s.route("Nearby/CombineSearchMore", r -> combineSearchMore(s, r));
    }

    // ---- tags ----

    /** TagsModel/TagListModel: every tag, or one skip/count page of them; total = all tags. */
    static Reply tagList(HsServer s, Req r) {
        s.self(r);
        List<Tag> all = s.state.allTags();
        List<Tag> shown = r.has("skip") || r.has("count") ? NearbyPersonsApi.page(all, r) : all;
        return Reply.ok().with("tag_list", shown).with("total", all.size());
    }

    /** A new tag (tag_name): not empty, not too wide, not a name already taken. */
    static Reply createTag(HsServer s, Req r) {
        State st = s.state;
        s.self(r);
        String name = r.str("tag_name");
        if (name.isEmpty()) return Reply.fail("请输入标签内容");
        int width = 0;
        for (char ch : name.toCharArray()) width += ch < 128 ? 1 : 2;
        if (width > TAG_WIDTH) return Reply.fail("标签长度不可超出5个中文或10个英文字符");
        int max = 0;
        for (Tag t : st.allTags()) {
            if (t.tag_name.equalsIgnoreCase(name)) return Reply.fail("该标签已存在");
            max = Math.max(max, t.tag_id);
        }
        Tag t = new Tag();
        t.tag_id = max + 1;
        t.tag_name = name;
        st.tags.add(t);
        return Reply.ok().with("tag_id", t.tag_id).with("tag_name", t.tag_name);
    }

    // ---- rankings ----

    /** TopModel (charm, int) or TopFortuneModel (fortune, double): the top users, highest first. */
    static Reply top(HsServer s, Req r, boolean fortune) {
        s.self(r);
        List<User> users = new ArrayList<>(s.state.users.values());
        users.sort(fortune ? Comparator.comparingDouble((User u) -> -u.fortune).thenComparingInt(u -> u.id)
                : Comparator.comparingInt((User u) -> -u.charm).thenComparingInt(u -> u.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : users) {
            if (rows.size() == TOP_MAX) break;
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("user_id", u.id);
            w.put("nick_name", u.nick);
            w.put("user_avatar", State.url(u.avatar));
            w.put("value", fortune ? (Object) u.fortune : (Object) u.charm);
            rows.add(w);
        }
        return Reply.ok().with("top_list", rows).with("total", rows.size());
    }

    // ---- combined search ----

    /** CombineSearchsModel: the first 3 users, bars and circles that match, and how many match in all. */
    static Reply combineSearch(HsServer s, Req r) throws IOException {
        User me = s.self(r);
        List<Map<String, Object>> users = users(s.state, me, r), bars = bars(s.state, r), circles = circles(s.state, r);
        return Reply.ok().with("contact_list", first(users)).with("contact_list_total", users.size())
                .with("bar_list", first(bars)).with("bar_list_total", bars.size())
                .with("circle_list", first(circles)).with("circle_list_total", circles.size());
    }

    /** CombineSearchMoreModel: every match of one kind (search_type 0 users, 1 bars, 2 circles). */
    static Reply combineSearchMore(HsServer s, Req r) throws IOException {
        User me = s.self(r);
        int type = r.num("search_type", -1);
        List<Map<String, Object>> list;
        if (type == 0) list = users(s.state, me, r);
        else if (type == 1) list = bars(s.state, r);
        else if (type == 2) list = circles(s.state, r);
        else return Reply.fail("搜索类型错误");
        return Reply.ok().with("list", list).with("list_total", list.size());
    }

    static List<Map<String, Object>> first(List<Map<String, Object>> all) {
        return new ArrayList<>(all.subList(0, Math.min(COMBINED_PER_KIND, all.size())));
    }

    /** search_key_word, lower case ("" = none). */
    static String keyword(Req r) { return r.str("search_key_word").toLowerCase(); }

    /** search_tag_id: one id or several ("3,7"); null = no tag asked for. */
    static Set<Integer> tagIds(Req r) {
        String v = r.str("search_tag_id");
        if (v.isEmpty()) return null;
        Set<Integer> ids = new LinkedHashSet<>();
        for (String p : v.split("[,，\\s]+")) {
            try { ids.add(Integer.parseInt(p)); } catch (NumberFormatException e) { /* not a tag */ }
        }
        return ids;
    }

    /** The names of the asked tags; null = no tag asked for. */
    static List<String> tagNames(State st, Req r) {
        Set<Integer> ids = tagIds(r);
        if (ids == null) return null;
        List<String> names = new ArrayList<>();
        for (int id : ids) if (!st.tagName(id).isEmpty()) names.add(st.tagName(id).toLowerCase());
        return names;
    }

    /** True when any of the names occurs in any of the texts. */
    static boolean mentions(List<String> names, String... texts) {
        for (String n : names) for (String t : texts) if (t != null && t.toLowerCase().contains(n)) return true;
        return false;
    }

    /** A CombineSearchModel row; from "" hides the "来自" line. */
    static Map<String, Object> found(int id, String name, String avatar, String from) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", id);
        w.put("name", name);
        w.put("avatar", avatar);
        w.put("from", from == null ? "" : from);
        return w;
    }

    /**
     * Users (not me, none blocked either way) whose nick name contains the keyword (or whose 嗨秀号 it
     * is) and whose profile tags name an asked tag; from = their homeland. Nothing asked, nothing found.
     */
    static List<Map<String, Object>> users(State st, User me, Req r) {
        String kw = keyword(r);
        List<String> tags = tagNames(st, r);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (kw.isEmpty() && tags == null) return rows;
        for (User u : st.users.values()) {
            if (u.id == me.id || st.blockedEitherWay(me.id, u.id)) continue;
            if (!kw.isEmpty() && !u.nick.toLowerCase().contains(kw) && !u.hsNo.equals(kw)) continue;
            if (tags != null && !mentions(tags, u.tags)) continue;
            rows.add(found(u.id, u.nick, State.url(u.avatar), u.homeland));
        }
        return rows;
    }

    /** Seed bars whose name contains the keyword and whose name, type or features name an asked tag; from = the address. */
    static List<Map<String, Object>> bars(State st, Req r) throws IOException {
        String kw = keyword(r);
        List<String> tags = tagNames(st, r);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (kw.isEmpty() && tags == null) return rows;
        for (BarApi.Bar b : BarApi.bars()) {
            if (!kw.isEmpty() && !b.bar_name.toLowerCase().contains(kw)) continue;
            if (tags != null && !mentions(tags, b.bar_name, b.bar_type_name, b.bar_feature, b.activity_desc)) continue;
            rows.add(found(b.bar_id, b.bar_name, State.url(b.bar_image), b.bar_address));
        }
        return rows;
    }

    /** Circles whose name contains the keyword (or whose number it is) and whose tag is an asked one; from = the address. */
    static List<Map<String, Object>> circles(State st, Req r) {
        String kw = keyword(r);
        Set<Integer> tags = tagIds(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (kw.isEmpty() && tags == null) return rows;
        for (Circle c : st.circles.values()) {
            if (!kw.isEmpty() && !c.name.toLowerCase().contains(kw) && !c.no.equals(kw)) continue;
            if (tags != null && !tags.contains(c.tagId)) continue;
            rows.add(found(c.id, c.name, State.url(c.avatar), c.address));
        }
        return rows;
    }
}

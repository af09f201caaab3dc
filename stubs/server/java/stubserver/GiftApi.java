// Gifts, 嗨秀币 top-up and the user groups a gift goes to, for the
// replacement of the app's backend.
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.util.*;
import stubserver.State.User;

/**
 * /Me gift endpoints (catalogue, buy, give), the top-up packages, and /Message/GetUserGroup (the
 * people a gift can go to). Gifts and charge items are seed tables; gift pictures are PNGs in the
 * seed folder, served under seed/.
 */
public class GiftApi {
    /** The one message for spending more 嗨秀币 than one has. */
    public static final String HSMONEY_SHORT = "嗨秀币余额不足，请充值";
    /** Buying 嗨秀币 is billing: the server never credits it (DESIGN.md "Money"). */
    public static final String UNPAID = "未收到付款，充值未完成";
    /** Any bill_type other than 0, 98 and 99 is shown as a gift bought. */
    public static final int BILL_GIFT = 1;
    public static final int BILL_FORTUNE = 98;

    static class Gift { int item_id, item_price, item_charm, item_fortune; String item_name, item_image; }
    static class ChargeItem { int charge_item_id, charge_item_hsmoney, charge_item_rmb; String charge_item_name, apple_product_id; }

    static List<Gift> gifts;
    static List<ChargeItem> chargeItems;

    static void routes(HsServer s) {
        try {
            gifts = Reply.GSON.fromJson(State.seedText("gifts.json"), new TypeToken<List<Gift>>() { }.getType());
            chargeItems = Reply.GSON.fromJson(State.seedText("charge_items.json"), new TypeToken<List<ChargeItem>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("seed files of gifts and charge items are missing", e);
        }
        s.route("Me/GetItemList", r -> itemList(s, r));
        s.route("Me/UserPurchaseItem", r -> purchase(s, r));
        s.route("Me/UserPresentItem", r -> present(s, r));
        s.route("Me/GetChargeItemList", r -> chargeItemList(s, r));
        s.route("Me/ChargeUserHSMoney", r -> charge(s, r));
        s.route("Message/GetUserGroup", r -> userGroup(s, r));
    }

    static Reply itemList(HsServer s, Req r) {
        User me = s.self(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift g : gifts) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("item_id", g.item_id);
            m.put("item_name", g.item_name);
            m.put("item_image", State.url("seed/" + g.item_image));
            m.put("item_price", g.item_price);
            m.put("item_charm", g.item_charm);
            m.put("item_fortune", g.item_fortune);
            list.add(m);
        }
        return Reply.ok().with("total", list.size()).with("user_hsmoney_total", me.hsMoney).with("item_list", list);
    }

    /** Buys gifts for oneself: price × quantity in 嗨秀币, and a gift bill. */
    static Reply purchase(HsServer s, Req r) {
        User me = s.self(r);
        Gift g = gift(r);
        int quantity = quantity(r);
        pay(s, me, g, quantity);
        return Reply.ok().with("user_hsmoney_total", me.hsMoney);
    }

    /**
     * Gives gifts: the giver pays price × quantity; the receiver's charm and fortune rise by the
     * gift's values × quantity; both get an item log and a bill.
     */
    static Reply present(HsServer s, Req r) {
        User me = s.self(r);
        User to = s.state.user(r.num("to_user_id", -1));
        if (to == null) throw new Reply.Fail("用户不存在");
        if (to.id == me.id) throw new Reply.Fail("不能给自己赠送礼物");
        Gift g = gift(r);
        int quantity = quantity(r);
        pay(s, me, g, quantity);
        to.charm += g.item_charm * quantity;
        to.fortune += g.item_fortune * quantity;

        State.ItemLog log = new State.ItemLog();
        log.fromUserId = me.id;
        log.toUserId = to.id;
        log.itemId = g.item_id;
        log.quantity = quantity;
        log.charm = g.item_charm;
        log.fortune = g.item_fortune;
        log.itemName = g.item_name;
        log.itemImage = "seed/" + g.item_image;
        s.state.itemLogs.add(log);

        State.Bill b = s.state.addBill(to.id, BILL_FORTUNE);
        b.itemId = g.item_id;
        b.itemName = me.nick;                    // shown as "你得到了来自于<name>的…财富值"
        b.itemImage = "seed/" + g.item_image;
        b.itemCharmTotal = g.item_charm * quantity;
        b.itemFortuneTotal = g.item_fortune * quantity;
        MessageApi.notice(s, 3, me.id, -1, to.id, "送给你" + quantity + "个" + g.item_name);
        return Reply.ok().with("user_hsmoney_total", me.hsMoney);
    }

    /** Takes the price of the gifts from the user and adds their gift bill; refuses when short. */
    static void pay(HsServer s, User u, Gift g, int quantity) {
        int cost = g.item_price * quantity;
        if (u.hsMoney < cost) throw new Reply.Fail(HSMONEY_SHORT);
        u.hsMoney -= cost;
        State.Bill b = s.state.addBill(u.id, BILL_GIFT);
        b.itemId = g.item_id;
        b.itemName = g.item_name;
        b.itemImage = "seed/" + g.item_image;
        b.billAmount = cost;
        b.itemHsmoneyTotal = cost;
        b.itemCharmTotal = g.item_charm * quantity;
        b.itemFortuneTotal = g.item_fortune * quantity;
    }

    static Gift gift(Req r) {
        int id = r.num("item_id", -1);
        for (Gift g : gifts) if (g.item_id == id) return g;
        throw new Reply.Fail("礼物不存在");
    }

    static int quantity(Req r) {
        int quantity = r.num("item_quantity", 0);
        if (quantity < 1) throw new Reply.Fail("礼物数量不正确");
        return quantity;
    }

    static Reply chargeItemList(HsServer s, Req r) {
        s.self(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (ChargeItem c : chargeItems) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("charge_item_id", c.charge_item_id);
            m.put("charge_item_name", c.charge_item_name);
            m.put("charge_item_hsmoney", c.charge_item_hsmoney);
            m.put("charge_item_rmb", c.charge_item_rmb);
            m.put("apple_product_id", c.apple_product_id);
            list.add(m);
        }
        return Reply.ok().with("total", list.size()).with("charge_item_list", list);
    }

    /** A top-up needs a payment, which this server never receives: always unpaid, nothing credited. */
    static Reply charge(HsServer s, Req r) {
        s.self(r);
        int id = r.num("charge_item_id", -1);
        for (ChargeItem c : chargeItems) if (c.charge_item_id == id) return Reply.fail(UNPAID);
        return Reply.fail("充值项目不存在");
    }

    /** The people I follow, my followers, my friends (follows both ways) and those I blocked. */
    static Reply userGroup(HsServer s, Req r) {
        User me = s.self(r);
        State st = s.state;
        double lat = r.dbl("loc_lat", me.lat), lon = r.dbl("loc_lon", me.lon);
        List<Map<String, Object>> focus = new ArrayList<>(), focusMe = new ArrayList<>(),
                friends = new ArrayList<>(), blocked = new ArrayList<>();
        Set<Integer> mine = st.set(st.follows, me.id);
        for (int id : mine) {
            focus.add(row(st.user(id), lat, lon));
            if (st.set(st.follows, id).contains(me.id)) friends.add(row(st.user(id), lat, lon));
        }
        for (User u : st.users.values()) {
            if (u.id != me.id && st.set(st.follows, u.id).contains(me.id)) focusMe.add(row(u, lat, lon));
        }
        for (int id : st.set(st.blocks, me.id)) blocked.add(row(st.user(id), lat, lon));
        return Reply.ok()
                .with("my_focus_list", focus).with("my_focus_total", focus.size())
                .with("focus_me_list", focusMe).with("focus_me_total", focusMe.size())
                .with("my_friend_list", friends).with("my_friend_total", friends.size())
                .with("my_blocked_list", blocked).with("my_blocked_total", blocked.size());
    }

    static Map<String, Object> row(User u, double lat, double lon) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("nick_name", u.nick);
        m.put("user_avatar", State.url(u.avatar));
        m.put("user_status", "");
        m.put("user_audio", "");
        m.put("user_distance", distance(lat, lon, u.lat, u.lon));
        m.put("user_charm", u.charm);
        m.put("user_fortune", u.fortune);
        m.put("circle_id", 0);
        m.put("circle_name", "");
        m.put("circle_avatar", "");
        return m;
    }

    /** Metres between two places; -1 when either has no location yet (0,0). */
    static int distance(double lat1, double lon1, double lat2, double lon2) {
        if ((lat1 == 0 && lon1 == 0) || (lat2 == 0 && lon2 == 0)) return -1;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }
}

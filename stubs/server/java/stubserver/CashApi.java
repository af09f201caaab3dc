// /CASH endpoints of the replacement for the app's backend.
package stubserver;

import stubserver.State.Bill;
import stubserver.State.User;

/**
 * /CASH: the cash balance, the 6-digit cash password and withdrawals to Alipay.
 * The server's own rule for cash: fortune converts to cash at a fixed rate of {@link #YUAN_PER_FORTUNE}
 * 元 per fortune point; the cash balance is the fortune less every withdrawal the user has asked for
 * (bill type 99, in 财富值), converted (whole 元). A new user has no fortune, so no cash.
 */
public class CashApi {
    static final double YUAN_PER_FORTUNE = 0.1;
    static final int MIN_TAKE = 100;
    static final String PENDING = "审核中";

    static void routes(HsServer s) {
        s.route("CASH/GetUserCashInfo", r -> cashInfo(s, r));
        s.route("CASH/UpdateUserCashPassword", r -> setPassword(s, r));
        s.route("CASH/ResetUserCashPassword", r -> resetPassword(s, r));
        s.route("CASH/ForgetUserCashPassword", r -> forgetPassword(s, r));
        s.route("CASH/UserTakeCashRequest", r -> takeCash(s, r));
    }

    /** Cash balance in 元: fortune less the withdrawals already asked for (bills in 财富值), at the fixed rate. */
    static int cash(State st, User u) {
        double taken = 0;
        for (Bill b : st.bills) if (b.userId == u.id && b.billType == 99) taken += b.billAmount;
        return (int) Math.max(0, Math.floor((u.fortune - taken) * YUAN_PER_FORTUNE));
    }

    static Reply cashInfo(HsServer s, Req r) {
        User u = s.self(r);
        return Reply.ok().with("user_fortune", u.fortune).with("user_cash_amount", cash(s.state, u))
                .with("has_cash_password", !u.cashPassword.isEmpty());
    }

    /** A cash password is six digits. */
    static String pin(Req r, String field) {
        String p = r.str(field);
        if (!p.matches("[0-9]{6}")) throw new Reply.Fail("提现密码必须是6位数字");
        return p;
    }

    /** First setting: only when none is set yet (changing it needs the old one). */
    static Reply setPassword(HsServer s, Req r) {
        User u = s.self(r);
        if (!u.cashPassword.isEmpty()) return Reply.fail("已设置提现密码，请在密码管理中修改");
        u.cashPassword = pin(r, "cash_password");
        return Reply.ok();
    }

    static Reply resetPassword(HsServer s, Req r) {
        User u = s.self(r);
        if (u.cashPassword.isEmpty()) return Reply.fail("您还没有设置提现密码");
        if (!u.cashPassword.equals(r.str("cash_password"))) return Reply.fail("原提现密码错误");
        u.cashPassword = pin(r, "new_cash_password");
        return Reply.ok();
    }

    /** After the app's own SMS check of the account's phone: sets a new one without the old. */
    static Reply forgetPassword(HsServer s, Req r) {
        User u = s.self(r);
        u.cashPassword = pin(r, "new_cash_password");
        return Reply.ok();
    }

    /** Checks the cash password and 100 ≤ amount ≤ the cash balance; the request waits for review. */
    static Reply takeCash(HsServer s, Req r) {
        User u = s.self(r);
        if (u.cashPassword.isEmpty()) return Reply.fail("您还没有设置提现密码");
        if (!u.cashPassword.equals(r.str("cash_password"))) return Reply.fail("提现密码错误");
        if (r.str("alipay_account").isEmpty() || r.str("alipay_name").isEmpty()) return Reply.fail("请填写支付宝账号和姓名");
        int amount = r.num("take_cash_amount", 0);
        if (amount < MIN_TAKE) return Reply.fail("提现金额必须大于或等于100元");
        if (amount > cash(s.state, u)) return Reply.fail("可提现金额不足");
        // Deducts: the bill row below counts against the balance (see cash()).
        Bill b = s.state.addBill(u.id, 99);
        b.billAmount = Math.round(amount / YUAN_PER_FORTUNE);     // the app labels it 财富值
        b.itemName = PENDING;
        return Reply.ok();
    }
}

/*
 * Robolectric tests that drive the cash screens through the app's own views against the stub
 * server's State, then check both what the screens show and what the server stored. Each test
 * builds users straight into server state, logs in, and walks screen to screen with next(), which
 * returns the activity the previous screen started. Six-digit pins go through the six pin boxes
 * followed by a short main-looper idle. Screens started for a result are finished, and their
 * results are handed to the screen below with resultTo, from the top screen downwards.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrenex.android.chs.activity.cash.CashPwdManagerActivity;
import com.renrenex.android.chs.activity.cash.ForgetCashPwdActivity;
import com.renrenex.android.chs.activity.cash.MyWalletActivity;
import com.renrenex.android.chs.activity.cash.SetCashPwdActivity;
import com.renrenex.android.chs.activity.cash.WalletWithdrawalsActivity;
import com.renrenex.android.chs.activity.cash.WithdrawalsSuccessActivity;
import com.renrenex.android.chs.activity.user.ForgetPwd2Activity;
import com.renrenex.android.chs.service.HSMessages;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.time.Duration;

import cn.smssdk.SMSSDK;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cash centre, wallet, withdrawal to Alipay, cash password set / change / forgotten. */
public class CashTest extends AppCase {

    /**
     * pin() fills box i with digit i, so this order decides which box gets which digit.
     */
    private static final int[] PIN_BOXES = {R.id.text_pincode_1, R.id.text_pincode_2, R.id.text_pincode_3,
            R.id.text_pincode_4, R.id.text_pincode_5, R.id.text_pincode_6};

    /** Logs in and opens the cash centre the way the me tab's cash row does. */
    private Activity cashCentre(String phone) {
        // Every user made in these tests has the login password "secret1", so only the phone
        // number varies.
        return cashCentre(login(phone, "secret1"));
    }

    private static Activity cashCentre(Activity tabs) {
        // Tab index 4 is the me tab; its cash row is rel3_5, and the centre is the activity that
        // click starts.
        Activity me = tab(tabs, 4);
        click(me, R.id.rel3_5);
        return next(me);
    }

    /** A user with fortune (the server converts it to cash) and the cash password 123456. */
    private State.User cashUser(String phone, double fortune) {
        // The State.User object is mutated in place: the server reads these fields, and tests read
        // u.cashPassword back to see what the server stored.
        State.User u = user(phone, "secret1", "小明");
        u.fortune = fortune;
        u.cashPassword = "123456";
        return u;
    }

    /** Types six digits into the pin boxes, one per box, as the keyboard would. */
    private static void pin(Activity activity, String digits) {
        // digits needs at least six characters, or substring throws; anything past the sixth is
        // ignored.
        for (int i = 0; i < 6; i++) {
            ((EditText) activity.findViewById(PIN_BOXES[i])).append(digits.substring(i, i + 1));
        }
        // The 100 ms idle lets the screen's delayed reaction to the sixth box run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitDialog(String text) {
        // Calling equals on the expected text keeps this from throwing while no dialog is shown
        // yet.
        waitFor(() -> text.equals(dialogText()));
    }

    private static void waitNext(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** The screen that was started for a result finished: its result reaches the one below. */
    private static void resultTo(Activity below, Activity finished) {
        // The finished screen's own start intent is passed back as the request, so the result
        // matches the request that opened that screen.
        assertTrue(finished.isFinishing());
        shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void centreWithoutCashPasswordLeadsToSettingOne() {
        State.User u = user("13800000011", "secret1", "小明");
        Activity tabs = login("13800000011", "secret1");
        Activity centre = cashCentre(tabs);
        waitDialog("您还没有设置提现密码，为了保护您账号安全，请点击立刻前往进行提现密码设置。");
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        SetCashPwdActivity set = next(centre);
        pin(set, "123456");
        assertEquals("请再次填写以确认", text(set, R.id.tv_prompt));
        // A second entry that differs from the first brings up the mismatch dialog but keeps the
        // first entry, so the third entry of 123456 below matches it.
        pin(set, "654321");
        waitDialog(HSMessages.EMPTY_NOT_PASSWORD_CONFIRM);
        pin(set, "123456");
        waitNext(set);
        WithdrawalsSuccessActivity done = next(set);
        assertEquals("123456", u.cashPassword);
        click(done, R.id.relNext);
        // The success screen's result makes the set screen finish as well, which the next line
        // checks.
        resultTo(set, done);
        assertTrue(set.isFinishing());

        // The centre opened again shows the balance and no longer asks.
        int shown = ShadowDialog.getShownDialogs().size();
        Activity again = cashCentre(tabs);
        // The user was made without fortune, so the balance waited for is ￥0.
        waitFor(() -> text(again, R.id.txt_cash_amount).equals("￥0"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nextAfterTheFirstEntryWaitsForTheConfirmation() {
        State.User u = user("13800000017", "secret1", "小明");
        Activity centre = cashCentre("13800000017");
        waitDialog("您还没有设置提现密码，为了保护您账号安全，请点击立刻前往进行提现密码设置。");
        dialogButton(cn.pedant.SweetAlert.R.id.confirm_button);
        SetCashPwdActivity set = next(centre);
        pin(set, "123456");
        click(set, R.id.relNext);
        // settled lets pending work finish first, so the null check below is not just early.
        settled(set);
        assertEquals("请再次填写以确认", text(set, R.id.tv_prompt));
        assertNull(shadowOf(set).peekNextStartedActivity());
        // The empty string is the stored value before any cash password is set; it staying empty
        // shows that relNext sent nothing.
        assertEquals("", u.cashPassword);
    }

    @Test
    public void walletShowsFortuneAndBalanceAndRefusesUnder100() {
        // 800 fortune shows as ￥80, ten fortune to a 元, which is below the 100 the wallet needs
        // for a withdrawal.
        cashUser("13800000012", 800);
        Activity centre = cashCentre("13800000012");
        waitFor(() -> text(centre, R.id.txt_cash_amount).equals("￥80"));
        click(centre, R.id.rel2);
        MyWalletActivity wallet = next(centre);
        waitFor(() -> text(wallet, R.id.iv_cash_amount).equals("￥80"));
        assertEquals("财富值：800", text(wallet, R.id.iv_fortune));
        click(wallet, R.id.relCommit);
        assertEquals(HSMessages.EMPTY_WITHDRAWALS_NOT_ENOUGH, dialogText());
        assertNull(shadowOf(wallet).peekNextStartedActivity());
    }

    /** Wallet → withdrawal form with Alipay account, name and amount. */
    private WalletWithdrawalsActivity withdrawalForm(Activity tabs, String cash) {
        Activity centre = cashCentre(tabs);
        click(centre, R.id.rel2);
        MyWalletActivity wallet = next(centre);
        // The caller's expected balance text is waited for before commit is clicked, because
        // commit checks the balance it has loaded.
        waitFor(() -> text(wallet, R.id.iv_cash_amount).equals(cash));
        click(wallet, R.id.relCommit);
        WalletWithdrawalsActivity form = next(wallet);
        type(form, R.id.edPayId, "xiaoming@alipay.example");
        type(form, R.id.edPayName, "王小明");
        return form;
    }

    @Test
    public void withdrawalShowsAccountAmountAndArrival() {
        cashUser("13800000013", 3000);
        Activity tabs = login("13800000013", "secret1");
        WalletWithdrawalsActivity form = withdrawalForm(tabs, "￥300");
        type(form, R.id.edAmount, "200");
        // The expected arrival is read before submitting, then compared with what the success
        // screen repeats.
        String arrival = text(form, R.id.tvExpectedArrival);
        click(form, R.id.relNext);
        // The same set-password screen serves as the password check; only its title differs.
        SetCashPwdActivity check = next(form);
        assertEquals("验证提现密码", text(check, R.id.txt_name));
        pin(check, "123456");
        waitNext(check);
        WithdrawalsSuccessActivity done = next(check);
        assertEquals("提现申请已提交", text(done, R.id.txtCommited));
        assertEquals("xiaoming@alipay.example", text(done, R.id.edPayId));
        assertEquals("200", text(done, R.id.edAmount));
        assertTrue(arrival.startsWith("预计到账时间: "));
        assertEquals(arrival, text(done, R.id.txtArrival));

        // The bill row counts the 财富值 taken (10 a 元); the rest stays as cash.
        Activity me = tab(tabs, 4);
        // On the me tab txt_sure opens the bill list.
        click(me, R.id.txt_sure);
        StickyListHeadersListView bills = next(me).findViewById(R.id.lv_bill_listView);
        waitFor(() -> bills.getCount() == 1);
        // The row is built directly from the adapter, which needs no layout pass.
        View row = bills.getAdapter().getView(0, null, (ViewGroup) bills.getParent());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.txt_Get1)).getText().toString());
        // 200 元 withdrawn × 10 gives the 2000.0 财富值 shown on the row.
        assertEquals("2000.0财富值", ((TextView) row.findViewById(R.id.txt_Money)).getText().toString());
        Activity centre = cashCentre(tabs);
        // 3000 fortune gives ￥300, and after the 200 withdrawal ￥100 remains.
        waitFor(() -> text(centre, R.id.txt_cash_amount).equals("￥100"));
    }

    @Test
    public void wrongCashPasswordAndAmountOverBalanceAreRefused() {
        State.User u = cashUser("13800000014", 3000);
        WalletWithdrawalsActivity form = withdrawalForm(login("13800000014", "secret1"), "￥300");
        type(form, R.id.edAmount, "400");
        click(form, R.id.relNext);
        assertEquals("提现金额不能高于300元", dialogText());
        // 12345678901 is larger than an int can hold (2147483647), yet it gets the same
        // over-balance message rather than an error.
        type(form, R.id.edAmount, "12345678901");
        click(form, R.id.relNext);
        assertEquals("提现金额不能高于300元", dialogText());
        type(form, R.id.edAmount, "250");
        click(form, R.id.relNext);
        SetCashPwdActivity check = next(form);
        pin(check, "000000");
        waitDialog("提现密码错误");

        // Meanwhile a withdrawal made elsewhere (1000 财富值) leaves 200 on the server.
        server.state.addBill(u.id, 99).billAmount = 1000;
        pin(check, "123456");
        waitDialog("可提现金额不足");
        assertNull(shadowOf(check).peekNextStartedActivity());
        // Only the bill added above exists; the refused withdrawal created none.
        assertEquals(1, server.state.bills.size());
    }

    @Test
    public void changedCashPasswordIsTheOneRequired() {
        State.User u = cashUser("13800000015", 1000);
        Activity centre = cashCentre("13800000015");
        click(centre, R.id.rel3);
        CashPwdManagerActivity manager = next(centre);
        // 1000 fortune shows as ￥100.
        waitFor(() -> text(manager, R.id.iv_cash_amount).equals("￥100"));
        assertEquals("财富值：1000", text(manager, R.id.iv_fortune));

        // A change takes three entries: the old pin, the new pin, then the new pin again.
        click(manager, R.id.rl_set2);
        SetCashPwdActivity change = next(manager);
        pin(change, "123456");
        pin(change, "222222");
        pin(change, "222222");
        waitNext(change);
        // next consumes the started success screen, so the next next() on the manager sees only
        // the second change screen.
        next(change);
        assertEquals("222222", u.cashPassword);

        // The old password no longer opens a change.
        click(manager, R.id.rl_set2);
        SetCashPwdActivity again = next(manager);
        pin(again, "123456");
        // With the old pin now wrong, the refusal comes only after all three entries.
        pin(again, "333333");
        pin(again, "333333");
        waitDialog("原提现密码错误");
        assertEquals("222222", u.cashPassword);
    }

    @Test
    public void forgottenCashPasswordIsResetAfterTheSmsCode() {
        State.User u = cashUser("13800000016", 0);
        Activity centre = cashCentre("13800000016");
        click(centre, R.id.rel3);
        CashPwdManagerActivity manager = next(centre);
        // The first code screen is kept, to check after the second run that it starts nothing.
        ForgetPwd2Activity first = recover(manager, "444444");
        assertEquals("444444", u.cashPassword);
        // Again in the same run: the first code screen, gone, no longer answers a code.
        recover(manager, "555555");
        assertEquals("555555", u.cashPassword);
        // The destroyed first screen starting nothing shows that a code entered later reached only
        // the second screen.
        assertNull(shadowOf(first).peekNextStartedActivity());
    }

    /** Manager → forgot → phone → SMS code → new password twice → done, back on the manager; the host destroys the finished screens. */
    private ForgetPwd2Activity recover(CashPwdManagerActivity manager, String newPin) {
        click(manager, R.id.rl_set3);
        ForgetCashPwdActivity phone = next(manager);
        // The phone number is fixed, so recover only works for the user 13800000016.
        type(phone, R.id.edPhone, "13800000016");
        click(phone, R.id.relNext);
        waitNext(phone);
        ForgetPwd2Activity code = next(phone);
        // The code typed is the last one the SMS SDK recorded for this number.
        type(code, R.id.editYanzhengma, SMSSDK.lastCodeFor("13800000016"));
        click(code, R.id.relSendMsgtj);
        waitNext(code);
        SetCashPwdActivity set = next(code);
        pin(set, newPin);
        pin(set, newPin);
        waitNext(set);
        WithdrawalsSuccessActivity done = next(set);

        click(done, R.id.relNext);
        // The results are handed top-down, and each one makes the screen below finish, which
        // resultTo asserts before handing the next result on.
        resultTo(set, done);
        resultTo(code, set);
        resultTo(phone, code);
        assertTrue(phone.isFinishing());
        // The chain stops at the phone screen, leaving the manager open for a second recovery.
        assertFalse(manager.isFinishing());
        for (Activity finished : new Activity[] {done, set, code, phone}) {
            // Each finished screen is driven through pause, stop and destroy, so it no longer
            // reacts when the flow runs again.
            controller(finished).pause().stop().destroy();
        }
        return code;
    }
}

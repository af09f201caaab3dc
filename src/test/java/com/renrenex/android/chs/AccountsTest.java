/*
 * Drives the account screens end to end against the in-process server. Each test builds a screen
 * from the Intent the previous one started, types into fields and waits for the server's answer.
 * It then checks both the next screen and the server's stored record. Verification codes are read
 * through SMSSDK.lastCodeFor, so a test must wait until a code has been issued before typing it.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrenex.android.chs.activity.HS_TabActivity;
import com.renrenex.android.chs.activity.user.RegisterNextActivity;
import com.renrenex.android.chs.activity.user.SetPwdActivity;
import com.renrenex.android.chs.service.HSGlobal;
import com.renrenex.android.chs.service.HSMessages;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.smssdk.SMSSDK;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, recover the password, restart after login. */
public class AccountsTest extends AppCase {

    /** The register screen with a phone and password typed and a code asked for (SMS or voice). */
    private Activity askCode(String phone, int codeButton) {
        // launch follows the splash screen, so entry is whatever it opened. The register button
        // reacts to touch events, hence tap rather than click.
        Activity entry = launch();
        tap(entry, R.id.ivRegister);
        Activity register = next(entry);
        type(register, R.id.editPhone, phone);
        type(register, R.id.editPwd, "abc123");
        click(register, codeButton);
        return register;
    }

    private Activity submitCode(Activity register, String code) {
        // The dialog shown before submitting is remembered, so only a new dialog ends the wait.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        type(register, R.id.editVerification, code);
        click(register, R.id.btn_next);
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before);
        // Returns null when the code was refused with a dialog, otherwise builds the screen it
        // opened.
        return shadowOf(register).peekNextStartedActivity() == null ? null : next(register);
    }

    private static void result(Activity from, Activity chooser) {
        // Hands a finished chooser's result to the screen below as the host would, with the
        // chooser's own intent as the request.
        shadowOf(from).receiveResult(chooser.getIntent(),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The profile step of a registration with the phone's SMS code, nickname, star sign and sex filled in. */
    private RegisterNextActivity filledProfile(String phone) {
        Activity register = askCode(phone, R.id.relGetVerification);
        // The code is issued asynchronously, and reading it too early would submit null.
        waitFor(() -> SMSSDK.lastCodeFor(phone) != null);
        RegisterNextActivity profile = (RegisterNextActivity) submitCode(register, SMSSDK.lastCodeFor(phone));
        type(profile, R.id.edit_nick_name, "小红小红");
        click(profile, R.id.edit_star_sign);
        Activity stars = next(profile);
        clickText(stars, "天秤座");
        result(profile, stars);
        click(profile, R.id.edit_sex);
        Activity sex = next(profile);
        click(sex, R.id.rel_female);
        result(profile, sex);
        return profile;
    }

    @Test
    public void registerWithSmsCodeThenProfileAndAvatarOpensTheTabScreen() throws Exception {
        RegisterNextActivity profile = filledProfile("13800000002");

        click(profile, R.id.btn_add_avatar);
        clickText(profile, "从相册选择");
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        // A 40 by 40 JPEG written to the cache dir is returned as the gallery's pick through the
        // result of the picker intent the screen started.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // the cropper (android-crop) writes its square result where it was asked to
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(cropped.getPath()));
        // The cropper's result names the same file, which now holds a readable JPEG to upload.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        click(profile, R.id.btn_register);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertTrue(next(profile) instanceof HS_TabActivity);
        // The server's record is looked up by phone to check each profile field, and that the
        // avatar upload was stored.
        State.User user = server.state.byPhone.get("13800000002");
        assertEquals("小红小红", user.nick);
        assertEquals("天秤座", user.starSign);
        assertEquals("女", user.sex);
        assertNotNull(server.state.file(user.avatar));
        // The id the app keeps after registering must be the one the server gave.
        assertEquals(user.id, HSGlobal.getInstance().getUser_id());
    }

    @Test
    public void voiceCodeAlsoVerifiesAndWrongCodeIsRefused() {
        Activity register = askCode("13800000003", R.id.rel_GetVerificationByPhone);
        waitFor(() -> SMSSDK.lastCodeFor("13800000003") != null);
        String code = SMSSDK.lastCodeFor("13800000003");
        // The wrong code is chosen to differ from the real one: "0000", or "1111" when the real
        // code is "0000". The refused try must leave the screen usable for the right code.
        assertNull(submitCode(register, code.equals("0000") ? "1111" : "0000"));
        assertTrue(submitCode(register, code) instanceof RegisterNextActivity);
    }

    @Test
    public void aCodeVerifiesOnlyTheNumberItWasSentTo() {
        Activity register = askCode("13800000007", R.id.relGetVerification);
        waitFor(() -> HSMessages.SEND_VCODE_SUCCESS.equals(dialogText()));
        // The number is changed after the code went to the first one, so that code must no longer
        // match.
        type(register, R.id.editPhone, "13800000008");
        assertNull(submitCode(register, SMSSDK.lastCodeFor("13800000007")));
        assertEquals("验证码不匹配", dialogText());
    }

    @Test
    public void aCancelledAvatarPickLeavesNoAvatar() {
        RegisterNextActivity profile = filledProfile("13800000009");

        click(profile, R.id.btn_add_avatar);
        clickText(profile, "从相册选择");
        // A cancelled pick carries no data. Registering then stops on the screen, and no user
        // reaches the server.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(profile, R.id.btn_register);
        assertEquals(HSMessages.EMPTY_AVATAR, dialogText());
        assertNull(server.state.byPhone.get("13800000009"));
    }

    @Test
    public void aRegisteredPhoneCannotRegisterAgain() {
        user("13800000004", "abc123", "老王");
        Activity register = askCode("13800000004", R.id.relGetVerification);
        waitFor(() -> dialogText() != null && dialogText().contains("已注册"));
        // No code is issued, because the phone is refused first.
        assertNull(SMSSDK.lastCodeFor("13800000004"));
    }

    @Test
    public void loginWithRegisteredPhoneOpensTheTabScreen() {
        int id = user("13800000001", "secret1", "小明").id;
        Activity tabs = login("13800000001", "secret1");
        assertTrue(tabs instanceof HS_TabActivity);
        assertEquals(id, HSGlobal.getInstance().getUser_id());
        assertEquals("小明", HSGlobal.getInstance().getNick_name());
        // Expects an http URL even though user() set no avatar.
        assertTrue(HSGlobal.getInstance().getUser_avatar().startsWith("http://"));
    }

    @Test
    public void loginChecksShowTheirMessages() {
        user("13800000001", "secret1", "小明");
        Activity entry = launch();
        tap(entry, R.id.ivLogin);
        Activity login = next(entry);
        // Each row holds a phone, a password and the expected dialog text, and no row waits for a
        // reply. Both a 7-digit number and "12345678901" must get the length message.
        String[][] cases = {
                {"", "secret1", HSMessages.EMPTY_PHONE_NUMBER},
                {"1380000", "secret1", HSMessages.EMPTY_PHONE_LENGTH},
                {"12345678901", "secret1", HSMessages.EMPTY_PHONE_LENGTH},
                {"13800000001", "", HSMessages.EMPTY_PASSWORD},
                {"13800000001", "abc", HSMessages.EMPTY_PASSWORD_LENGTH}};
        for (String[] c : cases) {
            type(login, R.id.editPhone, c[0]);
            type(login, R.id.editPwd, c[1]);
            tap(login, R.id.sureBtn);
            assertEquals(c[2], dialogText());
        }
        type(login, R.id.editPhone, "13800000001");
        type(login, R.id.editPwd, "wrong12");
        tap(login, R.id.sureBtn);
        // Only a wrong password gets as far as the server, so this one waits for the reply.
        waitFor(() -> "账号或密码错误".equals(dialogText()));
        // getNextStartedActivity consumes the intent, so null here means the login opened no
        // screen at all.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsIn() {
        user("13800000005", "old123", "阿强");
        Activity entry = launch();
        tap(entry, R.id.ivLogin);
        Activity login = next(entry);
        click(login, R.id.btn_next);
        Activity phone = next(login);
        type(phone, R.id.editPhone, "13800000005");
        click(phone, R.id.relSendMsg);
        // Every step of the recovery waits for a server reply before the next screen exists.
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Activity code = next(phone);
        waitFor(() -> SMSSDK.lastCodeFor("13800000005") != null);
        type(code, R.id.editYanzhengma, SMSSDK.lastCodeFor("13800000005"));
        click(code, R.id.relSendMsgtj);
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        SetPwdActivity setPwd = next(code);
        type(setPwd, R.id.editPwd1, "new123");
        type(setPwd, R.id.editPwd2, "new123");
        click(setPwd, R.id.relSendMsg1);
        waitFor(() -> shadowOf(setPwd).peekNextStartedActivity() != null);
        assertTrue(next(setPwd) instanceof HS_TabActivity);
        // The new password must be stored on the server, not just accepted by the screens.
        assertEquals("new123", server.state.byPhone.get("13800000005").password);
    }

    @Test
    public void restartAfterLoginGoesToTheTabsAndConnects() {
        State.User user = user("13800000006", "secret1", "小美");
        login("13800000006", "secret1");
        // Logging in must both mark the user online and register a socket under the user's id,
        // checked on the server side.
        waitFor(() -> server.state.user(user.id).online && server.sockets.containsKey(user.id));
        // the app goes to the background: it reports offline and closes its socket
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        waitFor(() -> !server.state.user(user.id).online && !server.sockets.containsKey(user.id));

        // The relaunch must skip the login screens and connect again on its own.
        Activity tabs = launch();
        assertTrue(tabs instanceof HS_TabActivity);
        waitFor(() -> server.state.user(user.id).online && server.sockets.containsKey(user.id));
    }
}

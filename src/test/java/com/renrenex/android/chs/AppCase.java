package com.renrenex.android.chs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenex.android.chs.activity.SplashActivity;
import com.renrenex.android.chs.service.HSConstants;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.HsServer;
import stubserver.State;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server runs in-process, each test starts from a fresh
 * server state and fresh app singletons, and screens are built from the Intents the app starts,
 * as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected HsServer server;

    @Before
    public void freshApp() throws Exception {
        server = HsServer.start();
        HsServer.reset();
        clearStatic("com.renrenex.android.chs.service.HSGlobal", "instance", null);
        clearStatic("com.renrenex.android.chs.service.WebSocketService", "instance", null);
        clearStatic("com.renrenex.android.chs.helper.ApplicationLifecycleHandler", "isInBackground", true);
        HSConstants.IsfirstComeHomePage = false;
        HSConstants.getOfflineMessageList.clear();
        ((java.util.List<?>) staticField("cn.smssdk.SMSSDK", "handlers")).clear();
    }

    @After
    public void closePeers() {
        for (Peer p : peers) {
            p.close();
        }
    }

    private final List<Peer> peers = new ArrayList<>();

    /** The chat socket of another user's app: registered as that user, it keeps what the server sends it. */
    public static class Peer extends WebSocketClient {
        private final int userId;
        public final List<JsonObject> received = new CopyOnWriteArrayList<>();

        Peer(int userId) {
            super(URI.create("ws://127.0.0.1:8091/ws"));
            this.userId = userId;
        }

        @Override public void onOpen(ServerHandshake handshake) { }

        @Override public void onMessage(String text) {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            if (m.get("msg_type").getAsInt() == 0) {
                send("{\"msg_type\":1,\"client_id\":\"" + userId + "\"}");
            } else {
                received.add(m);
            }
        }

        @Override public void onClose(int code, String reason, boolean remote) { }

        @Override public void onError(Exception e) { }

        /** A private text message to a user, as the chat room sends it. */
        public void say(int toUserId, String text) {
            JsonObject m = new JsonObject();
            m.addProperty("msg_type", 4);
            m.addProperty("caller_id", String.valueOf(userId));
            m.addProperty("callee_id", String.valueOf(toUserId));
            m.addProperty("text", text);
            m.addProperty("text_type", "0");
            m.addProperty("send_time", "2015-08-01 12:00:00");
            m.addProperty("audio_duration", 0);
            send(m.toString());
        }

        /** True when a message of that msg_type has arrived. */
        public boolean got(int msgType) {
            for (JsonObject m : received) {
                if (m.get("msg_type").getAsInt() == msgType) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Another user's app connected to the chat socket (closed after the test). */
    public Peer peer(State.User user) throws InterruptedException {
        Peer p = new Peer(user.id);
        peers.add(p);
        p.connectBlocking();
        waitFor(() -> server.sockets.containsKey(user.id));
        return p;
    }

    private static Object staticField(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void clearStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the launcher activity and follows the screen it goes to. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash);
    }

    /** Builds the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started from " + from.getClass().getSimpleName(), intent != null);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen of a tab of the tab screen, started as the host does when the tab is chosen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(Activity tabs, int index) {
        android.widget.TabHost host = ((android.app.TabActivity) tabs).getTabHost();
        host.setCurrentTab(index);
        Intent intent = ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow
                .extract(shadowOf(host).getCurrentTabSpec())).getContentAsIntent();
        try {
            return (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The host's controller of a screen built here (to pause and resume it as the host does). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> org.robolectric.android.controller.ActivityController<T> controller(T screen) {
        return (org.robolectric.android.controller.ActivityController<T>) org.robolectric.util.ReflectionHelpers
                .getField(shadowOf(screen), "controller");
    }

    /** A screen started for a result has finished: its result reaches the screen below, as the host hands it. */
    public static void handBack(Activity below, Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger put down and lifted inside the view (the buttons that act on ACTION_UP). */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A user the server already knows (as if registered earlier). */
    public State.User user(String phone, String password, String nick) {
        State.User u = server.state.newUser(phone);
        u.password = password;
        u.nick = nick;
        return u;
    }

    /** Logs in through the launcher, the register-or-login screen and the login screen. */
    public Activity login(String phone, String password) {
        Activity entry = launch();
        tap(entry, R.id.ivLogin);
        Activity login = next(entry);
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPwd, password);
        tap(login, R.id.sureBtn);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view on the screen that shows the given text (list rows, action sheet buttons). */
    public static void clickText(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        assertTrue("nothing shows " + label, view != null);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the dialog shown last (the app's SweetAlert dialogs). */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts that a person sees on a view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

/*
 * Gives each test a running server and an app reset to its first state. Before every test, static
 * singletons, the broadcast manager, pending offline frames and SMSSDK handlers are cleared by
 * reflection, and after it peer sockets are closed. Screens are built with Robolectric from the
 * Intent each screen started, so tests walk the app as the host would. Almost every helper idles
 * the main looper after acting, because posted work and replies run only then; waitFor repeats
 * that idle until a condition holds or 20 seconds pass.
 */
package com.renrenex.android.chs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenex.android.chs.activity.SplashActivity;
import com.renrenex.android.chs.service.HSConstants;
import com.renrenex.android.chs.service.HSGlobal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.HsServer;
import stubserver.State;

import static org.junit.Assert.assertEquals;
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
        // Nulling the singletons makes the next getInstance build a fresh HSGlobal and
        // WebSocketService, so no user id or socket carries over.
        clearStatic("com.renrenex.android.chs.service.HSGlobal", "instance", null);
        clearStatic("com.renrenex.android.chs.service.WebSocketService", "instance", null);
        clearStatic("com.renrenex.android.chs.helper.ApplicationLifecycleHandler", "isInBackground", true);
        clearStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);   // an earlier test's receivers
        HSConstants.IsfirstComeHomePage = false;
        // The two HSConstants values are static too, and would otherwise carry the last test's
        // replay list.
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
        /**
         * Copy-on-write, because the socket thread adds while the test thread reads.
         */
        public final List<JsonObject> received = new CopyOnWriteArrayList<>();
        /**
         * Index of the message next() returns next; it only moves forward.
         */
        private int read;

        Peer(int userId) {
            super(URI.create("ws://127.0.0.1:8091/ws"));
            this.userId = userId;
        }

        @Override public void onOpen(ServerHandshake handshake) { }

        @Override public void onMessage(String text) {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            // Answers the server's prompt as WebSocketService.handleMessage does, so the prompt
            // never lands in received.
            if (m.get("msg_type").getAsInt() == 0) {
                send("{\"msg_type\":1,\"client_id\":\"" + userId + "\"}");
            } else {
                received.add(m);
            }
        }

        @Override public void onClose(int code, String reason, boolean remote) { }

        @Override public void onError(Exception e) { }

        /** A text message to a user (4) or a circle (8), as a chat room sends it; returns once the server confirmed it. */
        public void say(int type, int to, String text) throws InterruptedException {
            // text is pasted into the JSON as it is, so it must hold no quote or backslash.
            send("{\"msg_type\":" + type + ",\"caller_id\":\"" + userId + "\",\"callee_id\":\"" + to + "\",\"text\":\"" + text
                    + "\",\"text_type\":\"0\",\"send_time\":\"2030-01-01 00:00:00\",\"audio_duration\":0}");
            // 4 is confirmed by 5 and 8 by 9. The confirmation must be the next unread message, so
            // anything that arrived earlier must be read first.
            assertEquals(type + 1, next().get("msg_type").getAsInt());
        }

        /** The next message that reached this user (in order of arrival). */
        public JsonObject next() throws InterruptedException {
            // Ten seconds from the call. It sleeps without idling the main looper, since only the
            // socket thread fills received.
            long end = System.currentTimeMillis() + 10000;
            while (received.size() <= read) {
                assertTrue("nothing reached user " + userId, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            return received.get(read++);
        }

        /** True when a message of that msg_type has arrived. */
        public boolean got(int msgType) {
            // Looks at everything received, read or not, and leaves the read position unchanged.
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
        // connectBlocking waits for the open. The socket is known under the user's id only after
        // the register reply, hence the second wait.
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
        // setup runs create, start and resume. The splash screen must have started another screen,
        // which next builds.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash);
    }

    /** Builds the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call builds the screen
        // started after the one built before.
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
        // The tab is switched first, so the current spec is the chosen tab's, and its content
        // intent is then built as a fresh screen.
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
        // Read from the shadow's private controller field.
        return (org.robolectric.android.controller.ActivityController<T>) org.robolectric.util.ReflectionHelpers
                .getField(shadowOf(screen), "controller");
    }

    /** A screen started for a result has finished: its result reaches the screen below, as the host hands it. */
    public static void handBack(Activity below, Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request the screen has sent is answered and its reply handled. */
    public static void settled(Activity screen) {
        java.util.concurrent.ThreadPoolExecutor pool = requests(screen);
        // A request handed to a worker is counted only once that worker takes it up, so the pool
        // must stay idle a while before the screen counts as settled.
        long[] idleSince = {System.currentTimeMillis()};
        waitFor(() -> {
            // Completed below total means a request is queued or running, and any such moment
            // restarts the 200 ms quiet period.
            if (pool.getCompletedTaskCount() != pool.getTaskCount()) {
                idleSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - idleSince[0] >= 200;
        });
        // Replies posted back to the main thread run here, once the pool is quiet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pool that sends the screen's requests. */
    public static java.util.concurrent.ThreadPoolExecutor requests(Activity screen) {
        // Reached by reflection through the screen's restAdapter.
        return org.robolectric.util.ReflectionHelpers.getField(
                ((com.renrenex.android.chs.activity.BaseActivity) screen).restAdapter, "httpExecutor");
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Twenty seconds in all. Each round idles the main looper so posted replies run, then
        // sleeps 20 ms to let network threads work.
        long end = System.currentTimeMillis() + 20000;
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
        // Both events are at (1, 1) inside the view, 50 ms apart, so a view acting on ACTION_UP
        // sees a whole tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger drawn dy pixels over the view, held still, then lifted (no fling): up (dy < 0)
     * scrolls a list on, down pulls it to refresh.
     */
    public static void drag(View view, int dy) {
        long now = SystemClock.uptimeMillis();
        // Starts at the edge the finger moves away from: for dy = -200 on a 300-pixel view it goes
        // from y 299 to 99.
        float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 1 : 1;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves over 400 ms cover the distance in even steps.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        // Ten moves that stay put over the next 300 ms bring the velocity to zero, so lifting is
        // not taken as a fling.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 + i * 30, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls a pull-to-refresh list down and lets go. Its header snaps back instead of sliding: the
     * host's clock stands still while the main looper runs, so a slide would never end.
     */
    public static void pull(Activity activity, int frameId) {
        in.srain.cube.views.ptr.PtrFrameLayout frame = activity.findViewById(frameId);
        // Zero durations make the header close at once on release.
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        drag(frame, frame.getHeight() / 2);
    }

    /**
     * Sets the text directly, without key events or focus, so text watchers see one change.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A user the server already knows (as if registered earlier). */
    public State.User user(String phone, String password, String nick) {
        // The record returned is the server's own, so setting its password and nick changes what
        // the server answers.
        State.User u = server.state.newUser(phone);
        u.password = password;
        u.nick = nick;
        return u;
    }

    /** The next requests of that API get an answer the app cannot read, as when the network drops. */
    public void fail(String api, int times) {
        // The real handler is read from the server's private routes map, whose keys carry an
        // "api/" prefix.
        Map<String, HsServer.Handler> routes = org.robolectric.util.ReflectionHelpers.getField(server, "routes");
        HsServer.Handler real = routes.get("api/" + api);
        int[] left = {times};
        // Each faked reply counts down, and the one that brings left to 0 puts the real handler
        // back. So times = 2 fails two requests and the third gets a real answer. times must be at
        // least 1, since from 0 the count only goes below zero.
        server.route(api, r -> {
            if (--left[0] == 0) {
                server.route(api, real);
            }
            return "网络中断";
        });
    }

    /** Puts the device at this place: its last known location, read as the app does at start (HSGlobal.init). */
    public static void lastKnownLocation(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled, since HSGlobal.init asks only enabled ones.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        // init runs again here because the app read the location only once, at start.
        HSGlobal.getInstance().init(app);
    }

    /** Logs in through the launcher, the register-or-login screen and the login screen. */
    public Activity login(String phone, String password) {
        Activity entry = launch();
        tap(entry, R.id.ivLogin);
        Activity login = next(entry);
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPwd, password);
        tap(login, R.id.sureBtn);
        // Waits for the server's reply, which opens the next screen only on success; a refused
        // login times out here.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** The screen comes to the front again (the one it started has finished), as the host does. */
    public static void back(Activity activity) {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing first gives the resumed screen the lifecycle order it expects before onResume
        // runs again.
        host.callActivityOnPause(activity);
        host.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        // performClick runs the click listener directly, without the touch events that tap sends.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view on the screen that shows the given text (list rows, action sheet buttons). */
    public static void clickText(Activity activity, String label) {
        clickText(activity.getWindow().getDecorView(), label);
    }

    /** The same, inside one part of a screen. */
    public static void clickText(View root, String label) {
        View view = find(root, label);
        assertTrue("nothing shows " + label, view != null);
        // Climbs from the text to its nearest clickable ancestor, but stops at a list row so the
        // list's own item click is used.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // A row is clicked through the AdapterView, which calls its item listener with the
            // row's position and id.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        // Depth first in child order, on exact whole-text matches, so of two views with the same
        // label the earlier one wins.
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
        // Null before any dialog has been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts that a person sees on a view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree. Only the flags of the start view and the
        // views below it are checked, not those of its parents.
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

    /** Presses a button of the latest dialog (cn.pedant.SweetAlert.R.id.confirm_button or cancel_button). */
    public static void dialogButton(int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list to its last row and lets it come to rest, as a finger would (load-more acts on that). */
    public static void scrollToEnd(android.widget.AbsListView list) {
        try {
            // The listener is read from the list's private field, as AbsListView has no getter for
            // it.
            Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            android.widget.AbsListView.OnScrollListener listener = (android.widget.AbsListView.OnScrollListener) f.get(list);
            int n = list.getCount();
            // Reports the last row as the only visible one, so first visible plus visible count
            // equals the total. For an empty list it reports 0, 1 and 0.
            listener.onScroll(list, Math.max(0, n - 1), 1, n);
            listener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

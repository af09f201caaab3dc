// Stand-in for the Mob SMS SDK (cn.smssdk): only the members the app calls.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Verification codes without a network: every request makes a fresh random 4-digit code for the
 * phone number, "delivers" it to the log (tag "SMSSDK") and keeps it for submitVerificationCode.
 * Results reach the registered EventHandlers from the SDK's own background thread, as with the
 * real SDK.
 */
public class SMSSDK {

    /**
     * The real SDK's Throwable for a failed step carries a JSON message with the error's status
     * and detail; see the plain-text message sent on a wrong code below.
     */
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;

    private static final String TAG = "SMSSDK";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    // 手机号 -> 还未验证通过的验证码
    private static final Map<String, String> pending = new HashMap<String, String>();
    // 手机号 -> 最近一次发出的验证码
    private static final Map<String, String> delivered = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SMSSDK");
            t.setDaemon(true);
            return t;
        }
    });

    public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
        // 没有服务器，无需初始化
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * 发送短信验证码
     */
    public static void getVerificationCode(String country, String phone) {
        String code = newCode(phone);
        Log.i(TAG, "短信验证码 +" + country + " " + phone + ": " + code);
        // Always reports FALSE, meaning a code was sent; the real SDK reports TRUE here when the
        // number passed its smart verification without an SMS.
        fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /**
     * 语音验证码（注意参数顺序：手机号在前）
     */
    public static void getVoiceVerifyCode(String phone, String country) {
        String code = newCode(phone);
        Log.i(TAG, "语音验证码 +" + country + " " + phone + ": " + code);
        fire(EVENT_GET_VOICE_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /**
     * 提交验证码：与该手机号最近发出的验证码一致才算成功，成功后验证码作废
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean ok;
        synchronized (SMSSDK.class) {
            String expected = pending.get(phone);
            ok = expected != null && expected.equals(code);
            if (ok) {
                pending.remove(phone);
            }
        }
        if (ok) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            // The message is plain text here, whereas the real SDK's error message is a JSON
            // string that callers usually parse for its detail.
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    /**
     * For tests: the code last delivered to this phone number, or null if none was requested.
     */
    public static synchronized String lastCodeFor(String phone) {
        return delivered.get(phone);
    }

    private static synchronized String newCode(String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        pending.put(phone, code);
        delivered.put(phone, code);
        return code;
    }

    private static void fire(final int event, final int result, final Object data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
